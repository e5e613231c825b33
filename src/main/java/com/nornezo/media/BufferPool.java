package com.nornezo.media;

import java.util.ArrayDeque;

/**
 * Chunks waiting for the encoder, in order, and the used ones kept for reuse.
 */
public final class BufferPool {
    private final ArrayDeque<FrameBuffer> pending = new ArrayDeque<>();
    private final ArrayDeque<FrameBuffer> free = new ArrayDeque<>();

    public final FrameBuffer obtain(int size) {
        FrameBuffer buffer = free.poll();
        if (buffer == null || buffer.data.capacity() < size) {
            buffer = new FrameBuffer(size);
        }
        return buffer;
    }

    public final void enqueue(FrameBuffer buffer) {
        pending.add(buffer);
    }

    public final int pendingCount() {
        return pending.size();
    }

    public final FrameBuffer dequeue() {
        return pending.poll();
    }

    public final void recycle(FrameBuffer buffer) {
        free.add(buffer);
    }

    public final void clear() {
        pending.clear();
        free.clear();
    }
}
