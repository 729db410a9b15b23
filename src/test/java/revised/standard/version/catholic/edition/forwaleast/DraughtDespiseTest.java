/*
 * Robolectric tests for the DraughtDespise chapter grid, launched for book 1, "Genesis", with a
 * caller tag in the lgyjdiHolin extra. launch builds the intent and the activity, and
 * waitForChapters polls until the GridView's adapter reports the expected count before any cell is
 * touched. The tests cover a chapter tap, the last chapter remembered under "lastGenesis", the
 * title's book picker, where back and the home item lead, the run-count rules that choose between
 * a rating dialog and a shortcut, and the font scale. Preferences written in one step of a test
 * are still set for the next launch in that test.
 */
package revised.standard.version.catholic.edition.forwaleast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import revised.standard.version.catholic.edition.BrotheTwelfth;
import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.activities.ChapterActivity;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class DraughtDespiseTest {

    /**
     * Tests seed keys here before launch, because the activity reads them while it is being set
     * up.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        prefs = AppUtils.INSTANCE.getPreferences(context);
    }

    /**
     * source is the caller tag; "Remember" and "Main" change where back leads.
     */
    private DraughtDespise launch(String source) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DraughtDespise.class)
                .putExtra("Book", 1)
                .putExtra("BookName", "Genesis")
                .putExtra("lgyjdiHolin", source);
        return Robolectric.buildActivity(DraughtDespise.class, intent).setup().get();
    }

    /**
     * Polls up to 300 times, idling the main looper and sleeping 10 ms between tries, so work off
     * the main looper gets up to about three seconds; if the count never matches, the assert after
     * the loop fails showing the real count.
     */
    private static GridView waitForChapters(DraughtDespise activity, int count) throws InterruptedException {
        GridView grid = activity.findViewById(R.id.ohandmaNdixo);
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ListAdapter adapter = grid.getAdapter();
            if (adapter != null && adapter.getCount() == count) {
                break;
            }
            Thread.sleep(10);
        }
        assertEquals(count, grid.getAdapter().getCount());
        return grid;
    }

    @Test
    public void aChapterTapOpensTheReaderAndIsRemembered() throws Exception {
        DraughtDespise activity = launch("Main");
        // Genesis is expected to have 50 chapters, which is also the ChapQuant the reader
        // receives.
        GridView grid = waitForChapters(activity, 50);

        // getView builds the cell so performItemClick has a real view; position 2 is the third
        // cell.
        View cell = grid.getAdapter().getView(2, null, grid);
        grid.performItemClick(cell, 2, grid.getAdapter().getItemId(2));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Book", 0));
        // Positions are zero-based and chapters one-based: position 2 opens chapter 3 and stores
        // "3" under "lastGenesis".
        assertEquals(3, next.getIntExtra("Chap", 0));
        assertEquals(50, next.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", next.getStringExtra("BookName"));
        assertEquals("Chap", next.getStringExtra("lgyjdiHolin"));
        assertEquals("3", prefs.getString("lastGenesis", null));
    }

    @Test
    public void theLastChapterReadIsMarked() throws Exception {
        prefs.edit().putString("lastGenesis", "7").commit();
        DraughtDespise activity = launch("Main");
        GridView grid = waitForChapters(activity, 50);
        // The stored "7" becomes checked position 6; the cell at that position is bound before the
        // checked position is read.
        grid.getAdapter().getView(6, null, grid);
        assertEquals(6, grid.getCheckedItemPosition());
    }

    @Test
    public void theTitleOpensTheBookPicker() {
        DraughtDespise activity = launch("Main");
        // The title sits in the action bar's custom view, not the activity layout, so it is looked
        // up there.
        View title = activity.getSupportActionBar().getCustomView().findViewById(R.id.kthirtDying);
        title.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.bookGrid));
    }

    @Test
    public void backFromARememberLaunchAndTheHomeItemGoHome() {
        // With source "Remember", back starts BrotheTwelfth and passes the same tag on.
        DraughtDespise activity = launch("Remember");
        activity.onBackPressed();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrotheTwelfth.class.getName(), next.getComponent().getClassName());
        assertEquals("Remember", next.getStringExtra("lgyjdiHolin"));

        DraughtDespise plain = launch("Main");
        shadowOf(plain).clickMenuItem(R.id.menu_home);
        assertEquals(BrotheTwelfth.class.getName(), shadowOf(plain).getNextStartedActivity().getComponent().getClassName());
        plain.onBackPressed();
        // After a "Main" launch back starts nothing; the home item's intent was already taken by
        // getNextStartedActivity above.
        assertNull(shadowOf(plain).getNextStartedActivity());
    }

    @Test
    public void evenRunsAskForARatingOddRunsInstallTheShortcut() {
        // numRun 4 is even and no rateMeCall is set, so the rating dialog shows and the shortcut
        // stays uninstalled even though "shortcut" is 2.
        prefs.edit().putInt("numRun", 4).putInt("shortcut", 2).commit();
        launch("Main");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(0, prefs.getInt("ShorcutInstalled", 0));

        // reset clears the latest dialog so the odd run can show that none appears.
        ShadowDialog.reset();
        prefs.edit().putInt("numRun", 5).commit();
        launch("Main");
        assertNull(ShadowDialog.getLatestDialog());
        // On run 5 no dialog shows and ShorcutInstalled takes the value 2 stored under "shortcut".
        assertEquals(2, prefs.getInt("ShorcutInstalled", 0));
    }

    @Test
    public void noRatingOnceAnsweredAndNothingOnTheFirstRuns() {
        // rateMeCall 1 keeps the rating dialog away even on an even run.
        prefs.edit().putInt("numRun", 4).putInt("rateMeCall", 1).commit();
        launch("Main");
        assertNull(ShadowDialog.getLatestDialog());

        // On run 1 neither the dialog nor the shortcut is expected, even with "shortcut" set.
        prefs.edit().putInt("numRun", 1).putInt("rateMeCall", 0).putInt("shortcut", 2).commit();
        launch("Main");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, prefs.getInt("ShorcutInstalled", 0));
    }

    @Test
    public void aLargerFontSizeSettingGivesALargerScale() {
        // The expected scale grows by 0.1 per step: fontSize 9 gives 1.9 and 10 gives 2.0, read
        // from the launched activity's configuration.
        prefs.edit().putInt("fontSize", 9).commit();
        assertEquals(1.9f, launch("Main").getResources().getConfiguration().fontScale, 0.001f);
        prefs.edit().putInt("fontSize", 10).commit();
        assertEquals(2.0f, launch("Main").getResources().getConfiguration().fontScale, 0.001f);
    }
}
