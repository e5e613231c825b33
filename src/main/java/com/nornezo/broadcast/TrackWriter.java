/*
 * Writes encoded video and audio samples into a temporary container file through MuxerWrapper,
 * then keeps or deletes that file. attach opens the muxer on a ".temp" path next to the target
 * file. addVideoTrack and addAudioTrack register the formats and start this thread once the muxer
 * reports ready. writeVideo and writeAudio copy samples into a TrackQueue, and run drains that
 * queue into the muxer about every 5 ms. finish stops the loop, drains the rest on the calling
 * thread, finishes the muxer and renames or deletes the temp file.
 */
package com.nornezo.broadcast;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.app.core.media.util.FileUtils;
import com.nornezo.media.QueuedSample;
import com.nornezo.media.TrackQueue;

import java.io.File;
import java.nio.ByteBuffer;

public final class TrackWriter extends Thread {
    /**
     * Lets only one thread at a time register a track or write a sample through the muxer.
     */
    private Object lock = new Object();

    /**
     * finish sets this flag on another thread; it is volatile so the writer loop sees it.
     */
    private volatile boolean stopRequested = false;
    private volatile boolean stopped = false;

    /**
     * Uptime in ms of the last drain; it starts at 0, so the first loop pass drains.
     */
    private long lastCheck;
    private BroadcastEngine recorder;
    private MuxerWrapper muxer;

    /**
     * Index -1 matches no sample, so samples for an unregistered track are released without being
     * written.
     */
    private int audioTrack = -1;
    private int videoTrack = -1;
    private volatile boolean videoAdded;
    private volatile boolean audioAdded;

    private TrackQueue queue = new TrackQueue();

    /**
     * Time in ms of the first queued video frame; 0 means none yet. That holds video back until a
     * key frame and audio back until the first video frame.
     */
    private long firstTs;
    private long lastTs;

    private File tempFile;

    private int frameCount;
    private long videoBytes;
    private long audioBytes;

    private File finalFile;

    public TrackWriter(BroadcastEngine rec) {
        super();
        recorder = rec;
    }

    /**
     * Copies the bytes into a pooled QueuedSample sized to bufferInfo.size, so the caller may
     * reuse its buffer after the call. Any exception drops the sample without notice.
     */
    private void enqueue(int track, ByteBuffer buff, MediaCodec.BufferInfo bufferInfo) {
        try {
            QueuedSample qSample = queue.acquire(bufferInfo.size);
            qSample.track = track;

            qSample.info.set(0, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);

            // copy
            buff.rewind();
            qSample.buffer.clear();
            qSample.buffer.put(buff);
            // The flip leaves the copy readable from position 0 up to its length, which is what
            // the muxer write reads.
            qSample.buffer.flip();

            queue.push(qSample);
        } catch (Exception e) {
        }
    }

    /**
     * Runs until the queue is empty. Each sample goes to the muxer track whose index it carries,
     * failed writes are logged with error code -12, and every polled entry returns to the pool.
     */
    private void drainQueue() {
        while (queue.size() > 0) {
            QueuedSample qSample = queue.poll();
            if (null != qSample) {
                boolean written = false;

                synchronized (lock) {
                    if (qSample.track == videoTrack) {
                        written = muxer.writeVideoSample(qSample.buffer, qSample.info);
                    } else if (qSample.track == audioTrack) {
                        written = muxer.writeAudioSample(qSample.buffer, qSample.info);
                    }

                    if (!written)
                        BroadcastEngine.logError(recorder,
                                                 FileUtils.errorMessage(-12));
                }
            }

            queue.release(qSample);
        }
    }

    private void startThread() {
        // start the writer thread once the muxer is ready
        if (muxer.isReady()) {
            start(); // run thread
        }
    }

    public final void finish() {
        stopRequested = true;

        try {
            // Waits for the writer loop, which wakes every 1 ms, to see stopRequested and end before
            // the rest of the queue is drained on this thread.
            join();

            // No other thread polls the queue now, so the leftover samples drain here.
            drainQueue();

            if (null != muxer) {
                muxer.finish();

                // The temp file is kept only when BroadcastEngine.isRecording reports false and at
                // least 22 video frames were queued; with 21 frames it is deleted.
                if (BroadcastEngine.isRecording(recorder) || frameCount < 22)
                    tempFile.delete();
                else
                    tempFile.renameTo(finalFile);

                if (queue != null) queue.clear();
            }
        } catch (Exception e) {
        }
    }

    public final void addVideoTrack(MediaFormat video) {
        // videoAdded lets the format register only once, and a negative index from the muxer is
        // logged as an error code.
        if (!videoAdded && (null != muxer)) {
            try {
                // add the video track while not recording
                if (!BroadcastEngine.isRecording(recorder))
                    synchronized (lock) {
                        videoTrack = muxer.addVideoTrack(video);
                        if (videoTrack < 0)
                            BroadcastEngine.logError(recorder,
                                                     FileUtils.errorMessage(videoTrack));
                    }

                // The thread starts only if recording is still off after registration.
                if (!BroadcastEngine.isRecording(recorder)) {
                    videoAdded = true;
                    startThread();
                }
            } catch (Exception e) {
            }
        }
    }

    public final void attach(File finalFile_) {
        queue = new TrackQueue();

        // output file
        finalFile = finalFile_;

        String path = finalFile.getPath();

        // The extension is replaced with ".temp". For example, "/x/clip.mp4" becomes
        // "/x/clip.temp"; with no dot, or a dot only at index 0, ".temp" is appended instead.
        int pos = path.lastIndexOf('.');
        if (pos <= 0)
            pos = path.length();
        String ext = ".temp";
        String tempPath = path.substring(0, pos) + ext;
        tempFile = new File(tempPath);

        try {
            muxer = new MuxerWrapper();
            muxer.open(tempFile.getPath());
        } catch (Exception e) {
            // With no muxer, tracks and samples are skipped and finish() writes nothing.
            muxer = null;
            BroadcastEngine.logError(recorder, " *** ex_Entrack_attach " + e.getMessage());
        }
    }

    public final void writeVideo(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        if (videoAdded && audioAdded) {
            // Frames are dropped until both tracks are added and a key frame arrives, so the file
            // begins on a key frame. After that every frame is queued.
            if (0 != firstTs || (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                enqueue(videoTrack, buffer, bufferInfo);
                frameCount += 1;
                videoBytes += bufferInfo.size;

                // presentationTimeUs is in µs; dividing by 1000 gives ms, so 2 500 000 becomes
                // 2500.
                lastTs = bufferInfo.presentationTimeUs / 1000;
                if (0 == firstTs) {
                    firstTs = lastTs;
                }
            }
        }
    }

    public final void addAudioTrack(MediaFormat audio) {
        if ((null != muxer) && (null != audio)) {
            try {
                if (!BroadcastEngine.isRecording(recorder))
                    synchronized (lock) {
                        audioTrack = muxer.addAudioTrack(audio);
                        if (audioTrack < 0)
                            BroadcastEngine.logError(recorder,
                                                     FileUtils.errorMessage(audioTrack));
                    }

                if (!BroadcastEngine.isRecording(recorder)) {
                    audioAdded = true;
                    startThread();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * firstTs becomes non-zero only after writeVideo sees both tracks, so audio also waits for
     * both tracks and the first key frame.
     */
    public final void writeAudio(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        if (0 != firstTs) {
            enqueue(audioTrack, buffer, bufferInfo);
            audioBytes += bufferInfo.size;
        }
    }

    /**
     * Sleeps 1 ms per pass and drains once more than 5 ms of uptime has passed since the last
     * drain. The loop ends on stopRequested or on any exception, such as an interrupt.
     */
    @Override
    public final void run() {
        try {
            while (true) {
                Thread.sleep(1);

                if (stopRequested)
                    break;

                if (5 < (BroadcastEngine.uptimeMillis() - lastCheck)) {
                    lastCheck = BroadcastEngine.uptimeMillis();
                    drainQueue();
                }
            }
        } catch (Exception e) {
        }

        stopped = true;
    }

}
