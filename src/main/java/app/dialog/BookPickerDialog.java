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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import adapter.BookAdapter;

import util.BibleDatabase;

import revised.standard.version.catholic.edition.BaseActivity;
import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.forwaleast.DraughtDespise;

/**
 * A dialog presented by the reader for changing books.
 */
public enum BookPickerDialog {
	// The singleton instance (enum implementation) 
	INSTANCE;
	
	/**
	 * Enum singleton: the dialog, adapter and cursor are shared across calls.
	 */
	private Dialog dialog;
	private BookAdapter adapter;
	private Cursor cursor;
	
	/**
	 * Closes the book selection dialog, releasing its resources.
	 */
	public void releaseResources() {
		// The adapter is detached before the cursor is closed so it never reads a closed cursor.
		if(adapter != null) {
			adapter.swapCursor(null);
		}
		
		if(cursor != null) {
			cursor.close();
		}
		
		if(dialog != null) {
			dialog.dismiss();
			dialog.cancel();
			dialog = null;
		}
	}
	
	/**
	 * Builds and shows this dialog for changing the selected book in the reader.
	 * In this dialog the last selected book is also remembered in order to provide
	 * a better user experience.
	 * 
	 * @param ctx
	 *             the context.
	 * @param book
	 *             the current selected book.
	 */
	public void showBookDialog(final Context ctx, final int book) {
		// Gets the current activity, BaseActivity singleton and database instances
		final Activity act = (AppCompatActivity) ctx;		
		BaseActivity base = BaseActivity.getInstance();
		final BibleDatabase db = (base.ads != null) ? base.ads : base.initAds(ctx);		
		// Open the bible database for reading
		cursor = db.getBooks(0, 100);
		// Gets the current Preferences instance
		final SharedPreferences preferences = base.getPrefs(ctx);
		
		dialog = new Dialog(ctx, R.style.ModalDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		
		// Inflates the dialog view
		final LinearLayout dialogView = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.dialog_books, null);
		// Scales the dialog view for different screens
		dialogView.setMinimumHeight((int)(4000 / ctx.getResources().getDisplayMetrics().scaledDensity));
		dialog.setContentView(dialogView);
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(final DialogInterface dialog) {
				if(adapter != null)  {
					adapter.swapCursor(null);
					adapter = null;
				}
				
				if(cursor != null) {
					cursor.close();
				} 
				BookPickerDialog.this.dialog = null;
			}
		});
		

		String[] from = new String[] {"nombre"}; 
		int[] to = new int[] { R.id.bookTitle }; 
		
		final GridView gridV = (GridView) dialogView.findViewById(R.id.bookGrid);
		gridV.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		
		
		// Created without a cursor; the books cursor is swapped in after the click listener is
		// set.
		adapter = new BookAdapter(ctx, R.layout.item_book, null, from, to, 0) {			
			public View getView(final int position, final View cView, final ViewGroup parent) {
				View meuRow = super.getView(position, cView, parent);
				
				// Marks the current book as checked
				if(adapter != null && (int)adapter.getItemId(position) == book) {
					gridV.setItemChecked(position, true);
				}
				
				return meuRow;
			}
		};
		
		
		gridV.setAdapter(adapter);
		gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(final AdapterView parent, final View itemView, final
					int position, final long id) {
				// The row's tag must be a BookAdapter.ViewHolder; the name is taken from the shown
				// title.
				String nameBook = ((BookAdapter.ViewHolder) itemView.getTag()).title.getText().toString();
				
				SharedPreferences.Editor editor = preferences.edit();
				// The row id is stored as the last book and is passed on as "Book".
				editor.putInt("lastBook", (int)id);
				editor.apply();
				itemView.setSelected(true);
				
				final Intent intent = new Intent(ctx, DraughtDespise.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("Book", (int)id);			
				intent.putExtra("BookName", nameBook);
				ctx.startActivity(intent);
				
				// Releases the adapter, cursor and dialog after the chapters screen is started.
				BookPickerDialog.this.releaseResources();
			}
		});
		
		adapter.swapCursor(cursor);
		
		// Posted so the selection runs after the grid has laid out the swapped-in rows, e.g. book
		// 10 scrolls to position 8.
		gridV.post(new Runnable() {
		    public void run() {
		    	gridV.setSelection(book-2);
		    }
		});  
		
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
