/*
 * Wraps ScrollView interception in a gesture check so that a drag only turns into a vertical
 * scroll while it stays mostly vertical. Each intercepted event goes first to ScrollView's own
 * logic and then to a GestureDetector, whose YScrollDetector decides by comparing scroll
 * distances. The shared canScroll flag latches to false once a gesture turns horizontal, and
 * ACTION_UP resets it.
 */
package com.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 能够响应上下滑动，不影响其子View的横向滑动。ScrollView内部有ViewPagers和HorizontalScrollView，有横向滑动事件需要响应时。 
 */
public class CScrollView extends ScrollView {
	private GestureDetector mGestureDetector = new GestureDetector(new YScrollDetector());
	View.OnTouchListener mGestureListener;
	private boolean canScroll = true;

	public CScrollView(Context context) {
		this(context, null);
	}

	public CScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Resets the latch at the end of every gesture, so the next gesture starts out able to
		// scroll vertically.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			canScroll = true;
		}
		// Intercepts only when ScrollView would intercept and the detector's onScroll reports a
		// mostly vertical move; otherwise the children keep the touch stream.
		return super.onInterceptTouchEvent(ev)
				&& mGestureDetector.onTouchEvent(ev);
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Once false, the flag stays false for the rest of the gesture. With distanceX=10 and
			// distanceY=4 it latches false, and later vertical moves still return false until
			// ACTION_UP.
			if (canScroll) {
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {
					canScroll = true;
				} else {
					canScroll = false;
				}
			}
			return canScroll;
		}
	}
}
