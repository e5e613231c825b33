/*
 * Captures mono 16-bit PCM from the microphone at 44100 Hz on its own thread, encodes it to AAC
 * with MediaCodec, and sends each encoded frame to the engine's RTMP connection and, when set, to
 * an MP4 track writer. Each pass of run reads one 1024-byte chunk into the buffer pool with a
 * computed timestamp, feeds pending chunks to the encoder, then pulls at most one encoded output
 * buffer. Another thread stops it through quit, which waits until run has released the encoder and
 * recorder.
 */
package com.nornezo.broadcast;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import com.nornezo.media.BufferPool;
import com.nornezo.media.FrameBuffer;

import java.nio.ByteBuffer;

final class AudioEncoderThread extends Thread {
    /**
     * Set by quit on another thread and polled by run's loop; volatile so the loop sees the
     * change.
     */
    volatile boolean stopRequested = false;
    /**
     * Set as run's last step, after cleanup or a caught exception; quit waits on it.
     */
    volatile boolean finished = false;
    private BroadcastEngine engine;
    private AudioRecord recorder;
    private MediaCodec encoder;
    /**
     * Holds one chunk of recorder output; its 1024-byte size is the chunk size used throughout
     * readAudio.
     */
    private ByteBuffer pcmBuffer = ByteBuffer.allocateDirect(1024);
    private MediaFormat encoderFormat;
    private MediaFormat outputFormat;
    /**
     * Time base in microseconds, taken from System.nanoTime when the first chunk after start is
     * read.
     */
    private long epochMicros;
    private ByteBuffer outputBuffer;
    private byte[] silence = new byte[1024];
    /**
     * Chunks read since recording started; zero means the time base is not set yet.
     */
    private long sampleCount;
    /**
     * Queue of pending PCM chunks between readAudio and feedEncoder, both called on this thread;
     * feedEncoder hands chunks back through recycle.
     */
    private BufferPool bufferPool = new BufferPool();
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Optional MP4 writer; when null, encoded audio goes only to RTMP.
     */
    TrackWriter sink;

    AudioEncoderThread(BroadcastEngine engine) {
        this.engine = engine;
        for (int i = 0; i < 1024; i++) {
            this.silence[i] = 0;
        }
    }

    private void readAudio() {
        try {
            int numBytes = 1024;
            // n is the count of bytes read, or a negative error code, in which case the loop below
            // runs zero times; as the request equals the chunk size, at most one chunk is queued
            // per call.
            int n = recorder.read(pcmBuffer, numBytes);
            if (this.engine.isMuted()) {
                pcmBuffer.clear();
                this.pcmBuffer.put(this.silence);
            }
            int dataSource = 0;
            while (dataSource < n) {
                FrameBuffer workingBufferInfo = this.bufferPool.obtain(numBytes);
                if (workingBufferInfo != null) {
                    // Selects a 1024-byte window starting at dataSource as the bytes to copy into
                    // the pooled chunk.
                    this.pcmBuffer.position(dataSource);
                    this.pcmBuffer.limit(numBytes + dataSource);
                    workingBufferInfo.data.clear();
                    workingBufferInfo.data.put(this.pcmBuffer);
                    workingBufferInfo.data.flip();
                    this.pcmBuffer.flip();
                    // The chunk reports 1024 bytes whatever n was, since the whole window is
                    // copied.
                    workingBufferInfo.data.limit(numBytes);
                }

                dataSource += numBytes;
                if (0 == this.sampleCount) {
                    // The first chunk fixes the time base.
                    this.epochMicros = System.nanoTime() / 1000;
                }
                // Incremented before the timestamp, so the first chunk is stamped one chunk after
                // the epoch: sampleCount 1 gives 1000000 * 1024 / 88200 = 11609 us and 2 gives
                // 23219 us, 88200 being bytes per second at 44100 Hz with 2 bytes per sample.
                sampleCount++;

                // Presentation time in microseconds: 1024 mono 16-bit bytes per frame at 44100 Hz.
                workingBufferInfo.timestampUs = this.epochMicros + (this.sampleCount * 1000000 << 10) / 88200;
                // Queues the stamped chunk for feedEncoder.
                this.bufferPool.enqueue(workingBufferInfo);
            }
        } catch (Exception e) {
            // Failures only log; the data of this pass is not retried.
            Log.e("AudioRecorder", " ***_ex takeSlice: " + e.getMessage());
        }
    }

    void quit() {
        // Blocks the caller, checking every 22 ms, until run sets finished; it must be called from
        // a thread other than this one, or it would wait on itself, and interrupts during the wait
        // are ignored.
        this.stopRequested = true;
        while (!this.finished) {
            try {
                Thread.sleep(22);
            } catch (InterruptedException e) {
            }
        }
    }

    private void feedEncoder() {
        try {
            // Feeds pending chunks, waiting up to 1000 us for each free input buffer; when none is
            // free, the rest waits for the next pass, so output is drained and stop is seen.
            while (this.bufferPool.pendingCount() > 0) {
                ByteBuffer[] inputBuffers = this.encoder.getInputBuffers();
                int inputBufferId = this.encoder.dequeueInputBuffer(1000);
                if (inputBufferId >= 0) {
                    ByteBuffer inBuffer = inputBuffers[inputBufferId];
                    inBuffer.clear();
                    // Taken only once an input buffer is free, so a chunk never leaves the queue
                    // without a place to go.
                    FrameBuffer workingBufferInfo = this.bufferPool.dequeue();
                    if (workingBufferInfo != null) {
                        inBuffer.clear();
                        inBuffer.put(workingBufferInfo.data);
                        inBuffer.flip();
                        // Flipping after the copy leaves the chunk's limit at the number of bytes
                        // copied, which becomes the queued size; the chunk's timestamp passes
                        // through unchanged.
                        workingBufferInfo.data.flip();
                        this.encoder.queueInputBuffer(inputBufferId, 0, workingBufferInfo.data.limit(), workingBufferInfo.timestampUs, 0);
                        // Returns the chunk to the pool once its bytes are in the codec's buffer.
                        this.bufferPool.recycle(workingBufferInfo);
                    }
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("AudioRecorder", " ***_ex pushFrame: " + e.getMessage());
        }
    }

    @Override
    public final void run() {
        try {
            try {
                this.encoderFormat = new MediaFormat();
                // Mono at 44100 Hz matches the recorder and the timestamp arithmetic.
                this.encoderFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
                this.encoderFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                this.encoderFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
                this.encoderFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
                this.encoderFormat.setInteger(MediaFormat.KEY_BIT_RATE, 131072);
                this.encoderFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
                this.encoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
                this.encoder.configure(this.encoderFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                this.encoder.start();
            } catch (Exception e) {
                Log.e("AudioRecorder", "ex: " + e.getMessage());
                // An encoder that failed to configure or start is released here, as its stop() in
                // the cleanup would throw.
                if (this.encoder != null) {
                    this.encoder.release();
                    this.encoder = null;
                }
            }
            try {
                int sampleRate = 44100;
                int recorderBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                // Requests sixteen times the recorder's minimum buffer, e.g. a minimum of 3528
                // bytes gives 56448.
                int n = recorderBufferSize << 4;
                int tmp = recorderBufferSize / 1024;
                // n is below the minimum only when the minimum is a negative error code or the
                // shift overflows; then n is (tmp + 1) * 2048, which is 2048 for a result of -2
                // since tmp is 0.
                if (n < recorderBufferSize)
                    n = tmp + 1 << 10 << 1;

                this.recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, n);
                this.recorder.startRecording();
                // Zeroed so the first readAudio call sets the time base after recording has
                // started.
                this.epochMicros = 0;
                this.sampleCount = 0;
            } catch (Exception e2) {
                // If the recorder does not start, the loop still runs and readAudio logs its
                // failure on each pass.
                Log.e("AudioRecorder", "ex: " + e2.getMessage());
            }
            // Each pass sleeps 1 ms, then reads, feeds and drains at most one output buffer
            // without waiting.
            while (this.stopRequested == false) {
                Thread.sleep(1);
                readAudio();
                feedEncoder();
                // Encoded output is pulled only while an RTMP connection object exists; until then
                // it stays in the codec.
                if (this.encoder != null && this.engine.rtmp != null) {
                    try {
                        int r = this.encoder.dequeueOutputBuffer(this.bufferInfo, 0);
                        if (r >= 0) {
                            this.outputBuffer = this.encoder.getOutputBuffer(r);
                            if (this.outputBuffer != null) {
                                // Narrows the buffer to the encoded bytes the codec reports for
                                // this frame.
                                this.outputBuffer.position(this.bufferInfo.offset);
                                this.outputBuffer.limit(this.bufferInfo.offset + this.bufferInfo.size);
                                // Skip codec config buffers.
                                if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                                    if (this.sink != null) {
                                        this.sink.writeAudio(this.outputBuffer, this.bufferInfo);
                                        // Rewind keeps the limit at offset + size, and position 0
                                        // is set again for the RTMP write whether or not a sink
                                        // ran.
                                        this.outputBuffer.rewind();
                                    }
                                    this.outputBuffer.position(0);

                                    this.engine.rtmp.writeSample(this.outputBuffer, this.bufferInfo, true);
                                }
                                // Released only after both writes, so they must consume the bytes
                                // before the codec reuses the buffer.
                                this.encoder.releaseOutputBuffer(r, false);
                            }
                        } else if (r == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // The new output format is given to the sink as its audio track and to
                            // RTMP.
                            this.outputFormat = this.encoder.getOutputFormat();
                            if (this.sink != null) {
                                this.sink.addAudioTrack(this.outputFormat);
                            }

                            this.engine.rtmp.setFormat(this.outputFormat);
                        }
                    } catch (Exception e) {
                        Log.e("AudioRecorder", " ***_ex pullChunk: " + e.getMessage());
                    }
                }
            }
            // Cleanup runs when the loop ends normally: encoder first, then recorder, then pending
            // chunks.
            if (this.encoder != null) {
                this.encoder.stop();
                this.encoder.release();
                this.encoder = null;
            }
            if (this.recorder != null) {
                this.recorder.stop();
                this.recorder.release();
                this.recorder = null;
            }
            if (this.bufferPool != null) {
                this.bufferPool.clear();
            }
        } catch (Exception e) {
            Log.e("AudioRecorder", " *** Enaudio_run ex: " + e.getMessage());
        }
        // Set outside the try, so quit returns even if run ended through an exception.
        this.finished = true;
    }
}
