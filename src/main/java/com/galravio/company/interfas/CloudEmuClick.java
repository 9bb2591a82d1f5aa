/*
 * Callback reporting a type, an id, a name and a checked state.
 */
package com.galravio.company.interfas;

public interface CloudEmuClick {
    void state(int type, String id, String name, boolean checked);
}
