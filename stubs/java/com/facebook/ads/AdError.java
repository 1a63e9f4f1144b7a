// Stand-in for Audience Network's com.facebook.ads.AdError: the reason a load failed.
package com.facebook.ads;

public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorMessage() { return errorMessage; }

    @Override
    public String toString() { return "AdError " + errorCode + ": " + errorMessage; }

    // Posts a "no fill" failure to the main looper; the listener is read when it runs, so one
    // set after loadAd() still gets it.
    static void failLater(final Ad ad, final java.util.function.Supplier<AdListener> listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            AdListener l = listener.get();
            if (l != null) l.onError(ad, new AdError(1001, "No fill"));
        });
    }
}
