/*
 * Callback delivering a type with a JSON array of vehicles.
 */
package com.galravio.company.interfas;

import org.json.JSONArray;

public interface VehicleResult {
    void content(int type, JSONArray array);
}
