/*
 * Robolectric tests for ChapterActivity, the chapter reader. Each test launches the reader with an
 * Intent from chapter(), waits for its background verse loader with waitForRows or waitForReload,
 * and then checks list rows, started Intents, preferences, dialogs and database rows. setUp resets
 * preferences and RebekahEverlas statics before every test, because those outlive a single
 * activity. tearDown puts back the process-wide night mode. Helpers such as holder, contextItem
 * and fling build the row lookups, menu items and touch streams the tests feed back into the
 * activity. mark reads a verse's stored mark straight from the shared database.
 */
package revised.standard.version.catholic.edition.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;
import java.util.concurrent.TimeUnit;

import adapter.VerseAdapter;
import revised.standard.version.catholic.edition.BaseActivity;
import revised.standard.version.catholic.edition.BrotheTwelfth;
import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.RebekahEverlas;
import revised.standard.version.catholic.edition.forwaleast.DraughtDespise;
import util.AppUtils;
import util.BibleDatabase;

/**
 * The Robolectric runner shadows the looper, dialogs and text-to-speech engine. Each test builds
 * fresh activities, but all of them share the BibleDatabase singleton.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterActivityTest {

    private Context context;
    private SharedPreferences prefs;
    /**
     * This is the same singleton the activity reads and writes, so tests can seed favourites and
     * marks before a launch and check the stored values afterwards.
     */
    private BibleDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = AppUtils.INSTANCE.getPreferences(context);
        // These values are written before any launch, so every activity in a test reads them.
        // theAdChainEndsOnTheWebBanner later raises "natives" to 4 for its own run.
        prefs.edit().putInt("natives", 0).putInt("rateMeNow", 1).apply();
        db = BibleDatabase.getInstance(context);
        BaseActivity.getInstance().ads = null; // NoteDialog keeps the database of an earlier test's app
        // These are static fields, so a count or readiness flag set by one test would carry into
        // the next without this reset. The back-press tests set backPressCount again just before
        // pressing back.
        RebekahEverlas.backPressCount = 0;
        RebekahEverlas.isMobileAdsReady = false;
        RebekahEverlas.isAudienceNetworkReady = false;
    }

    @After
    public void tearDown() {
        // AppCompatDelegate keeps the default night mode statically. nightModeIsStoredAndApplied
        // switches it to MODE_NIGHT_YES, so without this reset later tests would start in night
        // mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    private Intent chapter(int book, int chap, int count, String name) {
        // Book and Chap pick the chapter, ChapQuant is the book's chapter count, BookName is the
        // title, and "lgyjdiHolin" is set to "Chap". For example, chapter(1, 1, 50, "Genesis")
        // opens Genesis 1 of 50. aRememberLaunchGoesBackToTheChapterGrid overwrites the
        // "lgyjdiHolin" extra with "Remember".
        return new Intent(context, ChapterActivity.class).putExtra("Book", book).putExtra("Chap", chap)
                .putExtra("ChapQuant", count).putExtra("BookName", name).putExtra("lgyjdiHolin", "Chap");
    }

    private static void idle(int ms) {
        // Moves the main looper's clock forward by ms, running any delayed posts that fall due in
        // that window, such as the delayed reload after a new intent or the ad chain's steps.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Waits for the verse loader (a background thread) and lays the list out. */
    private static ListView waitForRows(ChapterActivity activity, int rows) throws InterruptedException {
        ListView list = activity.findViewById(android.R.id.list);
        // Polls up to 300 times at 10 ms, about 3 s in all, because the adapter is filled from a
        // background thread. Each pass idles the main looper so the posted result can reach the
        // adapter.
        for (int i = 0; i < 300 && list.getAdapter().getCount() != rows; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the count never matched, the test fails here, showing the last count seen.
        assertEquals(rows, list.getAdapter().getCount());
        // A ListView creates child rows only after measure and layout. The tests then treat a
        // child index as the adapter position, which holds while the list sits at its top.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** Waits until the loader has swapped a new cursor in place of the given one. */
    private static ListView waitForReload(ChapterActivity activity, Cursor old) throws InterruptedException {
        ListView list = activity.findViewById(android.R.id.list);
        // The comparison is by identity, so the loop ends as soon as the adapter holds any other
        // Cursor object, even one with the same rows. If no reload happens, the loop gives up
        // after about 3 s.
        for (int i = 0; i < 300 && ((VerseAdapter) list.getAdapter()).getCursor() == old; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Waits for whatever row count the new cursor has and lays the list out again, so callers
        // get the freshly bound child views.
        return waitForRows(activity, list.getAdapter().getCount());
    }

    private static Cursor cursorOf(ListView list) {
        return ((VerseAdapter) list.getAdapter()).getCursor();
    }

    private ActivityController<ChapterActivity> open(Intent intent, int rows) throws InterruptedException {
        // setup() carries the activity through create, start and resume and makes it visible
        // before the wait. Passing 0 rows, as the rules test does for Genesis 50, accepts an empty
        // list.
        ActivityController<ChapterActivity> controller = Robolectric.buildActivity(ChapterActivity.class, intent).setup();
        waitForRows(controller.get(), rows);
        return controller;
    }

    private static VerseAdapter.VerseHolder holder(ListView list, int position) {
        // The adapter stores a VerseHolder as each row view's tag. The position must be a child
        // index of a list already laid out by waitForRows.
        return (VerseAdapter.VerseHolder) list.getChildAt(position).getTag();
    }

    private int mark(int verseId) {
        // Reads the mark column from the database rather than the list, so a test sees what the
        // reader stored without waiting for a reload. The cursor is closed in finally even when
        // the column lookup throws.
        Cursor c = db.getVerse(verseId);
        try {
            return c.getInt(c.getColumnIndexOrThrow("mark"));
        } finally {
            c.close();
        }
    }

    // ---- one test per job ----

    @Test
    public void openingAChapterShowsItsVersesWithHeadingAndCommentary() throws Exception {
        // The sample Genesis 1 has 5 verses. Row 0 carries the heading and a commentary, while row
        // 1 has none, so its commentary view is GONE.
        ChapterActivity activity = open(chapter(1, 1, 50, "Genesis"), 5).get();
        ListView list = activity.findViewById(android.R.id.list);
        VerseAdapter.VerseHolder first = holder(list, 0);
        assertEquals("1", first.verseNumber.getText().toString());
        assertTrue(first.verseText.getText().toString().startsWith("Sample text: before anything else"));
        assertEquals("The making of the world", first.extraNote.getText().toString());
        assertEquals(View.VISIBLE, first.commentary.getVisibility());
        assertTrue(first.commentary.getText().toString().startsWith("Sample note."));
        assertEquals(View.GONE, holder(list, 1).commentary.getVisibility());
        assertEquals("Genesis 1", ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString());
    }

    @Test
    public void arrowsAndSwipesMoveBetweenChaptersAndVerticalSwipesToggleTheSideBar() throws Exception {
        ChapterActivity activity = open(chapter(1, 1, 50, "Genesis"), 5).get();
        // Tapping next starts a new reader at chapter 2 and saves "2" under "lastGenesis", the key
        // being "last" followed by the book name.
        activity.findViewById(R.id.next).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("Chap", 0));
        assertEquals("2", prefs.getString("lastGenesis", null));

        ListView list = activity.findViewById(android.R.id.list);
        // This fling runs right to left from x 400 to 40 while y drifts only 20, so it counts as
        // horizontal and moves to the next chapter just as the arrow does.
        fling(list, 400, 300, 40, 320);
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("Chap", 0));
        // A mainly vertical upward fling (y 1800 to 1200) hides the side bar, and the downward one
        // after it shows the bar again.
        fling(list, 200, 1800, 190, 1200);
        assertEquals(View.GONE, activity.findViewById(R.id.side_bar).getVisibility());
        fling(list, 200, 1200, 210, 1800);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.side_bar).getVisibility());
    }

    private static void fling(View view, float fromX, float fromY, float toX, float toY) {
        // All events share downTime t. A DOWN is followed by three MOVEs at quarter steps and an
        // UP 40 ms later. For y 1800 to 1200, the moves sit at 1650, 1500 and 1350.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i < 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void searchFiltersTheChapterThroughTheDatabase() throws Exception {
        ChapterActivity activity = open(chapter(1, 1, 50, "Genesis"), 5).get();
        // onQueryTextChange is called directly, without a SearchView. "light" leaves 3 rows, and
        // the empty query brings back all 5.
        activity.onQueryTextChange("light");
        waitForRows(activity, 3);
        activity.onQueryTextChange("");
        waitForRows(activity, 5);
    }

    @Test
    public void readAloudSpeaksTheChapterInTheChosenLanguageAndStartsAgainAtTheHeader() throws Exception {
        // The audio language is read from PreferenceManager's default preferences, so it is
        // written there before the launch for the engine to pick it up.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_audio_lang", "es").apply();
        ChapterActivity activity = open(chapter(1, 1, 50, "Genesis"), 5).get();
        activity.findViewById(R.id.sound).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine does not report initialisation by itself. Calling the stored listener
        // with SUCCESS is what makes the reader queue its speech.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertEquals("Genesis 1", spoken.get(0));
        assertEquals("The making of the world", spoken.get(1));
        assertTrue(spoken.get(2).startsWith("Sample text: before anything else"));
        // Seven spoken strings: the title, the heading and the five verses. Pauses do not appear
        // in the spoken text list.
        assertEquals(7, spoken.size());
        assertEquals("es", shadowOf(tts).getCurrentLanguage().getLanguage());

        // A device engine reports every utterance as done, the pauses too.
        android.speech.tts.UtteranceProgressListener engine = shadowOf(tts).getUtteranceProgressListener();
        // Reports completion for every queued utterance in order: the header, two pauses, then
        // each of the five verses followed by a pause. This carries the reader to the end of the
        // chapter.
        for (String id : new String[]{"Header", "Silence", "Silence", "Chapter", "Silence", "Chapter", "Silence",
                "Chapter", "Silence", "Chapter", "Silence", "Chapter", "Silence"}) {
            engine.onDone(id);
        }
        // Lets posted UI work run after the last onDone. The next tap then starts over, so the
        // title appears again as the eighth spoken string.
        idle(10);
        activity.findViewById(R.id.sound).performClick();
        assertEquals("Genesis 1", shadowOf(tts).getSpokenTextList().get(7));
    }

    private TextToSpeech readyEngine(ChapterActivity activity) {
        // Taps listen to create an engine, then reports a successful init so the engine is ready.
        // The instance is returned so tests can check its shutdown state.
        activity.findViewById(R.id.sound).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void eachChapterScreenKeepsItsOwnEngineAndListenWorksAfterTheExitDialog() throws Exception {
        ActivityController<ChapterActivity> first = open(chapter(1, 1, 50, "Genesis"), 5);
        TextToSpeech firstTts = readyEngine(first.get());
        ChapterActivity second = open(chapter(1, 1, 50, "Genesis"), 5).get();
        TextToSpeech secondTts = readyEngine(second);
        // Two readers are open at once, and destroying the first shuts down only the engine it
        // created.
        first.pause().stop().destroy();
        assertTrue(shadowOf(firstTts).isShutdown());
        assertFalse(shadowOf(secondTts).isShutdown());

        // The exit dialog shuts the engine down; staying and tapping listen starts a new one.
        RebekahEverlas.backPressCount = 9;
        // With the count at 9, this press is the tenth and opens the exit dialog. Cancelling the
        // dialog keeps the screen open but the engine is already shut, so listen must build a new
        // TextToSpeech.
        second.onBackPressed();
        ShadowDialog.getLatestDialog().cancel();
        second.findViewById(R.id.sound).performClick();
        assertTrue(ShadowTextToSpeech.getLastTextToSpeechInstance() != secondTts);
    }

    @Test
    public void sideButtonsToggleNumbersAndCommentaryAndKeepThemInPrefs() throws Exception {
        ChapterActivity activity = open(chapter(1, 1, 50, "Genesis"), 5).get();
        // Each side button flips its preference from the default true to false.
        activity.findViewById(R.id.numbers).performClick();
        activity.findViewById(R.id.comments).performClick();
        assertFalse(prefs.getBoolean("showNumbers", true));
        assertFalse(prefs.getBoolean("showComments", true));
        // Re-lays out the list so the holders reflect the new settings. Numbers become INVISIBLE,
        // keeping their space, while commentary becomes GONE.
        ListView list = waitForRows(activity, 5);
        assertEquals(View.INVISIBLE, holder(list, 0).verseNumber.getVisibility());
        assertEquals(View.GONE, holder(list, 0).commentary.getVisibility());
    }

    @Test
    public void fontSizeDialogStoresTheSizeAndRestartsTheChapter() throws Exception {
        ChapterActivity activity = open(chapter(1, 1, 50, "Genesis"), 5).get();
        // The "text" button opens the font-size dialog. Progress 4 is stored as fontSize 4 on OK,
        // and the reader restarts with the same chapter extras.
        activity.findViewById(R.id.text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.fontSizeBar)).setProgress(4);
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(4, prefs.getInt("fontSize", 0));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(1, restart.getIntExtra("Chap", 0));
        assertEquals("Genesis", restart.getStringExtra("BookName"));
    }

    @Test
    public void verseMarkFavouriteAndNoteRoundTrip() throws Exception {
        ActivityController<ChapterActivity> controller = open(chapter(1, 1, 50, "Genesis"), 5);
        ChapterActivity activity = controller.get();
        ListView list = activity.findViewById(android.R.id.list);

        // Tap an unmarked row: the colour sheet; blue marks the verse.
        list.performItemClick(list.getChildAt(2), 2, 3);
        // The old cursor is captured before the colour is chosen, so waitForReload can detect the
        // swap the mark triggers.
        Cursor old = cursorOf(list);
        activity.bottomSheet.findViewById(R.id.blue).performClick();
        // Blue is stored as code 1, the code that resolveKey gives for "xtgducOjsbx". That is why
        // the row background must match that key's colour.
        assertEquals(1, mark(3));
        list = waitForReload(activity, old);
        assertEquals(AppUtils.INSTANCE.getColorFromName(context, "xtgducOjsbx"),
                ((android.graphics.drawable.ColorDrawable) list.getChildAt(2).getBackground()).getColor());
        // Tap it again: unmarked at once.
        list.performItemClick(list.getChildAt(2), 2, 3);
        // A marked row clears at once with no sheet. The check reads the database, so it does not
        // need a reload.
        assertEquals(0, mark(3));

        // The long-press menu's favourite entry toggles the favourite.
        assertTrue(activity.onContextItemSelected(contextItem(R.id.fav, list, 0, 1)));
        assertTrue(db.isFavorite("1"));

        // Note through the sheet: saved, then the reader reloads on the intent NoteDialog sends.
        list.performItemClick(list.getChildAt(0), 0, 1);
        activity.bottomSheet.findViewById(R.id.btn_note).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.noteText)).setText("Remember this");
        note.findViewById(R.id.ok).performClick();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), back.getComponent().getClassName());
        // After a save, NoteDialog sends the reader an intent with "lgyjdiHolin" set to 1. A
        // delete sends 2, as checked further down.
        assertEquals(1, back.getIntExtra("lgyjdiHolin", 0));
        // The stored summary is the note text followed by a "|" separator and more fields.
        assertTrue(db.getNoteSummary(db.getBookIndex(1), 1, 1).startsWith("Remember this|"));
        old = cursorOf(list);
        // The same activity receives the intent through newIntent rather than being relaunched.
        // idle(400) runs the delayed reload that follows.
        controller.newIntent(back);
        idle(400);
        list = waitForReload(activity, old);
        assertEquals("Remember this", holder(list, 0).note.getText().toString());

        // Delete it from the dialog opened by tapping the note.
        holder(list, 0).note.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("lgyjdiHolin", 0));
        assertNull(db.getNoteSummary(db.getBookIndex(1), 1, 1));
    }

    /** A long-press menu item for the row at position (verse id known: the rows may be redrawn
     *  while the menu is open). */
    @Test
    public void rowMenuCopiesSharesAndOpensTheVerseCard() throws Exception {
        // Verse 1 is favourited before the launch, so the menu must offer the "remove favourite"
        // title.
        db.toggleFavorite("1");
        ChapterActivity activity = open(chapter(1, 1, 50, "Genesis"), 5).get();
        ListView list = activity.findViewById(android.R.id.list);

        // A real menu builder is used so that onCreateContextMenu can set item titles according to
        // the pressed row's state.
        com.android.internal.view.menu.ContextMenuBuilder menu =
                new com.android.internal.view.menu.ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, list, contextItem(R.id.fav, list, 0, 1).getMenuInfo());
        assertEquals(activity.getString(R.string.remove_favorite), menu.findItem(R.id.fav).getTitle().toString());
        assertEquals(activity.getString(R.string.mark_verse), menu.findItem(R.id.mark).getTitle().toString());

        assertTrue(activity.onContextItemSelected(contextItem(R.id.copy, list, 0, 1)));
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text starts with the reference "Genesis 1:1", a newline, and then the verse
        // text.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Genesis 1:1\nSample text"));

        assertTrue(activity.onContextItemSelected(contextItem(R.id.share, list, 0, 1)));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share opens a chooser, and the ACTION_SEND intent sits inside it under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Genesis 1:1\n"));

        // Row 2, verse 3, opens the VucgyCarrie card with that verse number and the book name.
        assertTrue(activity.onContextItemSelected(contextItem(R.id.share_as_img, list, 2, 3)));
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals("revised.standard.version.catholic.edition.forwaleast.VucgyCarrie", card.getComponent().getClassName());
        assertEquals(3, card.getIntExtra("v_number", 0));
        assertEquals("Genesis", card.getStringExtra("b_name"));
    }

    private static RoboMenuItem contextItem(int id, ListView list, final int position, long verseId) {
        // This is the same kind of info a ListView passes on long-press: the row view, its
        // position and the verse id.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
                list.getChildAt(position), position, verseId);
        // onContextItemSelected reads getMenuInfo, so the anonymous subclass returns the prepared
        // info.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    @Test
    public void nightModeIsStoredAndApplied() throws Exception {
        ChapterActivity activity = open(chapter(1, 1, 50, "Genesis"), 5).get();
        // Choosing night mode stores modType 2, where the read defaults to 1, and applies
        // MODE_NIGHT_YES process-wide.
        shadowOf(activity).clickMenuItem(R.id.menu_night);
        assertEquals(2, prefs.getInt("modType", 1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void theTenthBackPressShowsTheExitDialogAndNoGoesBack() throws Exception {
        ChapterActivity activity = open(chapter(1, 1, 50, "Genesis"), 5).get();
        // From 8, a back press raises the count to 9 and simply finishes the screen, with no
        // dialog.
        RebekahEverlas.backPressCount = 8;
        activity.onBackPressed();
        assertEquals(9, RebekahEverlas.backPressCount);
        assertTrue(activity.isFinishing());

        // The count is now 9, so this press is the tenth and shows the exit dialog instead of
        // finishing. Choosing No resets the count to 0 and finishes.
        activity = open(chapter(1, 1, 50, "Genesis"), 5).get();
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(activity.isFinishing());
        exit.findViewById(R.id.no).performClick();
        assertEquals(0, RebekahEverlas.backPressCount);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAdChainEndsOnTheWebBanner() throws Exception {
        // Sets "natives" to 4 and marks both ad SDKs ready, then idles up to 20 × 100 ms of looper
        // time for the chain to reach the WebView.
        prefs.edit().putInt("natives", 4).apply();
        RebekahEverlas.isMobileAdsReady = true;
        RebekahEverlas.isAudienceNetworkReady = true;
        ChapterActivity activity = open(chapter(1, 1, 50, "Genesis"), 5).get();
        WebView banner = activity.findViewById(R.id.banner_web);
        for (int i = 0; i < 20 && shadowOf(banner).getLastLoadedUrl() == null; i++) {
            idle(100);
        }
        // The expected page address is built from the app's package name, so it varies by
        // application id.
        assertEquals("http://127.0.0.1:8765/a/" + context.getPackageName() + ".banner.html",
                shadowOf(banner).getLastLoadedUrl());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    // ---- rules ----

    @Test
    public void chaptersCrossIntoTheNeighbourBooksAndStopAtBothEnds() throws Exception {
        // The home stores the whole Bible's book count, here while it shows the New Testament tab.
        prefs.edit().putString("lastTab", "xmultipWizvu").putBoolean("isUpgraded", true).apply();
        // The home screen is launched only because it writes "bookTotal". That write arrives
        // asynchronously, so the test polls for it in the same way waitForRows does.
        BrotheTwelfth home = Robolectric.buildActivity(BrotheTwelfth.class).setup().get();
        for (int i = 0; i < 300 && prefs.getInt("bookTotal", 0) == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(73, prefs.getInt("bookTotal", 0));
        shadowOf(home).clearNextStartedActivities(); // the home's permission request

        // Genesis 50 of 50 has no sample verses, so 0 rows are expected. "next" crosses into book
        // 2, chapter 1, carrying Exodus's 40 chapters and its name.
        ChapterActivity activity = open(chapter(1, 50, 50, "Genesis"), 0).get();
        activity.navigateChapter("next");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("Book", 0));
        assertEquals(1, next.getIntExtra("Chap", 0));
        assertEquals(40, next.getIntExtra("ChapQuant", 0));
        assertEquals("Exodus", next.getStringExtra("BookName"));

        activity = open(chapter(47, 1, 28, "Matthew"), 2).get();
        // Matthew 1 is book 47, so "prev" goes to book 46 at its last chapter, 4, and saves "4"
        // under "lastMalachi".
        activity.navigateChapter("prev");
        Intent prev = shadowOf(activity).getNextStartedActivity();
        assertEquals(46, prev.getIntExtra("Book", 0));
        assertEquals(4, prev.getIntExtra("Chap", 0));
        assertEquals("4", prefs.getString("lastMalachi", null));

        activity = open(chapter(1, 1, 50, "Genesis"), 5).get();
        // Genesis 1 is the first chapter of book 1, so "prev" starts nothing.
        activity.navigateChapter("prev");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Book 73 equals bookTotal, and chapter 22 of 22 is the last chapter. The next arrow is
        // tinted with the disabled colour, and "next" starts nothing.
        activity = open(chapter(73, 22, 22, "Revelation"), 3).get();
        assertEquals(new PorterDuffColorFilter(context.getColor(R.color.icon_disabled), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) activity.findViewById(R.id.next)).getColorFilter());
        activity.navigateChapter("next");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchLengthRules() throws Exception {
        ChapterActivity activity = open(chapter(1, 1, 50, "Genesis"), 5).get();
        ListView list = activity.findViewById(android.R.id.list);
        VerseAdapter adapter = (VerseAdapter) list.getAdapter();
        // Queries run straight through the adapter's filter provider. "light" matches 3 rows and
        // two letters "zz" match none. A single "z" returns all 5, so one letter does not filter.
        // The empty query returns the current cursor object itself.
        assertEquals(3, adapter.getFilterQueryProvider().runQuery("light").getCount());
        assertEquals(0, adapter.getFilterQueryProvider().runQuery("zz").getCount());
        assertEquals(5, adapter.getFilterQueryProvider().runQuery("z").getCount());
        assertEquals(adapter.getCursor(), adapter.getFilterQueryProvider().runQuery(""));
    }

    @Test
    public void markCodesMapToTheirColoursAndAMarkTogglesOff() throws Exception {
        String[] keys = {"xtgducOjsbx", "ovesselSanctu", "pbsitmRulers", "bslaugWalk", "pcondemZuris",
                "pweaponsUfbhg", "amultitComple", "rgyhorGraven", "zkingdoPresenc", "jdesiredLachis"};
        // Codes 1 to 10 map both ways, from key to code and from code to key. Any other key
        // resolves to 0.
        for (int i = 0; i < keys.length; i++) {
            assertEquals(i + 1, AppUtils.INSTANCE.resolveKey(keys[i]));
            assertEquals(keys[i], AppUtils.INSTANCE.getMarkColorName(i + 1));
        }
        assertEquals(0, AppUtils.INSTANCE.resolveKey("unknown"));

        ChapterActivity activity = open(chapter(1, 1, 50, "Genesis"), 5).get();
        ListView list = activity.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(1), 1, 2);
        // Orange is code 10, written for row 1, verse 2.
        activity.bottomSheet.findViewById(R.id.orange).performClick();
        assertEquals(10, mark(2));
        // Reopens the colour sheet for verse 2. Picking its current colour, orange, again clears
        // the mark to 0.
        activity.showColorSheet("2", 1, 0, "2", "text");
        Cursor old = cursorOf(list);
        activity.bottomSheet.findViewById(R.id.orange).performClick();
        assertEquals(0, mark(2));
        list = waitForReload(activity, old);

        // The long-press "mark" entry decides from the pressed row, not the last row drawn.
        db.setMark("3", 3);
        old = cursorOf(list);
        activity.onQueryTextChange("");
        list = waitForReload(activity, old);
        // The "mark" entry on row 2 (verse 3) must clear that verse's mark, because the decision
        // comes from the pressed row.
        assertTrue(activity.onContextItemSelected(contextItem(R.id.mark, list, 2, 3)));
        assertEquals(0, mark(3));
    }

    @Test
    public void notesCannotBeShownWhenThereAreNone() throws Exception {
        prefs.edit().putBoolean("showNotes", false).apply();
        ChapterActivity activity = open(chapter(1, 1, 50, "Genesis"), 5).get();
        // No notes are stored for this chapter, so tapping notes must leave "showNotes" false.
        activity.findViewById(R.id.notes).performClick();
        assertFalse(prefs.getBoolean("showNotes", false));
    }

    @Test
    public void aRememberLaunchGoesBackToTheChapterGrid() throws Exception {
        // A launch with "lgyjdiHolin" set to "Remember" makes back open the DraughtDespise grid,
        // and the same value is passed on to it.
        ChapterActivity activity = open(chapter(1, 1, 50, "Genesis").putExtra("lgyjdiHolin", "Remember"), 5).get();
        activity.onBackPressed();
        Intent grid = shadowOf(activity).getNextStartedActivity();
        assertEquals(DraughtDespise.class.getName(), grid.getComponent().getClassName());
        assertEquals("Remember", grid.getStringExtra("lgyjdiHolin"));
    }
}
