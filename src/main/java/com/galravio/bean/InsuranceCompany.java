/*
 * Holds the insurance company list answer as pairs of id and name, reached only through getters;
 * Item is Serializable like the outer class.
 */
package com.galravio.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 保险公司列表 (GetInsuranceList.json, type 1): obj holds {id, name}.
 */
public class InsuranceCompany implements Serializable {

    private List<Item> obj;

    public List<Item> getObj() {
        return obj;
    }

    public static class Item implements Serializable {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
