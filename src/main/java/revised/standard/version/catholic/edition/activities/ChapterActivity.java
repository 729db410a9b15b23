/*
 * Shows one chapter as a list of verses and lets the reader mark, favourite, annotate, copy, share
 * and listen to them, filter the chapter by a query, and step to the neighbouring chapter or book.
 * onCreate reads the book and chapter from the launching intent, attaches an adapter built by
 * createAdapter and starts loader 112, whose cursor reaches the adapter in onLoadFinished. Mark
 * and favourite changes, display toggles and bottom-sheet actions restart that loader so rows are
 * rebuilt from fresh data. Speech is built lazily by initSpeech on the first listen request;
 * speakChapter and speakVerse then queue utterances whose ids drive the progress listener and the
 * shared speechIndex. When ads are allowed, one ad source is tried and each failure hands over to
 * another through the shared adStage counter, with a hosted web banner as the last step.
 */
package revised.standard.version.catholic.edition.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import adapter.VerseAdapter;

import app.dialog.ChapterPickerDialog;
import app.dialog.FontSizeDialog;
import app.dialog.NoteDialog;

import util.SwipeGestureListener;
import util.TextLinks;

import revised.standard.version.catholic.edition.BaseActivity;
import revised.standard.version.catholic.edition.MainActivity;
import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.RebekahEverlas;
import revised.standard.version.catholic.edition.fastedoverto.ForsooHolof;
import revised.standard.version.catholic.edition.fastedoverto.WkyxcCondemn;
import revised.standard.version.catholic.edition.forwaleast.CovenaEleada;
import revised.standard.version.catholic.edition.forwaleast.DraughtDespise;
import revised.standard.version.catholic.edition.forwaleast.EvilmerDefeate;
import revised.standard.version.catholic.edition.forwaleast.SubscriptionActivity;
import revised.standard.version.catholic.edition.forwaleast.VucgyCarrie;

/**
 * Serves as its own search listener and loader callbacks: query text goes to the adapter's filter,
 * while the loader always supplies the chapter's full verse cursor.
 */
public class ChapterActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Each instance of this activity holds its own engine, which its onDestroy releases. Because the
     * reference is soft, the engine can be cleared under memory pressure, which is why every use
     * checks get() for null. releaseSpeech shuts the engine down and drops the reference.
     */
    private SoftReference<TextToSpeech> speechRef;

    /**
     * Replaced by a new instance from createAdapter each time a display toggle changes, so code
     * reads it through this field when it needs it instead of holding an earlier reference.
     */
    private VerseAdapter adapter;
    /**
     * Set by every getView call to the holder of the row just bound, so it points at the last row
     * drawn; onDestroy clears it.
     */
    private VerseAdapter.VerseHolder viewHolder;

    /**
     * Used only to post, and later remove, the delayed reload snackbar from onNewIntent.
     */
    private final ActivityHandler handler = new ActivityHandler(this);
    /**
     * Holds just the most recently posted Runnable, so only that one can be removed with
     * removeCallbacks.
     */
    private Runnable pendingSnackbar;
    /**
     * configChanged is set by an orientation change in onCreate, by onConfigurationChanged,
     * onRestart and onNewIntent, and while it is set onResume skips the rate prompt.
     * chapterDialogShown makes onPause and onDestroy dismiss the chapter picker. webPageError
     * carries the error state of the current banner page from onReceivedError to onPageFinished.
     */
    boolean isPurchased, configChanged, chapterDialogShown, webPageError;
    /**
     * The same instance, assigned early in onCreate; used as the LoaderManager owner, the toast
     * context and for isFinishing checks before dialogs are shown.
     */
    AppCompatActivity activity;

    /**
     * adContainer hosts whichever ad view loaded, sideBar is shown and hidden by the swipe
     * listener, and nativeAdRow is the inflated row of the Facebook native banner.
     */
    LinearLayout adContainer, sideBar, nativeAdRow;
    /**
     * Full-screen overlay with a spinner that onCreate adds to the root view; onLoadFinished hides
     * it once the first cursor arrives.
     */
    RelativeLayout backgroundLayout;
    /**
     * emptyView is made visible while search text is non-empty and hidden again when the search
     * view collapses; titleView shows the book and chapter and opens the chapter picker on tap.
     */
    TextView emptyView, titleView;
    ListView listView;
    /**
     * The tint of each button reports its state: icon_active when the feature is on, icon_inactive
     * when off, and for soundButton text_primary while speech is queued.
     */
    ImageView numbersButton, commentsButton, notesButton, soundButton;
    /**
     * Both are kept in fields so onDestroy can destroy them; onStop destroys the AdMob native ad
     * as well.
     */
    NativeBannerAd nativeBannerAd;
    NativeAd nativeAd;
    /**
     * Set to null after every dismissal, so each null check guards against dismissing the same
     * sheet twice.
     */
    BottomSheetDialog bottomSheet;
    AdView adView;
    /**
     * Reassigned by getView, by onItemClick and by onContextItemSelected, so it points at
     * whichever cursor was touched last; onDestroy closes it.
     */
    Cursor currentCursor;
    /**
     * progressDialog is replaced on each initSpeech call and dismissed by the speech callbacks;
     * both dialogs are kept so onDestroy can close them.
     */
    Dialog exitDialog;
    ProgressDialog progressDialog;
    /**
     * The window's content view; snackbars are anchored to it and the loading overlay is added to
     * it.
     */
    ViewGroup rootView;
    /**
     * Only loadBannerWeb assigns it, so it stays null when the web banner is never used; onPause
     * and onResume forward lifecycle calls to it when the network is available.
     */
    WebView webView;
    /**
     * Stored at the end of onCreateOptionsMenu and null before that, which is why toggleOption
     * checks it before retitling items.
     */
    Menu optionsMenu;
    /**
     * Nulling this field in onPause, onStop and releaseSpeech only drops this reference; the
     * listener is handed to the engine only inside initSpeech.
     */
    private UtteranceProgressListener speechListener;
    /**
     * searching is true while the search view is expanded or filter text is non-empty, and both
     * speak methods refuse to run while it is set. speechReady becomes true only at the end of a
     * successful onInit and false on release or a speech error. noteRequested is set whenever a
     * note dialog is opened here, so onDestroy closes it.
     */
    private boolean searching, speechReady, fontSizeDialogShown, noteRequested;
    /**
     * bookNumber, chapterNumber, verseNumber, chapterCount and dailyFlag come from the launching
     * intent, where a missing extra gives 0, so verseNumber 0 means no target verse. bookIndex
     * comes from ads.getBookIndex and keys the heading, commentary and note lookups. speechIndex
     * is the row at which chapter speech resumes and speechTotal the row count of the chapter
     * being spoken.
     */
    int bookNumber, chapterNumber, verseNumber, bookIndex, chapterCount, fontSize, bookTotal,
            dailyFlag, speechIndex, rowColor, highlightColor, accentColor, textColor, mutedColor, speechTotal;
    /**
     * Worked trace with banner type 4 and every source failing: AdMob banner fails (stage 2),
     * Facebook fails (3), AdMob native fails (4), AdMob banner (5), Facebook (6), AdMob native
     * (7), then loadAdmobBanner sees 7 > 6 and calls loadBannerWeb. nightMode holds the stored
     * "modType", 1 by default, with 2 treated as night.
     */
    final private int maxAdStage = 6;
    // Every failed ad source advances the stage; past maxAdStage only the web banner is tried.
    int adStage = 1, nightMode;
    /**
     * Persisted under keys with the same names; onCreate reads them with a default of true and
     * toggleOption flips and saves them.
     */
    boolean showComments, showNotes, showNumbers;
    /**
     * The Facebook layout and the inflated AdMob native view, kept so the failure callbacks can
     * remove the view from adContainer.
     */
    NativeAdLayout nativeAdLayout;
    NativeAdView nativeAdView;
    /**
     * launchSource is the string extra "lgyjdiHolin"; onResume compares it when deciding on the
     * rate prompt, and onBackPressed compares it with "Remember" to start DraughtDespise.
     * audioLanguage and audioVoices are read from preferences in initSpeech just before the engine
     * is built.
     */
    private String bookName, launchSource, audioLanguage, audioVoices;
    /**
     * Derived in initSpeech from integer preferences: 0 gives speed 1.1 and pitch 0.8, and any
     * other value n gives n / 10, so 15 becomes 1.5 and 7 becomes 0.7.
     */
    double speechPitch, speechSpeed;
    /**
     * Paired with viewIds by index, so "numero" fills verse_number and "texto" fills verse_text;
     * the two arrays must keep the same order and length.
     */
    private final String[] columnNames = new String[]{"numero", "texto"};
    private final int[] viewIds = new int[]{R.id.verse_number, R.id.verse_text};

    /**
     * Loads a hosted HTML banner into banner_web; it is both banner type 3 and the final step of
     * the ad chain. Links with an http, https or market scheme that do not end in ".banner.html"
     * are handed to settings.openUrl instead of loading inside the banner. When pop-ups are
     * enabled, a page's window.open is caught by an off-screen WebView whose navigation is passed
     * to openUrl.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadBannerWeb() {
        // Without a network nothing is loaded and the banner view keeps whatever visibility its
        // layout gives it.
        if (settings.isNetworkAvailable(appContext)) {

            webView = (WebView) findViewById(R.id.banner_web);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);

                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                WebSettings webSettings = webView.getSettings();

                // The third-party cookie setting only exists from Lollipop (API 21), so older
                // systems skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance()
                            .setAcceptThirdPartyCookies(webView, true);
                }

                // JavaScript, DOM storage and automatic window opening let the hosted ad page run
                // its scripts.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                // WebView calls onCreateWindow only when multiple windows are supported, so the
                // chrome client below relies on this flag.
                webSettings.setSupportMultipleWindows(true);

                // Without this setting no chrome client is installed, and a page's requests to
                // open a window get no handler.
                if (settings.isPopupWindowEnabled(appContext)) {
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onCreateWindow(WebView view, boolean isDialog,
                                boolean isUserGesture, Message resultMsg) {
                            // The new view never joins the layout; it is handed back through the
                            // WebViewTransport and sendToTarget, which loads the requested page
                            // into it so its client can catch the URL. Returning true then tells
                            // WebView that a window was created.
                            WebView newWebView = new WebView(view.getContext());
                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(newWebView);
                            resultMsg.sendToTarget();
                            newWebView.setWebViewClient(new WebViewClient() {
                                @SuppressLint("NewApi")
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view,
                                        WebResourceRequest rqst) {
                                    // The request-based overload, used from API 24, delegates to
                                    // the string overload so both paths share one rule.
                                    return shouldOverrideUrlLoading(view,
                                            rqst.getUrl().toString());
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    // A null or empty URL is not passed to openUrl.
                                    if (url != null && !url.isEmpty()) {
                                        settings.openUrl(appContext, url);
                                    }
                                    // Returns false in every case, so the hidden view still goes
                                    // on to load the URL after it has been handed to openUrl.
                                    return false;
                                }
                            });
                            return true;
                        }
                    });
                }

                // This client governs navigation inside the visible banner itself.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void doUpdateVisitedHistory(WebView view, String url,
                            boolean isReload) {
                        super.doUpdateVisitedHistory(view, url, isReload);
                    }

                    // Overridden with an empty body, so resource loads trigger no action.
                    @Override
                    public void onLoadResource(WebView view, String url) {
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Order of events: onPageStarted clears the flag, onReceivedError sets it,
                        // and onPageFinished then hides the banner. INVISIBLE keeps the banner's
                        // space in the layout.
                        if (webPageError) {
                            webView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        webPageError = false;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode,
                            String description, String failingUrl) {
                        // Any error reported during the load marks the whole page as failed, even
                        // if the page still finishes.
                        webPageError = true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Example: a link with a market scheme, or an https link ending in
                        // "/offer", is opened through openUrl and the banner stays where it is; an
                        // https link ending in ".banner.html", or any link with another scheme,
                        // loads inside the banner.
                        if (url != null
                                && (url.startsWith("http://") || url.startsWith("https://") || url
                                .startsWith("market://"))
                                && !url.endsWith(".banner.html")) {
                            settings.openUrl(appContext, url);
                            return true;
                        }

                        return false;
                    }
                });

                // The address is banner_base_url, then "a/", the package name and ".banner.html";
                // because it ends in ".banner.html", the override above lets it load in place.
                webView.loadUrl(getResources().getString(R.string.banner_base_url) + "a/"
                        + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * One step of the ad chain. At a stage past maxAdStage it goes straight to the web banner. If
     * the Facebook SDK is disabled, not ready or there is no container, the stage is advanced and
     * AdMob native is tried. A load error removes the row, advances the stage and tries AdMob
     * native; a load callback that finds the field cleared does the same without advancing the
     * stage.
     */
    private void loadFacebookAd() {

        if (adStage <= maxAdStage) {
            if (settings.isFacebookEnabled(this)
                    && RebekahEverlas.isAudienceNetworkReady && adContainer != null) {
                // A new native banner object is created on every call and replaces the one in the
                // field.
                nativeBannerAd = new NativeBannerAd(appContext,
                        getString(R.string.facebook_native_banner_id));
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        analytics.logEvent(appContext, "Facebook", "Native", "Error: "
                                + adError.getErrorMessage());
                        // removeView with a view that is not a child leaves the container
                        // unchanged.
                        adContainer.removeView(nativeAdRow);
                        advanceAdStage();
                        loadAdmobNative();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The field is checked because it can be cleared before the callback
                        // arrives.
                        if (nativeBannerAd != null) {
                            // Drops any earlier view registration before the row is rebuilt and
                            // registered again.
                            nativeBannerAd.unregisterView();
                            // The row is inflated with attachToRoot false and added explicitly
                            // below, so it is only added when both the layout and the row exist.
                            nativeAdLayout = (NativeAdLayout) findViewById(R.id.native_ad_layout);
                            if (nativeAdLayout != null) {
                                nativeAdLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater
                                        .from(ChapterActivity.this);
                                nativeAdRow = (LinearLayout) inflater.inflate(
                                        R.layout.native_banner_ad, nativeAdLayout, false);
                            }
                            if (nativeAdRow != null) {
                                if (nativeAdLayout != null) {
                                    nativeAdLayout.addView(nativeAdRow);
                                    MediaView nativeAdIcon = (MediaView) nativeAdRow
                                            .findViewById(R.id.native_ad_icon);
                                    TextView nativeAdTitle = (TextView) nativeAdRow
                                            .findViewById(R.id.native_ad_title);
                                    TextView nativeAdBody = (TextView) nativeAdRow
                                            .findViewById(R.id.native_ad_body);
                                    Button nativeAdCallToAction = (Button) nativeAdRow
                                            .findViewById(R.id.native_ad_call_to_action);

                                    nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                                    nativeAdBody.setText(nativeBannerAd.getAdBodyText());
                                    nativeAdCallToAction
                                            .setText(nativeBannerAd.getAdCallToAction());

                                    // The ad-choices icon is built against this ad and the layout
                                    // that hosts it.
                                    LinearLayout adChoicesContainer = (LinearLayout) findViewById(
                                            R.id.ad_choices_container);
                                    AdOptionsView adOptionsView = new AdOptionsView(
                                            ChapterActivity.this, nativeBannerAd, nativeAdLayout);
                                    adOptionsView.setIconColor(ContextCompat.getColor(
                                            appContext, R.color.icon_active));
                                    adOptionsView.setSingleIcon(true);
                                    adOptionsView.setIconSizeDp(14);
                                    // Clearing the container first keeps repeated loads from
                                    // stacking several ad-choices icons.
                                    adChoicesContainer.removeAllViews();
                                    adChoicesContainer.addView(adOptionsView, 0);

                                    // The icon, title, body and call-to-action all open the ad;
                                    // the icon is also passed as the ad's icon view.
                                    List<View> clickableViews = new ArrayList<View>();
                                    clickableViews.add(nativeAdIcon);
                                    clickableViews.add(nativeAdTitle);
                                    clickableViews.add(nativeAdBody);
                                    clickableViews.add(nativeAdCallToAction);

                                    nativeBannerAd.registerViewForInteraction(nativeAdRow,
                                            nativeAdIcon, clickableViews);
                                }
                            }
                        } else {
                            // This branch removes the row and tries AdMob native but leaves
                            // adStage unchanged.
                            analytics.logEvent(appContext, "Facebook", "Native",
                                    "Error: null onAdLoaded");
                            adContainer.removeView(nativeAdRow);
                            loadAdmobNative();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.logEvent(appContext, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }
                };

                // The listener is attached through the load configuration rather than to the ad
                // object.
                nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener).build());

            } else {
                // A skipped source still advances the stage, so skips count toward maxAdStage just
                // as failures do.
                advanceAdStage();
                loadAdmobNative();
            }
        } else {
            // Past maxAdStage no SDK source is tried again, whichever one the chain stopped at.
            loadBannerWeb();
        }
    }

    /**
     * Queues the chapter on the engine, starting at row speechIndex, with QUEUE_ADD so every item
     * plays in order after anything already queued. The title is spoken only when starting at row
     * 0; a later call after some verses finished resumes at the next unread row without it. The
     * listener counts finished "Chapter" utterances to move speechIndex forward.
     */
    private void speakChapter(Cursor cursor) {

        // The listen request is logged before the readiness check, so refused attempts are logged
        // too.
        if (analytics != null) {
            analytics.logEvent(appContext, "Chapter", "TTS", bookName + " "
                    + chapterNumber);
        }

        // While searching, or before onInit has succeeded, nothing is queued and the first
        // tts_errors string is shown as a toast.
        if (speechReady && !searching) {
            try {
                if (speechRef != null && speechRef.get() != null) {

                    // Only "Chapter" and "Verse" ids change state in onDone; "Header" and
                    // "Silence" completions just dismiss the progress dialog.
                    HashMap<String, String> verseParams = speechParams("Chapter");
                    HashMap<String, String> myHashBefore = speechParams("Header");
                    HashMap<String, String> mySilence = speechParams("Silence");

                    if (settings.shouldShowHint(appContext)) {

                        settings.showSnackbar(appContext, rootView, String.valueOf(getResources()
                                .getText(R.string.tts_started)), "SHORT", 4);
                    }

                    // The text_primary tint marks playback; onDone of the last verse and the stop
                    // paths restore icon_active.
                    soundButton.setColorFilter(getResources()
                            .getColor(R.color.text_primary));

                    // Example: for book "John" chapter 3 the engine says "John 3", then waits 1000
                    // ms before the first verse.
                    if (speechIndex == 0) {
                        speechRef.get().speak(bookName + " " + chapterNumber,
                                TextToSpeech.QUEUE_ADD, myHashBefore);
                        speechRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD,
                                mySilence);
                    }

                    // speechTotal is the row count of this cursor, which onDone compares with
                    // speechIndex to detect the last verse.
                    if (cursor != null && !cursor.isClosed()) {
                        speechTotal = cursor.getCount();
                        // moveToPosition fails when speechIndex is at or beyond the row count, and
                        // then no verse is queued.
                        if (cursor.moveToPosition(speechIndex)) {
                            do {

                                // The number is read from the row so the heading lookup keys on
                                // the verse number rather than the cursor position.
                                int verseNumber = Integer.parseInt(cursor
                                        .getString(cursor.getColumnIndexOrThrow("numero")));
                                // A verse's heading is queued before its text, each followed by its
                                // own pause: 900 ms after a heading and 800 ms after a verse. Empty
                                // headings and empty verses are skipped along with their pauses.
                                String heading = ads.getHeading(bookIndex,
                                        chapterNumber, verseNumber);
                                if (heading != null && !heading.equals("")) {
                                    speechRef.get().speak(heading, TextToSpeech.QUEUE_ADD,
                                            null);
                                    speechRef.get().playSilence(900, TextToSpeech.QUEUE_ADD,
                                            mySilence);
                                }
                                String verse = cursor.getString(cursor
                                        .getColumnIndexOrThrow("texto"));

                                if (verse != null && !verse.equals("")) {
                                    speechRef.get().speak(verse, TextToSpeech.QUEUE_ADD,
                                            verseParams);
                                    speechRef.get().playSilence(800, TextToSpeech.QUEUE_ADD,
                                            mySilence);
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                }
            } catch (Resources.NotFoundException e) {
            }
        } else {
            // A refused request produces only this toast; the sound icon keeps its tint.
            Toast.makeText(activity, getResources().getStringArray(R.array.tts_errors)[0],
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops playback and empties the engine's queue but keeps the engine and speechReady, so the
     * next listen request speaks at once from the current speechIndex.
     */
    private void stopSpeech() {
        if (speechRef != null && speechRef.get() != null) {
            speechRef.get().stop();
        }
    }

    /**
     * The only place adStage changes; it has no upper bound, and each loader compares it with
     * maxAdStage itself.
     */
    private void advanceAdStage() {
        adStage++;
    }

    /**
     * Builds the params map for the HashMap form of speak and playSilence; the id stored here is
     * the value onStart, onDone and onError receive.
     */
    private HashMap<String, String> speechParams(String utterId) {
        HashMap<String, String> hash = new HashMap<String, String>();
        hash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                utterId);
        return hash;
    }

    /**
     * Option 1 toggles commentary, 2 notes and 3 verse numbers, updating the button tint, the menu
     * title and the stored preference. Notes cannot be turned on or off while the notes cursor is
     * empty; a snackbar explains and the flag stays as it was. In every case the list gets a new
     * adapter carrying the current flags, and the loader is restarted to fill it.
     */
    private void toggleOption(int option) {
        MenuItem comItem = null;
        MenuItem nItem = null;
        MenuItem numItem = null;

        // Hides the empty/search placeholder so it does not show over the rebuilt list.
        emptyView.setVisibility(View.GONE);

        // Before the options menu exists only the buttons and preferences change.
        if (optionsMenu != null) {
            comItem = optionsMenu.findItem(R.id.comen);
            nItem = optionsMenu.findItem(R.id.note);
            numItem = optionsMenu.findItem(R.id.numbers);
        }

        switch (option) {
            case 1:
                if (showComments) {
                    showComments = false;
                    commentsButton.setColorFilter(getResources()
                            .getColor(R.color.icon_inactive));
                    if (comItem != null) {
                        comItem.setTitle(getResources().getString(
                                R.string.show_comments));
                    }
                } else {
                    showComments = true;
                    commentsButton.setColorFilter(getResources()
                            .getColor(R.color.icon_active));
                    if (comItem != null) {
                        comItem.setTitle(getResources().getString(
                                R.string.hide_comments));
                    }
                }
                // apply writes the preference in the background, so the change also shows in later
                // instances.
                prefs.edit().putBoolean("showComments", showComments).apply();
                break;

            case 2:

                // Example: with no saved notes the count is 0, the snackbar appears and showNotes
                // keeps its value.
                if (ads.getNotes().getCount() == 0) {
                    settings.showSnackbar(appContext, rootView, String.valueOf(getResources()
                            .getText(R.string.no_notes)), "LONG", 2);
                } else {
                    if (showNotes) {
                        showNotes = false;
                        notesButton.setColorFilter(getResources()
                                .getColor(R.color.icon_inactive));
                        if (nItem != null) {
                            nItem.setTitle(getResources().getString(
                                    R.string.show_notes));
                        }
                    } else {
                        showNotes = true;
                        notesButton.setColorFilter(getResources()
                                .getColor(R.color.icon_active));
                        if (nItem != null) {
                            nItem.setTitle(getResources().getString(
                                    R.string.hide_notes));
                        }
                    }
                    prefs.edit().putBoolean("showNotes", showNotes).apply();
                }
                break;

            case 3:
                if (showNumbers) {
                    showNumbers = false;
                    numbersButton.setColorFilter(getResources()
                            .getColor(R.color.icon_inactive));
                    if (numItem != null) {
                        numItem.setTitle(getResources().getString(
                                R.string.show_numbers));
                    }
                } else {
                    showNumbers = true;
                    numbersButton.setColorFilter(getResources()
                            .getColor(R.color.icon_active));
                    if (numItem != null) {
                        numItem.setTitle(getResources().getString(
                                R.string.hide_numbers));
                    }
                }
                prefs.edit().putBoolean("showNumbers", showNumbers).apply();
                break;
        }

        // The new adapter starts with no cursor, so the restart on the next line is what refills
        // the list.
        listView.setAdapter(adapter = createAdapter(showComments, showNotes, showNumbers));
        // Restarting makes the loader query again, and onLoadFinished swaps the new cursor into
        // the new adapter.
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        // The 650 passed here is the value applyListHeight takes for the list.
        settings.applyListHeight(listView, 650);
        adapter.notifyDataSetChanged();
    }

    /**
     * One step of the ad chain. If the listener's onAdFailedToLoad callback reports an error code, the banner is
     * removed, the stage advanced and Facebook tried next. When RebekahEverlas.isMobileAdsReady is off or
     * there is no container, Facebook is tried without advancing.
     */
    private void loadAdmobBanner() {

        if (adStage <= maxAdStage) {
            if (RebekahEverlas.isMobileAdsReady && adContainer != null) {
                // A new AdView is created on each call and replaces the one in the field.
                adView = new AdView(appContext);

                // The size comes from settings, based on this activity.
                adView.setAdSize(settings.getAdSize(appContext, activity));
                adView.setAdUnitId(getString(R.string.admob_banner_id));

                adContainer.setGravity(Gravity.CENTER);

                final AdRequest.Builder adBuilder = new AdRequest.Builder();

                // The view is placed in the container before the request is made, and
                // onAdFailedToLoad takes it out again.
                adContainer.addView(adView);
                // The request starts only after the view is already in the container, so a loaded
                // banner appears without further work.
                adView.loadAd(adBuilder.build());
                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        analytics.logEvent(appContext, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        adContainer.removeView(adView);
                        analytics.logEvent(appContext, "Admob", "Banner", "Error: " + errorCode);
                        advanceAdStage();
                        loadFacebookAd();
                    }

                    // Impression and load callbacks do nothing; a loaded banner simply stays in
                    // the container.
                    @Override
                    public void onAdImpression() {
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClicked() {
                        analytics.logEvent(appContext, "Admob", "Banner", "Click");
                    }
                });
            } else {
                // With the SDK not ready or no container, Facebook is tried at the same stage.
                loadFacebookAd();
            }
        } else {
            // Past maxAdStage the banner is not attempted again.
            loadBannerWeb();
        }
    }

    /**
     * One step of the ad chain with three branches. With the SDK ready and native mode 1, an
     * AdLoader requests a native ad and a failure removes the view, advances the stage and tries
     * the AdMob banner. With the SDK ready in any other mode it goes to the AdMob banner without
     * advancing. With the SDK not ready or no container it advances and tries Facebook. Example
     * with no SDK ready: native at 1, Facebook at 2, native at 3, Facebook at 4, native at 5,
     * Facebook at 6, native at 7, then the web banner.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {

        if (adStage <= maxAdStage) {
            if (RebekahEverlas.isMobileAdsReady && adContainer != null) {
                // Only mode 1 uses the native format; any other value falls through to the banner.
                if (settings.getAdmobNativeMode(appContext) == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(appContext,
                            getString(R.string.admob_native_id));

                    builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            // An ad that arrives after the activity began finishing, or while it
                            // is being recreated, is destroyed and dropped instead of being
                            // attached to views that are going away.
                            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                                nativeAd.destroy();
                                return;
                            }

                            // The earlier ad is destroyed before the field is overwritten, so the
                            // field never holds more than the latest ad.
                            if (ChapterActivity.this.nativeAd != null) {
                                ChapterActivity.this.nativeAd.destroy();
                            }

                            ChapterActivity.this.nativeAd = nativeAd;
                            // Inflated without a parent, so the layout attributes on its root are
                            // not applied; the container gives it default layout params when it is
                            // added.
                            nativeAdView = (NativeAdView) getLayoutInflater().inflate(
                                    R.layout.admob_native_ad, null);
                            // Fills the view's fields from the ad before the view goes on screen.
                            settings.populateNativeAdView(nativeAd, nativeAdView,
                                    false);

                            // Clearing the container first replaces anything already there, such
                            // as an earlier native view.
                            adContainer.removeAllViews();
                            adContainer.addView(nativeAdView);
                        }
                    });

                    // Video creatives start muted.
                    VideoOptions adOptions = new VideoOptions.Builder()
                            .setStartMuted(true).build();

                    builder.withNativeAdOptions(new NativeAdOptions.Builder()
                            .setVideoOptions(adOptions)
                            .build());

                    final AdRequest.Builder adBuilder = new AdRequest.Builder();

                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(appContext, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError errorCode) {
                            adContainer.removeView(nativeAdView);
                            analytics.logEvent(appContext, "Admob", "Native", "Error: "
                                    + errorCode);
                            advanceAdStage();
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(appContext, "Admob", "Native", "Click");
                        }
                    }).build().loadAd(adBuilder.build());
                } else {
                    // Other native modes go to the banner at the same stage.
                    loadAdmobBanner();
                }
            } else {
                // Here the stage is advanced before Facebook is tried, unlike the banner's
                // not-ready branch.
                advanceAdStage();
                loadFacebookAd();
            }
        } else {
            loadBannerWeb();
        }
    }

    /**
     * Stops playback before shutdown and clears the reference and the ready flag, so a later
     * initSpeech builds a new engine.
     */
    private void releaseSpeech() {
        // Cleared first, so any speak request made during teardown is refused.
        speechReady = false;
        if (speechRef != null && speechRef.get() != null) {
            speechRef.get().stop();
            // After shutdown the engine cannot be reused, so the reference is dropped and
            // initSpeech must build a new one.
            speechRef.get().shutdown();
            speechRef = null;
        }
        if (speechListener != null) {
            speechListener = null;
        }
        // Resets the tint, since playback has ended.
        if (soundButton != null) {
            soundButton.setColorFilter(getResources()
                    .getColor(R.color.icon_active));
        }
    }

    /**
     * Builds a new speech engine with the saved language, pitch, rate and voice, showing a
     * progress dialog while it starts. listenAction picks what happens after a successful init: 1
     * speaks the chapter, 2 speaks the given verse, any other value only closes the dialog. On an
     * init error, speechReady stays false and a toast appears. Every call creates a new engine and
     * dialog, and the callers call it only while speechReady is false.
     */
    private void initSpeech(final int listenAction, final String verse, final String verseNumber) {
        // The title says a verse is loading when a verse number is given and the chapter
        // otherwise; cancelable lets the user close it with back.
        progressDialog = new ProgressDialog(appContext);
        progressDialog.setTitle(verseNumber != null && !verseNumber.equals("") ? getResources()
                .getString(R.string.tts_loading_verse) : getResources()
                .getString(R.string.tts_loading_chapter));
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);

        // The dialog is shown only while the activity is not finishing; later dismiss calls on a
        // dialog that was never shown do nothing.
        if (activity != null && !activity.isFinishing()) {
            progressDialog.show();
        }

        // Preferences are read again on each call, so changes made in settings apply to the next
        // engine.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        audioLanguage = pref.getString("pref_audio_lang",
                getString(R.string.default_audio_language));
        audioVoices = pref.getString("pref_audio_voices", null);
        // The speed and pitch preferences are stored as integers in tenths, with 0 meaning not
        // set.
        speechSpeed = pref.getInt("pref_audio_speed", 0);
        speechPitch = pref.getInt("pref_audio_voice", 0);
        speechSpeed = speechSpeed == 0 ? 1.1 : (float) speechSpeed / 10;
        speechPitch = speechPitch == 0 ? 0.8 : (float) speechPitch / 10;

        // The engine is constructed for the package "com.google.android.tts", and initialisation
        // runs asynchronously, so onInit arrives later.
        speechRef = new SoftReference<TextToSpeech>(new TextToSpeech(
                getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    try {
                        if (speechRef != null && speechRef.get() != null) {
                            // Locale is built from a language code alone, so "en" gives a locale
                            // with no country.
                            speechRef.get().setLanguage(new Locale(audioLanguage));
                            speechRef.get().setPitch((float) speechPitch);
                            speechRef.get().setSpeechRate((float) speechSpeed);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Saved voice: name;locale;quality;latency;network;[features]
                            if (audioVoices != null && audioVoices.contains(";") && audioVoices.length() > 1) {
                                // Example with a value of the documented form
                                // "v1;en_US;400;200;false;[a,b]": localeElements is {"en","US"},
                                // quality 400, latency 200, network false, and the features become
                                // {"a","b"}.
                                String[] voiceElements = audioVoices.split(";");
                                if (voiceElements.length > 1) {
                                    String[] localeElements = voiceElements[1].split("_");
                                    // Drops the first and last character of the sixth field, the
                                    // brackets around the feature list.
                                    String voiceFeatures = voiceElements[5].substring(1, voiceElements[5].length() - 1);
                                    String[] split = voiceFeatures.split(",");

                                    Set<String> features = new HashSet<>(Arrays.asList(split));

                                    // "female" is tested first because every name containing
                                    // "female" also contains "male"; testing in the other order
                                    // would tag such voices as male.
                                    if (voiceElements[0].contains("female")) {
                                        features.add("female");
                                    } else if (voiceElements[0].contains("male")) {
                                        features.add("male");
                                    }

                                    // The Voice constructor and setVoice are API 21 calls, which
                                    // the Lollipop check above guards.
                                    Voice v = new Voice(
                                            voiceElements[0],
                                            new Locale(localeElements[0],
                                                    localeElements[1]),
                                            Integer.parseInt(voiceElements[2]),
                                            Integer.parseInt(voiceElements[3]),
                                            Boolean.parseBoolean(voiceElements[4]),
                                            features
                                    );

                                    if (speechRef != null && speechRef.get() != null) {
                                        speechRef.get().setVoice(v);
                                    }
                                }
                            }
                        }

                        // Set only after language, pitch, rate and voice are applied, so the speak
                        // call dispatched next passes its ready check.
                        speechReady = true;
                        if (listenAction == 1) {
                            speakChapter(adapter.getCursor());
                        } else if (listenAction == 2) {
                            speakVerse(verse, verseNumber);
                        } else {
                            progressDialog.dismiss();
                        }

                    } catch (NullPointerException e) {
                    }

                } else if (status == TextToSpeech.ERROR) {
                    // An init error leaves no usable engine; the next listen request goes through
                    // initSpeech again.
                    speechReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(activity,
                            getResources().getStringArray(R.array.tts_errors)[0],
                            Toast.LENGTH_LONG).show();
                }
            }
        }, "com.google.android.tts"));

        // The listener is attached straight after construction, before onInit, so the first
        // utterances are already reported.
        if (speechRef.get() != null) {
            speechRef.get().setOnUtteranceProgressListener(
                    speechListener = new UtteranceProgressListener() {

                        // Any started utterance, including the spoken title, closes the loading
                        // dialog.
                        @Override
                        public void onStart(String utteranceId) {
                            progressDialog.dismiss();
                        }

                        // onRangeStart is only called on newer systems; it also closes the dialog.
                        @Override
                        public void onRangeStart(String utteranceId, int start, int end, int frame) {
                            progressDialog.dismiss();
                        }

                        // An error restarts the next chapter play from row 0 with the title, and
                        // clearing speechReady makes the next request rebuild the engine.
                        @Override
                        public void onError(String utteranceId) {
                            speechIndex = 0;
                            speechReady = false;
                            progressDialog.dismiss();
                            Toast.makeText(activity,
                                    getResources().getStringArray(R.array.tts_errors)[0],
                                    Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            // Called for every finished utterance, including headers and silences.
                            progressDialog.dismiss();
                            // Each finished verse of the chapter advances speechIndex, the row
                            // to resume at. The last verse, or a finished "Verse" utterance,
                            // resets it to 0 and restores the idle sound icon.
                            if (utteranceId.equals("Chapter") ? ++speechIndex >= speechTotal
                                    : utteranceId.equals("Verse")) {

                                // Posted to the list view so the tint change runs on the UI
                                // thread, because listener callbacks can arrive on another thread.
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            soundButton.setColorFilter(getResources()
                                                    .getColor(R.color.icon_active));
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                // Example: with speechTotal 3 and speechIndex 0, the three
                                // "Chapter" completions count 1, 2 and 3; at 3 the index returns
                                // to 0, so the next play starts again with the title.
                                speechIndex = 0;
                            }
                        }
                    });
        }
    }

    /**
     * Saves the verse's id, list position, current background colour, number and text to
     * preferences, then opens the colour sheet. The sheet's buttons reach onBottomSheetAction,
     * which reads these same keys back; that is how the chosen verse passes between the two. Runs
     * on the UI thread because it touches views.
     */
    public void showColorSheet(final String id, final int position, final int color, final String verseNumber, final String verse) {

        runOnUiThread(new Runnable() {
            public void run() {
                // apply is asynchronous, but a SharedPreferences instance serves reads from its
                // memory right away, so onBottomSheetAction sees the new values.
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putString("ver_id_color", id);
                prefsEditor.putInt("ver_position_color", position);
                prefsEditor.putInt("ver_prior_color", color);
                prefsEditor.putString("isightSackclber", verseNumber);
                prefsEditor.putString("ver_text", verse);
                prefsEditor.apply();

                // Systems below Lollipop get the legacy sheet layout.
                @SuppressLint("InflateParams")
                View view = getLayoutInflater().inflate(
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.color_sheet : R.layout.color_sheet_legacy, null);
                bottomSheet = new BottomSheetDialog(ChapterActivity.this);
                bottomSheet.setContentView(view);

                // A sheet created while the activity is finishing stays in the field but is never
                // shown.
                if (activity != null && !activity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    /**
     * Hides the loading overlay and hands the cursor to the adapter. swapCursor is used instead of
     * changeCursor because CursorLoader closes the cursors it delivers itself. A null or closed
     * cursor leaves the adapter's current data in place, though the overlay is still hidden.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        backgroundLayout.setVisibility(View.INVISIBLE);
        // moveToFirst puts the cursor on its first row before the adapter receives it.
        if (data != null && !data.isClosed()) {
            data.moveToFirst();
            adapter.swapCursor(data);
        }
    }

    /**
     * Queues one verse: "Book chapter verse", a 1000 ms pause, the heading with a 900 ms pause
     * when there is one, then the text under the "Verse" id. Example: verse 16 of John 3 is
     * announced as "John 3 16". Unlike chapter speech, no pause follows the verse, and finishing
     * it resets speechIndex to 0.
     */
    public void speakVerse(String text, String verseNumber) {

        // This check also requires a live engine, unlike speakChapter, so a cleared soft reference
        // gives the error toast.
        if (speechReady && !searching && speechRef != null && speechRef.get() != null) {
            try {
                HashMap<String, String> verseParams = speechParams("Verse");
                HashMap<String, String> myHashBefore = speechParams("Header");
                HashMap<String, String> mySilence = speechParams("Silence");

                if (settings.shouldShowHint(appContext)) {
                    settings.showSnackbar(appContext, rootView, String.valueOf(getResources()
                            .getText(R.string.tts_started)), "SHORT", 4);
                }

                soundButton.setColorFilter(getResources()
                        .getColor(R.color.text_primary));

                speechRef.get().speak(bookName + " " + chapterNumber
                                + " " + verseNumber, TextToSpeech.QUEUE_ADD,
                        myHashBefore);

                speechRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD,
                        mySilence);

                // The verse number must be numeric text; it is the row's displayed number.
                String heading = ads.getHeading(bookIndex, chapterNumber, Integer.parseInt(verseNumber));
                if (heading != null && !heading.equals("")) {
                    speechRef.get().speak(heading, TextToSpeech.QUEUE_ADD,
                            null);
                    speechRef.get().playSilence(900, TextToSpeech.QUEUE_ADD,
                            mySilence);
                }

                speechRef.get().speak(text, TextToSpeech.QUEUE_ADD, verseParams);
            } catch (Resources.NotFoundException e) {
            }

        } else {
            // Refused requests, while searching or before speech is ready, only show this toast.
            Toast.makeText(activity, getResources().getStringArray(R.array.tts_errors)[0],
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * "next" and "prev" open a new ChapterActivity for the neighbouring chapter and record it as
     * the last chapter read for its book. At the last chapter "next" opens chapter 1 of the
     * following book while that book number is at most bookTotal; at chapter 1 "prev" opens the
     * last chapter of the previous book and stops at book 1. Any other string only closes the
     * sheet.
     */
    public void navigateChapter(String dir) {
        // The colour sheet belongs to this chapter's rows, so it is closed before leaving.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        switch (dir) {
            case "next":
                // Only stops playback; the engine stays alive until releaseSpeech runs in
                // onDestroy.
                stopSpeech();

                // Example: in chapter 4 of 4 the else branch runs and moves on to the next book.
                if (chapterNumber != chapterCount) {

                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putString("last" + bookName,
                            String.valueOf(chapterNumber + 1));
                    prefsEditor.apply();

                    Intent intent = new Intent(ChapterActivity.this, ChapterActivity.class);

                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    // The "Verse" source is not one of the values onResume excludes, so the new
                    // instance may show the rate prompt.
                    intent.putExtra("lgyjdiHolin", "Verse");

                    // A chapter opened with a non-zero dailyFlag finishes before the next one
                    // starts, so it does not remain in the back stack.
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.next_enter,
                            R.anim.next_exit);

                } else {

                    // Example: at the end of book 5, with bookTotal 73, book 6 opens at chapter 1;
                    // with bookTotal 0, as when the preference was never saved, nothing opens.
                    int nextBookNumber = bookNumber + 1;

                    if (nextBookNumber <= bookTotal) {
                        String nextBookName = ads.getBookName(nextBookNumber);
                        int totalChapters = ads.getChapterCount(nextBookNumber);

                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putString("last" + nextBookName, String.valueOf(1));
                        prefsEditor.apply();

                        Intent intent = new Intent(ChapterActivity.this, ChapterActivity.class);
                        intent.putExtra("Book", nextBookNumber);
                        intent.putExtra("Chap", 1);
                        intent.putExtra("ChapQuant", totalChapters);
                        intent.putExtra("BookName", nextBookName);
                        intent.putExtra("lgyjdiHolin", "Verse");

                        if (dailyFlag != 0) {
                            finish();
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.next_enter,
                                R.anim.next_exit);
                    }
                }
                break;

            case "prev":
                stopSpeech();

                if (chapterNumber != 1) {
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putString("last" + bookName,
                            String.valueOf(chapterNumber - 1));
                    prefsEditor.apply();

                    Intent intent = new Intent(ChapterActivity.this, ChapterActivity.class);

                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("lgyjdiHolin", "Verse");

                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);

                } else {
                    // Example: at chapter 1 of book 1 this is 0 and the method returns before any
                    // transition runs.
                    int prevBookNumber = bookNumber - 1;
                    if (prevBookNumber == 0) {
                        return;
                    }

                    String prevBookName = ads.getBookName(prevBookNumber);
                    int totalChapters = ads.getChapterCount(prevBookNumber);

                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor
                            .putString("last" + prevBookName, String.valueOf(totalChapters));
                    prefsEditor.apply();

                    Intent intent = new Intent(ChapterActivity.this, ChapterActivity.class);
                    intent.putExtra("Book", prevBookNumber);
                    // Both the chapter and the chapter count are the previous book's total, so the
                    // last chapter opens.
                    intent.putExtra("Chap", totalChapters);
                    intent.putExtra("ChapQuant", totalChapters);
                    intent.putExtra("BookName", prevBookName);
                    intent.putExtra("lgyjdiHolin", "Verse");

                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                }
                // Shared by both "prev" branches, so the backward animation plays after either
                // start.
                overridePendingTransition(R.anim.prev_enter,
                        R.anim.prev_exit);
                break;
        }
    }

    /**
     * The action-bar up arrow goes through the back path too, so it also releases speech, counts
     * toward the exit dialog and triggers the Remember redirect.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Non-empty text filters the rows through the adapter and marks a search in progress, which
     * blocks speech. Clearing the text removes the filter, ends the search and restarts the loader
     * so the full chapter returns. Returning true tells the SearchView the change was handled.
     */
    @Override
    public synchronized boolean onQueryTextChange(String newText) {
        if (newText != null && !newText.equals("")) {
            emptyView.setVisibility(View.VISIBLE);
        }

        // Set before filtering, so speech is blocked from the first keystroke.
        searching = true;
        // Only a truly empty string restores the full chapter; text of spaces still counts as a
        // query.
        if (newText != null && newText.equals("")) {
            adapter.getFilter().filter("");
            searching = false;
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
        } else {
            adapter.getFilter().filter(newText);
        }

        return true;
    }

    /**
     * Builds the loader for verses of this chapter.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = WkyxcCondemn.getInstance().versesUri;
        // The chapter number travels in the selection argument and the book number in the
        // sort-order argument, and the projection is null.
        return new CursorLoader(appContext, uri, null, String.valueOf(chapterNumber),
                null, String.valueOf(bookNumber));
    }

    /**
     * Returning false leaves submission to the SearchView's default handling.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Each back press increments RebekahEverlas.backPressCount. Once it reaches 10, the exit dialog replaces
     * the normal back action, and every dialog button sets it back to 0.
     */
    @Override
    public void onBackPressed() {
        // Speech is released on every back press, even when the exit dialog then keeps the user
        // here.
        releaseSpeech();
        RebekahEverlas.backPressCount++;

        // This starts DraughtDespise and then still continues with the dialog or the normal back
        // action below.
        if (launchSource != null && launchSource.equals("Remember")) {
            Intent intent = new Intent(ChapterActivity.this, DraughtDespise.class);
            intent.putExtra("Book", bookNumber);
            intent.putExtra("BookName", bookName);
            intent.putExtra("lgyjdiHolin", "Remember");
            startActivity(intent);
        }

        if (RebekahEverlas.backPressCount >= 10) {
            // Each press at a count of 10 or more builds a new dialog.
            exitDialog = new Dialog(ChapterActivity.this, R.style.exit_dialog_theme);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling the dialog, by back or an outside touch, leaves the counter at 10 or
            // more, so the next back press shows it again.
            exitDialog.setCancelable(true);

            @SuppressLint("InflateParams")
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.exit_dialog, null);
            Button yesBtn = (Button) dialogLayout.findViewById(R.id.yes);
            Button moreBtn = (Button) dialogLayout.findViewById(R.id.more);
            Button noBtn = (Button) dialogLayout.findViewById(R.id.no);
            exitDialog.setContentView(dialogLayout);

            if (activity != null && !activity.isFinishing()) {
                exitDialog.show();
            }

            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Yes resets the shared flags, marks the app as not visible and finishes every
                    // activity in the task.
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    RebekahEverlas.backPressCount = 0;
                    RebekahEverlas.isReaderResumed = false;
                    settings.setAppVisible(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    RebekahEverlas.backPressCount = 0;
                    analytics.logEvent(appContext, "Exit menu", "Button", "More");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.more_apps_url)));
                    startActivity(intent);
                    settings.setAppVisible(getApplicationContext(), false);
                    finishAffinity();
                }
            });

            // No resets the counter and then does the back action this press would normally have
            // done.
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RebekahEverlas.backPressCount = 0;
                    exitDialog.dismiss();
                    ChapterActivity.super.onBackPressed();
                }
            });
        } else {
            // Below the threshold back behaves normally.
            super.onBackPressed();
        }
    }

    /**
     * Any configuration change handled in place sets configChanged, which keeps the rate prompt
     * from showing on the next resume.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configChanged = true;
    }

    /**
     * Handles the long-press menu for a verse row. The row's views come from the holder stored in
     * its tag, and info.id, the adapter's row id, is the verse id passed to ads. The share texts
     * in their three forms are built before the switch whether or not a share item was chosen.
     * Items that change stored data restart loader 112 so the row redraws.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        final int position = info.position;

        // An empty cursor gives the default handling and no action is taken.
        currentCursor = adapter.getCursor();
        if (currentCursor.getCount() == 0 || currentCursor == null) {
            return super.onContextItemSelected(item);
        }

        LinearLayout chapterRow = (LinearLayout) info.targetView;
        VerseAdapter.VerseHolder holder = (VerseAdapter.VerseHolder) chapterRow.getTag();
        final TextView verseNumberTextView = holder.verseNumber;
        final TextView verseTextView = holder.verseText;
        final TextView verseCommentaryTextView = holder.commentary;
        final TextView verseNoteTextView = holder.note;
        // The row id becomes the verse id used for notes, marks and favourites.
        final String id = String.valueOf(info.id);
        final String num = String.valueOf(verseNumberTextView.getText());
        final String text = String.valueOf(verseTextView.getText());
        final String commentary = String.valueOf(verseCommentaryTextView.getText());
        final String note = String.valueOf(verseNoteTextView.getText());

        // The three forms differ only in the target name passed to buildShareText.
        String sharedTextFb = settings.buildShareText(appContext, "FB", bookName,
                String.valueOf(chapterNumber), num, text);
        String sharedText = settings.buildShareText(appContext, "Other",
                bookName, String.valueOf(chapterNumber), num, text);
        String sharedTextWa = settings.buildShareText(appContext, "WA", bookName,
                String.valueOf(chapterNumber), num, text);

        switch (item.getItemId()) {
            case R.id.note:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Notes");
                }
                // The note dialog is opened for this verse id and noteRequested makes onDestroy
                // close it.
                NoteDialog.INSTANCE.showNoteDialog(appContext, Integer.parseInt(id),
                        0);
                noteRequested = true;
                return true;

            case R.id.share_as_img:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Share with img");
                }

                settings.shareAsImage(appContext, "Verse", chapterCount, text, bookName, num,
                        chapterNumber, bookNumber, settings.getBgId(appContext));

                return true;
            // 7777 is the "copy note" item added in onCreateContextMenu only when the row has a
            // note.
            case 7777:
                ClipboardManager noteClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (noteClipboard != null) {
                    noteClipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(
                            R.string.app_name), note));
                    settings.showSnackbar(appContext, rootView, String.valueOf(getResources()
                            .getText(R.string.copied)), "SHORT", 0);
                }
                return true;

            case R.id.mark:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Mark");
                }

                // getView sets every bound row's background with setBackgroundColor, which gives a
                // ColorDrawable, so the cast holds for rows the adapter drew.
                int color = ((ColorDrawable) chapterRow.getBackground()).getColor();
                currentCursor.moveToPosition(position);
                String mark = currentCursor.getString(currentCursor
                        .getColumnIndexOrThrow("mark"));

                // "0" means unmarked: the colour sheet opens to choose one; otherwise the mark is
                // cleared and the row fades from its colour back to rowColor in 300 ms.
                if (mark.equals("0")) {
                    showColorSheet(id, position, color, num, text);
                } else {

                    ads.setMark(id, 0);
                    settings.animateRowHighlight(appContext, chapterRow, color, rowColor, 300, 0);
                    settings.showSnackbar(appContext, rootView, String.valueOf(getResources()
                            .getText(R.string.mark_removed)), "SHORT", 3);
                }
                // Runs for both branches, including while the sheet is still open, so the row
                // redraws from fresh data.
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;

            case R.id.fav:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Favorites");
                }

                // toggleFavorite returns the new state, true when the verse is now a favourite.
                if (ads.toggleFavorite(id)) {
                    settings.showSnackbar(appContext, rootView, String.valueOf(getResources()
                            .getText(R.string.favorite_on)), "SHORT", 1);
                } else {
                    settings.showSnackbar(appContext, rootView, String.valueOf(getResources()
                            .getText(R.string.favorite_off)), "SHORT", 1);
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);

                return true;

            case R.id.listen:

                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Listen");
                }

                // The same toggle as the sound button, but for one verse: a running playback is
                // stopped, otherwise the verse is spoken at once or after initSpeech with action
                // 2.
                if (speechRef != null && speechRef.get() != null
                        && speechRef.get().isSpeaking()) {
                    speechRef.get().stop();
                    soundButton.setColorFilter(getResources()
                            .getColor(R.color.icon_active));
                } else {
                    if (speechReady) {
                        speakVerse(text, num);
                    } else {
                        initSpeech(2, text, num);
                    }
                }

                return true;
            case R.id.copy:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Copy");
                }
                ClipboardManager verseClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (verseClipboard != null) {
                    verseClipboard.setPrimaryClip(ClipData.newPlainText(getResources()
                            .getText(R.string.app_name), sharedText));
                    settings.showSnackbar(appContext, rootView, String.valueOf(getResources()
                            .getText(R.string.copied)), "SHORT", 0);
                }
                return true;
            case R.id.copycom:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Copy commentary");
                }
                // An empty commentary copies nothing, yet the item still counts as handled.
                if (!commentary.equals("")) {
                    ClipboardManager commentaryClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (commentaryClipboard != null) {
                        commentaryClipboard.setPrimaryClip(ClipData.newPlainText(getResources()
                                .getText(R.string.app_name), commentary));
                        settings.showSnackbar(appContext, rootView, String.valueOf(getResources()
                                .getText(R.string.copied)), "SHORT", 0);
                    }
                }
                return true;

            case R.id.face:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Facebook");
                }

                // The quote carries the verse text and the link points at this package's store
                // listing.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(sharedTextFb)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                                + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();
                new ShareDialog(ChapterActivity.this).show(content);
                return true;
            case R.id.share:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Share");
                }

                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, getResources()
                        .getString(R.string.share_chooser_title)));

                return true;
            case R.id.whats:
                // The item is hidden when the app is not available, and this check plus the caught
                // exception cover it disappearing in between.
                if (settings.isWhatsAppAvailable(appContext)) {
                    try {
                        if (analytics != null) {
                            analytics.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent whatsIntent = new Intent();
                        whatsIntent.setAction(Intent.ACTION_SEND);
                        whatsIntent.setPackage("com.whatsapp");
                        whatsIntent.putExtra(Intent.EXTRA_TEXT,
                                sharedTextWa);
                        whatsIntent.setType("text/plain");
                        startActivity(whatsIntent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Builds the screen in order: orientation bookkeeping, window and action bar, stored
     * preferences, the banner chosen by type, colours and night mode, intent extras, the list with
     * its loading overlay, the loader, the adapter, and then the listeners. bookNumber,
     * chapterNumber and bookName are set from the extras before the loader, title and adapter use
     * them.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);

        // RebekahEverlas.lastReaderOrientation keeps the last orientation seen across instances, and 0 counts as
        // unset. A different orientation sets configChanged, which suppresses the rate prompt in
        // onResume.
        int currentOrientation = getResources().getConfiguration().orientation;

        if (RebekahEverlas.lastReaderOrientation == 0) {
            RebekahEverlas.lastReaderOrientation = currentOrientation;
        } else {
            if (RebekahEverlas.lastReaderOrientation != currentOrientation) {
                configChanged = true;
                RebekahEverlas.lastReaderOrientation = currentOrientation;
            }
        }

        // Assigned before any call that uses activity as the loader owner or dialog context.
        activity = this;

        ActionBar actionBar = getSupportActionBar();

        // The window style is applied before the views are looked up.
        settings.applyWindowStyle(appContext, this.getWindow());

        // SDKs are initialised only while RebekahEverlas.isMobileAdsReady is set and the network is
        // available.
        if (RebekahEverlas.isMobileAdsReady && settings.isNetworkAvailable(appContext)) {
            settings.initSdk(appContext.getApplicationContext());
            settings.initAdsSdk(appContext.getApplicationContext());
        }

        // The content view is needed for snackbars and for adding the loading overlay.
        rootView = (ViewGroup) findViewById(android.R.id.content);
        sideBar = (LinearLayout) findViewById(R.id.side_bar);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        emptyView = (TextView) findViewById(android.R.id.empty);

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            @SuppressLint("InflateParams")
            View customView = LayoutInflater.from(this)
                    .inflate(R.layout.custom_action_bar, null);
            titleView = (TextView) customView.findViewById(R.id.action_bar_title);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // bookTotal defaults to 0, which stops "next" from moving to another book until the value
        // is saved.
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        nightMode = prefs.getInt("modType", 1);
        isPurchased = prefs.getBoolean("isPurchased", false);

        // Counts reader instances created across the process; the language is read under the key
        // "hrepentAdjure" with "DEFAULT" as the fallback.
        RebekahEverlas.readerCreateCount++;
        RebekahEverlas.currentLanguage = prefs.getString("hrepentAdjure", "DEFAULT");

        if (analytics != null) {
            analytics.logScreen(this, "Verses");
        }

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.contenido);

        // Type 4 starts the AdMob banner, 3 the web banner, 2 AdMob native, 1 Facebook, and 0
        // removes the container and its padding; any other value leaves the container as it is.
        if (settings.isNetworkAvailable(appContext) && !noBanner && !isPurchased) {
            switch (settings.getBannerType(this)) {
                case 4:
                    loadAdmobBanner();
                    break;
                case 3:
                    loadBannerWeb();
                    break;
                case 2:
                    loadAdmobNative();
                    break;
                case 1:
                    loadFacebookAd();
                    break;
                // Type 0 collapses the container and removes the content padding kept for it.
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        linearLayout.setPadding(0, 0, 0, 0);
                    }
                    break;
            }
        }

        // A purchase or the noBanner flag hides the container whether or not there is a network;
        // offline without either flag, the container stays visible but empty.
        if (noBanner || isPurchased) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
                linearLayout.setPadding(0, 0, 0, 0);
            }
        }

        // Resolved once here and reused by getView for every row.
        rowColor = getResources().getColor(R.color.row_background);
        textColor = getResources().getColor(R.color.text_primary);
        highlightColor = getResources().getColor(R.color.icon_active);
        accentColor = getResources().getColor(R.color.accent);
        mutedColor = getResources().getColor(R.color.text_muted);

        // The stored values 1 and 2 equal AppCompatDelegate.MODE_NIGHT_NO and MODE_NIGHT_YES,
        // which menu_night also writes.
        AppCompatDelegate.setDefaultNightMode(nightMode);

        // Missing int extras read as 0 and missing strings as null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookNumber = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            verseNumber = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            launchSource = extras.getString("lgyjdiHolin");
            // "Daily" and "Remember" launches set RebekahEverlas.isFullscreenAdShown.
            if (launchSource != null && (launchSource.equals("Daily") || launchSource
                    .equals("Remember"))) {
                RebekahEverlas.isFullscreenAdShown = true;
            }
            // A daily launch records this chapter as the last one read for the book and as the
            // last book, then cancels notification 3010.
            if (dailyFlag == 1) {

                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putString("last" + bookName,
                        String.valueOf(chapterNumber));
                prefsEditor.putInt("lastBook", bookNumber);
                prefsEditor.apply();

                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    manager.cancel(3010);
                }
            }
        }

        // Text filtering is enabled, and one row at a time can be selected.
        listView = findViewById(android.R.id.list);
        listView.setTextFilterEnabled(true);
        listView.setOnScrollListener(scrollListener);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.color.list_selector);

        // The overlay covers the content until onLoadFinished hides it; the same spinner is also
        // the list's empty view.
        backgroundLayout = new RelativeLayout(appContext);
        backgroundLayout
                .setBackgroundColor(getResources().getColor(R.color.row_background));

        ProgressBar progressBar = new ProgressBar(appContext, null,
                android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The list shows this spinner whenever the adapter is empty, such as right after a new
        // adapter is set.
        listView.setEmptyView(progressBar);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        backgroundLayout.addView(progressBar, params);
        rootView.addView(backgroundLayout);

        // forceLoad starts a query at once even when initLoader returns an existing loader.
        LoaderManager.getInstance(activity).initLoader(112, null, this).forceLoad();
        // Example: book "John" chapter 3 gives the title "John 3".
        titleView.setText(MessageFormat.format("{0} {1}", bookName, chapterNumber));
        // Set before the adapter is attached, since every bound row uses it for its lookups.
        bookIndex = ads.getBookIndex(bookNumber);

        // The adapter starts without a cursor; onLoadFinished supplies it.
        listView.setAdapter(adapter = createAdapter(showComments, showNotes, showNumbers));

        // Verse numbers start at 1 and list positions at 0, so verse 5 scrolls to position 4;
        // posting waits until the list has been laid out.
        if (verseNumber != 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listView.smoothScrollToPositionFromTop(verseNumber - 1, 0, 120);
                        listView.setSelection(verseNumber - 1);
                    } catch (Exception e) {
                    }
                }
            });
        }

        // Home opens MainActivity without finishing this one.
        ImageView backHomeButton = (ImageView) findViewById(R.id.home);
        backHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChapterActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        ImageView leftArrow = (ImageView) findViewById(R.id.prev);

        ImageView rightArrow = (ImageView) findViewById(R.id.next);

        // The tints only show the bounds; a tap still calls navigateChapter, which does nothing
        // past the first or last chapter.
        if (bookNumber == 1 && chapterNumber == 1) {
            leftArrow.setColorFilter(getResources()
                    .getColor(R.color.icon_disabled));
        } else {
            leftArrow.setColorFilter(getResources()
                    .getColor(R.color.icon_active));
        }

        // The right arrow dims only at the last chapter of book bookTotal.
        if (bookNumber == bookTotal && chapterNumber == chapterCount) {
            rightArrow.setColorFilter(getResources()
                    .getColor(R.color.icon_disabled));
        } else {
            rightArrow.setColorFilter(getResources()
                    .getColor(R.color.icon_active));
        }

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("prev");
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("next");
            }
        });

        soundButton = (ImageView) findViewById(R.id.sound);
        soundButton.setColorFilter(getResources()
                .getColor(R.color.icon_active));
        // A tap stops running speech, or speaks the chapter from speechIndex, or first starts the
        // engine with action 1.
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (speechRef != null && speechRef.get() != null
                        && speechRef.get().isSpeaking()) {
                    speechRef.get().stop();
                    soundButton.setColorFilter(getResources()
                            .getColor(R.color.icon_active));
                } else {
                    if (speechReady) {
                        speakChapter(adapter.getCursor());
                    } else {
                        initSpeech(1, "", "");
                    }
                }
            }
        });

        commentsButton = (ImageView) findViewById(R.id.comments);

        // The has_comments resource is "0" or "1"; "0" removes the button, so comments cannot be
        // toggled from the toolbar.
        if (getResources().getString(R.string.has_comments).equals("0")) {
            commentsButton.setVisibility(View.GONE);
        } else {
            commentsButton
                    .setColorFilter(showComments ? getResources().getColor(
                            R.color.icon_active) : getResources().getColor(
                            R.color.icon_inactive));

            commentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleOption(1);
                }
            });
        }

        notesButton = (ImageView) findViewById(R.id.notes);

        if (getResources().getString(R.string.has_notes).equals("0")) {
            notesButton.setVisibility(View.GONE);
        } else {
            notesButton.setColorFilter(showNotes ? getResources().getColor(
                    R.color.icon_active) : getResources().getColor(
                    R.color.icon_inactive));

            notesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleOption(2);
                }
            });
        }

        numbersButton = (ImageView) findViewById(R.id.numbers);
        numbersButton
                .setColorFilter(showNumbers ? getResources().getColor(
                        R.color.icon_active) : getResources().getColor(
                        R.color.icon_inactive));

        numbersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOption(3);
            }
        });
        ImageView fontButton = (ImageView) findViewById(R.id.text);
        fontButton.setColorFilter(getResources().getColor(R.color.icon_active));
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent(appContext, "Chapter", "Click", "Font");
                // The dialog receives the current position so the reader can be reopened at the
                // same place.
                FontSizeDialog.INSTANCE.showFontSizeDialog(appContext, verseNumber,
                        bookNumber, chapterNumber, chapterCount, bookName, dailyFlag);
                // fontSizeDialogShown records that FontSizeDialog was opened here, so onStop and
                // onDestroy dismiss it.
                fontSizeDialogShown = true;
            }
        });
        // Long-pressing a row opens onCreateContextMenu; the row's menu icon opens the same menu
        // through openContextMenu.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // getItem returns the adapter's cursor moved to the tapped row.
                currentCursor = (Cursor) adapter.getItem(position);

                if (currentCursor != null) {

                    VerseAdapter.VerseHolder holder = (VerseAdapter.VerseHolder) view.getTag();
                    TextView verseTextView = holder.verseText;
                    TextView verseNumberTextView = holder.verseNumber;
                    String text = String.valueOf(verseTextView.getText());
                    String num = String.valueOf(verseNumberTextView.getText());
                    String verseId = String.valueOf(id);
                    String mark = currentCursor.getString(currentCursor
                            .getColumnIndexOrThrow("mark"));
                    // A tap toggles the mark like the context menu does: unmarked rows open the
                    // colour sheet, marked rows lose their mark at once.
                    int color = ((ColorDrawable) view.getBackground()).getColor();

                    if (mark.equals("0")) {
                        showColorSheet(verseId, position, color, num, text);
                    } else {
                        ads.setMark(verseId, 0);
                        settings.animateRowHighlight(appContext, view, color, rowColor, 300, dailyFlag);
                        settings.showSnackbar(appContext, rootView, String.valueOf(getResources()
                                .getText(R.string.mark_removed)), "SHORT", 3);
                    }
                    // The loader restart redraws the tapped row with its new colour.
                    view.setSelected(true);
                    LoaderManager.getInstance(
                            activity).restartLoader(112,
                            null, ChapterActivity.this);

                }
            }
        });

        // An empty constraint keeps the current cursor; one character brings back the whole
        // chapter, and two or more search it. Example: "l" lists every verse, while "lo" runs
        // searchVerses.
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                if (constraint == null || constraint.length() == 0) {
                    return adapter.getCursor();
                }
                if (constraint.length() > 1) {
                    return ads.searchVerses(bookNumber, chapterNumber, constraint.toString());
                } else {
                    return ads.getVerses(bookNumber, chapterNumber);
                }
            }
        });

        // Tapping the title opens the chapter picker and records that it must be dismissed later.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChapterPickerDialog.INSTANCE.showChapterDialog(appContext, bookNumber, chapterCount, bookName);
                chapterDialogShown = true;
            }
        });
        // Swipes move between chapters the same way the arrow buttons do, and the show and hide
        // gestures toggle the side bar.
        listView.setOnTouchListener(new SwipeGestureListener(appContext) {

            @Override
            public void onShowControls() {
                sideBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwipeNext() {
                navigateChapter("next");
            }

            @Override
            public void onSwipePrevious() {
                navigateChapter("prev");
            }

            @Override
            public void onHideControls() {
                sideBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the long-press menu for one row and adjusts it to that row. Copy-commentary is hidden
     * when the build has no comments, the commentary is empty, or it equals the "copied" text.
     * With notes present, the note item becomes "edit" and a "copy note" item with id 7777 and
     * order 9 is added. The favourite and mark titles follow the verse's current state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.verse_context, menu);
        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whatsapp = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem copycom = menu.findItem(R.id.copycom);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout chapterRow = (LinearLayout) info.targetView;
        VerseAdapter.VerseHolder holder = (VerseAdapter.VerseHolder) chapterRow.getTag();
        TextView tvC = holder.commentary;
        TextView tvO = holder.note;
        String com = String.valueOf(tvC.getText());
        String id = String.valueOf(info.id);
        String n = String.valueOf(tvO.getText());

        // The copy-commentary item disappears when either condition holds.
        if (getResources().getString(R.string.has_comments).equals("0")) {
            copycom.setVisible(false);
        }
        if (com.equals("") || com
                .contentEquals(appContext.getResources().getText(R.string.copied))) {
            copycom.setVisible(false);
        }

        // has_notes "0" hides the note item entirely, so neither edit nor copy is offered.
        if (getResources().getString(R.string.has_notes).equals("0")) {
            note.setVisible(false);
        } else if (!n.equals("") && !n.contentEquals(appContext.getResources().getText(
                R.string.empty_note))) {
            note.setTitle(getResources().getText(R.string.edit_note));
            // The added item is handled by case 7777 in onContextItemSelected.
            menu.add(0, 7777, 9, appContext.getResources()
                    .getText(R.string.copy_note));
        }

        // The WhatsApp item appears only when that app is available.
        whatsapp.setVisible(settings.isWhatsAppAvailable(appContext));

        if (ads.isFavorite(id)) {
            favItem.setTitle(getResources().getText(R.string.remove_favorite));
        }
        // The row background shows whether the verse is marked: rowColor reads as unmarked, and
        // any other colour offers removal.
        int color = ((ColorDrawable) chapterRow.getBackground()).getColor();

        if (color == rowColor) {
            mark.setTitle(getResources().getText(R.string.mark_verse));
        } else {
            mark.setTitle(getResources().getText(R.string.unmark_verse));
        }
    }

    /**
     * Inflates two menu resources into one menu, wires the search view to this activity and titles
     * the toggles after the current flags.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuCompat.setGroupDividerEnabled(menu, true);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.chapter_main, menu);
        inflater.inflate(R.menu.chapter_options, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Example hint: the search_hint text followed by "John 3...".
        searchView.setQueryHint(getResources().getString(R.string.search_hint) + " "
                + bookName + " " + chapterNumber + "...");

        if (searchManager != null) {
            // The search view is wired only when the search service exists.
            searchView.setSearchableInfo(searchManager
                    .getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        MenuItem items = menu.findItem(R.id.comen);
        MenuItem itemn = menu.findItem(R.id.note);
        MenuItem itemnum = menu.findItem(R.id.numbers);
        MenuItem itemNight = menu.findItem(R.id.menu_night);

        // The menu XML holds the "show" titles, so only the "on" states need retitling here.
        if (showComments) {
            items.setTitle(getResources().getString(R.string.hide_comments));
        }
        if (showNotes) {
            itemn.setTitle(getResources().getString(R.string.hide_notes));
        }

        if (showNumbers) {
            itemnum.setTitle(getResources().getString(R.string.hide_numbers));
        }

        // Mode 2 is night, so the item then offers day mode.
        if (nightMode == 2) {
            itemNight.setTitle(getResources().getString(R.string.day_mode));
        }

        // Expanding search greys the sound icon and blocks speech; collapsing restores both and
        // hides the placeholder.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searching = false;
                emptyView.setVisibility(View.INVISIBLE);
                soundButton.setColorFilter(getResources()
                        .getColor(R.color.icon_active));
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                analytics.logEvent(appContext, "Chapter", "Click", "Search");
                searching = true;
                soundButton.setColorFilter(getResources()
                        .getColor(R.color.icon_inactive));
                return true;
            }
        });

        // toggleOption uses this reference to retitle the items later.
        optionsMenu = menu;
        return true;
    }

    /**
     * Tears down in order: speech, the native ads, the banner and web views, the list's adapter
     * and cursor, the pending snackbar, then the dialogs. The shared dialogs are dismissed only
     * when this instance opened them. super.onDestroy runs last, after every resource is released.
     */
    @Override
    public void onDestroy() {
        releaseSpeech();

        if (this.nativeBannerAd != null) {
            this.nativeBannerAd.destroy();
        }
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }

        // Destroying the views releases their content; removeAllViews below then detaches them.
        if (adView != null) {
            adView.destroy();
        }

        if (webView != null) {
            webView.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (viewHolder != null) {
            viewHolder = null;
        }
        if (listView != null) {
            // Detaching the adapter before swapCursor(null) means the list no longer draws from
            // the cursor being released.
            listView.setAdapter(null);
        }

        if (handler != null) {
            if (pendingSnackbar != null) {
                handler.removeCallbacks(pendingSnackbar);
            }
        }
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (currentCursor != null) {
            currentCursor.close();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        if (noteRequested) {
            NoteDialog.INSTANCE.close();
        }

        if (chapterDialogShown) {
            ChapterPickerDialog.INSTANCE.dismissDialog();
        }

        if (fontSizeDialogShown) {
            FontSizeDialog.INSTANCE.dismissDialog();
        }

        // onResume sets isReaderResumed, and pause, stop and destroy clear it.
        RebekahEverlas.isReaderResumed = false;

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        configChanged = true;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is missing or holds a non-int value, and 0 triggers no
            // reload.
            final int reloadReason = extras.getInt("lgyjdiHolin");

            if (reloadReason != 0) {
                LoaderManager.getInstance(activity).restartLoader(112, null,
                        ChapterActivity.this);
                final int noticeId = reloadReason == 1 ? R.string.reload_notice_one : R.string.reload_notice_two;
                // The snackbar is delayed by 300 ms, and the Runnable is kept in pendingSnackbar so
                // onPause and onDestroy can cancel it.
                handler.postDelayed(pendingSnackbar = new Runnable() {
                    @Override
                    public void run() {
                        settings.showSnackbar(appContext, rootView, String.valueOf(getResources()
                                .getText(noticeId)), "LONG", 2);
                    }
                }, 300);
            }
        }
    }

    /**
     * Dispatches the options menu. Navigation items start other screens without finishing this
     * one; listen, the three display toggles, text size and the chapter picker reuse the same
     * paths as the toolbar buttons.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {

            case R.id.init:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Home");
                }
                intent = new Intent(ChapterActivity.this, MainActivity.class);
                startActivity(intent);
                return true;
            case R.id.favorites:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Favorites");
                }
                intent = new Intent(ChapterActivity.this, EvilmerDefeate.class);
                startActivity(intent);
                return true;
            case R.id.notes:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Notes");
                }
                intent = new Intent(ChapterActivity.this, CovenaEleada.class);
                startActivity(intent);
                return true;
            case R.id.highlighted:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Highlighted");
                }
                intent = new Intent(ChapterActivity.this, HighlightedActivity.class);
                startActivity(intent);
                return true;
            case R.id.chapters:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Chap modal");
                }
                ChapterPickerDialog.INSTANCE.showChapterDialog(appContext, bookNumber, chapterCount, bookName);
                chapterDialogShown = true;
                return true;
            case R.id.listen:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Listen");
                }

                if (speechRef != null && speechRef.get() != null
                        && speechRef.get().isSpeaking()) {
                    speechRef.get().stop();
                    soundButton.setColorFilter(getResources()
                            .getColor(R.color.icon_active));
                } else {
                    if (speechReady) {
                        speakChapter(adapter.getCursor());
                    } else {
                        initSpeech(1, "", "");
                    }
                }
                return true;
            case R.id.comen:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Show comments");
                }
                toggleOption(1);
                return true;
            case R.id.note:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Show notes");
                }
                toggleOption(2);
                return true;
            case R.id.numbers:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Show numbers");
                }
                toggleOption(3);
                return true;
            case R.id.menu_daily:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Daily");
                }
                // The stored daily list is read by position: chapter count 0, text 1, book 2, book
                // name 3, verse 4, chapter 5 and theme 7; position 6 is not used.
                ArrayList<String> stringList = settings.getStringList(
                        appContext, "dailyVerse");
                if (stringList.size() > 0) {
                    int chaptersCount = Integer.parseInt(stringList.get(0));
                    String verseText = stringList.get(1);
                    int bookNum = Integer.parseInt(stringList.get(2));
                    String nameOfBook = stringList.get(3);
                    String verseNum = stringList.get(4);
                    int chapterNum = Integer.parseInt(stringList.get(5));
                    int theme = Integer.parseInt(stringList.get(7));
                    settings.shareAsImage(appContext, "Verse", chaptersCount, verseText,
                            nameOfBook, verseNum, chapterNum, bookNum, theme);
                }

                return true;
            case R.id.menu_random:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Random");
                }

                intent = new Intent(ChapterActivity.this, VucgyCarrie.class);
                intent.putExtra("lgyjdiHolin", "Random");
                startActivity(intent);
                return true;
            case R.id.text_size:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Text size");
                }

                FontSizeDialog.INSTANCE.showFontSizeDialog(appContext, verseNumber,
                        bookNumber,
                        chapterNumber, chapterCount, bookName, dailyFlag);
                fontSizeDialogShown = true;
                return true;
            case R.id.menu_ads:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Remove ads");
                }
                intent = new Intent(ChapterActivity.this, SubscriptionActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_night:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Night");
                }
                // Only a stored 1 switches to night (2); 2, or any other value, switches to day
                // (1).
                if (nightMode == 2 || nightMode != 1) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    nightMode = 1;
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    nightMode = 2;
                }
                prefs.edit().putInt("modType", nightMode).apply();

                if (activity != null && !activity.isFinishing()) {
                    // Speech is shut down first, since recreate destroys this instance.
                    releaseSpeech();
                    activity.recreate();
                }

                return true;
            case R.id.menu_settings:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Settings");
                }
                intent = new Intent(ChapterActivity.this, ForsooHolof.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Clears the resumed flag and pauses the banner and web views. Speech keeps playing here;
     * onStop stops it. The chapter picker, colour sheet and pending snackbar are cancelled because
     * they belong to the visible screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        RebekahEverlas.isReaderResumed = false;
        if (speechListener != null) {
            speechListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources()
                    .getColor(R.color.icon_active));
        }

        // The web view is paused only when the network is available, the same condition onResume
        // uses to resume it.
        if (settings.isNetworkAvailable(this) && webView != null) {
            webView.onPause();
        }

        if (chapterDialogShown) {
            ChapterPickerDialog.INSTANCE.dismissDialog();
        }

        if (adView != null) {
            adView.pause();
        }
        if (handler != null) {
            if (pendingSnackbar != null) {
                handler.removeCallbacks(pendingSnackbar);
            }
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * A return from another screen counts as a change, so the rate prompt does not appear on
     * coming back.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        configChanged = true;
    }

    /**
     * Marks the reader as resumed, reapplies the font scale, resumes the banner and web views and
     * closes any leftover sheet; only then may it show the rate prompt.
     */
    @Override
    public void onResume() {
        super.onResume();
        RebekahEverlas.isReaderResumed = true;
        // Read again, as settings may have changed it. Each step adds a tenth to the scale, so
        // fontSize 3 gives 1.3 and fontSize 10 gives 2.0.
        fontSize = prefs.getInt("fontSize",
                Integer.parseInt(appContext.getString(R.string.default_font_size)));
        settings.applyFontScale(this, getResources().getConfiguration(), (10 + fontSize) / 10f);

        // Paired with the pause in onPause.
        if (adView != null) {
            adView.resume();
        }

        if (settings.isNetworkAvailable(this) && webView != null) {
            webView.onResume();
        }

        // A sheet left open when the screen went away is closed, since its saved row position may
        // be stale.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // The rate prompt needs all of these: a launchSource other than "After", "Daily" or
        // "Remember", no purchase, no answer to the prompt yet (rateMeNow), and no configuration
        // change, restart or new intent since creation.
        if (launchSource != null && (!configChanged && (!launchSource.equals("After")
                && !launchSource.equals("Daily") && !launchSource.equals("Remember")))) {
            // rateMeNow 0 means the prompt has not been answered, and purchasers never see it.
            if (!isPurchased && prefs.getInt("rateMeNow", 0) == 0) {
                settings.showPromoDialog(appContext, activity);
            }
        }
    }

    /**
     * Adds nothing to the default start.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stops speech but keeps the engine, so returning to the screen can resume from speechIndex.
     * The AdMob native ad is destroyed here, while the Facebook banner is only destroyed in
     * onDestroy. The font-size dialog is closed after super.onStop.
     */
    @Override
    protected void onStop() {
        stopSpeech();
        RebekahEverlas.isReaderResumed = false;
        if (speechListener != null) {
            speechListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources()
                    .getColor(R.color.icon_active));
        }

        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }

        super.onStop();

        if (fontSizeDialogShown) {
            FontSizeDialog.INSTANCE.dismissDialog();
        }
    }

    // Click handler for the buttons of the verse colour / actions bottom sheet.
    public void onBottomSheetAction(View v) {
        // The sheet is closed first, so every button, close included, ends with no sheet open.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // These keys were saved by showColorSheet; the defaults apply only when it never ran:
        // verse "1", position 0, empty text and rowColor.
        String id = prefs.getString("ver_id_color", "1");
        String verseNumber = prefs.getString("isightSackclber", "1");
        String verse = prefs.getString("ver_text", "");
        int position = prefs.getInt("ver_position_color", 0);
        int color = prefs.getInt("ver_prior_color", rowColor);
        // Looks up the row view at the saved position, which is the view the colour animation
        // targets.
        View view = settings.getListRow(position, listView);
        // The share text is built up front for the share button, using the saved verse number and
        // text.
        String sharedText = settings.buildShareText(appContext, "Other",
                bookName, String.valueOf(chapterNumber), verseNumber, verse);

        // setMark returns true when the colour was applied, false when it was removed.
        switch (v.getId()) {
            // Every colour button follows the same pattern: resolveKey turns the colour name into
            // a mark code for setMark. When the colour was applied, the row fades from its earlier
            // colour to the new one and a snackbar confirms; when it was removed, the row fades
            // from the colour back to its earlier one. Both fades take 300 ms.
            case R.id.blue:
                if (ads.setMark(id, settings.resolveKey("xtgducOjsbx"))) {
                    settings.animateRowHighlight(appContext, view, color, settings.getColorFromName(
                            appContext, "xtgducOjsbx"), 300, dailyFlag);
                    settings.showSnackbar(appContext, rootView, String.valueOf(getResources()
                            .getText(R.string.mark_added)), "SHORT", 3);
                } else {
                    settings.animateRowHighlight(appContext, view, settings.getColorFromName(
                            appContext, "xtgducOjsbx"), color, 300, dailyFlag);
                }
                break;
            case R.id.green:
                if (ads.setMark(id, settings.resolveKey("ovesselSanctu"))) {
                    settings.animateRowHighlight(appContext, view, color, settings.getColorFromName(
                            appContext, "ovesselSanctu"), 300, dailyFlag);
                    settings.showSnackbar(appContext, rootView, String.valueOf(getResources()
                            .getText(R.string.mark_added)), "SHORT", 3);
                } else {
                    settings.animateRowHighlight(appContext, view, settings.getColorFromName(
                            appContext, "ovesselSanctu"), color, 300, dailyFlag);
                }
                break;
            // The button and its label share one action; the verse's favourite state flips as in
            // the context menu.
            case R.id.btn_favorites:
            case R.id.txt_favorites:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Bottom menu", "Favorites");
                }

                if (ads.toggleFavorite(id)) {
                    settings.showSnackbar(appContext, rootView, String.valueOf(getResources()
                            .getText(R.string.favorite_on)), "SHORT", 1);
                } else {
                    settings.showSnackbar(appContext, rootView, String.valueOf(getResources()
                            .getText(R.string.favorite_off)), "SHORT", 1);
                }
                break;
            case R.id.brown:
                if (ads.setMark(id, settings.resolveKey("pbsitmRulers"))) {
                    settings.animateRowHighlight(appContext, view, color, settings.getColorFromName(
                            appContext, "pbsitmRulers"), 300, dailyFlag);
                    settings.showSnackbar(appContext, rootView, String.valueOf(getResources()
                            .getText(R.string.mark_added)), "SHORT", 3);
                } else {
                    settings.animateRowHighlight(appContext, view, settings.getColorFromName(
                            appContext, "pbsitmRulers"), color, 300, dailyFlag);
                }
                break;
            case R.id.marineblue:
                if (ads.setMark(id, settings.resolveKey(
                        "bslaugWalk"))) {
                    settings.animateRowHighlight(appContext, view, color, settings
                            .getColorFromName(appContext, "bslaugWalk"), 300, dailyFlag);
                    settings.showSnackbar(appContext, rootView, String.valueOf(getResources()
                            .getText(R.string.mark_added)), "SHORT", 3);
                } else {
                    settings.animateRowHighlight(appContext, view, settings.getColorFromName(
                            appContext, "bslaugWalk"), color, 300, dailyFlag);
                }
                break;
            case R.id.yellow:
                if (ads.setMark(id, settings.resolveKey(
                        "pcondemZuris"))) {
                    settings.animateRowHighlight(appContext, view, color, settings
                            .getColorFromName(appContext, "pcondemZuris"), 300, dailyFlag);
                    settings.showSnackbar(appContext, rootView, String.valueOf(getResources()
                            .getText(R.string.mark_added)), "SHORT", 3);
                } else {
                    settings.animateRowHighlight(appContext, view, settings.getColorFromName(
                            appContext, "pcondemZuris"), color, 300, dailyFlag);
                }
                break;
            case R.id.pink:
                if (ads.setMark(id, settings.resolveKey("pweaponsUfbhg"))) {
                    settings.animateRowHighlight(appContext, view, color, settings.getColorFromName(
                            appContext, "pweaponsUfbhg"), 300, dailyFlag);
                    settings.showSnackbar(appContext, rootView, String.valueOf(getResources()
                            .getText(R.string.mark_added)), "SHORT", 3);
                } else {
                    settings.animateRowHighlight(appContext, view, settings.getColorFromName(
                            appContext, "pweaponsUfbhg"), color, 300, dailyFlag);
                }
                break;
            // Shares the verse as an image with the stored background id.
            case R.id.btn_img:
            case R.id.txt_img:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Share as img");
                }

                settings.shareAsImage(appContext, "Verse", chapterCount, verse, bookName, verseNumber,
                        chapterNumber, bookNumber, settings.getBgId(appContext));

                break;
            case R.id.gray:
                if (ads.setMark(id, settings.resolveKey("amultitComple"))) {
                    settings.animateRowHighlight(appContext, view, color, settings.getColorFromName(
                            appContext, "amultitComple"), 300, dailyFlag);
                    settings.showSnackbar(appContext, rootView, String.valueOf(getResources()
                            .getText(R.string.mark_added)), "SHORT", 3);
                } else {
                    settings.animateRowHighlight(appContext, view, settings.getColorFromName(
                            appContext, "amultitComple"), color, 300, dailyFlag);
                }
                break;
            // The note dialog opens for the saved verse id and noteRequested makes onDestroy close
            // it.
            case R.id.btn_note:
            case R.id.txt_note:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Bottom menu", "Notes");
                }

                NoteDialog.INSTANCE.showNoteDialog(appContext, Integer.parseInt(id), 0);
                noteRequested = true;
                break;
            case R.id.btn_share:
            case R.id.txt_share:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Share");
                }

                Intent sharingIntent1 = new Intent();
                sharingIntent1.setAction(Intent.ACTION_SEND);
                sharingIntent1.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                sharingIntent1.putExtra(Intent.EXTRA_TEXT, sharedText);
                sharingIntent1.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent1, getResources()
                        .getString(R.string.share_chooser_title)));
                break;
            case R.id.skyblue:
                if (ads.setMark(id, settings.resolveKey("rgyhorGraven"))) {
                    settings.animateRowHighlight(appContext, view, color, settings.getColorFromName(
                            appContext, "rgyhorGraven"), 300, dailyFlag);
                    settings
                            .showSnackbar(appContext, rootView, String.valueOf(getResources()
                                            .getText(R.string.mark_added)), "SHORT",
                                    3);
                } else {
                    settings.animateRowHighlight(appContext, view, settings.getColorFromName(
                            appContext, "rgyhorGraven"), color, 300, dailyFlag);
                }
                break;
            // Copies the plain verse text, unlike the context-menu copy, which copies the built
            // share text.
            case R.id.txt_copy:
            case R.id.btn_copy:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources()
                            .getText(R.string.app_name), verse));
                    settings.showSnackbar(appContext, rootView, String.valueOf(getResources()
                            .getText(R.string.copied)), "SHORT", 0);
                }
                break;
            case R.id.violet:
                if (ads.setMark(id, settings.resolveKey("zkingdoPresenc"))) {
                    settings.animateRowHighlight(appContext, view, color, settings.getColorFromName(
                            appContext, "zkingdoPresenc"), 300, dailyFlag);
                    settings
                            .showSnackbar(appContext, rootView, String.valueOf(getResources()
                                            .getText(R.string.mark_added)), "SHORT",
                                    3);
                } else {
                    settings.animateRowHighlight(appContext, view, settings.getColorFromName(
                            appContext, "zkingdoPresenc"), color, 300, dailyFlag);
                }
                break;
            case R.id.orange:
                if (ads.setMark(id, settings.resolveKey("jdesiredLachis"))) {
                    settings.animateRowHighlight(appContext, view, color, settings.getColorFromName(
                            appContext, "jdesiredLachis"), 300, dailyFlag);
                    settings
                            .showSnackbar(appContext, rootView, String.valueOf(getResources()
                                            .getText(R.string.mark_added)), "SHORT",
                                    3);
                } else {
                    settings.animateRowHighlight(appContext, view, settings.getColorFromName(
                            appContext, "jdesiredLachis"), color, 300, dailyFlag);
                }
                break;
            // The sheet was already closed at the top of the method, so this finds it null.
            case R.id.btn_close:
                if (bottomSheet != null) {
                    bottomSheet.dismiss();
                    bottomSheet.cancel();
                    bottomSheet = null;
                }
                break;
        }
        // The loader is restarted after every button, including share, copy and close, which
        // change no stored data.
        v.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null,
                ChapterActivity.this);
    }

    /**
     * Detaches the cursor from the adapter and closes the returned one, so the adapter never
     * refers to data the loader has let go.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            Cursor last = adapter.swapCursor(null);
            if (last != null) {
                last.close();
            }
        }
    }

    /**
     * Builds the verse adapter for the given display flags. Each row is bound by the base adapter
     * from columnNames into viewIds, then decorated here with its heading, commentary, note,
     * background colour, typeface and click handlers. Commentary and notes show only when both the
     * captured flag and the activity's current flag are true; numbers hide only when both are
     * false.
     */
    public VerseAdapter createAdapter(final boolean showComments, final boolean showNotes, final boolean showNumbers) {
        return new VerseAdapter(appContext, R.layout.verse_row,
                null, columnNames, viewIds, 2) {

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                // Refreshed on every bind so currentCursor follows the adapter's data, including
                // after a cursor swap.
                currentCursor = getCursor();

                // The base class binds numero and texto into the row before the decoration below
                // reads them.
                View v = super.getView(position, convertView, parent);

                viewHolder = (VerseAdapter.VerseHolder) v.getTag();
                TextView verseTextView = viewHolder.verseText;
                final TextView verseNumberTextView = viewHolder.verseNumber;
                TextView verseCommentaryTextView = viewHolder.commentary;
                final TextView verseNoteTextView = viewHolder.note;
                TextView verseCNoteTextView = viewHolder.extraNote;
                ImageView verseMenuImageView = viewHolder.menuButton;
                ImageView verseShareImageView = viewHolder.shareButton;

                final String text = String.valueOf(verseTextView.getText());

                // The bound text may contain HTML markup, which is rendered as styled text.
                verseTextView.setText(Html.fromHtml(text));
                verseMenuImageView.setColorFilter(appContext.getResources().getColor(
                        R.color.icon_active));
                verseShareImageView.setColorFilter(appContext.getResources().getColor(
                        R.color.share_icon));
                // The row's mark code and its "bis" flag are read from the cursor after binding;
                // "0" means unmarked and "1" italic.
                String mark = currentCursor.getString(currentCursor
                        .getColumnIndexOrThrow("mark"));
                String italic = currentCursor.getString(currentCursor
                        .getColumnIndexOrThrow("bis"));
                // The verse number comes from the bound text and must be numeric.
                int verseNum = Integer.parseInt(verseNumberTextView.getText()
                        .toString());
                // Taken from the adapter field so the note click below opens the right verse id.
                final int rowId = (int) adapter.getItemId(position);

                // The heading row appears only in builds with extra notes and only for verses that
                // have a heading.
                if (appContext.getResources().getString(R.string.has_extra_notes).equals("1")) {
                    String heading = ads.getHeading(bookIndex, chapterNumber, verseNum);
                    if (heading != null) {
                        verseCNoteTextView.setVisibility(View.VISIBLE);
                        verseCNoteTextView.setText(heading);
                    } else {
                        verseCNoteTextView.setVisibility(View.GONE);
                    }
                } else {
                    verseCNoteTextView.setVisibility(View.GONE);
                }

                // The links in commentary text are made clickable through TextLinks.
                if (appContext.getResources().getString(
                        R.string.has_comments)
                        .equals("1") && showComments) {
                    verseCommentaryTextView.setMovementMethod(TextLinks.movement());

                    String commentary = ads.getCommentary(bookIndex, chapterNumber, verseNum);

                    if (commentary != null && ChapterActivity.this.showComments) {
                        verseCommentaryTextView.setVisibility(View.VISIBLE);
                        verseCommentaryTextView.setText(Html.fromHtml(commentary));
                    } else {
                        verseCommentaryTextView.setVisibility(View.GONE);
                    }
                } else {
                    verseCommentaryTextView.setVisibility(View.GONE);
                }

                if (appContext.getResources().getString(
                        R.string.has_notes).equals("1") && showNotes) {
                    String note = ads.getNoteSummary(bookIndex, chapterNumber, verseNum);

                    if (note != null && ChapterActivity.this.showNotes) {
                        verseNoteTextView.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is shown, so "summary|rest" displays
                        // "summary".
                        String[] split = note.split("\\|");
                        verseNoteTextView.setText(split[0]);
                    } else {
                        verseNoteTextView.setVisibility(View.GONE);
                    }
                } else {
                    verseNoteTextView.setVisibility(View.GONE);
                }

                // A daily launch draws its target verse with inverted colours, but only while that
                // verse is unmarked; a mark takes precedence.
                if (dailyFlag == 1 && verseNum == verseNumber
                        && mark.equals("0")) {

                    v.setBackgroundColor(highlightColor);
                    verseTextView.setTextColor(rowColor);
                    verseNumberTextView.setTextColor(accentColor);
                    verseMenuImageView.setColorFilter(accentColor);
                    verseCNoteTextView.setTextColor(accentColor);
                    verseShareImageView.setColorFilter(appContext.getResources().getColor(
                            R.color.share_icon_highlight));
                } else {
                    v.setBackgroundColor(rowColor);
                    verseTextView.setTextColor(textColor);
                    verseNumberTextView.setTextColor(highlightColor);
                    verseMenuImageView.setColorFilter(highlightColor);
                    verseCNoteTextView.setTextColor(mutedColor);
                    verseShareImageView.setColorFilter(appContext.getResources().getColor(
                            R.color.share_icon));

                    final int markCode = Integer.parseInt(mark);

                    // An unmarked target verse gets current_verse_background; other unmarked rows
                    // get rowColor.
                    if (mark.equals("0")) {

                        v.setBackgroundColor(verseNum == verseNumber ? getResources().getColor
                                (R.color.current_verse_background) : rowColor);
                    } else {
                        // Marked rows take the colour named by getMarkColorName for their code.
                        v.setBackgroundColor(settings.getColorFromName(appContext, settings.getMarkColorName(markCode)));
                        // In night mode the number, menu icon and heading of a marked row switch
                        // to the accent colour so they stand out against the mark.
                        if (nightMode == 2) {
                            verseCNoteTextView.setTextColor(appContext.getResources().getColor(
                                    R.color.accent));
                            verseShareImageView.setColorFilter(appContext.getResources().getColor(
                                    R.color.text_primary));
                            verseMenuImageView.setColorFilter(appContext.getResources().getColor
                                    (R.color.accent));
                            verseNumberTextView.setTextColor(appContext.getResources().getColor
                                    (R.color.accent));
                        }
                    }
                }

                // Any value other than "1" resets the typeface, so a recycled italic row returns
                // to normal.
                if (italic.equals("1")) {
                    verseTextView
                            .setTypeface(null, android.graphics.Typeface.ITALIC);
                } else {
                    verseTextView.setTypeface(null,
                            android.graphics.Typeface.NORMAL);
                }

                // The number shrinks to 10 dp and stays INVISIBLE rather than GONE, keeping a
                // small margin in front of the text.
                if (!ChapterActivity.this.showNumbers && !showNumbers) {
                    verseNumberTextView.setWidth(settings.dpToPx(appContext, 10.0F));
                    verseNumberTextView.setVisibility(View.INVISIBLE);
                }

                // Listeners are set again on every bind, so a recycled row always acts on the
                // verse it now shows.
                verseNoteTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoteDialog.INSTANCE.showNoteDialog(appContext, rowId, 0);
                        noteRequested = true;
                    }
                });

                // The menu icon opens the same context menu as a long press.
                verseMenuImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });

                verseShareImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // text holds the row's text as bound, before the HTML conversion above.
                        String sharedTextFb = settings.buildShareText(appContext, "FB", bookName,
                                String.valueOf(chapterNumber), String.valueOf(verseNum), text);
                        analytics.logEvent(appContext, "Verse", "Menu", "Facebook");

                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(sharedTextFb)
                                .setContentUrl(Uri.parse(
                                        "https://play.google.com/store/apps/details?id="
                                                + getPackageName()
                                                + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                                                + getPackageName()
                                ))
                                .build();
                        new ShareDialog(ChapterActivity.this).show(content);
                    }
                });
                return v;
            }
        };
    }

    /**
     * A static Handler holds its activity only through a WeakReference, so delayed Runnables keep
     * no strong reference to it. It defines no handleMessage, so only posted Runnables such as
     * pendingSnackbar do anything.
     */
    private static class ActivityHandler extends Handler {

        private final WeakReference<ChapterActivity> owner;

        public ActivityHandler(ChapterActivity chapterActivity) {
            owner = new WeakReference<>(chapterActivity);
        }

    }

    /**
     * Attached to the list in onCreate; both callbacks are left empty.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };
}
