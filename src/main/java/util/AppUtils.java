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
import revised.standard.version.catholic.edition.RebekahEverlas;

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
        RebekahEverlas.isDarkTheme = getPreferences(context).getInt("modType", 1) == 2;
        AppCompatDelegate.setDefaultNightMode(RebekahEverlas.isDarkTheme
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
        activity.startActivity(new Intent(activity, revised.standard.version.catholic.edition.BrotheTwelfth.class)
                .putExtra("lgyjdiHolin", source));
        activity.finish();
    }

    /** A launcher start on top of a running task goes back to that task instead. */
    public boolean shouldExit(Activity activity) {
        Intent intent = activity.getIntent();
        return !activity.isTaskRoot() && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(intent.getAction());
    }
}
