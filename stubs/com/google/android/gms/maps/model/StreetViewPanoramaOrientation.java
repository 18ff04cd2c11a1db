// Stand-in for the Street View SDK's orientation of a click; the app reads none of it.
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaOrientation {
}
