/*
 * Encodes PCM chunks into a FLAC file with the javaflacencoder library. The constructor builds the
 * stream settings from RecordConfig, selects LPC subframes and opens the FLAC stream on the output
 * file; writeSamples widens each chunk to int and encodes it, and finish encodes what is left with
 * the end flag and closes the file.
 */
package com.dalravik.library.encoder;

import java.io.FileOutputStream;
import java.io.IOException;

import com.dalravik.library.RecordListener;
import net.sourceforge.javaflacencoder.EncodingConfiguration;
import net.sourceforge.javaflacencoder.FLACEncoder;
import net.sourceforge.javaflacencoder.FLACFileOutputStream;
import net.sourceforge.javaflacencoder.StreamConfiguration;

/**
 * Use {@link FLACEncoder}
 */
public class FlacEncoder extends AbstractEncoder {

    private FLACEncoder encoder;
    private FLACFileOutputStream outputStream;

    public FlacEncoder(RecordConfig config, String outputPath, RecordListener listener) throws IOException {
        super(config, outputPath, listener);
        StreamConfiguration streamConfiguration = new StreamConfiguration();
        streamConfiguration.setSampleRate(config.sampleRate);
        streamConfiguration.setBitsPerSample(config.bitsPerSample);
        streamConfiguration.setChannelCount(config.channels);
        EncodingConfiguration encodingConfiguration = new EncodingConfiguration();
        encodingConfiguration.setSubframeType(EncodingConfiguration.SubframeType.LPC);
        encoder = new FLACEncoder();
        outputStream = new FLACFileOutputStream(new FileOutputStream(outputPath));
        encoder.setStreamConfiguration(streamConfiguration);
        encoder.setEncodingConfiguration(encodingConfiguration);
        encoder.setOutputStream(outputStream);
        encoder.openFLACStream();
    }

    @Override
    protected void writeSamples(short[] samples, int length) {
        //flac only supports int[]
        try {
            // Chunks that arrive while paused are dropped rather than encoded.
            if (!paused) {
                int[] intSamples = new int[length];
                for (int i = 0; i < length; i++) {
                    intSamples[i] = samples[i];
                }
                // The library counts per-channel samples, so the interleaved length is divided by
                // channels: 320 shorts in stereo give 160.
                int sampleCount = length / config.channels;
                encoder.addSamples(intSamples, sampleCount);
                encoder.encodeSamples(sampleCount, false);
            }
        } catch (IOException e) {
            // Wrapped so AbstractEncoder.run catches it and marks the recording as failed.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected boolean finish() {
        try {
            // The true flag ends the stream after the remaining samples; the file is closed in
            // finally whether or not this throws.
            encoder.encodeSamples(encoder.samplesAvailableToEncode(), true);
        } catch (IOException e) {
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
