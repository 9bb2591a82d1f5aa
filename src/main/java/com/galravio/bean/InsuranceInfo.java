/*
 * Read-only model of a vehicle's insurance and maintenance answer: obj wraps one Insurance and one
 * Maintain. Every value, dates and amounts included, stays a String for the caller to parse. There
 * are no setters, so the fields are filled only by reflection from the JSON, and renaming a field
 * stops it from receiving its key.
 */
package com.galravio.bean;

/**
 * 车辆保险及保养信息 (GetInsuranceAndMaintain.json): obj holds insurance and maintain.
 * Company and type values are ids; the type fields are comma-joined id lists.
 */
public class InsuranceInfo {

    private Obj obj;

    public Obj getObj() {
        return obj;
    }

    public static class Obj {
        private Insurance insurance;
        private Maintain maintain;

        public Insurance getInsurance() {
            return insurance;
        }

        public Maintain getMaintain() {
            return maintain;
        }
    }

    public static class Insurance {
        /**
         * An id held as text; comparing it with an int id needs parsing first, for example "3" to
         * 3.
         */
        private String insuranceCompany;
        private String insuranceNum;
        /**
         * A comma-joined id list: "2,5" splits into the ids 2 and 5.
         */
        private String insuranceType;
        private String nextCompany;
        private String nextInsuranceType;
        private String registerDate;
        private String remark;
        /**
         * Typed Object because the shape of this value is not fixed here, so callers must check
         * its runtime type before they use it.
         */
        private Object remindSetting;
        private String totalMoney;

        public String getInsuranceCompany() {
            return insuranceCompany;
        }

        public String getInsuranceNum() {
            return insuranceNum;
        }

        public String getInsuranceType() {
            return insuranceType;
        }

        public String getNextCompany() {
            return nextCompany;
        }

        public String getNextInsuranceType() {
            return nextInsuranceType;
        }

        public String getRegisterDate() {
            return registerDate;
        }

        public String getRemark() {
            return remark;
        }

        public Object getRemindSetting() {
            return remindSetting;
        }

        public String getTotalMoney() {
            return totalMoney;
        }
    }

    public static class Maintain {
        /**
         * Dates and mileages stay text, so an empty or missing value has to be handled before any
         * date or number work.
         */
        private String firstDate;
        private String nextDate;
        private String firstInterval;
        private String firstMileage;
        private String nextMileage;
        private String remark;
        private String serviceContent;
        private String serviceInterval;
        private String serviceNum;

        public String getFirstDate() {
            return firstDate;
        }

        public String getNextDate() {
            return nextDate;
        }

        public String getFirstInterval() {
            return firstInterval;
        }

        public String getFirstMileage() {
            return firstMileage;
        }

        public String getNextMileage() {
            return nextMileage;
        }

        public String getRemark() {
            return remark;
        }

        public String getServiceContent() {
            return serviceContent;
        }

        public String getServiceInterval() {
            return serviceInterval;
        }

        public String getServiceNum() {
            return serviceNum;
        }
    }
}
