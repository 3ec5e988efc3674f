package com.quasavia.voicerecording.interfaces;

/**
 * Recording controls that the recording page calls on its activity.
 */
public interface RecordingControlListener {
    void pauseRecording();

    void resumeRecording();

    void stopRecording();

    void saveRecording();
}
