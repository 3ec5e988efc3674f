/*
 * Encodes PCM chunks to AAC with MediaCodec and writes the frames into an MPEG-4 file with
 * MediaMuxer. writeSamples copies each chunk into codec input buffers and calls drainCodec after
 * each one; drainCodec adds the track and starts the muxer when the codec reports its format, then
 * writes each encoded frame with a time from nextPresentationTimeUs. pause and resume add up
 * pausedDurationUs so timestamps skip paused time, and finish queues an end-of-stream buffer,
 * drains until it comes out and releases codec and muxer.
 */
package com.dalravik.library.encoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.dalravik.library.RecordListener;
import com.dalravik.library.utils.AudioLog;
import com.dalravik.library.utils.AudioUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Use {@link MediaCodec} 、{@link MediaMuxer}
 * AAC encoder
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class M4aEncoder extends AbstractEncoder {

    /**
     * Stays -1 until the codec reports its output format; frames before that are released without
     * being written.
     */
    private int trackIndex;
    private MediaMuxer muxer;
    private MediaCodec codec;
    private MediaCodec.BufferInfo bufferInfo;//encoded frame buffer's attributes

    /**
     * Microsecond times from System.nanoTime; pauseStartUs is 0 while no pause is open, and
     * pausedDurationUs is subtracted from every timestamp.
     */
    private long pauseStartUs = 0;
    private long lastPtsUs = 0;
    private long pausedDurationUs = 0;
    private boolean endOfStream;//queued to the codec: drain waits for it to come out

    public M4aEncoder(RecordConfig config, String outputPath, RecordListener listener) throws IOException {
        super(config, outputPath, listener);
        prepareCodec();
    }

    private void prepareCodec() throws IOException {
        AudioLog.log("M4AEncoder prepare:");
        trackIndex = -1;
        //check whether the system supports mp4
        Map<String, MediaCodecInfo> encoderMap = AudioUtils.findEncoders("audio/mp4");
        // Both lookups must succeed before any codec is created; either failure throws a
        // RuntimeException out of the constructor.
        if (encoderMap.isEmpty()) {//unsupported then throws exception
            throw new RuntimeException("mp4 not supported");
        }
        MediaFormat format = AudioUtils.selectFormat("audio/mp4a-latm", encoderMap);
        if (format == null) {
            throw new RuntimeException("MediaFormat not supported");
        }
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, config.sampleRate);//采样率
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, config.channels);//声道个数
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate);

        codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null,
                null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();

        bufferInfo = new MediaCodec.BufferInfo();
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    private void drainCodec() {
        for (; ; ) {
            //fetch a chunk of encoded audio data; once the end of stream is queued, wait for all of it
            int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, endOfStream ? 10000 : 0);//get the index of ByteBuffer
            // The timeout is in microseconds: 0 returns at once when no output is ready, so a
            // normal drain ends here; after end of stream it waits up to 10 ms per try and keeps
            // looping.
            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer can start only once it has a track, so writing becomes possible from
                // here on.
                trackIndex = muxer.addTrack(codec.getOutputFormat());
                muxer.start();//start the multiplexer
            } else if (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    outputBuffer = codec.getOutputBuffer(outputBufferIndex);//get ByteBuffer
                } else {
                    outputBuffer = codec.getOutputBuffers()[outputBufferIndex];
                }
                // Zero-size buffers and frames before the track exists are skipped but still
                // released below.
                if (outputBuffer != null && trackIndex != -1 && bufferInfo.size != 0) {
                    outputBuffer.position(bufferInfo.offset);//limit the buffer to the valid data
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    // writeSamples does not check paused, so the codec keeps encoding during a
                    // pause and its frames are dropped here.
                    if (!paused) {
                        bufferInfo.presentationTimeUs = nextPresentationTimeUs();
                        muxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);
                        lastPtsUs = bufferInfo.presentationTimeUs;
                    }
                }
                codec.releaseOutputBuffer(outputBufferIndex, false);//every buffer goes back, written or not
            }
            // Status codes leave the previous bufferInfo in place, so the end-of-stream flag is
            // trusted only for a real buffer index.
            if (outputBufferIndex >= 0 && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;//the codec gave out all that it held
            }
        }
    }

    private long nextPresentationTimeUs() {
        long presentationTimeUs;
        synchronized (lock) {
            presentationTimeUs = System.nanoTime() / 1000 - pausedDurationUs;
            // Keeps timestamps from going backwards: if now minus paused time falls below the last
            // written one, pausedDurationUs shrinks by the gap. Example: lastPtsUs 5,000,000 and a
            // result of 4,990,000 give delta 10,000, so 5,000,000 is returned and later times
            // shift up by 10,000.
            if (presentationTimeUs < lastPtsUs) {
                long delta = lastPtsUs - presentationTimeUs;
                pausedDurationUs -= delta;
                presentationTimeUs += delta;
            }
        }
        return presentationTimeUs;
    }

    @Override
    protected void writeSamples(short[] samples, int length) {
        int offset = 0;
        for (; offset < length; ) {
            // A timeout of -1 blocks until the codec frees an input buffer; a null buffer leaves
            // offset unchanged, so the loop asks again.
            int inputBufferIndex = codec.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    inputBuffer = codec.getInputBuffer(inputBufferIndex);
                } else {
                    inputBuffer = codec.getInputBuffers()[inputBufferIndex];
                }
                if (inputBuffer != null) {
                    inputBuffer.clear();//clear the buffer
                    // Each short takes two bytes, so one buffer holds capacity/2 samples. Example:
                    // capacity 4096 and length 3000 fill samples 0 to 2047, then 2048 to 2999.
                    int count = inputBuffer.capacity() / 2 + offset;
                    if (count > length) {
                        count = length;
                    }
                    for (; offset < count; ++offset) {
                        inputBuffer.putShort(samples[offset]);//put data into input buffer
                    }
                    //submit the data to the codec
                    codec.queueInputBuffer(inputBufferIndex, 0, inputBuffer.position(), nextPresentationTimeUs(), 0);
                    drainCodec();//write out the encoded output
                }
            }
        }
    }

    @Override
    protected boolean finish() {
        // Blocks for one more input buffer to carry the end-of-stream flag with no data.
        int inputBufferIndex = codec.dequeueInputBuffer(-1);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                inputBuffer = codec.getInputBuffer(inputBufferIndex);
            } else {
                inputBuffer = codec.getInputBuffers()[inputBufferIndex];
            }
            if (inputBuffer != null) {
                inputBuffer.clear();
                //mark this is the last frame
                endOfStream = true;
                codec.queueInputBuffer(inputBufferIndex, 0, 0,
                        nextPresentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        }
        // endOfStream is set before queueing so this drain waits for the flag instead of returning
        // on the first empty poll; if no buffer was got, it stays false and the drain returns once
        // output runs dry.
        drainCodec();
        //release all resources
        codec.stop();
        if (trackIndex != -1) {//started only once the codec reported its format
            muxer.stop();
        }
        codec.release();
        muxer.release();
        return true;
    }

    @Override
    public void pause() {
        super.pause();
        synchronized (lock) {
            pauseStartUs = System.nanoTime() / 1000;
        }

    }

    @Override
    public void resume() {
        super.resume();
        synchronized (lock) {
            if (pauseStartUs != 0) {
                // Example: paused at 2,000,000 and resumed at 3,500,000 adds 1,500,000, so later
                // timestamps continue from about where the pause began.
                pausedDurationUs += (System.nanoTime() / 1000) - pauseStartUs;
                pauseStartUs = 0;
            }
        }
    }
}
