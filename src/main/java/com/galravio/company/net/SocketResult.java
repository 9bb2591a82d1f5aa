/*
 * Callback that receives an integer code with a raw byte frame.
 */
package com.galravio.company.net;

public interface SocketResult {
    void content(int code, byte[] frame);
}
