/*
 * A one-method callback that hands back a single int code.
 */
package com.galravio.navi;

/**
 * Told by a TTS when it has finished speaking.
 */
public interface ICallBack {
    void onCompleted(int code);
}
