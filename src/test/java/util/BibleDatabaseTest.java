/*
 * Tests of BibleDatabase against the data shipped with the app. These cover favourite toggling,
 * notes, highlight marks, chapter-scoped search, chapter counts across book boundaries, and
 * heading, commentary and verse lookups. setUp fetches the shared instance and calls open before
 * each test. The count helper always closes the cursor it measures, and the other cursors are
 * closed by try-with-resources. Verse ids, book numbers and text are fixed by the shipped data, so
 * the expected numbers below hold only for it.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BibleDatabaseTest {

    private BibleDatabase db;

    @Before
    public void setUp() {
        db = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.open();
    }

    private static int count(Cursor cursor) {
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void favouriteToggleRoundTrip() {
        assertFalse(db.isFavorite("3"));
        // toggleFavorite returns the new state: true after adding and false after removing.
        assertTrue(db.toggleFavorite("3"));
        assertTrue(db.isFavorite("3"));
        try (Cursor favs = db.getFavorites()) {
            assertTrue(favs.moveToFirst());
            assertEquals(1, favs.getCount());
            // Favourites list verse rows by id, and verse id 3 belongs to book "1".
            assertEquals(3, favs.getInt(favs.getColumnIndexOrThrow("_id")));
            assertEquals("1", favs.getString(favs.getColumnIndexOrThrow("libro")));
        }
        assertFalse(db.toggleFavorite("3"));
        assertFalse(db.isFavorite("3"));
        assertEquals(0, count(db.getFavorites()));
    }

    @Test
    public void noteSaveReplaceAndDelete() {
        // getBookIndex turns book number 50 into the index that the note calls take along with
        // chapter 1 and verse 2.
        int index = db.getBookIndex(50);
        assertNull(db.getNoteSummary(index, 1, 2));
        db.saveNote(index, 1, 2, "first");
        // The second save replaces the first rather than adding a row, so one note remains holding
        // "second".
        db.saveNote(index, 1, 2, "second");

        // The summary is text|date|id, split on an escaped pipe because split takes a regex.
        String[] fields = db.getNoteSummary(index, 1, 2).split("\\|");
        assertEquals("second", fields[0]);
        // The date has the form yyyy-MM-dd HH:mm:ss, and it must equal the date column of the
        // notes cursor below.
        assertTrue(fields[1].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        try (Cursor notes = db.getNotes()) {
            assertEquals(1, notes.getCount());
            notes.moveToFirst();
            assertEquals(23, notes.getInt(notes.getColumnIndexOrThrow("_id")));
            assertEquals("second", notes.getString(notes.getColumnIndexOrThrow("notas")));
            assertEquals(fields[1], notes.getString(notes.getColumnIndexOrThrow("date")));
        }

        // The third summary field is the note id that deleteNote takes.
        db.deleteNote(Integer.parseInt(fields[2]));
        assertNull(db.getNoteSummary(index, 1, 2));
        assertEquals(0, count(db.getNotes()));
    }

    @Test
    public void markSetToggleAndClearShownInHighlights() {
        // setMark returns whether the verse ends up marked, and marked verses appear in
        // getHighlights with the colour as a string.
        assertTrue(db.setMark("2", 3));
        try (Cursor high = db.getHighlights()) {
            assertTrue(high.moveToFirst());
            assertEquals(1, high.getCount());
            assertEquals(2, high.getInt(high.getColumnIndexOrThrow("_id")));
            assertEquals("3", high.getString(high.getColumnIndexOrThrow("mark")));
        }
        // the same colour again removes the mark
        assertFalse(db.setMark("2", 3));
        assertEquals(0, count(db.getHighlights()));
        // another colour replaces, 0 clears
        assertTrue(db.setMark("2", 3));
        assertTrue(db.setMark("2", 5));
        // The cursor from getVerse is already on its row, so it is read without moving.
        try (Cursor verse = db.getVerse(2)) {
            assertEquals(5, verse.getInt(verse.getColumnIndexOrThrow("mark")));
        }
        assertFalse(db.setMark("2", 0));
        assertEquals(0, count(db.getHighlights()));
    }

    @Test
    public void searchMatchesTextInTheChapterOnly() {
        // The search ignores case: "LIGHT" finds three verses in book 1, chapter 1, and the first
        // is verse 3.
        try (Cursor found = db.searchVerses(1, 1, "LIGHT")) {
            assertEquals(3, found.getCount());
            found.moveToFirst();
            assertEquals("3", found.getString(found.getColumnIndexOrThrow("numero")));
        }
        assertEquals(0, count(db.searchVerses(1, 2, "light")));
        // Text with a quote and SQL keywords is matched as plain text and finds nothing.
        assertEquals(0, count(db.searchVerses(1, 1, "' OR 1=1 --")));
    }

    @Test
    public void chapterCountsAndBookCrossing() {
        assertEquals(50, db.getChapterCount(1));
        assertEquals(22, db.getChapterCount(73));
        // getChapters gives one row per chapter, so its last row is chapter "22".
        try (Cursor chapters = db.getChapters(73)) {
            assertEquals(22, chapters.getCount());
            chapters.moveToLast();
            assertEquals("22", chapters.getString(chapters.getColumnIndexOrThrow("capitulo")));
        }
        // Malachi 4 (end of the Old Testament) is followed by Matthew 1
        assertEquals("Malachi", db.getBookName(46));
        assertEquals(4, db.getChapterCount(46));
        assertTrue(count(db.getVerses(46, 4)) > 0);
        assertEquals("Matthew", db.getBookName(47));
        assertEquals("Mt", db.getBookAbbrev(47));
        assertTrue(count(db.getVerses(47, 1)) > 0);
        // past the last book
        assertNull(db.getBookName(74));
        // Book 74 lies past the last book: a null name, zero chapters and an empty cursor.
        assertEquals(0, db.getChapterCount(74));
        assertEquals(0, count(db.getChapters(74)));
    }

    @Test
    public void headingsCommentaryAndVerseLookups() {
        int genesis = db.getBookIndex(1);
        assertEquals("The making of the world", db.getHeading(genesis, 1, 1));
        // Commentary text is HTML and starts with a bold tag; verses without a heading or
        // commentary give null.
        assertTrue(db.getCommentary(genesis, 1, 1).startsWith("<b>"));
        assertNull(db.getHeading(genesis, 1, 2));
        assertNull(db.getCommentary(genesis, 1, 2));

        try (Cursor verse = db.getVerse(8)) {
            // already on its row
            assertEquals("2", verse.getString(verse.getColumnIndexOrThrow("capitulo")));
            assertEquals("3", verse.getString(verse.getColumnIndexOrThrow("numero")));
            // "bis" is read as a string column of the verse row, here "1" for verse id 8.
            assertEquals("1", verse.getString(verse.getColumnIndexOrThrow("bis")));
        }

        // The random verse list holds verse number, book, chapter and book name at indexes 0 to 3.
        // The check below confirms the verse number fits within that chapter.
        ArrayList<String> random = db.getRandomVerse();
        assertEquals(5, random.size());
        int book = Integer.parseInt(random.get(1));
        assertEquals(db.getBookName(book), random.get(3));
        try (Cursor chapter = db.getVerses(book, Integer.parseInt(random.get(2)))) {
            assertTrue(chapter.getCount() >= Integer.parseInt(random.get(0)));
        }
        // Two calls in a row return the same daily verse.
        assertEquals(db.getDailyVerse(), db.getDailyVerse());
    }
}
