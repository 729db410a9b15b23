/*
 * Tests of the AgainsIkyqu receiver: what actions "1", "2" and "3" post or store, which alarms get
 * armed, and where a notification tap leads. setUp stores a registration token together with the
 * current app version before each test. openThroughSplash is shared by the tap tests: it replays a
 * notification's tap intent into SplashActivity, checks the stored action, then opens the home
 * screen as the splash would and returns the first non-splash screen home starts. Notifications
 * are found by the fixed ids 7351 (daily verse) and 3519 (reminder), and alarms by their intent's
 * action.
 */
package revised.standard.version.catholic.edition.raphaenorthwa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import revised.standard.version.catholic.edition.BrotheTwelfth;
import revised.standard.version.catholic.edition.activities.ChapterActivity;
import revised.standard.version.catholic.edition.fastedoverto.CalledSacrifi;
import revised.standard.version.catholic.edition.fastedoverto.ForsooHolof;
import revised.standard.version.catholic.edition.forwaleast.VucgyCarrie;
import revised.standard.version.catholic.edition.splash.SplashActivity;
import util.AppUtils;
import util.BibleDatabase;

/** The scheduled actions: daily verse ("1"), refresh ("2"), reminder of the last chapter ("3"), and who arms them. */
@RunWith(RobolectricTestRunner.class)
public class AgainsIkyquTest {

    private Application app;
    private SharedPreferences prefs;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = AppUtils.INSTANCE.getPreferences(app);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A registered token for this version: no push registration runs from the receivers.
        prefs.edit().putString("registration_id", "token").putInt("appVersion", AppUtils.INSTANCE.getAppVersion(app)).apply();
    }

    @Test
    public void dailyVersePostsTheVerseAndItsTapOpensTheCardThroughTheSplash() {
        // Action "1" posts nothing without isUpgraded, as dailyVerseNeedsTheUpgradedFlag shows, so
        // this test sets the flag first.
        prefs.edit().putBoolean("isUpgraded", true).apply();
        new AgainsIkyqu().onReceive(app, new Intent("1"));

        // getStringList returns the stored verse reordered as chapterCount, text, bookId,
        // bookName, verse, chapter, abbrev, image. Stored as "50|Jn|1|14|3|21|John|Grace", it
        // yields the notification text John 1:14 "Grace".
        ArrayList<String> verse = AppUtils.INSTANCE.getStringList(app, "dailyVerse");
        assertEquals(8, verse.size());
        Notification notification = shadowOf(notifications).getNotification(7351);
        assertNotNull(notification);
        assertEquals(verse.get(3) + " " + verse.get(5) + ":" + verse.get(4) + " \"" + verse.get(1) + "\"",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Daily", tap.getStringExtra("Action"));
        assertEquals(verse.get(1), tap.getStringExtra("v_text"));
        // b_id comes from the bookId field (index 2), parsed from its string form.
        assertEquals(Integer.parseInt(verse.get(2)), tap.getIntExtra("b_id", 0));

        Intent card = openThroughSplash(tap);
        assertEquals(VucgyCarrie.class.getName(), card.getComponent().getClassName());
        assertEquals(verse.get(1), card.getStringExtra("v_text"));
        assertEquals(Integer.parseInt(verse.get(4)), card.getIntExtra("v_number", 0));
        // imgBg is read with a default of -1, so a missing extra cannot pass by matching an image
        // index of 0.
        assertEquals(Integer.parseInt(verse.get(7)), card.getIntExtra("imgBg", -1));
    }

    /** The launcher stores the tapped action; home, opened by the splash, then opens that action's screen. */
    private Intent openThroughSplash(Intent tap) {
        // create alone is enough for the splash to store the tapped action in "ExtraData"; the
        // test does not wait for its timer.
        Robolectric.buildActivity(SplashActivity.class, tap).create();
        assertEquals(tap.getStringExtra("Action"), prefs.getString("ExtraData", null));
        // setup runs home through create, start and resume with the same extra the splash passes.
        // Home then reads the stored action and starts that action's screen.
        BrotheTwelfth home = Robolectric.buildActivity(BrotheTwelfth.class,
                new Intent(app, BrotheTwelfth.class).putExtra("lgyjdiHolin", "Splash")).setup().get();
        Intent started;
        // Splash launches are skipped, and the first other started activity is returned; an empty
        // queue fails the test.
        while ((started = shadowOf(home).getNextStartedActivity()) != null) {
            if (!started.getComponent().getClassName().equals(SplashActivity.class.getName())) return started;
        }
        throw new AssertionError("home opened nothing");
    }

    @Test
    public void aFreshStartAnsweredYesArmsTheDailyVerseAndTheRefreshAndTheVerseLeadsToSettings() throws Exception {
        // A fresh start shows a dialog; pressing its positive button is the "yes" answer that arms
        // the alarms.
        Robolectric.buildActivity(BrotheTwelfth.class,
                new Intent(app, BrotheTwelfth.class).putExtra("lgyjdiHolin", "Splash")).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Alarms are keyed by their intent's action, so a second alarm with the same action would
        // replace the first in this map.
        Map<String, ShadowAlarmManager.ScheduledAlarm> armed = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            armed.put(shadowOf(alarm.operation).getSavedIntent().getAction(), alarm);
        }
        Calendar daily = Calendar.getInstance();
        daily.setTimeInMillis(armed.get("1").triggerAtTime);
        // The daily verse is expected at 9:00 local time, and the refresh alarm ("2") is expected
        // to repeat once a day.
        assertEquals(9, daily.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, daily.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, armed.get("2").interval);

        // The armed alarm posts the verse; its settings action goes through the trampoline to settings.
        armed.get("1").operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The notification's first action carries the settings intent. It goes to CalledSacrifi
        // with Daily=1, and CalledSacrifi starts ForsooHolof as soon as it is created.
        Intent trampoline = shadowOf(shadowOf(notifications).getNotification(7351).actions[0].actionIntent).getSavedIntent();
        assertEquals(CalledSacrifi.class.getName(), trampoline.getComponent().getClassName());
        assertEquals(1, trampoline.getIntExtra("Daily", 0));
        CalledSacrifi settings = Robolectric.buildActivity(CalledSacrifi.class, trampoline).create().get();
        assertEquals(ForsooHolof.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dailyVerseNeedsTheUpgradedFlag() {
        // isUpgraded is never set in this test, so action "1" must neither post the notification
        // nor store a verse.
        new AgainsIkyqu().onReceive(app, new Intent("1"));
        assertNull(shadowOf(notifications).getNotification(7351));
        assertNull(prefs.getString("dailyVerse", null));
    }

    @Test
    public void reminderPostsTheLastChapterReadAndItsTapOpensTheReaderThroughTheSplash() {
        BibleDatabase database = BibleDatabase.getInstance(app);
        String bookName = database.getBookName(1);
        // The last chapter is stored under "last" plus the book's name, here chapter "2" of book
        // 1.
        prefs.edit().putInt("lastBook", 1).putString("last" + bookName, "2").apply();

        new AgainsIkyqu().onReceive(app, new Intent("3"));

        Notification notification = shadowOf(notifications).getNotification(3519);
        assertNotNull(notification);
        // rememberVerse is written in stored order,
        // bookId|abbrev|chapter|verse|image|chapterCount|bookName|text, with verse 1, an empty
        // image and a single-space text. For book 1, whose chapter count is 50, that gives
        // "1|abbrev|2|1||50|name| ".
        assertEquals("1|" + database.getBookAbbrev(1) + "|2|1||" + database.getChapterCount(1) + "|" + bookName + "| ",
                prefs.getString("rememberVerse", null));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Remember", tap.getStringExtra("Action"));
        assertEquals(1, tap.getIntExtra("Book", 0));
        assertEquals(2, tap.getIntExtra("Chap", 0));
        assertEquals(bookName, tap.getStringExtra("BookName"));

        Intent reader = openThroughSplash(tap);
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(2, reader.getIntExtra("Chap", 0));
    }

    @Test
    public void bootAndUpdateReceiversReArmTheDailyAndReminderAlarms() {
        // The daily verse, agreed to but never set in settings, comes back at the defaults.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("rememberTime", "20:30").putString("rememberFreq", "day").apply();
        prefs.edit().putInt("isRemember", 1).putBoolean("isUpgraded", true).apply();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);

        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            // All alarms are cancelled before each broadcast, so the set checked afterwards holds
            // only what that broadcast armed.
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                alarmManager.cancel(alarm.operation);
            }
            // setPackage makes the broadcast explicit, so it reaches this app's manifest
            // receivers.
            app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();

            Set<String> armed = new HashSet<>();
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                Intent fired = shadowOf(alarm.operation).getSavedIntent();
                assertEquals(AgainsIkyqu.class.getName(), fired.getComponent().getClassName());
                armed.add(fired.getAction());
            }
            // The broadcast action is the assertion message, which names the broadcast that failed
            // to re-arm all three alarms.
            assertEquals(action, Set.of("1", "2", "3"), armed);
        }
    }
}
