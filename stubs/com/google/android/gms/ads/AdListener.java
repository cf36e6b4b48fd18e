// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (the SDK is not served here):
// the events of a banner (AdView) or native (AdLoader) load.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
