package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import adapter.ChapterAdapter;

import util.BibleDatabase;

import revised.standard.version.catholic.edition.BaseActivity;
import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.activities.ChapterActivity;

/**
 * A dialog presented by the reader for selecting chapters.
 */
public enum ChapterPickerDialog {
	// The singleton instance (enum implementation)
	INSTANCE;
	
	/**
	 * Enum singleton: the dialog and cursor are shared across calls.
	 */
	private Dialog dialog;
	private Cursor cursor;
	
	/**
	 * Closes this dialog, releasing its resources.
	 */
	public void dismissDialog() {
		if(cursor != null){
			cursor.close();
		}
		
		if(dialog != null){
			dialog.dismiss();
			dialog.cancel();
			dialog = null;
		}
	}
	
	/**
	 * Builds and shows this dialog for changing the selected chapter in the reader.
	 * In this dialog the last selected chapter is also remembered in order to provide
	 * a better user experience. The arg "bookName" is used for creates the preference
	 * with the current book.
	 * 
	 * @param ctx
	 *             the context.
	 * @param book
	 *             the current selected book.
	 * @param chapTotal
	 *             the total of chapters.
	 * @param bookName
	 *             the current selected book.
	 */
	public void showChapterDialog(final Context ctx, final int book, final int chapTotal,
			final String bookName) {
		// Gets the current activity, BaseActivity singleton and database instances
		final Activity act = (AppCompatActivity) ctx;		
		BaseActivity base = BaseActivity.getInstance();
		final BibleDatabase db = (base.ads != null) ? base.ads : base.initAds(ctx);		
		// Open the bible database for reading and gets the current last chapter
		cursor = db.getChapters(book);
		final SharedPreferences preferences = base.getPrefs(ctx);
		// The last chapter is stored per book name as text under "last" plus the name. Null means
		// no chapter has been picked for that book yet.
		final String lastChapter = preferences.getString("last" + bookName, null);
		
		dialog = new Dialog(ctx, R.style.ModalDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		
		// Inflates the dialog view
		final LinearLayout dialogView = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.dialog_chapters, null);
		// Scales the dialog view for different screens
		dialogView.setMinimumHeight((int)(4000 / ctx.getResources().getDisplayMetrics().scaledDensity));
		dialog.setContentView(dialogView);
		
		final TextView txLabelV = (TextView) dialogView.findViewById(R.id.chapterDialogTitle);
		txLabelV.setText(bookName);
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(final DialogInterface dialog) {
				if(cursor != null) {
					cursor.close();
				}
				ChapterPickerDialog.this.dialog = null;
			}
		});
		
		final String[] from = new String[] {"capitulo"}; 
		final int[] to = new int[] { R.id.chapterTitle }; 
		final GridView gridV = (GridView) dialogView.findViewById(R.id.chapterGrid);
		gridV.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		
		final CursorAdapter adapter = new ChapterAdapter(ctx, 
				R.layout.item_chapter, null, from, to, 0) {			
			public View getView(final int position, final View cView, final ViewGroup parent) {
				View meuRow = super.getView(position, cView, parent);
				final TextView txLabelV = ((ChapterAdapter.ViewHolder) meuRow.getTag()).chapterText;
				
				// Highlights the last selected chapter
				if(txLabelV.getText().toString().equals(lastChapter)) {
					txLabelV.setBackground(ContextCompat.getDrawable(ctx, R.drawable.chapter_selected));
					txLabelV.setTextColor(ctx.getResources().getColor(android.R.color.white));
				}
				else {
					txLabelV.setBackground(ContextCompat.getDrawable(ctx, R.drawable.chapter_default));
					txLabelV.setTextColor(ctx.getResources().getColor(R.color.chapterText));
				}
				
				return meuRow;
			}
		};
		
		gridV.setAdapter(adapter);
		gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView parent, final View itemView, final
					int position, final long id) {
				// The chapter number is parsed from the row label, so the label must be numeric.
				final Integer chapter = Integer.valueOf(((ChapterAdapter.ViewHolder) itemView.getTag()).chapterText.getText().toString());
				itemView.setSelected(true);
				
				SharedPreferences.Editor editor = preferences.edit();
				// Overwrites the remembered chapter for this book name before leaving.
				editor.putString("last" + bookName, String.valueOf(chapter));
				editor.apply();
				
				final Intent intent = new Intent(ctx, ChapterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("Book", book);
				intent.putExtra("Chap", chapter);
				intent.putExtra("ChapQuant", chapTotal);
				intent.putExtra("BookName", bookName);
				intent.putExtra("lgyjdiHolin", "ModalChap");
				ctx.startActivity(intent);
				
				dismissDialog();
			}
		});
		
		adapter.swapCursor(cursor);
		
		// Without a stored chapter the grid stays at its start.
		if(lastChapter != null) {
			gridV.post(new Runnable() {
			    public void run() {
			    	// Chapters start at 1 and positions at 0, e.g. chapter 5 selects position 4.
			    	// It is posted so it runs after layout.
			    	gridV.setSelection(Integer.parseInt(lastChapter) - 1);
			    }
			});
		}
		
		ImageView closeButton = (ImageView) dialogView.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				if(dialog != null) {
					  dialog.dismiss();
				  }
			}
		});
			
		if(!act.isFinishing()) {
			dialog.show();
		}		
	}

}
