package revised.standard.version.catholic.edition.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void configParsingStopsAtTheFirstMissingKey() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // "exits" is missing: the keys read before it apply, it and every later key do not.
        splash.applyRemoteConfig("{\"run\":\"0\",\"natives\":\"2\",\"inters\":\"0\","
                + "\"find\":\"1\",\"splash\":\"0\"}");

        SharedPreferences prefs = AppUtils.INSTANCE.getPreferences(splash);
        assertEquals(2, prefs.getInt("natives", -1));
        assertEquals(0, prefs.getInt("inters", -1));
        assertFalse(prefs.getBoolean("isPurchased", true));
        assertFalse(prefs.contains("exits"));
        assertFalse(prefs.contains("find"));
        assertFalse(prefs.contains("splash"));
    }
}
