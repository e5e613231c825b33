/*
 * Two static checks for the media code: whether some H.264 encoder on the device accepts a frame
 * size, and the text shown for a negative muxer result code.
 */
package com.app.core.media.util;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.nornezo.media.Resolution;

/**
 * Media checks: encoder support for a frame size and the text of a muxer error.
 */
public final class FileUtils {

    /**
     * True when an H.264 encoder of this device takes the size.
     */
    public static boolean isSupportedSize(Resolution resolution) {
        // Walks every regular codec and returns true at the first encoder that lists video/avc and
        // whose video capabilities accept width by height; with no such encoder the loop ends and
        // the answer is false.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase("video/avc")
                        && info.getCapabilitiesForType(type).getVideoCapabilities()
                               .isSizeSupported(resolution.width, resolution.height))
                    return true;
            }
        }
        return false;
    }

    /**
     * -12 is a sample the muxer would not write; other negative codes are failed track adds.
     */
    public static String errorMessage(int code) {
        if (code == -12) return "Muxer error " + code + ": a sample could not be written";
        return "Muxer error " + code + ": the track could not be added";
    }
}
