/*
 * Feeds LocationTracker synthetic GPS fixes through a GpsListener, ticking the tracker once after
 * each fix. It checks the speed the tracker settles on, when its log line reports moving, and how
 * often it calls onStart once fixes stop coming. Fixes lie on one meridian, so distance and time
 * follow from metresNorth alone.
 */
package com.nornezo.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

    /**
     * Log lines the tracker hands to the callback.
     */
    private final List<String> lines = new ArrayList<>();
    /**
     * Number of onStart calls.
     */
    private int fresh;

    /** A fix this many metres north of the first, a second per 10 m later, then one tick. */
    private void tick(LocationTracker tracker, double metresNorth, float reportedSpeed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // 111195 m is about one degree of latitude, so this moves the fix metresNorth metres
        // north. The time of 100 ms per metre gives one second per 10 m.
        location.setLatitude(48.0 + metresNorth / 111195.0);
        location.setLongitude(11.0);
        location.setTime((long) (metresNorth * 100));
        location.setSpeed(reportedSpeed);
        new GpsListener(tracker).onLocationChanged(location);
        tracker.tick();
    }

    @Test
    public void speedMovingAndStaleRules() {
        LocationTracker tracker = LocationTracker.getInstance();
        tracker.setCallback(new GpsCallback() {
            public void onStart() {
                fresh++;
            }

            public void onLog(String line) {
                lines.add(line);
            }

            public void onUpdate() {
            }
        });
        tracker.start();
        tick(tracker, 0, 10f);
        // 20 m in 2 s computes 10 m/s; the lower, reported 8 m/s, wins.
        tick(tracker, 20, 8f);
        assertEquals(8.0, tracker.getSpeed(), 0.001);
        // 10 m in 1 s computes 10 m/s, under the reported 25 m/s.
        tick(tracker, 30, 25f);
        assertEquals(10.0, tracker.getSpeed(), 0.001);
        // A third fast tick makes the tracker moving.
        tick(tracker, 40, 10f);
        lines.clear();
        // An extra tick with the list cleared, so lines.get(0) is this tick's line.
        tracker.tick();
        assertTrue(lines.get(0).startsWith("dr:true"));
        // Under 2 m counts as no movement.
        tick(tracker, 41, 10f);
        assertEquals(0.0, tracker.getSpeed(), 0.001);

        // Without new fixes the last one is stale from its fifth tick on.
        fresh = 0;
        // The loop index counts the fix's ticks (the tick inside tick() was its first), and three
        // of these four ticks must call onStart.
        for (int i = 2; i <= 5; i++) tracker.tick();
        assertEquals(3, fresh);
        tracker.stop();
    }
}
