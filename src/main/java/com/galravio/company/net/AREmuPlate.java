/*
 * Callback reporting a type, an id and a name.
 */
package com.galravio.company.net;

public interface AREmuPlate {
    void content(int type, String id, String name);
}
