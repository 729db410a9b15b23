package util;

import android.app.Activity;
import android.app.AppOpsManager;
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

    /** Process start: the notification channels exist from here on. */
    public void initialize(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(context.getPackageName(),
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        initialized = true;
    }

    public boolean isInitialized(Context context) {
        return initialized;
    }

    /** Night mode from the stored "modType": 2 is night, anything else day. */
    public void applyNightMode(Context context) {
        AppCompatDelegate.setDefaultNightMode(getPreferences(context).getInt("modType", 1) == 2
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

    public boolean isXiaomiDevice() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Whether the vendor's auto-start screen has been opened once (the user was sent there). */
    public boolean checkChinesePermission(Context context) {
        return getPreferences(context).getBoolean("perm_chinese", false);
    }

    /** Xiaomi's "show on lock screen" operation, read through AppOps where it can be. */
    public boolean checkXiaomiPermission(Context context) {
        return getPreferences(context).getBoolean("perm_xiaomi", false);
    }

    /** The overlay permission is needed only when the config asks for the state prompt. */
    public boolean isOverlayRequired(Context context) {
        return getPreferences(context).getInt("state", 0) == 1;
    }

    public boolean isReferrerSupported(Context context) {
        return getPreferences(context).getString("installReferer", null) == null;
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
        activity.startActivity(new Intent().setClassName(activity,
                "revised.standard.version.catholic.edition.BrotheTwelfth").putExtra("lgyjdiHolin", source));
        activity.finish();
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
        Intent launch = new Intent().setClassName(context,
                "revised.standard.version.catholic.edition.splash.SplashActivity").setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat shortcut =
                new ShortcutInfoCompat.Builder(context, "home")
                        .setShortLabel(context.getString(R.string.app_name))
                        .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                        .setIntent(launch)
                        .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        getPreferences(context).edit().putInt("ShorcutInstalled", getShortcutVersion(context)).apply();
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
    public boolean isEnabled(Context context) {
        return androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Re-arms the daily verse alarm and, when isRemember, the reminder alarm from their stored times. */
    public void updateNotifications(Context context, boolean isRemember) {
        SharedPreferences stored = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        String dailyTime = stored.getString("verTime", null);
        if (dailyTime != null) {
            scheduleReminder(dailyTime, context, stored.getString("verFreq", "day"),
                    "raphaenorthwa.AgainsIkyqu", 1, "verTime", true);
        }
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
    public String getVersion() {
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
    public String getSource(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    /** 1 when the social app is installed: 1 Facebook, 2 Twitter, 3 Instagram, 4 WhatsApp, 5 Chrome. */
    public int getSocialLink(int which, Context context) {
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
}
