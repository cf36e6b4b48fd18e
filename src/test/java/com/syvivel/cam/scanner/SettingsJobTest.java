/*
 * Checks the settings screen and how the purchase flag gates ads, under Robolectric. The rate,
 * share and privacy rows are expected to start outside intents. The ad-free row opens a buy dialog
 * that, with nothing bought, leaves the purchase flag off and the row shown. The consent row shows
 * only for a German locale here, and a set pro flag hides the ad-free row and keeps createWallAd
 * from posting work to the main looper.
 */
package com.syvivel.cam.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.syvivel.cam.scanner.HB_Presenters.Common.MainActivity;
import com.syvivel.cam.scanner.HB_utils.AppInformation;
import com.syvivel.cam.scanner.ToolClass.AdmobApplication;
import com.syvivel.cam.scanner.ToolClass.ConsentSDKInit;
import com.syvivel.cam.scanner.ToolClass.MyPurchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 3, Settings (AppInformation), and job 14, the purchase state stopping ads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Before
    public void setUp() {
        TestSupport.deviceReady();
        // The purchase state is static and outlives each test, so every test starts unbought.
        MyPurchase.SetPro(false);
    }

    @After
    public void tearDown() {
        // Show_G_Ad is static and one test turns it on, so it is cleared to keep it from reaching
        // later tests.
        AdmobApplication.Show_G_Ad = false;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as work a dialog button posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rateSharePrivacyAndUnpaidAdFree() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settings is reached from the main screen's entry, and openNext checks that this entry
        // started AppInformation.
        main.findViewById(R.id.linear_setting).performClick();
        AppInformation settings = TestSupport.openNext(main, AppInformation.class);

        settings.findViewById(R.id.cv_rate_us).performClick();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The view intent only appears after the work queued by the positive button has run.
        idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());

        settings.findViewById(R.id.cv_share_us).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(settings).getNextStartedActivity().getAction());

        settings.findViewById(R.id.cv_privacy_policy).performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The privacy row must open exactly the link held in the privacy_policy_link string.
        assertEquals(settings.getString(R.string.privacy_policy_link), privacy.getDataString());

        View adFree = settings.findViewById(R.id.cv_ad_free);
        adFree.performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        // Confirming with no billing available closes the dialog but leaves the purchase unset, so
        // the ad-free row stays visible.
        buy.findViewById(R.id.dialog_conform_btn_yes).performClick();
        idle();
        assertFalse(buy.isShowing());
        assertFalse(MyPurchase.IsPurchase());
        assertEquals(View.VISIBLE, adFree.getVisibility());

        // A second click opens a fresh dialog, which the No button closes.
        adFree.performClick();
        Dialog cancel = ShadowDialog.getLatestDialog();
        assertTrue(cancel.isShowing());
        cancel.findViewById(R.id.dialog_conform_btn_no).performClick();
        assertFalse(cancel.isShowing());
    }

    @Test
    public void consentEntryOnlyInTheEea() {
        // Qualifiers set the locale before the screen is built: United States keeps the consent
        // row hidden, Germany shows it.
        RuntimeEnvironment.setQualifiers("en-rUS");
        AppInformation us = Robolectric.buildActivity(AppInformation.class).setup().get();
        assertEquals(View.GONE, us.findViewById(R.id.cv_consent_free).getVisibility());

        RuntimeEnvironment.setQualifiers("de-rDE");
        AppInformation de = Robolectric.buildActivity(AppInformation.class).setup().get();
        assertEquals(View.VISIBLE, de.findViewById(R.id.cv_consent_free).getVisibility());
    }

    @Test
    public void purchaseHidesAdFreeAndStopsInterstitialLoads() {
        MyPurchase.SetPro(true);
        AppInformation settings = Robolectric.buildActivity(AppInformation.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.cv_ad_free).getVisibility());

        AdmobApplication.Show_G_Ad = true;
        // Idling first empties the queue, so any task left afterwards was posted by createWallAd.
        idle();
        AdmobApplication.admobApp.createWallAd(settings, ConsentSDKInit.ConsentSDKinit(settings));
        // With pro set, createWallAd must return without posting work, so the looper stays idle
        // and no ad is loaded.
        assertTrue("no load requested", shadowOf(Looper.getMainLooper()).isIdle());
        assertFalse(AdmobApplication.admobApp.isAdLoaded());

        MyPurchase.SetPro(false);
        AdmobApplication.admobApp.createWallAd(settings, ConsentSDKInit.ConsentSDKinit(settings));
        // Clearing pro makes the same call queue work, which shows the flag alone held the load
        // back.
        assertFalse("a load was requested", shadowOf(Looper.getMainLooper()).isIdle());
    }
}
