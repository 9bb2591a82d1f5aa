/*
 * Callback that hands over a clicked position and its JSON item.
 */
package com.galravio.company.interfas;

import org.json.JSONObject;

public interface ARClick {
    void content(int position, JSONObject item);
}
