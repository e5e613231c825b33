/*
 * Plain holder of session figures; a new session zeroes them and the video thread refreshes them
 * once a second.
 */
package com.nornezo.broadcast;

/**
 * Figures of the running session, kept by the video thread: duration in ms, bytes sent, the
 * encoder's bitrate, frames in the last second and the camera in use.
 */
public final class RecordingInfo {
    public enum CameraLocation {
        BACK("back camera");

        private final String text;

        CameraLocation(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Volatile because the video thread writes them while the screen reads them.
     */
    public volatile long duration;
    public volatile long bytes;
    public volatile int bitrate;
    public volatile int fps;
    /**
     * Null until the camera opens for the session.
     */
    public volatile CameraLocation cameraLocation;

    RecordingInfo(BroadcastEngine engine) {
    }
}
