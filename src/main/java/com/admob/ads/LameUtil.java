package com.admob.ads;

/**
 * The binding of the native mp3lame library, which RecordConfig loads: an MP3 encoder of 16-bit
 * PCM.
 */
public class LameUtil {
    public static native void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate);

    public static native int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf);

    public static native int flush(byte[] mp3buf);

    public static native void close();
}
