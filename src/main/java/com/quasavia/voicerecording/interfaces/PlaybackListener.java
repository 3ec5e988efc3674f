package com.quasavia.voicerecording.interfaces;

import com.quasavia.voicerecording.models.RecordingItem;

/**
 * Playback controls that the recordings list calls on its activity.
 */
public interface PlaybackListener {
    void onRecordingAdded(RecordingItem item);

    void togglePlayback();

    void stopPlayback();

    void seekTo(int position);
}
