/*
 * Turns RTMP connection events into changes to the engine's recording state and listener
 * notifications.
 */
package com.nornezo.broadcast;

import com.nornezo.rtmp.RtmpListener;

final class EngineCallback implements RtmpListener {
    private BroadcastEngine engine;

    EngineCallback(BroadcastEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void onConnected() {
        // An engine already idle is not moved to streaming, but the listener still gets onStart.
        if (!engine.isIdle()) {
            engine.recordingState = 3;
            engine.connectTime = BroadcastEngine.uptimeMillis();
        }
        if (engine.listener != null) {
            engine.listener.onStart();
        }
    }

    @Override
    public final void onConnectFailed() {
        engine.stop();
        if (!engine.isIdle()) {
            engine.recordingState = 0;
        }
        // A session that had connected is marked stopped; a first connection failure is shown to
        // the listener instead.
        if (engine.connected) {
            engine.markStopped();
        } else if (engine.listener != null) {
            engine.listener.onLog("Connection failed!\n\nPlease check the broadcast parameters.");
        }
    }

    @Override
    public final void onError() {
        engine.stop();
        if (engine.listener != null) {
            engine.listener.onStop();
        }
    }

    @Override
    public final void onStreamEnded() {
        // Ends in state 4 rather than idle.
        engine.stop();
        engine.markStopped();
    }
}
