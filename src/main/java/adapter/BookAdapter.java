package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Grid adapter of books: binds cursor columns to views like SimpleCursorAdapter and tags each row
 * with a {@link ViewHolder} whose title is the view bound to the first column.
 */
public class BookAdapter extends SimpleCursorAdapter {

    /** Listener type a host may keep next to this adapter. */
    public interface Listener {
    }

    /** The row's title view, the target of the first mapped column. */
    public static class ViewHolder {
        public TextView title;
    }

    private final int titleViewId;

    public BookAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        titleViewId = to[0];
    }

    @SuppressWarnings("deprecation")
    public BookAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        titleViewId = to[0];
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.title = view.findViewById(titleViewId);
        view.setTag(holder);
        return view;
    }
}
