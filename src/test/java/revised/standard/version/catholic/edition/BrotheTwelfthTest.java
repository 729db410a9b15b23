package revised.standard.version.catholic.edition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import revised.standard.version.catholic.edition.forwaleast.DraughtDespise;
import revised.standard.version.catholic.edition.activities.HighlightedActivity;
import revised.standard.version.catholic.edition.fastedoverto.ForsooHolof;
import revised.standard.version.catholic.edition.forwaleast.CovenaEleada;
import revised.standard.version.catholic.edition.forwaleast.EvilmerDefeate;
import revised.standard.version.catholic.edition.forwaleast.SubscriptionActivity;
import revised.standard.version.catholic.edition.forwaleast.VucgyCarrie;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class BrotheTwelfthTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        prefs = AppUtils.INSTANCE.getPreferences(context);
        // the daily-verse question is answered, so only the dialogs under test can show
        prefs.edit().putBoolean("isUpgraded", true).commit();
    }

    private BrotheTwelfth launch(String source) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrotheTwelfth.class);
        if (source != null) {
            intent.putExtra("lgyjdiHolin", source);
        }
        ActivityController<BrotheTwelfth> controller = Robolectric.buildActivity(BrotheTwelfth.class, intent).setup();
        return controller.get();
    }

    private static GridView grid(BrotheTwelfth activity) {
        return activity.findViewById(R.id.ntriumHbjtm);
    }

    /** Runs the loader's background query and its delivery until the grid holds count rows. */
    private static void waitForRows(GridView grid, int count) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ListAdapter adapter = grid.getAdapter();
            if (adapter != null && adapter.getCount() == count) {
                return;
            }
            Thread.sleep(10);
        }
        assertEquals(count, grid.getAdapter().getCount());
    }

    private static void fling(View view, float fromX, float fromY, float toX, float toY) {
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 3; i++) {
            float x = fromX + (toX - fromX) * i / 4;
            float y = fromY + (toY - fromY) * i / 4;
            listener.onTouch(view, MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        listener.onTouch(view, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void tabsLoadTheirBooksAndABookTapOpensItsChapters() throws Exception {
        BrotheTwelfth activity = launch("Splash");
        GridView grid = grid(activity);
        waitForRows(grid, 73);

        activity.findViewById(R.id.ybindingExpiati).performClick();
        waitForRows(grid, 46);
        assertEquals("ybindingExpiati", prefs.getString("lastTab", null));

        activity.findViewById(R.id.xmultipWizvu).performClick();
        waitForRows(grid, 27);
        assertEquals("xmultipWizvu", prefs.getString("lastTab", null));

        View row = grid.getAdapter().getView(0, null, grid);
        grid.performItemClick(row, 0, grid.getAdapter().getItemId(0));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DraughtDespise.class.getName(), next.getComponent().getClassName());
        assertEquals(47, next.getIntExtra("Book", 0));
        assertEquals("Matthew", next.getStringExtra("BookName"));
        assertEquals("Main", next.getStringExtra("lgyjdiHolin"));
        assertEquals(47, prefs.getInt("lastBook", 0));
    }

    @Test
    public void theSavedTabIsRestored() throws Exception {
        prefs.edit().putString("lastTab", "xmultipWizvu").commit();
        BrotheTwelfth activity = launch(null);
        waitForRows(grid(activity), 27);
    }

    @Test
    public void swipesCycleTheTabsBothWays() {
        BrotheTwelfth activity = launch(null);
        GridView grid = grid(activity);

        fling(grid, 400, 300, 50, 310); // left: next
        assertEquals("ybindingExpiati", prefs.getString("lastTab", null));
        fling(grid, 400, 300, 50, 310);
        assertEquals("xmultipWizvu", prefs.getString("lastTab", null));
        fling(grid, 400, 300, 50, 310);
        assertEquals("pcaptaiGrievou", prefs.getString("lastTab", null));

        fling(grid, 50, 300, 400, 310); // right: previous
        assertEquals("xmultipWizvu", prefs.getString("lastTab", null));
        activity.navigateTab("prev");
        assertEquals("ybindingExpiati", prefs.getString("lastTab", null));
        activity.navigateTab("prev");
        assertEquals("pcaptaiGrievou", prefs.getString("lastTab", null));

        activity.navigateTab("up"); // any other direction does nothing
        assertEquals("pcaptaiGrievou", prefs.getString("lastTab", null));
    }

    /** Records the scroll the tab queues. */
    private static class RecordingGrid extends GridView {
        final List<Integer> selections = new ArrayList<>();

        RecordingGrid(Context context) {
            super(context);
        }

        @Override
        public void setSelection(int position) {
            selections.add(position);
        }
    }

    private List<Integer> scrollFor(BrotheTwelfth activity, String tab) {
        RecordingGrid recorder = new RecordingGrid(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(recorder); // posts need a window
        activity.highlightTab(tab, recorder);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return recorder.selections;
    }

    @Test
    public void highlightTabScrollsToTheLastBookWithinTheTab() {
        prefs.edit().putInt("lastBook", 50).commit(); // a New Testament book (Old Testament ends at 46)
        BrotheTwelfth activity = launch(null);
        assertEquals(List.of(49), scrollFor(activity, "pcaptaiGrievou"));
        assertEquals(List.of(), scrollFor(activity, "ybindingExpiati"));
        assertEquals(List.of(3), scrollFor(activity, "xmultipWizvu"));
        assertEquals(List.of(49), scrollFor(activity, "unknown")); // falls back to the first tab

        prefs.edit().putInt("lastBook", 12).commit();
        activity = launch(null);
        assertEquals(List.of(11), scrollFor(activity, "ybindingExpiati"));
        assertEquals(List.of(), scrollFor(activity, "xmultipWizvu"));

        prefs.edit().putInt("lastBook", 0).commit();
        activity = launch(null);
        assertEquals(List.of(), scrollFor(activity, "pcaptaiGrievou"));
    }

    @Test
    public void backThenYesClosesTheApp() {
        BrotheTwelfth activity = launch(null);
        assertTrue(AppUtils.INSTANCE.isAppActive(activity));

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        dialog.findViewById(R.id.yes).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertFalse(AppUtils.INSTANCE.isAppActive(activity));
    }

    @Test
    public void backThenNoKeepsTheApp() {
        BrotheTwelfth activity = launch(null);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPendingActionOpensItsScreenOnceOnResume() {
        prefs.edit().putString("ExtraData", "Favorites").commit();
        BrotheTwelfth activity = launch("Splash");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EvilmerDefeate.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("", prefs.getString("ExtraData", null));
    }

    @Test
    public void theNotificationPermissionIsAskedWithCode20() {
        BrotheTwelfth activity = launch(null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(20, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        BrotheTwelfth activity = launch(null);
        int[] items = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_random, R.id.menu_settings, R.id.menu_ads};
        Class<?>[] targets = {EvilmerDefeate.class, CovenaEleada.class, HighlightedActivity.class, VucgyCarrie.class,
                ForsooHolof.class, SubscriptionActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(targets[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private Dialog latestDialogOrNull() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void theRateDialogShowsOnEvenRunsFromTheSplash() {
        prefs.edit().putInt("numRun", 1).commit();
        launch("Splash");
        assertEquals(2, prefs.getInt("numRun", 0));
        assertNotNull(latestDialogOrNull());
    }

    @Test
    public void runsAreCountedOnlyFromSplashOrIntro() {
        prefs.edit().putInt("numRun", 1).commit();
        launch("Main");
        assertEquals(1, prefs.getInt("numRun", 0));
        assertNull(latestDialogOrNull());

        launch("IntroActivity");
        assertEquals(2, prefs.getInt("numRun", 0));
    }

    @Test
    public void theRateDialogStaysAwayOnceAnswered() {
        prefs.edit().putInt("numRun", 1).putInt("rateMeTool", 1).commit();
        launch("Splash");
        assertNull(latestDialogOrNull());
    }

    @Test
    public void thePromoDialogShowsOnTheListedOddRuns() {
        prefs.edit().putInt("numRun", 2).commit();
        launch("Splash");
        assertEquals(3, prefs.getInt("numRun", 0));
        assertNotNull(latestDialogOrNull());

        ShadowDialog.reset();
        prefs.edit().putInt("numRun", 8).commit(); // run 9 is not listed
        launch("Splash");
        assertNull(latestDialogOrNull());

        prefs.edit().putInt("numRun", 10).putInt("rateMeNow", 1).putInt("rateMeTool", 1).commit();
        launch("Splash");
        assertNull(latestDialogOrNull());
    }
}
