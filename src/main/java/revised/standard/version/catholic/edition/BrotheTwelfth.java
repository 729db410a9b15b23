/*
 * Shows a home screen whose book grid has three tabs, each backed by a content URI, and sends
 * taps, swipes and menu choices on to other screens. highlightTab puts the chosen tab's URI into
 * currentUri and queues a delayed scroll to the last opened book. Loader 112 then reads currentUri
 * in onCreateLoader, and onLoadFinished swaps the resulting cursor into bookAdapter. A tab click
 * saves the tab name under "lastTab", highlights that tab and restarts the loader, and swipes
 * reach the same clicks through navigateTab. onCreate must set oldBooksEnd, lastBook and the tab
 * views before highlightTab runs, while onResume opens any screen named by pendingLaunch and
 * onDestroy releases the dialogs, the adapter's cursor and the queued scroll.
 */
package revised.standard.version.catholic.edition;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import adapter.BookAdapter;
import permissions.PermissionHelper;
import permissions.PermissionRequest;
import util.SwipeGestureListener;

import revised.standard.version.catholic.edition.activities.ChapterActivity;
import revised.standard.version.catholic.edition.activities.HighlightedActivity;
import revised.standard.version.catholic.edition.fastedoverto.ForsooHolof;
import revised.standard.version.catholic.edition.fastedoverto.WkyxcCondemn;
import revised.standard.version.catholic.edition.forwaleast.CovenaEleada;
import revised.standard.version.catholic.edition.forwaleast.DraughtDespise;
import revised.standard.version.catholic.edition.forwaleast.EvilmerDefeate;
import revised.standard.version.catholic.edition.forwaleast.SubscriptionActivity;
import revised.standard.version.catholic.edition.forwaleast.VucgyCarrie;

public class BrotheTwelfth extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, PermissionHelper.PermissionCallbacks {

    /**
     * Static, and read from a string resource in onCreate. highlightTab treats book ids up to
     * oldBooksEnd as the second tab and the rest as the third, so it must be set before highlightTab
     * runs.
     */
    public static int oldBooksEnd;
    /**
     * Paired by index for BookAdapter: the "nombre" column fills R.id.lworksSister in each cell,
     * which is the same view the item click reads the book name from.
     */
    private final String[] columnNames = new String[]{"nombre"};
    private final int[] viewIds = new int[]{R.id.lworksSister};

    private GridView gridView;
    private TextView titleView;
    private TextView selectedBookLabel;
    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;
    /**
     * The URI of the tab in view. navigateTab compares it by reference (==) with the singleton's
     * three URIs, so it must hold one of those same objects, as highlightTab and onCreateLoader
     * assign.
     */
    private Uri currentUri;
    private AppCompatActivity activity;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Holds only the latest runnable queued by scrollGridTo; onPause and onDestroy remove it from
     * the grid's queue.
     */
    private Runnable scrollRunnable;
    /**
     * A screen name read from "ExtraData" in onCreate. onResume opens the matching screen, then
     * sets this to null and clears the preference.
     */
    private String pendingLaunch;
    private BookAdapter bookAdapter;
    private BookAdapter.Listener cursorListener;
    private Dialog exitDialog;
    private Dialog promoDialog;
    private Dialog toolDialog;
    /**
     * lastBook is the id of the book opened last, saved by the item click. modeType is the night
     * mode handed to AppCompatDelegate, and the menu toggles it between 1 and 2. fontSize is read
     * again on each onResume.
     */
    private int lastBook, modeType, fontSize;
    /**
     * The "lgyjdiHolin" extra of the launching intent, or "nulo" when that extra is missing or
     * empty. Only "Splash" and "IntroActivity" lead to the run count and the startup dialogs.
     */
    private String launchSource = "nulo";

    /**
     * Builds the dialog-backed request for one permission, taking the rationale, button texts and
     * theme from resources. The request code comes back through onRequestPermissionsResult, which
     * passes this activity as the callbacks.
     */
    private PermissionRequest createPermissionRequest(int requestCode, String perm) {
        return new PermissionRequest.Builder(this, requestCode, perm)
                .setRationale(appContext.getString(R.string.lblottedFysdw))
                .setPositiveButtonText(appContext.getString(R.string.testabliAscri))
                .setNegativeButtonText(appContext.getString(R.string.vfailsReplie))
                .setTheme(R.style.ashalmaTakin)
                .build();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        // Falls back to the all-books URI when no tab has set one. onCreate calls highlightTab
        // before initLoader, so normally currentUri is already set here.
        if (currentUri == null) {
            currentUri = WkyxcCondemn.getInstance().booksUri;
        }
        // No projection, selection or sort order is given, so the loader returns every row and
        // column of the tab's URI; the adapter maps only "nombre".
        return new CursorLoader(activity, currentUri, null, null, null, null);
    }

    /**
     * Queues the scroll to run 500 ms later and returns at once. position is taken as 1-based: for
     * 5, the selection goes to index 4 and the smooth scroll puts index 3 at the top over 120 ms,
     * so one row above the book stays visible.
     */
    public void scrollGridTo(final GridView gridView, final int position) {
        if (gridView != null) {
            scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    // highlightTab passes 0 when the last book lies in another tab, and then the
                    // grid keeps its position.
                    if (position > 0) {
                        gridView.setSelection(position - 1);
                        // For position 1 this asks for index -1, one row above the first.
                        gridView.smoothScrollToPositionFromTop(position - 2, 0, 120);
                    }
                }
            };
            gridView.postDelayed(scrollRunnable, 500);
        }
    }

    /**
     * Moves one tab to the right for "next" or to the left for "prev", wrapping around. The order
     * is booksUri, oldBooksUri, newBooksUri, so "prev" on the first tab goes to the third. Any
     * other direction, or a currentUri matching none of the three, leaves target null and nothing
     * happens.
     */
    public void navigateTab(String direction) {
        View target = null;

        switch (direction) {
            case "next":
                if (currentUri == WkyxcCondemn.getInstance().booksUri) {
                    target = secondTab;
                } else if (currentUri == WkyxcCondemn.getInstance().oldBooksUri) {
                    target = thirdTab;
                } else if (currentUri == WkyxcCondemn.getInstance().newBooksUri) {
                    target = firstTab;
                }
                break;
            case "prev":
                if (currentUri == WkyxcCondemn.getInstance().booksUri) {
                    target = thirdTab;
                } else if (currentUri == WkyxcCondemn.getInstance().oldBooksUri) {
                    target = firstTab;
                } else if (currentUri == WkyxcCondemn.getInstance().newBooksUri) {
                    target = secondTab;
                }
                break;
        }

        if (target != null) {
            // Runs the tab's own click listener, so a swipe saves, highlights and reloads exactly
            // as a tap does.
            target.performClick();
        }
    }

    /**
     * Replaces the default back action with an exit dialog and never calls the superclass, so Back
     * alone does not close the screen. A new dialog is built on each press and kept in exitDialog
     * for onDestroy.
     */
    @Override
    public void onBackPressed() {
        exitDialog = new Dialog(this, R.style.ashalmaTakin);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.proclai_natio, null);

        // set the yes, more, no and close buttons
        Button yesLblBtn = (Button) layout.findViewById(R.id.yes);
        Button moreLblBtn = (Button) layout.findViewById(R.id.more);
        Button noLblBtn = (Button) layout.findViewById(R.id.no);
        ImageView crossLblBtn1 = (ImageView) layout.findViewById(R.id.omakinJxibd);

        exitDialog.setContentView(layout);
        // The dialog is not shown while the activity is finishing. The button listeners below are
        // attached either way.
        if (activity != null) {
            if (!activity.isFinishing()) {
                exitDialog.show();
            }
        }

        yesLblBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                exitDialog.cancel();

                // Marks the app as not visible in settings, then finishAffinity closes this
                // activity and those below it in the task that share its affinity.
                settings.setAppVisible(getApplicationContext(), false);
                finishAffinity();
            }
        });

        moreLblBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                exitDialog.cancel();

                // Logs the choice and opens the R.string.zcompanCrown address in a viewer, then
                // exits the same way as Yes.
                analytics.logEvent(appContext, "Exit menu", "Button", "More");
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse(getString(R.string.zcompanCrown)));
                startActivity(webIntent);

                settings.setAppVisible(getApplicationContext(), false);
                finishAffinity();
            }
        });

        noLblBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No and the close icon only dismiss the dialog and leave the screen open.
                exitDialog.dismiss();
            }
        });

        crossLblBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }
        });

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in a fixed order: view lookups and oldBooksEnd, then preferences and
        // permission flags, the launch source and startup dialogs, the action bar title, and the
        // grid. highlightTab comes before initLoader so the loader's first query uses the saved
        // tab's URI. The adapter is set before any listener can fire.
        super.onCreate(savedInstanceState);

        // set the content view
        setContentView(R.layout.nothing_skilful);

        activity = this;

        // style the window
        settings.applyWindowStyle(appContext, getWindow());

        // get the labels of tabs
        firstTab = (TextView) findViewById(R.id.pcaptaiGrievou);
        secondTab = (TextView) findViewById(R.id.ybindingExpiati);
        thirdTab = (TextView) findViewById(R.id.xmultipWizvu);

        // Integer.parseInt throws NumberFormatException if this resource is not a whole number,
        // and onCreate stops there.
        oldBooksEnd = Integer.parseInt(appContext.getString(R.string.ibridegJehora));
        LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.dsafetWithou);
        // The banner row is hidden when oldBooksEnd is below 30, for example 27, and shown from 30
        // upward.
        if (oldBooksEnd < 30) {
            bannerLayout.setVisibility(View.GONE);
        }

        // get book id from preference
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // prefs, settings, analytics and appContext are not declared in this class; they come from
        // BaseActivity. The saved language goes into a static field of RebekahEverlas and is
        // "DEFAULT" when unset.
        RebekahEverlas.currentLanguage = prefs.getString("hrepentAdjure", "DEFAULT");
        lastBook = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "pcaptaiGrievou");
        int numRun = prefs.getInt("numRun", 0);
        prefs.getInt("isAlarm", 0);
        modeType = prefs.getInt("modType", 1);
        defaultPrefs.getString("verTime", settings.getDefaultTime());
        // A non-empty value names a screen that onResume opens, such as "Daily" or "Notes".
        pendingLaunch = prefs.getString("ExtraData", "");
        int rateMeNow = prefs.getInt("rateMeNow", 0);
        int rateMeTool = prefs.getInt("rateMeTool", 0);

        // Current grant states are copied into the default preferences as booleans. The overlay
        // flag stays false below API 23 (M), where Settings.canDrawOverlays does not exist.
        boolean locationGranted = PermissionHelper.hasPermission(this.activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean phoneStateGranted = PermissionHelper.hasPermission(this.activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean overlayGranted = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            overlayGranted = Settings.canDrawOverlays(appContext);
        }

        defaultPrefs.edit().putBoolean("pref_perm_location", locationGranted).apply();
        defaultPrefs.edit().putBoolean("pref_perm_state", phoneStateGranted).apply();
        defaultPrefs.edit().putBoolean("pref_perm_overlay", overlayGranted).apply();

        // With readAgain false, the defaults from R.xml.pref are written only the first time and
        // do not replace values already set.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);

        // One editor is shared by the tab and item click listeners, and each of their writes ends
        // in apply.
        prefsEditor = prefs.edit();

        // Set before any view is drawn. The values 1 and 2 are AppCompatDelegate.MODE_NIGHT_NO and
        // MODE_NIGHT_YES.
        AppCompatDelegate.setDefaultNightMode(modeType);

        // get launch bundle extra
        Bundle extras = this.getIntent().getExtras();
        // No extras or an empty bundle gives "nulo". getString returns null for a missing key, and
        // the check below turns that null into "nulo" as well.
        launchSource = (extras != null && !extras.isEmpty()) ? extras.getString("lgyjdiHolin") : "nulo";
        if (launchSource == null || launchSource.isEmpty()) {
            launchSource = "nulo";
        }

        // report this screen to analytics
        if (analytics != null) {
            analytics.logScreen(this, "Home");
        }

        // on launches from the splash or intro screen
        if (launchSource.equals("Splash") || launchSource.equals("IntroActivity")) {
            // The run count rises only when the launch came from one of these two sources.
            numRun++;
            prefs.edit().putInt("numRun", numRun).apply();

            boolean forcePref = settings.shouldShowStartupDialog(appContext);

            if (forcePref) {
                settings.showStartupDialog(appContext);
            }

            // show the rating dialog on every second run
            if (rateMeTool == 0) {
                // While rateMeTool is 0, runs 2, 4, 6 and so on open the rating dialog, and run 1
                // or any odd run does not.
                if ((numRun >= 2) && (numRun % 2 == 0)) {
                    toolDialog = settings.showRateDialog(appContext, "tool");
                }
            }

            // show the promo dialog on selected runs
            if (rateMeNow == 0 && (numRun == 3 | numRun == 5 | numRun == 7 | numRun == 11 | numRun == 15 | numRun == 19 | numRun == 23 | numRun == 27 | numRun == 33 | numRun == 39 | numRun == 45)) {
                if (settings.canShowPromoDialog(appContext)) {
                    if (launchSource != null) {
                        if (analytics != null) {
                            promoDialog = settings.showPromoDialog(appContext, this.activity);
                        }
                    }
                }
            }
        }

        // custom title
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // The title is drawn by this custom view so that titleView can take the click listener
            // set further down.
            View view = inflater.inflate(R.layout.nation_discern, null);
            titleView = (TextView) view.findViewById(R.id.kthirtDying);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0);

            // set the title of action bar
            titleView.setText(getResources().getString(R.string.rvijhyWarne));
        }

        // get the view list
        gridView = (GridView) findViewById(R.id.ntriumHbjtm);

        // Single choice mode keeps one grid cell marked as chosen at a time.
        gridView.setTextFilterEnabled(true);

        gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // highlight the last used tab
        highlightTab(lastTab, gridView);

        // initializes the loader
        LoaderManager.getInstance(activity).initLoader(112, null, this);

        // create the grid item mapping
        int layout = R.layout.afraid_canaa;
        // The flag makes the adapter watch its cursor and react when the content changes.
        int flags = CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER;
        // Built with no cursor; onLoadFinished swaps one in. The empty braces make an anonymous
        // subclass that overrides nothing.
        bookAdapter = new BookAdapter(appContext, layout, null, columnNames, viewIds, flags) {
        };

        gridView.setAdapter(bookAdapter);

        // set the first tab
        firstTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab listener animates the grid, saves the tab name, highlights the tab
                // (setting currentUri and queuing the scroll), then restarts loader 112.
                // restartLoader drops the old loader so that onCreateLoader builds a new one for
                // the new URI, which initLoader would not do.
                settings.animateView(gridView, 1000);
                prefsEditor.putString("lastTab", "pcaptaiGrievou").apply();
                highlightTab("pcaptaiGrievou", gridView);
                LoaderManager.getInstance(activity).restartLoader(112, null, BrotheTwelfth.this);
            }
        });

        // set the second tab
        secondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settings.animateView(gridView, 1000);
                prefsEditor.putString("lastTab", "ybindingExpiati").apply();
                highlightTab("ybindingExpiati", gridView);
                LoaderManager.getInstance(activity).restartLoader(112, null, BrotheTwelfth.this);
            }
        });

        // set the third tab
        thirdTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settings.animateView(gridView, 1000);
                prefsEditor.putString("lastTab", "xmultipWizvu").apply();
                highlightTab("xmultipWizvu", gridView);
                LoaderManager.getInstance(activity).restartLoader(112, null, BrotheTwelfth.this);
            }
        });

        // open the chosen book
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The book name is read from the tapped cell. id is the row's _id from the
                // adapter's cursor, cast to int, saved as lastBook for the next highlightTab
                // scroll and sent as "Book".
                selectedBookLabel = (TextView) view.findViewById(R.id.lworksSister);
                String bookName = selectedBookLabel.getText().toString();

                prefsEditor.putInt("lastBook", (int) id).apply();

                view.setSelected(true);
                Intent intent = new Intent(BrotheTwelfth.this, DraughtDespise.class);

                intent.putExtra("Book", (int) id);
                intent.putExtra("BookName", bookName);
                // "Main" tells the book screen where it was opened from.
                intent.putExtra("lgyjdiHolin", "Main");
                startActivity(intent);
            }

        });

        // set custom on click to title
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the promo dialog on every title tap, whatever the run count or rateMeNow.
                analytics.logEvent(appContext, "Home title", "Click", "Play");
                promoDialog = settings.showPromoDialog(appContext, BrotheTwelfth.this);
            }
        });

        // Swipes on the grid change tab through navigateTab. Which gesture counts as previous or
        // next is decided inside SwipeGestureListener.
        gridView.setOnTouchListener(new SwipeGestureListener(BrotheTwelfth.this) {

            @Override
            public void onSwipePrevious() {
                navigateTab("prev");
            }

            @Override
            public void onSwipeNext() {
                navigateTab("next");
            }

        });

        settings.initialize(RebekahEverlas.getAppContext());

        // Ask permission to post notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // locationGranted is reused here to hold the notification permission state. Request code 20
            // ties the answer to the dialog built by createPermissionRequest.
            locationGranted = PermissionHelper.hasPermission(
                    appContext,
                    Manifest.permission.POST_NOTIFICATIONS);

            // Runs only on API 33 (TIRAMISU) and above, where posting notifications needs a
            // runtime grant. Both permission callbacks are empty, so the answer changes nothing
            // here.
            if (!locationGranted) {
                PermissionHelper.runPermissionRequest(createPermissionRequest(
                        20,
                        Manifest.permission.POST_NOTIFICATIONS));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The store and video items are hidden unless settings enables "str" or "vid". In dark
        // mode (modeType 2) the night item's title becomes R.string.jaraunahCaleb. Returning true
        // shows the menu.
        MenuCompat.setGroupDividerEnabled(menu, true);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.house_jokta, menu);

        MenuItem nightMenu = menu.findItem(R.id.menu_night);
        MenuItem chapMenu = menu.findItem(R.id.menu_store);
        MenuItem videoMenu = menu.findItem(R.id.menu_video);

        if (!settings.isFeatureEnabled(appContext, "str")) {
            chapMenu.setVisible(false);
        }

        if (!settings.isFeatureEnabled(appContext, "vid")) {
            videoMenu.setVisible(false);
        }

        if (modeType == 2) {
            nightMenu.setTitle(getResources().getString(R.string.jaraunahCaleb));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Detaches the grid and adapter and dismisses and cancels the three dialogs, so none of
        // them outlives this window. swapCursor(null) does not close the old cursor, unlike
        // changeCursor, so the loader stays its owner.
        super.onDestroy();

        settings.setActive(false, this);

        pendingLaunch = null;

        if (gridView != null) {
            gridView.setAdapter(null);
        }

        if (bookAdapter != null) {
            bookAdapter.swapCursor(null);
        }

        if (cursorListener != null) {
            cursorListener = null;
        }

        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }

        if (promoDialog != null) {
            promoDialog.dismiss();
            promoDialog.cancel();
        }

        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }

        if (gridView != null && scrollRunnable != null) {
            gridView.removeCallbacks(scrollRunnable);
        }

        // Clears "ExtraData" in the "BiblePreferences" file opened with MODE_MULTI_PROCESS, so a
        // pending screen name is not kept after this activity is gone.
        getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).edit().putString("ExtraData", "").apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Each branch logs the choice and then either builds an intent, started once at the end,
        // or acts and returns at once. An unmatched item also returns true and does nothing.
        Intent intent = null;

        if (menuItem.getItemId() == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Favorites");
            }

            intent = new Intent(BrotheTwelfth.this, EvilmerDefeate.class);
        } else if (menuItem.getItemId() == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Notes");
            }

            intent = new Intent(BrotheTwelfth.this, CovenaEleada.class);
        } else if (menuItem.getItemId() == R.id.menu_high) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Marked");
            }

            intent = new Intent(BrotheTwelfth.this, HighlightedActivity.class);
        } else if (menuItem.getItemId() == R.id.menu_daily) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Daily");
            }
            // The daily verse is kept as a string list: 0 c_quant, 1 v_text, 2 b_id, 3 b_name, 4
            // v_number, 5 c_number, 7 imgBg; index 6 is not read. When the list has entries the
            // verse is shared as an image and no screen opens; an empty list opens VucgyCarrie
            // marked "Random" instead.
            ArrayList<String> listVal = settings.getStringList(appContext, "dailyVerse");

            if (listVal.size() > 0) {
                int c_quant = Integer.parseInt(listVal.get(0));
                String v_text = listVal.get(1);
                int b_id = Integer.parseInt(listVal.get(2));
                String b_name = listVal.get(3);
                String v_number = listVal.get(4);
                int c_number = Integer.parseInt(listVal.get(5));
                int imgBg = Integer.parseInt(listVal.get(7));

                settings.shareAsImage(appContext, "Main", c_quant, v_text, b_name, v_number, c_number, b_id, imgBg);
            } else {
                intent = new Intent(BrotheTwelfth.this, VucgyCarrie.class);
                intent.putExtra("lgyjdiHolin", "Random");
            }
        } else if (menuItem.getItemId() == R.id.menu_random) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Random");
            }
            intent = new Intent(BrotheTwelfth.this, VucgyCarrie.class);
            intent.putExtra("lgyjdiHolin", "Random");
        } else if (menuItem.getItemId() == R.id.menu_night) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Night");
            }

            // Any modeType other than 1 switches to light mode and sets 1, and only 1 switches to
            // dark and sets 2. The saved value is read again by onCreate after recreate, which
            // applies the new theme.
            if (modeType == 2 || modeType != 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modeType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modeType = 2;
            }

            prefs.edit().putInt("modType", modeType).apply();

            if (activity != null) {
                if (!activity.isFinishing()) {
                    activity.recreate();
                }
            }

            return true;
        } else if (menuItem.getItemId() == R.id.menu_rateus) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Rate Us");
            }
            settings.rateApp(appContext);
            return true;
        } else if (menuItem.getItemId() == R.id.menu_more) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "More apps");
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.zcompanCrown)));
        } else if (menuItem.getItemId() == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Feedback");
            }
            // Sends a feedback message of type message/rfc822 to the address in
            // R.string.hramothRepmw. The subject is a resource text followed by ": " and the
            // package name, and a chooser lets the user pick the mail app.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.hramothRepmw)});
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.pexposedSheep) + ": " + getPackageName());
            i.setType("message/rfc822");
            intent = Intent.createChooser(i, getResources().getString(R.string.sweightUnmoved));
        } else if (menuItem.getItemId() == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Settings");
            }
            intent = new Intent(BrotheTwelfth.this, ForsooHolof.class);
        } else if (menuItem.getItemId() == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Remove ads");
            }
            // Opens SubscriptionActivity only when both resource strings are non-empty; otherwise
            // intent stays null and nothing starts.
            if (!getResources().getString(R.string.nswaddliXayuo).equals("")) {
                if (!getResources().getString(R.string.hvrhybDoings).equals("")) {
                    intent = new Intent(BrotheTwelfth.this, SubscriptionActivity.class);
                }
            }
        } else if (menuItem.getItemId() == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Store");
            }
            settings.openFeature(appContext, "str");
            return true;
        } else if (menuItem.getItemId() == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Video");
            }
            settings.openFeature(appContext, "vid");
            return true;
        } else if (menuItem.getItemId() == R.id.menu_share) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Share app");
            }
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.qlittlSuccess));
            // The shared text is a resource sentence, a line break and a store page address ending
            // in this package name, offered through a chooser.
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.bdrankFood) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            intent.setType("text/plain");
            intent = Intent.createChooser(intent, getResources().getString(R.string.psalvatBreath));
        }

        if (intent != null) {
            startActivity(intent);
        }

        return true;
    }

    @Override
    public void onPause() {
        // Removes the queued scroll so it does not run while paused. onResume does not queue it
        // again, so a scroll removed here never happens.
        super.onPause();

        if (gridView != null && scrollRunnable != null) {
            gridView.removeCallbacks(scrollRunnable);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the result to PermissionHelper with this activity as its callbacks, so request
        // code 20 reaches onPermissionsGranted or onPermissionsDenied.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // finish does not end this method, so the font and pending launch code below still run.
        if (settings.shouldExit(this)) {
            finish();
        }

        // Read again, as settings may have changed it. Each font size step adds a tenth to the
        // scale, so 2 gives 1.2, 5 gives 1.5 and 10 gives 2.0.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.rvrteoTzobc)));
        settings.applyFontScale(this, getResources().getConfiguration(), (10 + fontSize) / 10f);

        // pendingLaunch is null once it has been used or after onDestroy, and "" means nothing is
        // pending. An unknown name leaves intent null, so both the field and "ExtraData" stay set
        // and are checked again on every resume.
        if (pendingLaunch != null) {
            if (!pendingLaunch.equals("")) {

                Intent intent = null;

                switch (pendingLaunch) {
                    case "Settings":
                        intent = new Intent(appContext, ForsooHolof.class);
                        break;
                    case "Random":
                        intent = new Intent(appContext, VucgyCarrie.class);
                        break;
                    case "Daily":
                        // Opens VucgyCarrie. With a saved daily verse its fields go along as
                        // extras, with v_number parsed to int here, unlike the menu path, which
                        // passes it as a string. An empty list opens the screen with no extras.
                        intent = new Intent(appContext, VucgyCarrie.class);

                        ArrayList<String> listVal = settings.getStringList(appContext, "dailyVerse");

                        if (listVal.size() > 0) {
                            int c_quant = Integer.parseInt(listVal.get(0));
                            String v_text = listVal.get(1);
                            int b_id = Integer.parseInt(listVal.get(2));
                            String b_name = listVal.get(3);
                            int v_number = Integer.parseInt(listVal.get(4));
                            int c_number = Integer.parseInt(listVal.get(5));
                            int imgBg = Integer.parseInt(listVal.get(7));

                            intent.putExtra("ChapQuant", c_quant);
                            intent.putExtra("v_text", v_text);
                            intent.putExtra("b_name", b_name);
                            intent.putExtra("v_number", v_number);
                            intent.putExtra("c_number", c_number);
                            intent.putExtra("b_id", b_id);
                            intent.putExtra("imgBg", imgBg);
                            intent.putExtra("lgyjdiHolin", "Daily");
                        }
                        break;
                    case "Remember":
                        // Opens the chapter at the book, chapter and verse stored under
                        // "rememberVerse", which uses the same index layout as the daily verse;
                        // indexes 1 and 7 are not read.
                        intent = new Intent(appContext, ChapterActivity.class);

                        ArrayList<String> listValPush = settings.getStringList(appContext, "rememberVerse");
                        if (listValPush.size() > 0) {
                            int c_quant = Integer.parseInt(listValPush.get(0));
                            int b_id = Integer.parseInt(listValPush.get(2));
                            String b_name = listValPush.get(3);
                            int c_number = Integer.parseInt(listValPush.get(5));
                            int v_number = Integer.parseInt(listValPush.get(4));

                            intent.putExtra("Book", b_id);
                            intent.putExtra("Chap", c_number);
                            intent.putExtra("Ver", v_number);
                            intent.putExtra("ChapQuant", c_quant);
                            intent.putExtra("BookName", b_name);
                            intent.putExtra("Daily", 0);
                            intent.putExtra("lgyjdiHolin", "Remember");
                        }
                        break;
                    case "Favorites":
                        intent = new Intent(appContext, EvilmerDefeate.class);
                        break;
                    case "Notes":
                        intent = new Intent(appContext, CovenaEleada.class);
                        break;
                }

                if (intent != null) {
                    // Cleared before the start so that a later resume, such as returning from the
                    // opened screen, does not open it again. FLAG_ACTIVITY_NEW_TASK is added to
                    // each such intent.
                    pendingLaunch = null;
                    prefs.edit().putString("ExtraData", "").apply();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The same exit check as onResume, run earlier on every start.
        if (settings.shouldExit(this)) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or closed cursor is ignored and the adapter keeps the one it has. The cursor that
        // swapCursor returns is not closed here, so the loader keeps managing it.
        if (cursor != null) {
            if (!cursor.isClosed()) {
                bookAdapter.swapCursor(cursor);
                // The readers cross into the next book up to the whole Bible's count, whichever tab.
                Cursor books = getContentResolver().query(WkyxcCondemn.getInstance().booksUri, null, null, null, null);
                if (books != null) {
                    // "bookTotal" is the row count of the all-books URI, whichever tab was loaded;
                    // the extra cursor is closed right after counting.
                    prefs.edit().putInt("bookTotal", books.getCount()).apply();
                    books.close();
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the loader's cursor from the adapter and closes whatever swapCursor returns.
        if (bookAdapter != null) {
            Cursor cursor = bookAdapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Both callbacks are empty, so a grant or a denial changes nothing on this screen.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Gives the chosen tab the highlight background and accent color and sets the other two to
     * white with no background. It then sets currentUri and queues a scroll to lastBook. An
     * unknown name, such as an old "lastTab" value, falls to the first tab. Nothing is reloaded
     * here: callers init or restart the loader afterwards.
     */
    public void highlightTab(String tab, GridView gridView) {
        switch (tab) {
            case "ybindingExpiati":
                secondTab.setBackgroundResource(R.drawable.affai_utens);
                thirdTab.setBackgroundResource(0);
                firstTab.setBackgroundResource(0);
                firstTab.setTextColor(Color.WHITE);
                thirdTab.setTextColor(Color.WHITE);
                secondTab.setTextColor(getResources().getColor(R.color.psmgaqPuttin));
                currentUri = WkyxcCondemn.getInstance().oldBooksUri;
                // Book ids above oldBooksEnd belong to the third tab, so the scroll starts at the
                // top. With oldBooksEnd 40, lastBook 12 scrolls to 12.
                if (lastBook > oldBooksEnd) {
                    scrollGridTo(gridView, 0);
                } else {
                    scrollGridTo(gridView, lastBook);
                }
                break;
            case "xmultipWizvu":
                thirdTab.setBackgroundResource(R.drawable.affai_utens);
                firstTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);
                firstTab.setTextColor(Color.WHITE);
                thirdTab.setTextColor(getResources().getColor(R.color.psmgaqPuttin));
                secondTab.setTextColor(Color.WHITE);
                currentUri = WkyxcCondemn.getInstance().newBooksUri;
                // The position is made relative to the third tab. With oldBooksEnd 40, lastBook 45
                // scrolls to 5, and lastBook 12 scrolls to 0.
                if (lastBook < oldBooksEnd) {
                    scrollGridTo(gridView, 0);
                } else {
                    // When lastBook equals oldBooksEnd, for example both 40, the second tab
                    // scrolls to 40 and this branch gets 40 - 40 = 0, so the third tab does not
                    // move.
                    scrollGridTo(gridView, lastBook - oldBooksEnd);
                }
                break;
            case "pcaptaiGrievou":
            default:
                firstTab.setBackgroundResource(R.drawable.affai_utens);
                thirdTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);
                firstTab.setTextColor(getResources().getColor(R.color.psmgaqPuttin));
                thirdTab.setTextColor(Color.WHITE);
                secondTab.setTextColor(Color.WHITE);
                currentUri = WkyxcCondemn.getInstance().booksUri;
                // The full list uses lastBook unchanged, so lastBook 45 scrolls to 45 and lastBook
                // 0 does not move the grid.
                scrollGridTo(gridView, lastBook);
                break;
        }
    }

}
