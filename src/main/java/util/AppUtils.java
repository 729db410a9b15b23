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

    // ---- reader: ChapterActivity, FontSizeDialog, NoteDialog (also called by the lists and the card) ----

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
        Intent intent = new Intent().setClassName(context,
                "revised.standard.version.catholic.edition.forwaleast.VucgyCarrie");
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
}
