/*
 * Callback whose Content method delivers a type and a JSON array.
 */
package com.galravio.company.interfas;

import org.json.JSONArray;

public interface CloudSearchResult {
    void Content(int type, JSONArray array);
}
