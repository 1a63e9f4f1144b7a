// Stand-in for play-services-ads' InterstitialAd: loads always fail, show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdRequest adRequest) { AdRequest.failLater(() -> adListener); }

    // No ad is ever loaded, so there is nothing to show.
    public void show() {}
}
