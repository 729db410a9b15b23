/*
 * Runs the launch screen. onCreate loads cached settings and, when online, sends a Volley request
 * whose JSON reply goes to applyRemoteConfig, which stores it in preferences and fields and then
 * starts the in-app update query. A delayed Runnable on the handler keeps polling until the ad
 * load has finished. It then uses the permission fields filled by checkPermissions and the
 * find/state values to pick target 1 or 2. navigateWithAd may show the splash ad before
 * startTargetActivity opens that target and finishes. onPause cancels the pending Runnable,
 * onResume posts it again, and onStart connects the install referrer client, whose callback saves
 * the referrer string.
 */
package revised.standard.version.catholic.edition.splash;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.Window;
import android.provider.Settings;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import utils.ConfigTask;
import permissions.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

import revised.standard.version.catholic.edition.RebekahEverlas;
import revised.standard.version.catholic.edition.BaseActivity;
import revised.standard.version.catholic.edition.BrotheTwelfth;
import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.forwaleast.IntroActivity;
import revised.standard.version.catholic.edition.prudencbringi.ShephReward;

/**
 * First screen of the app. It starts the remote config fetch and the install-referrer lookup, then
 * after a delay opens either the home screen (BrotheTwelfth) or IntroActivity. The splash ad may be shown before
 * the switch.
 */
public class SplashActivity extends BaseActivity
        implements InstallReferrerStateListener, InstallStateUpdatedListener {

    /**
     * Posts the check Runnable. It holds the activity only through a WeakReference.
     */
    private final ActivityHandler handler;
    /**
     * Read from prefs and forced to true below API 23. When true, onCreate skips the permission
     * check and the router always picks the home screen.
     */
    private boolean neverPermissions;
    /**
     * Persisted count of how many times the intro route was taken.
     */
    private int timesPerm;
    private InstallReferrerClient referrerClient;
    /**
     * Set only after startConnection returns, so the referrer callback ignores a client whose
     * connection was never started here.
     */
    private boolean referrerConnected;
    /**
     * Font size step, turned into a scale in onResume.
     */
    private int fontSize;
    /**
     * The permission results stay false unless checkPermissions runs, and the router reads them as
     * they are.
     */
    private boolean permLocation;
    private boolean permState;
    /**
     * findValue and stateValue are expected to be 0 or 1. They start from prefs, with
     * string-resource defaults, and applyRemoteConfig can overwrite them before the check runs.
     */
    private int findValue;
    private int stateValue;
    private boolean permOverlay;
    /**
     * Created only in applyRemoteConfig on API 21 and up, so it can be null; onDestroy and onStop
     * check for that.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * True only after an immediate update flow has started. It suppresses the showScreen call in
     * onResume.
     */
    private boolean updateStarted;
    /**
     * Always the most recently posted check, so removeCallbacks can cancel whichever one is
     * pending.
     */
    private Runnable checkTask;
    /**
     * Stays null when the device was offline in onCreate.
     */
    private RequestQueue requestQueue;
    /**
     * permChinese and permXiaomi are only checked when the matching device flag is set; otherwise
     * they stay false.
     */
    private boolean permChinese;
    /**
     * Request code passed to startUpdateFlowForResult, which tags the result of the update flow.
     */
    private final int updateRequestCode = 993497755;
    private final int flagValue = 2;
    private boolean isChinese = false;
    private boolean isXiaomi = false;
    private boolean permXiaomi;
    /**
     * A value of 1 allows the splash ad in navigateWithAd. The reply field "splash" updates it.
     */
    private int splashValue;
    /**
     * Counts the polls that had to wait. After five of them, the ad load is treated as finished.
     */
    private int retryCount = 0;
    /**
     * Set when onPause cancels a pending check, so onResume knows it must post one again.
     */
    private boolean checkRemoved;

    // ========== Lifecycle ==========

    public SplashActivity() {
        super();
        // Built in the constructor so the handler exists before onCreate posts the first check.
        this.handler = new ActivityHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.blesse_fruit);
        settings.applyWindowStyle(this.appContext, this.getWindow());
        // Resets the shared stopped flag that onResume tests and marks the splash as created.
        RebekahEverlas.splashStoppedFlag = 0;
        RebekahEverlas.isSplashCreated = true;
        // Below API 23 there are no runtime permissions to request, so the permission path is
        // turned off for good.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            prefs.edit().putBoolean("neverPermissions", true).apply();
        }
        // Read before onResume writes this key again.
        RebekahEverlas.currentLanguage = prefs.getString("hrepentAdjure", "DEFAULT");
        // App start counter, incremented and stored on every creation.
        int appStartCount = prefs.getInt("timesApp", 0);
        appStartCount++;
        prefs.edit().putInt("timesApp", appStartCount).apply();
        timesPerm = prefs.getInt("timesPerm", 0);
        neverPermissions = prefs.getBoolean("neverPermissions", false);
        // Each default is a string resource parsed as an int. A stored value, once present, wins
        // over the default.
        findValue = prefs.getInt("find", Integer.parseInt(getString(R.string.ibodyRejec)));
        stateValue = prefs.getInt("state", Integer.parseInt(getString(R.string.gpyramZcqgb)));
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.rvrteoTzobc)));
        splashValue = prefs.getInt("splash", Integer.parseInt(getString(R.string.htestimOverla)));

        Bundle extras = getIntent().getExtras();
        // The "Action" extra is copied under "ExtraData". getString returns null when that key is
        // absent.
        if (extras != null) {
            String action = extras.getString("Action");
            prefs.edit().putString("ExtraData", action).apply();
        }
        if (analytics != null) analytics.logScreen(this, "Splash");
        // isChinese becomes true as soon as any settings intent resolves to an activity. The loop
        // stops at the first match.
        for (Intent chinese : settings.settingsIntents) {
            if (getPackageManager().resolveActivity(chinese, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                isChinese = true;
                prefs.edit().putBoolean("is_chinese", true).apply();
                break;
            }
        }
        isXiaomi = settings.isXiaomiDevice();
        if (isXiaomi) prefs.edit().putBoolean("is_xiaomi", true).apply();
        settings.initServices(RebekahEverlas.getAppContext());

        // All network work happens only when online. Offline, the config is never fetched, the
        // update query never starts, and routing uses only the cached prefs.
        boolean hasInternet = settings.isNetworkAvailable(this);
        if (hasInternet) {
            if (analytics != null) {
                analytics.init(getApplicationContext());
                analytics.startSession(getApplicationContext());
            }
            settings.prepareNetwork(getApplicationContext());
            // URL built from a resource prefix, the package name and ".json".
            String url = getResources().getString(R.string.gperisRewar) + getPackageName() + ".json";
            StringRequest request = new StringRequest(
                    Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Each character is percent-encoded as its ISO-8859-1 byte, and
                                // those bytes are then decoded as UTF-8. This reads the body's raw
                                // bytes back as UTF-8 text.
                                String encodedResponse = URLEncoder.encode(response, "iso8859-1");
                                String decoded = URLDecoder.decode(encodedResponse, "UTF-8");
                                applyRemoteConfig(decoded);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                analytics.logEvent(SplashActivity.this.appContext, "Message", "Error", String.valueOf(e));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A network error only logs. Cached prefs then drive routing, and no
                            // update check starts.
                            analytics.logEvent(SplashActivity.this.appContext, "Json", "Read", "Error: " + volleyError);
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("request", settings.encode(settings.buildRequestData(appContext)));
                    return params;
                }
            };
            // 12500 ms timeout, zero retries and no backoff: one attempt only.
            request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0F));
            // The tag lets onDestroy cancel this request if it is still pending.
            request.setTag(SplashActivity.class);
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(request);
            ShephReward.getInstance().registerDevice(getApplicationContext());
            new ConfigTask(SplashActivity.this).execute();
        }
        // The first routing check runs 3000 ms after creation.
        if (!updateStarted) scheduleCheck(3000);
        // checkPermissions runs only when a permission is asked for or a device-specific
        // permission is missing; otherwise every perm field stays false.
        if (!neverPermissions) {
            if (findValue == 1 || stateValue == 1
                    || (!settings.checkChinesePermission(appContext) && isChinese)
                    || (!settings.checkXiaomiPermission(appContext) && isXiaomi))
                checkPermissions();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending check so it cannot navigate from a destroyed activity.
        if (handler != null && checkTask != null) handler.removeCallbacks(checkTask);
        if (requestQueue != null) {
            // Stops the queue and drops the tagged config request, so applyRemoteConfig will not
            // run after destroy.
            requestQueue.stop();
            requestQueue.cancelAll(SplashActivity.class);
        }
        settings.setActive(false, this);
        if (appUpdateManager != null) appUpdateManager.unregisterListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // checkRemoved is set only when a check was actually pending to cancel.
        if (handler != null && checkTask != null) {
            handler.removeCallbacks(checkTask);
            checkRemoved = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check removed in onPause is posted again; the first resume keeps onCreate's post.
        if (checkRemoved) {
            checkRemoved = false;
            scheduleCheck(1500);
        }
        // Each font size step adds a tenth to the scale. For example, 2 gives 1.2 and 10 gives 2.0.
        settings.applyFontScale(this, this.getResources().getConfiguration(), (10 + fontSize) / 10f);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored in encoded form; onCreate reads this same key back into RebekahEverlas.currentLanguage.
        editor.putString("hrepentAdjure", settings.encode(settings.getLocale()));
        editor.apply();
        // splashStoppedFlag is 0 from onCreate until the first onStop sets it to 1, so this fires only
        // when returning to a stopped splash with no update flow running.
        if (RebekahEverlas.splashStoppedFlag == 1 && !updateStarted) {
            settings.showScreen(this, "Splash");
        }
        // onResume and onStart can both finish the activity when settings.shouldExit says so.
        if (settings.shouldExit(this)) finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The referrer lookup runs only when settings allows it, on every onStart.
        boolean referrerSupported = settings.shouldFetchReferrer(getApplicationContext());
        if (referrerSupported) {
            referrerClient = InstallReferrerClient.newBuilder(getApplicationContext()).build();
            try {
                referrerClient.startConnection(this);
                referrerConnected = true;
            } finally {
                // Because this is a finally block, the event is logged on every attempt, whether
                // or not startConnection throws.
                if (analytics != null) analytics.logEvent(appContext, "Referer", "Error", "No");
            }
        }
        if (settings.shouldExit(this)) finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Makes the next onResume call showScreen, unless an update flow has started.
        RebekahEverlas.splashStoppedFlag = 1;
        if (appUpdateManager != null) appUpdateManager.unregisterListener(this);
    }

    // ========== Handler ==========

    private static class ActivityHandler extends Handler {
        /**
         * Weak reference so a pending message does not by itself keep the activity reachable.
         */
        private final WeakReference<SplashActivity> ref;

        public ActivityHandler(SplashActivity activity) {
            this.ref = new WeakReference<>(activity);
        }
    }

    // ========== Private methods ==========

    private void scheduleCheck(int delay) {
        // The assignment inside the call keeps checkTask pointing at the Runnable just posted.
        handler.postDelayed(checkTask = new Runnable() {
            @Override
            public void run() {
                boolean shouldWait = false;
                // A premium user never waits; a free user waits until an ad load has finished.
                if (!prefs.getBoolean("rbitumenBusya", false) && !RebekahEverlas.isPremiumUser &&
                        !RebekahEverlas.isAdLoadFinished) {
                    // Example: the run at 3000 ms waits with retryCount 1. Waits 2 to 5 follow at
                    // 1500 ms each, and the fifth sets isAdLoadFinished. The run at 10500 ms then
                    // routes, unless a pause interrupted the chain.
                    retryCount++;
                    if (retryCount > 4) {
                        RebekahEverlas.isAdLoadFinished = true;
                    }
                    shouldWait = true;
                }
                if (!shouldWait) {
                    // Any of these routes to the home screen. find and state come from prefs or the
                    // server: 0 means that permission is not asked for.
                    if ((permLocation && permState && permOverlay && !isChinese && !isXiaomi) ||
                            neverPermissions ||
                            timesPerm >= 2 ||
                            (findValue == 0 && stateValue == 0) ||
                            (findValue == 0 && stateValue == 1 && permState && permOverlay) ||
                            (findValue == 1 && stateValue == 0 && permLocation) ||
                            (permLocation && permState && permOverlay && permChinese && permXiaomi)) {
                        // Target 1 opens the home screen; target 2 opens the intro.
                        navigateWithAd(1);
                    } else {
                        navigateWithAd(2);
                        // The intro route is counted and persisted. Once it has been taken twice,
                        // timesPerm >= 2 always picks the home screen.
                        timesPerm++;
                        prefs.edit().putInt("timesPerm", timesPerm).apply();
                    }
                } else {
                    // Another poll 1500 ms later, until the wait condition clears.
                    scheduleCheck(1500);
                }
            }
        }, delay);
    }

    /**
     * target must be 1 or 2, which startTargetActivity maps to an activity. The splash ad, if
     * shown, delays navigation until its callback.
     */
    private void navigateWithAd(int target) {
        Application app = getApplication();
        // The splash ad is tried only when the config enables it, its manager exists and the
        // Application is RebekahEverlas. Otherwise navigation is immediate.
        if (splashValue == 1 && RebekahEverlas.hasSplashManager) {
            if (app instanceof RebekahEverlas) {
                ((RebekahEverlas) app).showSplash(this, new RebekahEverlas.AdCallback() {
                    @Override
                    public void onComplete() {
                        startTargetActivity(target);
                    }
                });
            } else {
                startTargetActivity(target);
            }
        } else {
            startTargetActivity(target);
        }
    }

    private void checkPermissions() {
        // Both checks use PermissionHelper for the permissions the router tests.
        permLocation = PermissionHelper.hasPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION);
        permState = PermissionHelper.hasPermission(appContext, Manifest.permission.READ_PHONE_STATE);
        // Overlay counts as granted when settings says it is not required. Otherwise it needs API
        // 23 or later and the system overlay grant.
        permOverlay = !settings.isOverlayRequired(appContext) ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && Settings.canDrawOverlays(appContext));
        // Device-specific checks run only for devices flagged in onCreate.
        if (isChinese) permChinese = settings.checkChinesePermission(appContext);
        if (isXiaomi) permXiaomi = settings.checkXiaomiPermission(appContext);
    }

    private void onUpdateStatus(AppUpdateInfo appUpdateInfo) {
        // Only an available update that allows the immediate type starts a flow; any other result
        // clears updateStarted.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE,
                        this, updateRequestCode);
                // Set only when startUpdateFlowForResult did not throw.
                updateStarted = true;
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            updateStarted = false;
        }
    }

    private void startTargetActivity(int target) {
        Intent intent = null;
        // Any target other than 1 or 2 leaves intent null, so nothing is started and the splash
        // stays open.
        if (target == 1) intent = new Intent(this, BrotheTwelfth.class);
        else if (target == 2) intent = new Intent(this, IntroActivity.class);
        if (intent != null) {
            // Every permission and device flag travels to the next screen so it can see what was
            // granted. All of them are false when checkPermissions never ran.
            intent.putExtra("Perm_Location", permLocation);
            intent.putExtra("Perm_State", permState);
            intent.putExtra("Perm_Overlay", permOverlay);
            intent.putExtra("Perm_Chinese", permChinese);
            intent.putExtra("Is_Chinese", isChinese);
            intent.putExtra("Perm_Xiaomi", permXiaomi);
            intent.putExtra("Is_Xiaomi", isXiaomi);
            intent.putExtra("lgyjdiHolin", "Splash");
            startActivity(intent);
            // Finishing removes the splash from the back stack.
            finish();
        }
    }

    // ========== Override methods ==========

    @Override
    public void onStateUpdate(InstallState state) {
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    // ========== Listener callbacks ==========

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Reads the referrer only when the client is ready and this activity started the
        // connection.
        if (referrerClient.isReady() && referrerConnected) {
            if (referrerClient != null) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            // The referrer string is stored as returned under "installReferer".
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            if (response != null) {
                                String encodedPayload = response.getInstallReferrer();
                                if (prefs != null)
                                    prefs.edit().putString("installReferer", encodedPayload).apply();
                            }
                        } catch (RemoteException e) {
                            if (analytics != null)
                                analytics.logEvent(appContext, "Install referer", "Error", String.valueOf(e));
                            e.printStackTrace();
                        }
                        // The connection ends after the single read, whether or not it succeeded.
                        referrerClient.endConnection();
                        break;
                    // These codes have no referrer to read, so the connection simply ends.
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        referrerClient.endConnection();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs on the Volley response. It stores the reply's flags in prefs, updates the splashValue,
     * findValue and stateValue fields that routing reads, and then starts the update query.
     */
    public void applyRemoteConfig(String response) {
        SharedPreferences.Editor editor = prefs.edit();
        try {
            JSONObject obj = new JSONObject(response);
            // An empty object skips parsing, but the update query below still starts.
            if (obj.length() != 0) {
                String run = null;
                String purchased = null;
                String natives = null;
                String inters = null;
                String exits = null;
                String first_inter = null;
                String other_inter = null;
                String splash = null;
                String nat = null;
                String find = null;
                String state = null;
                String toolbar = null;
                String store = null;
                String video = null;
                String shortcut = null;
                String toolPrompt = null;
                String callPrompt = null;
                String remember = null;

                // obj.get throws on a missing key, so reading stops at the first absent key.
                // Example: without "toolbar", run, natives, inters, exits and find are set and
                // every later one stays null.
                try {
                    run = String.valueOf(obj.get("run"));
                    natives = String.valueOf(obj.get("natives"));
                    inters = String.valueOf(obj.get("inters"));
                    exits = String.valueOf(obj.get("exits"));
                    find = String.valueOf(obj.get("find"));
                    toolbar = String.valueOf(obj.get("toolbar"));
                    nat = String.valueOf(obj.get("nat"));
                    state = String.valueOf(obj.get("state"));
                    store = String.valueOf(obj.get("store"));
                    video = String.valueOf(obj.get("video"));
                    shortcut = String.valueOf(obj.get("shortcut"));
                    toolPrompt = String.valueOf(obj.get("tool_prompt"));
                    callPrompt = String.valueOf(obj.get("call_prompt"));
                    first_inter = String.valueOf(obj.get("first_inter"));
                    other_inter = String.valueOf(obj.get("other_inter"));
                    splash = String.valueOf(obj.get("splash"));
                    remember = String.valueOf(obj.get("remember"));
                    purchased = String.valueOf(obj.get("shop"));
                } catch (JSONException e) {
                    if (analytics != null)
                        analytics.logEvent(appContext, "Parse json", "Error", String.valueOf(e));
                    e.printStackTrace();
                }
                if (run != null) {
                    // Only the exact string "1" gives true; any other value stores false.
                    Boolean started = run.equals("1");
                    editor.putBoolean("isPurchased", started).apply();
                }
                // Updating the field as well as prefs lets a check that has not run yet use the
                // new splash setting.
                if (splash != null)
                    splashValue = Integer.parseInt(splash);
                // Each present value is parsed with Integer.parseInt and stored under its own key.
                if (natives != null)
                    editor.putInt("natives", Integer.parseInt(natives)).apply();
                if (inters != null)
                    editor.putInt("inters", Integer.parseInt(inters)).apply();
                if (exits != null)
                    editor.putInt("exits", Integer.parseInt(exits)).apply();
                if (nat != null)
                    editor.putInt("nat", Integer.parseInt(nat)).apply();
                if (store != null)
                    editor.putInt("store", Integer.parseInt(store)).apply();
                if (video != null)
                    editor.putInt("video", Integer.parseInt(video)).apply();
                if (shortcut != null)
                    editor.putInt("shortcut", Integer.parseInt(shortcut)).apply();
                if (toolbar != null)
                    editor.putInt("toolbar", Integer.parseInt(toolbar)).apply();
                if (toolPrompt != null)
                    editor.putInt("tool_prompt", Integer.parseInt(toolPrompt)).apply();
                if (callPrompt != null)
                    editor.putInt("call_prompt", Integer.parseInt(callPrompt)).apply();
                if (first_inter != null)
                    editor.putInt("first_inter", Integer.parseInt(first_inter)).apply();
                if (other_inter != null)
                    editor.putInt("other_inter", Integer.parseInt(other_inter)).apply();
                if (splash != null)
                    editor.putInt("splash", Integer.parseInt(splash)).apply();
                if (remember != null)
                    editor.putInt("remember", Integer.parseInt(remember)).apply();
                // The "shop" value is stored under "canbuy".
                if (purchased != null)
                    editor.putInt("canbuy", Integer.parseInt(purchased)).apply();
                // find and state also update the fields, so the next routing check uses the
                // server's values.
                if (find != null) {
                    editor.putInt("find", Integer.parseInt(find)).apply();
                    findValue = Integer.parseInt(find);
                }
                if (state != null) {
                    editor.putInt("state", Integer.parseInt(state)).apply();
                    stateValue = Integer.parseInt(state);
                }
            }
        } catch (JSONException e) {
            if (analytics != null)
                analytics.logEvent(appContext, "Parse json", "Error", String.valueOf(e));
            e.printStackTrace();
        }
        // The update query needs API 21 and runs after every config reply, parsed or not.
        // onUpdateStatus receives the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                    appUpdateInfo -> onUpdateStatus(appUpdateInfo));
        }
    }
}
