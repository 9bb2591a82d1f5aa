/*
 * Maps the photo file list answer, whose list sits under the key obj, onto getList.
 */
package com.galravio.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 图片文件列表 (ImgFileInfoList.json): the server puts the list under "obj".
 */
public class PhotoFile {

    @SerializedName("obj")
    private List<PhotoFileItem> list;

    public List<PhotoFileItem> getList() {
        return list;
    }
}
