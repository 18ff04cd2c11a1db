// Stand-in for the Street View SDK's fragment: a plain View, and one StreetViewPanorama stand-in.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.*;

public class SupportStreetViewPanoramaFragment extends Fragment {
    private final StreetViewPanorama panorama = new StreetViewPanorama();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) { return new View(getActivity()); }

    public StreetViewPanorama getStreetViewPanorama() { return panorama; }
}
