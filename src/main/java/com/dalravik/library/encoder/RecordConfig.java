/*
 * Holds recording parameters that the encoders read straight from its package-private fields;
 * defaults are mono, 16000 Hz, 16-bit, microphone source and bitrate 0, and each setter returns
 * this for chaining.
 */
package com.dalravik.library.encoder;

import android.media.MediaRecorder;

import com.dalravik.library.utils.AudioUtils;

/**
 * Record parameter
 */
public class RecordConfig {
    int channels = 1;
    int sampleRate = 16000;
    int bitrate = 0;
    int bitsPerSample = 16;
    int audioSource = MediaRecorder.AudioSource.MIC;


    public int getChannels() {
        return channels;
    }

    /**
     *
     * @param bitrate encoder bitrate; while it is 0, {@link #setSampleRate(int)} computes one
     *                with {@link AudioUtils#computeBitrate(int)}
     */
    public RecordConfig setBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public RecordConfig setChannels(int channels) {
        this.channels = channels;
        return this;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public RecordConfig setBitsPerSample(int bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
        return this;
    }

    public RecordConfig setAudioSource(int audioSource) {
        this.audioSource = audioSource;
        return this;
    }

    public RecordConfig setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        // Bitrate is derived only while it is still 0, so an explicit setBitrate before this call
        // is kept, and one after it replaces the derived value. With no setSampleRate call and no
        // setBitrate, bitrate stays 0.
        if (bitrate == 0) {
            bitrate = AudioUtils.computeBitrate(sampleRate);
        }
        return this;
    }
}
