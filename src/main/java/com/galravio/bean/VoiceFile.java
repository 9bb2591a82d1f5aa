/*
 * Maps the recording list answer; getObj gives its entries.
 */
package com.galravio.bean;

import java.util.List;

/**
 * 录音文件列表 (AudioInfoList.json).
 */
public class VoiceFile {

    private List<VoiceFileItem> obj;

    public List<VoiceFileItem> getObj() {
        return obj;
    }
}
