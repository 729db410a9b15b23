/*
 * Wraps one SQLite file built from the SQL script in the app's assets and offers queries over its
 * books, verses, headings, commentaries, notes, favourites and marks. getInstance hands out a
 * single shared helper. Every query goes through db(), which opens the writable database on
 * demand, so callers never need to call open first. Books are addressed by _id, while headings,
 * commentaries and notes use the book's posicion value, which getBookIndex looks up from an id.
 * Methods returning a Cursor leave it open for the caller to close; the scalar helpers close their
 * own cursors.
 */
package util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The Bible database: books, verses, headings, commentaries, notes, favourites and marks. On the
 * first open it is created from the schema and data in assets/bible.sql.
 */
public class BibleDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "bible.db";
    private static final int DATABASE_VERSION = 1;
    private static final String SCHEMA_ASSET = "bible.sql";

    /**
     * Shared by every verse query, so each verse cursor has the same leading columns in the same
     * order.
     */
    private static final String VERSE_COLUMNS =
            "v._id, v.libro, v.capitulo, v.numero, v.texto, v.mark, v.bis";

    /**
     * The shared helper; it is replaced when a different application context is passed in.
     */
    private static BibleDatabase instance;

    private final Context context;
    /**
     * Opened lazily by open() and reused by every query until it is closed.
     */
    private SQLiteDatabase database;

    private BibleDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized BibleDatabase getInstance(Context ctx) {
        // The application context is kept rather than the caller's context; the caller's context
        // is used only when no application context exists.
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (instance == null || instance.context != app) {
            instance = new BibleDatabase(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String script;
        // Runs only when the database file does not exist yet. The whole asset script is read,
        // then run one statement at a time, because execSQL takes a single statement.
        try {
            script = readAsset(SCHEMA_ASSET);
        } catch (IOException e) {
            // An unreadable asset aborts creation with an SQLException, so getWritableDatabase
            // fails and the open that triggered it throws.
            throw new SQLException("Cannot read " + SCHEMA_ASSET, e);
        }
        for (String statement : splitStatements(script)) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens the database for reading and writing, creating it on the first open.
     */
    public synchronized void open() throws SQLException {
        // Reopens after a close as well as on first use; getWritableDatabase calls onCreate when
        // the file is new.
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
    }

    public synchronized boolean isOpen() {
        return database != null && database.isOpen();
    }

    private SQLiteDatabase db() {
        // Every query calls open first, so the first query on a fresh install creates the
        // database.
        open();
        return database;
    }

    // ---- books ----

    public Cursor getBooks(int fromId, int toId) {
        return db().rawQuery("SELECT _id, nombre, abreviatura, capitulos FROM books"
                        + " WHERE _id BETWEEN ? AND ? ORDER BY _id",
                args(fromId, toId));
    }

    public Cursor getChapters(int bookId) {
        // A recursive query yields one row per chapter, numbered from 1 up to the book's
        // capitulos; a book with 3 chapters gives n = 1, 2, 3. An unknown book, or one with
        // capitulos below 1, gives no rows. The id is cast because bound arguments arrive as text,
        // so libro comes back as an integer.
        return db().rawQuery("WITH RECURSIVE c(n) AS ("
                        + " SELECT 1 FROM books WHERE _id = ? AND capitulos >= 1"
                        + " UNION ALL SELECT n + 1 FROM c"
                        + " WHERE n < (SELECT capitulos FROM books WHERE _id = ?))"
                        + " SELECT n AS _id, n AS capitulo, CAST(? AS INTEGER) AS libro FROM c",
                args(bookId, bookId, bookId));
    }

    public String getBookName(int bookId) {
        return queryString("SELECT nombre FROM books WHERE _id = ?", args(bookId));
    }

    public String getBookAbbrev(int bookId) {
        return queryString("SELECT abreviatura FROM books WHERE _id = ?", args(bookId));
    }

    public int getChapterCount(int bookId) {
        return queryInt("SELECT capitulos FROM books WHERE _id = ?", args(bookId));
    }

    /**
     * The book's position in canon order: the key notes, headings and commentaries are stored
     * under. 0 for an unknown book.
     */
    public int getBookIndex(int bookId) {
        return queryInt("SELECT posicion FROM books WHERE _id = ?", args(bookId));
    }

    // ---- verses ----

    public Cursor getVerses(int bookId, int chapter) {
        return db().rawQuery("SELECT " + VERSE_COLUMNS + " FROM verses v"
                        + " WHERE v.libro = ? AND v.capitulo = ? ORDER BY v.numero",
                args(bookId, chapter));
    }

    public Cursor searchVerses(int bookId, int chapter, String text) {
        // The search text is wrapped in % wildcards, so it matches anywhere in the verse; a % or _
        // inside the text also acts as a wildcard.
        return db().rawQuery("SELECT " + VERSE_COLUMNS + " FROM verses v"
                        + " WHERE v.libro = ? AND v.capitulo = ? AND v.texto LIKE ?"
                        + " ORDER BY v.numero",
                new String[]{String.valueOf(bookId), String.valueOf(chapter), "%" + text + "%"});
    }

    /**
     * The verse with this id, the cursor already on its row.
     */
    public Cursor getVerse(int verseId) {
        Cursor cursor = db().rawQuery("SELECT " + VERSE_COLUMNS + " FROM verses v WHERE v._id = ?",
                args(verseId));
        // The cursor is moved to the row here so callers can read columns at once. With no
        // matching verse the move fails and the cursor is empty. The caller closes it.
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * A random verse as [verse number, book id, chapter, book name, text]; empty when there are
     * no verses.
     */
    public ArrayList<String> getRandomVerse() {
        // SQLite orders all joined rows randomly and keeps one; because of the inner join, a verse
        // with no matching book row is never chosen.
        return verseParts(db().rawQuery("SELECT v.numero, v.libro, v.capitulo, b.nombre, v.texto"
                + " FROM verses v JOIN books b ON b._id = v.libro ORDER BY RANDOM() LIMIT 1", null));
    }

    /**
     * The verse of the day, in the layout of getRandomVerse. It stays the same all day.
     */
    public ArrayList<String> getDailyVerse() {
        int count = queryInt("SELECT COUNT(*) FROM verses", null);
        // Guards the modulo below against a zero count.
        if (count == 0) {
            return new ArrayList<>();
        }
        long now = System.currentTimeMillis();
        // Adding the zone offset counts days in local time, so the verse changes at local
        // midnight. With an offset of +2 hours, 23:00 UTC already falls on the next day number.
        long day = (now + TimeZone.getDefault().getOffset(now)) / DateUtils.DAY_IN_MILLIS;
        // Steps through the verses in _id order, one per day, wrapping round at the end: day
        // number 19723 with 100 verses gives offset 23.
        return verseParts(db().rawQuery("SELECT v.numero, v.libro, v.capitulo, b.nombre, v.texto"
                        + " FROM verses v JOIN books b ON b._id = v.libro ORDER BY v._id LIMIT 1 OFFSET ?",
                new String[]{String.valueOf(day % count)}));
    }

    // ---- headings, commentaries, notes (keyed by getBookIndex) ----

    /**
     * The section heading before this verse, or null.
     */
    public String getHeading(int bookIndex, int chapter, int verse) {
        return queryString("SELECT texto FROM headings WHERE libro = ? AND capitulo = ? AND numero = ?",
                args(bookIndex, chapter, verse));
    }

    /**
     * The commentary (HTML) on this verse, or null.
     */
    public String getCommentary(int bookIndex, int chapter, int verse) {
        return queryString("SELECT texto FROM commentaries WHERE libro = ? AND capitulo = ? AND numero = ?",
                args(bookIndex, chapter, verse));
    }

    /**
     * The user's note on this verse as "text|date|id", or null.
     */
    public String getNoteSummary(int bookIndex, int chapter, int verse) {
        // The three fields are joined with '|' in SQL; the result is null when the verse has no
        // note.
        return queryString("SELECT notas || '|' || date || '|' || _id FROM notes"
                        + " WHERE libro = ? AND capitulo = ? AND numero = ?",
                args(bookIndex, chapter, verse));
    }

    /**
     * Stores the note on this verse, replacing any earlier one.
     */
    public void saveNote(int bookIndex, int chapter, int verse, String text) {
        ContentValues values = new ContentValues();
        values.put("libro", bookIndex);
        values.put("capitulo", chapter);
        values.put("numero", verse);
        values.put("notas", text);
        values.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        // With CONFLICT_REPLACE, a row that breaks one of the table's unique constraints is
        // deleted before this one is inserted; the schema script decides which columns are unique.
        db().insertWithOnConflict("notes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteNote(int noteId) {
        // Deletes by the note's own _id, the last field of getNoteSummary.
        db().delete("notes", "_id = ?", args(noteId));
    }

    /**
     * The noted verses with the note text (notas) and date.
     */
    public Cursor getNotes() {
        // Notes store the book's posicion, so the join goes through books to reach the verse's
        // book _id; a note with no matching verse is left out.
        return db().rawQuery("SELECT " + VERSE_COLUMNS + ", n.notas, n.date FROM notes n"
                + " JOIN books b ON b.posicion = n.libro"
                + " JOIN verses v ON v.libro = b._id AND v.capitulo = n.capitulo AND v.numero = n.numero"
                + " ORDER BY v.libro, v.capitulo, v.numero", null);
    }

    // ---- favourites ----

    public boolean isFavorite(String verseId) {
        // A favourite uses the verse _id as its own _id, so a count above zero means the verse is
        // saved.
        return queryInt("SELECT COUNT(*) FROM favorites WHERE _id = ?", new String[]{verseId}) > 0;
    }

    /**
     * Adds or removes the favourite; true when the verse is now a favourite.
     */
    public synchronized boolean toggleFavorite(String verseId) {
        // The method is synchronized, so two toggles on this helper cannot both pass this check
        // before either writes.
        if (isFavorite(verseId)) {
            db().delete("favorites", "_id = ?", new String[]{verseId});
            return false;
        }
        ContentValues values = new ContentValues();
        // The id must be numeric; a non-numeric string throws NumberFormatException here.
        values.put("_id", Integer.parseInt(verseId));
        values.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        db().insert("favorites", null, values);
        return true;
    }

    public Cursor getFavorites() {
        return db().rawQuery("SELECT " + VERSE_COLUMNS + " FROM favorites f"
                + " JOIN verses v ON v._id = f._id ORDER BY v.libro, v.capitulo, v.numero", null);
    }

    // ---- marks ----

    /**
     * Mark 0 clears the verse's mark. Another mark is cleared when the verse already has it and
     * set otherwise. True when the mark was set.
     */
    public synchronized boolean setMark(String verseId, int mark) {
        // An unknown verse reads as 0, and the update below then changes no row.
        int current = queryInt("SELECT mark FROM verses WHERE _id = ?", new String[]{verseId});
        // Examples: current 2 with mark 2 gives 0, cleared, and returns false; current 0 with mark
        // 3 gives 3 and returns true; mark 0 always gives 0.
        int next = (mark == 0 || current == mark) ? 0 : mark;
        ContentValues values = new ContentValues();
        values.put("mark", next);
        db().update("verses", values, "_id = ?", new String[]{verseId});
        return next != 0;
    }

    public Cursor getHighlights() {
        // Any non-zero mark counts as a highlight, whatever its value.
        return db().rawQuery("SELECT " + VERSE_COLUMNS + " FROM verses v WHERE v.mark != 0"
                + " ORDER BY v.libro, v.capitulo, v.numero", null);
    }

    // ---- helpers ----

    private static String[] args(int... values) {
        // rawQuery binds its arguments as strings, so each int is converted, keeping the order of
        // the ? placeholders.
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    private String queryString(String sql, String[] selectionArgs) {
        try (Cursor cursor = db().rawQuery(sql, selectionArgs)) {
            // Reads only the first column of the first row. No row gives null, and
            // try-with-resources closes the cursor in either case.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private int queryInt(String sql, String[] selectionArgs) {
        try (Cursor cursor = db().rawQuery(sql, selectionArgs)) {
            // No row gives 0, so callers cannot tell a missing row from a stored 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private static ArrayList<String> verseParts(Cursor cursor) {
        ArrayList<String> parts = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                // Copies exactly five columns, matching the SELECT lists of getRandomVerse and
                // getDailyVerse; the finally block closes the cursor even if a read throws.
                for (int i = 0; i < 5; i++) {
                    parts.add(cursor.getString(i));
                }
            }
        } finally {
            cursor.close();
        }
        return parts;
    }

    private String readAsset(String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            // All bytes are gathered before decoding, so a UTF-8 character split across two buffer
            // reads is still decoded whole.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * Splits an SQL script at the semicolons outside quoted text, dropping "--" comments.
     */
    static List<String> splitStatements(String script) {
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < script.length(); i++) {
            char c = script.charAt(i);
            // A "--" outside quotes starts a comment; inside a string it is kept as text.
            if (!quoted && c == '-' && i + 1 < script.length() && script.charAt(i + 1) == '-') {
                // Skips to the newline; the continue then steps past it.
                while (i < script.length() && script.charAt(i) != '\n') {
                    i++;
                }
                // A newline stands in for the comment, so the words on either side do not run
                // together.
                current.append('\n');
                continue;
            }
            // Each single quote flips the state; a doubled '' escape flips it twice and leaves it
            // as it was.
            if (c == '\'') {
                quoted = !quoted;
            }
            if (!quoted && c == ';') {
                // Only a semicolon outside quotes ends a statement, and blank pieces such as the
                // gap in ";;" are dropped. Example: "CREATE TABLE t(a);INSERT INTO t
                // VALUES('x;y');" yields two statements, and the second keeps 'x;y' whole.
                if (current.toString().trim().length() > 0) {
                    statements.add(current.toString().trim());
                }
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        // A last statement without a closing semicolon is still kept.
        if (current.toString().trim().length() > 0) {
            statements.add(current.toString().trim());
        }
        return statements;
    }
}
