package revised.standard.version.catholic.edition;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import adapter.VerseCursorAdapter;
import util.BibleDatabase;

/** Drives the three verse lists the way a user does: wait for the load, tap rows and menu items. */
public final class ListsTestSupport {
    private ListsTestSupport() {
    }

    /**
     * Process-wide singletons outlive one test's application: the note dialog's database and the
     * message bar queue (whose time-outs die with the test's looper) start afresh.
     */
    public static void freshProcessState() throws ReflectiveOperationException {
        BaseActivity.getInstance().ads = null;
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** The id of verse {@code verse} of Genesis 1 in the shipped sample data. */
    public static String verseId(BibleDatabase db, int verse) {
        Cursor c = db.getVerses(1, 1);
        c.moveToPosition(verse - 1);
        String id = c.getString(c.getColumnIndexOrThrow("_id"));
        c.close();
        return id;
    }

    /** Runs the main looper until the list's loader has delivered a (new) cursor. */
    public static ListView loadedList(Activity activity, Cursor previous) throws InterruptedException {
        ListView list = activity.findViewById(R.id.unebuchaProsper);
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Cursor c = adapter(list).getCursor();
            if (c != null && c != previous) {
                shadowOf(list).populateItems();
                return list;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the list never loaded");
    }

    public static VerseCursorAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        return (VerseCursorAdapter) ((HeaderViewListAdapter) a).getWrappedAdapter();
    }

    /** The row of cursor position {@code index} (the header is list position 0). */
    public static View row(ListView list, int index) {
        View row = list.getChildAt(index + 1 - list.getFirstVisiblePosition());
        assertNotNull(row);
        return row;
    }

    /** Taps the row's menu button and then the context menu item with {@code itemId}. */
    public static void chooseFromRowMenu(View row, int itemId) {
        ((VerseCursorAdapter.VerseHolder) row.getTag()).menuButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull("no context menu", menu);
        ListView items = ((android.app.AlertDialog) menu).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            android.view.MenuItem item = (android.view.MenuItem) items.getAdapter().getItem(i);
            if (item.getItemId() == itemId) {
                items.performItemClick(null, i, items.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("menu item not shown: " + itemId);
    }

    /** Whether a text view under {@code root} (a message bar included) holds exactly {@code text}. */
    public static boolean shows(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
