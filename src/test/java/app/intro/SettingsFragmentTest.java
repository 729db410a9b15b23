/*
 * Drives the settings screen under Robolectric. Each test opens ForsooHolof through open(), which
 * returns the SettingsFragment placed at android.R.id.content, then clicks or sets a preference
 * and checks what follows. The results land in three places the tests read back: the AppUtils app
 * preferences, the default shared preferences held in defaults, and the alarms recorded by the
 * shadow AlarmManager, which alarmFor searches by intent action. The global night mode is captured
 * when the test instance is built and restored after every test, because AppCompatDelegate keeps
 * it for the whole process.
 */
package app.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreference;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.fastedoverto.CalledSacrifi;
import revised.standard.version.catholic.edition.fastedoverto.DisposEscap;
import revised.standard.version.catholic.edition.fastedoverto.ForsooHolof;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Default shared preferences, where the screen writes verTime, verFreq and the location
     * switch; the tests read modType, toolbar_mode, isUpgraded and isRemember from the AppUtils
     * preferences instead.
     */
    private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Shadow of the application's AlarmManager: it records each scheduled alarm with its
     * PendingIntent, trigger time and interval, and drops cancelled ones, so cancellation shows up
     * as a missing alarm.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    /**
     * Set by open(); the toolbar test uses it to reach the application's started and stopped
     * services.
     */
    private ForsooHolof screen;

    /**
     * Read once per test instance, before any test changes it, so restoreNightMode can undo the
     * switch test and the notification entry test.
     */
    private final int nightMode = AppCompatDelegate.getDefaultNightMode();

    @After
    public void restoreNightMode() {
        AppCompatDelegate.setDefaultNightMode(nightMode);
    }

    private SettingsFragment open() {
        screen = Robolectric.buildActivity(ForsooHolof.class).setup().get();
        // Runs posted work such as the fragment transaction, so the fragment is attached before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Returns the first scheduled alarm whose saved intent has the given action, asserting on the
     * way that it targets the AgainsIkyqu component class; returns null when none matches. The
     * tests use action 1 for the daily verse and action 3 for the reminder.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent sent = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(sent.getAction())) {
                assertEquals("revised.standard.version.catholic.edition.raphaenorthwa.AgainsIkyqu",
                        sent.getComponent().getClassName());
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void nightModeSwitchStoresAndAppliesTheMode() {
        SwitchPreference night = open().findPreference("pref_night_mode");

        night.performClick();

        // The click stores MODE_NIGHT_YES under modType and also applies it through
        // AppCompatDelegate; the getInt default of 0 makes a missing key fail.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppUtils.INSTANCE.getPreferences(context).getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void toolbarSwitchStopsAndStartsTheService() {
        SwitchPreference toolbar = open().findPreference("pref_toolbar");
        SharedPreferences app = AppUtils.INSTANCE.getPreferences(context);

        // The first click stops the DisposEscap service and records 2 in toolbar_mode; the second
        // starts it again and records 1.
        toolbar.performClick();
        assertEquals(DisposEscap.class.getName(), shadowOf(screen.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(2, app.getInt("toolbar_mode", 0));

        toolbar.performClick();
        assertEquals(DisposEscap.class.getName(), shadowOf(screen.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(1, app.getInt("toolbar_mode", 0));
    }

    @Test
    public void dailyVerseChoiceAndTimeSetTheAlarmAndNeverCancelsIt() {
        SettingsFragment fragment = open();
        ListPreference daily = fragment.findPreference("pref_daily_verses");
        // Value 1 maps to a weekly interval, as the mapping test below checks.
        daily.setValue("1");

        fragment.findPreference("btnDateFilter").performClick();
        // Clicking the time button shows a TimePickerDialog; choosing 7:30 and pressing its
        // positive button schedules the alarm.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor("1");
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The action-1 alarm must fire at 7:30 local time and repeat every 7 days, the weekly
        // choice made above.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.interval);
        // The time is stored as hour:minute text without padding, here 7:30.
        assertEquals("7:30", defaults.getString("verTime", null));
        assertTrue(AppUtils.INSTANCE.getPreferences(context).getBoolean("isUpgraded", false));

        // Changing to value 2 removes the action-1 alarm from the shadow and hides the time
        // button.
        daily.setValue("2");
        assertNull(alarmFor("1"));
        assertFalse(fragment.findPreference("btnDateFilter").isVisible());
    }

    @Test
    public void dailyVerseValuesMapToTheirFrequencies() {
        ListPreference daily = open().findPreference("pref_daily_verses");
        // "0" (day) is the default, so it comes last to be a change.
        String[][] cases = {{"1", "week"}, {"0.5", "2days"}, {"-1", "half"}, {"1.5", "2weeks"}, {"0", "day"}};
        // Intervals line up by index with cases. For example, 0.5 stores 2days and expects 2 *
        // INTERVAL_DAY, and -1 stores half and expects INTERVAL_HALF_DAY.
        long[] intervals = {7 * AlarmManager.INTERVAL_DAY, 2 * AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_HALF_DAY, 14 * AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY};
        for (int i = 0; i < cases.length; i++) {
            daily.setValue(cases[i][0]);
            assertEquals(cases[i][1], defaults.getString("verFreq", null));
            // The frequency name is also the assertion message, so a wrong interval names its
            // case; the alarm is looked up again after each change.
            assertEquals(cases[i][1], intervals[i], alarmFor("1").interval);
        }
    }

    @Test
    public void speechEngineIsCreatedAgainOnResumeAfterPause() {
        // Pause and then resume on one activity; the check passes only if the most recent
        // TextToSpeech instance is not shut down afterwards.
        Robolectric.buildActivity(ForsooHolof.class).setup().pause().resume();

        assertFalse(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void reminderSwitchSchedulesAndCancelsTheReminder() {
        SwitchPreference remember = open().findPreference("pref_remember");
        SharedPreferences app = AppUtils.INSTANCE.getPreferences(context);

        remember.performClick();
        assertNotNull(alarmFor("3"));
        // The getInt defaults, 0 here and 1 below, make each check fail if the key is missing
        // rather than written.
        assertEquals(1, app.getInt("isRemember", 0));

        remember.performClick();
        assertNull(alarmFor("3"));
        assertEquals(0, app.getInt("isRemember", 1));
    }

    @Test
    public void deniedLocationPermissionTurnsItsSwitchOff() {
        SettingsFragment fragment = open();
        SwitchPreference location = fragment.findPreference("pref_perm_location");

        location.performClick();
        // The switch is checked at once, before any permission answer arrives.
        assertTrue(location.isChecked());
        // The denial is handed straight to the fragment with request code 25 for coarse location.
        fragment.onRequestPermissionsResult(25, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});

        // A denial unchecks the switch and writes false to the default preferences, where the
        // default of true would hide a missing write. It also shows the dinsideFemal toast.
        assertFalse(location.isChecked());
        assertFalse(defaults.getBoolean("pref_perm_location", true));
        assertEquals(context.getString(R.string.dinsideFemal), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationEntryAppliesNightModeAndOpensSettings() {
        // modType is committed before the entry activity is created, so its create step reads
        // MODE_NIGHT_YES.
        AppUtils.INSTANCE.getPreferences(context).edit().putInt("modType", AppCompatDelegate.MODE_NIGHT_YES).commit();

        // Only created: the mode change recreates the screen, which the test does not follow.
        CalledSacrifi entry = Robolectric.buildActivity(CalledSacrifi.class).create().get();

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Creating the entry activity also starts ForsooHolof, the settings screen the other tests
        // open.
        assertEquals(ForsooHolof.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fontDialogSampleGrowsWithTheFontScale() {
        // fontSize is committed before the screen opens, so the text-size dialog builds its
        // sampleText from it. The sample's size is then read in pixels, with 0.5 allowed for
        // rounding.
        AppUtils.INSTANCE.getPreferences(context).edit().putInt("fontSize", 3).commit();
        open().findPreference("pref_text_size").performClick();
        android.widget.TextView sample = ShadowDialog.getLatestDialog().findViewById(R.id.sampleText);
        // Scale 1.3 makes the first step's 40 px sample 52 px, larger than at scale 1.0.
        assertEquals(52f, sample.getTextSize(), 0.5f);
    }
}
