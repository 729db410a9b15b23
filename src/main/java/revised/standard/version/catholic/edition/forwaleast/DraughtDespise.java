/*
 * Lists the chapters of one book in a grid and opens ChapterActivity for the tapped chapter.
 * onCreate reads the book id, name, daily flag and source tag from the intent extras, then starts
 * loader 112. The loader queries the chapters URI, and onLoadFinished hands the cursor to the
 * adapter and records its row count as chapterCount. The adapter's getView highlights the cell
 * whose text matches selectedChapter. A tap saves that chapter under "last" plus the book name and
 * starts the chapter screen. The options menu opens other screens, shares content and switches
 * night mode, which is saved in preferences before the activity is recreated.
 */
package revised.standard.version.catholic.edition.forwaleast;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import app.dialog.BookPickerDialog;

import adapter.ChapterAdapter;

import revised.standard.version.catholic.edition.BaseActivity;
import revised.standard.version.catholic.edition.BrotheTwelfth;
import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.RebekahEverlas;
import revised.standard.version.catholic.edition.activities.ChapterActivity;
import revised.standard.version.catholic.edition.activities.HighlightedActivity;
import revised.standard.version.catholic.edition.fastedoverto.ForsooHolof;
import revised.standard.version.catholic.edition.fastedoverto.WkyxcCondemn;

/**
 * Shows one book's chapters in a grid filled by a cursor loader. Tapping a chapter saves it as the
 * last one for that book and opens ChapterActivity with book, chapter, chapter count and name.
 */
public class DraughtDespise extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private GridView gridView;
	private TextView chapterView, titleView;
	private ChapterAdapter adapter;
	private AppCompatActivity hostActivity;
	/**
	 * book and daily come from the extras. chapterCount stays null until onLoadFinished stores the
	 * cursor's row count in it.
	 */
	private Integer book, daily, chapterCount;
	private ChapterAdapter.ViewHolder holder;
	/**
	 * selectedChapter is a string and is compared with each cell's text. source is the
	 * "lgyjdiHolin" tag, which decides both the back behaviour and the main-flag reset.
	 */
	private String bookName, selectedChapter, source;
	/**
	 * mode holds the night-mode value read from "modType" and is flipped by the night menu item.
	 * fontSize sets the scale applied in onResume.
	 */
	private int mode, fontSize;
	/**
	 * Set once the title has been tapped, so onStop and onDestroy release the book picker only if
	 * it was used.
	 */
	private boolean headerClicked;
	private Dialog dialog;

	// cursor column shown in each grid cell
	String[] columns = new String[] { "capitulo" };
	/**
	 * Must match columns in length and order: the single cursor column is bound into view
	 * esentFvgze, and the click listener reads that text back as the chapter number.
	 */
	int[] viewIds = new int[] { R.id.esentFvgze };

	@Override
	public void onBackPressed() {
		// The superclass call finishes this screen first. When the screen was opened with source
		// "Remember", BrotheTwelfth is then started with the same tag.
		super.onBackPressed();
		if (source != null && source.equals("Remember")) {
			Intent intent = new Intent(this, BrotheTwelfth.class);
			intent.putExtra("lgyjdiHolin", "Remember");
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gather_beneath);
		hostActivity = this;
		settings.applyWindowStyle(appContext, getWindow());
		RebekahEverlas.backPressCount = 0;
		ActionBar actionBar = getSupportActionBar();
		if (analytics != null) analytics.logScreen(this, "Chapters");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			book = extras.getInt("Book");
			bookName = extras.getString("BookName");
			daily = extras.getInt("Daily");
			source = extras.getString("lgyjdiHolin");
			// forceLoad starts the CursorLoader query at once. The results arrive later in
			// onLoadFinished, so the grid and chapterCount are empty until then.
			LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
			// The click listener below stores a tapped chapter under the key "last" + bookName in
			// prefs.
			selectedChapter = settings.getLastChapter(appContext, bookName);
			mode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
			fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.rvrteoTzobc)));
			int oldVerCode = prefs.getInt("ShorcutInstalled", 0);
			int numRun = prefs.getInt("numRun", 0);
			int rateMeCall = prefs.getInt("rateMeCall", 0);
			if (source != null) {
				if (source.equals("Main")) {
					// Coming from "Main" clears the main flag if it is set.
					if (settings.getMainFlag(appContext)) {
						settings.setMainFlag(appContext, false);
					}
				}
			}
			// Nothing happens below two runs. An even run count with rateMeCall 0 shows the rate
			// dialog, for example numRun 4. Any other case, such as numRun 5 or a nonzero
			// rateMeCall, installs the shortcut if the stored "ShorcutInstalled" code differs from
			// the current shortcut version and installing is allowed.
			if (numRun >= 2) {
				if (numRun % 2 == 0 && rateMeCall == 0) {
					// The returned dialog is kept so onDestroy can dismiss it.
					dialog = settings.showRateDialog(appContext, "dial");
				} else {
					int shortCutCode = settings.getShortcutVersion(appContext);
					if (oldVerCode != shortCutCode) {
						if (settings.canInstallShortcut(appContext)) {
							settings.installShortcut(appContext);
						}
					}
				}
			}
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setDisplayShowTitleEnabled(false);
				// A custom action-bar view replaces the default title. Its text view shows the
				// book name and becomes the tap target that opens the book picker.
				View nav = LayoutInflater.from(this).inflate(R.layout.nation_discern, null);
				titleView = nav.findViewById(R.id.kthirtDying);
				actionBar.setCustomView(nav);
				actionBar.setDisplayShowCustomEnabled(true);
				TextView txtTitle = titleView;
				if (txtTitle != null) {
					txtTitle.setText(bookName);
				}
			}
			gridView = findViewById(R.id.ohandmaNdixo);
			// Single-choice mode is what lets getView mark the saved chapter with setItemChecked.
			gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// getView restyles every cell each time it is bound. The else branch is needed because
			// recycled convertViews keep their previous highlight, so without it stale cells would
			// stay marked.
			adapter = new ChapterAdapter(this, R.layout.thousan_branche, null, columns, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					// The field holds the holder of whichever cell was bound last. onDestroy
					// clears it.
					holder = (ChapterAdapter.ViewHolder) v.getTag();
					if (holder != null) {
						TextView textView = holder.chapterText;
						// This is an exact string match, so the saved "3" matches only a cell
						// whose text is "3".
						if (textView.getText().toString().equals(selectedChapter)) {
							gridView.setItemChecked(position, true);

							textView.setBackground(ContextCompat.getDrawable(appContext, R.drawable.stren_which));
							textView.setTextColor(getResources().getColor(android.R.color.white));
						} else {
							textView.setBackground(ContextCompat.getDrawable(appContext, R.drawable.babyl_about));
							textView.setTextColor(getResources().getColor(R.color.xsimonAppoint));
						}
					}

					return v;
				}
			};

			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View view, int position, long id) {
					chapterView = view.findViewById(R.id.esentFvgze);
					// Integer.valueOf throws NumberFormatException if the cell text is not a whole
					// number.
					Integer chap = Integer.valueOf(chapterView.getText().toString());
					view.setSelected(true);

					// This marks the tapped cell at once. selectedChapter is not changed here, so
					// a later rebind styles cells by the value read in onCreate.
					chapterView.setBackgroundResource(R.drawable.counten_citade);
					chapterView.setTextColor(getResources().getColor(android.R.color.white));
					SharedPreferences.Editor editor = prefs.edit();
					String lastC = "last" + bookName;
					// apply() writes the preference asynchronously.
					editor.putString(lastC, String.valueOf(chap)).apply();

					Intent intent = new Intent(DraughtDespise.this, ChapterActivity.class);
					intent.putExtra("Book", book);
					intent.putExtra("Chap", chap);
					// This is null if the cell is tapped before the loader has finished.
					intent.putExtra("ChapQuant", chapterCount);
					intent.putExtra("BookName", bookName);
					intent.putExtra("lgyjdiHolin", "Chap");
					// getInt returns 0 when "Daily" is absent. A nonzero value finishes this
					// screen, so it is dropped from the back stack before the chapter screen
					// opens.
					if (daily != 0) {
						finish();
					}
					startActivity(intent);

				}
			});
		}
		if (titleView != null) {
			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The picker is opened on the current book.
					BookPickerDialog.INSTANCE.showBookDialog(appContext, book);
					headerClicked = true;
				}
			});
		}
		if (selectedChapter != null) {
			// post defers the call until the grid has been laid out, then scrolls it to the
			// position equal to the saved chapter number.
			gridView.post(new Runnable() {
				public void run() {
					gridView.setSelection(Integer.parseInt(selectedChapter));
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuCompat.setGroupDividerEnabled(menu, true);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.house_jokta, menu);
		MenuItem nightSet = menu.findItem(R.id.menu_night);
		MenuItem store = menu.findItem(R.id.menu_store);
		MenuItem videos = menu.findItem(R.id.menu_video);
		MenuItem home = menu.findItem(R.id.menu_home);
		// Home is always shown. The store and video items stay visible only when the "str" and
		// "vid" features are enabled.
		home.setVisible(true);
		boolean storeBool = settings.isFeatureEnabled(appContext, "str");
		if (!storeBool) {
			store.setVisible(false);
		}
		boolean videoBool = settings.isFeatureEnabled(appContext, "vid");
		if (!videoBool) {
			videos.setVisible(false);
		}
		// The night item's title changes when night mode is active.
		if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
			nightSet.setTitle(getResources().getString(R.string.jaraunahCaleb));
		}
		return true;
	}

	//clean up on destroy
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null)
			adapter.swapCursor(null);
		if (gridView != null)
			gridView.setAdapter(null);
			if (holder != null) {
				holder = null;
			}
		if (headerClicked) {
			BookPickerDialog.INSTANCE.releaseResources();
		}
		// The rate dialog is dismissed so its window is not left attached to a destroyed activity.
		if (dialog != null) {
			dialog.dismiss();
			dialog.cancel();
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		Intent intent;
		// Each branch logs a "Chapter menu" click event when analytics exists, acts, and returns
		// true to consume the item.
		if (itemId == R.id.menu_home) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Home");
			intent = new Intent(this, BrotheTwelfth.class);
			startActivity(intent);
			return true;
		} else if (itemId == R.id.menu_fav) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Favorites");
			intent = new Intent(this, EvilmerDefeate.class);
			startActivity(intent);
			return true;
		} else if (itemId == R.id.menu_notes) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Notes");
			intent = new Intent(this, CovenaEleada.class);
			startActivity(intent);
			return true;
		} else if (itemId == R.id.menu_high) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Marked");
			intent = new Intent(this, HighlightedActivity.class);
			startActivity(intent);
			return true;
		} else if (itemId == R.id.menu_daily) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Daily");
			ArrayList<String> dailyVerse = settings.getStringList(appContext, "dailyVerse");
			// An empty list does nothing. The fields are read by index: 0 chapter count, 1 text, 2
			// book id, 3 book name, 4 verse number, 5 chapter and 7 image background.
			if (dailyVerse.size() > 0) {
				int verseChapterCount = Integer.parseInt(dailyVerse.get(0));
				String verseText = dailyVerse.get(1);
				int verseBookId = Integer.parseInt(dailyVerse.get(2));
				String verseBookName = dailyVerse.get(3);
				String verseNumber = dailyVerse.get(4);
				int verseChapter = Integer.parseInt(dailyVerse.get(5));
				int imageBg = Integer.parseInt(dailyVerse.get(7));

				settings.shareAsImage(appContext, "Chap", verseChapterCount, verseText, verseBookName, verseNumber, verseChapter, verseBookId, imageBg);
			}
			return true;
		} else if (itemId == R.id.menu_random) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Random");
			intent = new Intent(this, VucgyCarrie.class);
			intent.putExtra("lgyjdiHolin", "Random");
			startActivity(intent);
			return true;
		} else if (itemId == R.id.menu_night) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Night");
			// Any mode other than NO, whether YES or follow-system (-1), switches to NO. Only NO
			// switches to YES. The choice is saved to "modType" and the activity is recreated to
			// apply the theme, unless it is already finishing.
			if ((mode == AppCompatDelegate.MODE_NIGHT_YES)
					|| (mode != AppCompatDelegate.MODE_NIGHT_NO)) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				mode = AppCompatDelegate.MODE_NIGHT_NO;
			} else {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				mode = AppCompatDelegate.MODE_NIGHT_YES;
			}
			prefs.edit().putInt("modType", mode).apply();
			if (hostActivity != null && !hostActivity.isFinishing()) {
				hostActivity.recreate();
			}
			return true;
		} else if (itemId == R.id.menu_settings) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Settings");
			intent = new Intent(this, ForsooHolof.class);
			startActivity(intent);
			return true;
		} else if (itemId == R.id.menu_feedback) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Feedback");
			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.hramothRepmw)});
			intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.pexposedSheep) + ": " + getPackageName());
			// The message/rfc822 type makes the chooser offer email apps.
			intent.setType("message/rfc822");
			startActivity(Intent.createChooser(intent, getResources().getString(R.string.sweightUnmoved)));
			return true;
		} else if (itemId == R.id.menu_share) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Share app");
			Intent sendIntent = new Intent();
			sendIntent.setAction(android.content.Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.qlittlSuccess));
			// A Play Store link built from the package name is appended to the share text.
			sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.bdrankFood)
					+ "\n https://play.google.com/store/apps/details?id="
					+ getApplicationContext().getPackageName());
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.psalvatBreath)));
			return true;
		} else if (itemId == R.id.menu_store) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Store");

			settings.openFeature(appContext, "str");
			return true;
		} else if (itemId == R.id.menu_ads) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Remove ads");
			String adId = appContext.getResources().getString(R.string.nswaddliXayuo);
			String testId = appContext.getResources().getString(R.string.hvrhybDoings);
			// The subscription screen opens only when both string resources are non-empty.
			if (adId.equals("") || testId.equals(""))
				return true;

			intent = new Intent(this, SubscriptionActivity.class);
			startActivity(intent);

			return true;
		} else if (itemId == R.id.menu_rateus) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Rate Us");
			settings.rateApp(appContext);
			return true;
		} else if (itemId == R.id.menu_more) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "More apps");
			intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(getResources().getString(R.string.zcompanCrown));
			intent.setData(uri);
			startActivity(intent);
			return true;
		} else if (itemId == R.id.menu_video) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Video");
			settings.openFeature(appContext, "vid");
			return true;
		} else if (itemId == android.R.id.home) {
			// onBackPressed finishes this screen and may start BrotheTwelfth. The item is still
			// passed on to the superclass.
			onBackPressed();
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	public void onPause() {
		super.onPause();
	}

	public void onRestart() {
		super.onRestart();
		// Returning to this screen rebuilds it from its original intent, so onCreate reads
		// selectedChapter, mode and fontSize again from preferences.
		finish();
		startActivity(getIntent());
	}

	public void onResume() {
		super.onResume();
		// Each font size step (0 to 10) adds a tenth to the scale: 2 gives 1.2 and 10 gives 2.0.
		float s = (10 + fontSize) / 10f;
		Configuration configuration = getResources().getConfiguration();
		settings.applyFontScale(this, configuration, s);
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
		// onDestroy makes the same release call, so both may run when the picker was used.
		if (headerClicked) {
			BookPickerDialog.INSTANCE.releaseResources();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = WkyxcCondemn.getInstance().chaptersUri;
		// There is no projection or selection. The book id is passed in the sort-order argument as
		// a string, and the provider at chaptersUri decides how to use it.
		return new CursorLoader(this, uri, null, null, null, String.valueOf(book));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			adapter.swapCursor(cursor);
			// The row count becomes ChapQuant in the chapter intent; for example, 28 rows send 28.
			chapterCount = cursor.getCount();
		}
	}

	// This is called when the last Cursor provided to onLoadFinished()
	// above is about to be closed. We need to make sure we are no longer using it.
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (adapter != null) {
			// Here the adapter gives up the cursor and this code closes it, unlike onDestroy,
			// which only swaps it out.
			Cursor oldCursor = adapter.swapCursor(null);
			if (oldCursor != null) {
				oldCursor.close();
			}
		}
	}
}
