/*
 * Stand-in for the Google Mobile Ads banner view, which is not served here. A plain empty View:
 * it loads and shows no ad. Only the members the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Fetches and shows nothing, unlike the real view, which requests an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
