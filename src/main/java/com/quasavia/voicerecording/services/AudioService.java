/*
 * Bound service that owns at most one recording and one MediaPlayer. setRecording(true) makes a
 * timestamped name, a working file recording.<format> in the cache folder, an encoder for the
 * format with this service as its listener, and a PcmRecorder with the boost gain. saveRecording
 * and discardRecording first stop and then wait up to 10 s on a latch for the encoder's
 * onFinished, so the file is complete before it is moved or deleted. A save renames the file into
 * getRecordingsDir under recordingName and has the list reload. selectRecording prepares a new
 * player for a saved file, releasing the previous one first.
 */
package com.quasavia.voicerecording.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.dalravik.library.PcmRecorder;
import com.dalravik.library.RecordListener;
import com.dalravik.library.encoder.AbstractEncoder;
import com.dalravik.library.encoder.FlacEncoder;
import com.dalravik.library.encoder.M4aEncoder;
import com.dalravik.library.encoder.Mp3Encoder;
import com.dalravik.library.encoder.OggEncoder;
import com.dalravik.library.encoder.RecordConfig;
import com.dalravik.library.encoder.WavEncoder;
import com.quasavia.voicerecording.helpers.PreferencesManager;
import com.quasavia.voicerecording.interfaces.EffectController;
import com.quasavia.voicerecording.interfaces.RecordListController;
import com.quasavia.voicerecording.models.RecordingItem;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Records into a working file and keeps it in the recordings folder when saved; plays saved
 * recordings with a MediaPlayer.
 */
public class AudioService extends Service implements RecordListener {
    private static final String TAG = "AudioService";

    /**
     * Returns the service itself, so clients in the same process call its methods directly.
     */
    public class AudioServiceBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    private final IBinder binder = new AudioServiceBinder();
    /**
     * Set when recording starts and read by the recording page after stop; setRecordingName can
     * replace it before a save.
     */
    public String recordingName;
    public RecordingItem currentRecording;
    private PcmRecorder recorder;
    private File recordingFile;
    /**
     * One latch per recording, counted down by onFinished.
     */
    private CountDownLatch finished;
    private MediaPlayer mediaPlayer;
    private RecordListController recordListController;
    private EffectController effectController;

    /**
     * mkdirs runs on every call so the folder exists before anyone lists or renames into it.
     */
    public static File getRecordingsDir(Context context) {
        File dir = new File(context.getFilesDir(), "recordings");
        dir.mkdirs();
        return dir;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setRecordListController(RecordListController recordListController) {
        this.recordListController = recordListController;
    }

    public void setEffectController(EffectController effectController) {
        this.effectController = effectController;
    }

    public PcmRecorder getRecorder() {
        return recorder;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * @param recording true starts a new recording in the chosen format; false leaves the
     *                  finished one (saved or not) behind
     */
    public void setRecording(boolean recording) {
        if (!recording) {
            // Only drops the references: a running recorder is not stopped and the working file is
            // not deleted. Its path is reused by the next recording in that format.
            recorder = null;
            recordingFile = null;
            return;
        }
        // A second start while recording is ignored.
        if (recorder != null && recorder.isRecording()) {
            return;
        }
        PreferencesManager preferences = PreferencesManager.getInstance(this);
        String format = preferences.getFormat();
        // "Recording_" then the date as yyyyMMdd, an underscore and the time as HHmmss, in the US
        // locale so the digits are ASCII.
        recordingName = new SimpleDateFormat("'Recording_'yyyyMMdd_HHmmss", Locale.US).format(new Date());
        recordingFile = new File(getCacheDir(), "recording." + format);
        RecordConfig config = new RecordConfig().setSampleRate(44100);
        // A fresh latch is made before the encoder exists, so an earlier recording's countdown
        // can't satisfy a later wait.
        finished = new CountDownLatch(1);
        try {
            recorder = new PcmRecorder(createEncoder(format, config, recordingFile.getPath()),
                    preferences.isVolumeBoostEnabled() ? preferences.getVolumeBoost() : 1f);
            recorder.start();
        } catch (IOException e) {
            Log.e(TAG, "cannot record", e);
            // The recorder stays null, so the other recording methods, save and discard do
            // nothing.
            recorder = null;
        }
    }

    private AbstractEncoder createEncoder(String format, RecordConfig config, String path) throws IOException {
        // Any name other than these four, "wav" included, records WAV.
        switch (format) {
            case "mp3":
                return new Mp3Encoder(config, path, this);
            case "flac":
                return new FlacEncoder(config, path, this);
            case "ogg":
                return new OggEncoder(config, path, this);
            case "m4a":
                return new M4aEncoder(config, path, this);
            default:
                return new WavEncoder(config, path, this);
        }
    }

    public void setRecordingName(String recordingName) {
        this.recordingName = recordingName;
    }

    public void pauseRecording() {
        if (recorder != null) recorder.pause();
    }

    public void resumeRecording() {
        if (recorder != null) recorder.resume();
    }

    public void stopRecording() {
        // The isRecording check makes a repeated stop do nothing, so the recorder is not released
        // twice.
        if (recorder != null && recorder.isRecording()) recorder.stop();
    }

    /**
     * Moves the stopped recording, once its encoder finished writing, into the recordings
     * folder under its name, and has the list reload.
     */
    public void saveRecording() {
        if (!awaitStopped()) return;
        // Keeps the dot: "recording.m4a" gives ".m4a".
        String extension = recordingFile.getName().substring(recordingFile.getName().lastIndexOf('.'));
        // If the rename fails, the file and its reference stay. A later save then retries: the
        // recorder is already stopped and the counted latch returns at once.
        if (recordingFile.renameTo(new File(getRecordingsDir(this), recordingName + extension))) {
            recordingFile = null;
            if (recordListController != null) recordListController.reloadRecords();
        }
    }

    public void cancelRecording() {
        discardRecording();
    }

    /** Stops the recording if it runs, and deletes it. */
    public void discardRecording() {
        if (awaitStopped()) {
            recordingFile.delete();
            recordingFile = null;
        }
    }

    private boolean awaitStopped() {
        // Nothing to wait for with no recorder, or once the file was saved or deleted.
        if (recorder == null || recordingFile == null) return false;
        stopRecording();
        try {
            // False if the encoder did not report finishing within 10 s; save and discard then
            // leave the file alone.
            return finished.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void onFinished(String outputPath) {
        finished.countDown();
    }

    @Override
    public void onError(int code) {
        // Errors are only logged and do not count the latch down, so a pending save or discard
        // waits the full 10 s and then does nothing.
        Log.e(TAG, "recording error " + code);
    }

    @Override
    public void onAmplitude(double currentDb, double maxDb) {
    }

    /** Prepares the recording for playback and makes it the current one. */
    public void selectRecording(RecordingItem item) {
        // Stops and releases the previous player first, so at most one player exists.
        stopPlayback();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(item.getPath());
            player.prepare();
        } catch (IOException e) {
            Log.e(TAG, "cannot play " + item.getPath(), e);
            // On failure the new player is released; mediaPlayer stays null and currentRecording
            // is unchanged.
            player.release();
            return;
        }
        mediaPlayer = player;
        currentRecording = item;
    }

    public void pausePlayback() {
        // Pauses only while playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public void resumePlayback() {
        // Starts the prepared player, or continues from where it was paused.
        if (mediaPlayer != null) mediaPlayer.start();
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Nulled after release so the other playback methods skip it.
            mediaPlayer = null;
        }
    }

    public void seekTo(int position) {
        if (mediaPlayer != null) mediaPlayer.seekTo(position);
    }

    @Override
    public void onDestroy() {
        // A recording still running is stopped but not saved; playback is stopped and its player
        // released.
        stopRecording();
        stopPlayback();
        super.onDestroy();
    }
}
