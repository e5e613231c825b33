/*
 * Holds the shared state of one broadcast session as a process-wide singleton: the RTMP
 * connection, encoder threads, MP4 writer, preview bitmaps and surface, and a numeric recording
 * state that the encoders and the RTMP callback read and change. The state codes as used here are
 * 0 idle, 1 started, 2 connecting, 3 streaming and 4 stopped. attachListener starts the looper and
 * video encoder threads for a listener, detach stops the session and tears them down, and
 * reportError and stop route changes back to the listener.
 */
package com.nornezo.broadcast;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.nornezo.application.App;
import com.nornezo.media.Resolution;
import com.nornezo.rtmp.RtmpJni;
import com.nornezo.rtmp.RtmpListener;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

public final class BroadcastEngine {
    public static boolean enableAudio = true;
    public static boolean debugMode = false;
    public static boolean enableVideo = true;
    private static BroadcastEngine instance;

    /**
     * Volatile so a change made by the RTMP callback or a caller is seen by other threads.
     */
    volatile int recordingState = 0;
    long connectTime;
    int frameCount;
    int sliceCount;
    int pendingState;
    boolean connected;
    RtmpJni rtmp;
    RecorderCallback listener;
    /**
     * Raised by setFrontBitmap whenever a non-null bitmap arrives; volatile for reads on other
     * threads.
     */
    volatile boolean frontBitmapChanged;
    volatile boolean backBitmapChanged;
    Bitmap frontBitmap;
    Bitmap backBitmap;
    SurfaceHolder surfaceHolder;
    private LooperThread looperThread;
    Handler handler;
    VideoEncoderThread videoThread;
    AudioEncoderThread audioThread;
    TrackWriter trackWriter;
    MediaCodec videoCodec;
    File outputFile;
    List<String> messages;
    RecordingInfo recordingInfo;
    public String errorMessage = "";
    EventLog eventLog;
    Resolution videoFormat;
    Resolution frameSize;
    String statusText;
    int bitrate;
    RtmpListener rtmpCallback;

    private  BroadcastEngine() {
        recordingInfo = new RecordingInfo(this);
        eventLog = new EventLog(this);
        videoFormat = new Resolution();
        frameSize = new Resolution();
        this.statusText = "";
        this.bitrate = 1000000;
        this.rtmpCallback = new EngineCallback(this);
        this.connected = false;
    }

    public static BroadcastEngine getInstance() {
        // Creates the singleton on the first call and returns that same object afterwards.
        createInstance();
        return instance;
    }

    public static void createInstance() {
        if (instance == null) {
            instance = new BroadcastEngine();
        }
    }

    public static long uptimeMillis() {
        return SystemClock.uptimeMillis();
    }

    // Always false, so captured audio is never replaced by silence.
    boolean isMuted() {
        return false;
    }

    /**
     * Copies source's remaining bytes into target and leaves target readable from 0; source is
     * flipped so that, when it started at position 0, it can be read again over the same bytes.
     */
    void copyBuffer(ByteBuffer source, ByteBuffer target) {
        target.clear();
        target.put(source);
        target.flip();
        source.flip();
    }

    boolean hasError() {
        return errorMessage != null && !errorMessage.isEmpty();
    }

    /**
     * Stores the message first so hasError turns true, then stops, so the listener gets onStop
     * before onLog.
     */
    void reportError(String message) {
        errorMessage = message;
        stop();
        if (listener != null) {
            listener.onLog(errorMessage);
        }
    }

    // Bitrate chosen from the video height.
    int targetBitrate() {
        // E.g. a height of 720 gives 3000111, 1081 gives 8000111, and anything over 1440 gives
        // 14000111.
        int height = videoFormat.height;
        return height <= 240 ? 500111
                : height <= 360 ? 750111
                : height <= 480 ? 1500111 : height <= 720 ? 3000111 : height <= 1080 ? 5000111 : height <= 1440 ? 8000111 : 14000111;
    }

    // Lower bitrate bound chosen from the video height.
    int minimumBitrate() {
        // A height of 720 gives 600111; anything over 1440 gives 2000111.
        int height = videoFormat.height;
        return height <= 240 ? 100111
                : height <= 360 ? 150111
                : height <= 480 ? 300111 : height <= 720 ? 600111 : height <= 1080 ? 1000111 : height <= 1440 ? 1600111 : 2000111;
    }

    final void startBroadcast() {
        // Starts only from idle or stopped, so a repeat call while started does nothing; listener
        // must be set, as onStart is called without a check.
        if (recordingState == 0 || recordingState == 4) {
            recordingState = 1;
            listener.onStart();
            // Event code 1 marks a start, matching code 2 logged by stop.
            eventLog.log(1);
        }
    }
    public final void setScaledFrameSize(int width, int height) {
        frameSize = new Resolution(width, height);
    }
    public final void setFrontBitmap(Bitmap bitmap) {
        frontBitmap = bitmap;
        if (frontBitmap != null) {
            frontBitmapChanged = true;
        }
    }

    public final void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    public final void attachListener(RecorderCallback recorderCallback) {
        // Only the first listener is taken; later calls do nothing until detach clears it.
        if (listener == null) {
            listener = recorderCallback;
            try {
                // Clears the previous session's error and events before the threads start.
                errorMessage = "";
                eventLog.entries.clear();
                looperThread = new LooperThread(this);
                looperThread.start();
                Looper looper = looperThread.getLooper();
                handler = new Handler(looper);
                videoThread = new VideoEncoderThread(this);
                videoThread.start();
            }  catch (Exception e) {
            }
            // Failures while starting threads are swallowed, so handler or videoThread may stay
            // null.
            messages = App.messages;
        }
    }

    public final void setBackBitmap(Bitmap bitmap) {
        backBitmap = bitmap;
        if (backBitmap != null) {
            backBitmapChanged = true;
        }
    }

    public final void detach() {
        // Stops while the listener is still set, so it receives onStop before being dropped.
        stop();
        listener = null;
        try {
            if (videoThread != null) {
                videoThread.quit();
                videoThread = null;
            }
            if (handler != null) {
                // Drops pending work before quitting the looper.
                handler.removeCallbacksAndMessages(null);
                handler.getLooper().quit();
                handler = null;
            }
        } catch (Exception e) {
        }
    }

    public final void clearSurface() {
        surfaceHolder = null;
    }

    public final void restart() {
        // Cleared so that a later connection failure is reported to the listener rather than
        // marked stopped.
        connected = false;
        startBroadcast();
    }

    public final void stop() {
        // Does nothing when already idle, so onStop and event 2 happen once per session.
        if (recordingState != 0) {
            eventLog.log(2);
            recordingState = 0;
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    public final void markStopped() {
        // Leaves the engine in state 4, from which startBroadcast may start again.
        recordingState = 4;
        pendingState = 5;
    }

    public final boolean isStarted() {
        // Also true in the stopped state 4.
        return recordingState > 0;
    }

    public final boolean isIdle() {
        return recordingState == 0;
    }

    public final boolean isConnecting() {
        return recordingState == 2;
    }

    public final boolean isStreaming() {
        return recordingState == 3;
    }
    public final boolean isStopped() {
        return recordingState == 4;
    }
    public final Resolution getVideoFormat() {
        return videoFormat;
    }

    public final RecordingInfo getStats() {
        return recordingInfo;
    }

    public final int getBufferedCount() {
        // Zero until an RTMP connection object exists.
        return this.rtmp == null ? 0 : this.rtmp.getQueueSize();
    }

    static void logError(BroadcastEngine engine, String message) {
        // Messages are dropped until attachListener has set the list.
        if (engine.messages != null) {
            engine.messages.add(message);
        }
    }

    // True while a session's MP4 writer thread runs: its tracks are fixed and its file stays open.
    // Before the writer starts, and once finish() has joined it, it is false.
    static boolean isRecording(BroadcastEngine engine) {
        return engine.trackWriter != null && engine.trackWriter.isAlive();
    }
}
