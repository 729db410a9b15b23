/*
 * Robolectric tests of the book and chapter picker dialogs. Each test opens a picker on a plain
 * activity, taps a grid cell through the adapter, then checks the intent started, the stored
 * preference and that the dialog closed. The chapter tests also check that the close button starts
 * nothing and that the chapter stored under lastGenesis is drawn in white.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import adapter.ChapterAdapter;
import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.activities.ChapterActivity;
import revised.standard.version.catholic.edition.forwaleast.DraughtDespise;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class PickerDialogsTest {

    private AppCompatActivity host;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // These are the preferences the dialogs write, so a test can seed them before showing a
        // picker and read them after a tap.
        prefs = AppUtils.INSTANCE.getPreferences(host);
    }

    private static void tap(GridView grid, int position) {
        // Builds the cell through the adapter and fires the grid's item click directly, so no
        // layout pass is needed before tapping.
        View row = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(row, position, grid.getAdapter().getItemId(position));
    }

    @Test
    public void pickingABookOpensItsChapters() {
        BookPickerDialog.INSTANCE.showBookDialog(host, 10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.bookGrid);
        // The grid lists all 73 books, whichever current book is passed in.
        assertEquals(73, grid.getAdapter().getCount());
        // Running the pending main-looper work lets the grid lay out, so its column width is known
        // for the next check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("book columns too narrow to read", grid.getColumnWidth() >= 120);

        // Building the cell at position 9, the zero-based place of book 10, marks it as checked;
        // the call is made only for that side effect.
        grid.getAdapter().getView(9, null, grid); // the current book is marked
        assertEquals(9, grid.getCheckedItemPosition());

        // Position 1 is book 2, so the intent carries 2 and Exodus, and lastBook is stored as 2.
        tap(grid, 1);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(DraughtDespise.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("Book", 0));
        assertEquals("Exodus", next.getStringExtra("BookName"));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(2, prefs.getInt("lastBook", 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pickingAChapterOpensTheReader() {
        // The chapter is stored as a string under "last" followed by the book name.
        prefs.edit().putString("lastGenesis", "4").commit();
        ChapterPickerDialog.INSTANCE.showChapterDialog(host, 1, 50, "Genesis");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Genesis", ((TextView) dialog.findViewById(R.id.chapterDialogTitle)).getText().toString());
        GridView grid = dialog.findViewById(R.id.chapterGrid);
        assertEquals(50, grid.getAdapter().getCount());

        // Position 4 is chapter 5, so the intent carries 5 and the stored chapter moves from "4"
        // to "5".
        tap(grid, 4);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Book", 0));
        assertEquals(5, next.getIntExtra("Chap", 0));
        // ChapQuant repeats the chapter count passed to showChapterDialog.
        assertEquals(50, next.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", next.getStringExtra("BookName"));
        assertEquals("ModalChap", next.getStringExtra("lgyjdiHolin"));
        assertEquals("5", prefs.getString("lastGenesis", null));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theCloseButtonClosesThePicker() {
        ChapterPickerDialog.INSTANCE.showChapterDialog(host, 1, 50, "Genesis");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.closeButton).performClick();
        assertFalse(dialog.isShowing());
        // Closing the picker starts no screen.
        assertTrue(shadowOf(host).getNextStartedActivity() == null);
    }

    @Test
    public void theLastChapterIsHighlighted() {
        prefs.edit().putString("lastGenesis", "4").commit();
        ChapterPickerDialog.INSTANCE.showChapterDialog(host, 1, 50, "Genesis");
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.chapterGrid);
        // Position 3 is chapter 4, the stored one, so its text is white, while position 4 keeps
        // the normal chapter colour.
        TextView marked = ((ChapterAdapter.ViewHolder) grid.getAdapter().getView(3, null, grid).getTag()).chapterText;
        TextView plain = ((ChapterAdapter.ViewHolder) grid.getAdapter().getView(4, null, grid).getTag()).chapterText;
        assertEquals(host.getResources().getColor(android.R.color.white), marked.getCurrentTextColor());
        assertEquals(host.getResources().getColor(R.color.chapterText), plain.getCurrentTextColor());
    }
}
