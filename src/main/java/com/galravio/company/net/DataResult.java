/*
 * Callback delivering a state code with one JSON object.
 */
package com.galravio.company.net;

import org.json.JSONObject;

public interface DataResult {
    void content(int stateCode, JSONObject jsonObj);
}
