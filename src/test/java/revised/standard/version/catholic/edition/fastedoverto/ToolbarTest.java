/*
 * Starts the DisposEscap service, takes its foreground notification and inflates the RemoteViews
 * into a real view tree so each button can be clicked. press() follows the resulting service
 * intent into NothinFifty, runs its handler on the test thread and returns the activity it
 * started. The two tests differ only in what AppUtils.setAppVisible reports. When visible, each
 * button opens its screen with the expected extras. When hidden, each button goes to
 * SplashActivity with the action stored for later.
 */
package revised.standard.version.catholic.edition.fastedoverto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import revised.standard.version.catholic.edition.BrotheTwelfth;
import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.forwaleast.CovenaEleada;
import revised.standard.version.catholic.edition.forwaleast.EvilmerDefeate;
import revised.standard.version.catholic.edition.forwaleast.VucgyCarrie;
import revised.standard.version.catholic.edition.splash.SplashActivity;
import util.AppUtils;

/** The toolbar notification's buttons reach NothinFifty, which opens each screen directly or through the splash. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

    /**
     * The three arrays line up by index, pairing a button with its action name and the screen it
     * opens, so they must keep the same order and length. Daily and Random both open VucgyCarrie.
     */
    private static final int[] BUTTONS = {R.id.rlookingStiffn, R.id.zpsdjTrickle, R.id.wdeborahNostr,
            R.id.uquietQrvne, R.id.jtowarAkkub, R.id.fjehoadTrump};
    private static final String[] ACTIONS = {"Bible", "Favorites", "Notes", "Daily", "Random", "Settings"};
    private static final Class<?>[] SCREENS = {BrotheTwelfth.class, EvilmerDefeate.class, CovenaEleada.class,
            VucgyCarrie.class, VucgyCarrie.class, ForsooHolof.class};

    private Application app;
    private View toolbar;

    @Before
    public void startToolbar() {
        app = RuntimeEnvironment.getApplication();
        // create() alone posts the foreground notification the tests read.
        DisposEscap service = Robolectric.buildService(DisposEscap.class).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // Applying the RemoteViews wires each button's click PendingIntent, so performClick sends
        // it.
        toolbar = notification.contentView.apply(app, new FrameLayout(app));
    }

    /** Clicks a toolbar button and runs the service intent its PendingIntent sends. */
    private Intent press(int button) {
        toolbar.findViewById(button).performClick();
        // The button's PendingIntent starts a service, and that service must be NothinFifty.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(NothinFifty.class.getName(), serviceIntent.getComponent().getClassName());
        // The built service does not run its handler by itself. Calling onHandleIntent directly,
        // on this thread, makes the activity start available at once.
        Robolectric.buildIntentService(NothinFifty.class, serviceIntent).create().get().onHandleIntent(serviceIntent);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachButtonOpensItsScreenWhileTheAppIsActive() {
        AppUtils.INSTANCE.setAppVisible(app, true);
        // The "|"-separated record feeds the Daily extras. Field 0 (50) becomes b_id, field 2 (1)
        // c_number, field 3 (14) v_number, field 4 (3) imgBg, field 5 (21) ChapQuant, field 6
        // b_name and field 7 v_text. Field 1 is not checked.
        AppUtils.INSTANCE.getPreferences(app).edit()
                .putString("dailyVerse", "50|Jn|1|14|3|21|John|The word became flesh").apply();
        for (int i = 0; i < BUTTONS.length; i++) {
            Intent opened = press(BUTTONS[i]);
            // The message argument names the action, so a failure reports which button was
            // pressed.
            assertEquals(ACTIONS[i], SCREENS[i].getName(), opened.getComponent().getClassName());
            if (ACTIONS[i].equals("Daily")) {
                assertEquals("The word became flesh", opened.getStringExtra("v_text"));
                assertEquals("John", opened.getStringExtra("b_name"));
                assertEquals(50, opened.getIntExtra("b_id", 0));
                assertEquals(1, opened.getIntExtra("c_number", 0));
                assertEquals(14, opened.getIntExtra("v_number", 0));
                assertEquals(21, opened.getIntExtra("ChapQuant", 0));
                assertEquals(3, opened.getIntExtra("imgBg", -1));
            }
        }
    }

    @Test
    public void eachButtonGoesThroughTheSplashWhenTheAppIsNotActive() {
        AppUtils.INSTANCE.setAppVisible(app, false);
        // With the app hidden and "splash" set to 1, every button goes to SplashActivity. The
        // action travels both as the Action extra and as the "ExtraData" preference.
        AppUtils.INSTANCE.getPreferences(app).edit().putInt("splash", 1).apply();
        for (int i = 0; i < BUTTONS.length; i++) {
            Intent opened = press(BUTTONS[i]);
            assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(ACTIONS[i], opened.getStringExtra("Action"));
            assertEquals(ACTIONS[i], AppUtils.INSTANCE.getPreferences(app).getString("ExtraData", null));
        }
    }
}
