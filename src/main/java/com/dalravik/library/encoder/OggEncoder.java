/*
 * Encodes PCM chunks to Ogg Vorbis through the Vorbis wrapper, opened with the channel count,
 * sample rate and a fixed 0.4 setting, and appends each encoded block to the output file. Paused
 * chunks are dropped, and finish flushes the encoder with an empty encode call.
 */
package com.dalravik.library.encoder;

import com.dalravik.library.RecordListener;
import com.dalravik.library.libogg.Vorbis;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Use {@link Vorbis}
 */
public class OggEncoder extends AbstractEncoder {

    private Vorbis vorbis;
    private FileOutputStream outputStream;

    public OggEncoder(RecordConfig config, String outputPath, RecordListener listener) throws IOException {
        super(config, outputPath, listener);
        vorbis = new Vorbis();
        vorbis.open(config.channels, config.sampleRate, 0.4F);
        outputStream = new FileOutputStream(outputPath);
    }

    @Override
    protected void writeSamples(short[] samples, int length) {
        if (!paused) {
            byte[] bytes = vorbis.encode(samples, 0, length);
            try {
                outputStream.write(bytes);
            } catch (IOException e) {
                // Wrapped so the worker loop marks the recording as failed.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    protected boolean finish() {
        try {
            byte[] bytes = vorbis.encode(null, 0, 0);
            outputStream.write(bytes);
        } catch (IOException e) {
            return false;
        } finally {
            // The encoder and the file are closed even when the flush write fails.
            vorbis.close();
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
