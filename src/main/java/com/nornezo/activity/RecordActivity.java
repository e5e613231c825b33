/*
 * Wires the start, stop, share and chat buttons, the preview surface and the map to listeners
 * holding this activity, and registers a state listener before starting Mervice. On resume it
 * becomes current, shows the engine's state and posts a timer; a pending start presses start one
 * second later. onDestroy drops every posted task and stops Mervice.
 */
package com.nornezo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.common.util.io.files.FileUtils;
import com.google.android.gms.maps.MapView;
import com.nornezo.application.Mervice;
import com.nornezo.broadcast.BroadcastEngine;
import com.nornezo.broadcast.RecordingInfo;

import nornezo.live.dashcam.youtube.R;

/**
 * The record screen: camera preview, map, start, stop, status, share and chat. It begins the
 * service as it opens and ceases it when it closes.
 */
public final class RecordActivity extends Activity {

    /**
     * onResume clears it before acting, so a pending start runs only once.
     */
    static boolean pendingStart;
    /**
     * The resumed instance; onDestroy clears it only while it still points here, so a newer
     * instance is kept.
     */
    static RecordActivity current;

    final Handler handler = new Handler();
    int pollCount;
    View startButton;
    private TextView statusText;
    private RecordTimerRunnable timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        statusText = findViewById(R.id.record_status);
        startButton = findViewById(R.id.record_start);
        startButton.setOnClickListener(new RecordStartClickListener(this));
        findViewById(R.id.record_stop).setOnClickListener(new RecordStopClickListener(this));
        findViewById(R.id.record_share).setOnClickListener(new RecordShareClickListener(this));
        findViewById(R.id.record_chat).setOnClickListener(new RecordChatClickListener(this));
        ((SurfaceView) findViewById(R.id.record_preview)).getHolder()
                .addCallback(new RecordSurfaceCallback(this));
        ((MapView) findViewById(R.id.record_map)).getMapAsync(Mervice::setMap);

        // The listener is in place before start, so state changes from the start reach this
        // screen.
        Mervice.setListener(new RecordStateListener(this));
        Mervice.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this;
        refreshStatus();
        timer = new RecordTimerRunnable(this);
        handler.post(timer);
        // Stream now opens this screen with a pending start; start is pressed once the service
        // has had a second to begin.
        if (pendingStart) {
            pendingStart = false;
            handler.postDelayed(new RecordButtonClickRunnable(this), 1000L);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(timer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null removes every callback and message, including a start still waiting its second.
        handler.removeCallbacksAndMessages(null);
        if (current == this) current = null;
        Mervice.stop();
    }

    void log(String message) {
        Log.d("RecordActivity", message);
    }

    void refreshStatus() {
        BroadcastEngine engine = BroadcastEngine.getInstance();
        // Checked in this order, so an engine that reports streaming and started at once shows
        // Streaming.
        statusText.setText(engine.isStreaming() ? "Streaming"
                : engine.isConnecting() ? "Connecting..."
                : engine.isStopped() ? "Stopped"
                : engine.isStarted() ? "Starting..." : "Ready");
    }

    /**
     * After a stop: the session's duration and the bytes it sent.
     */
    void showStreamInfo() {
        RecordingInfo info = BroadcastEngine.getInstance().getStats();
        // For example 3723000 ms and 1536 bytes read Stopped  1:02:03  1.5 KB.
        statusText.setText("Stopped  " + FileUtils.formatDuration(info.duration) + "  "
                + FileUtils.formatBytes(info.bytes));
    }
}
