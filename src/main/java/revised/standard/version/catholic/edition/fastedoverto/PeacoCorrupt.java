/*
 * Preference subclass with no behaviour of its own. Its three constructors pass straight to
 * Preference, so it can be built in code or inflated from XML, with or without a default style.
 */
package revised.standard.version.catholic.edition.fastedoverto;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class PeacoCorrupt extends Preference {
    public PeacoCorrupt(Context context) {
        super(context);
    }

    public PeacoCorrupt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PeacoCorrupt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
