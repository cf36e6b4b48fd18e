// Stand-in for Facebook Audience Network's banner view com.facebook.ads.AdView (the SDK is not served
// here). It stays empty: every load reports "no fill" to the listener on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    public AdView(Context context, String placementId) {
        super(context);
    }

    public AdLoadConfig.Builder buildLoadAdConfig() {
        return new AdLoadConfig.Builder();
    }

    public void loadAd(AdLoadConfig loadAdConfig) {
        loadAdConfig.reportNoFill(this);
    }

    /**
     * Nothing is freed here; the SDK's destroy releases the ad.
     */
    @Override
    public void destroy() {
    }
}
