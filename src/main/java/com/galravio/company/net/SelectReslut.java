/*
 * Callback that hands back a text and position, with or without an id.
 */
package com.galravio.company.net;

public interface SelectReslut {
    void result(String text, int position);

    void result(String text, String id, int position);
}
