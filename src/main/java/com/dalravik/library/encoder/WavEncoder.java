/*
 * Writes 16-bit little-endian PCM into a WAV file. The constructor writes a 44-byte header with
 * zero sizes, writeSamples appends each chunk after it and counts frames, and finish rewinds to
 * offset 0 and writes the header again with the final sizes, so the sizes are right only after
 * finish.
 */
package com.dalravik.library.encoder;

import android.text.TextUtils;

import com.dalravik.library.RecordListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

/**
 * Writes PCM samples into a WAV file.
 */
public class WavEncoder extends AbstractEncoder {

    private static final ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
    private FileOutputStream outputStream;
    private FileChannel fileChannel;
    private int bytesPerSample;
    /**
     * Frames written so far, one sample per channel each; it drives both size fields in the
     * header.
     */
    private int frameCount;

    public WavEncoder(RecordConfig config, String outputPath, RecordListener listener) throws IOException {
        super(config, outputPath, listener);
        // With an empty path the base class has already reported an error and no file is opened.
        if (!TextUtils.isEmpty(outputPath)) {
            outputStream = new FileOutputStream(outputPath);
            fileChannel = outputStream.getChannel();
            bytesPerSample = config.bitsPerSample / 8;//字节数
            frameCount = 0;
            writeHeader();
        }
    }

    private void writeInt(int v, ByteOrder byteOrder) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(byteOrder);
        buffer.putInt(v);
        buffer.flip();
        try {
            fileChannel.write(buffer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeString(String str, ByteOrder byteOrder) {
        // Byte order has no effect on put(byte[]), so the tag bytes keep their text order.
        byte[] bytes = str.getBytes(Charset.defaultCharset());
        ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
        buffer.order(byteOrder);
        buffer.put(bytes);
        buffer.flip();
        try {
            fileChannel.write(buffer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeShort(short v, ByteOrder byteOrder) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(byteOrder);
        buffer.putShort(v);
        buffer.flip();
        try {
            fileChannel.write(buffer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeHeader() throws IOException {
        // Rewinds so the second call, from finish, overwrites the placeholder header in place.
        fileChannel.position(0);
        int dataLength = frameCount * config.channels * bytesPerSample;
        // The RIFF size leaves out the 8-byte tag and size field; 36 is the rest of the 44-byte
        // header. Example: 1 s of mono 16-bit at 16000 Hz gives 16000 frames, dataLength 32000 and
        // fileLength 32036.
        int fileLength = dataLength + 8 + 28;
        writeString("RIFF", ByteOrder.BIG_ENDIAN);
        writeInt(fileLength, byteOrder);
        writeString("WAVE", ByteOrder.BIG_ENDIAN);
        //write the "fmt " chunk
        int samplesPerSecond = config.sampleRate * config.channels;//采样率 * 通道数
        int blockAlign = config.channels * bytesPerSample;
        writeString("fmt ", ByteOrder.BIG_ENDIAN);
        // Size of the fmt body that follows: two shorts, two ints and two shorts.
        writeInt(16, byteOrder);
        writeShort((short) 1, byteOrder);//audio format: PCM
        writeShort((short) config.channels, byteOrder);
        writeInt(config.sampleRate, byteOrder);
        // Byte rate: 16000 Hz mono at 2 bytes per sample gives 32000 bytes per second, and
        // blockAlign is 2.
        writeInt(samplesPerSecond * bytesPerSample, byteOrder);
        writeShort((short) blockAlign, byteOrder);
        writeShort((short) config.bitsPerSample, byteOrder);
        //write the "data" chunk
        writeString("data", ByteOrder.BIG_ENDIAN);//4 byte
        writeInt(dataLength, byteOrder);
    }

    @Override
    protected void writeSamples(short[] samples, int length) {
        try {
            if (!paused) {
                // Example: 320 interleaved stereo samples add 160 frames.
                frameCount += length / config.channels;
                ByteBuffer buffer = ByteBuffer.allocate(length * 2);
                buffer.order(byteOrder);
                ShortBuffer shortBuffer = buffer.asShortBuffer();
                shortBuffer.put(samples, 0, length);
                // Puts through the short view leave the byte buffer's position at 0 and its limit
                // at capacity, so the whole chunk is written.
                fileChannel.write(buffer);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected boolean finish() {
        try {
            writeHeader();//完成写入完整的 wav 文件头部信息,此步是必要的
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
