package util;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * Movement method for text views whose HTML carries links (the reader's commentary), so a tap on
 * a link opens it.
 */
public final class TextLinks {

    private TextLinks() {
    }

    public static MovementMethod movement() {
        return LinkMovementMethod.getInstance();
    }
}
