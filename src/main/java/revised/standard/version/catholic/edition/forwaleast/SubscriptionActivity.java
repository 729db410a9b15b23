/*
 * Runs the subscription purchase screen with a BillingHelper that reports back through this
 * activity's callbacks. onCreate reads the saved purchase flags, creates and initializes the
 * helper, and wires a buy button and a link to the Play subscription page. The buy click calls
 * subscribe only after onBillingInitialized has set billingReady and several more checks pass. A
 * valid purchase is saved to prefs as one encoded, pipe-separated record, and the user is then
 * offered a restart that relaunches SplashActivity and ends the process. The helper is released
 * and set to null in both onPause and onDestroy.
 */
package revised.standard.version.catholic.edition.forwaleast;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.PurchaseInfo;

import billing.BillingHelper;

import revised.standard.version.catholic.edition.BaseActivity;
import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.RebekahEverlas;
import revised.standard.version.catholic.edition.prudencbringi.ShephReward;
import revised.standard.version.catholic.edition.splash.SplashActivity;

public class SubscriptionActivity extends BaseActivity implements BillingHelper.Callback {

    /**
     * Created in onCreate and released and set to null in onPause and onDestroy; the buy handler
     * checks it for null before use.
     */
    private BillingHelper billingProcessor;
    /**
     * Only onBillingInitialized sets this, and it is never reset to false.
     */
    private boolean billingReady;
    /**
     * Static, so it is shared by all instances; each onCreate loads it again from a string
     * resource, and both click handlers read it.
     */
    private static String sku;
    private String deviceId;
    private int fontSize;
    private AppCompatActivity activity;

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        // A null or invalid details object takes the else branch, which logs the error and shows
        // the failure toast.
        if (details!=null && billingProcessor.isValidPurchaseInfo(details)) {
            String purchaseTime = String.valueOf(details.purchaseData.purchaseTime.getTime());
            // The purchase time is written twice: first as the Date's string form, then as epoch
            // milliseconds. autoRenewing becomes "1" or "0", so true ends the record with "|1".
            String purchaseData = details.purchaseData.orderId + "|" + String.valueOf(details.purchaseData.purchaseTime) + "|"+purchaseTime+"|"+details.signature+"|"+details.purchaseData.purchaseToken+"|"+String.valueOf(details.purchaseData.purchaseState)+"|"+(details.purchaseData.autoRenewing ? "1" : "0");

            // The record has nine fields:
            // deviceId|productId|orderId|date|millis|signature|token|state|autoRenewing.
            String result = deviceId + "|" + productId + "|" + purchaseData;

            SharedPreferences.Editor editor = prefs.edit();
            // The isPurchased flag written next is read in onCreate, where it disables the buy
            // button on later visits.
            editor.putString("purchaseInfo", settings.encode(result));
            editor.putBoolean("isPurchased", true);
            editor.apply();

            ShephReward.getInstance().registerDevice(appContext);

            if (analytics != null) analytics.logEvent(appContext, "Subscription", "Result", "Success");

            showRestartDialog();
        } else {

            if (analytics != null) analytics.logEvent(appContext, "Subscription", "Result", "Error: Invalid market");

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrestedBranc), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // String concatenation turns a null Throwable into "Error: null".
        if (analytics != null) analytics.logEvent(appContext, "Subscription", "Result", "Error: "+error);

        Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrestedBranc), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBillingInitialized() {
        billingReady = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.count_appoin);

        RebekahEverlas.backPressCount = 0;
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        activity = this;
        settings.applyWindowStyle(appContext, getWindow());

        if(analytics != null) analytics.logScreen(this,"Subscription");

        sku = appContext.getResources().getString(R.string.nswaddliXayuo);
        String licenseKey = appContext.getResources().getString(R.string.hvrhybDoings);

        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        // A missing or 0 "canbuy" value means false; any nonzero value means true.
        boolean canPurchase = prefs.getInt("canbuy", 0)==0?false:true;
        deviceId = settings.getUserId(appContext);

        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.rvrteoTzobc)));

        // This writes removeAds as 1 every time the screen is created, whether or not anything has
        // been bought.
        prefs.edit().putInt("removeAds", 1).apply();

        // This activity is passed as the callback, so purchase results, errors and readiness all
        // come back to the methods above.
        billingProcessor = new BillingHelper(
                appContext.getApplicationContext(), "YOUR_GOOGLE_PLAY_LICENSE_KEY", licenseKey, this);
        billingProcessor.initialize();

        Button buyButton = (Button) findViewById(R.id.buy);

        if (isPurchased || !canPurchase) buyButton.setEnabled(false);

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each check that fails drops the click silently with no message. The purchase
                // starts only when the helper exists, the network is up, billing has been
                // initialized, the service is available and subscriptions are supported.
                if (billingProcessor != null)
                    if (settings.isNetworkAvailable(appContext)) {
                        if (billingReady)
                            if (BillingHelper.isIabServiceAvailable(appContext.getApplicationContext()))
                                if (billingProcessor.isInitialized())
                                    if (billingProcessor.isSubscriptionSupported())
                                        billingProcessor.subscribe(activity, sku);
                    }
            }
        });

        TextView cancelText = (TextView) findViewById(R.id.mtarshisAveng);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.isNetworkAvailable(appContext)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + sku + "&package=" + appContext.getPackageName()));
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // Setting the field to null after release makes the buy handler's null check skip any
        // later clicks.
        if (billingProcessor != null) {
            billingProcessor.release();
            billingProcessor = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem itemBack) {
        int id = itemBack.getItemId();
        // The home-as-up arrow enabled in onCreate is handled the same as a back press.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(itemBack);
    }

    @Override
    public void onPause() {
        if (billingProcessor != null) {
            billingProcessor.release();
            billingProcessor = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each font size step adds a tenth to the scale. Examples: 0 gives 1.0, 2 gives 1.2, 10
        // gives 2.0.
        float fontScale = (10 + fontSize) / 10f;
        settings.applyFontScale(this, getResources().getConfiguration(), fontScale);

        // Each resume clears the "ExtraData" pref to an empty string.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Offers a restart. Pressing the button schedules a relaunch of SplashActivity, then ends the
     * process.
     */
    private void showRestartDialog() {
        // The dialog is built with the app context, so it is shown only while the activity exists
        // and is not finishing.
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(appContext)
                .inflate(R.layout.jerusa_plague, null);

        Button button = layout.findViewById(R.id.naccordiHaving);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(SubscriptionActivity.this, SplashActivity.class);

                PendingIntent pi;
                // Android 12 (S) and later require a mutability flag on PendingIntents, so
                // FLAG_IMMUTABLE is added only on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    pi = PendingIntent.getActivity(SubscriptionActivity.this, 3432456, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                else
                    pi = PendingIntent.getActivity(SubscriptionActivity.this, 3432456, i, PendingIntent.FLAG_CANCEL_CURRENT);

                // Relaunch the app shortly after the process exits
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                if (mgr != null)
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pi);

                // The alarm is scheduled before this call because nothing in this process runs
                // after System.exit.
                System.exit(0);
            }
        });

        dialog.setContentView(layout);
        // The dialog cannot be cancelled, so the restart button is the only way to close it.
        dialog.setCancelable(false);

        if (activity != null && !activity.isFinishing())
            dialog.show();
    }

}
