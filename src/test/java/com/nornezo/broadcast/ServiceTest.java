/*
 * Each test opens the record screen in a new host process and then moves the main looper on one
 * second at a time. fix() pushes a location through the shadow LocationManager and advances a
 * second, so each per-second tick sees that fix. The strip is verified by redrawing candidate text
 * with the same paint and background and comparing pixels. Because the strip's clock may lag, the
 * last three seconds are tried. The tick test delivers service intents by hand, since
 * Mervice.start and Mervice.stop only queue them here.
 */
package com.nornezo.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.nornezo.TestHost;
import com.nornezo.activity.RecordActivity;
import com.nornezo.activity.TechActivity;
import com.nornezo.application.AppUtils;
import com.nornezo.application.DisplaySettings;
import com.nornezo.application.LogBuffer;
import com.nornezo.application.Mervice;
import com.nornezo.tube.TubeApi;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nornezo.live.dashcam.youtube.R;

/**
 * Mervice as the record screen begins it: its notification, the overlay strip and the map
 * snapshot, fed by GPS fixes from the location manager.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private RecordActivity record;

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        record = TestHost.openRecordScreen(null);
    }

    private static void fix(double metresNorth, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Same scaling as in LocationTrackerTest: 111195 m per degree of latitude and 100 ms per
        // metre from a fixed start time, so 20 m is two seconds later.
        location.setLatitude(51.5 + metresNorth / 111195.0);
        location.setLongitude(-0.12);
        location.setTime(1765000000000L + (long) (metresNorth * 100));
        location.setSpeed(speed);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .simulateLocation(location);
        second();
    }

    private static void second() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    /** Draws the text as the strip does, to tell which text a strip shows. */
    private static boolean stripShows(Bitmap strip, String text) {
        // Size, colour, typeface and the 0xff334444 background must all match the strip exactly,
        // or sameAs fails on a single pixel.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(AppUtils.toScaledPixels(8));
        paint.setColor(0xffffbb44);
        paint.setTypeface(Typeface.create("Droid Sans Mono", Typeface.NORMAL));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Bitmap expected = Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888);
        // DENSITY_NONE on both bitmap and canvas keeps drawing unscaled, so pixels line up one to
        // one with the strip.
        expected.setDensity(Bitmap.DENSITY_NONE);
        expected.eraseColor(0xff334444);
        Canvas canvas = new Canvas(expected);
        canvas.setDensity(Bitmap.DENSITY_NONE);
        // x centres the text and then rounds down to a multiple of 8. For example, a width of 400
        // and text of 150 give 125, then 120. y is 3 scaled pixels plus the text height.
        canvas.drawText(text, (strip.getWidth() - bounds.width()) / 2 / 8 * 8,
                AppUtils.toScaledPixels(3) + bounds.height(), paint);
        return expected.sameAs(strip);
    }

    @Test
    public void notificationStripAndMapWhileRecording() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The record screen has already posted the notification under this id.
        Notification first = shadowOf(notifications).getNotification(7937);
        assertEquals("Standby", title(first));
        assertEquals("Ready to record", first.extras.getString(Notification.EXTRA_TEXT));

        // Gives the engine a destination and turns on the speed text in miles, so the strip ends
        // in mph.
        TubeApi.saveRtmp("127.0.0.1:19350/live", "overlay-test");
        DisplaySettings.setSpeedInfo(true);
        DisplaySettings.setSpeedMiles(true);
        BroadcastEngine engine = BroadcastEngine.getInstance();
        record.findViewById(R.id.record_start).performClick();
        TestHost.waitFor(engine::isStreaming);

        fix(0, 10f);
        fix(20, 10f);
        // The title carries a trailing space.
        assertEquals("Recording ", title(shadowOf(notifications).getNotification(7937)));

        // 20 m in 2 s is computed as 10 m/s, as reported: 22.4 mph.
        Location last = LocationTracker.getInstance().getLocation();
        // The strip text is: time, two spaces, latitude, comma, longitude, then the speed.
        String place = "  " + last.getLatitude() + ", " + last.getLongitude() + " 22.4 mph";
        Bitmap strip = engine.backBitmap;
        assertNotNull(strip);
        boolean shown = false;
        // The strip may have been drawn up to two seconds before now, so now, now minus 1 s and
        // now minus 2 s are each tried.
        for (int ago = 0; ago < 3 && !shown; ago++) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date(System.currentTimeMillis() - ago * 1000L));
            shown = stripShows(strip, time + place);
        }
        assertTrue(shown);

        // The map overlay (on by default) gives the snapshot as the front bitmap; off clears it.
        assertNotNull(engine.frontBitmap);
        DisplaySettings.setMapOverlay(false);
        // A tick must pass before the front bitmap reflects the switch.
        second();
        assertNull(engine.frontBitmap);
        record.findViewById(R.id.record_stop).performClick();
    }

    @Test
    public void techScreenShowsTheTrackersLog() {
        // A hundred lines first make the log taller than the screen, so the scroll has somewhere
        // to go.
        for (int i = 0; i < 100; i++) LogBuffer.append("filler " + i);
        fix(0, 10f);
        fix(20, 10f);
        TechActivity tech = Robolectric.buildActivity(TechActivity.class).setup().get();
        second();
        String log = ((TextView) tech.findViewById(R.id.tech_log)).getText().toString();
        // The two fixes are 20 m apart.
        assertTrue(log.contains("distance: 20.0"));
        ScrollView scroll = tech.findViewById(R.id.tech_scroll);
        // The scroll is animated: the host draws the window as a display would.
        tech.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        second();
        // Scrolled fully down: content height minus the visible height.
        assertEquals(scroll.getChildAt(0).getHeight() - scroll.getHeight(), scroll.getScrollY());
    }

    private static int logLines() {
        return LogBuffer.getLog().split("\n").length;
    }

    @Test
    public void ceaseEndsTheTicksAndABeginTwiceTicksOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // start only queues the intent. Delivering it as start id 2 makes it a second begin after
        // the record screen's.
        Mervice.start();
        TestHost.service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        int lines = logLines();
        second();
        // One second adds one line, not two, although the service was begun twice.
        assertEquals(lines + 1, logLines());

        Mervice.stop();
        // The stop intent goes through the same hand delivery.
        TestHost.service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        lines = logLines();
        second();
        second();
        // After the stop, two seconds add no line.
        assertEquals(lines, logLines());
    }

    @Test
    public void aNewMapGetsTheCarMarker() throws Exception {
        fix(0, 10f);
        GoogleMap[] next = new GoogleMap[1];
        // getMapAsync posts to the main looper, so the map is set only when the next fix() idles
        // it.
        new MapView(RuntimeEnvironment.getApplication(), null).getMapAsync(map -> {
            next[0] = map;
            Mervice.setMap(map);
        });
        // This idle runs the posted callback and then a tick with a fix, which must put one car
        // marker on the new map.
        fix(20, 10f);
        // markers is private in GoogleMap, so it is read by reflection.
        Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        assertEquals(1, ((List<?>) markers.get(next[0])).size());
    }
}
