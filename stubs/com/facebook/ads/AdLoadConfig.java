// Stand-in for Facebook Audience Network's load settings of a banner or native ad (the SDK is not served
// here): it holds the listener, and a load through it reports "no fill" on the main looper.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdLoadConfig {

    private final AdListener adListener;

    private AdLoadConfig(AdListener adListener) {
        this.adListener = adListener;
    }

    void reportNoFill(final Ad ad) {
        if (adListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> adListener.onError(ad, AdError.NO_FILL));
        }
    }

    public static class Builder {

        private AdListener adListener;

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoadConfig build() {
            return new AdLoadConfig(adListener);
        }
    }
}
