/*
 * Stand-in for the Google Mobile Ads banner view: no ad service is reached. It keeps the size, ad unit
 * id and state it is given, fetches nothing, and shows as one solid colour so the banner strips show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private String state = "new";

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(40, 90, 200));
    }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }
    public AdSize getAdSize() { return adSize; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public String getAdUnitId() { return adUnitId; }
    public String getState() { return state; }

    /**
     * Real loadAd fetches an ad; this only records loaded.
     */
    public void loadAd(AdRequest request) { state = "loaded"; }
    public void pause() { state = "paused"; }
    public void resume() { state = "resumed"; }
    public void destroy() { state = "destroyed"; }
}
