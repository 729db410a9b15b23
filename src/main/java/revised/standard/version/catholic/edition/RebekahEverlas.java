/*
 * Application class that sets up process-wide state and shows an app-open ad when the app comes
 * back to the foreground. onCreate keeps the application context in a static field and gives
 * WebView a per-process data directory outside the main process. It also runs AppUtils setup and
 * reads the "splash" preference to decide whether to observe process lifecycle events and create a
 * SplashAdManager. While splash is enabled and no ad is showing, each started activity is
 * remembered in currentActivity. The ON_START handler passes that activity to the manager, which
 * shows a loaded ad or starts loading one. Many public static fields hold state shared with other
 * screens.
 */
package revised.standard.version.catholic.edition;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.lang.reflect.Field;
import java.util.Date;

import util.AppUtils;
import util.Analytics;

public class RebekahEverlas extends androidx.multidex.MultiDexApplication
        implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private final Analytics analytics = Analytics.INSTANCE;
    private final AppUtils appSettings = AppUtils.INSTANCE;
    /**
     * Set in onCreate. getAppContext and getBookCount read through it, so they need onCreate to
     * have run first.
     */
    private static Context appContext;
    public SplashAdManager splashManager;
    private int activityFlag;
    public static int lastReaderOrientation;
    public static boolean adsDisabled;
    public static boolean isFirstLaunch;
    public static boolean isMobileAdsReady;
    public static boolean isAudienceNetworkReady;
    public static boolean isNetworkReady;
    public static boolean isSplashCreated;
    public static boolean isDarkTheme;
    public static boolean isPremiumUser;
    public static boolean isRated;
    public static boolean isSyncing;
    public static boolean isReaderResumed;
    public static boolean isSplashEnabled;
    public static boolean hasSplashManager;
    public static boolean isFullscreenAdShown;
    public static boolean isAdLoadFinished;
    public static String currentLanguage;
    public static int splashStoppedFlag;
    public static int favoriteCount;
    public static int noteCount;
    public static int lastChapter;
    public static int lastBook;
    public static int readerCreateCount;
    public static int backPressCount;
    public static int historyLimit;
    private Activity currentActivity;

    public static Context getAppContext() {
        return RebekahEverlas.appContext;
    }

    /** The number of books, as the home grid stored it under "bookTotal" (0 before it loaded). */
    public static int getBookCount() {
        return appContext.getSharedPreferences("BiblePreferences", 0).getInt("bookTotal", 0);
    }

    /**
     * Finds this process's name by matching its pid among the running processes. Returns null when
     * the context, the ActivityManager or its process list is null, or when no entry matches.
     */
    private String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager
                = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        java.util.List<ActivityManager.RunningAppProcessInfo> processes
                = (manager != null) ? manager.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == android.os.Process.myPid()) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    public int getActivityFlag() {
        return activityFlag;
    }

    /**
     * Delegates to splashManager, which is created only when splash was enabled during onCreate.
     * The callback runs after the ad closes or fails to show, or right away if no fresh ad is
     * loaded.
     */
    public void showSplash(Activity activity, AdCallback callback) {
        splashManager.showFullscreenAd(activity, callback);
    }

    public void setActivityFlag(int activityFlag) {
        this.activityFlag = activityFlag;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Records the target activity for the next foreground ad. Nothing is recorded while an ad
        // is on screen, so the ad's own activity never replaces the recorded one. isSplashEnabled
        // is tested before splashManager is touched.
        if (isSplashEnabled && !splashManager.isShowing) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Registering here lets onActivityStarted see every activity started in this process.
        registerActivityLifecycleCallbacks(this);
        RebekahEverlas.appContext = getApplicationContext();
        int version = Build.VERSION.SDK_INT;
        // From Android P, WebView data cannot be shared across processes, so every process other
        // than the main one gets a data directory suffix named after it. An unknown name (null) is
        // taken as the main process, the only one the manifest declares.
        String processName = getProcessName(this);
        if (version >= Build.VERSION_CODES.P) {
            if (processName != null && !getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        // Main-process setup runs when the process name equals the package name or is unknown.
        if (processName == null || processName.equals(RebekahEverlas.appContext.getPackageName())) {
            appSettings.initialize(RebekahEverlas.appContext.getApplicationContext());
            appSettings.applyNightMode(RebekahEverlas.appContext.getApplicationContext());
        }
        // Splash is on unless the stored "splash" int is 0. When the key is absent, the default
        // comes from parsing a string resource with parseInt, which throws if the text is not
        // numeric.
        isSplashEnabled = (RebekahEverlas.appContext
                .getSharedPreferences("BiblePreferences", 0)
                .getInt("splash", Integer.parseInt(getString(R.string.htestimOverla)))) != 0;

        appSettings.initialize(RebekahEverlas.appContext);

        if (isSplashEnabled) {
            // The observer gets ON_START when the app's first activity starts after all of them
            // had stopped, and that call lands in onMoveToForeground.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            splashManager = new SplashAdManager();
        }

        // Below Android S, reflection sets the framework's private sHasPermanentMenuKey on this
        // ViewConfiguration to false, so the device is treated as having no hardware menu key. Any
        // reflection failure is swallowed.
        if (version < Build.VERSION_CODES.S) {
            try {
                ViewConfiguration config = ViewConfiguration.get(
                        this);
                Field menuKeyField = ViewConfiguration.class
                        .getDeclaredField("sHasPermanentMenuKey");

                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            } catch (Exception ignored) {
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        if (isSplashEnabled) {
            // Passes the activity recorded by onActivityStarted and then clears it, so each
            // recorded activity is used for at most one attempt.
            splashManager.showSplashAd(currentActivity);
            currentActivity = null;
        }
    }

    /**
     * Called when the full-screen ad flow ends: after the ad is dismissed, after a failed show, or
     * at once when no fresh ad is loaded.
     */
    public interface AdCallback {
        void onComplete();
    }

    /**
     * Holds at most one app-open ad and its load time. isLoading stops overlapping loads, and
     * isShowing stops a second show while one ad is on screen.
     */
    private class SplashAdManager {
        private final String splashAdUnitId;
        private AppOpenAd loadedAd;
        private boolean isLoading;
        private boolean isShowing;
        private long loadedTime;

        public SplashAdManager() {
            splashAdUnitId = appContext.getResources()
                    .getString(R.string.ftogethEimqg);
            loadedAd = null;
            isLoading = false;
            isShowing = false;
            // Records in the static hasSplashManager that a manager has been created.
            hasSplashManager = true;
            loadedTime = 0;
        }

        /**
         * True when fewer than the given hours have passed since loadedTime. With hours = 4 the
         * window is 14,400,000 ms. A loadedTime of 0, before any load, makes this false.
         */
        private boolean isAdFresh(long hours) {
            return (new Date().getTime() - loadedTime) < (hours * 3600000);
        }

        private void loadAd(Context context) {
            // An ad older than four hours counts as not loaded, so a new load replaces it.
            if (isLoading || isAdLoaded()) {
                return;
            }

            isLoading = true;
            AdRequest.Builder builder
                    = new AdRequest.Builder();
            builder.setHttpTimeoutMillis(10000);
            AdRequest adRequest = builder.build();
            // The load is asynchronous. Either callback clears isLoading and sets
            // isAdLoadFinished.
            AppOpenAd.load(context, splashAdUnitId, adRequest, 1,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            analytics.logEvent(context, "Admob", "Splash",
                                    "Error: " +
                                            loadAdError.getMessage());
                            // Clearing isLoading lets a later showFullscreenAd call start a new
                            // load.
                            isLoading = false;
                            isAdLoadFinished = true;
                        }

                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            loadedAd = ad;
                            isLoading = false;
                            isAdLoadFinished = true;
                            // Starts the four-hour freshness window that isAdLoaded checks.
                            loadedTime = new Date().getTime();
                        }
                    });
        }

        private void showSplashAd(Activity activity) {
            // Uses a no-op callback, since the foreground path has nothing to continue after the
            // ad.
            showFullscreenAd(activity, () -> {
            });
        }

        private void showFullscreenAd(Activity activity, AdCallback callback) {
            if (isShowing) return;
            // With no fresh ad, the caller is released at once and a load starts for the next
            // foreground event.
            if (!isAdLoaded()) {
                callback.onComplete();
                loadAd(activity);
                return;
            }

            // Dismissal and a failed show both drop the ad and clear isShowing, so a new ad can
            // load and show. The caller's callback runs in both cases.
            loadedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    loadedAd = null;
                    isShowing = false;
                    isAdLoadFinished = false;
                    callback.onComplete();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    loadedAd = null;
                    isShowing = false;
                    callback.onComplete();
                    isAdLoadFinished = false;
                    analytics.logEvent(appContext, "Admob", "FullScreen", "Error: " +
                            adError.getMessage());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    isFullscreenAdShown = true;
                    isAdLoadFinished = false;
                }
            });

            // Set before show, so activities that start while the ad is up are not recorded by
            // onActivityStarted.
            isShowing = true;
            loadedAd.show(activity);
        }

        private boolean isAdLoaded() {
            return loadedAd != null && isAdFresh(4);
        }
    }
}
