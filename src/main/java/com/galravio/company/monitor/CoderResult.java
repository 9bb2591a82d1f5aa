/*
 * Callback that hands back an address text with an extra string.
 */
package com.galravio.company.monitor;

public interface CoderResult {
    void address(String address, String extra);
}
