/*
 * Robolectric tests for HighlightedActivity, the list of marked verses. setUp resets process
 * state, fetches the shared database and marks the verse shown as 1:4 with the "pcondemZuris"
 * colour code. Each test launches the screen and waits on ListsTestSupport.loadedList until the
 * list has a cursor. The first test checks the row's colour and labels and follows a tap into the
 * reader. The second clears the mark through the row menu and waits for the reload to empty the
 * list.
 */
package revised.standard.version.catholic.edition.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static revised.standard.version.catholic.edition.ListsTestSupport.chooseFromRowMenu;
import static revised.standard.version.catholic.edition.ListsTestSupport.loadedList;
import static revised.standard.version.catholic.edition.ListsTestSupport.row;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adapter.VerseCursorAdapter.VerseHolder;
import revised.standard.version.catholic.edition.ListsTestSupport;
import revised.standard.version.catholic.edition.R;
import util.AppUtils;
import util.BibleDatabase;

@RunWith(RobolectricTestRunner.class)
public class HighlightedActivityTest {
    private BibleDatabase db;
    private String verseId;

    @Before
    public void setUp() throws Exception {
        // Clears state left by earlier tests before the singleton database is fetched and written.
        ListsTestSupport.freshProcessState();
        db = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        verseId = ListsTestSupport.verseId(db, 4);
        // resolveKey turns the colour key into the numeric code stored as the mark.
        db.setMark(verseId, AppUtils.INSTANCE.resolveKey("pcondemZuris"));
    }

    @Test
    public void markedVerseIsListedInItsColourAndItsRowOpensTheReader() throws Exception {
        HighlightedActivity activity = Robolectric.buildActivity(HighlightedActivity.class).setup().get();
        // A null old cursor means: wait for the first loaded cursor.
        ListView list = loadedList(activity, null);
        View row = row(list, 0);
        assertEquals(AppUtils.INSTANCE.getColorFromName(activity, "pcondemZuris"),
                ((ColorDrawable) row.getBackground()).getColor());
        VerseHolder holder = (VerseHolder) row.getTag();
        assertEquals("1:", holder.chapterNumber.getText().toString());
        assertEquals("4", holder.verseNumber.getText().toString());

        // The tap opens ChapterActivity at chapter 1, verse 4, with "lgyjdiHolin" set to "Mark".
        row.performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Chap", 0));
        assertEquals(4, reader.getIntExtra("Ver", 0));
        assertEquals("Mark", reader.getStringExtra("lgyjdiHolin"));
    }

    @Test
    public void verseMenuUnmarksTheVerse() throws Exception {
        HighlightedActivity activity = Robolectric.buildActivity(HighlightedActivity.class).setup().get();
        ListView list = loadedList(activity, null);
        // Captured before the change, so loadedList(activity, before) waits for a different
        // cursor.
        Cursor before = ListsTestSupport.adapter(list).getCursor();

        chooseFromRowMenu(row(list, 0), R.id.mark);

        // The database is checked directly first. This cursor is closed by hand because it is not
        // opened in try-with-resources.
        Cursor marked = db.getHighlights();
        assertEquals(0, marked.getCount());
        marked.close();
        list = loadedList(activity, before);
        assertEquals(0, ListsTestSupport.adapter(list).getCount());
    }
}
