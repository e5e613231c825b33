package com.nornezo.media;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * A copy of one encoded sample waiting for the muxer, with its track index.
 */
public final class QueuedSample {
    public int track;
    public final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    public ByteBuffer buffer;

    QueuedSample(int size) {
        buffer = ByteBuffer.allocateDirect(size);
    }
}
