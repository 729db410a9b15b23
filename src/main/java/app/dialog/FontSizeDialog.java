package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import util.AppUtils;

import revised.standard.version.catholic.edition.R;

/**
 * A dialog presented by the reader for changing the font size.
 */
public enum FontSizeDialog {
	// The singleton instance (enum implementation)
	INSTANCE;
	
	/**
	 * Enum singleton: the dialog and the scale are shared across calls.
	 */
	private Dialog dialog;
	// The ratio for scale the font size
	private float textScale;
	
	/**
	 * Closes this dialog, releasing its resources.
	 */
	public void dismissDialog() {
		if(dialog != null) {
			dialog.dismiss();
			dialog.cancel();
			dialog = null;
		}
	}
	
	/**
	 * Builds and shows this dialog for changing the font size in the bible text.
	 *
	 * @param ctx
	 *             the context.
	 * @param verse
	 *             the verse.
	 * @param book
	 *             the book.
	 * @param chapter
	 *             the chapter.
	 * @param chapQuant
	 *             the number of chapters of the book.
	 * @param bookName
	 *             the book's name.
	 * @param daily
	 *             the daily flag; 7 means that the current screen isn't reopened.
	 */
	public void showFontSizeDialog(final Context ctx, final int verse, final int book,
		final int chapter, final int chapQuant, final String bookName, final int daily) {
		AppUtils xtra = AppUtils.INSTANCE;
		// Gets the current activity and its handled preferences
		final Activity act = (AppCompatActivity) ctx;		
		final SharedPreferences preferences = xtra.getPreferences(ctx);
		final SharedPreferences.Editor editor = preferences.edit();
		
		dialog = new Dialog(ctx, R.style.ModalDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		
		// Inflates the dialog view
		final FrameLayout dialogView = (FrameLayout) LayoutInflater.from(ctx).inflate(R.layout.dialog_font_size, null);
		// Scales the dialog view for different screens
		dialogView.setMinimumHeight((int)(2000 / ctx.getResources().getDisplayMetrics().scaledDensity));
		// Nothing to do when the dialog is dismissed
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(final DialogInterface xdialog) {
			}
		});
		
		int fontSizePx = (int) ctx.getResources().getDimension(R.dimen.defaultFontSize);
		final SeekBar fontSizeBar = (SeekBar) dialogView.findViewById(R.id.fontSizeBar);
		int initialSizePx = preferences.getInt("fontSizeModal", fontSizePx);
		int fontSizeStep = preferences.getInt("fontSize", fontSizePx);
		// The font scale ratio, used as it is: 1.3 makes every size 1.3 times the 1.0 size
		this.textScale = xtra.getFontScale(ctx);
		
		// A stored "fontSizeModal" equal to the default dimension is treated as unset: the sample
		// starts at the step-0 size and the bar at 0, e.g. 40 * 1.0 = 40 px.
		if (initialSizePx == fontSizePx) {			
			initialSizePx = (int)(40 * this.textScale);				
			fontSizeBar.setProgress(0);
		} 
		else {
			// "fontSize" holds the seek bar step (0 to 10), not a pixel size.
			fontSizeBar.setProgress(fontSizeStep);
		}
		
		final TextView sampleText = (TextView) dialogView.findViewById(R.id.sampleText);
		// Both stored and computed sizes are pixels, so the unit is set explicitly.
		sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialSizePx);
		final TextView bntOKB = (TextView) dialogView.findViewById(R.id.ok);
		final TextView bntCancel = (TextView) dialogView.findViewById(R.id.cancel);		
		final ImageView closeButton = (ImageView) dialogView.findViewById(R.id.closeButton);
		// Close dialog
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				if(dialog != null) {
					dialog.dismiss();					
				}
			}
		});
		
		dialog.setContentView(dialogView);
		// Shows the dialog if activity isn't finishing
		if(!act.isFinishing()) {
			dialog.show();
		}

		// The listener is attached after the initial setProgress, so opening the dialog writes no
		// preferences.
		fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    
			public void onStopTrackingTouch(final SeekBar seekBar) {}

			public void onStartTrackingTouch(final SeekBar seekBar) {}

			public void onProgressChanged(final SeekBar seekBar, final int progress, 
					final boolean fromUser) {
				int sampleSizePx = 0;
				// Maps each step to a base size times the scale, e.g. step 4 at scale 0.65 gives
				// (int)(70 * 0.65) = 45 px. Any step without a case leaves 0.
				switch(progress) { 
				  case 0: 
				    sampleSizePx = (int)(40 * textScale);					
					break;
				  case 1:
				    sampleSizePx = (int)(45 * textScale);					
					break;
				  case 2: 
				    sampleSizePx = (int)(52 * textScale);					
					break;
				  case 3: 
				    sampleSizePx = (int)(62 * textScale);					
					break;
				  case 4: 
				    sampleSizePx = (int)(70 * textScale);					
					break;
				  case 5: 
				    sampleSizePx = (int)(75 * textScale);					
					break;
				  case 6: 
				    sampleSizePx = (int)(85 * textScale);					
					break;
				  case 7: 
				    sampleSizePx = (int)(95 * textScale);					
					break;
				  case 8: 
				    sampleSizePx = (int)(105 * textScale);					
					break;
				  case 9: 
				    sampleSizePx = (int)(115 * textScale);			
					break;
				  case 10: 
				    sampleSizePx = (int)(125 * textScale);				
					break;
				}
				// Changes are only staged in the editor. They are written only when OK calls
				// apply(); cancel and close leave the stored values as they were.
				editor.putInt("fontSize", progress);	
				editor.putInt("fontSizeModal", sampleSizePx);
				sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sampleSizePx);
			}
		});
		
		bntOKB.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(final View v) {
				editor.apply();			
				
				// A daily value of 7 keeps the current screen. Any other value reopens the same
				// activity class so the text is drawn at the new size.
				if(daily != 7) {
					final Intent intent = new Intent(ctx, ctx.getClass());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("Ver", verse);
					intent.putExtra("Book", book);
					intent.putExtra("Chap", chapter);
					intent.putExtra("ChapQuant", chapQuant);
					intent.putExtra("BookName", bookName);
					intent.putExtra("Daily", daily);
					ctx.startActivity(intent);
					((Activity) ctx).overridePendingTransition(R.anim.enter_transition,
							R.anim.exit_transition);
				}
			
				dismissDialog();
			}
		});
		
		bntCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(final View v) {
				dismissDialog();							
			}
		});
			
	}

}
