package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Grid adapter of chapter numbers: binds cursor columns to views like SimpleCursorAdapter and tags
 * each cell with a {@link ViewHolder} whose chapterText is the view bound to the first column.
 */
public class ChapterAdapter extends SimpleCursorAdapter {

    /** The cell's chapter number view, the target of the first mapped column. */
    public static class ViewHolder {
        public TextView chapterText;
    }

    private final int chapterViewId;

    public ChapterAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        chapterViewId = to[0];
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.chapterText = view.findViewById(chapterViewId);
        view.setTag(holder);
        return view;
    }
}
