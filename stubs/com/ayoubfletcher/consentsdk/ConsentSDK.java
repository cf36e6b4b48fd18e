// Stand-in for com.ayoubfletcher.consentsdk.ConsentSDK (the GDPR consent helper is not served here).
// No consent form is ever shown: the consent state stays "not given" (non-personalised ads), and the
// answers are posted to the main looper.
package com.ayoubfletcher.consentsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.core.os.ConfigurationCompat;

import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentSDK {

    /** Consent status reported by requestConsent: non-personalised ads. */
    private static final int NON_PERSONALIZED = 0;

    /** The countries of the European Economic Area. */
    private static final List<String> EEA_COUNTRIES = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");

    private final Context context;
    private final String publisherId;
    private final String privacyPolicyUrl;
    // Personalised ads are allowed only after consent, which is never asked here.
    private final boolean personalizedConsent = false;

    private ConsentSDK(Context context, String publisherId, String privacyPolicyUrl) {
        this.context = context;
        this.publisherId = publisherId;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    /** Reports whether the user gave consent to personalised ads. */
    public void checkConsent(final ConsentCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(personalizedConsent));
    }

    /** Reports the user's region and the chosen status (always non-personalised here). */
    public void requestConsent(final ConsentStatusCallback callback) {
        final boolean inEea = isUserLocationWithinEea(context);
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(inEea, NON_PERSONALIZED));
    }

    /** Answers from the country of the device's locale. */
    public static boolean isUserLocationWithinEea(Context context) {
        Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
        return locale != null && EEA_COUNTRIES.contains(locale.getCountry().toUpperCase(Locale.ROOT));
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    public interface ConsentCallback {
        void onResult(boolean isConsentGiven);
    }

    public interface ConsentStatusCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown, int consentStatus);
    }

    public static class Builder {

        private final Context context;
        private String publisherId;
        private String privacyPolicyUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addPublisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public Builder addPrivacyPolicy(String privacyPolicyUrl) {
            this.privacyPolicyUrl = privacyPolicyUrl;
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(context, publisherId, privacyPolicyUrl);
        }
    }
}
