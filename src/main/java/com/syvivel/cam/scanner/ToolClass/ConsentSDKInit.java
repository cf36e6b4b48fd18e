package com.syvivel.cam.scanner.ToolClass;

import android.app.Activity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.syvivel.cam.scanner.R;

/**
 * Builds the consent helper with the publisher id from the ad-ID config and the privacy policy
 * link.
 */
public class ConsentSDKInit {

    /**
     * Reads AdmobApplication.adpub_id at call time, so that id must already be set. Each call
     * builds a new helper.
     */
    public static ConsentSDK ConsentSDKinit(Activity activity) {
        return new ConsentSDK.Builder(activity)
                .addPublisherId(AdmobApplication.adpub_id)
                .addPrivacyPolicy(activity.getString(R.string.privacy_policy_link))
                .build();
    }
}
