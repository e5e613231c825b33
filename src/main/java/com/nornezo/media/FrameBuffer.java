package com.nornezo.media;

import java.nio.ByteBuffer;

/**
 * A chunk of raw samples and its presentation time in microseconds.
 */
public final class FrameBuffer {
    public ByteBuffer data;
    public long timestampUs;

    FrameBuffer(int size) {
        data = ByteBuffer.allocateDirect(size);
    }
}
