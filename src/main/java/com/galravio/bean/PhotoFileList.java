/*
 * Pairs a photo's list entry with its downloaded bytes and orders photos newest first.
 */
package com.galravio.bean;

/**
 * A downloaded photo with its image bytes; sorts newest first by crateTime.
 */
public class PhotoFileList implements Comparable<PhotoFileList> {

    private String crateTime;
    private String size;
    private byte[] imgUrl;

    public String getCrateTime() {
        return crateTime;
    }

    public void setCrateTime(String crateTime) {
        this.crateTime = crateTime;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public byte[] getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(byte[] imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public int compareTo(PhotoFileList another) {
        // Both times must be numeric text, since parseLong throws on null or on non-digits.
        // Comparing 2000 with 1000 returns -1, so 2000 sorts first.
        long mine = Long.parseLong(crateTime);
        long other = Long.parseLong(another.crateTime);
        return mine == other ? 0 : (mine > other ? -1 : 1);
    }
}
