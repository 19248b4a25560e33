/*
 * An edit text that shows a 24dp clear icon as a compound drawable on the left or right, and
 * catches touches that land on it. onTouchEvent uses the x position to decide whether the icon was
 * hit, clears the text when the finger lifts, and tells the listener.
 */
package com.appyet.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import util.DimenUtils;

/** An edit text with a clear icon on one side; a touch on the icon clears the text. */
public class ClearableEditText extends AppCompatEditText {
	public enum Location {
		LEFT, RIGHT
	}

	public interface Listener {
		void didClearText();
	}

	/**
	 * Sized once in the constructor; onTouchEvent uses its width as the hit area.
	 */
	private final Drawable clearIcon;
	private Location location = Location.RIGHT;
	private Listener listener;

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
		int size = DimenUtils.dpToPx(context, 24);
		clearIcon.setBounds(0, 0, size, size);
		// Going through the setter applies the default right-hand placement.
		setClearIconLocation(location);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setClearIconLocation(Location location) {
		this.location = location;
		if (location == Location.LEFT)
			setCompoundDrawables(clearIcon, null, null, null);
		else
			setCompoundDrawables(null, null, clearIcon, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int size = clearIcon.getBounds().width();
		// The hit area is the padding plus the icon width from the chosen edge. For example, on
		// the right with width 400, right padding 16 and a 63px icon, any x from 321 up counts as
		// a hit.
		boolean onIcon = location == Location.LEFT ? event.getX() <= getPaddingLeft() + size
				: event.getX() >= getWidth() - getPaddingRight() - size;
		if (!onIcon)
			return super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setText("");
			if (listener != null)
				listener.didClearText();
		}
		// Every event on the icon returns true, down and move included, so none of them reach the
		// normal edit text handling.
		return true;
	}
}
