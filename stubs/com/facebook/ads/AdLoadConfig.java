// Stand-in for the Audience Network SDK (com.facebook.ads), which no registry serves. No ad
// service is reached: every load reports "no fill" to its listener on the main thread.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** What buildLoadAdConfig().withAdListener(l).build() gives, for AdView and InterstitialAd alike. */
public final class AdLoadConfig {
    private final AdListener listener;

    private AdLoadConfig(AdListener listener) {
        this.listener = listener;
    }

    /** Nothing can be loaded here: the listener hears "no fill", as from a real load, later on the main thread. */
    void load(Ad ad) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(ad, AdError.NO_FILL));
        }
    }

    public static final class Builder {
        private AdListener listener;

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoadConfig build() {
            return new AdLoadConfig(listener);
        }
    }
}
