/*
 * Robolectric tests for the EvilmerDefeate favourites list, set up with one favourite toggled on
 * for the id ListsTestSupport.verseId gives for verse 3. Each test loads the list through
 * loadedList and reads rows through VerseHolder tags. They check that a tap opens ChapterActivity
 * at chapter 1 verse 3, that the row menu's favourite item turns the favourite off and empties the
 * reloaded list, and that a note saved from a row brings this activity back to the front.
 */
package revised.standard.version.catholic.edition.forwaleast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static revised.standard.version.catholic.edition.ListsTestSupport.chooseFromRowMenu;
import static revised.standard.version.catholic.edition.ListsTestSupport.loadedList;
import static revised.standard.version.catholic.edition.ListsTestSupport.row;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import adapter.VerseCursorAdapter.VerseHolder;
import revised.standard.version.catholic.edition.ListsTestSupport;
import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.activities.ChapterActivity;
import util.BibleDatabase;

@RunWith(RobolectricTestRunner.class)
public class EvilmerDefeateTest {
    private BibleDatabase db;
    /**
     * Kept so the toggle test can ask the database about the same verse afterwards.
     */
    private String verseId;

    @Before
    public void setUp() throws Exception {
        ListsTestSupport.freshProcessState();
        db = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        verseId = ListsTestSupport.verseId(db, 3);
        // toggleFavorite flips the state, so setUp relies on the verse not being a favourite
        // beforehand.
        db.toggleFavorite(verseId);
    }

    @Test
    public void storedFavouriteIsListedAndItsRowOpensTheReader() throws Exception {
        EvilmerDefeate activity = Robolectric.buildActivity(EvilmerDefeate.class).setup().get();
        ListView list = loadedList(activity, null);
        // A count of 1 shows the list holds only the favourite stored in setUp.
        assertEquals(1, ListsTestSupport.adapter(list).getCount());
        View row = row(list, 0);
        VerseHolder holder = (VerseHolder) row.getTag();
        // The book cell is compared with getBookName(1), so the test follows whatever name the
        // database holds.
        assertEquals(db.getBookName(1), holder.bookName.getText().toString());
        assertEquals("1:", holder.chapterNumber.getText().toString());
        assertEquals("3", holder.verseNumber.getText().toString());

        row.performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Chap", 0));
        assertEquals(3, reader.getIntExtra("Ver", 0));
        // The reader is tagged "Fav" in lgyjdiHolin, where the notes list uses "Note".
        assertEquals("Fav", reader.getStringExtra("lgyjdiHolin"));
    }

    @Test
    public void verseMenuFavouriteTogglesTheFavouriteOff() throws Exception {
        EvilmerDefeate activity = Robolectric.buildActivity(EvilmerDefeate.class).setup().get();
        ListView list = loadedList(activity, null);
        // The cursor from the first load is handed to loadedList after the toggle, when the list
        // is read again.
        Cursor before = ListsTestSupport.adapter(list).getCursor();

        // Choosing fav on a row that is already a favourite toggles it a second time, turning it
        // off.
        chooseFromRowMenu(row(list, 0), R.id.fav);

        assertFalse(db.isFavorite(verseId));
        list = loadedList(activity, before);
        assertEquals(0, ListsTestSupport.adapter(list).getCount());
    }

    @Test
    public void noteSavedFromFavouritesReturnsToFavourites() throws Exception {
        EvilmerDefeate activity = Robolectric.buildActivity(EvilmerDefeate.class).setup().get();
        ListView list = loadedList(activity, null);

        chooseFromRowMenu(row(list, 0), R.id.note);
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.noteText)).setText("On a favourite");
        note.findViewById(R.id.ok).performClick();

        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(EvilmerDefeate.class.getName(), back.getComponent().getClassName());
        // Only the REORDER_TO_FRONT bit is masked and compared, so other flags on the intent do
        // not matter.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Only the first 15 characters are checked: the 14 of the note text and the "|" that
        // follows them.
        assertEquals("On a favourite|", db.getNoteSummary(db.getBookIndex(1), 1, 3).substring(0, 15));
    }
}
