/*
 * Checks two settings rules: which locales default the speed unit to miles, and which record sizes
 * CameraProfile keeps for a back camera, and in what order.
 */
package com.nornezo.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.camera2.CameraManager;

import com.nornezo.TestHost;
import com.nornezo.camera.CameraProfile;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    @Test
    public void milesOnlyForTheUsTheUnitedKingdomAndJapan() {
        for (Locale locale : new Locale[] {Locale.US, Locale.UK, Locale.JAPAN, Locale.GERMANY, Locale.CANADA}) {
            Configuration configuration = new Configuration();
            configuration.setLocale(locale);
            // Each country gets its own configuration context, so applyLocaleDefaults reads that
            // locale rather than the test default.
            Context context = RuntimeEnvironment.getApplication().createConfigurationContext(configuration);
            DisplaySettings.applyLocaleDefaults(context);
            // The country code serves as the failure message. Miles are expected for US, GB and
            // JP, and not for DE or CA.
            assertEquals(locale.getCountry(), !locale.equals(Locale.GERMANY) && !locale.equals(Locale.CANADA),
                    DisplaySettings.isSpeedMiles());
        }
    }

    @Test
    public void cameraProfileKeepsTheOfferedOrderOfSupportedSizes() throws Exception {
        TestHost.addBackCamera("1920x1080", "1280x720", "640x480");
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        // The result follows this offered order, not the camera's. The camera lists 1280x720
        // before 640x480, yet 640x480 comes out first.
        CameraProfile profile = new CameraProfile("0", manager,
                new String[] {"640x480", "800x600", "1920x1080", "1280x720"});
        // 800x600 is not among the camera's sizes; 1920x1080 has no H.264 encoder here.
        assertArrayEquals(new String[] {"640x480", "1280x720"}, profile.getRecordSizes().toStrings());
    }
}
