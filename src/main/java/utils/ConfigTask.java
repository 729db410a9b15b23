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
 * RebekahEverlas.isMobileAdsReady is set; when Audience Network does, isAudienceNetworkReady. The ad code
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
        MobileAds.initialize(context, status -> RebekahEverlas.isMobileAdsReady = true);
        AudienceNetworkAds.buildInitSettings(context)
                .withInitListener(result -> RebekahEverlas.isAudienceNetworkReady = result.isSuccess())
                .initialize();
        return null;
    }
}
