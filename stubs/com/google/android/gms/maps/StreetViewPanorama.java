// Stand-in for the Street View SDK's panorama, which needs Google's servers. It has a panorama at every
// node of a 0.001 degree grid, with pano id "lat,lng", linked to its four neighbours. Like the SDK, it
// answers a new position later, on the main looper.
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.*;

public class StreetViewPanorama {
    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }

    public interface OnStreetViewPanoramaClickListener {
        void onStreetViewPanoramaClick(StreetViewPanoramaOrientation orientation);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnStreetViewPanoramaChangeListener changeListener;
    private StreetViewPanoramaLocation location;
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0, 0, 0);
    private boolean userNavigation = true, zoomGestures = true, panningGestures = true, streetNames = true;

    public void setPosition(LatLng position) { setPosition(position, 50); }

    /** Goes to the nearest grid node, or answers null when it is farther than radius metres. */
    public void setPosition(LatLng position, int radius) {
        long lat = Math.round(position.latitude * 1000), lng = Math.round(position.longitude * 1000);
        float[] metres = new float[1];
        Location.distanceBetween(position.latitude, position.longitude, lat / 1000.0, lng / 1000.0, metres);
        answer(metres[0] <= radius ? at(lat, lng) : null);
    }

    public void setPosition(String panoId) {
        String[] latLng = panoId.split(",");
        answer(at(Math.round(Double.parseDouble(latLng[0]) * 1000), Math.round(Double.parseDouble(latLng[1]) * 1000)));
    }

    private static StreetViewPanoramaLocation at(long lat, long lng) {
        StreetViewPanoramaLink[] links = {link(lat + 1, lng, 0), link(lat, lng + 1, 90), link(lat - 1, lng, 180),
                link(lat, lng - 1, 270)};
        return new StreetViewPanoramaLocation(links, new LatLng(lat / 1000.0, lng / 1000.0), lat / 1000.0 + "," + lng / 1000.0);
    }

    private static StreetViewPanoramaLink link(long lat, long lng, float bearing) {
        return new StreetViewPanoramaLink(lat / 1000.0 + "," + lng / 1000.0, bearing);
    }

    private void answer(StreetViewPanoramaLocation answer) {
        handler.post(() -> {
            location = answer;
            if (changeListener != null) changeListener.onStreetViewPanoramaChange(answer);
        });
    }

    public StreetViewPanoramaLocation getLocation() { return location; }
    /**
     * Sets the camera at once and ignores duration, unlike the SDK, which animates to it over
     * duration milliseconds.
     */
    public void animateTo(StreetViewPanoramaCamera camera, long duration) { this.camera = camera; }
    public StreetViewPanoramaCamera getPanoramaCamera() { return camera; }
    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) { changeListener = listener; }
    // Nobody clicks a stand-in, so no click is reported.
    public void setOnStreetViewPanoramaClickListener(OnStreetViewPanoramaClickListener listener) { }
    public void setUserNavigationEnabled(boolean enabled) { userNavigation = enabled; }
    public boolean isUserNavigationEnabled() { return userNavigation; }
    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }
    public boolean isZoomGesturesEnabled() { return zoomGestures; }
    public void setPanningGesturesEnabled(boolean enabled) { panningGestures = enabled; }
    public boolean isPanningGesturesEnabled() { return panningGestures; }
    public void setStreetNamesEnabled(boolean enabled) { streetNames = enabled; }
    public boolean isStreetNamesEnabled() { return streetNames; }
}
