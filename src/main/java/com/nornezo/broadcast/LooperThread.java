/*
 * A HandlerThread named BroadcastEngine; it only names the thread and adds no behaviour.
 */
package com.nornezo.broadcast;

import android.os.HandlerThread;

/**
 * The engine's own looper, on which the camera is opened and its callbacks run.
 */
final class LooperThread extends HandlerThread {
    LooperThread(BroadcastEngine engine) {
        super("BroadcastEngine");
    }
}
