// Stand-in for the Maps SDK's GoogleMap, which needs a renderer: it keeps the markers, polylines and
// camera that the app sets, where a test can read them. The camera moves at once.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.*;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public final List<Marker> markers = new ArrayList<>();
    public final List<PolylineOptions> polylines = new ArrayList<>();
    private CameraPosition camera;
    private OnCameraChangeListener cameraListener;

    public Marker addMarker(MarkerOptions options) {
        markers.add(new Marker(options));
        return markers.get(markers.size() - 1);
    }

    public void addPolyline(PolylineOptions options) { polylines.add(options); }

    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        if (cameraListener != null) cameraListener.onCameraChange(camera);
    }

    public CameraPosition getCameraPosition() { return camera; }
    public void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraListener = listener; }
    // No marker here is draggable, so no drag is reported.
    public void setOnMarkerDragListener(OnMarkerDragListener listener) { }
}
