/*
 * One recording of the list answer, with its values kept as the server's strings.
 */
package com.galravio.bean;

/**
 * One recording: crateTime (epoch ms, also the file id) and interval (seconds).
 */
public class VoiceFileItem {

    private String crateTime;
    private String interval;

    public String getCrateTime() {
        return crateTime;
    }

    public String getInterval() {
        return interval;
    }
}
