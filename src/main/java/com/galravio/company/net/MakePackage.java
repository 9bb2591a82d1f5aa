/*
 * Builds and reads the TCP centre's frames. generalPackage puts a GBK payload behind the 7-byte
 * head, and parseBytes strips that head again.
 */
package com.galravio.company.net;

import java.nio.charset.Charset;

/**
 * Frames of the TCP centre. A frame is 5 ASCII digits giving the length of the whole frame, byte
 * 5 (0xF0 from the app, 0xF1 from the centre), byte 6 the type, then the payload text in GBK.
 */
public class MakePackage {
    /** Length of the frame head; the payload starts here. */
    public static final int HEAD = 7;
    static final Charset GBK = Charset.forName("GBK");

    /**
     * Types: 0 heartbeat, 1 login, 2 realtime query, 3 detail, 4 control, 5 fence-alarm cancel,
     * 6 push time.
     */
    public byte[] generalPackage(int type, String content) {
        byte[] text = content.getBytes(GBK);
        byte[] frame = new byte[HEAD + text.length];
        // Only the first 5 ASCII bytes of appendZero's text become the length digits, so that text
        // must be at least 5 bytes long or arraycopy throws.
        byte[] length = new FormaterBytes().appendZero(5, content, HEAD).getBytes(Charset.forName("US-ASCII"));
        System.arraycopy(length, 0, frame, 0, 5);
        frame[5] = (byte) 0xF0;
        frame[6] = (byte) type;
        // For "abc" the frame is 10 bytes: the 5 digits, 0xF0, the type, then the 3 payload bytes.
        System.arraycopy(text, 0, frame, HEAD, text.length);
        return frame;
    }

    /** The payload text of a frame, "" when it has none. */
    public String parseBytes(byte[] frame) {
        // A bare 7-byte head yields "" just as null does.
        if (frame == null || frame.length <= HEAD) {
            return "";
        }
        return new String(frame, HEAD, frame.length - HEAD, GBK);
    }
}
