package com.soldaren.util.soundfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An MP3 file read frame by frame (MPEG 1, 2 and 2.5, layer III): where each frame lies, its
 * loudness (the largest global gain of its granules), and the sample rate, channels and samples
 * per frame, so that a range of frames can be drawn, played from its offset or written out as a
 * new file. The ring editor's fallback cutter (it leaves the ID3 tags out).
 */
public class AudioFile {

    /** Told of the share read so far; answering false stops the reading. */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    private static final int[][] BITRATES_V1 = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0}};
    private static final int[][] BITRATES_V2 = {
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0}};
    private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000};

    private final File file;
    private final List<int[]> frames = new ArrayList<>(); // {offset, length, gain}
    private int sampleRate;
    private int channels;
    private int samplesPerFrame;
    private int tagLength;

    private AudioFile(File file) {
        this.file = file;
    }

    /** Reads the frames of an MP3 file; IOException when it holds no MP3 frames. */
    public static AudioFile create(String path, ProgressListener listener)
            throws FileNotFoundException, IOException {
        File f = new File(path);
        if (!f.exists()) {
            throw new FileNotFoundException(path);
        }
        AudioFile audioFile = new AudioFile(f);
        audioFile.read(listener);
        if (audioFile.frames.isEmpty()) {
            throw new IOException("no mp3 frames in " + path);
        }
        return audioFile;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int getNumFrames() {
        return frames.size();
    }

    /** The length of the ID3v2 tag before the first frame, 0 when there is none. */
    public int getTagLength() {
        return tagLength;
    }

    /** Each frame's loudness, 0..255. */
    public int[] getFrameGains() {
        int[] gains = new int[frames.size()];
        for (int i = 0; i < gains.length; i++) {
            gains[i] = frames.get(i)[2];
        }
        return gains;
    }

    /** The byte offset of a frame in the file; past the last frame, the end of the frames; -1 for a negative index. */
    public int getFrameOffset(int frame) {
        if (frame < 0 || frames.isEmpty()) {
            return -1;
        }
        if (frame >= frames.size()) {
            int[] last = frames.get(frames.size() - 1);
            return last[0] + last[1];
        }
        return frames.get(frame)[0];
    }

    /** Writes numFrames frames from startFrame to out, as a playable MP3 without tags. */
    public void writeFile(File out, int startFrame, int numFrames) throws IOException {
        int start = Math.max(0, startFrame);
        int end = Math.min(frames.size(), start + Math.max(0, numFrames));
        try (FileInputStream in = new FileInputStream(file);
             FileOutputStream os = new FileOutputStream(out)) {
            copyFrames(in, os, start, end);
        }
    }

    /** Copies the bytes of frames [start, end) from the file's stream, which must be at its beginning. */
    public void copyFrames(InputStream in, OutputStream out, int start, int end) throws IOException {
        if (start >= end) {
            return;
        }
        long from = frames.get(start)[0];
        int[] last = frames.get(end - 1);
        long to = last[0] + last[1];
        skipFully(in, from);
        byte[] buffer = new byte[8192];
        long left = to - from;
        while (left > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (n < 0) {
                break;
            }
            out.write(buffer, 0, n);
            left -= n;
        }
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long n = in.skip(count);
            if (n <= 0) {
                if (in.read() < 0) {
                    return;
                }
                n = 1;
            }
            count -= n;
        }
    }

    private void read(ProgressListener listener) throws IOException {
        byte[] data = readAll(file);
        int pos = 0;
        // ID3v2: "ID3", version, flags, size as four 7-bit bytes; a footer adds 10 more.
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            int size = ((data[6] & 0x7f) << 21) | ((data[7] & 0x7f) << 14) | ((data[8] & 0x7f) << 7)
                    | (data[9] & 0x7f);
            pos = 10 + size + ((data[5] & 0x10) != 0 ? 10 : 0);
            tagLength = pos;
        }
        int lastReport = 0;
        while (pos + 4 <= data.length) {
            int length = frameLength(data, pos);
            if (length <= 0 || pos + length > data.length) {
                pos++;
                continue;
            }
            frames.add(new int[] {pos, length, frameGain(data, pos)});
            pos += length;
            if (listener != null && pos - lastReport > 65536) {
                lastReport = pos;
                if (!listener.reportProgress(pos / (double) data.length)) {
                    break;
                }
            }
        }
    }

    /** The length of a layer III frame starting at pos (and its format, from the first one), or 0. */
    private int frameLength(byte[] d, int pos) {
        int b1 = d[pos] & 0xff;
        int b2 = d[pos + 1] & 0xff;
        int b3 = d[pos + 2] & 0xff;
        int b4 = d[pos + 3] & 0xff;
        if (b1 != 0xff || (b2 & 0xe0) != 0xe0) {
            return 0;
        }
        int version = (b2 >> 3) & 3; // 3: MPEG1, 2: MPEG2, 0: MPEG2.5
        int layer = (b2 >> 1) & 3; // 1: layer III
        if (version == 1 || layer != 1) {
            return 0;
        }
        int bitrateIndex = (b3 >> 4) & 0xf;
        int rateIndex = (b3 >> 2) & 3;
        if (bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        boolean v1 = version == 3;
        int bitrate = (v1 ? BITRATES_V1[0] : BITRATES_V2[0])[bitrateIndex] * 1000;
        int rate = SAMPLE_RATES_V1[rateIndex] / (v1 ? 1 : version == 2 ? 2 : 4);
        int padding = (b3 >> 1) & 1;
        int length = (v1 ? 144 : 72) * bitrate / rate + padding;
        if (frames.isEmpty()) {
            sampleRate = rate;
            samplesPerFrame = v1 ? 1152 : 576;
            channels = ((b4 >> 6) & 3) == 3 ? 1 : 2;
        } else if (rate != sampleRate) {
            return 0;
        }
        return length;
    }

    /** The largest global gain among the frame's granules and channels (its side information). */
    private int frameGain(byte[] d, int pos) {
        boolean v1 = ((d[pos + 1] >> 3) & 3) == 3;
        boolean crc = (d[pos + 1] & 1) == 0;
        boolean mono = ((d[pos + 3] >> 6) & 3) == 3;
        int nch = mono ? 1 : 2;
        long bit = (pos + 4 + (crc ? 2 : 0)) * 8L;
        if (v1) {
            bit += 9 + (mono ? 5 : 3) + 4 * nch;
        } else {
            bit += 8 + (mono ? 1 : 2);
        }
        int granules = v1 ? 2 : 1;
        int gain = 0;
        for (int g = 0; g < granules; g++) {
            for (int ch = 0; ch < nch; ch++) {
                gain = Math.max(gain, bits(d, bit + 21, 8));
                bit += v1 ? 59 : 63;
            }
        }
        return gain;
    }

    private static int bits(byte[] d, long start, int count) {
        int v = 0;
        for (int i = 0; i < count; i++) {
            long b = start + i;
            int index = (int) (b >> 3);
            int bitValue = index < d.length ? (d[index] >> (7 - (int) (b & 7))) & 1 : 0;
            v = (v << 1) | bitValue;
        }
        return v;
    }

    private static byte[] readAll(File f) throws IOException {
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] data = new byte[(int) f.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        }
    }
}
