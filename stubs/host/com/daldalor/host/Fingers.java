// Not a stand-in: the user's fingers on a view, as the touch screen hands them in (taps, drags and pinches), for the
// start and the tests.
package com.daldalor.host;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public final class Fingers {

    private Fingers() {
    }

    /** A touch event of fingers at x, y (pixel pairs); a finger going down or up after the first is the second. */
    private static MotionEvent at(int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A tap: one finger down and up again at x, y. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** One finger dragged from one point to the other. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        view.dispatchTouchEvent(at(MotionEvent.ACTION_DOWN, fromX, fromY));
        view.dispatchTouchEvent(at(MotionEvent.ACTION_MOVE, toX, toY));
        view.dispatchTouchEvent(at(MotionEvent.ACTION_UP, toX, toY));
    }

    /** Two fingers about the view's centre, from one spread to the other (pixels apart). */
    public static void pinch(View view, float from, float to) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(at(MotionEvent.ACTION_DOWN, x - from / 2, y));
        view.dispatchTouchEvent(at(MotionEvent.ACTION_POINTER_DOWN, x - from / 2, y, x + from / 2, y));
        view.dispatchTouchEvent(at(MotionEvent.ACTION_MOVE, x - to / 2, y, x + to / 2, y));
        view.dispatchTouchEvent(at(MotionEvent.ACTION_POINTER_UP, x - to / 2, y, x + to / 2, y));
        view.dispatchTouchEvent(at(MotionEvent.ACTION_UP, x - to / 2, y));
    }
}
