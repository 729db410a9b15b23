/*
 * Shows the verses stored under the highlights content URI as a list, queries them in the
 * background through a cursor loader with id 112, and lets the user act on each verse. onCreate
 * builds the list with a non-selectable title header, a loading overlay and a cursor adapter whose
 * getView re-styles every row from the mark, bis and libro columns. onLoadFinished hands the
 * cursor to the adapter and hides the overlay, and the favorite, mark and item-click paths restart
 * that same loader so the list is queried again. A long press or a row's menu button builds the
 * context menu from the row's VerseHolder, and onContextItemSelected shares, copies, annotates or
 * unmarks that verse. The options menu opens the app's other screens.
 */
package revised.standard.version.catholic.edition.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import app.dialog.NoteDialog;

import adapter.VerseCursorAdapter;
import adapter.VerseCursorAdapter.VerseHolder;

import revised.standard.version.catholic.edition.RebekahEverlas;
import revised.standard.version.catholic.edition.BaseActivity;
import revised.standard.version.catholic.edition.BrotheTwelfth;
import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.fastedoverto.ForsooHolof;
import revised.standard.version.catholic.edition.fastedoverto.WkyxcCondemn;
import revised.standard.version.catholic.edition.forwaleast.CovenaEleada;
import revised.standard.version.catholic.edition.forwaleast.EvilmerDefeate;
import revised.standard.version.catholic.edition.forwaleast.SubscriptionActivity;

public class HighlightedActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private ListView listView;
    /**
     * Fill used for unmarked rows. getView paints them with it and onCreateContextMenu compares a
     * row's background against it to tell marked from unmarked, so both places must use this one
     * value.
     */
    private int backgroundColor;
    private TextView tituloBarraAccion;
    private ViewGroup contentView;
    private RelativeLayout loadingPanel;
    private AppCompatActivity activity;
    private int initialVerse;
    private int fontSize;
    /**
     * Shared by getView, onContextItemSelected and onDestroy; it holds whichever cursor the
     * adapter returned last, and that is the one closed in onDestroy.
     */
    private Cursor cursor;
    private VerseCursorAdapter adapter;
    /**
     * Holder of the row that getView bound last; it is overwritten on each bind and only cleared
     * in onDestroy.
     */
    private VerseHolder currentHolder;
    /**
     * Set as soon as the note dialog is opened from the context menu, whether or not a note is
     * saved; onDestroy closes NoteDialog only when it is set.
     */
    private boolean noteWasChanged;
    /**
     * Used both as the query URI for the loader and as the URI notified after a mark is cleared.
     */
    private final Uri verseUri = WkyxcCondemn.getInstance().highlightsUri;
    /**
     * Cursor columns paired by index with viewIds below, so the two arrays must keep the same
     * length and order.
     */
    String[] columnNames = new String[]{"texto", "numero", "capitulo"};
    int[] viewIds = new int[]{R.id.oseconAnswe, R.id.isightSackcl, R.id.ghusbandImmedia};

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or sort order is given, so every column comes back, including
        // mark, bis and libro that getView reads by name, in the provider's default order.
        return new CursorLoader(this.appContext, this.verseUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The overlay is hidden before the checks, so it goes away even when no usable cursor
        // arrives.
        this.loadingPanel.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed()) {
            this.adapter.swapCursor(data);

            // An empty result still reaches the adapter; the long snackbar is the only sign that
            // there are no rows.
            if (data.getCount() == 0) {
                this.settings.showSnackbar(this.appContext, contentView, String.valueOf(this.getResources().getText(R.string.zproselyRefrai)), "LONG", 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // info.position counts the header view added in onCreate, while the cursor does not.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int pos = info.position;
        cursor = adapter.getCursor();
        // the first list row is the header view
        cursor.moveToPosition(pos - 1);
        // An empty cursor has no verse to act on, so the default handling runs.
        if (cursor.getCount() == 0) {
            return super.onContextItemSelected(item);
        }
        if (cursor == null) {
            return super.onContextItemSelected(item);
        }

        // The row's views come from the holder getView stored as its tag, so the strings below are
        // what the row displays after getView rewrote them: the book name, a chapter such as "12:"
        // and the formatted verse text.
        VerseHolder holder = (VerseHolder) ((LinearLayout) info.targetView).getTag();

        TextView verseNumV = holder.verseNumber;
        TextView chapterV = holder.chapterNumber;
        TextView verseV = holder.verseView;
        TextView commentV = holder.commentView;
        TextView footerV = holder.footerView;
        TextView bookV = holder.bookView;

        // info.id is the adapter's row id; it serves as the verse key for toggleFavorite, setMark
        // and the note dialog, where it must parse as an int.
        final String Ver = String.valueOf(info.id);
        final String verseNum = String.valueOf(verseNumV.getText());
        // getView shows the chapter number with a trailing colon, so it is stripped here. For
        // example, "12:" becomes "12", which the image share later passes to Integer.parseInt.
        final String chapterNum = String.valueOf(chapterV.getText()).replace(":", "");
        final String Tex = String.valueOf(verseV.getText());
        final String Boo = String.valueOf(bookV.getText());
        final String Com = String.valueOf(commentV.getText());
        final String Foo = String.valueOf(footerV.getText());
        // Three share texts from the same parts, one per target: "FB" for the share dialog,
        // "Other" for the system chooser and for copying, "WA" for the WhatsApp item.
        final String Shar = settings.buildShareText(this.appContext, "FB", Boo, chapterNum, verseNum, Tex);
        final String ShareOther = settings.buildShareText(this.appContext, "Other", Boo, chapterNum, verseNum, Tex);
        final String ShareW = settings.buildShareText(this.appContext, "WA", Boo, chapterNum, verseNum, Tex);

        int id = item.getItemId();
        if (id == R.id.fav) {
            // The boolean from toggleFavorite picks which snackbar appears; the restart then
            // re-queries with the same loader id 112 so the rows are bound again.
            if (this.ads.toggleFavorite(Ver)) {
                this.settings.showSnackbar(this.appContext, contentView, String.valueOf(this.getResources().getText(R.string.dpqmyxEyes)), "SHORT", 1);
            } else {
                this.settings.showSnackbar(this.appContext, contentView, String.valueOf(this.getResources().getText(R.string.ejehozaDinha)), "SHORT", 1);
            }
            LoaderManager.getInstance(this.activity).restartLoader(112, null, this);
            return true;
        } else if (id == R.id.share) {
            // Plain text sent through the system chooser, with a subject taken from a string
            // resource.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.rhealthMoabit));
            sendIntent.putExtra(Intent.EXTRA_TEXT, ShareOther);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.pstrangeTeach)));
            return true;
        } else if (id == R.id.whats) {
            // When isWhatsAppAvailable is false nothing is sent, yet the item is still consumed by
            // returning true.
            if (settings.isWhatsAppAvailable(this.appContext)) {
                try {
                    if (analytics != null) {
                        analytics.logEvent(this.appContext, "Chapter", "Menu", "Whatsapp");
                    }
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setPackage("com.whatsapp");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, ShareW);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    // no WhatsApp activity handles the intent
                }
            }
            return true;
        } else if (id == R.id.face) {
            if (analytics != null) {
                analytics.logEvent(this.appContext, "Chapter", "Menu", "Facebook");
            }
            // The quote is the "FB" share text and the link is the app's store page, built twice
            // from getPackageName() inside a URL-encoded referrer.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(Shar)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                    .build();
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.show(content);
            return true;
        } else if (id == R.id.note) {
            // Integer.parseInt throws if the row id text is not numeric; the flag below makes
            // onDestroy close the dialog.
            NoteDialog.INSTANCE.showNoteDialog(this.appContext, Integer.parseInt(Ver), 3);
            noteWasChanged = true;
            return true;
        } else if (id == R.id.copy) {
            // Copies the "Other" share text under the app name label; with no clipboard service
            // nothing is copied and no snackbar shows.
            ClipboardManager aClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (null != aClipboard) {
                ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), ShareOther);
                aClipboard.setPrimaryClip(clipData);
                this.settings.showSnackbar(this.appContext, contentView, String.valueOf(this.getResources().getText(R.string.dothersCourte)), "SHORT", 0);
            }
            return true;
        } else if (id == R.id.copycom) {
            // Only a non-empty commentary is copied; onCreateContextMenu also hides this item when
            // the commentary is empty.
            if (Com.equals("") == false) {
                ClipboardManager aClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (null != aClipboard) {
                    ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), Com);
                    aClipboard.setPrimaryClip(clipData);
                    this.settings.showSnackbar(this.appContext, contentView, String.valueOf(this.getResources().getText(R.string.dothersCourte)), "SHORT", 0);
                }
            }
            return true;
        } else if (id == 7777) {
            ClipboardManager aClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (null != aClipboard) {
                ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), Foo);
                aClipboard.setPrimaryClip(clipData);
                this.settings.showSnackbar(this.appContext, contentView, String.valueOf(this.getResources().getText(R.string.dothersCourte)), "SHORT", 0);
            }
            return true;
        } else if (id == R.id.mark) {
            // Sets the mark to 0, the value getView treats as unmarked; the change is announced on
            // verseUri and the loader restarts so the list is queried again.
            this.ads.setMark(Ver, 0);
            this.settings.showSnackbar(this.appContext, contentView, String.valueOf(this.getResources().getText(R.string.xshovelsWnyim)), "SHORT", 0);

            appContext.getContentResolver().notifyChange(verseUri, null);
            LoaderManager.getInstance(this.activity).restartLoader(112, null, this);
            return true;
        } else if (id == R.id.share_as_img) {
            if (analytics != null) {
                analytics.logEvent(this.appContext, "Chapter", "Menu", "Share with img");
            }

            // The cursor was moved to pos - 1 above, so libro is read from the chosen row; the
            // text must parse as an int.
            int bookNumberSelected = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

            // Integer.parseInt(chapterNum) works only because the colon was stripped earlier:
            // "12:" becomes "12", which gives 12.
            settings.shareAsImage(this.appContext, "Verse", ads.getChapterCount(bookNumberSelected), Tex, Boo, verseNum, Integer.parseInt(chapterNum), bookNumberSelected, settings.getBgId(this.appContext));

            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hundr_champio);
        // Kept so the anonymous listeners created below can reach LoaderManager when they restart
        // the loader.
        this.activity = this;

        settings.applyWindowStyle(this.appContext, this.getWindow());

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {

            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater inflater = LayoutInflater.from(this);
            // The inflated custom view replaces the default title, which is switched off just
            // above.
            View customView = inflater.inflate(R.layout.nation_discern, null);

            tituloBarraAccion = customView.findViewById(R.id.kthirtDying);

            supportActionBar.setCustomView(customView);
            supportActionBar.setDisplayShowCustomEnabled(true);

        }

        RebekahEverlas.backPressCount = 0;

        if (analytics != null) {
            analytics.logScreen(this, "Highlighted");
        }

        tituloBarraAccion.setText(getResources().getString(R.string.lunleaveEndures));

        // Read here because getView passes RebekahEverlas.currentLanguage to formatText, so it
        // must be set before any row is drawn; "DEFAULT" is used when the key is absent.
        RebekahEverlas.currentLanguage = prefs.getString("hrepentAdjure", "DEFAULT");

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // forceLoad starts the query right away instead of waiting for the loader to be started.
        loaderManager.initLoader(112, null, this).forceLoad();

        this.backgroundColor = getResources().getColor(R.color.lsprinkPoor);

        this.contentView = (ViewGroup) findViewById(android.R.id.content);

        Bundle getBundle = this.getIntent().getExtras();
        if (getBundle != null) {
            // The "Ver" extra becomes the list position scrolled to once layout is done; when it
            // is absent or 0 no scroll happens.
            this.initialVerse = getBundle.getInt("Ver");
        }

        this.listView = (ListView) findViewById(R.id.unebuchaProsper);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The panel covers the whole content view until onLoadFinished makes it invisible.
        this.loadingPanel = new RelativeLayout(this);
        loadingPanel.setBackgroundColor(getResources().getColor(R.color.lsprinkPoor));

        //create the actual loading spinner.
        ProgressBar spinnerView = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        spinnerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        spinnerView.setIndeterminate(true);
        // setEmptyView only toggles the spinner's visibility; it is the panel below that actually
        // places it on screen.
        listView.setEmptyView(spinnerView);

        //center the progress bar inside the wrapper view.
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(100, 100);
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        //now, add everything together.
        this.loadingPanel.addView(spinnerView, progressBarParams);

        // Adding to android.R.id.content stacks the panel above the inflated layout rather than
        // inside the list.
        this.contentView.addView(loadingPanel);

        TextView tv2 = new TextView(this);
        tv2.setText(getResources().getString(R.string.lunleaveEndures));
        // setTextSize with no unit is in sp, while the padding goes through dpToPx to turn 15 dp
        // into pixels.
        tv2.setTextSize(34);
        tv2.setTextColor(getResources().getColor(R.color.vpbedRhcte));
        tv2.setPadding(settings.dpToPx(this.appContext, 15), settings.dpToPx(this.appContext, 15), 0, settings.dpToPx(this.appContext, 15));
        tv2.setGravity(Gravity.START);

        // A ListView needs AbsListView.LayoutParams on its headers; a newly created TextView has
        // none, so the first branch normally runs.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) tv2.getLayoutParams();
        if (params == null) {
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = AbsListView.LayoutParams.MATCH_PARENT;
            params.height = AbsListView.LayoutParams.WRAP_CONTENT;
        }
        tv2.setLayoutParams(params);
        // With isSelectable false the header cannot be chosen, but it still shifts every adapter
        // position by one, which is why onContextItemSelected uses pos - 1.
        this.listView.addHeaderView(tv2, null, false);

        // Starts with a null cursor; onLoadFinished supplies one. The values 2 and 1 are passed as
        // they stand.
        adapter = new VerseCursorAdapter(this, R.layout.azrika_tempest, null, this.columnNames, this.viewIds, 2, 1) {

            public View getView(final int position, View convertView, ViewGroup parent) {

                // super.getView binds the mapped columns first; everything below overrides that
                // binding for this row.
                View retval = super.getView(position, convertView, parent);

                currentHolder = (VerseHolder) retval.getTag();

                // Both shared fields are overwritten on every bind.
                cursor = this.getCursor();

                TextView verseV = currentHolder.verseView;
                TextView verseNumV = currentHolder.verseNumber;
                TextView chapterV = currentHolder.chapterNumber;
                TextView bookV = currentHolder.bookView;
                TextView commentV = currentHolder.commentView;
                TextView footerV = currentHolder.footerView;
                ImageView menuV = currentHolder.menuButton;
                ImageView shareV = currentHolder.shareButton;

                final String chapterNum = chapterV.getText().toString();
                final String verseNum = verseNumV.getText().toString();
                final String Tex = settings.formatText(verseV.getText().toString(), RebekahEverlas.currentLanguage);
                // Read through getCursor, relying on super.getView having moved the cursor to this
                // row.
                final String Mar = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                final String Bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                final int chapter = Integer.parseInt(chapterNum);
                final int verse = Integer.parseInt(verseNum);
                final int Lib = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // Lib_NewTest is used for the commentary and note lookups; Lib is used for the
                // book name, the chapter count and openChapter.
                final int Lib_NewTest = ads.getBookIndex(Lib);
                final String Boo = ads.getBookName(Lib);

                // Tex has been through formatText and is parsed as HTML before display.
                verseV.setText(Html.fromHtml(Tex));
                bookV.setText(Boo);
                chapterV.setText(String.format("%s:", chapterNum));

                // A "mark" value of "0" means unmarked, and the row gets backgroundColor. The
                // context menu compares against that exact color, so any other value must give a
                // different background.
                if (!Mar.equals("0")) {
                    // For example, Mar "3" becomes getMarkColorName(3), which getColorFromName
                    // turns into the row color; only when modType is 2 are the icons and labels
                    // recolored too.
                    retval.setBackgroundColor(settings.getColorFromName(appContext, settings.getMarkColorName(Integer.parseInt(Mar))));
                    if (prefs.getInt("modType", 1) == 2) {
                        shareV.setColorFilter(appContext.getResources().getColor(R.color.xsimonAppoint));
                        menuV.setColorFilter(appContext.getResources().getColor(R.color.psmgaqPuttin));
                        chapterV.setTextColor(appContext.getResources().getColor(R.color.psmgaqPuttin));
                        verseNumV.setTextColor(appContext.getResources().getColor(R.color.psmgaqPuttin));
                        bookV.setTextColor(appContext.getResources().getColor(R.color.psmgaqPuttin));
                    }
                } else {
                    retval.setBackgroundColor(backgroundColor);
                    shareV.setColorFilter(appContext.getResources().getColor(R.color.vshutBorro));
                    menuV.setColorFilter(appContext.getResources().getColor(R.color.vpbedRhcte));
                    chapterV.setTextColor(appContext.getResources().getColor(R.color.xsimonAppoint));
                    verseNumV.setTextColor(appContext.getResources().getColor(R.color.xsimonAppoint));
                    bookV.setTextColor(appContext.getResources().getColor(R.color.xsimonAppoint));
                }

                // Only a bis value of "1" gives italics; any other value resets the typeface to
                // normal, which matters for recycled rows.
                verseV.setTypeface(null, Bis.equals("1") ? Typeface.ITALIC : Typeface.NORMAL);

                // The commentary shows only when the resource flag is "1" and the lookup is
                // non-null; hidden commentary is cleared to "" so the context menu hides the
                // copy-commentary item.
                if (getResources().getString(R.string.xplunderSuppli).equals("1")) {
                    String com = ads.getCommentary(Lib_NewTest, chapter, verse);
                    if (com != null) {
                        commentV.setVisibility(View.VISIBLE);
                        commentV.setText(Html.fromHtml(com));
                    } else {
                        commentV.setVisibility(View.GONE);
                        commentV.setText("");
                    }
                } else {
                    commentV.setVisibility(View.GONE);
                    commentV.setText("");
                }

                // Only the part before the first "|" is shown: "a|b|c" shows "a", and text without
                // "|" shows whole.
                if (getResources().getString(R.string.econgregPomegra).equals("1")) {
                    String foo = ads.getNoteSummary(Lib_NewTest, chapter, verse);
                    if (foo != null) {
                        footerV.setVisibility(View.VISIBLE);
                        footerV.setText(foo.split("\\|")[0]);
                    } else {
                        footerV.setVisibility(View.GONE);
                        footerV.setText("");
                    }
                } else {
                    footerV.setVisibility(View.GONE);
                }

                // Tapping the row opens the chapter at this verse, passing the book's chapter
                // count and "Mark" as the last argument.
                retval.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            settings.openChapter(appContext, Boo, chapter, Lib, verse, ads.getChapterCount(Lib), 0, "Mark");
                    }
                });

                menuV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's menu button opens the context menu from the button view
                        // instead of a long press.
                        openContextMenu(v);
                    }
                });

                shareV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share button skips the context menu and builds the "FB" text from
                        // the formatted verse text.
                        final String Shar = settings.buildShareText(appContext, "FB", Boo, chapterNum, verseNum, Tex);
                        if (analytics != null) {
                            analytics.logEvent(appContext, "Verse", "Menu", "Facebook");
                        }

                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(Shar)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(HighlightedActivity.this);
                        shareDialog.show(content);
                    }
                });

                return retval;
            }

        };
        // Registered so that a long press on a row calls onCreateContextMenu and then
        // onContextItemSelected.
        this.registerForContextMenu(this.listView);
        listView.setAdapter(adapter);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                view.setSelected(true);
                // Every item click re-queries the highlights through the same loader id 112.
                LoaderManager.getInstance(activity).restartLoader(112, null, HighlightedActivity.this);
            }
        });

        if (this.initialVerse != 0) {
            // Posting delays setSelection until the list has been laid out; the position counts
            // the header row.
            this.listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(initialVerse);
                }
            });
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        this.getMenuInflater().inflate(R.menu.middle_apostle, menu);

        MenuItem menuItem0 = menu.findItem(R.id.fav);
        MenuItem menuItem4 = menu.findItem(R.id.mark);
        MenuItem menuItem5 = menu.findItem(R.id.listen);
        MenuItem menuItem6 = menu.findItem(R.id.whats);
        MenuItem menuItem7 = menu.findItem(R.id.note);
        MenuItem menuItem8 = menu.findItem(R.id.copycom);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        LinearLayout rowV = (LinearLayout) info.targetView;
        VerseHolder holder = (VerseHolder) rowV.getTag();

        TextView commentV = holder.commentView;
        TextView footerV = holder.footerView;

        final String Ver = String.valueOf(info.id);
        final String Com = String.valueOf(commentV.getText());
        final String Foo = String.valueOf(footerV.getText());

        // The listen item is always hidden on this screen.
        menuItem5.setVisible(false);

        // The copy-commentary item is hidden when commentary is disabled, empty, or equal to the
        // dothersCourte text.
        if (getResources().getString(R.string.xplunderSuppli).equals("0")) {
            menuItem8.setVisible(false);
        }
        if (Com.equals("") || Com.contentEquals(appContext.getResources().getText(R.string.dothersCourte))) {
            menuItem8.setVisible(false);
        }

        // The note item is hidden when notes are disabled; otherwise a footer with text other than
        // eraphaelForgive retitles it and adds item 7777 at order 9, which copies that footer.
        if (getResources().getString(R.string.econgregPomegra).equals("0")) {
            menuItem7.setVisible(false);
        } else {
            if (!Foo.equals("") && !Foo.contentEquals(appContext.getResources().getText(R.string.eraphaelForgive))) {
                menuItem7.setTitle(getResources().getText(R.string.vwellsTonv));
                menu.add(0, 7777, 9, appContext.getResources().getText(R.string.obaciqAwjnh));
            }
        }

        // Shown or hidden each time, matching the availability check the WhatsApp branch repeats
        // before sending.
        menuItem6.setVisible(settings.isWhatsAppAvailable(this.appContext));

        // The title changes only when the verse is already a favorite; otherwise the inflated
        // title stays.
        if (this.ads.isFavorite(Ver)) {
            menuItem0.setTitle(getResources().getText(R.string.ynjqxtAiecg));
        }
        // The cast holds because getView always sets the row background with setBackgroundColor. A
        // row whose background is exactly backgroundColor is an unmarked verse ("mark" equal to
        // "0"), and the mark item's title is chosen from that.
        int color = ((ColorDrawable) rowV.getBackground()).getColor();
        if (color == this.backgroundColor) {
            menuItem4.setTitle(getResources().getText(R.string.jchrysolNican));
        } else {
            menuItem4.setTitle(getResources().getText(R.string.acisternVxekb));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Turns on dividers between the menu's item groups.
        MenuCompat.setGroupDividerEnabled(menu, true);

        getMenuInflater().inflate(R.menu.thund_wonder, menu);

        MenuItem vertex = menu.findItem(R.id.menu_high);
        MenuItem dove = menu.findItem(R.id.menu_store);
        MenuItem ring = menu.findItem(R.id.menu_video);

        // The store and video items appear only when their feature checks pass; the highlights
        // item is always hidden.
        if (!settings.isFeatureEnabled(this.appContext, "str")) {
            dove.setVisible(false);
        }

        if (!settings.isFeatureEnabled(this.appContext, "vid")) {
            ring.setVisible(false);
        }

        vertex.setVisible(false);

        // Returning true makes the menu display.
        return true;
    }

    @Override
    public void onDestroy() {
        // Releases in order: detach the cursor from the adapter, close the shared cursor, detach
        // the adapter, drop the holder, then close the note dialog if it was opened.
        super.onDestroy();

        if (this.adapter != null) {
            this.adapter.swapCursor(null);
        }
        if (this.cursor != null) {
            this.cursor.close();
        }
        if (this.listView != null) {
            this.listView.setAdapter(null);
        }
        if (this.currentHolder != null) {
            this.currentHolder = null;
        }
        if (this.noteWasChanged) {
            NoteDialog.INSTANCE.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Each branch logs a "High menu" click when analytics is non-null, then opens the matching
        // screen.
        if (id == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(this.appContext, "High menu", "Click", "Favorites");
            }
            startActivity(new Intent(this, EvilmerDefeate.class));
            return true;
        } else if (id == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(this.appContext, "High menu", "Click", "Notes");
            }
            startActivity(new Intent(this, CovenaEleada.class));
            return true;
        } else if (id == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(this.appContext, "High menu", "Click", "Feedback");
            }
            // message/rfc822 limits the chooser to mail apps; the subject ends with the package
            // name.
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{this.getResources().getString(R.string.hramothRepmw)});
            email.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.pexposedSheep) + ": " + this.getPackageName());
            email.setType("message/rfc822");
            startActivity(Intent.createChooser(email, this.getResources().getString(R.string.sweightUnmoved)));
            return true;
        } else if (id == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(this.appContext, "High menu", "Click", "Settings");
            }
            startActivity(new Intent(this, ForsooHolof.class));
            return true;
        } else if (id == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(this.appContext, "High menu", "Click", "Store");
            }
            settings.openFeature(this.appContext, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(this.appContext, "High menu", "Click", "Video");
            }
            settings.openFeature(this.appContext, "vid");
            return true;
        } else if (id == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(this.appContext, "High menu", "Click", "Remove ads");
            }
            // When either string resource is empty the item is consumed without opening anything.
            if (appContext.getResources().getString(R.string.nswaddliXayuo).equals("") || appContext.getResources().getString(R.string.hvrhybDoings).equals("")) {
                return true;
            } else {
                startActivity(new Intent(this, SubscriptionActivity.class));
                return true;
            }
        } else if (id == R.id.menu_home) {
            if (analytics != null) {
                analytics.logEvent(this.appContext, "High menu", "Click", "Home");
            }
            startActivity(new Intent(this, BrotheTwelfth.class));
            return true;
        } else if (id == android.R.id.home) {
            // Goes back first and then also lets the base class handle the same item.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again, as settings may have changed it. Each step adds a tenth to the scale: 0
        // gives 1.0, 3 gives 1.3 and 10 gives 2.0.
        this.fontSize = prefs.getInt("fontSize", Integer.parseInt(this.appContext.getString(R.string.rvrteoTzobc)));
        float fontScale = (10 + this.fontSize) / 10f;
        this.settings.applyFontScale(this, this.getResources().getConfiguration(), fontScale);
        // ExtraData is reset to "" on every resume.
        this.prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (this.adapter != null) {
            // swapCursor(null) returns the cursor the adapter held, which is closed here because
            // the loader is dropping its data.
            Cursor cursor = this.adapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
