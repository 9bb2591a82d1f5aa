/*
 * Callback delivering a result code with the answer text.
 */
package com.galravio.company.net;

public interface HttpResult {
    void result(int code, String data);
}
