/*
 * Shows one chapter of one book as a scrolling list of verses, and lets the reader change chapters
 * and mark, favorite, annotate, share, copy or listen to verses. onCreate reads the book, chapter,
 * chapter count, name and optional start verse from the launching intent, builds the list header
 * and toolbar controls, and starts loader 0; the loader's cursor is swapped into the BookAdapter,
 * and getView decorates each row with headings, commentaries and notes looked up by bookIndex,
 * chapter and verse number. The BiblePreferences store holds the font size, the comment and note
 * toggles, the banner flag and the last chapter read for each book name, and each toggle writes
 * its preference and then recreates the activity. Chapter navigation starts a fresh Verses
 * instance with new extras instead of reloading in place. Marking and favoriting write through
 * BibleDatabase and restart the loader so rows repaint, while speech goes through one TextToSpeech
 * engine that search mode blocks.
 */
package revised.standard.version.catholic.edition;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import android.database.SQLException;
import java.util.HashMap;
import java.util.Locale;

import adapter.BookAdapter;
import app.dialog.ChapterPickerDialog;
import app.dialog.FontSizeDialog;
import app.dialog.NoteDialog;
import revised.standard.version.catholic.edition.fastedoverto.WkyxcCondemn;
import revised.standard.version.catholic.edition.forwaleast.CovenaEleada;
import revised.standard.version.catholic.edition.forwaleast.DraughtDespise;
import revised.standard.version.catholic.edition.forwaleast.EvilmerDefeate;
import util.Analytics;
import util.AppUtils;
import util.BibleDatabase;
import util.SwipeGestureListener;
import util.TextLinks;

public class Verses extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    /**
     * bookIndex is the canon index that getBookIndex derives from bookNumber. Heading, commentary
     * and note lookups are keyed on bookIndex, while the loader, navigation and search use
     * bookNumber, so the two numbers must not be swapped.
     */
    Integer bookIndex;
    Integer bookNumber;
    Integer chapterNumber;

    /**
     * bookTotal comes from the bookTotal preference and limits next-book navigation and the
     * graying of the next button. chapterTotal comes from the ChapQuant extra and marks the last
     * chapter of the current book.
     */
    int bookTotal;
    Integer chapterTotal;

    String bookName;
    /**
     * lastSavedChapter is read at startup from the key last plus the book name, which is the same
     * key navigateChapter writes before it switches chapters.
     */
    String lastSavedChapter;

    /**
     * The three dialogs come from their INSTANCE fields, so every Verses activity opens the same
     * dialog objects.
     */
    FontSizeDialog fontSizeDialog = FontSizeDialog.INSTANCE;
    ChapterPickerDialog chaptersDialog = ChapterPickerDialog.INSTANCE;
    NoteDialog notesDialog = NoteDialog.INSTANCE;

    RelativeLayout loadingLayout;
    BookAdapter verseAdapter;
    ListView verseList;
    /**
     * soundButton also shows the speech state. It is black while this activity has queued speech,
     * primary when idle or stopped, and gray while search mode blocks speech.
     */
    ImageView soundButton;
    TextToSpeech tts;

    /**
     * ttsReady turns true only inside the engine's init callback, and only on SUCCESS. Until then
     * both speech methods do nothing except show the volume hint.
     */
    Boolean ttsReady = false;
    /**
     * searching is set when the search view expands or the query text changes, and cleared only
     * when the search view collapses. While it is true, speakVerse and readChapterAloud queue
     * nothing.
     */
    Boolean searching;
    Boolean showComments;
    Boolean showNotes;

    TextView verIdView;
    TextView verNumberView;
    TextView verTextView;
    /**
     * verseTextSize and verseNumberSize are rewritten by every getView call with that row's
     * current sizes in sp.
     */
    float verseTextSize;
    float verseNumberSize;
    /**
     * fontSize is in sp. A value of 0 keeps the sizes from the row layout, and any positive value
     * overrides the row text sizes in getView.
     */
    int fontSize;
    int colorWhite;
    int colorBlack;
    /**
     * These colors are resolved once in onCreate. colorMark and colorWhite are the two row
     * backgrounds that tell marked verses from unmarked ones, and onCreateContextMenu compares a
     * row's background with the mark color to pick the mark item's title.
     */
    int colorMark;
    int colorSoft;
    /**
     * startVerse holds the Ver extra, or 0 when that extra is absent, as it is in every intent
     * built by navigateChapter. A value of 0 means the list opens at the top and the back button
     * opens the chapter list.
     */
    Integer startVerse;
    String translationCode;
    private SearchView searchView;
    private MenuItem searchItem;
    BibleDatabase database;
    public Context appContext;
    SharedPreferences prefs;
    LinearLayout topMenu;
    LinearLayout adContainer;
    LinearLayout footerLayout;
    LinearLayout contentLayout;
    /**
     * hideBanner mirrors the noBanner preference. When it is true, no ad is loaded and the footer
     * is collapsed.
     */
    Boolean hideBanner;

    // Toolbar title and controls
    TextView toolbarTitle;
    ImageView fontButton;
    ImageView prevButton;
    ImageView nextButton;
    ImageView commentsButton;
    ImageView notesButton;

    /**
     * columns and viewIds are handed to BookAdapter together and line up by index: _id with
     * ver_id, numero with ver_numero, texto with ver_texto, mark with ver_mark and bis with
     * ver_bis. Reordering one array without the other would put values into the wrong views, and
     * getView reads them back from those views.
     */
    String[] columns = new String[]{
        "_id",
        "numero",
        "texto",
        "mark",
        "bis"
    };
    int[] viewIds = new int[]{
        R.id.ver_id,
        R.id.ver_numero,
        R.id.ver_texto,
        R.id.ver_mark,
        R.id.ver_bis
    };

    /**
     * fbNativeAd is loaded only as a fallback after the banner fails. adView is created in
     * onCreate on every launch, and onPause, onResume and onDestroy call it without a null check.
     */
    private NativeAd fbNativeAd;
    private NativeExpressAdView adView;

    /**
     * Moves one chapter back or forward by launching a new Verses activity with Book, Chap,
     * ChapQuant and BookName extras, crossing into the neighboring book at chapter 1 or at the
     * last chapter. Any direction other than prev or next does nothing. Before launching, it
     * stores the target chapter under last plus the target book's name, so the next read of that
     * key finds it.
     */
    public void navigateChapter(String direction) {

        switch (direction) {

            case "prev":

                // Speech is stopped first in both directions, even when the move is then refused
                // at the start of the first book or the end of the last.
                if (tts.isSpeaking()) {
                    tts.stop();
                }

                // Stay in the same book unless we're in chapter 1
                if (chapterNumber != 1) {

                    // Example: in chapter 5 this writes 4 under last plus bookName and opens
                    // chapter 4. ChapQuant is passed through unchanged because the book stays the
                    // same.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    editor.apply();

                    Intent i = new Intent(Verses.this, Verses.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("Book", bookNumber);
                    i.putExtra("Chap", chapterNumber - 1);
                    i.putExtra("ChapQuant", chapterTotal);
                    i.putExtra("BookName", bookName);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                } else {

                    // Book numbers are treated as consecutive from 1, so leaving chapter 1 of book
                    // 1 gives prevBookId 0 and nothing is launched.
                    int prevBookId = bookNumber - 1;

                    // Nothing to do if we're already in the first book
                    if (prevBookId != 0) {

                        // Jump to the last chapter of the previous book
                        String prevBookRawName = database.getBookName(prevBookId);
                        // The raw name is run through formatText with the translation code, so the
                        // preference key and the BookName extra use the same formatted name that
                        // the new activity reads back into bookName.
                        String prevBookName = AppUtils.INSTANCE.formatText(prevBookRawName, translationCode);
                        // Example: leaving chapter 1 of book 7, when book 6 has 24 chapters, opens
                        // book 6 at chapter 24 with ChapQuant 24 and stores 24 under last plus
                        // that book's name.
                        int prevChapterTotal = database.getChapterCount(prevBookId);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("last" + prevBookName, String.valueOf(prevChapterTotal));
                        editor.apply();

                        Intent i = new Intent(Verses.this, Verses.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("Book", prevBookId);
                        i.putExtra("Chap", prevChapterTotal);
                        i.putExtra("ChapQuant", prevChapterTotal);
                        i.putExtra("BookName", prevBookName);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                }

                break;

            case "next":

                if (tts.isSpeaking()) {
                    tts.stop();
                }

                // Stay in same book if we're not in the last chapter
                if (!chapterNumber.equals(chapterTotal)) {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    editor.apply();

                    Intent i = new Intent(Verses.this, Verses.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("Book", bookNumber);
                    i.putExtra("Chap", chapterNumber + 1);
                    i.putExtra("ChapQuant", chapterTotal);
                    i.putExtra("BookName", bookName);
                    // Forward moves in the same book call no overridePendingTransition, so they
                    // use the default transition, unlike the backward cases.
                    startActivity(i);

                } else {

                    // Example: at the last chapter of book 7, with bookTotal 10, this opens book 8
                    // at chapter 1, passing book 8's own chapter count as ChapQuant.
                    int nextBookId = bookNumber + 1;

                    if (nextBookId <= bookTotal) {

                        // Jump to the first chapter of the next book
                        String nextBookRawName = database.getBookName(nextBookId);
                        String nextBookName = AppUtils.INSTANCE.formatText(nextBookRawName, translationCode);
                        int nextChapterTotal = database.getChapterCount(nextBookId);

                        SharedPreferences.Editor editor = prefs.edit();
                        // The next book's remembered chapter is set to 1, replacing any chapter
                        // stored for it earlier.
                        editor.putString("last" + nextBookName, String.valueOf(1));
                        editor.apply();

                        Intent i = new Intent(Verses.this, Verses.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("Book", nextBookId);
                        i.putExtra("Chap", 1);
                        i.putExtra("ChapQuant", nextChapterTotal);
                        i.putExtra("BookName", nextBookName);
                        startActivity(i);

                    }
                }

                break;
        }
    }

    /**
     * Flips the showComments preference and recreates the activity, so onCreate reads it again and
     * every row is rebuilt with or without commentaries. The saved value is the inverse of the
     * current one. The black tint applied here is set again by the recreated activity's own button
     * setup.
     */
    public void toggleComments() {

        boolean state = !showComments;

        if (showComments) {
            commentsButton.setColorFilter(getResources().getColor(R.color.colorBlack));
            state = false;
        }

        prefs.edit().putBoolean("showComments", state).apply();
        recreate();
    }

    /**
     * Works like toggleComments, but for the showNotes preference, which getView checks before
     * showing note summaries.
     */
    public void toggleNotes() {

        boolean state = !showNotes;

        if (showNotes) {
            notesButton.setColorFilter(getResources().getColor(R.color.colorBlack));
            state = false;
        }

        prefs.edit().putBoolean("showNotes", state).apply();
        recreate();
    }

    //**********************************************************************************************
    //**********************************************************************************************
    //**********************************************************************************************
    //******************* Lifecycle methods ********************************************************
    //**********************************************************************************************
    //**********************************************************************************************
    //**********************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Call parent
        super.onCreate(savedInstanceState);

        // Load layout
        setContentView(R.layout.verses);

        // Get app context
        appContext = getApplicationContext();

        // Toolbar
        ActionBar myActionBar = getSupportActionBar();
        // topMenu is the bar that the swipe listener hides and shows. adContainer receives either
        // the banner or the fallback native ad view.
        topMenu = (LinearLayout) findViewById(R.id.menuTop);
        adContainer = (LinearLayout) findViewById(R.id.adLayout);

        // The ads SDK is initialized before any ad view below is created or loaded.
        AppUtils.INSTANCE.initAdsSdk(getApplicationContext());

        // New Ad view
        adView = new NativeExpressAdView(Verses.this);
        // The banner view and its request are built on every launch, even when ads stay hidden,
        // and the lifecycle methods call adView unconditionally.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.admob_native));
        AdRequest.Builder bannerRequest = new AdRequest.Builder();

        // Instantiate an FB Native Ad object
        fbNativeAd = new NativeAd(this, getString(R.string.fb_native));

        // Action bar
        if (myActionBar != null) {

            // The default title is turned off and replaced by the inflated toolbar layout. Its
            // title view shows the book and chapter and opens the chapter picker when tapped.
            myActionBar.setDisplayHomeAsUpEnabled(true);
            myActionBar.setDisplayShowHomeEnabled(true);
            myActionBar.setDisplayShowTitleEnabled(false);

            // Inflate custom layout and add it to the action bar
            LayoutInflater inflator = LayoutInflater.from(Verses.this);
            View v = inflator.inflate(R.layout.toolbar, null);

            // Assign views and buttons
            toolbarTitle = (TextView) v.findViewById(R.id.toolbar_title);
            myActionBar.setCustomView(v);

            // Display custom view on the toolbar
            myActionBar.setDisplayShowCustomEnabled(true);
        }

        // Load preferences
        prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

        // Get the translation code
        translationCode = prefs.getString("pazMundial", "DEFAULT");
        // fontSize 0 means layout sizes; otherwise it is the font size dialog's sample size (kept
        // in pixels), in sp. bookTotal 0 disables crossing into the next book.
        // Comments and notes default to shown.
        fontSize = (int) (prefs.getInt("fontSizeModal", 0) / getResources().getDisplayMetrics().scaledDensity);
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        // The four preferences read just above are fixed for the life of this activity. The
        // comment and note toggles change them by rewriting the preference and recreating the
        // activity, not by updating these fields.
        hideBanner = prefs.getBoolean("noBanner", false);

        // Ads load only when shouldShowAds agrees and the banner has not been turned off.
        // Otherwise adContainer stays empty.
        if (AppUtils.INSTANCE.shouldShowAds(this) && !hideBanner) {

            // The banner view is added to the container before loading starts, so the ad fills
            // that slot when it arrives.
            adContainer.addView(adView);

            // Start loading the ad in the background
            adView.loadAd(bannerRequest.build());

            // Set listener
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                // When the banner fails, its empty view is removed. If a network is available, the
                // native ad is then tried in the same container. The failure code is logged in
                // either case.
                @Override
                public void onAdFailedToLoad(int errorCode) {

                    // Remove view
                    adContainer.removeView(adView);

                    if (AppUtils.INSTANCE.isNetworkAvailable(appContext)) {
                        fbNativeAd.loadAd();
                        fbNativeAd.setAdListener(new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, AdError error) {
                                Analytics.INSTANCE.logEvent(Verses.this, "FB Ads", "Native", "Error: " + error);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                                // The native ad is rendered with a white background and
                                // primary-colored title and button, using the HEIGHT_100 template,
                                // and then placed where the banner was.
                                NativeAdViewAttributes attributes = new NativeAdViewAttributes()
                                        .setBackgroundColor(Color.WHITE)
                                        .setTitleTextColor(getResources().getColor(R.color.colorPrimary))
                                        .setButtonColor(getResources().getColor(R.color.colorPrimary));

                                View fbAdView = NativeAdView.render(Verses.this, fbNativeAd, NativeAdView.Type.HEIGHT_100, attributes);
                                adContainer.addView(fbAdView);
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Send to analytics
                                Analytics.INSTANCE.logEvent(Verses.this, "FB Ads", "Native", "Click");
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }

                        });
                    }

                    Analytics.INSTANCE.logEvent(Verses.this, "Admob", "Native", "Error: " + errorCode);
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                    Analytics.INSTANCE.logEvent(Verses.this, "Admob", "Native", "Closed");
                }
            });
        }

        // With the banner turned off, the footer is collapsed and all padding on the content
        // layout is cleared, so the list fills the freed space.
        if (hideBanner) {
            footerLayout = (LinearLayout) findViewById(R.id.footer);
            footerLayout.setVisibility(View.GONE);
            contentLayout = (LinearLayout) findViewById(R.id.contenido);
            contentLayout.setPadding(0, 0, 0, 0);
        }

        // Track screen view
        if (Analytics.INSTANCE != null) {
            Analytics.INSTANCE.logScreen(this, "Verses");
        }

        // Layout and Views
        verIdView = (TextView) findViewById(R.id.ver_id);
        verNumberView = (TextView) findViewById(R.id.ver_numero);
        verTextView = (TextView) findViewById(R.id.ver_texto);
        colorWhite = getResources().getColor(R.color.colorWhite);
        colorBlack = getResources().getColor(R.color.colorBlack);
        colorMark = getResources().getColor(R.color.colorMark);
        colorSoft = getResources().getColor(R.color.colorSoft);

        // Initial search option
        searching = false;

        // Init Text To Speech
        tts = new TextToSpeech(Verses.this, new TextToSpeech.OnInitListener() {

            // Specify what the TTS library should do when it has finished initializing
            @Override
            public void onInit(int status) {
                // TTS engine is ready
                if (status == TextToSpeech.SUCCESS) {
                    // ttsReady is set before the language check, so speech stays enabled even when
                    // the language data is missing or unsupported; that case is only reported by a
                    // toast.
                    ttsReady = true;
                    // Set the voice language
                    int result = tts.setLanguage(new Locale(getResources().getString(R.string.tts_lang)));
                    // Pitch 1.1 and rate 0.8 are relative to the engine defaults of 1.0, which
                    // gives a slightly higher and slower voice.
                    tts.setPitch(1.1f);
                    tts.setSpeechRate(0.8f);
                    // Check if the voice device is not supported
                    if (result == TextToSpeech.LANG_MISSING_DATA ||
                            result == TextToSpeech.LANG_NOT_SUPPORTED
                            ) {
                        // Show message to the user
                        Toast.makeText(getApplicationContext(), "Language is missing", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });

        // The progress listener is registered right away, before init completes. Verse text is
        // queued with the utterance id "id", while the announcements and silences pass null
        // params.
        tts.setOnUtteranceProgressListener(new TtsProgressListener());

        // Read the chapter passed in the intent
        Bundle extras = getIntent().getExtras();

        // Everything that builds the list, the buttons and the adapter is inside this branch. The
        // code after it uses verseAdapter, toolbarTitle and verseList, so this activity expects to
        // be started with extras.
        if (extras != null) { // if we are passed parameters

            // getInt returns 0 for a missing key, so an absent Book, Chap, Ver or ChapQuant reads
            // as 0. getString returns null for a missing BookName.
            bookNumber = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            startVerse = extras.getInt("Ver");
            chapterTotal = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");

            lastSavedChapter = prefs.getString("last" + bookName, null);

            // Building list
            verseList = (ListView) findViewById(android.R.id.list);

            // Filter
            verseList.setTextFilterEnabled(true);

            // Loading screen
            loadingLayout = new RelativeLayout(this);
            // loadingLayout is a white overlay added on top of the whole content view. It covers
            // the list until onLoadFinished makes it invisible.
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));

            ProgressBar loadingBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            loadingBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadingBar.setIndeterminate(true);
            // The same progress bar is also the list's empty view, so the list shows it whenever
            // the adapter has no rows.
            verseList.setEmptyView(loadingBar);

            // The spinner is sized 100 by 100 pixels, not dp, and centered in the overlay. Adding
            // it with these params replaces the MATCH_PARENT params set on it above.
            RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(100, 100);
            spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingLayout.addView(loadingBar, spinnerParams);

            ((ViewGroup) findViewById(android.R.id.content)).addView(loadingLayout);

            // Ask loader to load the list
            getSupportLoaderManager().initLoader(0, null, this);

            // Open the database
            database = BibleDatabase.getInstance(this);
            // The database is opened after the loader is requested. The loader reads verses
            // through the content provider at versesUri, while getBookIndex below and the per-row
            // lookups in getView go through this BibleDatabase instance.
            try {
                database.open();
            } catch (SQLException e) {
                // An SQLException here is only printed. Execution continues into getBookIndex with
                // the database in whatever state open left it.
                e.printStackTrace();
            }

            // Set Title
            toolbarTitle.setText(bookName + " " + chapterNumber);

            // Get the book's canon index
            bookIndex = database.getBookIndex(bookNumber);

            // Custom Header view
            LinearLayout header = new LinearLayout(this);
            header.setOrientation(LinearLayout.VERTICAL);

            // Custom header title
            TextView title = new TextView(Verses.this);
            // The list header repeats the toolbar title in large primary-colored text, and tapping
            // it opens the same chapter picker as the toolbar title.
            title.setText(bookName + " " + chapterNumber);
            title.setTextSize(34f);
            title.setTextColor(getResources().getColor(R.color.colorPrimary));

            title.setPadding(
                    AppUtils.INSTANCE.dpToPx(Verses.this, 15),
                    AppUtils.INSTANCE.dpToPx(Verses.this, 15),
                    0,
                    AppUtils.INSTANCE.dpToPx(Verses.this, 15)
            );
            title.setGravity(Gravity.START);

            // Set layout params
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) header.getLayoutParams();

            // A LinearLayout that has not been attached has no layout params, so for this new
            // header the else branch runs and builds full-width, wrap-height list params.
            if (params != null) {
                params.width = AbsListView.LayoutParams.MATCH_PARENT;
                params.height = AbsListView.LayoutParams.WRAP_CONTENT;
            } else {
                params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            }

            header.setPadding(0, AppUtils.INSTANCE.dpToPx(Verses.this, 10), 0, 0);
            header.setLayoutParams(params);
            header.addView(title);
            // The header is added as non-selectable with null data, so it takes list position 0,
            // verse rows start at position 1, and item clicks never fire for the header.
            verseList.addHeaderView(header, null, false);

            // Title click
            title.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Launch dialog
                    chaptersDialog.showChapterDialog(Verses.this, bookNumber, chapterTotal, bookName);
                }
            });

            // Set as an adapter
            verseAdapter = new BookAdapter(Verses.this, R.layout.list_verses, null, columns, viewIds) {

                /*
                 * Binds the extra verse views: section headers, commentaries, notes,
                 * marks, font size and the menu and share buttons
                 */
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {

                    // Visibility, background and typeface are set in both branches of every check
                    // below, because rows are reused through convertView and would otherwise keep
                    // the previous verse's state.
                    final View v = super.getView(position, convertView, parent);

                    // The row's values are read back from the views that the parent getView has
                    // just filled, so id, number, mark and bis arrive as view text, not straight
                    // from the cursor.
                    final TextView verIdView = (TextView) v.findViewById(R.id.ver_id);
                    TextView verTextView = (TextView) v.findViewById(R.id.ver_texto);
                    final TextView verNumberView = (TextView) v.findViewById(R.id.ver_numero);
                    TextView markView = (TextView) v.findViewById(R.id.ver_mark);
                    TextView bisView = (TextView) v.findViewById(R.id.ver_bis);
                    TextView comView = (TextView) v.findViewById(R.id.ver_com);
                    TextView notView = (TextView) v.findViewById(R.id.ver_nota);
                    TextView headView = (TextView) v.findViewById(R.id.ver_head);
                    ImageView verMenuView = (ImageView) v.findViewById(R.id.ver_menu);
                    ImageView fbShareView = (ImageView) v.findViewById(R.id.share_fb);

                    // The raw text is captured before HTML parsing. The share quote below
                    // therefore carries the unparsed markup, while the row shows the rendered
                    // text.
                    String verTextViewStr = String.valueOf(verTextView.getText());

                    // Parse HTML from text
                    verTextView.setText(Html.fromHtml(verTextViewStr));

                    // Set ellipsis button color
                    verMenuView.setColorFilter
                            (
                                    getResources().getColor(R.color.colorPrimary)
                            );

                    // Set FB share color
                    fbShareView.setColorFilter
                            (
                                    getResources().getColor(R.color.colorFB)
                            );

                    String markStr = String.valueOf(markView.getText());
                    String bisStr = String.valueOf(bisView.getText());
                    // Both parses throw NumberFormatException unless the number and id views hold
                    // integer text, so every cursor row needs numeric numero and _id values.
                    final int verNumber = Integer.valueOf(verNumberView.getText().toString());
                    final int verId = Integer.valueOf(verIdView.getText().toString());

                    final String textToShare = "\u271d\ufe0f " + bookName + " " + chapterNumber + ":" + verNumber + " “" + verTextViewStr + "” " + "\uD83D\uDE4F"; // Cross, prayer emoji

                    // Check if we should build the view for section headers
                    if (getResources().getString(R.string.headers).equals("1")) {

                        // Get section header, if any
                        String headerText = database.getHeading(bookIndex, chapterNumber, verNumber);

                        // Headings are fetched from the database on every bind, keyed by canon
                        // index, chapter and verse number. A null result means no section heading
                        // is shown above this verse.
                        if (headerText != null) {
                            headView.setVisibility(View.VISIBLE);
                            headView.setText(headerText);
                        } else {
                            headView.setVisibility(View.GONE);
                        }

                    } else {
                        headView.setVisibility(View.GONE);
                    }

                    // Build the commentaries if allowed in the article and in the app
                    if (getResources().getString(R.string.commentaries).equals("1")) {

                        // Linkify
                        comView.setMovementMethod(TextLinks.movement());

                        // Get commentary, if any
                        String comText = database.getCommentary(bookIndex, chapterNumber, verNumber);

                        // If there is any commentary and we're allowed to show it
                        if (comText != null && showComments) {
                            // A commentary shows only when three things hold: the commentaries
                            // resource is 1, the verse has a non-null commentary, and showComments
                            // is on. Links in the parsed HTML are clickable because of the
                            // movement method set above.
                            comView.setVisibility(View.VISIBLE);
                            // Parse as HTML and display
                            comView.setText(Html.fromHtml(comText));
                        } else {
                            comView.setVisibility(View.GONE);
                        }

                    } else {
                        comView.setVisibility(View.GONE);
                    }

                    // Check if we need to build the Notes view
                    if (getResources().getString(R.string.notary).equals("1")) {

                        // Get note, if any
                        String noteText = database.getNoteSummary(bookIndex, chapterNumber, verNumber);

                        // If there's any note and we're allowed to show it
                        if (noteText != null && showNotes) {
                            // Note summaries follow the same three-part rule, using the notary
                            // resource and showNotes.
                            notView.setVisibility(View.VISIBLE);
                            // Set cleaned up note text
                            String cleanNote = noteText.split("\\|")[0];
                            // Only the text before the first pipe is shown. A summary of a|b|c
                            // displays a, and a summary with no pipe is shown whole.
                            notView.setText(cleanNote);
                        } else {
                            notView.setVisibility(View.GONE);
                        }

                    } else {
                        notView.setVisibility(View.GONE);
                    }

                    // Check if it's marked
                    if (markStr.equals("1")) {
                        // Only the exact string 1 counts as marked. Every other value gets the
                        // white background, which is the color onCreateContextMenu reads back to
                        // tell that the verse is not marked.
                        v.setBackgroundColor(colorMark);
                    } else {
                        v.setBackgroundColor(colorWhite);
                    }

                    // Italicise verses flagged as bis
                    if (bisStr.equals("1")) {
                        // The bis flag switches the verse text to italic. Passing a null typeface
                        // keeps the default font family and changes only the style.
                        verTextView.setTypeface(null, Typeface.ITALIC);
                    } else {
                        verTextView.setTypeface(null, Typeface.NORMAL);
                    }

                    // Save original size for future scalations
                    verseTextSize = verTextView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                    // Sizes are recorded in sp by dividing pixels by scaledDensity. For example,
                    // 32 px text at scaledDensity 2.0 is recorded as 16.
                    verseNumberSize = verNumberView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

                    // Check if we should re-size the text
                    if (fontSize > 0) {
                        // Example: a stored fontSizeModal of 36 at scaledDensity 2.0 gives
                        // fontSize 18, so the verse number becomes 20 sp and the text 18 sp. A
                        // stored 35 would be truncated to 17 by the int cast in onCreate.
                        verNumberView.setTextSize(fontSize + 2);
                        verTextView.setTextSize(fontSize);
                    }

                    /*
                     * Note markers click listener
                     */
                    notView.setOnClickListener(new View.OnClickListener() {
                        // The note dialog receives the verse's database id, not its verse number.
                        public void onClick(View v) {
                            // Show note
                            notesDialog.showNoteDialog(Verses.this, verId, 0);
                        }
                    });

                    /*
                    * Ellipsis Context Menu click listener
                     */
                    verMenuView.setOnClickListener
                            (
                                    new View.OnClickListener() {
                                        // The context menu request from the ellipsis bubbles up to
                                        // the list registered below, which supplies the containing
                                        // row as the menu's target view. onCreateContextMenu and
                                        // onContextItemSelected read the verse from that row.
                                        @Override
                                        public void onClick(View v) {
                                            // Open the context menu
                                            openContextMenu(v);
                                        }
                                    }
                            );

                    /*
                     * FB share click listener
                    */
                    fbShareView.setOnClickListener
                            (
                                    new View.OnClickListener() {
                                        // Shares this row's raw verse text as the quote, with a
                                        // store link whose referrer parameters carry the package
                                        // name.
                                        @Override
                                        public void onClick(View v) {

                                            // Send to analytics
                                            Analytics.INSTANCE.logEvent(Verses.this, "Verse", "Menu", "Facebook");

                                            // Build the intent
                                            ShareLinkContent content = new ShareLinkContent.Builder()

                                                    // Text to share
                                                    .setQuote(textToShare)

                                                    // Link to the app in the store
                                                    .setContentUrl(
                                                            Uri
                                                                    .parse(
                                                                            "https://play.google.com/store/apps/details?id=" + getPackageName() +
                                                                                    "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()
                                                                    )
                                                    )

                                                    // Build the resource
                                                    .build();

                                            // Launch the dialog
                                            new ShareDialog(Verses.this).show(content);

                                        }
                                    }
                            );

                    return v;
                }
            };
            // The adapter starts with a null cursor, and rows appear only after the loader's
            // result is swapped in.
            verseList.setAdapter(verseAdapter);

            // Scroll to the specified verse, if any
            if (startVerse != 0) {
                // Example: with Ver 12, the posted runnable runs after the list is laid out and
                // selects position 12. Because the header holds position 0, that position is the
                // twelfth cursor row.
                final Integer verse = startVerse;

                verseList.post(new Runnable() {
                    public void run() {
                        verseList.setSelection(verse);
                    }
                });
            }

            // Previous chapter button
            prevButton = (ImageView) findViewById(R.id.prev);
            nextButton = (ImageView) findViewById(R.id.next);

            // If we're in the first or the last chapter of the Bible, gray out the appropriate icon
            if (bookNumber == 1 && chapterNumber.equals(1)) {
                // At the ends of the Bible only the tint changes. Both buttons stay clickable, and
                // navigateChapter itself refuses to go before book 1 or past bookTotal.
                prevButton.setColorFilter(getResources().getColor(R.color.colorGray));
            } else {
                prevButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
            }

            // bookNumber is unboxed to compare with bookTotal. When bookTotal is 0, the next
            // button is never grayed.
            if (bookNumber == bookTotal && chapterNumber.equals(chapterTotal)) {
                nextButton.setColorFilter(getResources().getColor(R.color.colorGray));
            } else {
                nextButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
            }

            prevButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    navigateChapter("prev");
                }
            });

            // Next chapter button

            nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    navigateChapter("next");
                }
            });

            // Listen button
            soundButton = (ImageView) findViewById(R.id.sound);

            soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));

            soundButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The adapter's current cursor is null until the first load finishes. In that
                    // case readChapterAloud queues only the book and chapter announcement.
                    readChapterAloud(verseAdapter.getCursor());
                }
            });

            // Comments button
            commentsButton = (ImageView) findViewById(R.id.comments);

            // Check if the article has commentaries
            if (getResources().getString(R.string.commentaries).equals("0")) {
                // Hide comment toggle button
                commentsButton.setVisibility(View.GONE);
            } else {
                // Update color based on user preference
                if (showComments) {
                    // The comment toggle is primary while comments are on and black while they are
                    // off. The button is hidden only when the commentaries resource is exactly 0.
                    commentsButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
                } else {
                    commentsButton.setColorFilter(getResources().getColor(R.color.colorBlack));
                }

                commentsButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        toggleComments();
                    }
                });
            }

            // Notes button
            notesButton = (ImageView) findViewById(R.id.notes);

            // Check if the article has notes
            if (getResources().getString(R.string.notary).equals("0")) {
                // Hide note toggle button
                notesButton.setVisibility(View.GONE);
            } else {
                // Update color based on user preference
                if (showNotes) {
                    // Uses the same tint rule as the comment toggle, driven by showNotes. The
                    // button is hidden only when the notary resource is exactly 0.
                    notesButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
                } else {
                    notesButton.setColorFilter(getResources().getColor(R.color.colorBlack));
                }

                notesButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        toggleNotes();
                    }
                });
            }

            // Font size button
            fontButton = (ImageView) findViewById(R.id.text);
            fontButton.setColorFilter(getResources().getColor(R.color.colorPrimary));

            fontButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Send to analytics
                    Analytics.INSTANCE.logEvent(Verses.this, "Chapter", "Click", "Font");

                    // Launch dialog
                    fontSizeDialog.showFontSizeDialog(Verses.this, 0, bookNumber, chapterNumber, chapterTotal, bookName, 0);
                }
            });

            // Register context menu
            registerForContextMenu(verseList);

            // Set list listener
            verseList.setOnItemClickListener
                    (
                            new AdapterView.OnItemClickListener() {
                                // A tap on a verse toggles its mark. setMark's result is taken as
                                // the new state and chooses the direction of the highlight
                                // animation, and the loader is then restarted so the mark column,
                                // and with it the background set in getView, comes back from the
                                // data.
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    // The tapped row must contain a RelativeLayout with id
                                    // ver_holder, or the cast or the lookup inside it fails.
                                    RelativeLayout verHolder = (RelativeLayout) view.findViewById(R.id.ver_holder);
                                    TextView verIdView = (TextView) verHolder.findViewById(R.id.ver_id);
                                    String verseIdStr = String.valueOf(verIdView.getText());

                                    // Mark/Unmark the verse
                                    boolean isMarked = database.setMark(verseIdStr, 1);

                                    if (isMarked) {
                                        // View background mark animation
                                        AppUtils.INSTANCE.animateRowHighlight(getApplicationContext(), verHolder, colorWhite, colorMark, 300, 0);
                                    } else {
                                        // View background unmark animation
                                        AppUtils.INSTANCE.animateRowHighlight(getApplicationContext(), verHolder, colorMark, colorWhite, 300, 0);
                                    }

                                    view.setSelected(true);

                                    // Reload list
                                    getSupportLoaderManager().restartLoader(0, null, Verses.this);

                                }
                            }
                    );

        }

        // The filter provider decides what each typed constraint loads. Empty or null keeps the
        // cursor the adapter already holds, a single character reloads the whole chapter, and two
        // or more characters run searchVerses within this book and chapter. Example: typing g
        // shows every verse, and gr searches for gr. The adapter's filter calls runQuery off the
        // UI thread.
        verseAdapter.setFilterQueryProvider
                (
                        new FilterQueryProvider() {

                            @Override
                            public Cursor runQuery(CharSequence constraint) {

                                if (constraint == null || constraint.length() == 0) {
                                    // Returning the adapter's own cursor leaves the displayed rows
                                    // as they are.
                                    return verseAdapter.getCursor();
                                } else if (constraint.length() > 1) {
                                    return database.searchVerses(bookNumber, chapterNumber, constraint.toString());
                                } else {
                                    return database.getVerses(bookNumber, chapterNumber);
                                }
                            }

                        }
                );

        /*
          Title click listener
         */
        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the dialog
                chaptersDialog.showChapterDialog(Verses.this, bookNumber, chapterTotal, bookName);
            }
        });

        // Swipes on the list move between chapters the same way the arrow buttons do. The hide and
        // show callbacks collapse or restore the top menu bar.
        verseList.setOnTouchListener(new SwipeGestureListener(this) {
            @Override
            public void onSwipePrevious() {

                navigateChapter("prev");

            }

            @Override
            public void onSwipeNext() {

                navigateChapter("next");

            }

            @Override
            public void onHideControls() {
                topMenu.setVisibility(View.GONE);

            }

            @Override
            public void onShowControls() {
                topMenu.setVisibility(View.VISIBLE);

            }

        });
    }

    /*
     * Long button click event triggered context menu
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Builds the per-verse menu for the row targeted by a long press or by the ellipsis. The
        // verse id is read from that row's ver_id view, and item titles and visibility are
        // adjusted to the verse's favorite and mark state.
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.verses_menu, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whatsapp = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);

        // Get the clicked view by its position in the listview
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // targetView is cast directly to RelativeLayout, so each list row's root view must be one.
        RelativeLayout verHolder = (RelativeLayout) info.targetView;
        TextView verseIdView = (TextView) verHolder.findViewById(R.id.ver_id);
        String verseIdString = String.valueOf(verseIdView.getText());

        // If it is a read only article, hide the note option
        if (getResources().getString(R.string.notary).equals("0")) {
            // The note item is hidden when the notary resource is 0.
            note.setVisible(false);
        }

        // Hide Whatsapp option if it doesn't exist in the device
        if (AppUtils.INSTANCE.isPackageInstalled(this, "com.whatsapp")) {
            // The share-to-package item is shown only when isPackageInstalled finds the package
            // that its send intent is pinned to in onContextItemSelected.
            whatsapp.setVisible(true);
        } else {
            whatsapp.setVisible(false);
        }

        // Use the verse id to check if it is among the favorites
        if (database.isFavorite(verseIdString)) {
            // Set item text to "remove from favorites"
            fav.setTitle(getResources().getText(R.string.fav_del));
        }

        // The mark title is chosen from the row's current background, not from the database: a
        // color equal to colorMark means the verse is marked. The cast requires the background to
        // be a plain ColorDrawable, which setBackgroundColor in getView produces.
        ColorDrawable color = (ColorDrawable) verHolder.getBackground();

        // Check if it is white or mark-color (white is default)
        if (color.getColor() == (getResources().getColor(R.color.colorMark))) {
            mark.setTitle(getResources().getText(R.string.mark_del));
        } else {
            mark.setTitle(getResources().getText(R.string.mark));
        }

    }

    /*
     * Options Menu at action bar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Load the menus
        final MenuInflater inflater = getMenuInflater();
        // Both menu resources are inflated into the same action bar menu. The search item comes
        // from search_menu and the other items from verse_menu.
        inflater.inflate(R.menu.search_menu, menu);
        inflater.inflate(R.menu.verse_menu, menu);

        // Set up the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchItem = menu.findItem(R.id.search);
        // The hint names the current book and chapter, matching the filter provider, which
        // searches only them.
        searchView = (SearchView) searchItem.getActionView();
        // Set hint
        searchView.setQueryHint(getResources().getString(R.string.search_verse) + " " + bookName + " " + chapterNumber + "...");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);

        // Typing is routed to onQueryTextChange, which filters the adapter. onQueryTextSubmit
        // leaves submission to the search view.
        searchView.setOnQueryTextListener(this);

        // notes and note are different items: notes opens the notes activity and is hidden when
        // the notary resource is 0, while note toggles inline notes and is hidden unconditionally
        // below. comen toggles commentaries.
        MenuItem notesItem = menu.findItem(R.id.notes);
        MenuItem comItem = menu.findItem(R.id.comen);
        MenuItem noteItem = menu.findItem(R.id.note);

        // Set text according to user preference
        if (showComments) {
            // The hide wording is applied only while the option is on. Otherwise the title from
            // the menu resource stays.
            comItem.setTitle(getResources().getString(R.string.menu_hide_com));
        }

        if (showNotes) {
            noteItem.setTitle(getResources().getString(R.string.menu_hide_note));
        }

        // If it is a read only article, hide the notes item
        if (getResources().getString(R.string.notary).equals("0")) {
            notesItem.setVisible(false);
        }

        // Always hide note toggle button
        noteItem.setVisible(false);

        // Setup search listeners for the action view
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            // Set boolean status when search view is opened
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                // Send to analytics
                Analytics.INSTANCE.logEvent(Verses.this, "Chapter", "Click", "Search");

                // Dejar saber que estamos en modo búsqueda
                searching = true;

                // The gray tint marks the sound control as unavailable, matching the searching
                // check in both speech methods.
                soundButton.setColorFilter(getResources().getColor(R.color.colorGray));

                return true;
            }

            // Set boolean status when search view is closed
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                // Dejar saber que salimos de modo búsqueda
                searching = false;

                // Collapsing the search view clears search mode, restores the sound tint, and
                // restarts loader 0, so the full chapter replaces any filtered rows.
                soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));

                // Trigger a "clean" query to show everything
                getSupportLoaderManager().restartLoader(0, null, Verses.this);

                return true;
            }


        });

        return true;
    }

    /**
     * Stops and shuts down the speech engine, then destroys the banner view, before the superclass
     * teardown. After shutdown this engine can no longer speak.
     */
    @Override
    public void onDestroy() {

        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        // Destroy the AdView
        adView.destroy();

        super.onDestroy();
    }

    /**
     * Dispatches the action bar items, and each handled branch logs an analytics event first.
     * Unhandled ids, including the home-as-up arrow, fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            case R.id.notes:

                // Send to analytics
                Analytics.INSTANCE.logEvent(this, "Chapter", "Top Menu", "Notes");

                // Open the Notes activity
                Intent p = new Intent(this, CovenaEleada.class);
                // Notes, favorites and home each open another activity. Only home adds CLEAR_TOP,
                // which removes the activities above an existing MainActivity in the task.
                p.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(p);

                return true;

            case R.id.favorites:

                // Send to analytics
                Analytics.INSTANCE.logEvent(this, "Chapter", "Top Menu", "Favorites");

                // Open the Favorites activity
                Intent f = new Intent(this, EvilmerDefeate.class);
                f.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(f);

                return true;

            case R.id.init:

                // Send to analytics
                Analytics.INSTANCE.logEvent(this, "Chapter", "Top Menu", "Home");

                // Open the main activity
                Intent i = new Intent(this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                return true;

            case R.id.chapters:

                // Send to analytics
                Analytics.INSTANCE.logEvent(this, "Chapter", "Top Menu", "Chap modal");

                // Launch dialog
                chaptersDialog.showChapterDialog(Verses.this, bookNumber, chapterTotal, bookName);

                return true;

            case R.id.listen:

                // Send to analytics
                Analytics.INSTANCE.logEvent(this, "Chapter", "Top Menu", "Listen");

                // Does the same thing as the sound button: it reads the whole chapter from the
                // adapter's cursor, or stops speech that is already playing.
                readChapterAloud(verseAdapter.getCursor());

                return true;

            case R.id.comen:

                // Send to analytics
                Analytics.INSTANCE.logEvent(this, "Chapter", "Top Menu", "Show comments");

                toggleComments();

                return true;

            case R.id.note:

                // Send to analytics
                Analytics.INSTANCE.logEvent(this, "Chapter", "Top Menu", "Show notes");

                toggleNotes();

                return true;

            case R.id.text_size:

                // Send to analytics
                Analytics.INSTANCE.logEvent(this, "Chapter", "Top Menu", "Text size");

                // Open the Font Size dialog
                fontSizeDialog.showFontSizeDialog(Verses.this, 0, bookNumber, chapterNumber, chapterTotal, bookName, 0);

                return true;

            default:

                return super.onOptionsItemSelected(item);

        }

    }

    /**
     * Called when the current activity is paused.
     */
    @Override
    public void onPause() {
        // The banner is paused before the superclass pause and resumed after the superclass
        // resume, so it stays inactive whenever the activity is not in the foreground.
        adView.pause();
        super.onPause();
    }

    /**
     * Called when a previously paused activity is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    /*
     * Shows the loaded verses
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {

        // Hide progress indicator
        loadingLayout.setVisibility(View.INVISIBLE);

        // Una vez que cargue el arreglo de versículos, update el display de la vista de lista
        verseAdapter.swapCursor(c);

    }

    /**
     * Speaks one verse: the book, chapter and verse number, one second of silence, then the verse
     * text, all appended with QUEUE_ADD. If the engine is already speaking, the call stops all
     * queued speech instead. Nothing is queued before ttsReady is set or while searching.
     */
    public void speakVerse(String text, String verseNumber) {

        // The volume snackbar is shown whenever shouldShowHint returns true, whether or not speech
        // then happens.
        if (AppUtils.INSTANCE.shouldShowHint(appContext)) {

            AppUtils.INSTANCE.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.volume_up)), "SHORT", 0);
        }

        if (ttsReady && !searching) {

            HashMap<String, String> map = new HashMap<String, String>();
            // Only the verse text carries the utterance id, so the progress listener's onDone
            // refers to it. The announcement and the silence pass null params.
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");

            // A second Listen while speech is playing therefore acts as stop, and the button
            // returns to its idle tint right here.
            if (tts.isSpeaking()) {
                tts.stop();
                soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else {

                // Announce the book, chapter and verse
                tts.speak(bookName + " " + chapterNumber + " " + verseNumber, TextToSpeech.QUEUE_ADD, null);

                tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                tts.speak(text, TextToSpeech.QUEUE_ADD, map);
                soundButton.setColorFilter(getResources().getColor(R.color.colorBlack));

            }

        }
    }

    /**
     * Reads the whole cursor aloud: a book and chapter announcement, one second of silence, then
     * each verse's texto value followed by 0.8 seconds of silence, all appended with QUEUE_ADD.
     * Example: a three-verse chapter queues the announcement, a pause, verse 1, a pause, verse 2,
     * a pause, verse 3 and a final pause.
     */
    public void readChapterAloud(Cursor c) {

        // The analytics event is logged on every call, including calls that stop speech or are
        // refused.
        Analytics.INSTANCE.logEvent(this, "Chapter", "TTS", bookName + " " + chapterNumber);

        if (AppUtils.INSTANCE.shouldShowHint(appContext)) {
            AppUtils.INSTANCE.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.volume_up)), "SHORT", 0);
        }

        if (ttsReady && !searching) {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");

            if (tts.isSpeaking()) {
                tts.stop();
                soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else {

                soundButton.setColorFilter(getResources().getColor(R.color.colorBlack));

                tts.speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, null);
                tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);

                // A null or closed cursor skips the verses, but the announcement already queued
                // still plays.
                if (c != null && !c.isClosed()) {

                    // moveToFirst repositions the adapter's shared cursor. The do-while visits
                    // each row once and ends when moveToNext returns false, and an empty cursor
                    // skips the loop entirely.
                    if (c.moveToFirst()) {

                        do {

                            // The cursor must carry the texto column, which the adapter's column
                            // mapping also relies on.
                            String text = c.getString(c.getColumnIndex("texto"));

                            tts.speak(text, TextToSpeech.QUEUE_ADD, map);
                            tts.playSilence(800, TextToSpeech.QUEUE_ADD, null);

                        } while (c.moveToNext());
                    }

                }
            }
        }
    }

    /**
     * Called when a previously created loader is being reset, and thus making
     * its data unavailable.
     * <p>
     * This callback indicates that the data has been reset and should no longer
     * be used.
     *
     * @param loader The loader that is being reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // swapCursor, unlike changeCursor, does not close the cursor it replaces, so closing stays
        // with the loader that owns it. onLoadFinished installs new results the same way. Here it
        // drops the adapter's reference before the loader's cursor becomes unusable.
        verseAdapter.swapCursor(null);

    }

    /**
     * Every loader call in this class uses id 0 and null args, so both are ignored and each load
     * targets the current book and chapter.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Uri baseUri;
        // versesUri comes from the shared WkyxcCondemn instance. The projection and selection
        // arguments passed below are null, so the provider returns its default columns.
        baseUri = WkyxcCondemn.getInstance().versesUri;

        // The chapter number travels in the selection argument and the book number in the
        // sort-order argument, so the provider behind versesUri has to read them from those
        // slots. Loader id 0 here must match the id used by every restart call in this class.
        return new CursorLoader(this, baseUri, null, String.valueOf(chapterNumber), null, String.valueOf(bookNumber));
    }

    // Method invoked for submit code
    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning false lets the SearchView run its default submit action, using the searchable
        // info set in onCreateOptionsMenu.
        return false;
    }

    // Method invoked while typing the search query
    @Override
    public boolean onQueryTextChange(String newText) {

        // Dejar saber que estamos en modo búsqueda
        searching = true;

        // Filter
        verseAdapter.getFilter().filter(newText);

        // searching stays true after any text change, even when the text is cleared, until the
        // search view collapses.
        return true;

    }

    /*
     * On back button pressed
     */
    @Override
    public void onBackPressed() {

        // Without a starting verse, go back to the chapter list
        if (startVerse == 0) {

            // Ir a la lista de capítulos
            Intent i = new Intent(this, DraughtDespise.class);

            // The chapter list receives only Book and BookName. When a start verse was given,
            // finish returns to whichever screen launched this one.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("Book", bookNumber);
            i.putExtra("BookName", bookName);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        } else {
            finish();
        }
    }

    // Method for context menu item selection
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Handles the per-verse menu. The id, number and text are read from the target row's
        // views, and both share strings are built before the switch, even for items that use
        // neither.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        RelativeLayout verHolder = (RelativeLayout) info.targetView;
        TextView verIdView = (TextView) verHolder.findViewById(R.id.ver_id);
        TextView verNumberView = (TextView) verHolder.findViewById(R.id.ver_numero);
        TextView verTextView = (TextView) verHolder.findViewById(R.id.ver_texto);
        TextView verMarkView = (TextView) verHolder.findViewById(R.id.ver_mark);
        TextView verBisView = (TextView) verHolder.findViewById(R.id.ver_bis);

        String verseIdString = String.valueOf(verIdView.getText());
        String verseNumberString = String.valueOf(verNumberView.getText());
        String verseTextString = String.valueOf(verTextView.getText());

        // Text to share
        String textToShare;
        // Example: for verse 3 of chapter 2 the plain share text is the book name with 2:3, then
        // the quoted verse, the app name and the store link, each on its own line. The text here
        // is read after HTML rendering, so unlike the quote built in getView it carries no markup.
        textToShare = bookName + " " + chapterNumber + ":" + verseNumberString + "\n\"" + verseTextString + "\"\n" + getResources().getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName();

        // Text to share in FB
        String fbTextToShare;
        fbTextToShare = "\u271d\ufe0f " + bookName + " " + chapterNumber + ":" + verseNumberString + " “" + verseTextString + "” " + "\uD83D\uDE4F"; // Cross, prayer emoji

        // Handle item selection
        switch (item.getItemId()) {

            case R.id.note:

                // Send to analytics
                Analytics.INSTANCE.logEvent(Verses.this, "Chapter", "Menu", "Notes");

                // The note dialog is opened with the parsed verse id, the same value the note
                // view's click listener passes in getView.
                notesDialog.showNoteDialog(Verses.this, Integer.parseInt(verseIdString), 0);

                return true;

            case R.id.whats:

                // Send to analytics
                Analytics.INSTANCE.logEvent(Verses.this, "Chapter", "Menu", "Whatspapp");

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The send intent is pinned to one package. onCreateContextMenu hides this item
                // when that package is not installed.
                sendIntent.setPackage("com.whatsapp");
                sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);

                return true;

            case R.id.listen:

                // Send to analytics
                Analytics.INSTANCE.logEvent(Verses.this, "Chapter", "Menu", "Listen");

                // Listening to a single verse goes through speakVerse, which stops any speech in
                // progress instead of adding to the queue.
                speakVerse(verseTextString, verseNumberString);

                return true;

            case R.id.face:

                // Send to analytics
                Analytics.INSTANCE.logEvent(Verses.this, "Chapter", "Menu", "Facebook");

                // Build the intent
                ShareLinkContent content = new ShareLinkContent.Builder()

                        // Text to share
                        .setQuote(fbTextToShare)

                        // Link to the app in the store
                        .setContentUrl(
                                Uri
                                        .parse(
                                                "https://play.google.com/store/apps/details?id=" + appContext.getPackageName() +
                                                        "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + appContext.getPackageName()
                                        )
                        )

                                // Build the resource
                        .build();

                // Launch the dialog
                new ShareDialog(Verses.this).show(content);

                return true;

            case R.id.mark:

                // Send to analytics
                Analytics.INSTANCE.logEvent(Verses.this, "Chapter", "Menu", "Mark");

                // If it was marked
                if (database.setMark(verseIdString, 1)) {

                    // setMark toggles the mark, and true means the verse is now marked. The
                    // snackbar and the highlight animation report the change, and restarting the
                    // loader reloads the mark column so getView repaints the row background.
                    AppUtils.INSTANCE.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT", 0);

                    // View background mark animation
                    AppUtils.INSTANCE.animateRowHighlight(getApplicationContext(), verHolder, colorWhite, colorMark, 500, 0);

                } else { // The verse was unmarked

                    AppUtils.INSTANCE.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT", 0);

                    // View background unmark animation
                    AppUtils.INSTANCE.animateRowHighlight(getApplicationContext(), verHolder, colorMark, colorWhite, 500, 0);

                }

                // Reload list
                getSupportLoaderManager().restartLoader(0, null, Verses.this);

                return true;

            case R.id.fav:

                // Send to analytics
                Analytics.INSTANCE.logEvent(Verses.this, "Chapter", "Menu", "Favorites");

                // If it was added
                if (database.toggleFavorite(verseIdString)) {
                    // toggleFavorite returns true when the verse was added to the favorites and
                    // false when it was removed. The loader is then restarted, as after marking.
                    AppUtils.INSTANCE.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT", 0);
                } else {
                    AppUtils.INSTANCE.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT", 0);
                }

                // Reload list
                getSupportLoaderManager().restartLoader(0, null, Verses.this);

                return true;

            case R.id.share:

                // Send to analytics
                Analytics.INSTANCE.logEvent(Verses.this, "Chapter", "Menu", "Share");

                // Prepare the intent with basic data
                Intent share = new Intent();
                // The chooser offers any app that accepts plain text. The subject comes from the
                // share_text resource.
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                share.putExtra(Intent.EXTRA_TEXT, textToShare);
                share.setType("text/plain");

                // Call chooser
                Verses.this.startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));

                return true;

            case R.id.copy:

                // Send to analytics
                Analytics.INSTANCE.logEvent(Verses.this, "Chapter", "Menu", "Copy");

                //noinspection deprecation
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // This is the older text ClipboardManager from android.text. setText replaces the
                // clipboard contents with the plain share text, store link included.
                clipboard.setText(textToShare);

                AppUtils.INSTANCE.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT", 0);

                return true;
            default:

                return super.onContextItemSelected(item);

        }
    }

    /**
     * Resets the sound button when an utterance that has an id finishes. onStart and onError do
     * nothing, so an error leaves the button in its speaking tint.
     */
    public class TtsProgressListener extends UtteranceProgressListener {

        @Override
        public void onStart(String utteranceId) {

        }

        @Override
        public void onDone(String utteranceId) {

            // Progress callbacks arrive off the UI thread, so the tint change is posted with
            // runOnUiThread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // In readChapterAloud every verse is queued with the same id, so this runs
                    // after each verse, not only after the last one.
                    soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
                }
            });
        }

        @Override
        public void onError(String utteranceId) {

        }
    }
}
