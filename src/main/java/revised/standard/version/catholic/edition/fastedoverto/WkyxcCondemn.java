/*
 * Read-only content provider that maps URI paths under the package authority to BibleDatabase
 * queries and returns their cursors. Each query opens the database if needed, matches the path to
 * a code, and fetches book ranges, chapters, verses, favorites, notes or highlights. delete,
 * update, insert and getType do nothing. The book split point is read from a string resource on
 * every query and kept in the static oldBooksEnd.
 */
package revised.standard.version.catholic.edition.fastedoverto;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import util.BibleDatabase;

import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.RebekahEverlas;

public class WkyxcCondemn extends ContentProvider {

    public static int oldBooksEnd;
    /**
     * getInstance creates this with new, so the system never calls its onCreate. Its database
     * stays null, and its query returns null.
     */
    private static WkyxcCondemn instance;
    public final String authority = "revised.standard.version.catholic.edition";
    public final String baseUri = "content://" + authority;
    public final Uri booksUri = Uri.parse(baseUri + "/books");
    public final Uri chaptersUri = Uri.parse(baseUri + "/chaps");
    public final Uri versesUri = Uri.parse(baseUri + "/vers");
    public final Uri favoritesUri = Uri.parse(baseUri + "/favs");
    public final Uri notesUri = Uri.parse(baseUri + "/nots");
    public final Uri highlightsUri = Uri.parse(baseUri + "/high");
    public final Uri oldBooksUri = Uri.parse(baseUri + "/books_old");
    public final Uri newBooksUri = Uri.parse(baseUri + "/books_new");
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    BibleDatabase database;

    public WkyxcCondemn() {

        // Codes 6 and 7 split the book list into two ranges, and highlights use 8. An unmatched
        // path gives NO_MATCH (-1), which no case handles, so query returns null.
        uriMatcher.addURI(authority, "books", 1);
        uriMatcher.addURI(authority, "chaps", 2);
        uriMatcher.addURI(authority, "vers", 3);
        uriMatcher.addURI(authority, "favs", 4);
        uriMatcher.addURI(authority, "nots", 5);
        uriMatcher.addURI(authority, "high", 8);
        uriMatcher.addURI(authority, "books_old", 6);
        uriMatcher.addURI(authority, "books_new", 7);

    }

    public static synchronized WkyxcCondemn getInstance() {
        if (null == instance) {
            instance = new WkyxcCondemn();
        }

        return instance;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        database = BibleDatabase.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1,
                        String s1) {
        int numbers = uriMatcher.match(uri);
        Cursor cursor = null;
        // Throws NumberFormatException if the resource text is not an integer.
        oldBooksEnd = Integer.parseInt(RebekahEverlas
                .getAppContext().getString(R.string.ibridegJehora));

        if (database != null && !database.isOpen()) {
            database.open();
        }

        if (database != null) {
            switch (numbers) {
                case 1:
                    cursor = database.getBooks(0, 100);
                    break;

                case 2:
                    // Chapters take the book from the sort-order argument s1. A null or
                    // non-numeric value throws.
                    cursor = database.getChapters(Integer.parseInt(s1));
                    break;

                case 3:
                    // Parses s1 and then the selection s as ints. Either must be numeric or
                    // parseInt throws.
                    cursor = database.getVerses(Integer.parseInt(s1),
                            Integer.parseInt(s));
                    break;

                case 4:
                    cursor = database.getFavorites();
                    break;

                case 5:
                    cursor = database.getNotes();
                    break;

                case 8:
                    cursor = database.getHighlights();
                    break;

                case 6:
                    // The new-books range starts one after oldBooksEnd. For example, if it is 46,
                    // this path passes 0 and 46 and the new-books path passes 47 and 100.
                    cursor = database.getBooks(0, oldBooksEnd);
                    break;

                case 7:
                    cursor = database.getBooks(oldBooksEnd + 1, 100);
                    break;
            }
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues,
                      String s, String[] strings) {
        return 0;
    }
}
