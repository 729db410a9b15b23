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
 * The reader's verse list adapter: binds "numero" and "texto" like any SimpleCursorAdapter and
 * tags each new row with a VerseHolder, so the reader finds the row's views without looking them
 * up again.
 */
public class VerseAdapter extends SimpleCursorAdapter {

    public VerseAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = super.newView(context, cursor, parent);
        VerseHolder holder = new VerseHolder();
        holder.verseNumber = row.findViewById(R.id.verse_number);
        holder.verseText = row.findViewById(R.id.verse_text);
        holder.commentary = row.findViewById(R.id.verse_commentary);
        holder.note = row.findViewById(R.id.verse_note);
        holder.extraNote = row.findViewById(R.id.verse_extra_note);
        holder.menuButton = row.findViewById(R.id.verse_menu);
        holder.shareButton = row.findViewById(R.id.verse_share);
        row.setTag(holder);
        return row;
    }

    /**
     * The views of one verse row.
     */
    public static class VerseHolder {
        public TextView verseNumber, verseText, commentary, note, extraNote;
        public ImageView menuButton, shareButton;
    }
}
