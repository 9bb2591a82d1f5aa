/*
 * Callback delivering a type with a JSON array of entries.
 */
package com.galravio.company.interfas;

import org.json.JSONArray;

public interface EmuResult {
    void content(int type, JSONArray array);
}
