/*
 * Home screen that lists the books from a content provider in a grid and opens a reading screen
 * for the tapped book. onCreate reads the "BiblePreferences" file, applies the saved night mode
 * and sets up the toolbar and grid adapter. When launched from the splash screen with a network
 * connection, it also counts the run and fetches a remote JSON config through Volley. The loader
 * callbacks feed the cursor into the adapter and store the row count. The back key opens an exit
 * dialog, and the options menu handles night mode, sharing, rating, invites and feedback.
 */
package revised.standard.version.catholic.edition;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import adapter.BookAdapter;
import revised.standard.version.catholic.edition.fastedoverto.WkyxcCondemn;
import revised.standard.version.catholic.edition.forwaleast.CovenaEleada;
import revised.standard.version.catholic.edition.forwaleast.DraughtDespise;
import revised.standard.version.catholic.edition.forwaleast.EvilmerDefeate;
import util.Analytics;
import util.AppUtils;

/**
 * Home screen: shows the books as a grid filled from the provider's books URI, with the "_id" and
 * "nombre" columns bound to the libro_id and libro_name views, plus the exit dialog and the
 * options menu.
 */
public class MainActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Filled by booksAdapter from the loader's cursor and scrolled toward the last book both after
     * layout and after each load.
     */
    GridView booksGrid;
    TextView titleView, selectedBookNameView, selectedBookIdView;
    /**
     * lastBook holds the "_id" of the book last tapped, with 0 meaning none yet; modType holds an
     * AppCompatDelegate night-mode constant; runCount counts launches that came from the splash
     * screen while online.
     */
    int lastBook, fontSize, modType, runCount;
    SharedPreferences prefs;
    /**
     * ref is the launching intent's "Ref" extra, or "None" when the intent has no extras; only the
     * value "Splash" enables run counting and the config fetch.
     */
    String ref, bookNameStyle;
    BookAdapter booksAdapter;
    /**
     * Created only in the splash-with-network branch of onCreate, so it stays null otherwise and
     * onDestroy checks it.
     */
    RequestQueue requestQueue;

    /**
     * Column and view arrays pair by index, so reordering one without the other would put ids in
     * the name view.
     */
    String[] fromColumns = {"_id", "nombre"};
    int[] toViews = {R.id.libro_id, R.id.libro_name};
    /**
     * Row count of the most recent cursor, also saved under "bookTotal".
     */
    public int bookTotal;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Null projection, selection and sort order ask for all columns and all rows in the
        // provider's default order; the loader id is ignored because onCreate starts only loader
        // 0.
        Uri booksUri = WkyxcCondemn.getInstance().booksUri;

        return new CursorLoader(this, booksUri, null,
                null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor keeps the grid from reading a cursor the loader is about to release.
        booksAdapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        booksAdapter.swapCursor(data);
        // The last book is scrolled to once its row exists (the post in onCreate may run first).
        if (lastBook != 0) booksGrid.setSelection(lastBook - 2);

        // Rewritten on every load, so the stored value follows the latest cursor.
        bookTotal = data.getCount();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("bookTotal", bookTotal);
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // Back never reaches super, so the screen only closes through this dialog's buttons; being
        // cancelable, a back press or outside tap just closes the dialog.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        final RelativeLayout layout = (RelativeLayout)LayoutInflater.from(this)
                .inflate(R.layout.exit_menu, null);
        Button yesButton = (Button)layout.findViewById(R.id.yes);
        Button moreButton = (Button)layout.findViewById(R.id.more);
        Button noButton = (Button)layout.findViewById(R.id.no);
        dialog.setContentView(layout);

        dialog.show();

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The interstitial is tried only when exit_inter is "1", the device is online,
                // promotion is enabled and the book count is above 1. In that branch the screen
                // finishes when the ad is done; every other path finishes at once.
                if (getString(R.string.exit_inter).equals("1")) {
                    if (AppUtils.INSTANCE.isNetworkAvailable(MainActivity.this)) {
                        // For example, with promotion allowed but a book count of 1, the ad branch
                        // is skipped and the screen finishes at once.
                        if (AppUtils.INSTANCE.canShowPromoDialog(MainActivity.this)&&RebekahEverlas.getBookCount() > 1) {

                            // The Application's full-screen ad, ready only while its ad manager
                            // exists (as the splash screen checks).
                            if (RebekahEverlas.hasSplashManager) {
                                ((RebekahEverlas) getApplication()).showSplash(MainActivity.this, MainActivity.this::finish);
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }else {
                    finish();
                }
            }
        });

        // Opens the exit_url link in a viewer, then closes this screen.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Analytics.INSTANCE.logEvent(MainActivity.this, "Exit menu", "Button", "More");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.exit_url)));
                startActivity(i);
                finish();
            }
        });

        // Only closes the dialog; the home screen stays.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Loader id 0 is the only one used; its results arrive through onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this);

        // Defaults when a key was never saved: style "DEFAULT", font size 0, no last book, zero
        // runs and day mode.
        prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        bookNameStyle = prefs.getString("pazMundial", "DEFAULT");
        fontSize = prefs.getInt("fontSize", 0);
        lastBook = prefs.getInt("lastBook", 0);
        runCount = prefs.getInt("numRun", 0);
        modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);

        // The saved mode is applied app-wide, so every later screen uses it too.
        AppCompatDelegate.setDefaultNightMode(modType);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            ref = extras.getString("Ref");
        }else {
            ref = "None";
        }

        if(Analytics.INSTANCE != null) {
            Analytics.INSTANCE.logScreen(MainActivity.this, "Home");
        }

        // Because runCount only grows in the splash branch below, this initialization repeats on
        // each launch until one splash launch happens while online.
        if (runCount == 0) {
            AppUtils.INSTANCE.initialize(this);
        }

        // The counter rises once per online splash launch; for example, a stored 3 becomes 4 and
        // the promo dialog shows. Dialogs appear on even counts up to 12 and never after.
        if (AppUtils.INSTANCE.isNetworkAvailable(getApplicationContext())&& ref.equals("Splash")) {
            runCount++;
            prefs.edit().putInt("numRun" , runCount).apply();
            if(runCount == 2||runCount == 4||runCount == 6||runCount == 8||runCount == 10||runCount == 12) {
                AppUtils.INSTANCE.showPromoDialog(this, this);
            }

            // The config file is named after the package: server_url followed by the package name
            // and ".json".
            String url = getResources().getString(R.string.server_url) + getPackageName() + ".json";
            StringRequest configRequest = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try{
                                // Reinterpret the response bytes as UTF-8
                                String text =  URLDecoder.decode( URLEncoder.encode(response, "iso8859-1"), "UTF-8" );
                                AppUtils.INSTANCE.handleServerResponse(text, MainActivity.this);
                            }catch (UnsupportedEncodingException e1){
                                e1.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed fetch is only recorded as an analytics event with the error's text;
                    // nothing retries it.
                    Analytics.INSTANCE.logEvent(MainActivity.this, "Message", "Error", String.valueOf(error));
                }
            });

            // A fresh queue is made per counted launch and stopped in onDestroy.
            requestQueue = Volley.newRequestQueue(MainActivity.this);
            requestQueue.add(configRequest);
        }

        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) {
            // The inflated toolbar view replaces the default title, and its text view is kept so
            // taps on the title can be handled.
            View mCustomView = LayoutInflater.from(this).inflate(R.layout.toolbar, null);
            titleView = (TextView) mCustomView.findViewById(R.id.toolbar_title);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);
            titleView.setText(getResources().getString(R.string.title));
        }

        booksGrid = (GridView) findViewById(R.id.librosList);

       booksGrid.setAdapter(booksAdapter = new BookAdapter(this,R.layout.list_books,null,
               fromColumns, toViews){
           @Override
           public View getView(int position, View convertView, ViewGroup parent) {
               // super binds the cursor columns first, so the texts read below are this row's
               // "_id" and "nombre".
               View v = super.getView(position, convertView, parent);
               TextView libroId = (TextView)v.findViewById(R.id.libro_id);
               TextView libroName = (TextView)v.findViewById(R.id.libro_name);
               ImageView libroImg = (ImageView)v.findViewById(R.id.book);

               // The id is parsed back from the bound text to compare with lastBook.
               int book_id = Integer.parseInt(libroId.getText().toString());

               // The name is re-rendered with the style stored under "pazMundial".
               libroName.setText(AppUtils.INSTANCE.formatText(libroName.getText().toString(), bookNameStyle));

                // Grid cells are recycled, so both branches set the tint; a reused cell never
                // keeps the previous row's highlight.
                if(book_id == lastBook) {
                    booksGrid.setItemChecked(position, true);
                    libroImg.setColorFilter(getResources().getColor(R.color.colorDarkGray));
                }else {
                    libroImg.setColorFilter(getResources().getColor(R.color.colorPrimary));
                }

               return v;
           }
       }
        );

        // post waits until the grid has a layout; for example, a lastBook of 10 selects position
        // 8, so the last book shows a little below the top.
        if(lastBook!= 0) {
           booksGrid.post(new Runnable() {
                @Override
                public void run() {
                    booksGrid.setSelection(lastBook-2);
                }
            });
        }

        booksGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The book id comes from the row's bound text, not from the id argument.
                selectedBookIdView = (TextView)view.findViewById(R.id.libro_id);
                Integer selectedBook = Integer.valueOf(selectedBookIdView.getText().toString());

                selectedBookNameView = (TextView)view.findViewById(R.id.libro_name);
                String book_name = selectedBookNameView.getText().toString();

                SharedPreferences.Editor editor = prefs.edit();
                // Saved before starting the reader, so the next onCreate highlights and scrolls to
                // this book.
                editor.putInt("lastBook", selectedBook);
                editor.apply();

                view.setSelected(true);

                // The reader gets the numeric id as "Book" and the displayed, already formatted
                // name as "BookName".
                Intent intent = new Intent(MainActivity.this, DraughtDespise.class);
                 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Book", selectedBook);
                intent.putExtra("BookName", book_name);
                startActivity(intent);
            }
        });

        // A title tap shows the promo dialog directly, without the run-count schedule used at
        // startup.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.INSTANCE.logEvent(MainActivity.this, "Home title", "Click", "Play");
                AppUtils.INSTANCE.showPromoDialog(MainActivity.this, MainActivity.this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        // Both menu resources go into the same menu, so item ids from either can be looked up
        // below.
        getMenuInflater().inflate(R.menu.overflow_menu,menu);

        MenuItem invite = menu.findItem(R.id.menu_invite);
        MenuItem nightItem = menu.findItem(R.id.menu_night);
        MenuItem notesItem = menu.findItem(R.id.notes);

        // In night mode the item offers a switch back to day mode.
        if(modType == AppCompatDelegate.MODE_NIGHT_YES) nightItem.setTitle(getResources().getString(R.string.menu_day));

        // The invite item follows the same promotion check used for the exit ad.
        if(AppUtils.INSTANCE.canShowPromoDialog(this)) {
            invite.setVisible(true);
        }else {
            invite.setVisible(false);
        }

        // A notary string of "0" hides the notes entry; any other value leaves it as the menu
        // defines it.
        if(getResources().getString(R.string.notary).equals("0")) {
            notesItem.setVisible(false);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // The event logger is deactivated both here and in onPause.
        AppEventsLogger.deactivateApp(this);
        // Stopping the queue drops a config request still in flight, so its callbacks do not run
        // on a destroyed screen.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every path returns true, so ids not listed here are also reported as handled.
        switch (item.getItemId()) {

            case R.id.notes:
                Intent notary = new Intent(this, CovenaEleada.class);
                notary.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(notary);
                break;


            case R.id.favorites:
                Intent favorite = new Intent(this, EvilmerDefeate.class);
                favorite.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(favorite);
                break;

            case R.id.menu_night:
                Analytics.INSTANCE.logEvent(MainActivity.this, "Home menu", "Click", "Night");
                // Night switches to day and day switches to night. Any other stored
                // value, such as 0, goes to day.
                if(modType == AppCompatDelegate.MODE_NIGHT_YES) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    modType = AppCompatDelegate.MODE_NIGHT_NO;
                }else if(modType == AppCompatDelegate.MODE_NIGHT_NO) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    modType = AppCompatDelegate.MODE_NIGHT_YES;
                }else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    modType = AppCompatDelegate.MODE_NIGHT_NO;
                }

                // Persisting the new mode lets the next onCreate reapply it; recreate rebuilds the
                // screen so the theme and the menu title change now.
                prefs.edit().putInt("modType", modType).apply();

                recreate();
                break;

            case R.id.menu_share:
                Analytics.INSTANCE.logEvent(MainActivity.this, "Home menu", "Click", "Share app");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_title));
                // The body text is followed by a new line and a Play Store link built from the
                // package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_body) +
                        "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.menu_share)));
                break;

            case R.id.menu_rateus:
                Analytics.INSTANCE.logEvent(MainActivity.this, "Home menu", "Click", "Rate Us");
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The market scheme hands the request to an installed store app.
                i.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(i);
                break;


            case R.id.menu_invite:
                // When the invite dialog cannot be shown, the item does nothing.
                if( AppInviteDialog.canShow()){
                    Analytics.INSTANCE.logEvent(MainActivity.this, "Home menu", "Click", "FB invites");
                    // Preview image URL: server_url followed by app_img.
                    String imgUrl = getResources().getString(R.string.server_url)+
                            getResources().getString(R.string.app_img);
                    AppInviteDialog
                            .show(this, new AppInviteContent.Builder()
                                    .setApplinkUrl("https://fb.me/" + getResources().getString(R.string.fblink))
                                    .setPreviewImageUrl(imgUrl)
                                    .build());
                }

                break;

            case R.id.menu_more:
                Analytics.INSTANCE.logEvent(MainActivity.this, "Home menu", "Click", "More apps");
                Intent more = new Intent(Intent.ACTION_VIEW);
                    more.setData(Uri.parse(getResources().getString(R.string.exit_url)));
                    startActivity(more);
                break;

            case R.id.menu_feedback:
                Analytics.INSTANCE.logEvent(MainActivity.this, "Home menu", "Click", "Feedback");
                String emailTo = getResources().getString(R.string.email);
                Intent email = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL takes an array of addresses, even for one recipient.
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
                email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_title)+ ": " + getPackageName());
                //need this to prompts email client only
                email.setType("message/rfc822");

                // Last case, so no break is needed before the switch ends.
                startActivity(Intent.createChooser(email, getResources().getString(R.string.feedback_client)));
        }

        return true;
    }

    @Override
    public void onPause() {
        AppEventsLogger.deactivateApp(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Only the superclass work runs on resume.
        super.onResume();
    }
}
