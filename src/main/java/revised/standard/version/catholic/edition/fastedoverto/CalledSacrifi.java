/*
 * Short-lived activity that applies the stored night-mode setting, logs a settings-opened event,
 * launches ForsooHolof without keeping it in history, and finishes itself.
 */
package revised.standard.version.catholic.edition.fastedoverto;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import revised.standard.version.catholic.edition.BaseActivity;

public class CalledSacrifi extends BaseActivity {
    int modeType;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs was set by BaseActivity.onCreate. A missing "modType" defaults to 1, which is
        // passed on as the AppCompat night-mode value.
        modeType = prefs.getInt("modType", 1);
        AppCompatDelegate.setDefaultNightMode(modeType);

        analytics.logEvent(this, "Settings", "Open", "From notification");
        Intent mainIntent = new Intent(this, ForsooHolof.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        this.startActivity(mainIntent);
        finish();
    }
}
