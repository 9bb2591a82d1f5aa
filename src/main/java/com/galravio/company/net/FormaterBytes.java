/*
 * Formats and converts raw bytes: it renders byte arrays as spaced hex, joins two to four bytes
 * into one big-endian int, and writes a string's GBK byte length as a zero-padded decimal.
 */
package com.galravio.company.net;

import java.io.UnsupportedEncodingException;

/**
 * 格式化字节
 */
public class FormaterBytes {
    /**
     * Each byte becomes two lowercase hex digits and a trailing space, e.g. {10, -1} gives "0a ff
     * "; masking with 0xFF turns -1 into 255.
     */
    public String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int j = bytes[i] & 0xFF;
            if (j > 15) {
                builder.append(Integer.toHexString(j) + " ");
            } else {
                builder.append("0" + Integer.toHexString(j) + " ");
            }
        }
        return builder.toString();
    }

    /*byte直接转换为int*/
    public int byteToInt(byte high, byte low) {
        // Builds a four-digit hex string and parses it, so the result is high*256+low, e.g. 0x01,
        // 0x02 gives "0102" = 258.
        int i = high & 255;
        String str = "";
        if (i > 15) {
            str = str + Integer.toHexString(i);
        } else {
            str = str + "0" + Integer.toHexString(i);
        }
        i = low & 255;
        if (i > 15) {
            str = str + Integer.toHexString(i);
        } else {
            str = str + "0" + Integer.toHexString(i);
        }
        return Integer.parseInt(str, 16);
    }


    /*前面补0*/
    public String appendZero(int width, String text) {
        // Pads the GBK byte count of text, not text itself, e.g. width 4 and "abc" give "0003"; a
        // width below the digit count adds no zeros.
        int i = 0;
        try {
            i = text.getBytes("GBK").length;
        } catch (UnsupportedEncodingException e) {
        }
        String str = i + "";
        for (int j = 0; j < width - (i + "").length(); j++)
            str = "0" + str;
        return str;
    }

    /*前面补0*/
    public String appendZero(int width, String text, int extra) {
      int i=0 ;
      String str ="";
        try {
            // Same padding as above, but extra is added to the byte count first, and an encoding
            // failure yields "".
            i = text.getBytes("GBK").length + extra;
            str = i + "";
        } catch (UnsupportedEncodingException e) {
           return  "";
        }

        for (int j = 0; j < width - (i + "").length(); j++)
            str = "0" + str;
        return str;
    }

    public int byteToInteger(int b1, int b2) {
        // Masks both arguments to one byte, e.g. (1, 2) gives 258, the same as byteToInt.
        return (b1 & 0xFF) * 256 + (b2 & 0xFF);
    }

    public int byteToInteger(int b1, int b2, int b3) {
        return b1 << 16 | b2 << 8 | b3;
    }

    public int byteToInteger(int b1, int b2, int b3, int b4) {
        return b1 << 24 | b2 << 16 | b3 << 8 | b4;
    }


}
