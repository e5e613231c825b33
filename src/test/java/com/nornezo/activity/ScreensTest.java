package com.nornezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.nornezo.TestHost;
import com.nornezo.application.DisplaySettings;
import com.nornezo.camera.PreferenceWriter;
import com.nornezo.tube.TubeApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import nornezo.live.dashcam.youtube.R;

/**
 * The drawer menu and the screens it opens: settings and the custom channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
    }

    @Test
    public void drawerRowsOpenWhatTheyName() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_start).performClick();
        assertTrue(main.drawerPanel.isOpened());

        List<String> opened = new ArrayList<>();
        for (int row = 0; row < main.menuItems.size(); row++) {
            main.panelList.performItemClick(null, row, row);
            Intent intent = shadowOf(main).getNextStartedActivity();
            if (Intent.ACTION_CHOOSER.equals(intent.getAction()))
                intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            opened.add(intent.getComponent() != null ? intent.getComponent().getShortClassName()
                    : intent.getAction() + " " + intent.getDataString());
        }
        String store = "https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dnornezo.live.dashcam.youtube";
        assertEquals(Arrays.asList(
                "com.nornezo.activity.MettingsActivity",
                "com.nornezo.activity.CustomActivity",
                Intent.ACTION_SEND + " null",
                Intent.ACTION_VIEW + " market://details?id=nornezo.live.dashcam.youtube",
                Intent.ACTION_VIEW + " https://www.facebook.com/sharer/sharer.php?u=" + store,
                Intent.ACTION_VIEW + " https://plus.google.com/share?url=" + store,
                "com.nornezo.activity.TechActivity"), opened);
    }

    @Test
    public void settingsStoreTogglesAndTheCamerasResolution() {
        TestHost.addBackCamera("640x480", "1280x720", "1920x1080");
        MettingsActivity settings = Robolectric.buildActivity(MettingsActivity.class).setup().get();
        assertTrue(((CompoundButton) settings.findViewById(R.id.settings_map_overlay)).isChecked());

        ((CompoundButton) settings.findViewById(R.id.settings_map_overlay)).setChecked(false);
        ((CompoundButton) settings.findViewById(R.id.settings_speed_info)).setChecked(true);
        ((CompoundButton) settings.findViewById(R.id.settings_speed_miles)).setChecked(true);
        assertFalse(DisplaySettings.isMapOverlay());
        assertTrue(DisplaySettings.isSpeedInfo());
        assertTrue(DisplaySettings.isSpeedMiles());

        // App offers 640x480, 800x600 and 1280x720; the camera has no 800x600.
        Spinner spinner = settings.findViewById(R.id.settings_resolution);
        assertEquals(2, spinner.getCount());
        assertEquals("1280x720", spinner.getItemAtPosition(1));
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1280x720", PreferenceWriter.getResolution());
        settings.findViewById(R.id.settings_close).performClick();
        assertTrue(settings.isFinishing());
        MettingsActivity again = Robolectric.buildActivity(MettingsActivity.class).setup().get();
        assertEquals(1, ((Spinner) again.findViewById(R.id.settings_resolution)).getSelectedItemPosition());
    }

    @Test
    public void customChannelBecomesTheStreamLink() {
        CustomActivity custom = Robolectric.buildActivity(CustomActivity.class).setup().get();
        custom.findViewById(R.id.custom_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText host = dialog.findViewById(R.id.host_dialog_host);
        EditText key = dialog.findViewById(R.id.host_dialog_key);
        host.setText("127.0.0.1:19350/live");
        key.setText("ab");
        dialog.findViewById(R.id.host_dialog_submit).performClick();
        assertEquals("Too short", key.getError().toString());
        assertTrue(dialog.isShowing());
        assertFalse(TubeApi.getInstance().hasRtmpConfig());

        key.setText("car-key");
        dialog.findViewById(R.id.host_dialog_submit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(custom.isFinishing());
        assertEquals("rtmp://127.0.0.1:19350/live/car-key", TubeApi.getInstance().getStreamLink());
    }
}
