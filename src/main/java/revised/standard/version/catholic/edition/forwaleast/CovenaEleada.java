/*
 * Shows the user's notes as a list of verses. A CursorLoader with id 112 reads them from a notes
 * content URI, and a long-press context menu and a colour bottom sheet act on one verse at a time.
 * onCreate builds the list, its header row and a loading overlay, then starts the loader.
 * onLoadFinished swaps the cursor into the adapter, and the overridden getView styles each row
 * from the mark, bis, libro and commentary data. Actions that change stored state restart the same
 * loader so the list reads its data again. Colour marking takes two steps: showColorSheet writes
 * the chosen verse into SharedPreferences, and tinstrJdfy reads those keys back when a sheet
 * button is pressed.
 */
package revised.standard.version.catholic.edition.forwaleast;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

import adapter.VerseCursorAdapter;
import app.dialog.NoteDialog;

import revised.standard.version.catholic.edition.BaseActivity;
import revised.standard.version.catholic.edition.BrotheTwelfth;
import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.RebekahEverlas;
import revised.standard.version.catholic.edition.activities.HighlightedActivity;
import revised.standard.version.catholic.edition.fastedoverto.ForsooHolof;
import revised.standard.version.catholic.edition.fastedoverto.WkyxcCondemn;

/**
 * The activity is its own LoaderCallbacks, so every initLoader and restartLoader call passes this
 * and the results arrive in onLoadFinished and onLoaderReset. Favourite, mark, colour,
 * notification and bottom-sheet actions all reuse loader id 112, which makes each of them rerun
 * the single query in onCreateLoader.
 */
public class CovenaEleada extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
    private ListView listView;
    private VerseCursorAdapter adapter;
    private RelativeLayout loadingContainer;
    /**
     * Target view ids for the adapter, paired by index with columnNames: texto is bound to the
     * first id, numero to the second, and so on. Both arrays must keep the same length and order,
     * or columns land in the wrong views.
     */
    int[] columnViewIds=new int[]{R.id.oseconAnswe, R.id.isightSackcl, R.id.ghusbandImmedia, R.id.zsettledInstan, R.id.zehzuaJordan};
    private ViewGroup rootView;
    /**
     * List position to scroll to after creation, read from the "Ver" extra. A value of 0 means no
     * scroll. The value is passed to setSelection unchanged, so it counts the header row.
     */
    private int verseIndex;
    /**
     * Set whenever a note dialog is opened from this screen, by the context menu or by the sheet.
     * onDestroy closes NoteDialog only when it is true.
     */
    private boolean notesChanged;
    /**
     * Background for unmarked rows. onCreateContextMenu compares a row's current background with
     * it to choose between the mark and unmark titles, and unmarking fades a row back to it.
     */
    private int defaultColor;
    private int fontSize;
    /**
     * Shared cursor field. getView sets it on every row it binds, onContextItemSelected resets it
     * from the adapter, and onDestroy closes it.
     */
    private Cursor cursor;
    private VerseCursorAdapter.VerseHolder viewHolder;
    /**
     * Used only to post and cancel the delayed snackbar that onNewIntent schedules.
     */
    private final ActivityHandler handler=new ActivityHandler (this);
    private TextView headerText;
    /**
     * The open colour sheet, or null. Every path that dismisses it also sets it to null, so a
     * later onPause or onDestroy skips a second dismissal.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Set to this in onCreate. It is the LoaderManager owner for every restart and is checked with
     * isFinishing before the sheet is shown.
     */
    private AppCompatActivity loaderOwner;
    /**
     * Snackbar task posted by onNewIntent. It is kept so onPause and onDestroy can remove it from
     * the handler before it runs.
     */
    private Runnable pendingRunnable;
    /**
     * Cursor columns bound by the adapter, in the same order as columnViewIds.
     */
    String[] columnNames={"texto", "numero", "capitulo", "notas", "date"};
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // No projection, selection or sort order is passed, so the provider alone decides which
        // columns come back and in what order. getView still needs the mark, bis and libro columns
        // to be among them.
        Uri notesUri=WkyxcCondemn.getInstance().notesUri;
        return new CursorLoader(appContext, notesUri, null, null, null, null);
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // info.position counts the header view added in onCreate, so the first verse row is at
        // list position 1, not 0.
        AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int index=info.position;
        cursor=adapter.getCursor();
        // One is subtracted to skip that header so the cursor lines up with the tapped row: a long
        // press on list position 3 reads cursor row 2. Only the mark and share-as-image branches
        // read cursor columns (mark and libro). Every other branch reads the row's views.
        cursor.moveToPosition(index - 1);
        // With an empty cursor there are no verse rows, and the item falls through to the
        // superclass.
        if (cursor.getCount() != 0)
        {
            if (cursor == null)
            {
                return super.onContextItemSelected(item);
            }
            // Values are read back from the row's views as getView left them, through the holder
            // the adapter stored as the row's tag, rather than from the cursor.
            LinearLayout target=(LinearLayout) info.targetView;
            VerseCursorAdapter.VerseHolder holder=(VerseCursorAdapter.VerseHolder) target.getTag();
            TextView verseNumberText=holder.numberText;
            TextView verseText=holder.verseText;
            TextView commentText=holder.commentText;
            TextView referenceText=holder.referenceText;
            TextView chapterText=holder.chapterText;
            TextView textBookNum=holder.bookText;
            // info.id is the adapter's row id for the tapped item. It serves as the verse id for
            // favourites, notes and marks, and the note branch parses it as an int.
            String contextId=String.valueOf(info.id);
            String verseNum=String.valueOf(verseNumberText.getText());
            // getView shows a chapter "12" as "12:", so the colon is removed here to give "12",
            // which the mark and share-as-image branches parse as an int.
            String chapterNum=String.valueOf(chapterText.getText()).replace(":", "");
            String verseStr=String.valueOf(verseText.getText());
            String bookName=String.valueOf(textBookNum.getText());
            String commentStr=String.valueOf(commentText.getText());
            String referenceStr=String.valueOf(referenceText.getText());
            // Share texts for the FB, Other and WA channels are built before dispatch. Each branch
            // uses at most one of them, and several use none.
            String facebookText=settings.buildShareText(appContext, "FB", bookName, chapterNum, verseNum, verseStr);
            String otherShareText=settings.buildShareText(appContext, "Other", bookName, chapterNum, verseNum, verseStr);
            String whatsAppText=settings.buildShareText(appContext, "WA", bookName, chapterNum, verseNum, verseStr);
            int itemId=item.getItemId();
            // Branches are tried in order on the item id. A matching branch returns true even when
            // it ends up doing nothing, and an id matched by none goes to the superclass.
            if (itemId == R.id.fav)
            {
                // The snackbar text follows the boolean that toggleFavorite returns. The loader is
                // then restarted so the list reflects the change.
                if (ads.toggleFavorite(contextId))
                {
                    settings.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.dpqmyxEyes)), "SHORT", 1);
                }
                else
                {
                    settings.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.ejehozaDinha)), "SHORT", 1);
                }
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            }
            else
            if (itemId == R.id.share)
            {
                // Plain-text share offered through the system chooser, with a fixed subject string
                // and the Other share text as the body.
                Intent shareIntent=new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.rhealthMoabit));
                shareIntent.putExtra(Intent.EXTRA_TEXT, otherShareText);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.pstrangeTeach)));
                return true;
            }
            else
            if (itemId == R.id.whats)
            {
                // If WhatsApp is not available, nothing is sent, yet the item is still reported as
                // handled.
                if (settings.isWhatsAppAvailable(appContext))
                {
                    try
                    {
                        if (analytics != null)
                        {
                            analytics.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent whatsAppIntent=new Intent();
                        whatsAppIntent.setAction(Intent.ACTION_SEND);
                        // setPackage limits the intent to that one app. If no activity there
                        // resolves, the ActivityNotFoundException is caught and dropped silently.
                        whatsAppIntent.setPackage("com.whatsapp");
                        whatsAppIntent.putExtra(android.content.Intent.EXTRA_TEXT, whatsAppText);
                        whatsAppIntent.setType("text/plain");
                        startActivity(whatsAppIntent);
                    }
                    catch (ActivityNotFoundException ignored)
                    {
                    }
                }
                return true;
            }
            else
            if (itemId == R.id.face)
            {
                if (analytics != null)
                {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Facebook");
                }
                // Facebook gets a Play Store link for this package, with the verse text as the
                // quote. The referrer query is written already URL-encoded, so it must not be
                // encoded again.
                Uri uri=Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName());
                ShareLinkContent content=new ShareLinkContent.Builder().setQuote(facebookText).setContentUrl(uri).build();
                new ShareDialog(this).show(content);
                return true;
            }
            else
            if (itemId == R.id.note)
            {
                // The verse id is parsed as an int for the dialog. Setting notesChanged makes
                // onDestroy close NoteDialog later.
                NoteDialog.INSTANCE.showNoteDialog(appContext, Integer.parseInt(contextId), 2);
                notesChanged=true;
                return true;
            }
            else
            if (itemId == R.id.copy)
            {
                // Copies the same text used for the generic share, labelled with the app name, and
                // confirms with a snackbar. Without a clipboard service nothing happens, and the
                // item is still consumed.
                ClipboardManager clipboard=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null)
                {
                    ClipData clip=ClipData.newPlainText(getResources().getText(R.string.app_name), otherShareText);
                    clipboard.setPrimaryClip(clip);
                    settings.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.dothersCourte)), "SHORT", 0);
                }
                return true;
            }
            else
            if (itemId == R.id.copycom)
            {
                // An empty commentary copies nothing. getView clears the commentary text whenever
                // it hides it, so a hidden commentary always counts as empty here.
                if (!commentStr.equals(""))
                {
                    ClipboardManager clipboard=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null)
                    {
                        ClipData clip=ClipData.newPlainText(getResources().getText(R.string.app_name), commentStr);
                        clipboard.setPrimaryClip(clip);
                        settings.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.dothersCourte)), "SHORT", 0);
                    }
                }
                return true;
            }
            else
            if (itemId == 7777)
            {
                // 7777 is the id of the extra item that onCreateContextMenu adds when the row
                // shows a reference. This branch copies that displayed reference text.
                ClipboardManager clipboard=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null)
                {
                    ClipData clip=ClipData.newPlainText(getResources().getText(R.string.app_name), referenceStr);
                    clipboard.setPrimaryClip(clip);
                    settings.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.dothersCourte)), "SHORT", 0);
                }
                return true;
            }
            else
            if (itemId == R.id.mark)
            {
                // getView colours rows with setBackgroundColor, which gives a view a ColorDrawable
                // background, so the cast yields the colour now shown.
                int color=((ColorDrawable) target.getBackground()).getColor();
                String mark_color=cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                int bookNum=Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // A mark of "0" means unmarked, so the colour sheet opens to pick a colour. Any
                // other value unmarks the verse with setMark(id, 0) and fades the row from its
                // colour back to defaultColor over 300 ms.
                if (mark_color.equals("0"))
                {
                    // index is passed unadjusted, so tinstrJdfy later finds the row by its list
                    // position with the header included.
                    showColorSheet(contextId, index, color, verseNum, verseStr, bookName, Integer.parseInt(chapterNum), bookNum);
                }
                else
                {
                    ads.setMark(contextId, 0);
                    settings.animateRowHighlight(appContext, target, color, defaultColor, 300, 0);
                    settings.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.xshovelsWnyim)), "SHORT", 3);
                }
                // Restarted in both branches. In the sheet branch no mark has changed yet, and
                // tinstrJdfy restarts the loader again once a colour is chosen.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            }
            else
            if (itemId == R.id.share_as_img)
            {
                if (analytics != null)
                {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Share with img");
                }
                int bookNum=Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // Share as image needs the book number from the cursor row, that book's chapter
                // count, the parsed chapter and the background id from settings.
                settings.shareAsImage(appContext, "Verse", ads.getChapterCount(bookNum), verseStr, bookName, verseNum, Integer.parseInt(chapterNum), bookNum, settings.getBgId(appContext));
                return true;
            }
            return super.onContextItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.devour_perha);
        // Must be set before any restartLoader call in this class, because every restart goes
        // through loaderOwner.
        loaderOwner=this;
        settings.applyWindowStyle(appContext, getWindow());
        ActionBar actionBar=getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // A custom action bar view replaces the title. headerText points into it and gets the
            // screen title a few lines below.
            @SuppressLint("InflateParams") View mCustomView=LayoutInflater.from(this).inflate(R.layout.nation_discern, null);
            headerText=mCustomView.findViewById(R.id.kthirtDying);
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // Resets a shared back-press counter held statically on RebekahEverlas each time this
        // screen is created.
        RebekahEverlas.backPressCount=0;
        if (analytics != null)
        {
            analytics.logScreen(this, "Notes");
        }
        headerText.setText(getResources().getString(R.string.nsicknesPerish));
        // The language is read before the adapter exists. getView passes it to formatText for
        // every row, so a change takes effect only when rows are rebound.
        RebekahEverlas.currentLanguage=prefs.getString("hrepentAdjure", "DEFAULT");
        // initLoader can hand back an existing loader and its cached data. forceLoad makes the
        // CursorLoader run its query again right away.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        defaultColor=getResources().getColor(R.color.lsprinkPoor);
        rootView=findViewById(android.R.id.content);
        // Extras are optional. Without them verseIndex stays 0 and no scroll is posted.
        Bundle extras=getIntent().getExtras();
        if (extras != null)
        {
            verseIndex=extras.getInt("Ver");
        }
        listView=findViewById(R.id.unebuchaProsper);
        // Single choice mode and the item click listener below together keep one row marked as
        // selected.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // A full-screen overlay with a centred 100x100 indeterminate progress bar, added on top of
        // the content root. onLoadFinished hides it once data arrives.
        loadingContainer=new RelativeLayout(this);
        loadingContainer.setBackgroundColor(getResources().getColor(R.color.lsprinkPoor));
        ProgressBar progressBar=new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        listView.setEmptyView(progressBar);
        RelativeLayout.LayoutParams progressBarLayoutParams=new RelativeLayout.LayoutParams(100, 100);
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingContainer.addView(progressBar, progressBarLayoutParams);
        rootView.addView(loadingContainer);
        // A list header that repeats the screen title. It is added as not selectable, and it is
        // the reason each list position is one ahead of its cursor row.
        TextView tvHeader=new TextView(this);
        tvHeader.setText(getResources().getString(R.string.nsicknesPerish));
        tvHeader.setTextSize(34);
        tvHeader.setTextColor(getResources().getColor(R.color.vpbedRhcte));
        tvHeader.setPadding(settings.dpToPx(appContext, 15), settings.dpToPx(appContext, 15), 0, settings.dpToPx(appContext, 15));
        tvHeader.setGravity(Gravity.START);
        // A TextView that is not attached yet has no layout params, so the else branch usually
        // runs and creates the AbsListView params a list header needs.
        AbsListView.LayoutParams layoutParams=(AbsListView.LayoutParams) tvHeader.getLayoutParams();
        if (layoutParams != null)
        {
            layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        else
        {
            layoutParams=new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        tvHeader.setLayoutParams(layoutParams);
        listView.addHeaderView(tvHeader, null, false);
        // The adapter starts without a cursor, and onLoadFinished swaps one in. getView lets the
        // superclass bind the columns, then restyles the row and attaches its click listeners.
        adapter=new VerseCursorAdapter(this, R.layout.believe_unders, null, columnNames, columnViewIds, 2, 2)
        {
            @SuppressLint("SetTextI18n")
            @Override
            public View getView(final int v_position, @Nullable View convertView, @NonNull final ViewGroup parent)
            {
                // The shared cursor field is updated here as well, so the context menu and
                // onDestroy see the adapter's current cursor.
                cursor=getCursor();
                convertView=super.getView(v_position, convertView, parent);
                viewHolder=(VerseCursorAdapter.VerseHolder) convertView.getTag();
                TextView verseText=viewHolder.verseText,
                        verseNumberText=viewHolder.numberText,
                        chapterText=viewHolder.chapterText,
                        textBookNum=viewHolder.bookText,
                        commentText=viewHolder.commentText,
                        referenceText=viewHolder.referenceText;
                ImageView menuButton=viewHolder.menuButton,
                        shareButton=viewHolder.shareButton;
                // Chapter and verse strings come from the views the superclass has just filled.
                // They must be plain integers, because both are passed to parseInt below.
                String sChapter=chapterText.getText().toString();
                String sVerse=verseNumberText.getText().toString();
                String sText=verseText.getText().toString();
                // formatText output is treated as HTML and rendered with Html.fromHtml. The share
                // button later reuses the same formatted string.
                final String sNewText=settings.formatText(sText, RebekahEverlas.currentLanguage);
                String mark_color=cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String bis=cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                final int chapNum=Integer.parseInt(sChapter);
                final int versNum=Integer.parseInt(sVerse);
                // The libro column yields both the book index used for the commentary and
                // reference lookups and the book name shown in the row.
                final int libroNum=Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                final int bookIndex=ads.getBookIndex(libroNum);
                final String bookName=ads.getBookName(libroNum);
                verseText.setText(Html.fromHtml(sNewText));
                textBookNum.setText(bookName);
                // A chapter "12" is displayed as "12:". The context menu removes the colon again
                // before parsing.
                chapterText.setText(String.format("%s:", sChapter));
                // A mark other than "0" is a colour number, mapped to a colour name and then to a
                // colour. Both branches set the background because list rows are recycled and
                // would otherwise keep an earlier row's colour.
                if (!(mark_color.equals("0")))
                {
                    convertView.setBackgroundColor(settings.getColorFromName(appContext, settings.getMarkColorName(Integer.parseInt(mark_color))));
                    // When the modType preference is 2, the icons and labels of marked rows switch
                    // to alternate colours.
                    if (prefs.getInt("modType", 1) == 2)
                    {
                        shareButton.setColorFilter(appContext.getResources().getColor(R.color.xsimonAppoint));
                        menuButton.setColorFilter(appContext.getResources().getColor(R.color.psmgaqPuttin));
                        chapterText.setTextColor(appContext.getResources().getColor(R.color.psmgaqPuttin));
                        verseNumberText.setTextColor(appContext.getResources().getColor(R.color.psmgaqPuttin));
                        textBookNum.setTextColor(appContext.getResources().getColor(R.color.psmgaqPuttin));
                    }
                }
                else
                {
                    convertView.setBackgroundColor(defaultColor);
                    shareButton.setColorFilter(appContext.getResources().getColor(R.color.vshutBorro));
                    menuButton.setColorFilter(appContext.getResources().getColor(R.color.vpbedRhcte));
                    chapterText.setTextColor(appContext.getResources().getColor(R.color.xsimonAppoint));
                    verseNumberText.setTextColor(appContext.getResources().getColor(R.color.xsimonAppoint));
                    textBookNum.setTextColor(appContext.getResources().getColor(R.color.xsimonAppoint));
                }
                // A bis of "1" shows the verse in italics. The else branch resets the typeface on
                // recycled rows.
                if (bis.equals("1"))
                {
                    verseText.setTypeface(null, Typeface.ITALIC);
                }
                else
                {
                    verseText.setTypeface(null, Typeface.NORMAL);
                }
                // Commentary shows only when this resource flag is "1" and a commentary exists for
                // the book, chapter and verse. Otherwise it is hidden and cleared, and
                // onCreateContextMenu relies on that to hide copy-comment.
                if (getResources().getString(R.string.xplunderSuppli).equals("1"))
                {
                    String sPrefContent=ads.getCommentary(bookIndex, chapNum, versNum);
                    if (sPrefContent != null)
                    {
                        commentText.setVisibility(View.VISIBLE);
                        commentText.setText(Html.fromHtml(sPrefContent));
                    }
                    else
                    {
                        commentText.setVisibility(View.GONE);
                        commentText.setText("");
                    }
                }
                else
                {
                    commentText.setVisibility(View.GONE);
                    commentText.setText("");
                }
                // The reference line shows the summary up to the first "|" in double quotes: a
                // summary "a|b" displays as "a" in quotes, and a summary without "|" shows whole.
                if (getResources().getString(R.string.econgregPomegra).equals("1"))
                {
                    String sPrefRef=ads.getNoteSummary(bookIndex, chapNum, versNum);
                    if (sPrefRef != null)
                    {
                        referenceText.setVisibility(View.VISIBLE);
                        referenceText.setText(String.format("\"%s\"", sPrefRef.split("\\|")[0]));
                    }
                    else
                    {
                        referenceText.setVisibility(View.GONE);
                        referenceText.setText("");
                    }
                }
                else
                {
                    referenceText.setVisibility(View.GONE);
                }
                // Tapping a row opens its chapter at this verse, passing the book's chapter count
                // and the "Note" source tag.
                convertView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        settings.openChapter(appContext, bookName, chapNum, libroNum, versNum, ads.getChapterCount(libroNum), 0, "Note");
                    }
                });
                menuButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Opens the context menu for the tapped button, which onCreateContextMenu
                        // then builds.
                        openContextMenu(view);
                    }
                });
                shareButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Builds the Facebook quote from the displayed chapter and verse and the
                        // formatted text, with the same Play Store link the context menu uses.
                        String sShareContent=settings.buildShareText(appContext, "FB", bookName, sChapter, sVerse, sNewText);
                        analytics.logEvent(appContext, "Verse", "Menu", "Facebook");
                        Uri uri=Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName());
                        ShareLinkContent content=new ShareLinkContent.Builder().setQuote(sShareContent).setContentUrl(uri).build();
                        new ShareDialog(CovenaEleada.this).show(content);
                    }
                });
                return convertView;
            }
        };
        // Registering the list gives each long-pressed row an AdapterContextMenuInfo, which both
        // context menu methods cast their menu info to.
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView< ? > parent, View view, int position, long id)
            {
                view.setSelected(true);
            }
        });
        // Posted so the selection runs after the list has been laid out and has data to scroll to.
        if (verseIndex != 0)
        {
            listView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listView.setSelection(verseIndex);
                }
            });
        }
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater=getMenuInflater();
        // Items are adjusted after inflation. onContextItemSelected dispatches on these same ids,
        // plus 7777 for the item added below.
        inflater.inflate(R.menu.middle_apostle, menu);
        MenuItem itemFav=menu.findItem(R.id.fav);
        MenuItem itemMark=menu.findItem(R.id.mark);
        MenuItem itemWhats=menu.findItem(R.id.whats);
        MenuItem itemNote=menu.findItem(R.id.note);
        MenuItem itemCopyComment=menu.findItem(R.id.copycom);
        MenuItem itemListen=menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout target=(LinearLayout) info.targetView;
        VerseCursorAdapter.VerseHolder holder=(VerseCursorAdapter.VerseHolder) target.getTag();
        TextView commentText=holder.commentText;
        TextView referenceText=holder.referenceText;
        String verseId=String.valueOf(info.id);
        String textComment=String.valueOf(commentText.getText());
        String textReference=String.valueOf(referenceText.getText());
        // The listen item is always hidden on this screen.
        itemListen.setVisible(false);
        // Copy-comment is hidden when the commentary flag is "0", or when the row's comment is
        // empty or equals the string shown after a copy.
        if (getResources().getString(R.string.xplunderSuppli).equals("0"))
        {
            itemCopyComment.setVisible(false);
        }
        if (textComment.equals("") || textComment.contentEquals(appContext.getResources().getText(R.string.dothersCourte)))
        {
            itemCopyComment.setVisible(false);
        }
        // With the reference flag at "0", the note item is hidden. With it on and a reference
        // shown, the note item is retitled and item 7777, copy reference, is added at order 9.
        if (getResources().getString(R.string.econgregPomegra).equals("0"))
        {
            itemNote.setVisible(false);
        }
        else
        {
            if (!textReference.equals(""))
            {
                itemNote.setTitle(getResources().getText(R.string.vwellsTonv));
                menu.add(0, 7777, 9, appContext.getResources().getText(R.string.obaciqAwjnh));
            }
        }
        itemWhats.setVisible(settings.isWhatsAppAvailable(appContext));
        // The favourite item gets a different title when the verse id is already a favourite.
        if (ads.isFavorite(verseId))
        {
            itemFav.setTitle(getResources().getText(R.string.ynjqxtAiecg));
        }
        // The mark title depends on whether the row's background equals defaultColor, that is,
        // whether getView drew the row as unmarked.
        ColorDrawable dw=(ColorDrawable) target.getBackground();
        int color=dw.getColor();
        if (color == defaultColor)
        {
            itemMark.setTitle(getResources().getText(R.string.jchrysolNican));
        }
        else
        {
            itemMark.setTitle(getResources().getText(R.string.acisternVxekb));
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.thund_wonder, menu);
        MenuItem itemNotes=menu.findItem(R.id.menu_notes);
        MenuItem itemStore=menu.findItem(R.id.menu_store);
        MenuItem itemVideo=menu.findItem(R.id.menu_video);
        // Store and video show only when their feature keys "str" and "vid" are enabled. The notes
        // entry is always hidden here.
        boolean showStore=settings.isFeatureEnabled(appContext, "str");
        if (!showStore)
        {
            itemStore.setVisible(false);
        }
        boolean showVideo=settings.isFeatureEnabled(appContext, "vid");
        if (!showVideo)
        {
            itemVideo.setVisible(false);
        }
        itemNotes.setVisible(false);
        return true;
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The pending snackbar is removed so it cannot run after the activity is destroyed.
        if (handler != null && pendingRunnable != null)
        {
            handler.removeCallbacks(pendingRunnable);
        }
        // The cursor is detached from the adapter before it is closed, and then the adapter is
        // detached from the list.
        if (adapter != null)
        {
            adapter.swapCursor(null);
        }
        if (cursor != null)
        {
            cursor.close();
        }
        if (listView != null)
        {
            listView.setAdapter(null);
        }
        if (viewHolder != null)
        {
            viewHolder=null;
        }
        // The note dialog is closed only if this screen opened one.
        if (notesChanged)
        {
            NoteDialog.INSTANCE.close();
        }
        // The sheet is dismissed and cancelled, then cleared so nothing else touches it.
        if (bottomSheet != null)
        {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet=null;
        }
    }
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras instead of the ones that
        // started the activity.
        setIntent(intent);
        Bundle extras=intent.getExtras();
        if (extras != null)
        {
            // lgyjdiHolin picks the message: 0 or a missing extra does nothing, 1 selects one
            // string and any other value the other. The loader restarts first so the list reflects
            // the change.
            int type=extras.getInt("lgyjdiHolin");
            if (type != 0)
            {
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                final int minsus;
                if (type == 1)
                {
                    minsus=R.string.mnursedDevoted;
                }
                else
                {
                    minsus=R.string.bbkwgoFrames;
                }
                pendingRunnable=new Runnable()
                {
                    @Override
                    public void run()
                    {
                        settings.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(minsus)), "LONG", 0);
                    }
                };
                // The snackbar appears 300 ms later. onPause or onDestroy cancels it if either
                // comes first.
                handler.postDelayed(pendingRunnable, 300);
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Branches that open a screen set intent and fall through to the single startActivity at
        // the end. Branches that act directly return early.
        Intent intent;
        int id=item.getItemId();
        if (id == R.id.menu_fav)
        {
            if (analytics != null)
            {
                analytics.logEvent(appContext, "Note menu", "Click", "Favorites");
            }
            intent=new Intent(this, EvilmerDefeate.class);
        }
        else
        if (id == R.id.menu_high)
        {
            if (analytics != null)
            {
                analytics.logEvent(appContext, "Note menu", "Click", "Marked");
            }
            intent=new Intent(this, HighlightedActivity.class);
        }
        else
        if (id == R.id.menu_feedback)
        {
            if (analytics != null)
            {
                analytics.logEvent(appContext, "Note menu", "Click", "Feedback");
            }
            // Feedback opens an email chooser addressed to a resource address, with the package
            // name appended to the subject.
            Intent i=new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.hramothRepmw)});
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.pexposedSheep) + ": " + getPackageName());
            i.setType("message/rfc822");
            intent=Intent.createChooser(i, getResources().getString(R.string.sweightUnmoved));
        }
        else
        if (id == R.id.menu_settings)
        {
            if (analytics != null)
            {
                analytics.logEvent(appContext, "Note menu", "Click", "Settings");
            }
            intent=new Intent(this, ForsooHolof.class);
        }
        else
        if (id == R.id.menu_store)
        {
            if (analytics != null)
            {
                analytics.logEvent(appContext, "Note menu", "Click", "Store");
            }
            settings.openFeature(appContext, "str");
            return true;
        }
        else
        if (id == R.id.menu_video)
        {
            if (analytics != null)
            {
                analytics.logEvent(appContext, "Note menu", "Click", "Video");
            }
            settings.openFeature(appContext, "vid");
            return true;
        }
        else
        if (id == R.id.menu_ads)
        {
            if (analytics != null)
            {
                analytics.logEvent(appContext, "Note menu", "Click", "Remove ads");
            }
            String numPbid=appContext.getResources().getString(R.string.nswaddliXayuo);
            String numIsid=appContext.getResources().getString(R.string.hvrhybDoings);
            // If either subscription id resource is empty, the item is consumed without opening
            // anything.
            if (numPbid.equals("") || numIsid.equals(""))
            {
                return true;
            }
            intent=new Intent(this, SubscriptionActivity.class);
        }
        else
        if (id == R.id.menu_home)
        {
            if (analytics != null)
            {
                analytics.logEvent(appContext, "Note menu", "Click", "Home");
            }
            intent=new Intent(this, BrotheTwelfth.class);
        }
        else
        if (id == android.R.id.home)
        {
            // Up navigates back, and the item is still passed to the superclass afterwards.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // The pending snackbar and any open sheet are dropped on pause. The sheet stays null until
        // showColorSheet builds a new one.
        if (handler != null && pendingRunnable != null)
        {
            handler.removeCallbacks(pendingRunnable);
        }
        if (bottomSheet != null)
        {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet=null;
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Read again, as settings may have changed it. Each step adds a tenth to the scale:
        // fontSize 5 gives 1.5 and fontSize 10 gives 2.0.
        fontSize=prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.rvrteoTzobc)));
        // The division is in float, so odd steps keep their tenths: fontSize 3 gives 13 / 10f =
        // 1.3, not 1.
        settings.applyFontScale(this, getResources().getConfiguration(), (10 + fontSize) / 10f);
        // ExtraData is reset to an empty string every time the screen resumes.
        prefs.edit().putString("ExtraData", "").apply();
    }
    @Override
    public void onStop()
    {
        super.onStop();
    }
    // Stores the selected verse in the preferences and shows the colour bottom sheet
    public void showColorSheet(final String verseId, final int position, final int prior_color, final String verseNum, final String verseText, final String bookName, final int capitulo, final int libro)
    {
        // Runs on the UI thread so the dialog can be built and shown whichever thread calls this
        // method.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Each key written here is read back under the same name in tinstrJdfy, so
                // renaming one side alone breaks the sheet.
                SharedPreferences.Editor editor=prefs.edit();
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", prior_color);
                editor.putInt("ver_capitulo", capitulo);
                editor.putInt("ver_id_libro", libro);
                editor.putString("isightSackclber", verseNum);
                editor.putString("ver_text", verseText);
                editor.putString("ver_nombre_libro", bookName);
                editor.apply();
                int layoutResourceId;
                // The layout is chosen by API level: LOLLIPOP and later get one layout, older
                // versions the other.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    layoutResourceId=R.layout.shemai_drawn;
                }
                else
                {
                    layoutResourceId=R.layout.etern_sacri;
                }
                @SuppressLint("InflateParams") View v=getLayoutInflater().inflate(layoutResourceId, null);
                bottomSheet=new BottomSheetDialog(CovenaEleada.this);
                bottomSheet.setContentView(v);
                // The sheet is always created and stored, but shown only while the activity is not
                // finishing.
                if (loaderOwner != null && !loaderOwner.isFinishing())
                {
                    bottomSheet.show();
                }
            }
        });
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // The overlay is hidden even when the cursor is null or closed, so loading never stays on
        // screen.
        loadingContainer.setVisibility(View.INVISIBLE);
        if (cursor != null && !cursor.isClosed())
        {
            adapter.swapCursor(cursor);
            // An empty result adds a long snackbar on top of the empty list.
            if (cursor.getCount() == 0)
            {
                settings.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.cstoneJehoiak)), "LONG", 0);
            }
        }
    }
    // Handles the colour and action buttons of the bottom sheet for the stored verse
    public void tinstrJdfy(View v)
    {
        // Every sheet button closes the sheet first, whichever action follows.
        if (bottomSheet != null)
        {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet=null;
        }
        // The defaults apply only if showColorSheet never stored a verse: id "1", position 0,
        // prior colour defaultColor, chapter and book 0.
        String verseId=prefs.getString("ver_id_color", "1");
        String verseNum=prefs.getString("isightSackclber", "1");
        String verseText=prefs.getString("ver_text", "");
        String bookName=prefs.getString("ver_nombre_libro", "");
        int position=prefs.getInt("ver_position_color", 0);
        int prior_color=prefs.getInt("ver_prior_color", defaultColor);
        int capitulo=prefs.getInt("ver_capitulo", 0);
        int libro=prefs.getInt("ver_id_libro", 0);
        // The row is found by the stored list position, which includes the header row.
        View currentView=settings.getListRow(position, listView);
        String strShareOthers=settings.buildShareText(appContext, "Other", bookName, String.valueOf(capitulo), verseNum, verseText);
        int getId=v.getId();
        // Every colour branch follows one pattern. setMark is called with the resolved key; false
        // fades the row from that colour back to the prior one, true fades from the prior colour
        // to it and shows a snackbar. Only the key differs between branches.
        if (getId == R.id.gray)
        {
            if (!ads.setMark(verseId, settings.resolveKey("amultitComple")))
            {
                settings.animateRowHighlight(appContext, currentView, settings.getColorFromName(appContext, "amultitComple"), prior_color, 300, 0);
            }
            else
            {
                settings.animateRowHighlight(appContext, currentView, prior_color, settings.getColorFromName(appContext, "amultitComple"), 300, 0);
                settings.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.clastingEphod)), "SHORT", 3);
            }
        }
        else
        if (getId == R.id.blue)
        {
            if (!ads.setMark(verseId, settings.resolveKey("xtgducOjsbx")))
            {
                settings.animateRowHighlight(appContext, currentView, settings.getColorFromName(appContext, "xtgducOjsbx"), prior_color, 300, 0);
            }
            else
            {
                settings.animateRowHighlight(appContext, currentView, prior_color, settings.getColorFromName(appContext, "xtgducOjsbx"), 300, 0);
                settings.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.clastingEphod)), "SHORT", 3);
            }
        }
        else
        if (getId == R.id.pink)
        {
            if (!ads.setMark(verseId, settings.resolveKey("pweaponsUfbhg")))
            {
                settings.animateRowHighlight(appContext, currentView, settings.getColorFromName(appContext, "pweaponsUfbhg"), prior_color, 300, 0);
            }
            else
            {
                settings.animateRowHighlight(appContext, currentView, prior_color, settings.getColorFromName(appContext, "pweaponsUfbhg"), 300, 0);
                settings.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.clastingEphod)), "SHORT", 3);
            }
        }
        else
        if (getId == R.id.skyblue)
        {
            if (!ads.setMark(verseId, settings.resolveKey("rgyhorGraven")))
            {
                settings.animateRowHighlight(appContext, currentView, settings.getColorFromName(appContext, "rgyhorGraven"), prior_color, 300, 0);
            }
            else
            {
                settings.animateRowHighlight(appContext, currentView, prior_color, settings.getColorFromName(appContext, "rgyhorGraven"), 300, 0);
                settings.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.clastingEphod)), "SHORT", 3);
            }
        }
        else
        if (getId == R.id.marineblue)
        {
            if (!ads.setMark(verseId, settings.resolveKey("bslaugWalk")))
            {
                settings.animateRowHighlight(appContext, currentView, settings.getColorFromName(appContext, "bslaugWalk"), prior_color, 300, 0);
            }
            else
            {
                settings.animateRowHighlight(appContext, currentView, prior_color, settings.getColorFromName(appContext, "bslaugWalk"), 300, 0);
                settings.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.clastingEphod)), "SHORT", 3);
            }
        }
        else
        if (getId == R.id.yellow)
        {
            if (!ads.setMark(verseId, settings.resolveKey("pcondemZuris")))
            {
                settings.animateRowHighlight(appContext, currentView, settings.getColorFromName(appContext, "pcondemZuris"), prior_color, 300, 0);
            }
            else
            {
                settings.animateRowHighlight(appContext, currentView, prior_color, settings.getColorFromName(appContext, "pcondemZuris"), 300, 0);
                settings.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.clastingEphod)), "SHORT", 3);
            }
        }
        else
        if (getId == R.id.orange)
        {
            if (!ads.setMark(verseId, settings.resolveKey("jdesiredLachis")))
            {
                settings.animateRowHighlight(appContext, currentView, settings.getColorFromName(appContext, "jdesiredLachis"), prior_color, 300, 0);
            }
            else
            {
                settings.animateRowHighlight(appContext, currentView, prior_color, settings.getColorFromName(appContext, "jdesiredLachis"), 300, 0);
                settings.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.clastingEphod)), "SHORT", 3);
            }
        }
        else
        if (getId == R.id.violet)
        {
            if (!ads.setMark(verseId, settings.resolveKey("zkingdoPresenc")))
            {
                settings.animateRowHighlight(appContext, currentView, settings.getColorFromName(appContext, "zkingdoPresenc"), prior_color, 300, 0);
            }
            else
            {
                settings.animateRowHighlight(appContext, currentView, prior_color, settings.getColorFromName(appContext, "zkingdoPresenc"), 300, 0);
                settings.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.clastingEphod)), "SHORT", 3);
            }
        }
        else
        if (getId == R.id.green)
        {
            if (!ads.setMark(verseId, settings.resolveKey("ovesselSanctu")))
            {
                settings.animateRowHighlight(appContext, currentView, settings.getColorFromName(appContext, "ovesselSanctu"), prior_color, 300, 0);
            }
            else
            {
                settings.animateRowHighlight(appContext, currentView, prior_color, settings.getColorFromName(appContext, "ovesselSanctu"), 300, 0);
                settings.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.clastingEphod)), "SHORT", 3);
            }
        }
        else
        if (getId == R.id.brown)
        {
            if (!ads.setMark(verseId, settings.resolveKey("pbsitmRulers")))
            {
                settings.animateRowHighlight(appContext, currentView, settings.getColorFromName(appContext, "pbsitmRulers"), prior_color, 300, 0);
            }
            else
            {
                settings.animateRowHighlight(appContext, currentView, prior_color, settings.getColorFromName(appContext, "pbsitmRulers"), 300, 0);
                settings.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.clastingEphod)), "SHORT", 3);
            }
        }
        else
        if (getId == R.id.zpsdjTrickle)
        {
            if (analytics != null)
            {
                analytics.logEvent(appContext, "Chapter", "Bottom menu", "Favorites");
            }
            // Favourite toggle for the stored verse, with the same snackbar choice as the context
            // menu.
            if (ads.toggleFavorite(verseId))
            {
                settings.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.dpqmyxEyes)), "SHORT", 1);
            }
            else
            {
                settings.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.ejehozaDinha)), "SHORT", 1);
            }
        }
        else
        if (getId == R.id.uapwgDpjn)
        {
            if (analytics != null)
            {
                analytics.logEvent(appContext, "Chapter", "Bottom menu", "Notes");
            }
            // The stored verse id is parsed as an int. notesChanged makes onDestroy close the
            // dialog.
            NoteDialog.INSTANCE.showNoteDialog(appContext, Integer.parseInt(verseId), 2);
            notesChanged=true;
        }
        else if (getId == R.id.tbasinsForme)
        {
            if (analytics != null)
            {
                analytics.logEvent(appContext, "Chapter", "Menu", "Copy");
            }
            ClipboardManager clipboard=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null)
            {
                // Copies the bare stored verse text, unlike the context menu copy, which uses the
                // share text.
                ClipData clip=ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
                clipboard.setPrimaryClip(clip);
                settings.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.dothersCourte)), "SHORT", 0);
            }
        }
        else if (getId == R.id.vsecreJerahm)
        {
            if (analytics != null)
            {
                analytics.logEvent(appContext, "Chapter", "Menu", "Share");
            }
            Intent shareIntent=new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.rhealthMoabit));
            shareIntent.putExtra(Intent.EXTRA_TEXT, strShareOthers);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.pstrangeTeach)));
        }
        else if (getId == R.id.blightsShake)
        {
            if (analytics != null)
            {
                analytics.logEvent(appContext, "Chapter", "Menu", "Share as img");
            }
            // Share as image uses the stored book, chapter and verse, with the chapter count
            // looked up for the book.
            settings.shareAsImage(appContext, "Verse", ads.getChapterCount(libro), verseText, bookName, verseNum, capitulo, libro, settings.getBgId(appContext));
        }
        // The loader restarts after every button, whichever branch ran, so the marks and
        // favourites are read again.
        v.setSelected(true);
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        if (adapter != null)
        {
            // The old cursor is detached and closed, since the loader's data is no longer valid.
            Cursor c=adapter.swapCursor(null);
            if (c != null)
            {
                c.close();
            }
        }
    }
    /**
     * A Handler that holds only a weak reference to the activity, so queued callbacks do not keep
     * a destroyed activity reachable. It adds no message handling and is used only through
     * postDelayed and removeCallbacks.
     */
    private static class ActivityHandler extends Handler
    {
        private final WeakReference<CovenaEleada> activityRef;
        public ActivityHandler(CovenaEleada activity)
        {
            this.activityRef=new WeakReference<>(activity);
        }
    }
}
