// Stand-in for the Maps SDK's Marker.
package com.google.android.gms.maps.model;

/**
 * Keeps only the options' title and position; the icon and draggable flag are dropped.
 */
public final class Marker {
    private final String title;
    private LatLng position;

    public Marker(MarkerOptions options) {
        title = options.title;
        position = options.position;
    }

    public String getTitle() { return title; }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
}
