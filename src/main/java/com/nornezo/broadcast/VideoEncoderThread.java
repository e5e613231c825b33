/*
 * A polling loop, about every 5 ms, drives one session at a time from the engine's recordingState
 * and flags. begin() builds the encoder, drawing buffers, output file, TrackWriter, audio thread
 * and RtmpJni, then posts openCamera to the engine's handler; after that each pass paces frames,
 * draws and converts them to YUV, and drains encoded output to the writer and the RTMP link.
 * Camera callbacks and takeImage run on the engine's handler and pass the newest picture over
 * through a volatile field. end() releases everything and calls the listener's onStop.
 */
package com.nornezo.broadcast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

import com.nornezo.application.App;
import com.nornezo.application.AppUtils;
import com.nornezo.camera.CameraProfile;
import com.nornezo.camera.PreferenceWriter;
import com.nornezo.media.Resolution;
import com.nornezo.rtmp.RtmpJni;
import com.nornezo.tube.TubeApi;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Runs the engine's sessions until quit(): when the engine is started it sets up the H.264
 * encoder, the MP4 writer, the audio thread, the RTMP link and the back camera; then it feeds
 * frames at a steady rate (the camera's latest image with the back bitmap along the bottom and
 * the front bitmap in a corner) and sends the encoded output on; when the engine stops it ends
 * all of them and tells the listener.
 */
final class VideoEncoderThread extends Thread {
    /**
     * Frame rate the feed is paced to; one frame every 1000 / 15 = 66 ms after integer division.
     */
    private static final int FPS = 15;
    /**
     * In frames: 30, which is a key frame every 2 seconds at 15 fps.
     */
    private static final int KEY_FRAME_INTERVAL = 2 * FPS;

    private final BroadcastEngine engine;
    /**
     * Volatile so quit() called on another thread is seen by the loop.
     */
    private volatile boolean quitRequested;
    /**
     * Reused for every dequeueOutputBuffer call; only this thread touches it.
     */
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    private MediaCodec encoder;
    private Bitmap frame;
    private Canvas canvas;
    private int[] argb;
    private byte[] yuv;
    private Bitmap back;
    private Bitmap front;
    /**
     * Written on the engine's handler by takeImage and read on this thread by drawFrame.
     */
    private volatile Bitmap cameraImage;
    /**
     * Set on the handler thread and closed from end() on this thread.
     */
    private volatile CameraDevice camera;
    private ImageReader reader;

    /**
     * Millisecond marks from now(): session start, next frame due, and start of the current
     * one-second window.
     */
    private long startMs;
    private long nextFrameMs;
    private long secondMs;
    private int frames;
    private int framesThisSecond;

    VideoEncoderThread(BroadcastEngine engine) {
        super("VideoEncoderThread");
        this.engine = engine;
    }

    /**
     * Sets the flag and blocks until run() returns, which also ends a running session; an
     * interrupt stops the wait early.
     */
    void quit() {
        quitRequested = true;
        try {
            join();
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public final void run() {
        while (!quitRequested) {
            try {
                // State 1 with no encoder starts a session; begin moves the state on so it is not
                // started twice.
                if (encoder == null && engine.recordingState == 1) {
                    begin();
                } else if (encoder != null && (engine.isIdle() || engine.isStopped())) {
                    // An idle or stopped engine with a live encoder ends the session.
                    end();
                } else if (encoder != null) {
                    // Once the engine reports streaming, connected is set on every pass.
                    if (engine.isStreaming()) engine.connected = true;
                    feedFrame();
                    drainEncoder();
                }
                // The short sleep keeps the loop from spinning; frame pacing itself is done by
                // feedFrame's clock.
                Thread.sleep(5);
            } catch (Exception e) {
                // A session that fails to begin or run ends with the error shown.
                BroadcastEngine.logError(engine, " *** VideoEncoderThread: " + e.getMessage());
                engine.reportError("Broadcast error: " + e.getMessage());
            }
        }
        // A quit during a session still ends it, so the camera, codec, files and link are
        // released.
        if (encoder != null) end();
    }

    private void begin() throws Exception {
        Resolution size = Resolution.parse(PreferenceWriter.getResolution());
        engine.videoFormat = size;
        engine.bitrate = engine.targetBitrate();
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", size.width, size.height);
        // Semi-planar YUV to match what drawFrame writes: a Y plane then interleaved U and V.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, engine.bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FPS);
        // Key frame interval in seconds: 30 / 15 = 2.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, KEY_FRAME_INTERVAL / FPS);
        encoder = MediaCodec.createEncoderByType("video/avc");
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        engine.videoCodec = encoder;

        frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(frame);
        argb = new int[size.width * size.height];
        // Y takes one byte per pixel and U, V one pair per 2x2 block, so 1280x720 needs 921600 +
        // 460800 = 1382400 bytes.
        yuv = new byte[size.width * size.height * 3 / 2];
        // Cleared so drawFrame takes the engine's bitmaps afresh; the changed flags are set
        // whenever a bitmap exists so the first frame picks it up.
        back = null;
        front = null;
        cameraImage = null;
        engine.backBitmapChanged = engine.backBitmap != null;
        engine.frontBitmapChanged = engine.frontBitmap != null;

        // The MP4 is named after the local start time to the second and placed in the app's data
        // directory.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        engine.outputFile = new File(AppUtils.getDataDir(), "dashcam_" + stamp + ".mp4");
        engine.trackWriter = new TrackWriter(engine);
        engine.trackWriter.attach(engine.outputFile);
        engine.audioThread = new AudioEncoderThread(engine);
        // The audio thread writes into the same TrackWriter, so both tracks go to the one MP4.
        engine.audioThread.sink = engine.trackWriter;
        engine.audioThread.start();

        // Figures are reset, with the bitrate showing the starting value and no camera yet.
        RecordingInfo stats = engine.recordingInfo;
        stats.duration = 0;
        stats.bytes = 0;
        stats.fps = 0;
        stats.bitrate = engine.bitrate;
        stats.cameraLocation = null;
        // All three clocks start now, so the first frame is due at once and the first stats come a
        // second later.
        startMs = now();
        nextFrameMs = startMs;
        secondMs = startMs;
        frames = 0;
        framesThisSecond = 0;

        // A stop pressed meanwhile is kept; the session then ends on the next pass.
        if (engine.recordingState == 1) engine.recordingState = 2;
        // The RTMP link uses the stream link TubeApi holds and reports through the engine's
        // callback.
        engine.rtmp = new RtmpJni(TubeApi.getInstance().getStreamLink(), engine.rtmpCallback);
        // The camera is opened on the engine's handler, and its callbacks then run on that same
        // thread.
        engine.handler.post(this::openCamera);
    }

    /**
     * Also ends a session that failed halfway through begin().
     */
    private void end() {
        // The camera goes first so no new images arrive while the rest is taken down.
        closeCamera();
        // encoder is cleared before the codec is stopped, so the loop treats the session as gone
        // even if a step below throws.
        MediaCodec codec = encoder;
        encoder = null;
        engine.videoCodec = null;
        if (engine.audioThread != null) {
            engine.audioThread.quit();
            engine.audioThread = null;
        }
        try {
            // stop throws IllegalStateException when the codec was never started, as after a
            // failed begin; it is logged and release still runs.
            codec.stop();
        } catch (IllegalStateException notStarted) {
            BroadcastEngine.logError(engine, " *** encoder stop: " + notStarted.getMessage());
        }
        codec.release();
        if (engine.trackWriter != null) {
            engine.trackWriter.finish();
            engine.trackWriter = null;
        }
        if (engine.rtmp != null) {
            engine.rtmp.close();
            engine.rtmp = null;
        }
        if (engine.listener != null) {
            // The listener hears onStop only after everything is released.
            engine.listener.onStop();
        }
    }

    private void feedFrame() {
        long now = now();
        // At most once a second the figures and bitrate are updated, before the frame timing
        // check.
        if (now - secondMs >= 1000) {
            updateStats(now);
        }
        if (now < nextFrameMs) return;
        // Timeout 0: with no free input buffer the frame is skipped and tried again on the next
        // pass, since nextFrameMs is not moved.
        int index = encoder.dequeueInputBuffer(0);
        if (index < 0) return;
        // The due time advances by 66 ms but never falls more than 66 ms behind now: due 1000 at
        // now 1010 gives 1066; due 1000 at now 1500 gives 1434, so a stall yields a couple of
        // quick frames rather than every missed one.
        nextFrameMs = Math.max(nextFrameMs + 1000 / FPS, now - 1000 / FPS);

        drawFrame();
        ByteBuffer input = encoder.getInputBuffer(index);
        // clear resets position and limit before the whole YUV frame is copied in.
        input.clear();
        input.put(yuv);
        // A key frame is asked for at the start and then every two seconds.
        int flags = 0;
        // Frames 0, 30, 60 and so on: a sync frame is requested and the buffer flagged as key.
        if (frames % KEY_FRAME_INTERVAL == 0) {
            Bundle sync = new Bundle();
            sync.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            encoder.setParameters(sync);
            flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
        }
        // Presentation time in microseconds from the monotonic clock.
        encoder.queueInputBuffer(index, 0, yuv.length, System.nanoTime() / 1000, flags);
        frames++;
        framesThisSecond++;
    }

    private static long now() {
        // Monotonic milliseconds, unaffected by wall clock changes.
        return System.nanoTime() / 1000000;
    }

    /**
     * Once a second: the figures, and the bitrate lowered while the RTMP queue backs up and raised
     * again while it is empty, between minimumBitrate and targetBitrate.
     */
    private void updateStats(long now) {
        RecordingInfo stats = engine.recordingInfo;
        // Duration counts from begin; fps is the frames queued in the window just closed.
        stats.duration = now - startMs;
        stats.fps = framesThisSecond;
        framesThisSecond = 0;
        secondMs = now;

        int queued = engine.getBufferedCount();
        int bitrate = engine.bitrate;
        // Over 15 queued items cuts by a quarter down to minimumBitrate, an empty queue adds a
        // tenth up to targetBitrate, anything between holds: 1000000 becomes 750000, or 1100000
        // when the target allows.
        if (queued > FPS) bitrate = Math.max(engine.minimumBitrate(), bitrate * 3 / 4);
        else if (queued == 0) bitrate = Math.min(engine.targetBitrate(), bitrate + bitrate / 10);
        // The codec is only told when the value changed.
        if (bitrate != engine.bitrate) {
            engine.bitrate = bitrate;
            Bundle rate = new Bundle();
            rate.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
            encoder.setParameters(rate);
        }
        stats.bitrate = bitrate;
    }

    private void drawFrame() {
        int width = frame.getWidth();
        int height = frame.getHeight();
        Bitmap image = cameraImage;
        // The latest camera picture is scaled to fill the frame; before any arrives the frame is
        // black.
        if (image != null) canvas.drawBitmap(image, null, new Rect(0, 0, width, height), null);
        else canvas.drawColor(Color.BLACK);

        // A changed bitmap is taken anew; a cleared one is dropped.
        if (engine.backBitmapChanged || engine.backBitmap == null) {
            engine.backBitmapChanged = false;
            back = engine.backBitmap;
        }
        // Drawn at the left edge with its bottom on the frame's bottom.
        if (back != null) canvas.drawBitmap(back, 0, height - back.getHeight(), null);

        // The map snapshot goes to the top right corner at a third of the frame's width.
        if (engine.frontBitmapChanged || engine.frontBitmap == null) {
            engine.frontBitmapChanged = false;
            Bitmap snapshot = engine.frontBitmap;
            // Scaled to a third of the width with its aspect kept: 600x400 into a 1280-wide frame
            // gives 426x284, and the height is at least 1. Scaling happens only when the bitmap
            // changes, not every frame.
            front = snapshot == null ? null : Bitmap.createScaledBitmap(snapshot, width / 3,
                    Math.max(1, snapshot.getHeight() * width / 3 / snapshot.getWidth()), true);
        }
        if (front != null) canvas.drawBitmap(front, width - front.getWidth(), 0, null);

        // Pixels are read back as ARGB ints for the conversion.
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
                // Integer BT.601 formulas with studio range: white gives Y 235 and U, V 128; black
                // gives Y 16.
                yuv[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is taken from the top-left pixel of each 2x2 block, U before V, written
                // after the Y plane.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    private void drainEncoder() {
        int index;
        // Timeout 0 drains whatever is ready and stops at the first try-again; other negative
        // codes are passed over.
        while ((index = encoder.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            // The output format arrives before the first encoded frame and carries the codec
            // setup, so both the link and the writer get it here.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = encoder.getOutputFormat();
                engine.rtmp.setFormat(format);
                engine.trackWriter.addVideoTrack(format);
            } else if (index >= 0) {
                ByteBuffer output = encoder.getOutputBuffer(index);
                // Codec config buffers are skipped since the format already carries that data;
                // empty buffers are skipped too.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    // The buffer is bounded to the sample, and its position is reset after the
                    // writer so the link reads the same bytes from their start.
                    output.limit(info.offset + info.size);
                    output.position(info.offset);
                    engine.trackWriter.writeVideo(output, info);
                    output.position(info.offset);
                    engine.rtmp.writeSample(output, info, false);
                    // Counts encoded video bytes only.
                    engine.recordingInfo.bytes += info.size;
                }
                // Every dequeued buffer goes back to the codec, written or not.
                encoder.releaseOutputBuffer(index, false);
            }
        }
    }

    private void openCamera() {
        try {
            // Only the first back camera, as CameraProfile judges it, is opened; its callbacks run
            // on the engine's handler.
            CameraManager manager = (CameraManager) App.instance.getSystemService(Context.CAMERA_SERVICE);
            for (String id : manager.getCameraIdList()) {
                if (new CameraProfile(id, manager, new String[0]).back) {
                    manager.openCamera(id, new CameraDevice.StateCallback() {
                        @Override
                        public void onOpened(CameraDevice device) {
                            startCapture(device);
                        }

                        @Override
                        public void onDisconnected(CameraDevice device) {
                            // A lost or failed camera is closed; the session keeps drawing the
                            // last picture, or black if none came.
                            device.close();
                        }

                        @Override
                        public void onError(CameraDevice device, int error) {
                            device.close();
                            BroadcastEngine.logError(engine, " *** camera error " + error);
                        }
                    }, engine.handler);
                    return;
                }
            }
        } catch (Exception e) {
            BroadcastEngine.logError(engine, " *** openCamera: " + e.getMessage());
        }
    }

    /**
     * The camera fills the preview surface the record screen handed over, when there is one, and
     * an image reader whose latest picture becomes the frame's background.
     */
    private void startCapture(CameraDevice device) {
        // The session may have ended while the camera opened; then the device is closed at once.
        if (encoder == null) {
            device.close();
            return;
        }
        camera = device;
        engine.recordingInfo.cameraLocation = RecordingInfo.CameraLocation.BACK;
        try {
            // JPEG images at the frame size, with room for two; takeImage keeps only the newest.
            reader = ImageReader.newInstance(frame.getWidth(), frame.getHeight(), ImageFormat.JPEG, 2);
            reader.setOnImageAvailableListener(this::takeImage, engine.handler);
            final List<Surface> targets = new ArrayList<>();
            targets.add(reader.getSurface());
            // The preview surface is added only when the record screen has supplied one.
            if (engine.surfaceHolder != null) targets.add(engine.surfaceHolder.getSurface());
            device.createCaptureSession(targets, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    try {
                        // One repeating record request feeds every target surface.
                        CaptureRequest.Builder request = device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                        for (Surface target : targets) request.addTarget(target);
                        session.setRepeatingRequest(request.build(), null, engine.handler);
                    } catch (Exception e) {
                        BroadcastEngine.logError(engine, " *** capture: " + e.getMessage());
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    BroadcastEngine.logError(engine, " *** capture session failed");
                }
            }, engine.handler);
        } catch (Exception e) {
            BroadcastEngine.logError(engine, " *** startCapture: " + e.getMessage());
        }
    }

    private void takeImage(ImageReader imageReader) {
        // acquireLatestImage drops older queued images, so a slow decode never falls behind.
        Image image = imageReader.acquireLatestImage();
        if (image == null) return;
        Image.Plane[] planes = image.getPlanes();
        if (planes != null && planes.length > 0) {
            // A JPEG image holds its compressed bytes in the single first plane.
            ByteBuffer jpeg = planes[0].getBuffer();
            byte[] bytes = new byte[jpeg.remaining()];
            jpeg.get(bytes);
            Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // A failed decode keeps the previous picture.
            if (decoded != null) cameraImage = decoded;
        }
        // Closing the image frees its slot; with only two, unclosed images would stop further
        // delivery.
        image.close();
    }

    private void closeCamera() {
        // The field is cleared before closing, so it never points at a closed device.
        CameraDevice device = camera;
        camera = null;
        if (device != null) device.close();
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }
}
