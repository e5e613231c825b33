/*
 * Stand-in for the Google Maps SDK class of the same name (not served by any reachable registry).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
