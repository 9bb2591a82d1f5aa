/*
 * Callback delivering a result code with its data as text.
 */
package com.galravio.company.interfas;

public interface DetailResult {
    void content(int result, String data);
}
