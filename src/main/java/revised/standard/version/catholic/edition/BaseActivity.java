/*
 * Base for the app's activities. On create it loads the shared preferences, reads a stored flag
 * into both adsEnabled and the application's static isPremiumUser, and opens the BibleDatabase
 * singleton. While an activity is started or resumed it marks the app visible through AppUtils,
 * and on pause it clears the application's static splash flag.
 */
package revised.standard.version.catholic.edition;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import util.AppUtils;
import util.BibleDatabase;
import util.Analytics;

public class BaseActivity extends AppCompatActivity {

    /**
     * getInstance builds this with new rather than through the system, so onCreate is not called
     * for it and prefs, ads and appContext stay unset until initAds runs on it.
     */
    private static BaseActivity instance;
    public final AppUtils settings = AppUtils.INSTANCE;
    public boolean adsEnabled;
    public Context appContext;
    public final Analytics analytics = Analytics.INSTANCE;
    public SharedPreferences prefs;
    public BibleDatabase ads;

    public static synchronized BaseActivity getInstance() {
        if (null == instance) {
            instance = new BaseActivity();
        }
        return instance;
    }

    public SharedPreferences getPrefs(Context context) {
        return AppUtils.INSTANCE.getPreferences(context.getApplicationContext());
    }

    public BibleDatabase initAds(Context context) {
        if (prefs == null) {
            prefs = getPrefs(context);
        }
        // One chained assignment sets both fields from the stored boolean, which is false when the
        // key is absent.
        RebekahEverlas.isPremiumUser = adsEnabled = prefs
                .getBoolean("rbitumenBusya", false);
        try {
            ads = BibleDatabase
                    .getInstance(context.getApplicationContext());
        } catch (Exception ignored) {
        }

        // When the flag is false, the database is opened without a check. When it is true, it is
        // opened only if present and not already open.
        if (!adsEnabled) {
            ads.open();
        } else {
            if (ads != null && !ads.isOpen()) {
                ads.open();
            }
        }

        return ads;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initAds runs before prefs is assigned here, so its own null check loads the preferences.
        initAds(this);
        prefs = getPrefs(this);
        appContext = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RebekahEverlas.isSplashEnabled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        settings.setAppVisible(getApplicationContext(), true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        settings.setAppVisible(getApplicationContext(), true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
