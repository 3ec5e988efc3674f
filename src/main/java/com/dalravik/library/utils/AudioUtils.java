package com.dalravik.library.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.util.LinkedHashMap;
import java.util.Map;

public class AudioUtils {

    /**
     * @param amplitude a sample amplitude (16-bit PCM scale)
     * @return the amplitude in dB relative to 1
     */
    public static double amplitudeToDb(double amplitude) {
        return 20 * Math.log10(amplitude);
    }

    /**
     * @return an encoder bitrate in bit/s for the sample rate: 4 bits a sample
     */
    public static int computeBitrate(int sampleRate) {
        return sampleRate * 4;
    }

    /**
     * @param mime a mime type or its start ("audio/mp4" matches "audio/mp4a-latm")
     * @return the device's encoders that take such a type, by codec name
     */
    public static Map<String, MediaCodecInfo> findEncoders(String mime) {
        Map<String, MediaCodecInfo> encoders = new LinkedHashMap<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.toLowerCase().startsWith(mime.toLowerCase())) {
                    encoders.put(info.getName(), info);
                }
            }
        }
        return encoders;
    }

    /**
     * @return a format of the mime type if one of the encoders takes it, else null
     */
    public static MediaFormat selectFormat(String mime, Map<String, MediaCodecInfo> encoders) {
        for (MediaCodecInfo info : encoders.values()) {
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    MediaFormat format = MediaFormat.createAudioFormat(type, 44100, 1);
                    format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                    return format;
                }
            }
        }
        return null;
    }
}
