/*
 * Robolectric tests for MainActivity's book grid, exit dialog and options menu. startLoaded builds
 * the activity and then calls waitFor, which pumps the main looper until the grid's adapter
 * reports rows, because the books arrive after setup returns. Results are read back from the
 * "BiblePreferences" store (bookTotal, lastBook, modType) and from the shadow's queue of started
 * intents, which getNextStartedActivity pops one at a time.
 */
package revised.standard.version.catholic.edition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import revised.standard.version.catholic.edition.forwaleast.CovenaEleada;
import revised.standard.version.catholic.edition.forwaleast.DraughtDespise;
import revised.standard.version.catholic.edition.forwaleast.EvilmerDefeate;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Runs the main looper until the loader's answer has arrived. */
    static void waitFor(BooleanSupplier done) {
        // The deadline is wall-clock time, because idle() only runs what is already queued. The
        // real 10 ms sleep between passes gives a loader on another thread time to post its
        // result. If done is true on the first check, the looper is never idled.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    private static MainActivity startLoaded() {
        // setup() takes the activity through create, start and resume, which begins the load that
        // waitFor then polls.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.librosList);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        return activity;
    }

    @Test
    public void gridShowsTheProviderBooksAndATapOpensTheChapters() {
        MainActivity activity = startLoaded();
        GridView grid = activity.findViewById(R.id.librosList);

        assertEquals(73, grid.getAdapter().getCount());
        // Every load stores the count, which the reader uses to cross into the next book.
        assertEquals(73, activity.getSharedPreferences("BiblePreferences", 0).getInt("bookTotal", 0));

        // getView with a null convertView inflates a fresh row for position 0, so the check does
        // not depend on the grid having been laid out.
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("Genesis", ((TextView) row.findViewById(R.id.libro_name)).getText().toString());
        // Position 0 opens book 1: both the Book extra and the stored lastBook are one more than
        // the grid position.
        grid.performItemClick(row, 0, grid.getAdapter().getItemId(0));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DraughtDespise.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Book", 0));
        assertEquals("Genesis", next.getStringExtra("BookName"));
        assertEquals(1, activity.getSharedPreferences("BiblePreferences", 0).getInt("lastBook", 0));
    }

    @Test
    public void theLastBookIsTintedAndScrolledTo() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Committed before the activity is built, so creation already sees book 40 as the last one
        // read.
        ctx.getSharedPreferences("BiblePreferences", 0).edit().putInt("lastBook", 40).commit();
        MainActivity activity = startLoaded();
        GridView grid = activity.findViewById(R.id.librosList);
        // The extra idle runs work queued after the adapter filled, so tint and scroll position
        // are settled when read.
        shadowOf(Looper.getMainLooper()).idle();

        int dark = ContextCompat.getColor(ctx, R.color.colorDarkGray);
        int primary = ContextCompat.getColor(ctx, R.color.colorPrimary);
        // Book 40 sits at position 39, the same one-off numbering that a tap uses.
        ImageView last = grid.getAdapter().getView(39, null, grid).findViewById(R.id.book);
        ImageView other = grid.getAdapter().getView(0, null, grid).findViewById(R.id.book);
        // PorterDuffColorFilter compares by colour and mode, so new instances can be matched: only
        // the last book carries the dark tint, the others the primary colour.
        assertEquals(new PorterDuffColorFilter(dark, PorterDuff.Mode.SRC_ATOP), last.getColorFilter());
        assertEquals(new PorterDuffColorFilter(primary, PorterDuff.Mode.SRC_ATOP), other.getColorFilter());
        // Position 39 must lie inside the visible range, which shows the grid was scrolled to the
        // last book.
        assertTrue(grid.getLastVisiblePosition() >= 39 && grid.getFirstVisiblePosition() <= 39);
    }

    @Test
    public void backOpensTheExitDialog() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // Back does not finish at once; it shows a dialog, fetched as the most recent one.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // More opens the exit_url address in a viewer and finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(activity.getString(R.string.exit_url), more.getDataString());
        assertTrue(activity.isFinishing());

        // The first activity is already finishing, so Yes is tried on a fresh loaded one. The idle
        // runs whatever the click queued before finishing is checked.
        MainActivity second = startLoaded();
        second.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void nightItemSwitchesTheStoredModeAndRecreates() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.menu_night);

        assertEquals(2, activity.getSharedPreferences("BiblePreferences", 0).getInt("modType", 0));
    }

    @Test
    public void menuItemsAndTitleOpenTheirTargets() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.notes);
        assertEquals(CovenaEleada.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.favorites);
        assertEquals(EvilmerDefeate.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_rateus);
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // Share goes through a chooser, so the intent that carries the text is the one inside
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));

        // The title opens the promotion prompt.
        activity.findViewById(R.id.toolbar_title).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void inviteIsOfferedOnlyWhenPromotionIsEnabled() {
        MainActivity online = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Filling a fresh RoboMenu by hand shows exactly what the activity sets for the invite
        // item.
        RoboMenu menu = new RoboMenu(online);
        online.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_invite).isVisible());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network reported, an activity and a menu built afterwards hide invite.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu = new RoboMenu(offline);
        offline.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_invite).isVisible());
    }
}
