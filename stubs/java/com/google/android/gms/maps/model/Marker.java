/*
 * Stand-in for the Google Maps SDK class of the same name: a marker's place and rotation.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private float rotation;

    public Marker(MarkerOptions options) {
        // Icon and anchor options are ignored here.
        position = options.position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
