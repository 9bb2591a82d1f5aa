/*
 * Callback reporting a type and a list position.
 */
package com.galravio.company.net;

public interface ListListener {
    void result(int type, int pos);
}
