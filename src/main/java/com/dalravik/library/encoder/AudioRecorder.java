/*
 * Records straight to a 3GPP file with AMR-NB through the platform MediaRecorder, which the
 * constructor configures from RecordConfig and prepares. start begins recording and schedules
 * pollTask, which reports the peak amplitude to the listener every pollIntervalMs milliseconds
 * while recording. stop cancels polling, stops and releases the recorder and reports onFinished;
 * since the recorder is released there, an instance records once.
 */
package com.dalravik.library.encoder;

import android.media.MediaRecorder;
import android.os.Handler;

import com.dalravik.library.RecordListener;
import com.dalravik.library.utils.AudioUtils;

import java.io.IOException;

/**
 * Handles the lifecycle of the recording instance.
 */
public class AudioRecorder {

    private final MediaRecorder recorder;
    private final RecordListener listener;
    private String outputPath;
    private int pollIntervalMs = 50;
    /**
     * Built with no arguments, the Handler runs pollTask on the looper of the thread that
     * constructs this object.
     */
    private final Handler handler = new Handler();
    private boolean recording;
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            pollAmplitude();
        }
    };

    public AudioRecorder(RecordConfig config, String outputPath, RecordListener listener) throws IOException {
        this.listener = listener;
        this.outputPath = outputPath;
        recorder = new MediaRecorder();
        recorder.setAudioSource(config.audioSource);
        recorder.setAudioSamplingRate(config.sampleRate);
        recorder.setAudioChannels(config.channels);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(outputPath);
        try {
            recorder.prepare();//may throw IOException
        } catch (IOException e) {
            // A failed prepare releases the native recorder before the exception reaches the
            // caller.
            recorder.release();
            throw e;
        }
    }

    private void pollAmplitude() {
        if (isRecording()) {
            int amplitude = recorder.getMaxAmplitude();
            double maxAmplitude = 0;
            // Peaks of 0 or 1 are reported as 0 rather than converted to decibels; the same value
            // fills both listener arguments.
            if (amplitude > 1) {
                maxAmplitude = AudioUtils.amplitudeToDb(amplitude);
            }
            if (listener != null)
                listener.onAmplitude(maxAmplitude, maxAmplitude);
            // Reposts itself only while recording, so clearing recording in stop ends the chain.
            if (isRecording())
                handler.postDelayed(pollTask, pollIntervalMs);
        }
    }

    public void start() {
        recorder.start();
        recording = true;
        handler.postDelayed(pollTask, pollIntervalMs);
    }

    public void stop() {
        handler.removeCallbacks(pollTask);
        recording = false;
        try {
            recorder.stop();
        } finally {
            recorder.reset();
            recorder.release();
        }
        if (listener != null)
            listener.onFinished(outputPath);
    }

    public boolean isRecording() {
        return recording;
    }
}
