/*
 * Receives the map snapshots that each Mervice tick requests and sets them as BroadcastEngine's
 * front bitmap; the service argument is not stored.
 */
package com.nornezo.application;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.nornezo.broadcast.BroadcastEngine;

final class SnapshotCallback implements GoogleMap.SnapshotReadyCallback {

  SnapshotCallback(final Mervice service) {
  }

  public final void onSnapshotReady(final Bitmap bitmap) {
    BroadcastEngine.getInstance().setFrontBitmap(bitmap);
  }
}
