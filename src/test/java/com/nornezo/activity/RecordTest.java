package com.nornezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.nornezo.TestHost;
import com.nornezo.application.AppUtils;
import com.nornezo.broadcast.BroadcastEngine;
import com.nornezo.tube.TubeApi;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import nornezo.live.dashcam.youtube.R;

/**
 * The record screen publishing to the RTMP ingest stand-in (stubs/nginx-rtmp.conf).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    private RecordActivity record;

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        record = TestHost.openRecordScreen(null);
    }

    private AlertDialog errorDialog() throws Exception {
        TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startPublishesAndStopLeavesAnMp4() throws Exception {
        File flv = new File(System.getProperty("rtmp.record.dir"), "record-test.flv");
        flv.delete();
        TubeApi.saveRtmp("127.0.0.1:19350/live", "record-test");
        BroadcastEngine engine = BroadcastEngine.getInstance();

        record.startButton.performClick();
        TextView status = record.findViewById(R.id.record_status);
        TestHost.waitFor(() -> status.getText().toString().equals("Streaming"));
        assertTrue(engine.isStreaming());
        Thread.sleep(5000);
        record.findViewById(R.id.record_stop).performClick();
        TestHost.waitFor(() -> status.getText().toString().startsWith("Stopped"));

        Set<Integer> tagTypes = new HashSet<>();
        try (RandomAccessFile in = new RandomAccessFile(flv, "r")) {
            for (long at = 13; at + 11 <= in.length(); ) {
                in.seek(at);
                int type = in.read();
                int size = (in.read() << 16) | (in.read() << 8) | in.read();
                tagTypes.add(type);
                at += 11 + size + 4;
            }
        }
        assertTrue(tagTypes.contains(8) && tagTypes.contains(9));
        // The MP4 is closed once the session's threads have ended.
        File dir = new File(AppUtils.getDataDir());
        TestHost.waitFor(() -> dir.list((d, name) -> !name.endsWith(".mp4")).length == 0);
        assertEquals(1, dir.list((d, name) -> name.endsWith(".mp4")).length);
    }

    @Test
    public void noServerEndsInTheErrorDialog() throws Exception {
        TubeApi.saveRtmp("127.0.0.1:19351/live", "nobody");
        record.startButton.performClick();
        AlertDialog dialog = errorDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Connection failed!"));
    }

    @Test
    public void missingOutputDirShowsItsAlert() throws Exception {
        File dir = new File(AppUtils.getCaptureDir());
        Files.delete(dir.toPath());
        assertTrue(dir.createNewFile());
        record.startButton.performClick();
        assertEquals("The output directory does not exist!",
                shadowOf(errorDialog()).getMessage().toString());
        assertTrue(BroadcastEngine.getInstance().isIdle());
    }
}
