package ca.mivitor.sheetmusicreader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Pinch zoom and pan of the page it holds. While locked it refuses both, as LockingViewPager
 * refuses paging, so every touch reaches the page.
 */
public class ZoomView extends FrameLayout
{
	/** FULL sheets are rendered at three times their fitted screen size. */
	private static final float maxZoom = 3;
	private final ScaleGestureDetector scaleDetector;
	private boolean isLocked;
	private float zoom = 1, panX, panY, lastX, lastY;
	private Runnable zoomListener;

	public ZoomView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				zoomAt(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setLocked(boolean locked)
	{
		isLocked = locked;
	}

	/** The listener runs each time the page is zoomed in past its fitted size. */
	public void setZoomListener(Runnable listener)
	{
		zoomListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if(! isLocked)
		{
			scaleDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if(isLocked)
		{
			return false;
		}
		if(ev.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			lastX = ev.getX();
			lastY = ev.getY();
			// A zoomed page pans instead of turning.
			getParent().requestDisallowInterceptTouchEvent(zoom > 1);
		}
		// Pinches, and drags while zoomed in, are taken from the page; a tap goes on to it.
		return ev.getPointerCount() > 1 || (zoom > 1 && ev.getActionMasked() == MotionEvent.ACTION_MOVE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(isLocked)
		{
			return false;
		}
		if(ev.getPointerCount() > 1)
		{
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		else if(ev.getActionMasked() == MotionEvent.ACTION_MOVE && ! scaleDetector.isInProgress())
		{
			panTo(panX + ev.getX() - lastX, panY + ev.getY() - lastY);
		}
		lastX = ev.getX();
		lastY = ev.getY();
		return true;
	}

	/** Zooms so that the page point under the focus stays there. */
	private void zoomAt(float newZoom, float focusX, float focusY)
	{
		newZoom = Math.max(1, Math.min(maxZoom, newZoom));
		float ratio = newZoom / zoom;
		zoom = newZoom;
		panTo(focusX - (focusX - panX) * ratio, focusY - (focusY - panY) * ratio);
		if(zoom > 1 && zoomListener != null)
		{
			zoomListener.run();
		}
	}

	/** Pans within the zoomed page, so no edge comes inside the view. */
	private void panTo(float x, float y)
	{
		panX = Math.max(getWidth() * (1 - zoom), Math.min(0, x));
		panY = Math.max(getHeight() * (1 - zoom), Math.min(0, y));
		for(int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.setPivotX(0);
			child.setPivotY(0);
			child.setScaleX(zoom);
			child.setScaleY(zoom);
			child.setTranslationX(panX);
			child.setTranslationY(panY);
		}
	}
}
