/*
 * Lists the user's favorite verses from a cursor loader over the favorites URI, with a large title
 * header and a progress overlay shown until the first load finishes. The adapter binds each row
 * from the cursor and, when string resources enable them, shows a note and the first commentary
 * segment; the row's buttons open the verse, the context menu or a link share. The context menu
 * and a color bottom sheet act on one verse. Marking first stores that verse's details in shared
 * preferences, and tinstrJdfy reads them back when a sheet button is pressed. After favorite, mark
 * or sheet actions the loader manager is called again with id 112, and onLoadFinished swaps the
 * new cursor into the adapter.
 */
package revised.standard.version.catholic.edition.forwaleast;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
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
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapter.VerseCursorAdapter;
import app.dialog.NoteDialog;

import revised.standard.version.catholic.edition.BaseActivity;
import revised.standard.version.catholic.edition.BrotheTwelfth;
import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.RebekahEverlas;
import revised.standard.version.catholic.edition.activities.HighlightedActivity;
import revised.standard.version.catholic.edition.fastedoverto.ForsooHolof;
import revised.standard.version.catholic.edition.fastedoverto.WkyxcCondemn;

public class EvilmerDefeate extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Parallel to viewIds: the column at index i is bound into the view at index i, so "numero"
	 * fills R.id.isightSackcl. getView reads the chapter and verse numbers back from those views,
	 * so the two arrays must stay in step.
	 */
	String[] columnNames = { "texto", "numero", "capitulo" };
	int[] viewIds = { R.id.oseconAnswe, R.id.isightSackcl, R.id.ghusbandImmedia };
    /**
     * Background for unmarked rows. onCreateContextMenu compares a row's background against it to
     * tell marked rows apart, and tinstrJdfy falls back to it when no prior color was saved.
     */
    private int backgroundColor;
    private ListView listView;
    private VerseCursorAdapter adapter;
    private RelativeLayout loadingLayout;
    private ViewGroup contentView;
    /**
     * Shared cursor reference: getView and onContextItemSelected both reassign it from the
     * adapter, and onDestroy closes it.
     */
    private Cursor cursor;
    private AppCompatActivity activity;
    private TextView titleView;
    /**
     * Holder of the most recently bound row; onDestroy drops the reference.
     */
    private VerseCursorAdapter.VerseHolder holder;
    /**
     * List position to scroll to, taken from the "Ver" extra. Zero means no scroll, and the count
     * includes the header at position 0.
     */
    private int verseIndex;
    /**
     * At most one open sheet is referenced. onPause, onDestroy and tinstrJdfy each dismiss it,
     * cancel it and null it.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Set whenever the note dialog is opened, so that onDestroy closes NoteDialog.INSTANCE only in
     * that case.
     */
    private boolean notesChanged;
    /**
     * Read in every onResume and turned into a font scale there.
     */
    private int fontSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stron_prospe);
        RebekahEverlas.backPressCount = 0;
        activity = this;
        settings.applyWindowStyle(appContext, getWindow());
        ActionBar actionBar = getSupportActionBar();

        if(actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            // Custom title layout, inflated without a parent. titleView is taken from it and is
            // assigned nowhere else.
            final View mCustomView = inflater.inflate(R.layout.nation_discern, null);
            titleView = mCustomView.findViewById(R.id.kthirtDying);
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);

        }

        if(analytics!=null)
            analytics.logScreen(this, "Favorites");

        titleView.setText(getResources().getString(R.string.preproacZskfr));
        // Static language code with a "DEFAULT" fallback. getView passes it to formatVerseText for
        // every row.
        RebekahEverlas.currentLanguage = prefs.getString("hrepentAdjure","DEFAULT");

        // Loader id 112 with this activity as callbacks. Every later reload call uses the same id
        // and callbacks, so results always arrive in onLoadFinished.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        // Cached once because getView, the context menu and tinstrJdfy all compare against or
        // animate to this value.
        backgroundColor = getResources().getColor(R.color.lsprinkPoor);
        contentView =  findViewById(android.R.id.content);

        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            verseIndex = extras.getInt("Ver");
        }

        listView = findViewById(R.id.unebuchaProsper);
        // Single choice lets the onItemClick handler keep one row selected at a time.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Overlay in the list's background color that covers the screen until onLoadFinished makes
        // it invisible.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.lsprinkPoor));
        final ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The same progress bar also serves as the list's empty view while no rows are present.
        listView.setEmptyView(progressBar);
        // RelativeLayout.LayoutParams takes pixels, so the spinner is 100 by 100 px, centered in
        // the overlay.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, params);
        // Added to android.R.id.content after setContentView, so the overlay is drawn above the
        // inflated layout.
        contentView.addView(loadingLayout);

        TextView bookName=new TextView(this);
        bookName.setText(getResources().getString(R.string.preproacZskfr));
        // The single-argument setTextSize uses sp, giving a 34 sp title.
        bookName.setTextSize(34);
        bookName.setTextColor(getResources().getColor(R.color.vpbedRhcte));
        bookName.setPadding(settings.dpToPx(appContext,15),settings.dpToPx(appContext,15),0, settings.dpToPx(appContext,15));
        bookName.setGravity(Gravity.START);
        // A freshly created TextView has no layout params, so this normally takes the else branch.
        // List children need AbsListView.LayoutParams.
        AbsListView.LayoutParams lParams = (AbsListView.LayoutParams) bookName.getLayoutParams();
        if(lParams != null) {
            lParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            lParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        bookName.setLayoutParams(lParams);
        // Header added with isSelectable false. It sits at list position 0, so every adapter
        // position is one greater than its cursor row, which is why onContextItemSelected
        // subtracts one.
        listView.addHeaderView(bookName,null,false);


        // Created without a cursor. onLoadFinished supplies one through swapCursor, and until then
        // the list shows only the header and the empty view.
        adapter = new VerseCursorAdapter(this, R.layout.azrika_tempest, null, columnNames, viewIds, 0, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Overwrites the shared cursor field. The reads of "mark" and "libro" below rely
                // on super.getView having left this cursor on the row being bound.
                cursor = getCursor();
                View row = super.getView(position, convertView, parent);
                // Each row carries its VerseHolder as its tag. The context menu later recovers the
                // same holder from the long-pressed row.
                holder = (VerseCursorAdapter.VerseHolder) row.getTag();
                final TextView text = holder.verseText;
                final TextView verseNumber = holder.verseNumber;
                final TextView chapterNumber = holder.chapterNumber;
                final TextView bookName = holder.bookName;
                final TextView noteText = holder.noteText;
                TextView commentText = holder.commentText;

                final ImageView menu = holder.menuButton;
                ImageView share = holder.shareButton;
                // Chapter and verse come from the text just bound from "capitulo" and "numero".
                // parseInt below throws if either is not numeric.
                final String chapter = chapterNumber.getText().toString();
                final String verse = verseNumber.getText().toString();
                final String verseText = settings.formatText(text.getText().toString(),RebekahEverlas.currentLanguage);
                // A "mark" value of "0" means unmarked; any other value must parse as an int and
                // is mapped to a color key.
                final String colorId = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                final int capitulo = Integer.parseInt(chapter);
                final int verseNum = Integer.parseInt(verse);
                final int libro = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // "libro" is parsed once and used both for the ads lookups of index, name and
                // short name and for openVerse.
                final int idLibro = ads.getBookIndex(libro);
                final String nombreLibro = ads.getBookName(libro);
                // The verse is first formatted for the current language, then rendered as HTML, so
                // markup in the stored text is shown styled.
                text.setText(Html.fromHtml(verseText));
                bookName.setText(nombreLibro);
                // A chapter of "3" is shown as "3:". onContextItemSelected strips the colon again
                // before parsing it.
                chapterNumber.setText(String.format("%s:", chapter));
                final int markId = Integer.parseInt(colorId);
                // Rows are recycled, so the unmarked branch resets every icon and label color. The
                // marked branch recolors them only when modType is 2 (default 1) and otherwise
                // leaves whatever the recycled row had.
                if (!colorId.equals("0")) {
                    row.setBackgroundColor(settings.getColorFromName(appContext, settings.getMarkColorName(markId)));
                    if (prefs.getInt("modType", 1) == 2) {

                        share.setColorFilter(appContext.getResources().getColor(R.color.xsimonAppoint));
                        menu.setColorFilter(appContext.getResources().getColor(R.color.psmgaqPuttin));
                        chapterNumber.setTextColor(appContext.getResources().getColor(R.color.psmgaqPuttin));
                        verseNumber.setTextColor(appContext.getResources().getColor(R.color.psmgaqPuttin));
                        bookName.setTextColor(appContext.getResources().getColor(R.color.psmgaqPuttin));


                    }
                } else {
                    row.setBackgroundColor(backgroundColor);
                    share.setColorFilter(appContext.getResources().getColor(R.color.vshutBorro));
                    menu.setColorFilter(appContext.getResources().getColor(R.color.vpbedRhcte));
                    chapterNumber.setTextColor(appContext.getResources().getColor(R.color.xsimonAppoint));
                    verseNumber.setTextColor(appContext.getResources().getColor(R.color.xsimonAppoint));
                    bookName.setTextColor(appContext.getResources().getColor(R.color.xsimonAppoint));
                }
                // Notes are looked up only when this resource is "1". The note text is cleared
                // whenever it is hidden, because onCreateContextMenu decides on the copy item from
                // this view's text.
                boolean isNotes = getResources().getString(R.string.xplunderSuppli).equals("1");

                if (isNotes) {

                    final String note = ads.getCommentary(idLibro, capitulo, verseNum);

                    if (note != null) {
                        noteText.setVisibility(View.VISIBLE);
                        noteText.setText(Html.fromHtml(note));
                    } else {
                        noteText.setVisibility(View.GONE);
                        noteText.setText("");
                    }

                } else {
                    noteText.setVisibility(View.GONE);
                    noteText.setText("");
                }
                // Commentary is shown only when this resource is "1". Only the part before the
                // first "|" is displayed: "abc|def" shows "abc", and text without "|" is shown
                // whole.
                boolean isCommentsEnabled = getResources().getString(R.string.econgregPomegra).equals("1");

                if (isCommentsEnabled) {
                    final String comment = ads.getNoteSummary(idLibro, capitulo, verseNum);

                    if (comment != null) {
                        commentText.setVisibility(View.VISIBLE);
                        final String[] val = comment.split("\\|");
                        commentText.setText(val[0]);
                    } else {
                        commentText.setVisibility(View.GONE);
                        commentText.setText("");
                    }

                } else {
                    commentText.setVisibility(View.GONE);
                }


                // Tapping the row opens this verse through settings.openVerse, passing source
                // "Fav" and 0 along with the book, chapter and verse numbers.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        settings.openChapter(appContext, nombreLibro, capitulo, libro, verseNum, ads.getChapterCount(libro),0,"Fav");

                    }
                });

                // The row's menu button hands itself to openContextMenu, which leads to
                // onCreateContextMenu below.
                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Share text uses the "FB" channel. The link points to the app's store
                        // page, built from getPackageName for both the id and the referrer term.
                        final String shareText = settings.buildShareText(appContext, "FB", nombreLibro, chapter, verse, verseText);
                        analytics.logEvent(appContext, "Verse", "Menu", "Facebook");

                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(shareText)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog dialog = new ShareDialog(EvilmerDefeate.this);
                        dialog.show(content);
                    }
                });

                return row;
            }
        };

        // Registering the list makes a long press on any row raise the context menu.
        registerForContextMenu(listView);

        listView.setAdapter(adapter);
        // Selecting a row marks it selected and calls the loader manager again with the same id
        // 112 and callbacks.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                view.setSelected(true);
                LoaderManager.getInstance(activity).restartLoader(112, null, EvilmerDefeate.this);
            }
        });
        // Posted to the list's queue so the selection runs after onCreate has finished setting up
        // the list. The index counts the header as position 0.
        if (verseIndex != 0){
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(verseIndex);
                }
            });
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {


        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        // The inflated menu is then trimmed and retitled for the long-pressed row.
        inflater.inflate(R.menu.middle_apostle, menu);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem copycom = menu.findItem(R.id.copycom);
        MenuItem listen2 = menu.findItem(R.id.listen);

        // The cast assumes the menu came from the registered list. targetView is the row, whose
        // tag is the holder set in getView.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout root = (LinearLayout) info.targetView;

        VerseCursorAdapter.VerseHolder object = (VerseCursorAdapter.VerseHolder) root.getTag();
        TextView noteText = object.noteText;
        TextView commentText = object.commentText;

        // The adapter's row id, used as the verse id for favorite lookup here and for the actions
        // in onContextItemSelected.
        final String verseId = String.valueOf(info.id);


        final String note2 = String.valueOf(noteText.getText());
        final String comment = String.valueOf(commentText.getText());

        // The listen item is always hidden on this screen.
        listen2.setVisible(false);

        // The copy-note item needs notes enabled, plus a note text that is neither empty nor equal
        // to the copied-message string.
        if(getResources().getString(R.string.xplunderSuppli).equals("0")){
            copycom.setVisible(false);
        }
        if(note2.equals("") || note2.contentEquals(appContext.getResources().getText(R.string.dothersCourte))){
            copycom.setVisible(false);
        }
        // The note item is hidden when the commentary flag is "0". When commentary text is
        // present, the note item is retitled and item 7777 is added with order 9, handled in
        // onContextItemSelected.
        if(getResources().getString(R.string.econgregPomegra).equals("0")){
            note.setVisible(false);
        }else if(!comment.equals("") && !comment.contentEquals(appContext.getResources().getText(R.string.eraphaelForgive))){
            note.setTitle(getResources().getText(R.string.vwellsTonv));
            // Extra item for copying the commentary
            menu.add(0, 7777, 9, appContext.getResources().getText(R.string.obaciqAwjnh));
        }
        // The item is shown only when settings.isWhatsAppAvailable reports the app present.
        whats.setVisible(settings.isWhatsAppAvailable(appContext));

        // The favorite item is retitled when ads.isFavorite reports this verse id as favorited.
        if (ads.isFavorite(verseId)) {
            fav.setTitle(getResources().getText(R.string.ynjqxtAiecg));
        }
        final LinearLayout row = (LinearLayout) info.targetView;
        // The cast holds because getView always sets the row background through
        // setBackgroundColor.
        ColorDrawable background = ((ColorDrawable) row.getBackground());

        final int colorId = background.getColor();

        // A row whose color equals the cached background is unmarked and gets one title; any other
        // color gets the other.
        if (colorId == backgroundColor) {
            mark.setTitle(getResources().getText(R.string.jchrysolNican));
        } else {
            mark.setTitle(getResources().getText(R.string.acisternVxekb));
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Position includes the header, so the cursor row is one less: the first verse at list
        // position 1 is cursor row 0.
        final int position = info.position;
        cursor = adapter.getCursor();
        cursor.moveToPosition(position - 1);
        if (cursor.getCount() != 0 && cursor != null) {

            LinearLayout root = (LinearLayout) info.targetView;
            VerseCursorAdapter.VerseHolder object = (VerseCursorAdapter.VerseHolder) root.getTag();
            TextView verse = object.verseNumber;
            TextView text = object.verseText;
            TextView noteText = object.noteText;
            TextView commentText = object.commentText;

            TextView chapterText = object.chapterNumber;
            TextView bookName = object.bookName;

            final String verseId = String.valueOf(info.id);
            final String verseNum = String.valueOf(verse.getText());
            // Turns the displayed "3:" back into "3" for the share texts and for parseInt in the
            // mark and image branches.
            final String chapterId = String.valueOf(chapterText.getText()).replace(":", "");
            final String verseItem = String.valueOf(text.getText());
            final String nombreLibro = String.valueOf(bookName.getText());
            final String note = String.valueOf(noteText.getText());
            final String comment = String.valueOf(commentText.getText());

            // Three share texts that differ only by channel tag. Each branch below uses the one
            // that matches its target.
            final String msgFB = settings.buildShareText(appContext, "FB", nombreLibro, chapterId, verseNum, verseItem);
            final String msgOthers = settings.buildShareText(appContext, "Other", nombreLibro, chapterId, verseNum, verseItem);
            final String msgWA = settings.buildShareText(appContext, "WA", nombreLibro, chapterId, verseNum, verseItem);


            int option = item.getItemId();
            if (option == R.id.fav) {
                // Shows one of two messages depending on ads.toggleFavorite for this id, then reloads
                // the list with loader id 112.
                if (ads.toggleFavorite(verseId)) {
                    settings.showSnackbar(appContext, contentView, String.valueOf(getResources().getText(R.string.dpqmyxEyes)), "SHORT", 1);

                } else {
                    settings.showSnackbar(appContext, contentView, String.valueOf(getResources().getText(R.string.ejehozaDinha)), "SHORT", 1);

                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            } else if (option == R.id.share) {
                // Plain-text send through a chooser, with the verse text built for the "Other"
                // channel and a subject from resources.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.rhealthMoabit));
                sendIntent.putExtra(Intent.EXTRA_TEXT, msgOthers);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.pstrangeTeach)));
                return true;
            }
            else if (option == R.id.whats) {
                // The intent is limited to the "com.whatsapp" package. If no activity handles it,
                // ActivityNotFoundException is caught and nothing is shown.
                if (settings.isWhatsAppAvailable(appContext)) {
                    try {

                        if(analytics!=null)
                            analytics.logEvent(appContext, "Chapter","Menu", "Whatsapp");

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, msgWA);
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) {
                        // Whatsapp is not installed
                    }

                }
                return true;

            }
            else if (option == R.id.face) {

                if(analytics!=null)
                    analytics.logEvent(appContext, "Chapter","Menu", "Facebook");
                // Same link content as the row's share button, but built from the "FB" text
                // assembled from the holder's views.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(msgFB)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" +getPackageName()+"&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+ getPackageName()))
                        .build();
                ShareDialog dialog = new ShareDialog(this);
                dialog.show(content);
                return true;
            }
            else if (option == R.id.note) {
                // Opens the note editor for this verse id with mode 1 and records that onDestroy
                // must close the dialog.
                NoteDialog.INSTANCE.showNoteDialog(appContext, Integer.parseInt(verseId),1);
                notesChanged = true;
                return true;
            }
            else if (option == R.id.copy) {
                // A null clipboard service skips both the copy and the confirmation message.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), msgOthers);
                    clipboard.setPrimaryClip(clip);
                    settings.showSnackbar(appContext, contentView, String.valueOf(getResources().getText(R.string.dothersCourte)), "SHORT", 0);
                }
                return true;
            }
            else if (option == R.id.copycom) {
                // Copies the displayed note only when it is non-empty.
                if(!note.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), note);
                        clipboard.setPrimaryClip(clip);
                        settings.showSnackbar(appContext, contentView, String.valueOf(getResources().getText(R.string.dothersCourte)), "SHORT", 0);
                    }
                }
                return true;
            }
            else if (option == 7777) {
                // Item 7777 copies the commentary segment shown in the row, that is, the text
                // before the first "|".
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), comment);
                    clipboard.setPrimaryClip(clip);
                    settings.showSnackbar(appContext, contentView, String.valueOf(getResources().getText(R.string.dothersCourte)), "SHORT", 0);
                }
                return true;
            }
            else if (option == R.id.mark) {
                // The row's current color becomes the prior color for the sheet's animation. The
                // cursor row was positioned above, so "mark" and "libro" belong to this verse.
                final LinearLayout row = (LinearLayout) info.targetView;
                ColorDrawable background = ((ColorDrawable) row.getBackground());
                final int colorId = background.getColor();
                final String markId = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // Unmarked verses open the color sheet through saveColorAndShowSheet. Marked ones
                // are reset to 0 and faded from their color back to the plain background with
                // duration 300.
                if (markId.equals("0")) {
                    saveColorAndShowSheet(verseId, position, colorId, verseNum, verseItem, nombreLibro, Integer.parseInt(chapterId), bookId);

                } else {
                    ads.setMark(verseId, 0);
                    settings.animateRowHighlight(appContext, row, colorId, backgroundColor, 300, 0);
                    settings.showSnackbar(appContext, contentView, String.valueOf(getResources().getText(R.string.xshovelsWnyim)), "SHORT", 3);
                }
                // Reloads after both outcomes, so the cursor's "mark" column matches the new state
                // when rows are rebound.
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            }

            else if (option == R.id.share_as_img) {
                if(analytics!=null)
                    analytics.logEvent(appContext, "Chapter","Menu", "Share with img");

                // The book number comes from the cursor row, and the chapter from the
                // colon-stripped header text.
                int libro = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                settings.shareAsImage(appContext, "Verse", ads.getChapterCount(libro),verseItem,nombreLibro,verseNum,Integer.parseInt(chapterId),libro,settings.getBgId(appContext));
                return true;
            }

            // Ids not matched above fall through to the default handling.
            return super.onContextItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers separate the inflated groups in the overflow menu.
        MenuCompat.setGroupDividerEnabled(menu,true);
        getMenuInflater().inflate(R.menu.thund_wonder, menu);
        MenuItem fav = menu.findItem(R.id.menu_fav);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);
        // Store and video items are shown only when their feature keys are enabled. The favorites
        // item is always hidden here.
        if(!settings.isFeatureEnabled(appContext,"str")) {
            store.setVisible(false);
        }
        if(!settings.isFeatureEnabled(appContext,"vid")) {
            video.setVisible(false);
        }
        fav.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is detached from its cursor before the shared field's cursor is closed.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (holder != null) {
            holder = null;
        }

        // The note dialog singleton is closed only if a note was opened from this screen.
        if(notesChanged){
            NoteDialog.INSTANCE.close();
        }

        // Same dismiss, cancel and null sequence as onPause, in case the sheet was reopened after
        // the last pause.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        // Every branch that falls through to startActivity assigns i. Branches that don't start an
        // activity return early.
        Intent i;
        int menuId = mi.getItemId();
        if (menuId == R.id.menu_notes) {
            if(analytics!=null)
                analytics.logEvent(appContext, "Fav menu","Click", "Notes");

			i = new Intent(this, CovenaEleada.class);
		}else if (menuId == R.id.menu_high) {
            if(analytics!=null)
                analytics.logEvent(appContext, "Fav menu","Click", "Marked");

			i = new Intent(this, HighlightedActivity.class);
		}else if (menuId == R.id.menu_feedback) {
            if(analytics!=null)
                analytics.logEvent(appContext, "Fav menu","Click", "Feedback");

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[]{getResources().getString(R.string.hramothRepmw)});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.pexposedSheep) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            // Email send wrapped in a chooser. The recipient and subject prefix come from string
            // resources, with the package name appended to the subject.
            i = Intent.createChooser(emailIntent, getResources().getString(R.string.sweightUnmoved));
        }

		else if (menuId == R.id.menu_settings) {
            if(analytics!=null)
                analytics.logEvent(appContext, "Fav menu","Click", "Settings");

			i = new Intent(this, ForsooHolof.class);
		}else if (menuId == R.id.menu_store) {
            if(analytics!=null)
                analytics.logEvent(appContext, "Fav menu","Click", "Store");

		    settings.openFeature(appContext,"str");
            return true;
		}else if (menuId == R.id.menu_video) {
            if(analytics!=null)
                analytics.logEvent(appContext, "Fav menu","Click", "Video");

            settings.openFeature(appContext,"vid");
            return true;
        }
		else if (menuId == R.id.menu_ads) {
            if(analytics!=null)
                analytics.logEvent(appContext, "Fav menu","Click", "Remove ads");

            // The purchase screen opens only when both resource strings are non-empty. Otherwise
            // the tap is consumed with no effect.
            if(!appContext.getResources().getString(R.string.nswaddliXayuo).equals("") && !appContext.getResources().getString(R.string.hvrhybDoings).equals("")) {
                i = new Intent(this, SubscriptionActivity.class);
            }else {
                return true;
            }
        }else if (menuId == R.id.menu_home) {
            if(analytics!=null)
                analytics.logEvent(appContext, "Fav menu","Click", "Home");
			i = new Intent(this, BrotheTwelfth.class);
		}
		else if (menuId == android.R.id.home) {
			// Up navigation behaves like Back, then still passes the item to the default handler.
			onBackPressed();
			return super.onOptionsItemSelected(mi);
		}
        else{
            return super.onOptionsItemSelected(mi);
		}

		startActivity(i);

		return true;
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again, as settings may have changed it. Each step adds a tenth to the scale:
        // fontSize 2 gives 1.2 and fontSize 10 gives 2.0.
        fontSize =  prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.rvrteoTzobc)));
        settings.applyFontScale(this, getResources().getConfiguration(),(10 + fontSize) / 10f);
        final SharedPreferences.Editor editor = prefs.edit();
        // Clears "ExtraData" to an empty string on every resume.
        editor.putString("ExtraData","").apply();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void saveColorAndShowSheet(final String id, final int pos, final int priorColor, final String verseNumber, final String verseText, final String bookName, final int chapter, final int book){
        // Stores the verse's id, list position, prior color, chapter, book, number, text and book
        // name under the keys tinstrJdfy reads. apply updates the in-memory preferences at once,
        // so the values are readable before the disk write ends.
        runOnUiThread ( new Runnable ( ) {
            @Override
            public void run() {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color",id);
                editor.putInt("ver_position_color",pos);
                editor.putInt("ver_prior_color",priorColor);
                editor.putInt("ver_capitulo",chapter);
                editor.putInt("ver_id_libro",book);
                editor.putString("isightSackclber",verseNumber);
                editor.putString("ver_text",verseText);
                editor.putString("ver_nombre_libro",bookName);
                editor.apply();
                int v = android.os.Build.VERSION.SDK_INT;
                int layout = R.layout.etern_sacri;
                View view;
                // Devices at API 21 or later get one sheet layout, and older ones get the other.
                if (v >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    layout = R.layout.shemai_drawn;
                }
                view = getLayoutInflater().inflate(layout, null);
                // Replaces the field with a new sheet. It is shown only while the activity is not
                // finishing, so no dialog is opened for a closing screen.
                bottomSheet = new BottomSheetDialog(EvilmerDefeate.this);
                bottomSheet.setContentView(view);
                if(activity != null && !activity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        } );
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The loader reads the favorites URI held by the WkyxcCondemn singleton and passes four
        // null arguments.
        Uri uri = WkyxcCondemn.getInstance().favoritesUri;
        return new CursorLoader(appContext, uri, null, null, null, null);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor newCursor) {
        // The overlay is hidden even when the new cursor is null or closed, in which case the
        // adapter keeps its previous cursor.
        loadingLayout.setVisibility(View.INVISIBLE);
        if (newCursor != null && !newCursor.isClosed()) {
            adapter.swapCursor(newCursor);
            // An empty result still replaces the old cursor and then shows a long message.
            if (newCursor.getCount() == 0) {
                settings.showSnackbar(appContext, contentView, String.valueOf(getResources().getText(R.string.nhonjcDepths)), "LONG", 0);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // swapCursor returns the previous cursor, which is closed here because the adapter no
            // longer refers to it.
            final Cursor cursor = adapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Handles the color, favorite, note, copy and share buttons of the bottom sheet.
    public void tinstrJdfy ( View view ) {

        // Every sheet button closes the sheet first, whatever action follows.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // Values saved by saveColorAndShowSheet. Without them the defaults are "1", 0 and
        // backgroundColor as the prior color.
        final String verseId = prefs.getString("ver_id_color","1");
        final String verse = prefs.getString("isightSackclber","1");
        final String verseText = prefs.getString("ver_text","");
        final String bookName = prefs.getString("ver_nombre_libro","");
        final int position = prefs.getInt("ver_position_color",0);
        final int priorColor = prefs.getInt("ver_prior_color",backgroundColor);
        final int chapter = prefs.getInt("ver_capitulo",0);
        final int book = prefs.getInt("ver_id_libro",0);
        // The saved position is the list position, which includes the header, and getViewAt uses
        // it to find the row to animate.
        final View currentView = settings.getListRow(position,listView);
        String colorName;

        final String msgOthers = settings.buildShareText(appContext, "Other", bookName, String.valueOf(chapter), verse, verseText);

        int vId = view.getId();
        // Each color button maps to its own color key. If ads.setMark returns true, the row
        // animates from the prior color to the new one and a message is shown; if it returns
        // false, the row animates from the new color back to the prior one.
        if (vId == R.id.gray) {
            colorName = "amultitComple";
            if (!ads.setMark(verseId, settings.resolveKey(colorName))) {
                settings.animateRowHighlight(appContext, currentView,settings.getColorFromName(appContext, colorName), priorColor, 300, 0);
            } else {
                settings.animateRowHighlight(appContext, currentView,priorColor,settings.getColorFromName(appContext, colorName), 300, 0);
                settings.showSnackbar(appContext, contentView, String.valueOf(getResources().getText(R.string.clastingEphod)), "SHORT", 3);
            }

        } else if (vId == R.id.blue) {
            colorName = "xtgducOjsbx";
            if (!ads.setMark(verseId, settings.resolveKey(colorName))) {
                settings.animateRowHighlight(appContext, currentView,settings.getColorFromName(appContext, colorName), priorColor, 300, 0);
            } else {
                settings.animateRowHighlight(appContext, currentView, priorColor, settings.getColorFromName(appContext, "xtgducOjsbx"), 300, 0);
                settings.showSnackbar(appContext, contentView, String.valueOf(getResources().getText(R.string.clastingEphod)), "SHORT", 3);
            }

        } else if (vId == R.id.pink) {
            colorName = "pweaponsUfbhg";
            if (!ads.setMark(verseId, settings.resolveKey(colorName))) {
                settings.animateRowHighlight(appContext, currentView,settings.getColorFromName(appContext, colorName), priorColor, 300, 0);
            } else {
                settings.animateRowHighlight(appContext, currentView,priorColor, settings.getColorFromName(appContext, colorName), 300, 0);
                settings.showSnackbar(appContext, contentView, String.valueOf(getResources().getText(R.string.clastingEphod)), "SHORT", 3);
            }

        } else if (vId == R.id.skyblue) {
            colorName = "rgyhorGraven";
            if (!ads.setMark(verseId, settings.resolveKey(colorName))) {
                settings.animateRowHighlight(appContext, currentView,settings.getColorFromName(appContext, colorName), priorColor, 300, 0);
            } else {
                settings.animateRowHighlight(appContext, currentView, priorColor, settings.getColorFromName(appContext, colorName), 300, 0);
                settings.showSnackbar(appContext, contentView, String.valueOf(getResources().getText(R.string.clastingEphod)), "SHORT", 3);

            }

        } else if (vId == R.id.marineblue) {
            colorName = "bslaugWalk";
            if (!ads.setMark(verseId, settings.resolveKey(colorName))) {
                settings.animateRowHighlight(appContext, currentView,settings.getColorFromName(appContext, colorName), priorColor, 300, 0);
            } else {
                settings.animateRowHighlight(appContext, currentView,priorColor, settings.getColorFromName(appContext, colorName), 300, 0);
            settings.showSnackbar(appContext, contentView, String.valueOf(getResources().getText(R.string.clastingEphod)), "SHORT", 3);
            }

        } else if (vId == R.id.yellow) {
            colorName = "pcondemZuris";
            if (!ads.setMark(verseId, settings.resolveKey(colorName))) {
                settings.animateRowHighlight(appContext, currentView,settings.getColorFromName(appContext, colorName), priorColor, 300, 0);
            } else {
                settings.animateRowHighlight(appContext, currentView,priorColor, settings.getColorFromName(appContext, colorName), 300, 0);
            settings.showSnackbar(appContext, contentView, String.valueOf(getResources().getText(R.string.clastingEphod)), "SHORT", 3);
            }

        } else if (vId == R.id.orange) {
            colorName = "jdesiredLachis";
            if (!ads.setMark(verseId, settings.resolveKey(colorName))) {
                settings.animateRowHighlight(appContext, currentView,settings.getColorFromName(appContext, colorName), priorColor, 300, 0);
            } else {
                settings.animateRowHighlight(appContext, currentView,priorColor, settings.getColorFromName(appContext, colorName), 300, 0);
            settings.showSnackbar(appContext, contentView, String.valueOf(getResources().getText(R.string.clastingEphod)), "SHORT", 3);
            }
        } else if (vId == R.id.violet) {
            colorName = "zkingdoPresenc";
            if (!ads.setMark(verseId, settings.resolveKey(colorName))) {
                settings.animateRowHighlight(appContext, currentView,settings.getColorFromName(appContext, colorName), priorColor, 300, 0);
            } else {
                settings.animateRowHighlight(appContext, currentView,priorColor, settings.getColorFromName(appContext, colorName), 300, 0);
                settings.showSnackbar(appContext, contentView, String.valueOf(getResources().getText(R.string.clastingEphod)), "SHORT", 3);
            }

        } else if (vId == R.id.green) {
            colorName = "ovesselSanctu";
            if (!ads.setMark(verseId, settings.resolveKey(colorName))) {
                settings.animateRowHighlight(appContext, currentView,settings.getColorFromName(appContext, colorName), priorColor, 300, 0);
            } else {
                settings.animateRowHighlight(appContext, currentView,priorColor, settings.getColorFromName(appContext, colorName), 300, 0);
            settings.showSnackbar(appContext, contentView, String.valueOf(getResources().getText(R.string.clastingEphod)), "SHORT", 3);
            }

        } else if (vId == R.id.brown) {
            colorName = "pbsitmRulers";
            if (!ads.setMark(verseId, settings.resolveKey(colorName))) {
                settings.animateRowHighlight(appContext, currentView,settings.getColorFromName(appContext, colorName), priorColor, 300, 0);
            } else {
                settings.animateRowHighlight(appContext, currentView,priorColor, settings.getColorFromName(appContext, colorName), 300, 0);
                settings.showSnackbar(appContext, contentView, String.valueOf(getResources().getText(R.string.clastingEphod)), "SHORT", 3);
            }

        }
        else if (vId == R.id.zpsdjTrickle) {
            // Shows one of two messages based on ads.toggleFavorite for the saved verse id, as the
            // context menu's favorite item does.
            if(analytics!=null)
                analytics.logEvent(appContext, "Chapter","Bottom menu", "Favorites");

            if (ads.toggleFavorite(verseId)) {
                settings.showSnackbar(appContext, contentView, String.valueOf(getResources().getText(R.string.dpqmyxEyes)), "SHORT", 1);

            } else {
                settings.showSnackbar(appContext, contentView, String.valueOf(getResources().getText(R.string.ejehozaDinha)), "SHORT", 1);

            }
    }
        else if (vId == R.id.uapwgDpjn) {
            if(analytics!=null)
                analytics.logEvent(appContext, "Chapter","Bottom menu", "Notes");

            // Same note editor call as the context menu, so onDestroy will close the dialog.
            NoteDialog.INSTANCE.showNoteDialog(appContext, Integer.parseInt(verseId),1);
            notesChanged = true;
    }
        else if (vId == R.id.tbasinsForme) {
            if(analytics!=null)
                analytics.logEvent(appContext, "Chapter","Menu", "Copy");
        // Copies only the saved verse text, without the book and chapter reference added to the
        // share texts.
        ClipboardManager clipboard = (ClipboardManager)  getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
            clipboard.setPrimaryClip(clip);
            settings.showSnackbar(appContext, contentView, String.valueOf(getResources().getText(R.string.dothersCourte)), "SHORT", 0);
        }
    }
        else if (vId == R.id.vsecreJerahm) {
            if(analytics!=null)
                analytics.logEvent(appContext, "Chapter","Menu", "Share");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.rhealthMoabit));
        sendIntent.putExtra(Intent.EXTRA_TEXT, msgOthers);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.pstrangeTeach)));
    }
    else if (vId == R.id.blightsShake) {
            if(analytics!=null)
                analytics.logEvent(appContext, "Chapter","Menu", "Share as img");
            // The chapter count is looked up from the saved book number.
            settings.shareAsImage(appContext, "Verse", ads.getChapterCount(book),verseText,bookName,verse,chapter,book,settings.getBgId(appContext));
        }

        // Runs after every button: the pressed view is marked selected and the list is reloaded
        // through loader id 112.
        view.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }
}
