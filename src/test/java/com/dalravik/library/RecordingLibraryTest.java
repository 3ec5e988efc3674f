/*
 * Drives the recording library's encoders and recorders under Robolectric and checks the files
 * they write. Most tests feed 0.1 s tone chunks through start, enqueue and stop, wait on the
 * listener's finish latch, then read the file back, either through Java Sound or by checking
 * header bytes against the WAV, MP3, FLAC and Ogg layouts. Others check that queued chunks survive
 * stop, that write failures and empty paths end as error codes, that pause drops input, and that
 * the microphone paths apply gain and report levels.
 */
package com.dalravik.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import com.dalravik.library.encoder.AbstractEncoder;
import com.dalravik.library.encoder.AudioChunk;
import com.dalravik.library.encoder.AudioRecorder;
import com.dalravik.library.encoder.FlacEncoder;
import com.dalravik.library.encoder.M4aEncoder;
import com.dalravik.library.encoder.Mp3Encoder;
import com.dalravik.library.encoder.OggEncoder;
import com.dalravik.library.encoder.RecordConfig;
import com.dalravik.library.encoder.WavEncoder;

import net.sourceforge.javaflacencoder.FLACFileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

@RunWith(RobolectricTestRunner.class)
public class RecordingLibraryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Collects listener callbacks; the latch opens once on finish, and db starts at -1 so a later
     * reading of 0 proves an amplitude report arrived.
     */
    static class Listener implements RecordListener {
        final CountDownLatch finished = new CountDownLatch(1);
        final List<Integer> errors = new ArrayList<>();
        volatile String path;
        volatile double db = -1;

        @Override public void onError(int code) { errors.add(code); }
        @Override public void onFinished(String outputPath) { path = outputPath; finished.countDown(); }
        @Override public void onAmplitude(double currentDb, double maxDb) { db = currentDb; }

        /**
         * Fails the test if no finish comes within 10 seconds, instead of letting it hang.
         */
        void await() throws InterruptedException { assertTrue(finished.await(10, TimeUnit.SECONDS)); }
    }

    /**
     * Returns 1600 samples, 0.1 s at 16000 Hz, of a 440 Hz sine with the given peak; five such
     * chunks therefore make 8000 frames.
     */
    static short[] tone(int amplitude) {
        short[] samples = new short[1600];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (amplitude * Math.sin(i * 2 * Math.PI * 440 / 16000));
        }
        return samples;
    }

    RecordConfig config = new RecordConfig().setSampleRate(16000);

    /**
     * Runs the whole encoder life cycle: start, queue the given number of identical chunks, stop,
     * then block until onFinished supplies the path whose bytes are returned.
     */
    byte[] encode(AbstractEncoder encoder, Listener listener, int chunks) throws Exception {
        encoder.start();
        for (int i = 0; i < chunks; i++) {
            encoder.enqueue(new AudioChunk(tone(8000), 1600));
        }
        encoder.stop();
        listener.await();
        return Files.readAllBytes(new File(listener.path).toPath());
    }

    /**
     * Polls every 10 ms until the condition holds or the time runs out; it never fails by itself,
     * so the assertion after it must catch a timeout.
     */
    static void waitFor(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    String path(String name) {
        return new File(folder.getRoot(), name).getPath();
    }

    @Test
    public void wavEncoderWritesAFileThatJavaSoundReads() throws Exception {
        Listener listener = new Listener();
        encode(new WavEncoder(config, path("a.wav"), listener), listener, 5);
        AudioFileFormat format = AudioSystem.getAudioFileFormat(new File(listener.path));
        assertEquals(16000f, format.getFormat().getSampleRate(), 0);
        assertEquals(1, format.getFormat().getChannels());
        assertEquals(8000, format.getFrameLength());
    }

    @Test
    public void mp3FlacAndOggHeadersCarryTheStreamValues() throws Exception {
        Listener mp3 = new Listener();
        // The first 11 bits must all be ones, the MPEG frame sync.
        byte[] b = encode(new Mp3Encoder(config, path("a.mp3"), mp3), mp3, 5);
        assertEquals(0xFF, b[0] & 0xFF);
        assertEquals(0xE0, b[1] & 0xE0);
        assertEquals(2, (b[1] >> 3) & 3); // MPEG-2
        assertEquals(2, (b[2] >> 2) & 3); // 16000 Hz in MPEG-2

        Listener flac = new Listener();
        b = encode(new FlacEncoder(config, path("a.flac"), flac), flac, 5);
        assertArrayEquals("fLaC".getBytes(), java.util.Arrays.copyOf(b, 4));
        // STREAMINFO data begins at byte 18, after the 4-byte marker, the 4-byte block header and
        // the block and frame size fields; in its next 64 bits the sample rate sits in the top 20
        // bits and the total sample count in the low 36, here 5 × 1600 = 8000.
        ByteBuffer info = ByteBuffer.wrap(b, 18, 8);
        long bits = info.getLong();
        assertEquals(16000, bits >>> 44);
        assertEquals(8000, bits & 0xFFFFFFFFFL);

        Listener ogg = new Listener();
        b = encode(new OggEncoder(config, path("a.ogg"), ogg), ogg, 5);
        assertArrayEquals("OggS".getBytes(), java.util.Arrays.copyOf(b, 4));
        // Header type 2 marks the first page as the beginning of the stream.
        assertEquals(2, b[5]);
        // The final page is taken to be 28 bytes, a 27-byte page header plus one lacing value; its
        // type must be 4, end of stream, and its little-endian granule position at offset 6 the
        // 8000 samples written. The absolute index works because the wrapped buffer shares the
        // array's indices.
        ByteBuffer last = ByteBuffer.wrap(b, b.length - 28, 28).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(4, b[b.length - 28 + 5]);
        assertEquals(8000, last.getLong(b.length - 28 + 6));
    }

    @Test
    public void m4aEncoderRunsThroughTheRegisteredAacEncoder() throws Exception {
        // Registers an AAC encoder for 16000 Hz mono in the shadow codec list so the M4A encoder
        // has one to find; the test only checks that some output exists and no error was reported.
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 16000, 1);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(aac).setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build())
                .build());
        Listener listener = new Listener();
        byte[] b = encode(new M4aEncoder(config, path("a.m4a"), listener), listener, 5);
        assertTrue(b.length > 0);
        assertTrue(listener.errors.isEmpty());
    }

    @Test
    public void stopWritesEveryChunkStillQueuedBeforeItFinishes() throws Exception {
        Listener listener = new Listener();
        // Each write sleeps 20 ms so the ten chunks pile up in the queue; stop must still drain
        // all of them, giving 10 × 1600 = 16000 frames.
        WavEncoder slow = new WavEncoder(config, path("s.wav"), listener) {
            @Override
            protected void writeSamples(short[] samples, int length) {
                try {
                    Thread.sleep(20); // an encoder that lags behind the feeder
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                super.writeSamples(samples, length);
            }
        };
        encode(slow, listener, 10);
        assertEquals(16000, AudioSystem.getAudioFileFormat(new File(listener.path)).getFrameLength());
    }

    @Test
    public void aWriteErrorFinishesTheRecordingAsAnError() throws Exception {
        Listener listener = new Listener();
        FlacEncoder flac = new FlacEncoder(config, path("e.flac"), listener);
        // Reaches the private FLAC stream by reflection and closes it before start, so every write
        // fails.
        java.lang.reflect.Field file = FlacEncoder.class.getDeclaredField("outputStream");
        file.setAccessible(true);
        ((FLACFileOutputStream) file.get(flac)).close(); // the file fails under the encoder
        flac.start();
        for (int i = 0; i < 5; i++) {
            flac.enqueue(new AudioChunk(tone(8000), 1600));
        }
        flac.stop();
        waitFor(() -> !listener.errors.isEmpty(), 5000);
        // The error list must then hold the single code 2, even though five chunks were queued.
        assertEquals(List.of(2), listener.errors);
    }

    @Test
    public void pauseDropsWhatComesWhilePausedAndAnEmptyPathIsAnError() throws Exception {
        Listener listener = new Listener();
        WavEncoder encoder = new WavEncoder(config, path("p.wav"), listener);
        encoder.start();
        encoder.enqueue(new AudioChunk(tone(100), 1600));
        // Waits until the first chunk is on disk, the 44-byte header plus 1600 samples × 2 bytes,
        // so the pause cannot catch it still queued.
        waitFor(() -> new File(path("p.wav")).length() == 44 + 3200, 5000);
        encoder.pause();
        encoder.enqueue(new AudioChunk(tone(100), 1600));
        // Gives the worker time to take and drop the chunk queued while paused; the file ends with
        // two chunks, 3200 frames.
        Thread.sleep(300);
        encoder.resume();
        encoder.enqueue(new AudioChunk(tone(100), 1600));
        encoder.stop();
        listener.await();
        assertEquals(3200, AudioSystem.getAudioFileFormat(new File(listener.path)).getFrameLength());

        Listener noPath = new Listener();
        // The constructor itself reports error 3 for an empty path, so the check needs no waiting.
        new WavEncoder(config, "", noPath);
        assertEquals(List.of(3), noPath.errors);
    }

    @Test
    public void pcmRecorderFeedsTheMicrophoneWithGainIntoAWavFile() throws Exception {
        // Every microphone read returns a full buffer of the constant 1000.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                java.util.Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, (short) 1000);
                return sizeInShorts;
            }
        });
        Listener listener = new Listener();
        PcmRecorder recorder = new PcmRecorder(new WavEncoder(config, path("mic.wav"), listener), 2f);
        recorder.start();
        assertTrue(recorder.isRecording());
        waitFor(() -> new File(path("mic.wav")).length() > 10000, 5000);
        recorder.stop();
        listener.await();
        byte[] b = Files.readAllBytes(new File(listener.path).toPath());
        assertTrue(b.length > 10000);
        // Gain 2 turns each 1000 into 2000, found in the first sample after the 44-byte header;
        // the level of that constant signal is 20 × log10(2000), about 66.02 dB.
        assertEquals(2000, ByteBuffer.wrap(b, 44, 2).order(ByteOrder.LITTLE_ENDIAN).getShort());
        assertEquals(20 * Math.log10(2000), listener.db, 1e-6);
    }

    @Test
    public void audioRecorderReportsAmplitudeAndFinishesWithItsPath() throws Exception {
        Listener listener = new Listener();
        AudioRecorder recorder = new AudioRecorder(config, path("a.3gp"), listener);
        recorder.start();
        // Advancing the main looper 100 ms lets the amplitude report run; it must report 0 in this
        // environment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, listener.db, 0);
        recorder.stop();
        // The path must arrive during stop itself, since the latch is not awaited here.
        assertEquals(path("a.3gp"), listener.path);
    }
}
