/*
 * Runs audio encoding on a worker thread that the constructor starts: producers hand AudioChunk
 * blocks to enqueue, and run passes each counted block to the subclass's writeSamples. start,
 * pause, resume and stop only change flags under lock and wake the thread, and subclasses read
 * paused to drop data. After stop the loop still writes every chunk counted before it, then calls
 * finish and reports onFinished or onError to the listener. Chunks are counted only between start
 * and stop, so start must come before the data.
 */
package com.dalravik.library.encoder;

import android.text.TextUtils;

import com.dalravik.library.RecordListener;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * work flow：start-->record-->pause/resume-->stop
 */
public abstract class AbstractEncoder implements Runnable {
    private final ConcurrentLinkedQueue<AudioChunk> chunkQueue;
    protected final RecordListener listener;//call back
    protected final String outputPath;
    /**
     * Volatile because the worker thread and the subclasses' write paths read them without holding
     * lock.
     */
    volatile boolean started, stopped, paused;
    long startTimeUs;
    final RecordConfig config;
    /**
     * Number of queued chunks run still has to write; it is read and changed only under lock and
     * alone decides whether run writes or waits.
     */
    private int pendingChunks;
    final Object lock = new Object();

    protected AbstractEncoder(RecordConfig config, String outputPath, RecordListener listener) {
        this.chunkQueue = new ConcurrentLinkedQueue<>();
        this.config = config;
        this.listener = listener;
        this.outputPath = outputPath;
        // The thread starts while this constructor holds lock, so run cannot notify before wait
        // releases the lock; the constructor returns only after run has reset its state.
        if (!TextUtils.isEmpty(outputPath)) {
            synchronized (lock) {
                new Thread(this, getClass().getSimpleName()).start();//start thread
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
        } else {
            // With an empty path no thread runs and the listener gets error code 3.
            listener.onError(3);
        }
    }

    public final void enqueue(AudioChunk chunk) {//add to cache
        chunkQueue.add(chunk);
        synchronized (lock) {
            // Outside start..stop the chunk still enters the queue but is not counted and wakes no
            // one.
            if (started && !stopped) {
                pendingChunks++;
                lock.notifyAll();
            }
        }
    }

    protected abstract void writeSamples(short[] samples, int length);

    /**
     * end the recording and release resources
     *
     * @return whether operation success
     */
    protected abstract boolean finish();

    public void start() {
        synchronized (lock) {
            started = true;
            paused = false;
            stopped = false;
            startTimeUs = System.nanoTime() / 1000;
            lock.notifyAll();
        }
    }

    public void pause() {
        synchronized (lock) {
            if (started && !stopped) {
                paused = true;
                lock.notifyAll();
            }
        }
    }

    public void resume() {
        synchronized (lock) {
            if (started && !stopped) {
                paused = false;
                lock.notifyAll();
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            if (started && !stopped) {
                stopped = true;
                lock.notifyAll();
            }
        }
    }

    public boolean isRunning() {
        return started && !stopped;
    }

    public boolean isPaused() {
        return paused;
    }

    public RecordListener getListener() {
        return listener;
    }

    public RecordConfig getConfig() {
        return config;
    }

    @Override
    public void run() {
        synchronized (lock) {
            stopped = false;
            pendingChunks = 0;
            lock.notify();
        }
        boolean failed = false;
        for (; ; ) {
            boolean stopStatus, hasChunks = false;
            synchronized (lock) {
                // Stop state and one pending chunk are taken in a single locked step, so a stop
                // never cuts off a chunk counted before it.
                stopStatus = stopped;
                if (pendingChunks > 0) {
                    hasChunks = true;
                }
                if (hasChunks) {
                    pendingChunks--;
                }
            }
            if (stopStatus && !hasChunks) {
                break;
            }
            if (hasChunks) {
                AudioChunk audioChunk = chunkQueue.poll();//poll and remove audio chunk from queue
                if (audioChunk != null) {
                    try {
                        // Only RuntimeException is caught; the subclasses wrap their IOExceptions
                        // into it.
                        writeSamples(audioChunk.samples, audioChunk.length);
                    } catch (RuntimeException e) {//a write error ends the recording as failed
                        failed = true;
                        break;
                    }
                }
                continue;
            }
            synchronized (lock) {
                try {
                    if (!stopped && pendingChunks == 0) lock.wait();//block thread until a chunk or stop comes
                } catch (InterruptedException e) {
                    // An interrupt ends the thread without finish or any listener call.
                    return;
                }
            }
        }
        // finish runs first even after a failed write, so its resources are released; the listener
        // then gets onFinished with the path, or error code 2.
        boolean result = finish() && !failed;
        if (listener != null) {
            if (result) {
                listener.onFinished(outputPath);
            } else {
                listener.onError(2);
            }
        }
    }
}
