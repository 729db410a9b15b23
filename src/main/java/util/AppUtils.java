package util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import revised.standard.version.catholic.edition.BrotheTwelfth;
import revised.standard.version.catholic.edition.fastedoverto.DisposEscap;
import revised.standard.version.catholic.edition.splash.SplashActivity;
import revised.standard.version.catholic.edition.activities.ChapterActivity;
import revised.standard.version.catholic.edition.forwaleast.VucgyCarrie;
import revised.standard.version.catholic.edition.R;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

/**
 * Shared helpers of the screens, services and receivers: stored preferences, device checks,
 * window style and process-wide state.
 */
public enum AppUtils {
    INSTANCE;

    /** Vendor screens where the user lets the app start by itself. */
    public final Intent[] settingsIntents = {
            new Intent().setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity")),
            new Intent().setComponent(new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),
            new Intent().setComponent(new ComponentName("com.letv.android.letvsafe",
                    "com.letv.android.letvsafe.AutobootManageActivity")),
    };

    private boolean initialized;
    private boolean appVisible;

    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
    }

    /** Process start: the notification channels exist and the scheduled alarms are armed from here on. */
    public void initialize(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(context.getPackageName(),
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        armAlarms(context);
        initialized = true;
    }

    /**
     * Arms the daily verse (action 1) when the user agreed, at the time and frequency chosen in
     * settings or else the settings' defaults ("never" stays cancelled), and the daily refresh
     * (action 2). Nothing is stored, so a choice made in settings is never moved.
     */
    private void armAlarms(Context context) {
        SharedPreferences stored = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        if (getPreferences(context).getBoolean("isUpgraded", false)) {
            scheduleReminder(stored.getString("verTime", getDefaultTime()), context,
                    stored.getString("verFreq", "day"), "raphaenorthwa.AgainsIkyqu", 1, "verTime", false);
        }
        scheduleReminder(getDefaultTime(), context, "day", "raphaenorthwa.AgainsIkyqu", 2, "refreshTime", false);
    }

    public boolean isInitialized(Context context) {
        return initialized;
    }

    /** Night mode from the stored "modType": MODE_NIGHT_YES is night, anything else day. */
    public void applyNightMode(Context context) {
        AppCompatDelegate.setDefaultNightMode(getPreferences(context).getInt("modType",
                AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    public void setAppVisible(Context context, boolean visible) {
        appVisible = visible;
    }

    public boolean isAppActive(Context context) {
        return appVisible;
    }

    /** A finished screen no longer counts as showing the app. */
    public void setActive(boolean active, Activity activity) {
        appVisible = active;
    }

    public void applyWindowStyle(Context context, Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
    }

    public void applyFontScale(Activity activity, Configuration configuration, float scale) {
        configuration.fontScale = scale;
        activity.getResources().updateConfiguration(configuration,
                activity.getResources().getDisplayMetrics());
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Ads show online, and only to users who have not bought the app. */
    public boolean shouldShowAds(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return isNetworkAvailable(context) && !prefs.getBoolean("isPurchased", false)
                && !prefs.getBoolean("rbitumenBusya", false);
    }

    public boolean isXiaomiDevice() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Whether the vendor's auto-start screen has been opened once (the user was sent there). */
    public boolean checkChinesePermission(Context context) {
        return getPreferences(context).getInt("chinesePermission", 0) == 1;
    }

    /** Whether the Xiaomi permission screen has been opened once (the user was sent there). */
    public boolean checkXiaomiPermission(Context context) {
        return getPreferences(context).getBoolean("perm_xiaomi", false);
    }

    /** The overlay permission is needed only when the config asks for the state prompt. */
    public boolean isOverlayRequired(Context context) {
        return getPreferences(context).getInt("state", 0) == 1;
    }

    /** The install referrer is still to be fetched: none is stored under "installReferer" yet. */
    public boolean shouldFetchReferrer(Context context) {
        return getPreferences(context).getString("installReferer", null) == null;
    }

    /** First step of the card's ad chain, from the config's "natives": 0 clear then Facebook
     *  native, 1 Facebook native, 2 AdMob native, 3 web banner, 4 AdMob banner. */
    public Integer getBannerType(Context context) {
        return getPreferences(context).getInt("natives", 1);
    }

    /** The config's "nat": 1 loads an AdMob native ad, anything else the AdMob banner. */
    public int getAdmobNativeMode(Context context) {
        return getPreferences(context).getInt("nat", 1);
    }

    /** Facebook's ads (and the Facebook share target) are used once Audience Network is set up. */
    public boolean isFacebookEnabled(Context context) {
        return com.facebook.ads.AudienceNetworkAds.isInitialized(context);
    }

    /** Windows opened by the web banner are followed while the config allows interstitials. */
    public boolean isPopupWindowEnabled(Context context) {
        return getPreferences(context).getInt("inters", 1) != 0;
    }

    /** Opens a link outside the app. */
    public void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ignored) {
        }
    }

    /** Binds an AdMob native ad to the asset views of a native ad layout (ids ad_headline,
     *  ad_body, ad_call_to_action, ad_icon, ad_media); withMedia also binds the media view. */
    public void populateNativeAdView(com.google.android.gms.ads.nativead.NativeAd nativeAd,
                                     com.google.android.gms.ads.nativead.NativeAdView adView, boolean withMedia) {
        android.widget.TextView headline = adView.findViewById(R.id.ad_headline);
        android.widget.TextView body = adView.findViewById(R.id.ad_body);
        android.widget.Button action = adView.findViewById(R.id.ad_call_to_action);
        android.widget.ImageView icon = adView.findViewById(R.id.ad_icon);
        if (headline != null) {
            headline.setText(nativeAd.getHeadline());
            adView.setHeadlineView(headline);
        }
        if (body != null) {
            body.setText(nativeAd.getBody());
            adView.setBodyView(body);
        }
        if (action != null) {
            action.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(action);
        }
        if (icon != null && nativeAd.getIcon() != null) {
            icon.setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.setIconView(icon);
        }
        com.google.android.gms.ads.nativead.MediaView media = adView.findViewById(R.id.ad_media);
        if (withMedia && media != null) {
            adView.setMediaView(media);
        }
        adView.setNativeAd(nativeAd);
    }

    /** Height in px kept free beside an AdMob banner (a standard banner's 50 dp). */
    public int getAdMargin(Context context) {
        return Math.round(50 * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** Verse size in sp: the base size (from the space the screen has) grows for short texts,
     *  up to three times, and shrinks back to the base as the text nears or passes 200
     *  characters. */
    public float getFittedTextSize(int baseSp, String text) {
        int length = Math.max(text == null ? 0 : text.length(), 1);
        float size = baseSp * 200f / length;
        return Math.max(baseSp, Math.min(size, baseSp * 3f));
    }

    /** The card background of that index (getBgId / the stored imgBg). */
    public android.graphics.drawable.Drawable getBackgroundDrawable(Context context, int index) {
        return ContextCompat.getDrawable(context, getBgResource(context, index));
    }

    /** Leaving a daily verse card that was opened on its own goes on to the home screen. */
    public void handleDailyExit(Context context, String source) {
        Intent intent = new Intent(context, BrotheTwelfth.class);
        intent.putExtra("lgyjdiHolin", source);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public boolean isInstagramEnabled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The view as drawn on screen, or null before it has a size. */
    public android.graphics.Bitmap getBitmapFromView(android.view.View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        if (view.getBackground() == null) {
            canvas.drawColor(android.graphics.Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Saves a share picture as cache/images/[folder/]fileName.png (or .jpg when png is false) and
     * returns a content Uri other apps can read (FileProvider "package.fileprovider"); null when
     * there is no picture (no bitmap, or showImage false) or it cannot be written. The title and
     * description name the picture for the caller; a cache file keeps no metadata.
     */
    public android.net.Uri saveShareImage(Context context, android.graphics.Bitmap bitmap, boolean showImage,
                                          String title, String description, String fileName,
                                          String folder, boolean png) {
        if (!showImage || bitmap == null) {
            return null;
        }
        java.io.File dir = new java.io.File(new java.io.File(context.getCacheDir(), "images"),
                folder == null ? "" : folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        java.io.File file = new java.io.File(dir, fileName + (png ? ".png" : ".jpg"));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(png ? android.graphics.Bitmap.CompressFormat.PNG
                    : android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
        } catch (java.io.IOException e) {
            return null;
        }
        return androidx.core.content.FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", file);
    }

    /** Default time of the daily verse, "H:M". */
    public String getDefaultTime() {
        return "9:0";
    }

    /**
     * Sets (or, for "never", cancels) the repeating alarm that sends action String.valueOf(action)
     * to the receiver package + "." + receiver: 1 daily verse, 2 refresh, 3 reading reminder. The first time
     * is the next hh:mm ("H:M", padded or not); freq "day" (also "" and unknown values), "week",
     * "2days", "half" (12 h) or "2weeks". With store, the time goes to timeKey and the frequency
     * to timeKey with "Time" replaced by "Freq" in the default preferences (verTime/verFreq,
     * rememberTime/rememberFreq); for action 3 the int "isRemember" the receivers read is written,
     * for action 1 (not "never") the "isUpgraded" flag the daily verse receiver needs.
     */
    public void scheduleReminder(String time, Context context, String freq, String receiver, int action,
                                 String timeKey, boolean store) {
        if (freq == null) {
            freq = "";
        }
        if (store) {
            android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(timeKey, time)
                    .putString(timeKey.replace("Time", "Freq"), freq)
                    .apply();
        }
        if (action == 3) {
            getPreferences(context).edit().putInt("isRemember", freq.equals("never") ? 0 : 1).apply();
        } else if (action == 1 && !freq.equals("never")) {
            // The daily verse receiver posts only for "isUpgraded": choosing a frequency asks for it.
            getPreferences(context).edit().putBoolean("isUpgraded", true).apply();
        }
        Intent intent = new Intent(String.valueOf(action));
        intent.setClassName(context, context.getPackageName() + "." + receiver);
        int flags = android.app.PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= android.app.PendingIntent.FLAG_IMMUTABLE;
        }
        android.app.PendingIntent pending = android.app.PendingIntent.getBroadcast(context, action, intent, flags);
        android.app.AlarmManager alarms =
                (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarms == null) {
            return;
        }
        if (freq.equals("never")) {
            alarms.cancel(pending);
            return;
        }
        long interval;
        switch (freq) {
            case "week":
                interval = 7 * android.app.AlarmManager.INTERVAL_DAY;
                break;
            case "2days":
                interval = 2 * android.app.AlarmManager.INTERVAL_DAY;
                break;
            case "half":
                interval = android.app.AlarmManager.INTERVAL_HALF_DAY;
                break;
            case "2weeks":
                interval = 14 * android.app.AlarmManager.INTERVAL_DAY;
                break;
            default:
                interval = android.app.AlarmManager.INTERVAL_DAY;
                break;
        }
        String[] parts = time.split(":");
        java.util.Calendar when = java.util.Calendar.getInstance();
        when.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
        when.set(java.util.Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
        when.set(java.util.Calendar.SECOND, 0);
        when.set(java.util.Calendar.MILLISECOND, 0);
        if (when.getTimeInMillis() <= System.currentTimeMillis()) {
            when.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        alarms.setRepeating(android.app.AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), interval, pending);
    }

    /** Turns the daily reading reminder (action 3) on, at the stored "rememberTime" or the default time. */
    public void setRememberEnabled(Context context, boolean keepStoredTime) {
        String time = android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getString("rememberTime", getDefaultTime());
        if (!keepStoredTime || time.equals("00:00")) {
            time = getDefaultTime();
        }
        scheduleReminder(time, context, "day", "raphaenorthwa.AgainsIkyqu", 3, "rememberTime", true);
    }

    /** The settings' toolbar switch (default on). */
    public boolean isToolbarEnabled(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_toolbar", true);
    }

    /** Starts the notification toolbar service (a foreground service from Android O). */
    public void startToolbarService(Context context) {
        Intent intent = new Intent(context, DisposEscap.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /** A permission request answered to the fragment, with the home screen's rationale texts. */
    public permissions.PermissionRequest createPermissionRequest(Context context,
                                                                 androidx.fragment.app.Fragment fragment,
                                                                 int requestCode, String permission) {
        return new permissions.PermissionRequest.Builder(fragment, requestCode, permission)
                .setRationale(context.getString(R.string.lblottedFysdw))
                .setPositiveButtonText(context.getString(R.string.testabliAscri))
                .setNegativeButtonText(context.getString(R.string.vfailsReplie))
                .setTheme(R.style.ashalmaTakin)
                .build();
    }

    /** Opens the system screen for drawing over other apps; the fragment gets the result. */
    public void requestOverlayPermission(Context context, androidx.fragment.app.Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    android.net.Uri.parse("package:" + context.getPackageName()));
            try {
                fragment.startActivityForResult(intent, 45);
            } catch (android.content.ActivityNotFoundException ignored) {
            }
        }
    }

    /** Readable name of a language code ("de" gives "German"); other text is returned as is. */
    public String getLanguageName(String code) {
        if (code == null) {
            return "";
        }
        String name = new Locale(code.trim()).getDisplayLanguage();
        return name == null || name.isEmpty() || name.equalsIgnoreCase(code.trim()) ? code : name;
    }

    public String getLocale() {
        return Locale.getDefault().toString();
    }

    public String encode(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** What the config request tells the backend about this install. */
    public String buildRequestData(Context context) {
        JSONObject data = new JSONObject();
        try {
            data.put("package", context.getPackageName());
            data.put("language", getLocale());
            data.put("sdk", Build.VERSION.SDK_INT);
            data.put("runs", getPreferences(context).getInt("timesApp", 0));
        } catch (JSONException ignored) {
        }
        return data.toString();
    }

    /** A splash brought back after it was stopped goes on to the screen it leads to. */
    public void showScreen(Activity activity, String source) {
        activity.startActivity(new Intent(activity, BrotheTwelfth.class).putExtra("lgyjdiHolin", source));
        activity.finish();
    }

    /** Services the user left on (the notification toolbar) run again from the app's start. */
    public void initServices(Context context) {
        if (isToolbarEnabled(context)) startToolbarService(context);
    }

    /** Keeps the backend's cookies across the app's requests. */
    public void prepareNetwork(Context context) {
        if (!(java.net.CookieHandler.getDefault() instanceof java.net.CookieManager)) {
            java.net.CookieHandler.setDefault(new java.net.CookieManager());
        }
    }

    /** A launcher start on top of a running task goes back to that task instead. */
    public boolean shouldExit(Activity activity) {
        Intent intent = activity.getIntent();
        return !activity.isTaskRoot() && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(intent.getAction());
    }

    /** Asked once: whether the daily verse notification should be set up ("isUpgraded" not stored yet). */
    public boolean shouldShowStartupDialog(Context context) {
        return !getPreferences(context).contains("isUpgraded");
    }

    /** Asks for the daily verse notification; the answer is stored as "isUpgraded". */
    public void showStartupDialog(Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        final SharedPreferences preferences = getPreferences(context);
        new AlertDialog.Builder(context)
                .setMessage(R.string.home_startup_message)
                .setPositiveButton(R.string.home_exit_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean("isUpgraded", true).apply();
                        armAlarms(context);
                    }
                })
                .setNegativeButton(R.string.home_exit_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean("isUpgraded", false).apply();
                    }
                })
                .show();
    }

    /**
     * The rate dialog of one place ("tool": home, "dial": chapters). Rating or "never" stores
     * rateMeTool / rateMeCall = 1 so that place asks no more; "later" only closes it.
     */
    public Dialog showRateDialog(Context context, String kind) {
        return showRatePrompt(context, "dial".equals(kind) ? "rateMeCall" : "rateMeTool");
    }

    /** The promo (rate now) dialog can be shown while the store can be reached. */
    public boolean canShowPromoDialog(Context context) {
        return isNetworkAvailable(context);
    }

    /** The promo dialog: rate the app now; rating or "never" stores rateMeNow = 1. */
    public Dialog showPromoDialog(Context context, Activity activity) {
        return showRatePrompt(activity, "rateMeNow");
    }

    private Dialog showRatePrompt(final Context context, final String doneKey) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        final SharedPreferences preferences = getPreferences(context);
        return new AlertDialog.Builder(context)
                .setTitle(R.string.home_rate_title)
                .setMessage(R.string.home_rate_message)
                .setPositiveButton(R.string.home_rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putInt(doneKey, 1).apply();
                        rateApp(context);
                    }
                })
                .setNeutralButton(R.string.home_rate_later, null)
                .setNegativeButton(R.string.home_rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putInt(doneKey, 1).apply();
                    }
                })
                .show();
    }

    /** Opens the app's store page: the store app if there is one, else the web page. */
    public void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /** Fades the view in over ms milliseconds. */
    public void animateView(View view, int ms) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(ms).start();
    }

    /** The chapter last opened in that book (pref "last" + name), null when none was. */
    public String getLastChapter(Context context, String bookName) {
        return getPreferences(context).getString("last" + bookName, null);
    }

    public boolean getMainFlag(Context context) {
        return getPreferences(context).getBoolean("mainFlag", false);
    }

    public void setMainFlag(Context context, boolean value) {
        getPreferences(context).edit().putBoolean("mainFlag", value).apply();
    }

    /** The home-screen shortcut's version, set by the config ("shortcut"); 0 means none. */
    public int getShortcutVersion(Context context) {
        return getPreferences(context).getInt("shortcut", 0);
    }

    public boolean canInstallShortcut(Context context) {
        return getShortcutVersion(context) != 0
                && ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    /** Pins a launcher shortcut to the app and stores its version as "ShorcutInstalled". */
    public void installShortcut(Context context) {
        Intent launch = new Intent(context, SplashActivity.class).setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat shortcut =
                new ShortcutInfoCompat.Builder(context, "home")
                        .setShortLabel(context.getString(R.string.app_name))
                        .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                        .setIntent(launch)
                        .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        getPreferences(context).edit().putInt("ShorcutInstalled", getShortcutVersion(context)).apply();
    }

    /** Push registration is due when no token is stored or the app's version changed since. */
    public boolean shouldRefresh(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs.getString("registration_id", "").isEmpty()
                || prefs.getInt("appVersion", Integer.MIN_VALUE) != getAppVersion(context);
    }

    /** Registers this device's push token with the backend again. */
    public void refresh(Context context) {
        revised.standard.version.catholic.edition.prudencbringi.ShephReward.getInstance().registerDevice(context);
    }

    /** Whether the user lets the app post notifications. */
    public boolean areNotificationsEnabled(Context context) {
        return androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Re-arms the daily verse and refresh alarms and, when isRemember, the reminder alarm from its stored time. */
    public void updateNotifications(Context context, boolean isRemember) {
        armAlarms(context);
        SharedPreferences stored = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        String rememberTime = stored.getString("rememberTime", null);
        if (isRemember && rememberTime != null) {
            scheduleReminder(rememberTime, context, stored.getString("rememberFreq", "day"),
                    "raphaenorthwa.AgainsIkyqu", 3, "rememberTime", true);
        }
    }

    /** A random index into the card backgrounds (R.array.card_backgrounds). */
    public int getBgId(Context context) {
        android.content.res.TypedArray backgrounds = context.getResources().obtainTypedArray(R.array.card_backgrounds);
        int count = backgrounds.length();
        backgrounds.recycle();
        return new java.util.Random().nextInt(count);
    }

    /** The drawable of card background `id`; the first one for an index out of range. */
    public int getBgResource(Context context, int id) {
        android.content.res.TypedArray backgrounds = context.getResources().obtainTypedArray(R.array.card_backgrounds);
        int resource = backgrounds.getResourceId(id >= 0 && id < backgrounds.length() ? id : 0, 0);
        backgrounds.recycle();
        return resource;
    }

    public android.graphics.Bitmap loadBitmap(int drawableRes) {
        return android.graphics.BitmapFactory.decodeResource(
                revised.standard.version.catholic.edition.RebekahEverlas.getAppContext().getResources(), drawableRes);
    }

    public int getNotificationIcon() {
        return R.drawable.ic_notification;
    }

    /** A stored text under `name`, else the string resource of that name ("" if none). */
    public String getStringPref(Context context, String name) {
        String stored = getPreferences(context).getString(name, null);
        if (stored != null) return stored;
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public void setToolbarRunning(Context context, boolean running) {
        getPreferences(context).edit().putBoolean("toolbarRunning", running).apply();
    }

    /** Toolbar actions go through the splash when the config's "splash" is on. */
    public boolean isEntryScreenEnabled(Context context) {
        return getPreferences(context).getInt("splash",
                Integer.parseInt(context.getString(R.string.htestimOverla))) != 0;
    }

    /**
     * A stored verse (`bookId|abbrev|chapter|verse|image|chapterCount|bookName|text`) as the readers
     * take it: [0 chapterCount, 1 text, 2 bookId, 3 bookName, 4 verse, 5 chapter, 6 abbrev, 7 image].
     * Empty when nothing is stored.
     */
    public java.util.ArrayList<String> getStringList(Context context, String key) {
        java.util.ArrayList<String> list = new java.util.ArrayList<>();
        String stored = getPreferences(context).getString(key, "");
        if (stored == null || stored.isEmpty()) return list;
        String[] fields = stored.split("\\|", 8);
        for (int index : new int[]{5, 7, 0, 6, 3, 2, 1, 4}) {
            list.add(index < fields.length ? fields[index] : "");
        }
        return list;
    }

    public String getAppName() {
        Context context = revised.standard.version.catholic.edition.RebekahEverlas.getAppContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The Android release the device runs. */
    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The network's country, else the SIM's, else the locale's. */
    public String getCountry(Context context) {
        android.telephony.TelephonyManager telephony =
                (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = null;
        if (telephony != null) {
            country = telephony.getNetworkCountryIso();
            if (country == null || country.isEmpty()) country = telephony.getSimCountryIso();
        }
        if (country == null || country.isEmpty()) country = Locale.getDefault().getCountry();
        return country.toUpperCase(Locale.ROOT);
    }

    /** The app's version code (0 if unknown). */
    @SuppressWarnings("deprecation")
    public int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The package that installed the app ("" when unknown). */
    @SuppressWarnings("deprecation")
    public String getInstallerPackage(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    /** 1 when the social app is installed: 1 Facebook, 2 Twitter, 3 Instagram, 4 WhatsApp, 5 Chrome. */
    public int getSocialAppInstalled(int which, Context context) {
        String[] packages = {"com.facebook.katana", "com.twitter.android", "com.instagram.android",
                "com.whatsapp", "com.android.chrome"};
        if (which < 1 || which > packages.length) return 0;
        try {
            context.getPackageManager().getPackageInfo(packages[which - 1], 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** This install's id: made once, kept under "uid". */
    public String getUserId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = java.util.UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }
    /**
     * Opens the reader at a verse (lists and the verse card). Extras as the reader reads them:
     * Book, Chap, Ver, ChapQuant, BookName, Daily and the launch source lgyjdiHolin.
     */
    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse,
                            int chapterCount, int dailyFlag, String source) {
        Intent intent = new Intent(context, ChapterActivity.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", dailyFlag);
        intent.putExtra("lgyjdiHolin", source);
        context.startActivity(intent);
    }

    /** Store ("str") and video ("vid") entries: shown when the config's "store"/"video" is 1. */
    public boolean isFeatureEnabled(Context context, String feature) {
        return getPreferences(context).getInt("str".equals(feature) ? "store" : "video", 0) == 1;
    }

    /** Opens the store ("str") or video ("vid") link. */
    public void openFeature(Context context, String feature) {
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(context.getString(
                "str".equals(feature) ? R.string.store_url : R.string.video_url)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ignored) {
        }
    }

    /** The ten mark colours in code order: mark code = position + 1 (0 = unmarked). */
    private static final String[] MARK_KEYS = {"xtgducOjsbx", "ovesselSanctu", "pbsitmRulers",
            "bslaugWalk", "pcondemZuris", "pweaponsUfbhg", "amultitComple", "rgyhorGraven",
            "zkingdoPresenc", "jdesiredLachis"};

    /** A short message at the bottom of root ("LONG" shows it longer); kind tells what it is about:
     *  0 copy, 1 favourite, 2 notes, 3 mark, 4 reading aloud. */
    public void showSnackbar(Context context, android.view.View root, String message, String length, int kind) {
        if (root == null) {
            return;
        }
        com.google.android.material.snackbar.Snackbar.make(root, message, "LONG".equals(length)
                ? com.google.android.material.snackbar.Snackbar.LENGTH_LONG
                : com.google.android.material.snackbar.Snackbar.LENGTH_SHORT).show();
    }

    /** Fades row's background from one colour to the other in ms milliseconds (row may be null:
     *  an off-screen row). The row keeps a plain colour background. */
    public void animateRowHighlight(Context context, final android.view.View row, int fromColor, int toColor,
                                    int ms, int flag) {
        if (row == null) {
            return;
        }
        android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofObject(
                new android.animation.ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(ms);
        animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                row.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        row.setBackgroundColor(fromColor);
        animator.start();
    }

    /** The colour resource named by a mark key; the row background for an unknown key. */
    public int getColorFromName(Context context, String colourKey) {
        int id = colourKey == null ? 0
                : context.getResources().getIdentifier(colourKey, "color", context.getPackageName());
        return ContextCompat.getColor(context, id != 0 ? id : R.color.row_background);
    }

    /** Mark code (1..10) stored for a colour key; 0 for an unknown key. */
    public int resolveKey(String colourKey) {
        for (int i = 0; i < MARK_KEYS.length; i++) {
            if (MARK_KEYS[i].equals(colourKey)) {
                return i + 1;
            }
        }
        return 0;
    }

    /** The colour key of a stored mark code; "" for 0 or an unknown code. */
    public String getMarkColorName(int mark) {
        return mark >= 1 && mark <= MARK_KEYS.length ? MARK_KEYS[mark - 1] : "";
    }

    /** The row view shown for that list position, or null when it is not on screen. */
    public android.view.View getListRow(int position, android.widget.ListView list) {
        int index = position - list.getFirstVisiblePosition();
        return index < 0 || index >= list.getChildCount() ? null : list.getChildAt(index);
    }

    /** Text for sharing a verse: "FB" (the link goes separately), "WA" (WhatsApp bold reference)
     *  or "Other" (with the app's store link). */
    public String buildShareText(Context context, String target, String bookName, String chapter,
                                 String verse, String text) {
        String reference = bookName + " " + chapter + ":" + verse;
        String link = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        if ("FB".equals(target)) {
            return "\"" + text + "\" " + reference;
        }
        if ("WA".equals(target)) {
            return "*" + reference + "*\n" + text + "\n\n" + link;
        }
        return reference + "\n" + text + "\n\n" + context.getString(R.string.app_name) + ": " + link;
    }

    /** Opens the verse card screen (VucgyCarrie) for a verse, to share it as a picture. */
    public void shareAsImage(Context context, String source, int chapterCount, String text, String bookName,
                             String verseNumber, int chapter, int bookId, int imageBg) {
        Intent intent = new Intent(context, VucgyCarrie.class);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("v_text", text);
        intent.putExtra("b_name", bookName);
        intent.putExtra("v_number", Integer.parseInt(verseNumber.trim()));
        intent.putExtra("c_number", chapter);
        intent.putExtra("b_id", bookId);
        intent.putExtra("imgBg", imageBg);
        intent.putExtra("lgyjdiHolin", source);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public boolean isWhatsAppAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.whatsapp", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The "reading aloud" hint is shown the first time only (pref "ttsHint"). */
    public boolean shouldShowHint(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences.getBoolean("ttsHint", false)) {
            return false;
        }
        preferences.edit().putBoolean("ttsHint", true).apply();
        return true;
    }

    /** Keeps the list at least minHeight px tall while its rows are rebuilt. */
    public void applyListHeight(android.widget.ListView list, int minHeight) {
        list.setMinimumHeight(minHeight);
    }

    public float getFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale;
    }

    /** Verse text as shown outside the list: its simple HTML markup taken out. */
    public String formatText(String text, String language) {
        return text == null ? "" : android.text.Html.fromHtml(text).toString().trim();
    }

    /** A stored note date ("yyyy-MM-dd HH:mm:ss") in the device's medium date format. */
    public String formatDate(String date) {
        try {
            java.util.Date parsed = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
            return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(parsed);
        } catch (java.text.ParseException | NullPointerException e) {
            return date;
        }
    }

    /** An anchored adaptive banner as wide as the screen. */
    public com.google.android.gms.ads.AdSize getAdSize(Context context, Activity activity) {
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context,
                (int) (metrics.widthPixels / metrics.density));
    }

    /** Starts Audience Network (Facebook ads) unless it already runs. */
    public void initSdk(Context context) {
        if (!com.facebook.ads.AudienceNetworkAds.isInitialized(context)) {
            com.facebook.ads.AudienceNetworkAds.initialize(context);
        }
    }

    /** Starts the Mobile Ads SDK. */
    public void initAdsSdk(Context context) {
        com.google.android.gms.ads.MobileAds.initialize(context,
                new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(
                            com.google.android.gms.ads.initialization.InitializationStatus status) {
                    }
                });
    }
    /**
     * Stores the server's config that MainActivity fetches (the JSON the splash screen also reads)
     * in the preferences under the splash screen's keys; the purchase flag stays the splash screen's. Unreadable
     * input leaves the preferences as they were.
     */
    public void handleServerResponse(String response, Activity activity) {
        String[] keys = {"natives", "inters", "exits", "find", "toolbar", "nat", "state", "store",
                "video", "shortcut", "tool_prompt", "call_prompt", "first_inter", "other_inter",
                "splash", "remember"};
        SharedPreferences.Editor editor = getPreferences(activity).edit();
        try {
            JSONObject obj = new JSONObject(response);
            for (String key : keys) {
                if (obj.has(key)) editor.putInt(key, Integer.parseInt(String.valueOf(obj.get(key))));
            }
            if (obj.has("shop")) editor.putInt("canbuy", Integer.parseInt(String.valueOf(obj.get("shop"))));
            editor.apply();
        } catch (JSONException | NumberFormatException e) {
            Analytics.INSTANCE.logEvent(activity, "Parse json", "Error", String.valueOf(e));
        }
    }
}
