/*
 * Drives the app's launch under Robolectric in three runs. One answers the permission dialog and
 * waits for the ad-ID fetch, one stops the config server so the fetch fails, and one removes the
 * network so only the splash delay leads on. Each run ends by opening MainActivity through
 * TestSupport.openNext and checking the static AdmobApplication fields the launch left behind.
 * setUp starts AdIdConfigServer and clears adfbinterstial_id before every test, and tearDown stops
 * the server.
 */
package com.syvivel.cam.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.syvivel.cam.scanner.HB_Presenters.Common.MainActivity;
import com.syvivel.cam.scanner.HB_Presenters.Common.SplashActivity;
import com.syvivel.cam.scanner.ToolClass.AdmobApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import adidserver.AdIdConfigServer;

/**
 * The program's start: SplashActivity with the real AdmobApplication, the permission dialog
 * answered as a user would, the ad-ID fetch from the config stand-in, and MainActivity. Run alone
 * (README) it prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AdIdConfigServer.start();
        // The two failure tests assert this id is null at the end, which only shows the fetch
        // failed or was skipped because a static field set by an earlier test in the same JVM is
        // cleared here.
        AdmobApplication.adfbinterstial_id = null; // as at a fresh start
    }

    @After
    public void tearDown() {
        // Stopping here keeps one test's server from answering the next test's requests.
        AdIdConfigServer.stop();
    }

    @Test
    public void startsThroughPermissionsAndAdIdsToMainScreen() {
        // Confirms the manifest's application class is in use, so the static fields checked later
        // are the ones AdmobApplication itself fills in.
        assertEquals(AdmobApplication.class, RuntimeEnvironment.getApplication().getClass());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Screen: SplashActivity");

        Dialog permissionDialog = ShadowDialog.getLatestDialog();
        assertNotNull(permissionDialog);
        System.out.println("Screen: permission dialog");
        // Clicking OK makes the splash request its permissions; the test then reads back exactly
        // what was asked instead of naming the permissions itself.
        permissionDialog.findViewById(R.id.ok).performClick();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(3, asked.length);
        // The permission request is also recorded as a started activity; it is popped here so the
        // later peek sees only the app's next screen.
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Robolectric does not answer permission requests, so the grant is fed back by hand, with
        // request code 100 and one PERMISSION_GRANTED per asked permission.
        splash.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        System.out.println("Permissions granted; fetching ad ids from " + AdmobApplication.App_Ad_Id_Link);

        // Runs the looper for up to 20000 ms until the splash has started another screen; the
        // asserts below need the fetch's result to be stored by then.
        TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
        // The ids came from the config stand-in, and with g_ad "0" no Google ad is shown.
        assertEquals("000000000000000_000000000000002", AdmobApplication.adfbinterstial_id);
        assertFalse(AdmobApplication.Show_G_Ad);
        MainActivity main = TestSupport.openNext(splash, MainActivity.class);
        System.out.println("Screen: MainActivity");
        assertNotNull(main.findViewById(R.id.card_view_startscan));
    }

    @Test
    public void fetchErrorOpensMainScreenWithoutAds() {
        TestSupport.deviceReady();
        // With the server stopped before the splash is built, the ad-ID request fails, yet the
        // splash must still reach MainActivity with the id left null and Google ads off.
        AdIdConfigServer.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
        TestSupport.openNext(splash, MainActivity.class);
        assertNull(AdmobApplication.adfbinterstial_id);
        assertFalse(AdmobApplication.Show_G_Ad);
    }

    @Test
    public void offlineOpensMainScreenAfterTheSplash() {
        TestSupport.deviceReady();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes InternetConnection.isOnline return false, and the id staying
        // null shows no ids were loaded.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Idling 2900 ms and then 200 more brackets the splash delay: nothing is started at 2.9 s,
        // and MainActivity is there by 3.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TestSupport.openNext(splash, MainActivity.class);
        assertNull(AdmobApplication.adfbinterstial_id);
    }
}
