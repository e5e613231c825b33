package com.nornezo.camera;

import com.nornezo.application.AppUtils;

/**
 * The resolutions the app offers and the one stored for recording.
 */
public final class PreferenceWriter {
    private static String[] resolutions = new String[0];

    public static void setResolutions(String[] list) {
        resolutions = list;
    }

    public static String[] getResolutions() {
        return resolutions;
    }

    public static void setResolution(String resolution) {
        AppUtils.putStringPref("resolution_key", resolution);
    }

    /**
     * Until one is chosen, the first of the offered resolutions.
     */
    public static String getResolution() {
        String resolution = AppUtils.getStringPref("resolution_key");
        return resolution.isEmpty() ? resolutions[0] : resolution;
    }
}
