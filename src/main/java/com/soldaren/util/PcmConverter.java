package com.soldaren.util;

/** Converts 16-bit PCM samples to and from little-endian bytes, as WAV files store them. */
public class PcmConverter {

    /** The samples from offset, count of them, as 2 * count bytes (low byte first). */
    public static byte[] shortsToBytes(short[] samples, int offset, int count) {
        byte[] bytes = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            short s = samples[offset + i];
            bytes[i * 2] = (byte) (s & 0xff);
            bytes[i * 2 + 1] = (byte) ((s >> 8) & 0xff);
        }
        return bytes;
    }

    /** The bytes from offset, length of them, as length / 2 samples; an odd last byte is dropped. */
    public static short[] bytesToShorts(byte[] bytes, int offset, int length) {
        short[] samples = new short[length / 2];
        for (int i = 0; i < samples.length; i++) {
            int lo = bytes[offset + i * 2] & 0xff;
            int hi = bytes[offset + i * 2 + 1];
            samples[i] = (short) ((hi << 8) | lo);
        }
        return samples;
    }
}
