// Stand-in for the Mobile Ads SDK's banner: a plain View that keeps its last request, where a test can
// read it, and tells its listener that the ad loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdRequest request;
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setAdListener(AdListener listener) { this.listener = listener; }
    public void destroy() { }

    public void loadAd(AdRequest request) {
        this.request = request;
        if (listener != null) listener.onAdLoaded();
    }
}
