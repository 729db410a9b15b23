/*
 * Shows one verse over a background image and fills an ad container, inside an activity that lets
 * the user open the verse's chapter, draw another verse, change the background or share the screen
 * as an image. The verse comes from intent extras, from saved state or from a random draw through
 * ads.getRandomVerse, whose list holds the verse number, book id, chapter number, book name and
 * text at indices 0 to 4. Three ad loaders, for Facebook native, AdMob native and AdMob banner,
 * call one another on failure or when an SDK is not ready, and they share adStage. Once adStage
 * passes maxAdStage, the next loader shows a web banner instead. A runnable posted to the ad
 * container after layout picks the verse text size and the native ad layouts, and ads that arrive
 * later inflate those layouts.
 */
package revised.standard.version.catholic.edition.forwaleast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import permissions.PermissionHelper;

import revised.standard.version.catholic.edition.BaseActivity;
import revised.standard.version.catholic.edition.BrotheTwelfth;
import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.RebekahEverlas;
import revised.standard.version.catholic.edition.fastedoverto.OverlooSupplie;

/**
 * The PermissionHelper callbacks at the end map request codes 12 to 15 to a share, and they share
 * whether permission was granted or denied.
 */
public class VucgyCarrie extends BaseActivity implements PermissionHelper.PermissionCallbacks {

    /**
     * Root view: its background is swapped by aloathNgkwi, and shareToApp renders it to the bitmap
     * that is shared.
     */
    private RelativeLayout backgroundLayout;
    private LinearLayout adContainer;
    /**
     * Filled and sized only by the layout runnable posted in onCreate and by aloathNgkwi, so it
     * stays empty until that runnable runs.
     */
    private OverlooSupplie verseTextView;
    private TextView referenceTextView;
    private AdView admobBannerView;
    private NativeAdView admobNativeAdView;
    /**
     * Holds the AdMob native ad on screen; a newly loaded ad destroys it before taking its place,
     * and onDestroy destroys the last one.
     */
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    /**
     * A new instance is made on each Facebook load; onDestroy sets it to null, which the
     * listener's onAdLoaded checks for.
     */
    private com.facebook.ads.NativeAd facebookNativeAd;
    private NativeAdLayout facebookAdLayout;
    private LinearLayout nativeAdContent;
    private MediaView adMediaView;
    private MediaView adSecondaryMediaView;
    /**
     * WebView taken from the layout by loadWebBanner; it stays null if the web banner never loads.
     */
    private WebView bannerWebView;
    /**
     * Only the latest popup opened by the web banner; each new popup destroys the one before it.
     */
    private WebView popupWebView;
    /**
     * Result of the last random draw, indexed 0 verse number, 1 book id, 2 chapter number, 3 book
     * name, 4 verse text; an empty list means no verse was drawn.
     */
    private ArrayList<String> verseParts;
    /**
     * Same object as this, kept so anonymous listeners can pass the activity where their own this
     * would be the listener.
     */
    private AppCompatActivity activity;
    /**
     * True when the verse was drawn at random; only then does the "another" button in aloathNgkwi
     * draw a new verse. It is stored in saved state.
     */
    private boolean randomMode;
    /**
     * Set before Lollipop, where the older layout is used and the share button gets its
     * low-resolution icon.
     */
    private boolean legacyLayout;
    private String verseText;
    private String bookName;
    private String reference;
    private int verseNumber;
    private int chapterNumber;
    private int bookId;
    private int backgroundId;
    private int chapterCount;
    /**
     * Built once in onCreate from the package name and the verse's numbers, then passed to
     * saveShareImage.
     */
    private String shareFileName;
    /**
     * Base size in sp before settings.getFittedTextSize adjusts it for the quote; 15 until the
     * layout runnable picks a size from the container height.
     */
    private int verseTextSize;
    private int fontSize;
    /**
     * Holds the most recently posted layout runnable; loadAdmobBannerAd overwrites it, so onPause
     * and onDestroy can remove only that one.
     */
    private Runnable layoutRunnable;
    /**
     * Value of the "lgyjdiHolin" extra; "Daily" and "Random" change behaviour here, and the value
     * is passed on to openChapter and saved with the state.
     */
    private String origin;
    /**
     * Layout inflated for an AdMob native ad; it starts at the default set in onCreate and the
     * layout runnable may replace it.
     */
    private int nativeAdViewLayout;
    /**
     * Item layout inflated for a Facebook native ad, chosen together with nativeAdViewLayout.
     */
    private int nativeAdItemLayout;
    // Counts failed ad attempts; past the limit the web banner is shown instead
    private int adStage = 1;
    /**
     * With adStage starting at 1, six advances are allowed; the seventh makes the next loader
     * switch to the web banner.
     */
    private final int maxAdStage = 6;
    /**
     * Set by onReceivedError and cleared when a page starts; onPageFinished hides the banner if it
     * is still set.
     */
    private boolean bannerError;
    /**
     * Kept only so onDestroy can drop the reference.
     */
    private NativeAdListener facebookAdListener;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // the layout choice.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;

        // Lollipop and later get the main layout; older versions get the legacy one and set
        // legacyLayout for the share icon choice below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.country_babylo);
        } else {
            legacyLayout = true;
            setContentView(R.layout.overlai_faithl);
        }

        ActionBar actionBar = getSupportActionBar();
        // Window styling goes through the shared settings helper before any view is looked up.
        settings.applyWindowStyle(appContext, getWindow());

        backgroundLayout = (RelativeLayout)findViewById(R.id.qsprinElisha);
        adContainer = (LinearLayout)findViewById(R.id.wconfessEaqpk);

        verseTextView = (OverlooSupplie)findViewById(R.id.jeminenJacob);
        referenceTextView = (TextView)findViewById(R.id.nremnanUnderst);

        TextView packageNameView = (TextView)findViewById(R.id.sswearinModei);
        // All three texts are cleared first; only the package name is filled right away, because
        // the verse and reference are set later by the posted runnable.
        verseTextView.setText("");
        referenceTextView.setText("");
        packageNameView.setText("");

        packageNameView.setText(appContext.getPackageName());

        // Defaults for the native ad layouts, used if an ad loads before the layout runnable
        // replaces them.
        nativeAdViewLayout = R.layout.broug_allonba;
        nativeAdItemLayout = R.layout.answer_mezaha;

        if (actionBar != null) {
            actionBar.hide();
        }

        // analytics is null-checked here but used without a check in the ad and permission
        // callbacks.
        if (analytics != null) {
            analytics.logScreen(this, "After");
        }

        // Ads are skipped when either preference is set or there is no network; in that case
        // adStage is never advanced.
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        boolean hideAds = prefs.getBoolean("noBanner", false);
        String defaultFontSize = appContext.getString(R.string.rvrteoTzobc);
        // The default font size is a string resource parsed as an int; onResume turns this value
        // into a font scale.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(defaultFontSize));

        // Resets the shared static counter on every creation of this screen.
        RebekahEverlas.backPressCount = 0;
        if (settings.isNetworkAvailable(appContext) && !hideAds && !isPurchased) {
            Integer bannerType = settings.getBannerType(appContext);
            // Picks the first loader in the ad chain; for example, type 2 starts with AdMob
            // native, which may fall through to the banner or to Facebook. Case 0 also clears the
            // container first, and a value outside 0 to 4 loads no ad.
            switch (bannerType) {
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    loadFacebookNativeAd();
                    break;
                case 1:
                    loadFacebookNativeAd();
                    break;
                case 2:
                    loadAdmobNativeAd();
                    break;
                case 3:
                    loadWebBanner();
                    break;
                case 4:
                    loadAdmobBannerAd();
                    break;
            }
        }

        // Drawn on every creation, but used only by the "Random" branch and the no-extras branch
        // below.
        verseParts = ads.getRandomVerse();
        Bundle extras = getIntent().getExtras();

        // Extras win over saved state, so an activity started with extras rebuilds from them when
        // it is recreated; a "Random" start then draws a fresh verse.
        if (extras != null) {
            origin = extras.getString("lgyjdiHolin");
            // A "Daily" start sets the shared full-screen flag, and onBackPressed later runs the
            // daily exit handling.
            if (origin != null && origin.equals("Daily")) {
                RebekahEverlas.isFullscreenAdShown = true;
            }
            if (origin != null && origin.equals("Random")) {
                randomMode = true;
                // On an empty draw every verse field keeps its default, so the reference reads
                // "null 0:0" and backgroundId stays 0.
                if (verseParts.size() > 0) {
                    verseText = verseParts.get(4);
                    bookName = verseParts.get(3);
                    verseNumber = Integer.parseInt(verseParts.get(0));
                    chapterNumber = Integer.parseInt(verseParts.get(2));
                    bookId = Integer.parseInt(verseParts.get(1));
                    // The chapter count comes from the book id, and the background is a new choice
                    // from settings rather than a value passed in.
                    chapterCount = ads.getChapterCount(bookId);
                    backgroundId = settings.getBgId(appContext);
                }

            } else {
                // Outside random mode the share-image view and its label are given another icon
                // and text; both ids lead in aloathNgkwi to the background-change branch.
                ImageView imageShare = (ImageView) findViewById(R.id.sbeateConsult);
                TextView textShare = (TextView) findViewById(R.id.gesiymAnother);
                imageShare.setImageResource(legacyLayout ? R.drawable.ic_low_image : R.drawable.ahpmr_sweets);
                textShare.setText(R.string.ahiddenHusban);

                // These keys are the same ones that onSaveInstanceState writes, so a caller can
                // fill them the same way.
                verseText = (String) extras.getString("v_text");
                bookName = (String) extras.getString("b_name");
                verseNumber = (int) extras.getInt("v_number");
                chapterNumber = (int) extras.getInt("c_number");
                bookId = (int) extras.getInt("b_id");
                chapterCount = (int) extras.getInt("ChapQuant");
                backgroundId = (int) extras.getInt("imgBg");
            }
        } else if (savedInstanceState != null) {
            // Reached only when the intent had no extras; restores the fields written by
            // onSaveInstanceState, including origin and randomMode.
            verseText = (String) savedInstanceState.getString("v_text");
            bookName = (String) savedInstanceState.getString("b_name");
            verseNumber = (int) savedInstanceState.getInt("v_number");
            chapterNumber = (int) savedInstanceState.getInt("c_number");
            bookId = (int) savedInstanceState.getInt("b_id");
            chapterCount = (int) savedInstanceState.getInt("ChapQuant");
            backgroundId = (int) savedInstanceState.getInt("imgBg");
            origin = (String) savedInstanceState.getString("lgyjdiHolin");
            randomMode = savedInstanceState.getBoolean("randomMode");
        } else {
            // No extras and no saved state: this behaves like "Random", with one retry if the
            // first draw came back empty. Two empty draws leave the fields at their defaults.
            randomMode = true;

            if (verseParts.size() == 0) {
                verseParts = ads.getRandomVerse();
            }

            if (verseParts.size() > 0) {
                verseText = verseParts.get(4);
                bookName = verseParts.get(3);
                verseNumber = Integer.parseInt(verseParts.get(0));
                chapterNumber = Integer.parseInt(verseParts.get(2));
                bookId = Integer.parseInt(verseParts.get(1));
                backgroundId = settings.getBgId(appContext);
                chapterCount = ads.getChapterCount(bookId);
            }
        }

        // The numbers are joined with no separator; for example, book 1, chapter 12, verse 3 gives
        // the package name followed by "_1123".
        shareFileName = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
        // Uses backgroundId from whichever branch ran, or 0 if none set it.
        backgroundLayout.setBackground(settings.getBackgroundDrawable(appContext, backgroundId));

        Animation animBgFadein = AnimationUtils.loadAnimation(appContext, R.anim.battle_inform);
        backgroundLayout.startAnimation(animBgFadein);
        // The quoted text is captured by the runnable below and passed to getFittedTextSize, so
        // the quote marks count toward the fitted size.
        String verseQuote = "\"" + verseText + "\"";

        // For example, bookName "Acts", chapter 2, verse 3 gives "Acts 2:3".
        reference = bookName + " " + chapterNumber + ":" + verseNumber;

        verseTextSize = 15;

        // Posting delays the work until the container has been laid out, so getHeight is its real
        // size; the verse and reference are set only when this runs.
        adContainer.post(layoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Pick the ad layouts and verse text size from the ad container's height in dp
                int adContainerHeight = settings.pxToDp(appContext, adContainer.getHeight());

                // For example, a 320 dp container fails each test up to 300 and matches 350, which
                // gives size 13 with the downfa_thirty and perfect_ammon layouts; anything over
                // 800 dp gives 70.
                if (adContainerHeight <= 100) {
                    verseTextSize = 7;
                    nativeAdViewLayout = R.layout.carme_carri;
                    nativeAdItemLayout = R.layout.petiti_brough;
                } else if (adContainerHeight <= 150) {
                    verseTextSize = 8;
                    nativeAdViewLayout = R.layout.broug_allonba;
                    nativeAdItemLayout = R.layout.answer_mezaha;
                } else if (adContainerHeight <= 200) {
                    verseTextSize = 9;
                    nativeAdViewLayout = R.layout.broug_allonba;
                    nativeAdItemLayout = R.layout.answer_mezaha;
                } else if (adContainerHeight <= 250) {
                    verseTextSize = 10;
                    nativeAdViewLayout = R.layout.capita_world;
                    nativeAdItemLayout = R.layout.eveni_pollute;
                } else if (adContainerHeight <= 300) {
                    verseTextSize = 11;
                    nativeAdViewLayout = R.layout.ezekie_restit;
                    nativeAdItemLayout = R.layout.samaria_hundred;
                } else if (adContainerHeight <= 350) {
                    verseTextSize = 13;
                    nativeAdViewLayout = R.layout.downfa_thirty;
                    nativeAdItemLayout = R.layout.perfect_ammon;
                } else if (adContainerHeight <= 400) {
                    verseTextSize = 16;
                    nativeAdViewLayout = R.layout.downfa_thirty;
                    nativeAdItemLayout = R.layout.perfect_ammon;
                } else if (adContainerHeight <= 450) {
                    verseTextSize = 19;
                    nativeAdViewLayout = R.layout.downfa_thirty;
                    nativeAdItemLayout = R.layout.perfect_ammon;
                } else if (adContainerHeight <= 500) {
                    verseTextSize = 23;
                    nativeAdViewLayout = R.layout.downfa_thirty;
                    nativeAdItemLayout = R.layout.perfect_ammon;
                } else if (adContainerHeight <= 550) {
                    verseTextSize = 27;
                    nativeAdViewLayout = R.layout.downfa_thirty;
                    nativeAdItemLayout = R.layout.perfect_ammon;
                } else if (adContainerHeight <= 600) {
                    verseTextSize = 32;
                    nativeAdViewLayout = R.layout.downfa_thirty;
                    nativeAdItemLayout = R.layout.perfect_ammon;
                } else if (adContainerHeight <= 650) {
                    verseTextSize = 38;
                    nativeAdViewLayout = R.layout.downfa_thirty;
                    nativeAdItemLayout = R.layout.perfect_ammon;
                } else if (adContainerHeight <= 700) {
                    verseTextSize = 42;
                    nativeAdViewLayout = R.layout.spurned_rwpgh;
                    nativeAdItemLayout = R.layout.daugh_babylon;
                } else if (adContainerHeight <= 750) {
                    verseTextSize = 50;
                    nativeAdViewLayout = R.layout.spurned_rwpgh;
                    nativeAdItemLayout = R.layout.daugh_babylon;
                } else if (adContainerHeight <= 800) {
                    verseTextSize = 62;
                    nativeAdViewLayout = R.layout.spurned_rwpgh;
                    nativeAdItemLayout = R.layout.daugh_babylon;
                } else {
                    verseTextSize = 70;
                    nativeAdViewLayout = R.layout.spurned_rwpgh;
                    nativeAdItemLayout = R.layout.daugh_babylon;
                }
                // verseTextSize is kept in a field so that aloathNgkwi can fit a newly drawn verse
                // with the same base size.
                verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getFittedTextSize(verseTextSize, verseQuote));

                Animation textFadein = AnimationUtils.loadAnimation(appContext, R.anim.battle_inform);
                verseTextView.startAnimation(textFadein);

                verseTextView.setText(verseQuote);
                referenceTextView.setText(reference);
            }
        });

        // The verse text and the reference both open the current chapter with the same arguments,
        // read when clicked, so a verse drawn later is the one opened.
        verseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                settings.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1, origin);
            }
        });

        referenceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                settings.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1, origin);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases every ad object and WebView that was created, then removes the pending layout
        // runnable so it cannot touch views after destruction.
        super.onDestroy();

        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        if (admobBannerView != null) {
            admobBannerView.destroy();
        }
        if (bannerWebView != null) {
            bannerWebView.destroy();
        }
        if (popupWebView != null) {
            popupWebView.destroy();
        }
        // Only the runnable stored last can be removed here.
        if (adContainer != null && layoutRunnable != null) {
            adContainer.removeCallbacks(layoutRunnable);
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        // facebookNativeAd is set to null here, and the listener's onAdLoaded checks for null when
        // a load finishes late.
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
            facebookNativeAd.unregisterView();
            facebookNativeAd = null;
        }
        if (facebookAdLayout != null) {
            facebookAdLayout.removeAllViews();
            facebookAdLayout = null;
        }
        if (facebookAdListener != null) {
            facebookAdListener = null;
        }
        if (adMediaView != null) {
            adMediaView.destroy();
        }
        if (adSecondaryMediaView != null) {
            adSecondaryMediaView.destroy();
        }
    }

    @Override
    public void onResume() {
        // Each font size step adds a tenth to the scale: 5 gives 1.5 and 10 gives 2.0.
        float fontScale = (10 + fontSize) / 10f;

        // The scale is applied before super.onResume runs.
        settings.applyFontScale(this, getResources().getConfiguration(), fontScale);

        if (admobBannerView != null) {
            admobBannerView.resume();
        }

        // The web banner resumes only when a network is available; onPause has the same condition.
        if (settings.isNetworkAvailable(appContext) && bannerWebView != null) {
            bannerWebView.onResume();
        }

        super.onResume();
    }

    @Override
    public void onPause() {

        if (settings.isNetworkAvailable(appContext) && bannerWebView != null) {
            bannerWebView.onPause();
        }
        if (admobBannerView != null) {
            admobBannerView.pause();
        }
        // A pending layout runnable removed here is not posted again by onResume.
        if (adContainer != null && layoutRunnable != null) {
            adContainer.removeCallbacks(layoutRunnable);
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Keys match the intent extras that onCreate reads, plus randomMode; reference and
        // shareFileName are rebuilt from these fields.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("ChapQuant", chapterCount);
        savedInstanceState.putString("v_text", verseText);
        savedInstanceState.putString("b_name", bookName);
        savedInstanceState.putInt("v_number", verseNumber);
        savedInstanceState.putInt("c_number", chapterNumber);
        savedInstanceState.putInt("b_id", bookId);
        savedInstanceState.putInt("imgBg", backgroundId);
        savedInstanceState.putString("lgyjdiHolin", origin);
        savedInstanceState.putBoolean("randomMode", randomMode);
    }

    /**
     * Only increments; each loader compares adStage to maxAdStage before doing anything else.
     */
    private void advanceAdStage() {
        adStage++;
    }

    /**
     * AdMob native step. Past the cap it goes to the web banner. It goes to Facebook when
     * isMobileAdsReady is off or there is no container, and to the AdMob banner when the native mode
     * isn't 1.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd() {
        // Checked first, so once the cap is passed no AdMob request is made.
        if (adStage > maxAdStage) {
            loadWebBanner();
            return;
        }
        // With neither SDK ready, Facebook and AdMob native call each other, advancing from stage
        // 1 to 7 over six calls; the seventh call, to Facebook, then loads the web banner.
        if (!RebekahEverlas.isMobileAdsReady || adContainer == null) {
            advanceAdStage();
            loadFacebookNativeAd();
            return;
        }
        // Leaving for the banner here does not advance adStage.
        if (settings.getAdmobNativeMode(appContext) != 1) {
            loadAdmobBannerAd();
            return;
        }

        com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener listener = new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd native_ad) {
                // An ad that arrives after the activity is finishing, destroyed or being recreated
                // is destroyed at once and never shown.
                if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                    native_ad.destroy();
                    return;
                }

                // Destroys the previous ad before replacing the reference, so only one native ad
                // is alive at a time.
                if (admobNativeAd != null) {
                    admobNativeAd.destroy();
                }

                admobNativeAd = native_ad;
                // Inflated with no parent and attached below; it uses whichever layout the layout
                // runnable chose by the time the ad arrives.
                admobNativeAdView = (NativeAdView) getLayoutInflater().inflate(nativeAdViewLayout, null);

                settings.populateNativeAdView(native_ad, admobNativeAdView, true);

                // Clears whatever the container held, such as an earlier banner, so the native ad
                // view is its only child.
                adContainer.removeAllViews();
                adContainer.addView(admobNativeAdView);
            }
        };

        // Requests one native ad for the AdMob ad unit id in the string resource.
        AdLoader.Builder builder = new AdLoader.Builder(appContext, getString(R.string.ainferiConsi));
        builder.forNativeAd(listener);
        // Video in native ads starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        AdRequest adRequest = new AdRequest.Builder().build();

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                analytics.logEvent(appContext, "Admob", "Native", "Click");
            }

            @Override
            public void onAdClosed() {
                analytics.logEvent(appContext, "Admob", "Native", "Closed");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Removing the view is harmless if it was never added; the failure then advances
                // the stage and moves on to the banner.
                adContainer.removeView(admobNativeAdView);
                analytics.logEvent(appContext, "Admob", "Native", "Error: " + adError);
                advanceAdStage();
                loadAdmobBannerAd();
            }
        }).build();

        adLoader.loadAd(adRequest);
    }

    private void loadAdmobBannerAd() {
        // The same cap as the other loaders applies, so a chain reaching here past the cap ends in
        // the web banner.
        if (adStage > maxAdStage) {
            loadWebBanner();
            return;
        }
        // Falls to Facebook without advancing adStage; loadFacebookNativeAd advances it if
        // Facebook is not usable either.
        if (!RebekahEverlas.isMobileAdsReady || adContainer == null) {
            loadFacebookNativeAd();
            return;
        }

        // Posted so the container has its laid-out size; this replaces layoutRunnable, so onPause
        // can cancel this banner before it is built.
        adContainer.post(layoutRunnable = new Runnable() {
            @Override
            public void run() {
                Configuration configuration = getResources().getConfiguration();
                int orientation = configuration.orientation;
                int adContainerHeight = settings.pxToDp(appContext, adContainer.getHeight());
                int adContainerWidth = settings.pxToDp(appContext, adContainer.getWidth());
                int adListHeight = settings.pxToDp(appContext, settings.getAdMargin(appContext));

                // Portrait example with a 360 by 300 dp container and a 50 dp margin: height 300 -
                // 50 - 10 = 240 and width 360 - 70 = 290. Landscape gives 300 - 70 = 230 by 360 -
                // 50 - 30 = 280.
                int adHeight = adContainerHeight - adListHeight;
                int adWidth = adContainerWidth;

                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    adHeight = adContainerHeight - 70;
                    adWidth = adContainerWidth - adListHeight - 30;
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    adHeight -= 10;
                    adWidth -= 70;
                }

                AdSize adSize;
                // A zero or negative size, as with an unlaid container, falls back to a full-width
                // banner with automatic height.
                if (adWidth > 0 && adHeight > 0) {
                    adSize = new AdSize(adWidth, adHeight);
                } else {
                    adSize = new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT);
                }

                admobBannerView = new AdView(appContext);
                admobBannerView.setAdSize(adSize);
                admobBannerView.setAdUnitId(appContext.getString(R.string.xtellsHate));

                adContainer.setGravity(Gravity.CENTER);
                AdRequest.Builder adRequest = new AdRequest.Builder();

                // The banner is added before loading and is added without first clearing the
                // container.
                adContainer.addView(admobBannerView);
                admobBannerView.loadAd(adRequest.build());

                // The listener is attached after loadAd has been called; the failure path removes
                // and destroys this banner, advances the stage and tries Facebook.
                admobBannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.logEvent(appContext, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdClicked() {
                        analytics.logEvent(appContext, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdImpression() {
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        adContainer.removeView(admobBannerView);
                        admobBannerView.destroy();
                        analytics.logEvent(appContext, "Admob", "Banner", "Error: " + adError);
                        advanceAdStage();
                        loadFacebookNativeAd();
                    }
                });
            }
        });

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        // Without a network nothing happens and no other loader is tried; the web banner is not
        // bound by adStage.
        if (!settings.isNetworkAvailable(appContext)) {
            return;
        }
        // The WebView comes from the activity layout, and nothing is shown if the layout lacks it.
        bannerWebView = (WebView)findViewById(R.id.vufzhtError);
        if (bannerWebView != null) {
            bannerWebView.setVisibility(View.VISIBLE);
            bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            WebSettings webSettings = bannerWebView.getSettings();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Third-party cookies are set for this WebView only, on Lollipop and later where
                // the call exists.
                CookieManager.getInstance().setAcceptThirdPartyCookies(bannerWebView, true);
            }

            // JavaScript, automatic window opening and multiple windows are enabled together, so
            // the page can ask for popups through onCreateWindow.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setDomStorageEnabled(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setSupportMultipleWindows(true);

            // Without this setting no WebChromeClient is installed, so popup requests get no
            // window from this code.
            if (settings.isPopupWindowEnabled(appContext)) {
                bannerWebView.setWebChromeClient(new WebChromeClient() {

                    // Each popup gets a new WebView only so its navigation can be caught; every
                    // non-empty URL it tries is passed to openUrl. A new popup destroys the one
                    // before it, and onDestroy the last.
                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog,
                                                  boolean isUserGesture, Message resultMsg) {
                        if (popupWebView != null) {
                            popupWebView.destroy();
                        }
                        WebView popupView = popupWebView = new WebView(view.getContext());

                        ((WebView.WebViewTransport)resultMsg.obj).setWebView(popupView);
                        // The new WebView is passed back through the transport, and sending the
                        // message hands it to the page as the popup window.
                        resultMsg.sendToTarget();

                        popupView.setWebViewClient(new WebViewClient() {
                            // Returns false even after openUrl, so the popup WebView also goes on
                            // to load the URL itself.
                            private boolean handleNavigation(String url) {
                                if (url != null && !url.isEmpty()) {
                                    settings.openUrl(appContext, url);
                                }
                                return false;
                            }

                            // The request overload is used on newer API levels and the string
                            // overload on older ones; both lead to handleNavigation.
                            @SuppressLint("NewApi")
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                return handleNavigation(request.getUrl().toString());
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                return handleNavigation(url);
                            }
                        });
                        // Returning true tells the WebView that a window was supplied.
                        return true;
                    }

                });
            }

            bannerWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Clearing on each page start means an error counts only for the page that
                    // raised it.
                    bannerError = false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (bannerError) {
                        // INVISIBLE hides the banner but keeps its space in the layout.
                        bannerWebView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    bannerError = true;
                }

                @Override
                public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                    super.doUpdateVisitedHistory(view, url, isReload);
                }

                @Override
                public void onLoadResource(WebView view, String url) {

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Web and market links are opened through openUrl and blocked here, except a
                    // link ending in ".banner.html", which the WebView loads itself; any other
                    // scheme also loads in place.
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                        if (!url.endsWith(".banner.html")) {
                            settings.openUrl(appContext, url);
                            return true;
                        }
                    }
                    return false;
                }
            });

            // The address is the base from the string resource, then "a/", then the package name
            // and ".banner.html", which is the one web link the override lets load inside the
            // view.
            bannerWebView.loadUrl(getResources().getString(R.string.gperisRewar) + "a/" + getPackageName() + ".banner.html");
        }
    }

    /**
     * Facebook native step. It needs Facebook enabled, isAudienceNetworkReady set and a container;
     * otherwise it counts a stage and tries AdMob native.
     */
    private void loadFacebookNativeAd() {
        // Past the cap, the Facebook step ends the chain in the web banner.
        if (adStage > maxAdStage) {
            loadWebBanner();
            return;
        }
        // If any one of the three conditions fails, the stage advances and the chain moves to
        // AdMob native.
        if (!settings.isFacebookEnabled(appContext) || !RebekahEverlas.isAudienceNetworkReady || adContainer == null) {
            advanceAdStage();
            loadAdmobNativeAd();
            return;
        }

        String placementId = getString(R.string.uransoWould);
        // A new ad object is made on each attempt and replaces the field.
        facebookNativeAd = new com.facebook.ads.NativeAd(appContext, placementId);
        facebookAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // The error message is logged, any inflated item is removed from adContainer, and
                // the chain advances to AdMob native.
                analytics.logEvent(appContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                adContainer.removeView(nativeAdContent);
                advanceAdStage();
                loadAdmobNativeAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Guards against a load that finishes after onDestroy; this branch retries AdMob
                // native without advancing adStage.
                if (facebookNativeAd == null) {
                    analytics.logEvent(appContext, "Facebook", "Native", "Error: null onAdLoaded");
                    adContainer.removeView(nativeAdContent);
                    loadAdmobNativeAd();
                    return;
                }

                // Drops any earlier view registration before this load registers the new item.
                facebookNativeAd.unregisterView();
                // Both the ad layout and the AdChoices container are found in the activity layout,
                // not in the inflated item.
                facebookAdLayout = findViewById(R.id.bcmfebScriptu);
                if (facebookAdLayout != null) {
                    facebookAdLayout.setVisibility(View.VISIBLE);
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    // Inflated against facebookAdLayout for its layout parameters but not
                    // attached; it is added below.
                    nativeAdContent = (LinearLayout) inflater.inflate(nativeAdItemLayout, facebookAdLayout, false);
                }
                // If the layout has no ad layout the method returns and the loaded ad is not
                // shown.
                if (nativeAdContent == null || facebookAdLayout == null) {
                    return;
                }

                facebookAdLayout.addView(nativeAdContent);

                // Create native UI using the ad metadata
                adMediaView = nativeAdContent.findViewById(R.id.sleavesUjosx);
                // Title, body and call-to-action text come straight from the loaded ad.
                TextView nativeAdTitle = nativeAdContent.findViewById(R.id.mcolleAhijah);
                TextView nativeAdBody = nativeAdContent.findViewById(R.id.ifortytwWaistcl);
                adSecondaryMediaView = nativeAdContent.findViewById(R.id.native_ad_media);
                Button nativeAdCallToAction = nativeAdContent.findViewById(R.id.mclothKfcoh);

                nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());

                // The container is cleared before the options icon goes in at index 0, so repeated
                // loads do not stack icons.
                LinearLayout adChoicesContainer = findViewById(R.id.tkohathiTxbk);
                AdOptionsView adOptionsView = new AdOptionsView(activity, facebookNativeAd, facebookAdLayout);
                adOptionsView.setIconColor(ContextCompat.getColor(appContext, R.color.vpbedRhcte));
                adOptionsView.setSingleIcon(true);
                adOptionsView.setIconSizeDp(15);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);

                // Only the media view, title, body and call-to-action button respond to clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adMediaView);
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdBody);
                clickableViews.add(nativeAdCallToAction);

                // The second argument is the view found by native_ad_media, and the third is
                // adMediaView.
                facebookNativeAd.registerViewForInteraction(nativeAdContent, adSecondaryMediaView, adMediaView, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
                analytics.logEvent(appContext, "Facebook", "Native", "Click");
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        // The listener is attached through the load config, so every callback above belongs to
        // this one request.
        facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig().withAdListener(facebookAdListener).build());

    }

    /**
     * Click handler shared by several views; each branch accepts two ids, one per layout variant.
     */
    public void aloathNgkwi(View view) {
        int id = view.getId();
        if (id == R.id.gesiymAnother || id == R.id.sbeateConsult) {
            // Always picks a new background from settings, but does not update backgroundId, so
            // saved state keeps the background chosen in onCreate.
            backgroundLayout.setBackground(settings.getBackgroundDrawable(appContext, settings.getBgId(appContext)));
            Animation animBgFadein = AnimationUtils.loadAnimation(appContext, R.anim.battle_inform);
            backgroundLayout.startAnimation(animBgFadein);

            // Only random mode draws a new verse; on an empty draw the old verse stays on screen
            // while the background still changes.
            if (randomMode) {
                verseParts = ads.getRandomVerse();
                if (verseParts.size() > 0) {
                    verseText = verseParts.get(4);
                    bookName = verseParts.get(3);
                    verseNumber = Integer.parseInt(verseParts.get(0));
                    chapterNumber = Integer.parseInt(verseParts.get(2));
                    bookId = Integer.parseInt(verseParts.get(1));
                    chapterCount = ads.getChapterCount(bookId);
                    reference = bookName + " " + chapterNumber + ":" + verseNumber;
                    referenceTextView.setText(reference);
                    String verseQuote = "\"" + verseText + "\"";
                    // Uses the verseTextSize chosen from the container height, so a new verse is
                    // fitted the same way as the first.
                    verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getFittedTextSize(verseTextSize, verseQuote));
                    verseTextView.setText(verseQuote);
                }
            }
        } else if (id == R.id.umanasBzrxm || id == R.id.vsecreJerahm) {
            // Each share button passes its target: "all", "fb", "wp" or "ig".
            shareToApp(backgroundLayout, true, "all");
        } else if (id == R.id.vreceiveGilead || id == R.id.qwaitedKhdq) {
            shareToApp(backgroundLayout, true, "fb");
        } else if (id == R.id.opcusnJerich || id == R.id.ohrxytIaws) {
            shareToApp(backgroundLayout, true, "wp");
        } else if (id == R.id.cbattlServi || id == R.id.atellingEnusa) {
            shareToApp(backgroundLayout, true, "ig");
        } else if (id == R.id.dgoodnesBatta || id == R.id.sabiezExami) {
            // Opens BrotheTwelfth as a new activity.
            startActivity(new  Intent(this, BrotheTwelfth.class));
        }
    }

    private void shareToApp(View view, boolean showImage, String socialApp) {
        // Builds the share text with the "Other" template from the current book, chapter, verse
        // and text.
        String shareTemplateType = "Other";
        String template = settings.buildShareText(appContext, shareTemplateType, bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);
        String appName = appContext.getResources().getString(R.string.app_name);
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.putExtra(Intent.EXTRA_SUBJECT, appName);
        intentShare.putExtra(Intent.EXTRA_TEXT, template);
        // The type is image/jpeg at first, so the query below looks only for activities that
        // accept an image share.
        intentShare.setType("image/jpeg");

        try {
            // "all" matches no case and sets no package, so the chooser lists every matching app.
            // A target that is disabled in settings also leaves the package unset.
            switch (socialApp) {
                case "ig":
                    if (settings.isInstagramEnabled(appContext)) {
                        if (analytics != null) {
                            analytics.logEvent(appContext, "After", "Share image", "Instagram");
                        }
                        intentShare.setPackage("com.instagram.android");
                    }
                    break;
                case "fb":
                    if (settings.isFacebookEnabled(appContext)) {
                        if (analytics != null) {
                            analytics.logEvent(appContext, "After", "Share image", "Facebook");
                        }
                        // Tries four package names in order, and the first installed one is used;
                        // if none is installed, no package is set.
                        String packageName = "com.facebook.katana";
                        if (settings.isPackageInstalled(appContext, packageName)) {
                            intentShare.setPackage(packageName);
                        } else if (settings.isPackageInstalled(appContext, packageName = "com.facebook.orca")) {
                            intentShare.setPackage(packageName);
                        } else if (settings.isPackageInstalled(appContext, packageName = "com.facebook.android")) {
                            intentShare.setPackage(packageName);
                        } else if (settings.isPackageInstalled(appContext, packageName = "com.facebook.lite")) {
                            intentShare.setPackage(packageName);
                        }
                    }
                    break;
                case "wp":
                    if (settings.isWhatsAppAvailable(appContext)) {
                        if (analytics != null) {
                            analytics.logEvent(appContext, "After", "Share image", "Whatsapp");
                        }
                        intentShare.setPackage("com.whatsapp");
                    }
                    break;
            }
        } catch (android.content.ActivityNotFoundException ex) {

        }

        String title = appContext.getResources().getString(R.string.pstrangeTeach);
        List<ResolveInfo> packages;

        // If a package was set but is not installed, the query finds nothing and the intent falls
        // back to plain text.
        packages = getPackageManager().queryIntentActivities(intentShare, PackageManager.MATCH_DEFAULT_ONLY);

        if (packages.size() > 0) {
            // The image is created only when some app can take it; a null Uri leaves the intent as
            // image/jpeg with text only.
            Uri uri = createShareImageUri(view, showImage);

            if (uri != null) {
                intentShare.setType("image/jpeg");
                intentShare.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } else {
            intentShare.setType("text/plain");
        }
        // A failed chooser start is caught and ignored, so a share that cannot start does nothing.
        try {
            startActivity(Intent.createChooser(intentShare, title));
        } catch (android.content.ActivityNotFoundException ex) {

        }
    }

    private Uri createShareImageUri(View view, boolean showImage) {
        // Renders the given view to a bitmap and saves it with the reference, verse text and
        // shareFileName, returning the Uri that the share intent attaches.
        Bitmap bitmap = settings.getBitmapFromView(view);

        return settings.saveShareImage(appContext, bitmap, showImage, reference, verseText, shareFileName, "", true);
    }

    @Override
    public void onBackPressed() {

        // The default back handling runs first, and the daily exit handling runs only for a
        // "Daily" start.
        super.onBackPressed();

        if (origin != null && origin.equals("Daily")) {
            settings.handleDailyExit(appContext, "After");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PermissionHelper receives the result and reports back through onPermissionsGranted or
        // onPermissionsDenied.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        analytics.logEvent(appContext, "Permission", "Write external", "Granted");

        // Codes 12 to 15 map to the "all", "fb", "wp" and "ig" shares, with showImage false; any
        // other code does nothing.
        switch (requestCode) {
            case 12:
                shareToApp(backgroundLayout, false, "all");
                break;
            case 13:
                shareToApp(backgroundLayout, false, "fb");
                break;
            case 14:
                shareToApp(backgroundLayout, false, "wp");
                break;
            case 15:
                shareToApp(backgroundLayout, false, "ig");
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        analytics.logEvent(appContext, "Permission", "Write external", "Denied");

        // A denial shares exactly as a grant does, so the only difference is the logged event.
        switch (requestCode) {
            case 12:
                shareToApp(backgroundLayout, false, "all");
                break;
            case 13:
                shareToApp(backgroundLayout, false, "fb");
                break;
            case 14:
                shareToApp(backgroundLayout, false, "wp");
                break;
            case 15:
                shareToApp(backgroundLayout, false, "ig");
                break;
        }
    }
}
