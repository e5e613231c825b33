/*
 * Copies each GPS fix from the platform location service into LocationTracker's package-visible
 * fields. The tracker's one-second tick then reads those fields and turns them into speed and
 * motion state.
 */
package com.nornezo.broadcast;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class GpsListener implements LocationListener {

  private LocationTracker tracker;

  GpsListener(final LocationTracker locationTracker) {
    tracker = locationTracker;
  }

  @Override
  public final void onLocationChanged(Location location) {
    tracker.currentLocation = location;

    // Resetting ticks marks the fix as fresh; the tracker forces speed to 0 once five ticks pass
    // without one.
    tracker.ticks = 0;
    tracker.satellites = 0;

    Bundle info = location.getExtras();
    // The satellite count comes from the extras bundle; when the fix has no extras it stays 0.
    if (null != info)
      tracker.satellites = info.getInt("satellites");

    // A fix with no bearing leaves the previous bearing in place.
    if (tracker.currentLocation.hasBearing()) {
        tracker.bearing = tracker.currentLocation.getBearing();
    }
  }

  @Override
  public final void onProviderDisabled(String provider) {}

  @Override
  public final void onProviderEnabled(String provider) {}

  @Override
  public final void onStatusChanged(String provider, int status, Bundle extras) {}

}
