/*
 * Encodes PCM chunks to MP3 with the Lame wrapper and writes the bytes through a FileChannel on
 * the output file. Paused chunks are dropped; finish flushes the encoder, then writes the bytes
 * returned by close at the start of the file and closes channel and stream.
 */
package com.dalravik.library.encoder;

import com.dalravik.library.RecordListener;
import com.dalravik.library.lame.Lame;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Use {@link Lame}
 */
public class Mp3Encoder extends AbstractEncoder {

    private Lame lame;
    private FileOutputStream outputStream;
    private FileChannel fileChannel;

    public Mp3Encoder(RecordConfig config, String outputPath, RecordListener listener) throws IOException {
        super(config, outputPath, listener);
        lame = new Lame();
        // The bitrate is passed in thousands: 64000 becomes 64.
        lame.open(config.channels, config.sampleRate, config.bitrate / 1000, 4);
        outputStream = new FileOutputStream(outputPath);
        fileChannel = outputStream.getChannel();
    }

    @Override
    protected void writeSamples(short[] samples, int length) {
        if (!paused) {
            byte[] bytes = lame.encode(samples, 0, length);
            try {
                fileChannel.write(ByteBuffer.wrap(bytes));//write byte data to the fileChannel
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    protected boolean finish() {
        // Tracks whether lame.close already ran, so a failure after it does not close the encoder
        // a second time.
        boolean closed = false;
        try {
            byte[] bytes = lame.encode(null, 0, 0);
            fileChannel.write(ByteBuffer.wrap(bytes));
            bytes = lame.close();
            closed = true;
            // Moving to position 0 makes the close bytes overwrite the beginning of what was
            // already written instead of being appended.
            fileChannel.position(0);
            fileChannel.write(ByteBuffer.wrap(bytes));//rewrite the start of the file
        } catch (IOException e) {
            if (!closed) {
                lame.close();
            }
            return false;
        } finally {
            try {
                fileChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
