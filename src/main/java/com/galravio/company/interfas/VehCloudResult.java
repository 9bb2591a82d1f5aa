/*
 * Callback delivering a type, vehicles kept in insertion order, and an int counts array.
 */
package com.galravio.company.interfas;

import org.json.JSONObject;

import java.util.LinkedHashMap;

public interface VehCloudResult {
    void content(int type, LinkedHashMap<String, JSONObject> vehicles, int[] counts);
}
