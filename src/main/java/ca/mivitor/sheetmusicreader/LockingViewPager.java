/*
 * Extends ViewPager so a lock flag can switch off paging by touch, key and scroll checks, and
 * reports a swipe direction to a listener. onInterceptTouchEvent tracks the smallest and largest x
 * seen since the finger went down; the listener is called even while locked, since the lock only
 * affects the returned value.
 */
package ca.mivitor.sheetmusicreader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Custom Locking Version of View Pager.
 */
public class LockingViewPager extends ViewPager
{
	private boolean isLocked;
	private float minX, maxX;
	SwipeDirectionListener mListener;

	public LockingViewPager(Context context)
	{
		super(context);
	}

	public LockingViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public boolean getLocked()
	{
		return isLocked;
	}

	public void setLocked(boolean locked)
	{
		isLocked = locked;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return !isLocked && super.onTouchEvent(ev);
	}

	@Override
	public boolean canScrollHorizontally(int direction)
	{
		return !isLocked && super.canScrollHorizontally(direction);
	}

	@Override
	public boolean executeKeyEvent(KeyEvent event)
	{
		return !isLocked && super.executeKeyEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				minX = maxX = event.getX();
				break;
			// A move first widens the x range, then falls through into the same reporting as a
			// lift.
			case MotionEvent.ACTION_MOVE:
				if (x > maxX)
				{
					maxX = x;
				}

				if (x < minX)
				{
					minX = x;
				}
				// fall through
			case MotionEvent.ACTION_UP:
				// A point at the rightmost x so far reports -1, at the leftmost reports 1; e.g.
				// down at 100 then a move to 80 sets minX to 80 and reports 1, while a point with
				// no movement yet reports -1 because that test comes first.
				if (x >= maxX && mListener != null)
				{
					mListener.gotSwipeDirection(-1);
				}
				else if (x <= minX && mListener != null)
				{
					mListener.gotSwipeDirection(1);
				}
				break;
		}
		return !isLocked && super.onInterceptTouchEvent(event);
	}

	public void setSwipeDirectionListener(SwipeDirectionListener listener)
	{
		mListener = listener;
	}

	public interface SwipeDirectionListener
	{
		void gotSwipeDirection(int increment);
	}

}
