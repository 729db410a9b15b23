/*
 * Tests the swipe listener by feeding it made-up MotionEvent sequences through onTouch and
 * recording, in order, which of its four callbacks fire. The helper move() sends one press, evenly
 * spaced moves and a release. It also asserts that onTouch returns false for every event, so the
 * listener never consumes a touch. Robolectric supplies the View, MotionEvent and SystemClock
 * these tests need.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeGestureListenerTest {

    /**
     * Holds the callback names in firing order; JUnit makes a new test instance per test, so each
     * test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();
    private final View view = new View(RuntimeEnvironment.getApplication());
    private final SwipeGestureListener listener = new SwipeGestureListener(RuntimeEnvironment.getApplication()) {
        @Override
        public void onSwipeNext() {
            calls.add("next");
        }

        @Override
        public void onSwipePrevious() {
            calls.add("previous");
        }

        @Override
        public void onShowControls() {
            calls.add("show");
        }

        @Override
        public void onHideControls() {
            calls.add("hide");
        }
    };

    /**
     * Events are 10 ms apart and the moves lie on a straight line; for example, move(400, 300, 40,
     * 320, 4) sends moves at (310, 305), (220, 310) and (130, 315), then releases at (40, 320).
     */
    private void move(float fromX, float fromY, float toX, float toY, int steps) {
        long t = SystemClock.uptimeMillis();
        assertFalse(listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0)));
        // The loop stops one step short because the release carries the end point; with steps = 1
        // it sends no moves, only the press and the release.
        for (int i = 1; i < steps; i++) {
            float x = fromX + (toX - fromX) * i / steps;
            float y = fromY + (toY - fromY) * i / steps;
            assertFalse(listener.onTouch(view, MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0)));
        }
        assertFalse(listener.onTouch(view, MotionEvent.obtain(t, t + 10 * steps, MotionEvent.ACTION_UP, toX, toY, 0)));
    }

    @Test
    public void flingsMapToTheirDirectionsAndNoEventIsConsumed() {
        // Each fling runs mostly along one axis with a small drift on the other.
        move(400, 300, 40, 320, 4);   // left
        move(40, 300, 400, 280, 4);   // right
        move(200, 100, 210, 600, 4);  // down
        move(200, 600, 190, 100, 4);  // up
        // Pins the mapping: left gives next, right gives previous, down gives show and up gives
        // hide.
        assertEquals(List.of("next", "previous", "show", "hide"), calls);
    }

    @Test
    public void aGestureSeenOnlyFromItsFirstMoveStillCounts() {
        long t = SystemClock.uptimeMillis();
        // the press went to a child; the view gets the rest once it intercepts the move
        listener.onTouch(view, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 150, 0));
        // There is no ACTION_DOWN, yet the test expects the 450 px downward span from the first
        // move (y 150 to 600) to count as a swipe.
        listener.onTouch(view, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 400, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 200, 600, 0));
        assertEquals(List.of("show"), calls);
    }

    @Test
    public void tapsAndShortMovesAreNoSwipes() {
        // The press and the release fall at the same point, so there is no movement at all.
        move(200, 200, 200, 200, 1);  // tap
        // In total this moves 60 px right and 10 px down.
        move(200, 200, 260, 210, 4);  // under the distance threshold
        assertEquals(List.of(), calls);
    }
}
