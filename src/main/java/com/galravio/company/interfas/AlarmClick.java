/*
 * Callback reporting a type and an id as text.
 */
package com.galravio.company.interfas;

public interface AlarmClick {
    void content(int type, String id);
}
