package revised.standard.version.catholic.edition.fastedoverto;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import app.intro.SettingsFragment;
import revised.standard.version.catholic.edition.BaseActivity;

/**
 * Settings screen: an action bar with Up, holding SettingsFragment. The fragment handles the Up
 * item itself (it calls onBackPressed).
 */
public class ForsooHolof extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
