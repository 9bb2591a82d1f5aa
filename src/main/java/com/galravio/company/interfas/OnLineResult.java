/*
 * Callback delivering a type, a map of string pairs and a counts text.
 */
package com.galravio.company.interfas;

import java.util.Map;

public interface OnLineResult {
    void content(int type, Map<String, String> map, String counts);
}
