/*
 * Callback delivering a type with its JSON array of entries.
 */
package com.galravio.company.interfas;

import org.json.JSONArray;

public interface CloudEmuResult {
    void content(int type, JSONArray array);
}
