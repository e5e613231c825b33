/*
 * Exercises BroadcastEngine's state rules by calling its RTMP callback methods, restart and stop
 * directly, recording every listener notice in order. Two further tests check the threads around
 * the engine: the audio encoder thread must finish on quit when no RTMP session takes its output,
 * and TrackWriter must report a file it cannot open. Each test begins with TestHost.newProcess()
 * before taking the singleton engine.
 */
package com.nornezo.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nornezo.TestHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BroadcastEngineTest {

    @Test
    public void stateRules() throws Exception {
        TestHost.newProcess();
        BroadcastEngine engine = BroadcastEngine.getInstance();
        List<String> notices = new ArrayList<>();
        // Start and stop are recorded as markers among the log messages, so the whole sequence can
        // be compared as one list.
        engine.listener = new RecorderCallback() {
            public void onStart() {
                notices.add("start");
            }

            public void onLog(String message) {
                notices.add(message);
            }

            public void onStop() {
                notices.add("stop");
            }
        };

        // Start only from idle or stopped.
        engine.restart();
        engine.rtmpCallback.onConnected();
        assertTrue(engine.isStreaming());
        engine.restart();
        assertTrue(engine.isStreaming());
        // A single entry, 1, which is the same value recordingState holds after a restart below,
        // shows the refused second restart added nothing.
        assertEquals(Arrays.asList(1), engine.eventLog.entries);

        // A stream the server ends leaves the engine stopped, and it starts again.
        engine.rtmpCallback.onStreamEnded();
        assertTrue(engine.isStopped());
        engine.restart();
        assertEquals(1, engine.recordingState);

        // A failed connect after a connection ends as stopped; a first one reports the failure.
        engine.connected = true;
        engine.rtmpCallback.onConnectFailed();
        assertTrue(engine.isStopped());
        // This restart is expected to clear connected, because the next failure is checked as a
        // first one.
        engine.restart();
        // Cleared so that the last notice is the one the failure produced.
        notices.clear();
        engine.rtmpCallback.onConnectFailed();
        assertTrue(engine.isIdle());
        assertTrue(notices.get(notices.size() - 1).startsWith("Connection failed!"));

        // A stop, or an RTMP error, tells the listener that the broadcast stopped.
        engine.restart();
        notices.clear();
        engine.stop();
        engine.restart();
        engine.rtmpCallback.onError();
        assertEquals(Arrays.asList("stop", "start", "stop", "stop"), notices);
        // With no listener and the state forced to 3, an error must still bring the engine to idle
        // even though there is no one to notify.
        engine.listener = null;
        engine.recordingState = 3;
        engine.rtmpCallback.onError();
        assertTrue(engine.isIdle());
    }

    @Test
    public void audioThreadQuitsWhileNoRtmpSessionTakesItsOutput() throws Exception {
        TestHost.newProcess();
        TestHost.addEncoders(640, 480);
        AudioEncoderThread audio = new AudioEncoderThread(BroadcastEngine.getInstance());
        audio.start();
        // Half a second lets the thread enter its loop before quit is called.
        Thread.sleep(500);
        // quit runs on its own thread and is joined for at most 5 s. A quit that blocks then fails
        // the check on finished instead of hanging the test.
        Thread quit = new Thread(audio::quit);
        quit.start();
        quit.join(5000);
        assertTrue(audio.finished);
    }

    @Test
    public void aRecordingThatCannotOpenIsReported() throws Exception {
        TestHost.newProcess();
        BroadcastEngine engine = BroadcastEngine.getInstance();
        // A fresh list, so the count below holds only what attach adds.
        engine.messages = new ArrayList<>();
        // The directory does not exist, so the file cannot be opened.
        new TrackWriter(engine).attach(new File("/no-such-dir/clip.mp4"));
        assertEquals(1, engine.messages.size());
    }
}
