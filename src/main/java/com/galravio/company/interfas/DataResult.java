/*
 * Callback delivering a result code with a JSON array.
 */
package com.galravio.company.interfas;

import org.json.JSONArray;

public interface DataResult {
    void content(int result, JSONArray array);
}
