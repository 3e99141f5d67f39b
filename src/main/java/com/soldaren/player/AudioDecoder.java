package com.soldaren.player;

/**
 * A decoder of one compressed audio file into PCM samples (NativeAACDecoder, NativeMP3Decoder).
 * Positions are in milliseconds; the total duration is in whole seconds.
 */
public interface AudioDecoder {

    /** Opens the file; a negative result means it could not be opened. */
    int open(String path);

    int getChannelCount();

    int getStreamBitrate();

    int getSampleRate();

    /** The length of the file in seconds. */
    int getTotalDuration();

    /** The decoding position in milliseconds. */
    int getPosition();

    void seek(int milliseconds);

    int getSamplesPerFrame();

    void close();

    boolean isClosed();

    /** Fills samples; the number of samples read, 0 at the end or when no data has arrived yet. */
    int readFloatSamples(float[] samples);

    /** Fills samples with 16-bit PCM; the number of samples read, 0 when none could be read. */
    int readShortSamples(short[] samples);

    /** True once the whole file has been decoded. */
    boolean isFinished();

    /** The file extensions this decoder reads, lower case without the dot. */
    String[] getSupportedExtensions();
}
