package com.nornezo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.nornezo.broadcast.BroadcastEngine;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part shared by the tests: Robolectric keeps the app's static state from one test to
 * the next in its sandbox, so each test starts from the state a new process has.
 */
public final class TestHost {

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
