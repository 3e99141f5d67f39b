package com.soldaren.util.mp3;

import com.soldaren.util.soundfile.AudioFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cuts a time range out of an MP3 file at frame boundaries, keeping the file's ID3v2 tag in front
 * of the cut frames (no re-encoding).
 */
public class Mp3Cutter {
    private final String srcPath;
    private final AudioFile audioFile;

    public Mp3Cutter(String srcPath) throws CutException {
        this.srcPath = srcPath;
        try {
            this.audioFile = AudioFile.create(srcPath, null);
        } catch (IOException e) {
            throw new CutException("not an mp3 file: " + srcPath + " (" + e.getMessage() + ")");
        }
    }

    /** Writes the frames between beginMs and endMs (milliseconds from the start) to dstPath. */
    public void cut(long beginMs, long endMs, String dstPath) throws CutException, IOException {
        double framesPerMs = audioFile.getSampleRate() / (double) audioFile.getSamplesPerFrame() / 1000d;
        int start = (int) Math.max(0, Math.floor(beginMs * framesPerMs));
        int end = (int) Math.min(audioFile.getNumFrames(), Math.ceil(endMs * framesPerMs));
        if (end <= start) {
            throw new CutException("empty range " + beginMs + "-" + endMs + " ms of " + srcPath);
        }
        File out = new File(dstPath);
        try (FileOutputStream os = new FileOutputStream(out)) {
            int tagLength = audioFile.getTagLength();
            try (FileInputStream in = new FileInputStream(srcPath)) {
                byte[] tag = new byte[tagLength];
                int read = 0;
                while (read < tagLength) {
                    int n = in.read(tag, read, tagLength - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                os.write(tag, 0, read);
            }
            try (FileInputStream in = new FileInputStream(srcPath)) {
                audioFile.copyFrames(in, os, start, end);
            }
        }
    }
}
