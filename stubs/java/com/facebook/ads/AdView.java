// Stand-in for Audience Network's com.facebook.ads.AdView: an empty banner whose loads always fail.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    @Override
    public void loadAd() { AdError.failLater(this, () -> adListener); }
}
