/*
 * Callers open a path, add the video and audio tracks, then call isReady before writing; finish
 * stops and releases the muxer. Each write returns false instead of throwing.
 */
package com.nornezo.broadcast;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MediaMuxer for one MP4 with a video and an audio track; it starts once both are added.
 */
final class MuxerWrapper {
    private MediaMuxer muxer;
    /**
     * Minus one until added; isReady needs both non-negative.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean started;

    void open(String path) throws IOException {
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    int addVideoTrack(MediaFormat format) {
        videoTrack = muxer.addTrack(format);
        return videoTrack;
    }

    int addAudioTrack(MediaFormat format) {
        audioTrack = muxer.addTrack(format);
        return audioTrack;
    }

    boolean isReady() {
        // MediaMuxer must have all tracks before start, so start waits for both and runs once;
        // later calls just report true.
        if (!started && videoTrack >= 0 && audioTrack >= 0) {
            muxer.start();
            started = true;
        }
        return started;
    }

    boolean writeVideoSample(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        return write(videoTrack, buffer, info);
    }

    boolean writeAudioSample(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        return write(audioTrack, buffer, info);
    }

    private boolean write(int track, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        try {
            muxer.writeSampleData(track, buffer, info);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    void finish() {
        // Stopping a muxer that never started throws, so stop is skipped then; release always
        // runs.
        if (started) {
            muxer.stop();
        }
        muxer.release();
    }
}
