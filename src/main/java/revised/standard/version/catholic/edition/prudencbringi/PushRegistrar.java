/*
 * Sends a device's push token, together with device, install and preference details, as a JSON
 * POST to a server path built from a string resource, and reports the outcome through
 * RegisterCallback. register creates a RegistrationTask whose constructor does all the work: it
 * reads preferences, fills the payload, creates or restarts the shared Volley queue and enqueues
 * the request tagged with PushRegistrar.class. cancelPending stops that queue and drops every
 * request with the tag. ShephReward calls it from both callback outcomes, so each later register
 * has to restart the queue, and the task does that before adding its request.
 */
package revised.standard.version.catholic.edition.prudencbringi;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import util.AppUtils;

import org.json.JSONObject;

import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.RebekahEverlas;

/**
 * A single-constant enum gives the app one shared registrar.
 */
public enum PushRegistrar {
    INSTANCE;
    /**
     * Made on the first registration and started again by each later one, since cancelPending
     * stops it.
     */
    private static RequestQueue requestQueue;

    /**
     * The request is built and queued inside the RegistrationTask constructor, and the task object
     * is not kept afterwards.
     */
    void register(String token, RegisterCallback callback) {
        RegistrationTask registration = new RegistrationTask(token, callback);
    }

    /**
     * Does nothing before the first registration, because the queue is created lazily. stop halts
     * the queue's dispatchers, and cancelAll then marks every request tagged PushRegistrar.class
     * as canceled so that Volley delivers none of their responses.
     */
    public void cancelPending() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue.cancelAll(PushRegistrar.class);
        }
    }

    private static class RegistrationTask {
        /**
         * Holds the HTTP status of the last response Volley parsed for this task, written on
         * Volley's network dispatcher thread.
         */
        int statusCode;
        RegistrationTask(String token, RegisterCallback callback) {

            AppUtils appInfo = AppUtils.INSTANCE;
            Context context = RebekahEverlas.getAppContext();
            final SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
            // A missing purchase record is sent as an empty billing field, and a missing removeAds
            // flag is sent as 0.
            String invoice = prefs.getString("purchaseInfo", "");
            int ads = prefs.getInt("removeAds", 0);
            // The final endpoint is the resource value followed by push/api-user/, because
            // api-user/ is appended once the payload is filled.
            String baseUrl = context.getResources().getString(R.string.gperisRewar) + "push/";
            JSONObject payload = new JSONObject();
            try {
                payload.put("gcm_regid", token);
                payload.put("name", appInfo.getAppName());
                payload.put("package", context.getPackageName());
                payload.put("version", appInfo.getAndroidVersion());
                payload.put("language", Locale.getDefault().toString());
                payload.put("country", appInfo.getCountry(context));
                payload.put("ver_code", appInfo.getAppVersion(context));
                payload.put("ver_name", appInfo.getVersionName(context));
                payload.put("source", appInfo.getInstallerPackage(context));
                payload.put("billing", invoice);
                // getSocialAppInstalled is asked with selectors 1 to 5, and each answer is stored
                // under its own two-letter key.
                payload.put("fb", appInfo.getSocialAppInstalled(1, context));
                payload.put("tw", appInfo.getSocialAppInstalled(2, context));
                payload.put("ig", appInfo.getSocialAppInstalled(3, context));
                payload.put("wa", appInfo.getSocialAppInstalled(4, context));
                payload.put("ch", appInfo.getSocialAppInstalled(5, context));
                payload.put("ads", ads);
                payload.put("uid", appInfo.getUserId(context));
                // Falls back to * when no install referrer has been saved.
                payload.put("ref", prefs.getString("installReferer", "*"));
                // Boolean checks are sent as 1 or 0 rather than as JSON booleans.
                payload.put("debug", (appInfo.isDebuggable(context)?1:0));
                payload.put("emulator", (appInfo.isEmulator(context)?1:0));
                baseUrl += "api-user/";

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, baseUrl, payload,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                // A null parsed body still counts as success and is reported with
                                // the fixed text "Volley Ok".
                                if (response != null)
                                    callback.onSuccess(response.toString());
                                else
                                    callback.onSuccess("Volley Ok");
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // String.valueOf turns a null error into the text "null" instead
                                // of throwing.
                                callback.onFailure(String.valueOf(error));
                            }
                        }
                ) {
                    @Override
                    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        // Records the status before the superclass parses the body into a
                        // JSONObject.
                        statusCode = response.statusCode;
                        return super.parseNetworkResponse(response);
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<>();
                        // Same content type string that getBodyContentType() returns.
                        params.put("Content-Type", "application/json; charset=utf-8");
                        return params;
                    }

                };
                int MY_SOCKET_TIMEOUT_MS = 12500;
                // Each attempt waits 12.5 s. With 3 retries and a backoff multiplier of 0 the
                // timeout never grows, so there are up to four attempts, about 50 s in all, before
                // onFailure runs.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 3, 0.0f));
                // The tag is what lets cancelPending find and drop this request.
                jsonObjectRequest.setTag(PushRegistrar.class);
                // newRequestQueue starts the queue it creates. Later calls call start() to revive
                // a queue that cancelPending stopped, and start() shuts down any running
                // dispatchers before it launches new ones.
                if (requestQueue == null) requestQueue = Volley.newRequestQueue(RebekahEverlas.getAppContext());
                else requestQueue.start();
                requestQueue.add(jsonObjectRequest);
            } catch (Exception e) {
                // Exceptions thrown while building or queuing the request also reach onFailure.
                callback.onFailure(e.toString());
            }
        }
    }

}
