/*
 * Stand-in for the native libvorbis binding (JNI) of the recording library. No package that can
 * be had here encodes Vorbis, so this writes no Vorbis: it puts the raw 16-bit little-endian PCM
 * in Ogg pages (one page per encode call; the first page marks the stream's start, the null call's
 * page its end; the granule position counts the sample frames), so that the file is a valid Ogg
 * stream of uncompressed audio.
 */
package com.dalravik.library.libogg;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Vorbis {

    private int channels;
    private int serial;
    private int pageSequence;
    private long granule;

    public void open(int channels, int sampleRate, float quality) {
        this.channels = channels;
        this.serial = sampleRate ^ (int) System.nanoTime();
        this.pageSequence = 0;
        this.granule = 0;
    }

    /**
     * @param samples 16-bit PCM, or null to end the stream
     * @return one Ogg page
     */
    public byte[] encode(short[] samples, int offset, int length) {
        ByteBuffer data = ByteBuffer.allocate(samples == null ? 0 : length * 2).order(ByteOrder.LITTLE_ENDIAN);
        if (samples != null) {
            data.asShortBuffer().put(samples, offset, length);
            granule += length / channels;
        }
        byte[] body = data.array();
        int segments = body.length / 255 + 1;
        ByteBuffer page = ByteBuffer.allocate(27 + segments + body.length).order(ByteOrder.LITTLE_ENDIAN);
        page.put("OggS".getBytes()).put((byte) 0)
                .put((byte) ((pageSequence == 0 ? 2 : 0) | (samples == null ? 4 : 0)))
                .putLong(granule).putInt(serial).putInt(pageSequence++).putInt(0).put((byte) segments);
        for (int i = 1; i < segments; i++) {
            page.put((byte) 255);
        }
        page.put((byte) (body.length % 255)).put(body);
        byte[] bytes = page.array();
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putInt(22, crc(bytes));
        return bytes;
    }

    public void close() {
    }

    /** The Ogg page checksum: CRC-32, polynomial 0x04c11db7, no reflection, zero start. */
    private static int crc(byte[] bytes) {
        int crc = 0;
        for (byte b : bytes) {
            crc ^= (b & 0xff) << 24;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04c11db7 : crc << 1;
            }
        }
        return crc;
    }
}
