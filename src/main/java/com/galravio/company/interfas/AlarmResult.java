/*
 * Callback delivering a type with a JSON array of results.
 */
package com.galravio.company.interfas;

import org.json.JSONArray;

public interface AlarmResult {
    void content(int type, JSONArray array);
}
