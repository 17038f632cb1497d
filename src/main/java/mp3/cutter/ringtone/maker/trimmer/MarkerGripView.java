/*
 * Turns draws, focus gains, D-pad keys and touches on a focusable image into calls on a
 * MarkerListener. Each call passes the view itself, so one listener can tell several grips apart.
 * Holding a D-pad key speeds up movement through a press counter, which key-up resets. Touch
 * events call the listener without a null check, so setListener must come before the view is
 * touched.
 */
package mp3.cutter.ringtone.maker.trimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Marker grip view
 */
public class MarkerGripView extends ImageView
{
	/**
	 * Key press counts
	 */
	private int pressCount;

	/**
	 * Marker event listener
	 */
	private MarkerListener listener;

	/**
	 * Constructs a marker view
	 */
	public MarkerGripView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Focusable so that D-pad keys reach onKeyDown and requestFocus works on touch.
		setFocusable(true);

		pressCount = 0;
		listener = null;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (listener != null) {
			listener.markerDraw();
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previoudlyFocusedRect) {
		// Only gaining focus is reported; losing focus is not.
		if (gainFocus && listener != null) {
			listener.markerFocus(this);
		}

		super.onFocusChanged(gainFocus, direction, previoudlyFocusedRect);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int speed;

		// Grows with each key repeat while a key is held. With integer math, pressCount 1 gives
		// sqrt(1) = 1, 6 gives sqrt(4) = 2, and 16 gives sqrt(9) = 3.
		pressCount += 1;

		// accelerate the speed of change every 2 key presses
		speed = (int) Math.sqrt(1 + pressCount / 2);

		// Without a listener, or for any other key, the press falls through to normal ImageView
		// handling.
		if (listener != null) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				listener.markerLeft(this, speed);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				listener.markerRight(this, speed);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				listener.markerEnter(this);
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Any key release ends the run, so the next press starts again at speed 1.
		pressCount = 0;

		if (listener != null) {
			listener.markerKeyUp();
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// If the grip was not already focused, this also fires markerFocus through
				// onFocusChanged.
				requestFocus();
				// getRawX is in screen coordinates, not relative to this view.
				listener.markerTouchStart(this, event.getRawX());
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				listener.markerTouchMove(this, event.getRawX());
				break;
			}

			case MotionEvent.ACTION_UP:
				listener.markerTouchEnd(this);
				break;

			default:
				break;
		}
		// Every touch is consumed, including actions that are ignored, so the rest of the gesture
		// keeps arriving here.
		return true;
	}

	/**
	 * Sets marker listener
	 */
	public void setListener(MarkerListener listener) {
		this.listener = listener;
	}
}
