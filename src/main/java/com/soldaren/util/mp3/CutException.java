package com.soldaren.util.mp3;

/** An MP3 file that cannot be cut: not MP3 frames, or an empty range. */
public class CutException extends Exception {
    public CutException(String message) {
        super(message);
    }
}
