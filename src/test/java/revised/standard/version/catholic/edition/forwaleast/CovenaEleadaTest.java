/*
 * Robolectric tests for the CovenaEleada list, driven by one note that setUp stores on book 1,
 * chapter 1, verse 2. Each test builds the activity, waits for its ListView through
 * ListsTestSupport.loadedList and reads each row through its VerseHolder tag. The tests follow
 * three paths out of that row: a tap opens ChapterActivity at the note's verse, the row menu's
 * note item edits the text and sends the activity a new intent that reloads the list, and the mark
 * item writes a highlight through the colour sheet.
 */
package revised.standard.version.catholic.edition.forwaleast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static revised.standard.version.catholic.edition.ListsTestSupport.chooseFromRowMenu;
import static revised.standard.version.catholic.edition.ListsTestSupport.loadedList;
import static revised.standard.version.catholic.edition.ListsTestSupport.row;
import static revised.standard.version.catholic.edition.ListsTestSupport.shows;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import adapter.VerseCursorAdapter.VerseHolder;
import revised.standard.version.catholic.edition.ListsTestSupport;
import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.activities.ChapterActivity;
import util.AppUtils;
import util.BibleDatabase;

@RunWith(RobolectricTestRunner.class)
public class CovenaEleadaTest {
    private BibleDatabase db;

    @Before
    public void setUp() throws Exception {
        ListsTestSupport.freshProcessState();
        db = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The note is stored on the book index for book 1, and each test below expects to find it
        // at row 0.
        db.saveNote(db.getBookIndex(1), 1, 2, "Remember this");
    }

    @Test
    public void storedNoteIsListedAndItsRowOpensTheReader() throws Exception {
        CovenaEleada activity = Robolectric.buildActivity(CovenaEleada.class).setup().get();
        ListView list = loadedList(activity, null);
        View row = row(list, 0);
        VerseHolder holder = (VerseHolder) row.getTag();
        // The note text comes back wrapped in double quotes, and the chapter cell carries a
        // trailing colon, so chapter 1 verse 2 reads as "1:" and "2".
        assertEquals("\"Remember this\"", holder.referenceText.getText().toString());
        assertEquals("1:", holder.chapterText.getText().toString());
        assertEquals("2", holder.numberText.getText().toString());

        row.performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Chap", 0));
        assertEquals(2, reader.getIntExtra("Ver", 0));
        // ChapQuant is compared with the database's own chapter count for book 1 rather than a
        // fixed number.
        assertEquals(db.getChapterCount(1), reader.getIntExtra("ChapQuant", 0));
        // The reader is tagged "Note" in lgyjdiHolin, where the favourites list uses "Fav".
        assertEquals("Note", reader.getStringExtra("lgyjdiHolin"));
    }

    @Test
    public void noteEditedFromTheListComesBackToTheListWithItsMessage() throws Exception {
        ActivityController<CovenaEleada> controller = Robolectric.buildActivity(CovenaEleada.class).setup();
        CovenaEleada activity = controller.get();
        ListView list = loadedList(activity, null);
        // The cursor from the first load is kept so it can be handed to loadedList after the
        // reload below.
        Cursor before = ListsTestSupport.adapter(list).getCursor();

        chooseFromRowMenu(row(list, 0), R.id.note);
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        ((EditText) note.findViewById(R.id.noteText)).setText("Changed");
        note.findViewById(R.id.ok).performClick();

        // Saving does not change the list in place: the activity starts itself again, and here
        // lgyjdiHolin is the int 1, not a string.
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(CovenaEleada.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("lgyjdiHolin", 0));
        // newIntent delivers that intent to the running activity, and the checks below expect it
        // to lead to the reload.
        controller.newIntent(back);
        list = loadedList(activity, before);
        // Advancing the main looper by 300 ms lets delayed work run before the row and the message
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertEquals("\"Changed\"", ((VerseHolder) row(list, 0).getTag()).referenceText.getText().toString());
        // The mnursedDevoted string must appear somewhere under the content view after the return.
        assertTrue(shows(activity.findViewById(android.R.id.content), activity.getString(R.string.mnursedDevoted)));
    }

    @Test
    public void colourSheetMarksTheVerse() throws Exception {
        CovenaEleada activity = Robolectric.buildActivity(CovenaEleada.class).setup().get();
        ListView list = loadedList(activity, null);
        // The id the highlight table is expected to hold for verse 2, the verse the note sits on.
        String verseId = ListsTestSupport.verseId(db, 2);

        chooseFromRowMenu(row(list, 0), R.id.mark);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet.findViewById(R.id.blue));
        sheet.findViewById(R.id.blue).performClick();

        Cursor marked = db.getHighlights();
        // A count of exactly one means the click marked only the chosen verse.
        assertEquals(1, marked.getCount());
        marked.moveToFirst();
        assertEquals(verseId, marked.getString(marked.getColumnIndexOrThrow("_id")));
        // The mark column must hold the value resolveKey returns for that key, not a literal
        // colour number.
        assertEquals(AppUtils.INSTANCE.resolveKey("xtgducOjsbx"), marked.getInt(marked.getColumnIndexOrThrow("mark")));
        marked.close();
    }
}
