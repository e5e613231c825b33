package com.nornezo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import com.nornezo.activity.RecordActivity;
import com.nornezo.application.Mervice;
import com.nornezo.broadcast.BroadcastEngine;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * The host's part shared by the tests: Robolectric keeps the app's static state from one test to
 * the next in its sandbox, so each test starts from the state a new process has.
 */
public final class TestHost {

    /** The service that the last record screen began. */
    public static ServiceController<Mervice> service;

    public static void newProcess() throws Exception {
        BroadcastEngine engine = (BroadcastEngine) get("com.nornezo.broadcast.BroadcastEngine", "instance");
        if (engine != null) engine.detach();
        set("com.nornezo.broadcast.BroadcastEngine", "instance", null);
        set("com.nornezo.tube.TubeApi", "instance", null);
        set("com.nornezo.application.DisplaySettings", "speedInfo", -1);
        set("com.nornezo.application.DisplaySettings", "speedMiles", -1);
        set("com.nornezo.application.LogBuffer", "log", "");
        set("com.nornezo.application.Mervice", "instance", null);
        set("com.nornezo.application.Mervice", "map", null);
        set("com.nornezo.activity.RecordActivity", "pendingStart", false);
        set("com.nornezo.common.AppStatus", "current", com.nornezo.common.AccountStatus.NONE);
    }

    public static void addGoogleAccount(String name) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account(name, "com.google"));
    }

    /** A back camera with these output sizes, as "WIDTHxHEIGHT". */
    public static void addBackCamera(String... sizes) {
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (String size : sizes) map.addOutputSize(Size.parseSize(size));
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);
    }

    /**
     * H.264 and AAC encoders whose output is their input, with input buffers of a frame's size;
     * like real ones, they give their codec data (csd-0, csd-1) in the output format.
     */
    public static void addEncoders(int width, int height) {
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(
                width * height * 3 / 2, width * height * 3 / 2, new Encoder(
                        new byte[] {0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xDA, 0x02},
                        new byte[] {0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80})));
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(
                16384, 16384, new Encoder(new byte[] {0x12, 0x08}, null)));
    }

    private static final class Encoder implements ShadowMediaCodec.CodecConfig.Codec {
        private final byte[] csd0;
        private final byte[] csd1;

        Encoder(byte[] csd0, byte[] csd1) {
            this.csd0 = csd0;
            this.csd1 = csd1;
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            out.put(in);
        }

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            format.setByteBuffer("csd-0", ByteBuffer.wrap(csd0));
            if (csd1 != null) format.setByteBuffer("csd-1", ByteBuffer.wrap(csd1));
        }
    }

    /**
     * The record screen as the app opens it, on a device with a 640x480 back camera and encoders,
     * and the service it begins run as Android runs it.
     */
    public static RecordActivity openRecordScreen(Intent intent) {
        addBackCamera("640x480");
        addEncoders(640, 480);
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        service = Robolectric.buildService(Mervice.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        return record;
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static Field field(String className, String name) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object get(String className, String name) throws Exception {
        return field(className, name).get(null);
    }

    private static void set(String className, String name, Object value) throws Exception {
        field(className, name).set(null, value);
    }
}
