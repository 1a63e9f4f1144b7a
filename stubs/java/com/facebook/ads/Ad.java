// Stand-in for Audience Network's com.facebook.ads.Ad: something that can load an ad.
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
