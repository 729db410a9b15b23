package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import revised.standard.version.catholic.edition.R;

/**
 * Row adapter of the notes, favourites and highlights lists. The cursor columns are bound to the
 * row views by SimpleCursorAdapter; every row carries a {@link VerseHolder} as its tag, which the
 * lists read in getView and in their context menus.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    /** List type passed by the caller: 0 favourites, 1 highlights, 2 notes. */
    private final int kind;

    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int kind) {
        super(context, layout, c, from, to, flags);
        this.kind = kind;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = super.newView(context, cursor, parent);
        row.setTag(new VerseHolder(row, kind));
        return row;
    }

    /**
     * The views of one row. The lists name the same view differently, so each view is reachable
     * under every name a list uses for it.
     */
    public static class VerseHolder {
        /** Verse text ("texto"). */
        public final TextView verseText, verseView;
        /** Verse number ("numero"). */
        public final TextView numberText, verseNumber;
        /** Chapter number ("capitulo"), shown as "N:". */
        public final TextView chapterText, chapterNumber;
        /** Book name. */
        public final TextView bookText, bookName, bookView;
        /** Commentary: commentText (notes), noteText (favourites), commentView (highlights). */
        public final TextView commentView, noteText;
        /** User note: referenceText (notes), commentText (favourites), footerView (highlights). */
        public final TextView referenceText, footerView;
        public final TextView commentText;
        public final ImageView menuButton, shareButton;

        VerseHolder(View row, int kind) {
            verseText = verseView = row.findViewById(R.id.oseconAnswe);
            numberText = verseNumber = row.findViewById(R.id.isightSackcl);
            chapterText = chapterNumber = row.findViewById(R.id.ghusbandImmedia);
            bookText = bookName = bookView = row.findViewById(R.id.row_book);
            TextView commentary = row.findViewById(R.id.row_comment);
            TextView note = row.findViewById(R.id.zsettledInstan);
            commentView = commentary;
            referenceText = footerView = note;
            // The favourites list calls the user note commentText and the commentary noteText.
            commentText = kind == 0 ? note : commentary;
            noteText = kind == 0 ? commentary : note;
            menuButton = row.findViewById(R.id.row_menu);
            shareButton = row.findViewById(R.id.row_share);
        }
    }
}
