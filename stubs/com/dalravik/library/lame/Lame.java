/*
 * Stand-in for the native LAME binding (JNI) of the recording library: the native library cannot
 * be had here, so this class hands the same calls on to jump3r, a Java port of LAME.
 */
package com.dalravik.library.lame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class Lame {

    private LameEncoder encoder;

    /**
     * @param kbps constant bitrate; 0 or less lets LAME choose
     */
    public void open(int channels, int sampleRate, int kbps, int quality) {
        AudioFormat pcm = new AudioFormat(sampleRate, 16, channels, true, false);
        encoder = new LameEncoder(pcm, kbps > 0 ? kbps : LameEncoder.BITRATE_AUTO,
                channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                quality, false);
    }

    /**
     * @param samples 16-bit PCM, or null to flush what LAME still holds
     * @return the MP3 bytes that are ready
     */
    public byte[] encode(short[] samples, int offset, int length) {
        byte[] out = new byte[encoder.getMP3BufferSize()];
        if (samples == null) {
            return Arrays.copyOf(out, encoder.encodeFinish(out));
        }
        ByteBuffer pcm = ByteBuffer.allocate(length * 2).order(ByteOrder.LITTLE_ENDIAN);
        pcm.asShortBuffer().put(samples, offset, length);
        byte[] bytes = pcm.array();
        ByteBuffer mp3 = ByteBuffer.allocate(bytes.length + out.length);
        for (int done = 0; done < bytes.length; ) {
            int size = Math.min(encoder.getPCMBufferSize(), bytes.length - done);
            mp3.put(out, 0, encoder.encodeBuffer(bytes, done, size, out));
            done += size;
        }
        return Arrays.copyOf(mp3.array(), mp3.position());
    }

    /**
     * @return the bytes to write at the file's start: none, as a constant bitrate stream has no
     * VBR header to fill in
     */
    public byte[] close() {
        encoder.close();
        return new byte[0];
    }
}
