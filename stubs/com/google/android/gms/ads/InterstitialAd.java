// Stand-in for the Mobile Ads SDK's interstitial: every request loads it, and show() marks it shown,
// where a test can read it.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public boolean shown;
    private boolean loaded;

    public InterstitialAd(Context context) { }
    public void setAdUnitId(String adUnitId) { }
    public void loadAd(AdRequest request) { loaded = true; }
    public boolean isLoaded() { return loaded; }
    public void show() { shown = true; }
}
