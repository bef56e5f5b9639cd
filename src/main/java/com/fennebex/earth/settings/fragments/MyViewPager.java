package com.fennebex.earth.settings.fragments;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

//this class overrides the pager's touch methods, so it can forward these touch events to another view and listener
public class MyViewPager extends ViewPager
{
	/**
	 * Both fields stay null until setTouchTarget runs, and both touch methods dereference them, so
	 * it must be called before any touch arrives.
	 */
	View.OnTouchListener touchListener;
	View touchTarget;
	// Set when onInterceptTouchEvent forwarded the event, so that onTouchEvent does not forward it again.
	boolean forwarded;
	public MyViewPager(Context context)
	{
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

	/**
	 * Call this once the pager is set up. The listener is always invoked with a null view, so it
	 * must not rely on its first argument.
	 */
	public void setTouchTarget(View touchTarget, View.OnTouchListener touchListener) {
        this.touchTarget = touchTarget;
		this.touchListener = touchListener;
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = super.onInterceptTouchEvent(event);

        // If the event wasn't intercepted, forward it to the touch target
        forwarded = !result;
        if (!result) {
            touchTarget.onTouchEvent(event);
			touchListener.onTouch(null, event);
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Forwarding happens before the pager's own handling, so the target and listener see each
        // event first, and once.
        if (!forwarded) {
            touchTarget.onTouchEvent(event);
            touchListener.onTouch(null, event);
        }
        forwarded = false;
        return super.onTouchEvent(event);
    }
}
