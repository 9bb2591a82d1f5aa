/*
 * Holds the insurance type list answer as pairs of id and name, reached only through getters; Item
 * is Serializable like the outer class.
 */
package com.galravio.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 保险类型列表 (GetInsuranceList.json, type 3): obj holds {id, name}.
 */
public class InsuranceType implements Serializable {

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
