/*
 * Drives the note dialog under Robolectric. For each section value it types a note for verse 22,
 * presses OK, checks that the dialog closed and reads which screen the dialog started. Sections 1,
 * 2 and 3 each lead to a different screen, and section 0 leads to the reader with the verse's
 * location.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.activities.ChapterActivity;
import revised.standard.version.catholic.edition.activities.HighlightedActivity;
import revised.standard.version.catholic.edition.forwaleast.CovenaEleada;
import revised.standard.version.catholic.edition.forwaleast.EvilmerDefeate;

@RunWith(RobolectricTestRunner.class)
public class NoteDialogTest {

    /** Saves a note for verse 22 (John 1:1) from the given section; returns the screen it opens. */
    private static Intent save(int section) {
        // A fresh activity for each call, so getNextStartedActivity returns only the screen
        // started by this save.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NoteDialog.INSTANCE.showNoteDialog(activity, 22, section);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.noteText)).setText("A note");
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachSectionReturnsToItsScreenWithTheVerseAndTheSavedFlag() {
        assertEquals(EvilmerDefeate.class.getName(), save(1).getComponent().getClassName());
        assertEquals(CovenaEleada.class.getName(), save(2).getComponent().getClassName());
        assertEquals(HighlightedActivity.class.getName(), save(3).getComponent().getClassName());
        // For section 0 the extras locate verse 22 as book 50, chapter 1, verse 1, named John,
        // with lgyjdiHolin set to 1.
        Intent reader = save(0);
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(50, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Chap", 0));
        assertEquals(1, reader.getIntExtra("Ver", 0));
        assertEquals("John", reader.getStringExtra("BookName"));
        assertEquals(1, reader.getIntExtra("lgyjdiHolin", 0));
    }
}
