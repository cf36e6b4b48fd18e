package com.syvivel.cam.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import com.syvivel.cam.scanner.HB_utils.Constants;
import com.syvivel.cam.scanner.ToolClass.AdmobApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests share: a device as a user has it, and the steps between screens. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * External storage mounted and the three permissions granted, as on a device after the OK.
     * Constants.BaseDir and FileProvider's path cache keep the storage folders of the test that
     * first used them, while Robolectric gives every test new ones: storage is kept at the base
     * folder's parent and the cache is cleared.
     */
    public static void deviceReady() {
        File storage = Constants.BaseDir.Main_DIR.getParentFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // The field is private and read by name, so this depends on FileProvider keeping that name
        // and type.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Set after the folder exists and is registered, as a device reports it once mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper, letting background threads work, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        // The deadline uses wall time because the looper clock below is advanced artificially.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // Moves the main looper clock 50 ms, which also runs tasks posted with a delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real sleep lets background threads make progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The screen that {@code from} started, shown the way the system would show it. */
    public static <T extends Activity> T openNext(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        // getNextStartedActivity removes the intent, so each started screen can be opened once.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built with the started intent, so the screen reads the same extras the app passed.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * A Google interstitial as the ad network hands in a loaded one (Show_G_Ad on): it records the
     * callback that the screen sets and the screen that shows it. reset() puts the network back.
     */
    public static final class LoadedInterstitial extends InterstitialAd {
        public FullScreenContentCallback callback;
        public Activity shownOn;
        /**
         * Field initializers run before the constructor body, so this holds the flag as it was
         * before being forced on.
         */
        private final boolean showGoogle = AdmobApplication.Show_G_Ad;

        public LoadedInterstitial() {
            AdmobApplication.Show_G_Ad = true;
            // The recorded ad becomes the one AdmobApplication treats as loaded.
            AdmobApplication.admobApp.mInterstitialAd = this;
        }

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
            callback = fullScreenContentCallback;
        }

        @Override
        public void show(Activity activity) {
            // Nothing is displayed; a test must call the recorded callback itself to simulate
            // dismissal.
            shownOn = activity;
        }

        public void reset() {
            AdmobApplication.Show_G_Ad = showGoogle;
            // Clears the loaded ad, so later screens find none.
            AdmobApplication.admobApp.mInterstitialAd = null;
        }
    }
}
