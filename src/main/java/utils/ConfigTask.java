package utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;

import java.lang.ref.WeakReference;

import revised.standard.version.catholic.edition.RebekahEverlas;

/**
 * Starts the ad networks off the main thread. When Mobile Ads reports ready,
 * RebekahEverlas.isSplashActive is set; when Audience Network does, isBannerVisible. The ad code
 * of the screens waits on these two flags.
 */
public class ConfigTask extends AsyncTask<Void, Void, Void> {

    private final WeakReference<Activity> activityRef;

    public ConfigTask(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Activity activity = activityRef.get();
        if (activity == null) return null;
        Context context = activity.getApplicationContext();
        MobileAds.initialize(context, status -> RebekahEverlas.isSplashActive = true);
        AudienceNetworkAds.buildInitSettings(context)
                .withInitListener(result -> RebekahEverlas.isBannerVisible = result.isSuccess())
                .initialize();
        return null;
    }
}
