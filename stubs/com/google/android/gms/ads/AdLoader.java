// Stand-in for Google Mobile Ads' native ad loader com.google.android.gms.ads.AdLoader (the SDK is not
// served here). Every load reports "no fill" to the ad listener on the main looper; no native ad is
// ever delivered.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {

    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill")));
        }
    }

    public static class Builder {

        private AdListener adListener;

        /**
         * Both arguments are ignored here; the SDK loads ads for this ad unit.
         */
        public Builder(Context context, String adUnitId) {
        }

        /** The listener would receive a loaded native ad; the stand-in never has one. */
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
