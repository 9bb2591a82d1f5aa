/*
 * Callback reporting a type, some text and an id.
 */
package com.galravio.company.interfas;

public interface SearchClick {
    void content(int type, String str, String id);
}
