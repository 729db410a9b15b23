/*
 * Robolectric tests for the Verses chapter reader. open builds the reader from the Book, Chap,
 * ChapQuant and BookName extras. It waits until the list holds more than its header row; row then
 * inflates a fresh view for a position. Position 0 is the header, so verses start at 1. started
 * pops the next started intent and fails if there is none. The tests drive clicks, menu items,
 * flings and the verse menu, then check the intents, the "BiblePreferences" store, BibleDatabase,
 * and the shadows of text-to-speech, clipboard and dialogs.
 */
package revised.standard.version.catholic.edition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static revised.standard.version.catholic.edition.MainActivityTest.waitFor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import util.BibleDatabase;
import org.robolectric.shadows.ShadowTextToSpeech;

import revised.standard.version.catholic.edition.forwaleast.CovenaEleada;
import revised.standard.version.catholic.edition.forwaleast.DraughtDespise;
import revised.standard.version.catholic.edition.forwaleast.EvilmerDefeate;

@RunWith(RobolectricTestRunner.class)
public class VersesTest {

    private static Verses open(int book, int chapter, int chapQuant, String name) {
        Context ctx = RuntimeEnvironment.getApplication();
        // Book and Chap are 1-based, so Genesis 1 is (1, 1). ChapQuant is the book's chapter
        // count, 50 for Genesis, and is carried on to the next chapter.
        Intent intent = new Intent(ctx, Verses.class).putExtra("Book", book).putExtra("Chap", chapter)
                .putExtra("ChapQuant", chapQuant).putExtra("BookName", name);
        Verses activity = Robolectric.buildActivity(Verses.class, intent).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // The header row is always there; verse rows follow once the loader has answered.
        waitFor(() -> list.getAdapter().getCount() > 1);
        return activity;
    }

    private static View row(Verses activity, int position) {
        ListView list = activity.findViewById(android.R.id.list);
        // A null convertView means a new row each call, so re-reading after a change shows the
        // adapter's current data rather than a recycled view.
        return list.getAdapter().getView(position, null, list);
    }

    private static Intent started(Verses activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void showsTheChapterFromTheExtrasAndOpensTheNext() {
        Verses activity = open(1, 1, 50, "Genesis");

        assertEquals("Genesis 1", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // Position 1 is verse 1, because position 0 holds the header.
        View first = row(activity, 1);
        assertEquals("1", ((TextView) first.findViewById(R.id.ver_numero)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.ver_texto)).getText().length() > 0);
        // Genesis 1:1 carries a heading and a commentary in the shipped data.
        assertEquals("The making of the world", ((TextView) first.findViewById(R.id.ver_head)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ver_com).getVisibility());

        // Next from chapter 1 of 50 gives chapter 2 of the same book; ChapQuant and BookName pass
        // through unchanged.
        activity.findViewById(R.id.next).performClick();
        Intent next = started(activity);
        assertEquals(Verses.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Book", 0));
        assertEquals(2, next.getIntExtra("Chap", 0));
        assertEquals(50, next.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", next.getStringExtra("BookName"));
    }

    @Test
    public void chapterNavigationCrossesBookBoundaries() {
        // The home that the program starts stores the book count that the reader crosses up to.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", 0);
        // Building the home screen runs its load, which stores bookTotal. Its started intents are
        // cleared so none is left queued to be mistaken for the reader's navigation.
        shadowOf(Robolectric.buildActivity(BrotheTwelfth.class).setup().get()).clearNextStartedActivities();
        waitFor(() -> prefs.getInt("bookTotal", 0) > 0);
        // Malachi is book 46 and chapter 4 is its last, so next must cross to book 47, chapter 1.
        // Matthew's 28 chapters and its name come from the loaded book data.
        Verses last = open(46, 4, 4, "Malachi");
        last.findViewById(R.id.next).performClick();
        Intent next = started(last);
        assertEquals(47, next.getIntExtra("Book", 0));
        assertEquals(1, next.getIntExtra("Chap", 0));
        assertEquals(28, next.getIntExtra("ChapQuant", 0));
        assertEquals("Matthew", next.getStringExtra("BookName"));

        Verses first = open(47, 1, 28, "Matthew");
        // Previous from Matthew 1 goes back to Malachi's last chapter, 4 of 4. By then
        // "lastMalachi" holds "4" as a string, under a key built from "last" plus the book name.
        first.findViewById(R.id.prev).performClick();
        Intent prev = started(first);
        assertEquals(46, prev.getIntExtra("Book", 0));
        assertEquals(4, prev.getIntExtra("Chap", 0));
        assertEquals(4, prev.getIntExtra("ChapQuant", 0));
        assertEquals("4", first.getSharedPreferences("BiblePreferences", 0).getString("lastMalachi", null));

        // The first chapter of the Bible has no previous one.
        Verses genesis = open(1, 1, 50, "Genesis");
        genesis.findViewById(R.id.prev).performClick();
        // assertNull is used here instead of started, which would fail when nothing is started.
        assertNull(shadowOf(genesis).getNextStartedActivity());
    }

    @Test
    public void tappingAVerseMarksIt() {
        Verses activity = open(1, 1, 50, "Genesis");
        ListView list = activity.findViewById(android.R.id.list);
        int mark = ContextCompat.getColor(activity, R.color.colorMark);

        View first = row(activity, 1);
        // The background is polled on fresh rows until it shows the mark colour. A second tap on
        // the same verse turns it back to white.
        list.performItemClick(first, 1, list.getAdapter().getItemId(1));
        waitFor(() -> ((ColorDrawable) row(activity, 1).getBackground()).getColor() == mark);

        list.performItemClick(row(activity, 1), 1, list.getAdapter().getItemId(1));
        int white = ContextCompat.getColor(activity, R.color.colorWhite);
        waitFor(() -> ((ColorDrawable) row(activity, 1).getBackground()).getColor() == white);
    }

    @Test
    public void searchFiltersTheChapterFromTwoLetters() {
        Verses activity = open(1, 1, 50, "Genesis");
        ListView list = activity.findViewById(android.R.id.list);
        String word = "light";

        // The search item of the action bar expands into its SearchView; typing filters.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.search).performClick();
        // search_bar is a child of the expanded SearchView, so its parent is the view to type
        // into; false sets the text without submitting it.
        SearchView search = (SearchView) activity.findViewById(R.id.search_bar).getParent();
        search.setQuery(word, false);
        // Header plus Genesis 1:3-5, the sample verses that name the light.
        waitFor(() -> list.getAdapter().getCount() == 4);
        // The loop starts at 1 to skip the header, and the match ignores case.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            String text = ((TextView) row(activity, i).findViewById(R.id.ver_texto)).getText().toString();
            assertTrue(text, text.toLowerCase().contains(word.toLowerCase()));
        }
    }

    @Test
    public void backWithoutAVerseOpensTheChapters() {
        Verses activity = open(1, 1, 50, "Genesis");
        // With no verse selected, back goes to the DraughtDespise chapter list of the same book
        // rather than finishing.
        activity.onBackPressed();
        Intent back = started(activity);
        assertEquals(DraughtDespise.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("Book", 0));
        assertEquals("Genesis", back.getStringExtra("BookName"));
    }

    @Test
    public void soundButtonReadsTheChapterAloud() {
        Verses activity = open(1, 1, 50, "Genesis");
        // The reader's engine is the last TextToSpeech created. Calling onInit with SUCCESS by
        // hand reports it ready before the sound button is pressed.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        activity.findViewById(R.id.sound).performClick();

        // Six utterances in all: the title first, then five more, the first of which must contain
        // the checked phrase.
        assertEquals("Genesis 1", tts.getSpokenTextList().get(0));
        assertEquals(6, tts.getSpokenTextList().size());
        assertTrue(tts.getSpokenTextList().get(1).contains("before anything else"));
    }

    @Test
    public void theFontSizePickedInTheDialogSizesTheVerses() {
        Verses activity = open(1, 1, 50, "Genesis");
        activity.findViewById(R.id.text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.fontSizeBar)).setProgress(5);
        dialog.findViewById(R.id.ok).performClick();

        Intent again = started(activity);
        assertEquals(Verses.class.getName(), again.getComponent().getClassName());
        Verses reopened = Robolectric.buildActivity(Verses.class, again).setup().get();
        ListView list = reopened.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 1);
        // The size that was picked is stored as an int under fontSizeModal and widened to float
        // here.
        float sample = activity.getSharedPreferences("BiblePreferences", 0).getInt("fontSizeModal", 0);
        TextView text = row(reopened, 1).findViewById(R.id.ver_texto);
        assertTrue(sample > 0);
        // getTextSize returns pixels, so a tolerance of one scaledDensity allows a one-unit gap
        // between the stored value and the size the row shows.
        assertEquals(sample, text.getTextSize(), activity.getResources().getDisplayMetrics().scaledDensity);
    }

    /** The verse menu's item as the list hands it over: its id and the pressed row. */
    private static MenuItem verseMenuItem(int id, View row, long rowId) {
        // Position 1 and the row id are what the list itself would put in the menu info for the
        // first verse.
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, 1, rowId);
        // Any other MenuItem method returns null. This works only while the context-menu handler
        // calls no other method that returns a primitive.
        return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[]{MenuItem.class},
                (proxy, method, args) -> method.getName().equals("getItemId") ? id
                        : method.getName().equals("getMenuInfo") ? info : null);
    }

    @Test
    public void verseMenuFavouritesCopiesSharesAndOpensTheNote() {
        Verses activity = open(1, 1, 50, "Genesis");
        View first = row(activity, 1);
        // ver_id holds the verse's database id as text; it serves as the row id and as the
        // favourites key.
        String id = ((TextView) first.findViewById(R.id.ver_id)).getText().toString();

        activity.onContextItemSelected(verseMenuItem(R.id.fav, first, Long.parseLong(id)));
        assertTrue(BibleDatabase.getInstance(activity).isFavorite(id));

        activity.onContextItemSelected(verseMenuItem(R.id.copy, first, Long.parseLong(id)));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts a reference-first text on the clipboard, starting "Genesis 1:1".
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Genesis 1:1"));

        activity.onContextItemSelected(verseMenuItem(R.id.share, first, Long.parseLong(id)));
        Intent share = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Genesis 1:1"));

        activity.onContextItemSelected(verseMenuItem(R.id.note, first, Long.parseLong(id)));
        // Note opens a dialog with a noteText field rather than starting a screen.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.noteText));
    }

    @Test
    public void titleOpensTheChapterPicker() {
        Verses activity = open(1, 1, 50, "Genesis");
        activity.findViewById(R.id.toolbar_title).performClick();
        // The picker grid has one cell per chapter, 50 for Genesis, matching ChapQuant.
        GridView chapters = ShadowDialog.getLatestDialog().findViewById(R.id.chapterGrid);
        assertEquals(50, chapters.getAdapter().getCount());
    }

    @Test
    public void swipesTurnChaptersAndShowOrHideTheControls() {
        // Chapter 2 is opened so that both a next and a previous chapter exist.
        Verses activity = open(1, 2, 50, "Genesis");
        ListView list = activity.findViewById(android.R.id.list);

        // A right-to-left fling opens chapter 3 and a left-to-right one chapter 1. Each fling
        // starts one intent, popped in order.
        fling(list, 400, 300, 100, 300);
        assertEquals(3, started(activity).getIntExtra("Chap", 0));
        fling(list, 100, 300, 400, 300);
        assertEquals(1, started(activity).getIntExtra("Chap", 0));
        // An upward fling hides menuTop and a downward one shows it again; neither starts a
        // screen.
        fling(list, 200, 400, 200, 100);
        assertEquals(View.GONE, activity.findViewById(R.id.menuTop).getVisibility());
        fling(list, 200, 100, 200, 400);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuTop).getVisibility());
    }

    private static void fling(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        // All three events share one down time and span 40 ms. The midway MOVE gives the gesture
        // detection a path and a speed to measure.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @Test
    public void verseMenuTitlesFollowTheVerseState() {
        Verses activity = open(1, 1, 50, "Genesis");
        ListView list = activity.findViewById(android.R.id.list);
        // Marking the verse and making it a favourite first means the context menu should offer
        // the remove titles for both.
        list.performItemClick(row(activity, 1), 1, list.getAdapter().getItemId(1));
        int mark = ContextCompat.getColor(activity, R.color.colorMark);
        // getChildAt reads the laid-out child, because the context menu is opened for a real child
        // of the list, not a freshly inflated row.
        waitFor(() -> ((ColorDrawable) list.getChildAt(1).getBackground()).getColor() == mark);
        BibleDatabase.getInstance(activity).toggleFavorite(((TextView) list.getChildAt(1).findViewById(R.id.ver_id)).getText().toString());

        // Robolectric shows the context menu as an AlertDialog whose list items are the MenuItems,
        // so their titles can be collected.
        assertTrue(list.showContextMenuForChild(list.getChildAt(1)));
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) titles.add(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()));
        assertTrue(titles.toString(), titles.contains(activity.getString(R.string.mark_del)));
        assertTrue(titles.toString(), titles.contains(activity.getString(R.string.fav_del)));
    }

    @Test
    public void optionsMenuOpensItsScreensAndTogglesCommentaries() {
        Verses activity = open(1, 1, 50, "Genesis");

        shadowOf(activity).clickMenuItem(R.id.notes);
        assertEquals(CovenaEleada.class.getName(), started(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.favorites);
        assertEquals(EvilmerDefeate.class.getName(), started(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.init);
        Intent home = started(activity);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home reopens MainActivity with CLEAR_TOP, so the screens above it are dropped.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Commentaries are shown at first, as the opening test sees, so one toggle stores
        // showComments as false.
        shadowOf(activity).clickMenuItem(R.id.comen);
        assertFalse(activity.getSharedPreferences("BiblePreferences", 0).getBoolean("showComments", true));
    }
}
