/*
 * Location tracker callback installed by doBeginService. Tracker log messages go to LogBuffer,
 * while start and update events only write debug log lines.
 */
package com.nornezo.application;

import android.util.Log;

import com.nornezo.broadcast.GpsCallback;
import com.nornezo.broadcast.LocationTracker;

final class ServiceTrackerCallback implements GpsCallback {
  
  private Mervice service;
  
  ServiceTrackerCallback(final Mervice service) {
    this.service = service;
  }
  
  public final void onStart() {
    final double speed = LocationTracker.getInstance().getSpeed();
    // Rounds to one decimal, e.g. 12.5 gives 450 tenths, so 45.0 km/h.
    final double speedKmh = Math.round(speed * 10.0 * 3600.0 / 1000.0) / 10.0f;
    Log.d("Mervice", speedKmh + "km/h");
  }
  
  public final void onLog(final String message) {
    LogBuffer.append(message);
  }

  public final void onUpdate() {
    Log.d("Mervice", "onStateUpdate");
  }
}
