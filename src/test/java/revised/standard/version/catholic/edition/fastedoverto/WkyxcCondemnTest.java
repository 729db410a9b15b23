/*
 * Queries the app's content provider through the ContentResolver, using the Uris held by the
 * WkyxcCondemn singleton, and checks counts and ids in the sample database. The books and
 * chapters-and-verses tests only read. The third writes a favourite, a mark and a note through
 * BibleDatabase and expects each to appear under its list Uri. The query helper rejects a null
 * cursor, so the unknown-path check calls the resolver directly.
 */
package revised.standard.version.catholic.edition.fastedoverto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import revised.standard.version.catholic.edition.R;
import util.BibleDatabase;

/**
 * The provider as the screens use it: a CursorLoader on WkyxcCondemn's Uris goes through the
 * ContentResolver to the provider declared in the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class WkyxcCondemnTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private final WkyxcCondemn uris = WkyxcCondemn.getInstance();

    private Cursor query(Uri uri, String selection, String sortOrder) {
        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        assertTrue(cursor != null);
        return cursor;
    }

    private static int id(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
    }

    @Test
    public void booksAreSplitIntoTestamentsAtTheResourceValue() {
        // The testament split is the integer held in string resource ibridegJehora. Old books take
        // ids 1 to split and new books split+1 to 73, so a split of 46 would put Matthew at id 47.
        int split = Integer.parseInt(context.getString(R.string.ibridegJehora));
        // Try-with-resources closes all three cursors even when an assertion fails.
        try (Cursor all = query(uris.booksUri, null, null);
             Cursor old = query(uris.oldBooksUri, null, null);
             Cursor now = query(uris.newBooksUri, null, null)) {
            assertEquals(73, all.getCount());
            assertEquals(split, old.getCount());
            assertEquals(73 - split, now.getCount());

            old.moveToFirst();
            assertEquals(1, id(old));
            assertEquals("Genesis", old.getString(old.getColumnIndexOrThrow("nombre")));
            old.moveToLast();
            assertEquals(split, id(old));
            now.moveToFirst();
            assertEquals(split + 1, id(now));
            assertEquals("Matthew", now.getString(now.getColumnIndexOrThrow("nombre")));
            now.moveToLast();
            assertEquals(73, id(now));
        }
    }

    @Test
    public void chaptersAndVersesTakeTheBookFromTheSortOrder() {
        // The book is passed in the sortOrder argument, not the selection. "23" yields 150
        // chapters.
        try (Cursor chapters = query(uris.chaptersUri, null, "23")) {
            assertEquals(150, chapters.getCount());
        }
        // Selection "1" with sort order "50" yields 4 verses. The mark column reads back as the
        // string "0" for an unmarked verse.
        try (Cursor verses = query(uris.versesUri, "1", "50")) {
            assertEquals(4, verses.getCount());
            verses.moveToFirst();
            assertEquals("1", verses.getString(verses.getColumnIndexOrThrow("numero")));
            assertEquals("0", verses.getString(verses.getColumnIndexOrThrow("mark")));
        }
    }

    @Test
    public void favouritesNotesAndHighlightsListWhatWasStored() {
        BibleDatabase db = BibleDatabase.getInstance(context);
        // Writes go through BibleDatabase, the same store the provider reads.
        db.toggleFavorite("22");
        db.setMark("9", 2);
        db.saveNote(db.getBookIndex(23), 23, 2, "green fields");

        try (Cursor favs = query(uris.favoritesUri, null, null);
             Cursor high = query(uris.highlightsUri, null, null);
             Cursor notes = query(uris.notesUri, null, null)) {
            assertTrue(favs.moveToFirst());
            assertEquals(22, id(favs));
            assertTrue(high.moveToFirst());
            assertEquals(9, id(high));
            assertTrue(notes.moveToFirst());
            // The note added above appears under _id 10, with its text in the "notas" column.
            assertEquals(10, id(notes));
            assertEquals("green fields", notes.getString(notes.getColumnIndexOrThrow("notas")));
        }
        // A path the provider does not match gives a null cursor instead of an exception.
        assertNull(resolver.query(Uri.parse("content://" + uris.authority + "/other"), null, null, null, null));
    }
}
