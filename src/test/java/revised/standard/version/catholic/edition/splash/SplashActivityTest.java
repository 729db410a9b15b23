/*
 * Robolectric tests of SplashActivity: parsing of a remote config string, and which screen the
 * splash opens when no config arrives. offlineSplash removes the active network and sets the
 * static RebekahEverlas.isAdLoadFinished before the activity is set up, so that flag is global
 * state shared with the activity. opened then advances the main looper by 12 seconds of scheduled
 * time and reports the first activity the splash started.
 */
package revised.standard.version.catholic.edition.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import revised.standard.version.catholic.edition.BrotheTwelfth;
import revised.standard.version.catholic.edition.RebekahEverlas;
import revised.standard.version.catholic.edition.forwaleast.IntroActivity;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void configParsingStopsAtTheFirstMissingKey() {
        // applyRemoteConfig is called directly with a JSON string, so no network or timer is
        // involved.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // "exits" is missing: the keys read before it apply, it and every later key do not.
        splash.applyRemoteConfig("{\"run\":\"0\",\"natives\":\"2\",\"inters\":\"0\","
                + "\"find\":\"1\",\"splash\":\"0\"}");

        SharedPreferences prefs = AppUtils.INSTANCE.getPreferences(splash);
        assertEquals(2, prefs.getInt("natives", -1));
        assertEquals(0, prefs.getInt("inters", -1));
        // isPurchased is read with a default of true, so false shows that parsing wrote it before
        // stopping.
        assertFalse(prefs.getBoolean("isPurchased", true));
        assertFalse(prefs.contains("exits"));
        assertFalse(prefs.contains("find"));
        assertFalse(prefs.contains("splash"));
    }

    /** Offline, so no config arrives; no ad loads unless adLoaded. */
    private static ActivityController<SplashActivity> offlineSplash(boolean adLoaded) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the splash falls through to its
        // timed navigation.
        shadowOf(cm).setActiveNetworkInfo(null);
        RebekahEverlas.isAdLoadFinished = adLoaded;
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** The screen the splash opened within 12 s, or "none". */
    private static String opened(SplashActivity splash) {
        // idleFor runs every task due within 12 seconds of looper time without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? "none" : next.getComponent().getClassName();
    }

    @Test
    public void aFreeUserWithoutAnAdReachesHomeAlsoAfterTheSplashWasPaused() {
        assertEquals(BrotheTwelfth.class.getName(), opened(offlineSplash(false).get()));
        // Covered for a moment during the first wait (paused, not stopped).
        ActivityController<SplashActivity> paused = offlineSplash(false);
        // Pausing and resuming without stopping mimics a brief covering during the first wait;
        // home must still be reached.
        paused.pause().resume();
        assertEquals(BrotheTwelfth.class.getName(), opened(paused.get()));
    }

    @Test
    public void askedLocationLeadsToTheIntroUntilItIsGranted() {
        // commit writes synchronously, so "find" is already set when the splash reads it.
        AppUtils.INSTANCE.getPreferences(RuntimeEnvironment.getApplication()).edit().putInt("find", 1).commit();
        assertEquals(IntroActivity.class.getName(), opened(offlineSplash(true).get()));
        // With the permission granted, the same offline path with a loaded ad goes to home instead
        // of the intro.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(BrotheTwelfth.class.getName(), opened(offlineSplash(true).get()));
    }
}
