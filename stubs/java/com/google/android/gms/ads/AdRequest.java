// Stand-in for play-services-ads' AdRequest: a request with an optional location.
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class AdRequest {
    private static final int ERROR_CODE_NO_FILL = 3;

    final Location location;

    private AdRequest(Location location) { this.location = location; }

    // Posts a "no fill" failure to the main looper; the listener is read when it runs, so one
    // set after loadAd() still gets it.
    static void failLater(final Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener l = listener.get();
            if (l != null) l.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        });
    }

    public static final class Builder {
        private Location location;

        public Builder() {
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() { return new AdRequest(location); }
    }
}
