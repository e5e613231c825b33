/*
 * Derives a GPS speed and a moving/still state on a one-second loop. init builds the singleton, a
 * Handler and the location service, and must run before getInstance stops returning null. start
 * clears all state, registers a GpsListener and calls tick. The listener writes each fix into
 * currentLocation, satellites, bearing and ticks. tick reposts itself every second through
 * LocationTick, compares the newest fix with the one taken on the previous tick, and reports
 * through GpsCallback. stop removes pending ticks and the listener.
 */
package com.nornezo.broadcast;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

public final class LocationTracker {

  private static LocationTracker instance;

  private Context context;
  private Handler handler;

  private boolean speedActive = false;
  private LocationManager locationManager = null;

  private GpsCallback callback = null;
  private GpsListener listener;

  private int tickCount;

  private Location lastLocation;
  Location currentLocation;

  private int accuracy;
  private double speed;

  private double distance;

  float bearing;

  int satellites;

  /**
   * Ticks since the last fix; GpsListener sets it to 0 and tick adds 1, so a value of 5 or more
   * means the fixes have stopped.
   */
  int ticks;
  /**
   * Consecutive ticks at 3 m/s or more while still; when it exceeds 2 the state switches to
   * moving.
   */
  private int fastSamples;
  /**
   * Consecutive zero-speed ticks while moving; when it exceeds 300 (five minutes at one tick per
   * second) the state returns to still.
   */
  private int stillCount;
  private boolean moving;

  private LocationTracker() {}

  public static LocationTracker getInstance() {
    return instance;
  }

  public static void init(final Context context) {
    instance = new LocationTracker();
    instance.context = context;
    // The no-argument Handler binds to the calling thread's Looper, so init must run on a thread
    // that has one.
    instance.handler = new Handler();
    instance.locationManager = (LocationManager) instance.context.getSystemService(Context.LOCATION_SERVICE);
  }

  private boolean isListening()
  {
    return listener != null;
  }

  final void tick() {
    // The next tick is posted before any work, so the loop keeps its one-second pace; only stop's
    // removeCallbacksAndMessages breaks it.
    handler.postDelayed(new LocationTick(this), 1000);

    tickCount += 1;
    if (lastLocation != null)
      if (null != callback)
        callback.onLog("dr:" + moving
                           + "  a:" + accuracy
                           + "  sp:" + speed
                           + "  drsn:" + fastSamples
                           + "  stsn:" + stillCount
                           + "  sats:" + satellites
                           + ">" + lastLocation.getLatitude()
                           + ", " + lastLocation.getLongitude());

    ticks += 1;
    // After five ticks without a fix, speed is 0 and lastLocation is left alone, so the next fix
    // is compared with the last one taken.
    if (ticks >= 5) {
      speed = 0;
    } else {
      // lastLocation is null until a tick finds a fix, so the first usable tick only stores
      // currentLocation as the reference.
      if (null != lastLocation) {
        if (currentLocation.hasSpeed()) {
          accuracy = (int) currentLocation.getAccuracy();

          speed = currentLocation.getSpeed();

          double deltaDistSpeed = 0;
          if (null != lastLocation) {
              // haversine distance in metres
              double lat1 = currentLocation.getLatitude();
              double lon1 = currentLocation.getLongitude();
              double lat2 = lastLocation.getLatitude();
              double lon2 = lastLocation.getLongitude();
              double dLat = Math.toRadians(lat1 - lat2);
              double dLon = Math.toRadians(lon1 - lon2);
              double latTerm = Math.sin(dLat / 2.0) * Math.sin(dLat / 2.0);
              // Haversine formula: 2R·asin(√(sin²(dLat/2) + cos lat1·cos lat2·sin²(dLon/2))) with
              // R = 6 371 000 m, rounded to whole metres. For example, a latitude step of 0.0001°
              // gives about 11 m.
              distance = Math.round(Math.asin(Math.sqrt(Math.cos(Math.toRadians(lat1))
                                                        * Math.cos(Math.toRadians(lat2))
                                                        * Math.sin(dLon / 2.0)
                                                        * Math.sin(dLon / 2.0) + latTerm)) * 2.0 * 6.371E06);

              if (null != callback)
                callback.onLog("distance: " + distance);

              // Moves under 2 m count as GPS jitter; a derived speed of 0 then pulls the reported
              // speed down to 0.
              if (distance < 2.0) {
                deltaDistSpeed = 0;
              } else {
                  long msec = currentLocation.getTime() - lastLocation.getTime();
                  // distance·10000/msec, rounded and divided by 10, gives metres per second to one
                  // decimal place. For example, 11 m over 1000 ms gives round(110)/10 = 11.0.
                  deltaDistSpeed = Math.round(distance * 10000 / msec) / 10.0f;
              }
          }

          // The lower of the reported speed and the distance-based speed wins, so both must show
          // motion.
          if (deltaDistSpeed < speed)
            speed = deltaDistSpeed;

          // Anything under 1 m/s counts as standing still.
          if (speed < 1.0)
            speed = 0;

          // speedActive records whether fixes carry speed; onUpdate fires only when that changes.
          if (!speedActive) {
            speedActive = true;
            if (null != callback)
              callback.onUpdate();
          }
        } else { // if_hasSpeed
          speed = 0;
          if (speedActive) {
            speedActive = false;
            if (null != callback)
              callback.onUpdate();
          }
        }
      }

      // When no new fix arrived since the last tick, both fields hold the same object, so the next
      // tick measures 0 m and speed drops to 0.
      lastLocation = currentLocation;
      if (null != callback)
        callback.onStart();
    }

    // Hysteresis: entering the moving state takes three fast ticks in a row, and leaving it takes
    // more than 300 still ticks.
    if (moving) {
      if (speed > 0.0) {
        stillCount = 0;
      } else {
        stillCount += 1;
        if (stillCount > (60 * 5)) {
          moving = false;
          fastSamples = 0;
          if (null != callback)
            callback.onUpdate();
        }
      }
    } else {
      if (speed >= 3.0) {
        fastSamples += 1;
      } else {
        fastSamples = 0;
      }

      if (fastSamples > 2) {
        moving = true;
        stillCount = 0;
        if (null != callback)
          callback.onUpdate();
      }
    }
  }

  public final void setCallback(GpsCallback callback) {
    this.callback = callback;
  }

  public final double getSpeed() {
    return speed;
  }

  /**
   * Returns the fix taken by the latest tick, not the newest one the listener received, and null
   * before the first fix.
   */
  public final Location getLocation() {
    return lastLocation;
  }

  public final float getBearing() {
    return bearing;
  }

  /**
   * Does nothing while a listener is registered; otherwise it resets every counter and flag before
   * listening.
   */
  public final void start() {
    if (!isListening()) {
      lastLocation = null;
      currentLocation = null;

      bearing = 0;
      tickCount = 0;
      fastSamples = 0;
      stillCount = 0;
      ticks = 0;
      accuracy = 0;
      speed = 0;
      satellites = 0;
      moving = false;
      speedActive = false;

      listener = new GpsListener(this);
      long minTime = 200;  // ms
      long minDist = 2;  // m
      // Asks for GPS fixes at most every 200 ms or every 2 m. This overload delivers them on the
      // calling thread's Looper and needs location permission.
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDist, listener);

      if (null != callback)
        callback.onUpdate();

      tick();
    }
  }

  public final void stop() {
    if (isListening()) {
      speed = 0;
      speedActive = false;

      // Removing every pending message ends the tick loop, because each tick runs only when the
      // previous one posted it.
      handler.removeCallbacksAndMessages(null);

      if (listener != null)
        locationManager.removeUpdates(listener);
      listener = null;

      if (null != callback)
        callback.onUpdate();
    }
  }

}
