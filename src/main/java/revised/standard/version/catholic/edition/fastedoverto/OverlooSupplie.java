/*
 * Text view that paints a translucent black box behind each laid-out line, then draws the text on
 * top.
 */
package revised.standard.version.catholic.edition.fastedoverto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class OverlooSupplie extends AppCompatTextView {

    public OverlooSupplie(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            int startLine = 0;
            int endLine = layout.getLineCount();
            Rect rect = new Rect();
            Paint paint = new Paint();
            paint.setColor(0xFF000000);
            // An alpha of 0xC8 is 200 out of 255, about 78% opaque.
            paint.setAlpha(0xC8);

            // the line counter advances inside the bottom calculation
            for (int line = startLine; line < endLine; ) {
                int baseline = getLayout().getLineTop(line);
                rect.top = baseline;
                // Each box reaches 10 px past the line's left and right edges.
                rect.left = (int) (getLayout().getLineLeft(line) - 10);
                rect.right = (int) getLayout().getLineRight(line) + 10;
                // For every line but the last, the added line spacing is removed from the bottom
                // so boxes leave a gap. For example, with spacingAdd 8 and a line bottom of 120,
                // the box ends at 112.
                rect.bottom = (int) (getLayout().getLineBottom(line) - (++line == endLine ? 0
                        : getLayout().getSpacingAdd()));
                canvas.drawRect(rect, paint);
            }
        }
        // The boxes are painted before the text so the text lands on top.
        super.draw(canvas);
    }
}
