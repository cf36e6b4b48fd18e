package com.syvivel.cam.scanner.ToolClass;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

/**
 * The ad-free purchase state. It is kept in SharedPreferences, reached through
 * AdmobApplication.admobApp, and set only by a completed purchase (or SetPro).
 */
public class MyPurchase {

    private static final String PREFS_NAME = "purchase";
    private static final String KEY_PRO = "is_pro";

    /** True once the ad-free product is purchased; false while the application is not created. */
    public static boolean IsPurchase() {
        // prefs() dereferences admobApp, so reading before the application exists would throw.
        // This returns the default instead.
        if (AdmobApplication.admobApp == null) {
            return false;
        }
        return prefs().getBoolean(KEY_PRO, false);
    }

    /**
     * Unlike IsPurchase, this has no null guard, so calling it before AdmobApplication.admobApp is
     * set throws.
     */
    public static void SetPro(boolean isPro) {
        prefs().edit().putBoolean(KEY_PRO, isPro).apply();
    }

    /**
     * A purchased item makes the app pro. A purchase that is not acknowledged yet is acknowledged
     * first, as Play Billing requires.
     */
    public static void handlePurchase(BillingClient billingClient, Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(params, billingResult ->
                    Log.d("MyPurchase", "Acknowledge: " + billingResult.getResponseCode()));
        }
        // Pro is set at once, without waiting for the acknowledge result, which is only logged.
        SetPro(true);
    }

    private static SharedPreferences prefs() {
        return AdmobApplication.admobApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
