/*
 * Holds its own copy of a block of 16-bit samples so callers may reuse their buffer; length marks
 * how many are valid.
 */
package com.dalravik.library.encoder;

/**
 * Audio data blocks
 */
public class AudioChunk {

    public short[] samples;
    //数据长度
    public int length;

    public AudioChunk(short[] samples, int length) {
        this.samples = new short[samples.length];
        System.arraycopy(samples, 0, this.samples, 0, samples.length);
        this.length = length;
    }

    public boolean hasSamples() {
        return length > 0;
    }
}
