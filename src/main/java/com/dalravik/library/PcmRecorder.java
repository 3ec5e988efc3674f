/*
 * Captures 16-bit PCM from an AudioRecord on its own thread, scales every sample by a fixed gain
 * clamped to the 16-bit range, and hands each chunk to an encoder, reporting the chunk's peak
 * level in dB to the encoder's listener. start() starts the encoder, then the AudioRecord, then
 * the reader thread. stop() clears the flag, joins the thread, and only then stops and releases
 * the AudioRecord and stops the encoder. Pause and resume go to the encoder: while it reports
 * paused, the loop keeps reading but drops what it read. The AudioRecord is released in stop(), so
 * an instance records only once.
 */
package com.dalravik.library;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.dalravik.library.encoder.AbstractEncoder;
import com.dalravik.library.encoder.AudioChunk;
import com.dalravik.library.encoder.RecordConfig;
import com.dalravik.library.utils.AudioUtils;

/**
 * Reads the microphone through {@link AudioRecord} and feeds the PCM to an encoder:
 * start --> (pause/resume) --> stop.
 */
public class PcmRecorder implements Runnable {

    private final AbstractEncoder encoder;
    private final AudioRecord audioRecord;
    /**
     * One buffer is reused for every read in run(); its length in samples is half the byte size
     * chosen in the constructor.
     */
    private final short[] buffer;
    private final float gain;
    /**
     * Volatile because start() and stop() write it on the caller's thread while the reader thread
     * polls it.
     */
    private volatile boolean recording;
    private Thread thread;

    /**
     * @param gain factor for every sample (1 keeps them as they are)
     */
    public PcmRecorder(AbstractEncoder encoder, float gain) {
        this.encoder = encoder;
        this.gain = gain;
        RecordConfig config = encoder.getConfig();
        int channelMask = config.getChannels() == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        // getMinBufferSize gives bytes, or a negative error code that the floor of 2048 bytes
        // replaces. A minimum of 3584 bytes, for example, gives a buffer of 1792 samples.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(config.getSampleRate(), channelMask,
                AudioFormat.ENCODING_PCM_16BIT), 2048);
        audioRecord = new AudioRecord(config.getAudioSource(), config.getSampleRate(), channelMask,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // Two bytes per 16-bit sample.
        buffer = new short[bufferSize / 2];
    }

    public void start() {
        // The encoder must be running before the thread can enqueue, and the flag must be true
        // before the thread starts, or run() would exit at once.
        encoder.start();
        audioRecord.startRecording();
        recording = true;
        thread = new Thread(this, "PcmRecorder");
        thread.start();
    }

    public void pause() {
        encoder.pause();
    }

    public void resume() {
        encoder.resume();
    }

    /**
     * Stops reading and lets the encoder finish; its listener then hears onFinished.
     */
    public void stop() {
        recording = false;
        if (thread != null) {
            try {
                // Waits for the read in progress and the loop to end, so audioRecord is not
                // stopped or released under a read and nothing is enqueued after encoder.stop().
                thread.join();
            } catch (InterruptedException e) {
                // The interrupt status is restored and teardown goes on.
                Thread.currentThread().interrupt();
            }
        }
        audioRecord.stop();
        audioRecord.release();
        encoder.stop();
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isPaused() {
        return encoder.isPaused();
    }

    @Override
    public void run() {
        while (recording) {
            // read() returns the number of samples read, or a negative error code; the chunk
            // carries that count.
            AudioChunk chunk = new AudioChunk(buffer, audioRecord.read(buffer, 0, buffer.length));
            // Paused chunks are still read, so the input keeps draining, but they never reach the
            // encoder.
            if (!chunk.hasSamples() || encoder.isPaused()) {
                continue;
            }
            int peak = 0;
            for (int i = 0; i < chunk.length; i++) {
                // Rounded, then clamped to the range -32768 to 32767: with gain 2, a sample of
                // 20000 becomes 40000 and is stored as 32767.
                int sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(chunk.samples[i] * gain)));
                chunk.samples[i] = (short) sample;
                peak = Math.max(peak, Math.abs(sample));
            }
            encoder.enqueue(chunk);
            if (encoder.getListener() != null) {
                // A peak of 0 or 1 reports 0 dB, which keeps log10(0) out of the result; a peak of
                // 32767 gives about 90.3 dB. The same value is passed as current and max.
                double db = peak > 1 ? AudioUtils.amplitudeToDb(peak) : 0;
                encoder.getListener().onAmplitude(db, db);
            }
        }
    }
}
