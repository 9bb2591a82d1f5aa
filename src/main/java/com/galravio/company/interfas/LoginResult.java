/*
 * Callback that hands back a user value as text.
 */
package com.galravio.company.interfas;

public interface LoginResult {
    void result(String user);
}
