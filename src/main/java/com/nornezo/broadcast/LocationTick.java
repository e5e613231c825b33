/*
 * Runnable that LocationTracker.tick posts to its Handler; running it calls tick again, which
 * keeps the one-second loop going.
 */
package com.nornezo.broadcast;

final class LocationTick implements Runnable {

  private LocationTracker owner;

  LocationTick(final LocationTracker locationTracker) {
    owner = locationTracker;
  }

  @Override
  public final void run() {
    owner.tick();
  }

}
