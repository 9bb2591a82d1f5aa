/*
 * Callback reporting a single id as text.
 */
package com.galravio.company.interfas;

public interface EmuID {
    void state(String id);
}
