package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import util.BibleDatabase;

import revised.standard.version.catholic.edition.BaseActivity;
import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.RebekahEverlas;
import revised.standard.version.catholic.edition.activities.ChapterActivity;
import revised.standard.version.catholic.edition.activities.HighlightedActivity;
import revised.standard.version.catholic.edition.forwaleast.CovenaEleada;
import revised.standard.version.catholic.edition.forwaleast.EvilmerDefeate;

/**
 * A dialog presented by the reader for adding verse notes.
 */
public enum NoteDialog {
	// The singleton instance (enum implementation)
	INSTANCE;
	
	/**
	 * Enum singleton: these fields are shared by every call, so each showNoteDialog call replaces
	 * the dialog and cursor left by the previous one.
	 */
	private Dialog dialog;
	private BibleDatabase database;
	private Cursor cursor;
	// The id of the stored note, used for deleting it
    private int noteId = 0;
    	
	/**
	 * Closes this dialog, releasing its resources.
	 */
	public void close() {
		// The cursor field is not cleared here, so the dismiss listener and a later close() may
		// close the same cursor again.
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
	 * Builds and shows this dialog for the note of the sought verse.
	 * The arg "section" selects the activity that is opened after the note is saved or deleted.
	 * @param ctx
	 *             the context.
	 * @param verse
	 *             the sought verse.
	 * @param section
	 *             1, 2 or 3 for the matching list screens, any other value for the reader.
	 */
	public void showNoteDialog(final Context ctx, int verse, final int section) {
		// Gets the current activity, BaseActivity singleton and database instances
		final Activity act = (AppCompatActivity) ctx;		
		BaseActivity base = BaseActivity.getInstance();
		// Reuses the database held by BaseActivity and only initializes one when none exists yet.
		database = (base.ads != null) ? base.ads : base.initAds(ctx);		
		// Queries the sought verse
		cursor = database.getVerse(verse);
		
		dialog = new Dialog(ctx, R.style.ModalDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			   @Override public void onDismiss(final DialogInterface dialog) {
				   if(cursor != null) {
					   cursor.close();
				   } 
				   NoteDialog.this.dialog = null;
			   }
		});
		
		// Inflates the dialog view
		final FrameLayout dialogView = (FrameLayout) LayoutInflater.from(ctx).inflate(R.layout.dialog_note, null);
		// Scales the dialog view for different screens
		dialogView.setMinimumHeight((int)(3000 / ctx.getResources().getDisplayMetrics().scaledDensity));
		
		// Gets the data from the cursor and show the note
		final String verseC = cursor.getString(cursor.getColumnIndexOrThrow("numero"));		
		// Reads the cursor's current row without moving it, so getVerse must return a cursor
		// already on the verse row. The book column is read as text and must parse as an int.
		final int bookC = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
		final String chapC = cursor.getString(cursor.getColumnIndexOrThrow("capitulo"));
		final String bookName = database.getBookName(bookC);
		// Notes are looked up and saved by book position, not by the book id used for the intent
		// extras.
		final int bookPosition = database.getBookIndex(bookC);
		final String text = base.settings.formatText(cursor.getString(cursor.getColumnIndexOrThrow("texto")), RebekahEverlas.currentLanguage);
		final String note = database.getNoteSummary(bookPosition, Integer.parseInt(chapC), Integer.parseInt(verseC));			
			
		final TextView verseTextView = (TextView) dialogView.findViewById(R.id.verseText);
		final TextView verseNumberView = (TextView) dialogView.findViewById(R.id.verseNumber);
		final TextView txChaptV = (TextView) dialogView.findViewById(R.id.chapterNumber);
		final TextView txBookNameV = (TextView) dialogView.findViewById(R.id.bookName);
		final EditText edNoteV = (EditText) dialogView.findViewById(R.id.noteText);
		final TextView noteDateView = (TextView) dialogView.findViewById(R.id.noteDate);
		final Button btnOKV = (Button) dialogView.findViewById(R.id.ok);
		final Button btnCANV = (Button) dialogView.findViewById(R.id.cancel);
		final Button btnDELV = (Button) dialogView.findViewById(R.id.delete);
		final ImageView closeButton = (ImageView) dialogView.findViewById(R.id.closeButton);
				
		// Dismisses the dialog from the close button
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				if(dialog != null) {
					dialog.dismiss();
				}
			}
		});
		
		edNoteV.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edNoteV.setRawInputType(InputType.TYPE_CLASS_TEXT);
		
		txBookNameV.setText(bookName);
		txChaptV.setText(String.format("%s:", chapC));
		verseNumberView.setText(verseC);
		verseTextView.setText(text);				
		
		// A stored note has the form "text|date|id"
		if(note != null) {
			// split takes a regex, so the pipe is escaped. The note must hold at least three
			// fields, and the third must parse as an int.
			String[] note_fields = note.split("\\|"); 
            String date = "(" + base.settings.formatDate(note_fields[1]) + ")"; 
            String note_text = note_fields[0];
			// This is the id the delete button uses.
			this.noteId = Integer.parseInt(note_fields[2]);
	
			edNoteV.setText(note_text);
			noteDateView.setText(date);
		}
        else {
			// With no stored note there is no date to show and nothing to delete, so the delete
			// button is disabled.
			noteDateView.setVisibility(View.GONE);
			btnDELV.setEnabled(false);
			btnDELV.setTextColor(ctx.getResources().getColor(R.color.disabledButtonText));
		}
			
		dialog.setContentView(dialogView);
		
		// Showing a dialog on a finishing activity fails with a bad window token, so the dialog is
		// shown only while the activity is alive; otherwise its cursor is closed here.
		if(!act.isFinishing()) {
			dialog.show();
		} else {
			cursor.close();
		}
				
		// Creates intent depending on execution flow
		final Intent intent = (section == 1) ? 
				new Intent(ctx, EvilmerDefeate.class) : 
				(section == 2) ? 
				new Intent(ctx, CovenaEleada.class) : 
				(section == 3) ? 
				new Intent(ctx, HighlightedActivity.class) : 				
				new Intent(ctx, ChapterActivity.class);
		
		// Passes the verse location so the target screen can return to it.
		intent.putExtra("Book", bookC);
		intent.putExtra("Chap", Integer.parseInt(chapC));
		intent.putExtra("ChapQuant", database.getChapterCount(bookC));
		intent.putExtra("BookName", bookName);
		intent.putExtra("Ver", Integer.parseInt(verseC));
        // Intent extra telling the target activity what opened it
		intent.putExtra("lgyjdiHolin", "ModalNotes");
		
		btnOKV.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				String EstNote = edNoteV.getText().toString().trim();
				// A blank or whitespace-only entry saves nothing and opens nothing, but the dialog
				// is still closed. An existing note is kept in that case.
				if(!EstNote.equals("")) {
					database.saveNote(bookPosition, Integer.parseInt(chapC), Integer.parseInt(verseC), EstNote);
					// Replaces the "ModalNotes" string extra with the int 1 for save. Delete uses
					// 2.
					intent.putExtra("lgyjdiHolin", 1);
					// Brings an existing instance of the target activity to the front instead of
					// stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					ctx.startActivity(intent);
				}
				// Hides the text cursor
				edNoteV.setCursorVisible(false);
				close();
			}
		});
			
		btnDELV.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Deletes the id parsed from the most recently loaded note.
				database.deleteNote(noteId);
				intent.putExtra("lgyjdiHolin", 2);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				ctx.startActivity(intent);
				// Hides the text cursor
				edNoteV.setCursorVisible(false);
				close();
			}
		});
			
		btnCANV.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Hides the text cursor
				edNoteV.setCursorVisible(false);
				close();
			}
		});
	}

}
