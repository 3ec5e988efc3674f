package com.dalravik.library;

/**
 * Callbacks of a recording: errors (3 = no output path, 2 = the encoder could not finish),
 * the finished file and the input level in dB.
 */
public interface RecordListener {

    void onError(int code);

    void onFinished(String outputPath);

    void onAmplitude(double currentDb, double maxDb);
}
