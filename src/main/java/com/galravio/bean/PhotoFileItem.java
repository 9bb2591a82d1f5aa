/*
 * One photo entry of the list answer; both values stay the strings the server sends.
 */
package com.galravio.bean;

/**
 * One photo of the list: crateTime (epoch ms, also the file id) and size (bytes).
 */
public class PhotoFileItem {

    private String crateTime;
    private String size;

    public String getCrateTime() {
        return crateTime;
    }

    public String getSize() {
        return size;
    }
}
