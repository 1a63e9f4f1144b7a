// Stand-in for Audience Network's com.facebook.ads.InterstitialAd: loads always fail, nothing is shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) { this.adListener = adListener; }

    @Override
    public void loadAd() { AdError.failLater(this, () -> adListener); }

    // No ad is ever loaded, so there is nothing to show.
    public boolean show() { return false; }
}
