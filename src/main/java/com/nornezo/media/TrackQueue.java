package com.nornezo.media;

import java.util.ArrayDeque;

/**
 * Thread-safe queue of samples for the muxer; released samples are reused.
 */
public final class TrackQueue {
    private final ArrayDeque<QueuedSample> queue = new ArrayDeque<>();
    private final ArrayDeque<QueuedSample> free = new ArrayDeque<>();

    public final synchronized QueuedSample acquire(int size) {
        QueuedSample sample = free.poll();
        if (sample == null || sample.buffer.capacity() < size) {
            sample = new QueuedSample(size);
        }
        return sample;
    }

    public final synchronized void push(QueuedSample sample) {
        queue.add(sample);
    }

    public final synchronized QueuedSample poll() {
        return queue.poll();
    }

    public final synchronized int size() {
        return queue.size();
    }

    public final synchronized void release(QueuedSample sample) {
        if (sample != null) {
            free.add(sample);
        }
    }

    public final synchronized void clear() {
        queue.clear();
        free.clear();
    }
}
