// Stand-in for Facebook Audience Network's com.facebook.ads.NativeBannerAd (the SDK is not served here).
// Every load reports "no fill" to the listener on the main looper.
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd implements Ad {

    public NativeBannerAd(Context context, String placementId) {
    }

    public AdLoadConfig.Builder buildLoadAdConfig() {
        return new AdLoadConfig.Builder();
    }

    public void loadAd(AdLoadConfig loadAdConfig) {
        loadAdConfig.reportNoFill(this);
    }

    @Override
    public void destroy() {
    }
}
