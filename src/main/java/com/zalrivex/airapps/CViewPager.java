/*
 * A ViewPager whose swiping can be switched off: while it is disabled it neither intercepts
 * touches, so child views still get them, nor scrolls, yet it still reports the touches it
 * receives as consumed.
 */
package com.zalrivex.airapps;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CViewPager extends ViewPager 
{
	private boolean mIsPagingEnabled = true;

	public CViewPager(Context pContext, AttributeSet pAttributeSet)
	{
		super(pContext, pAttributeSet);
	}

    @Override
    public boolean onTouchEvent(MotionEvent pMotionEvent)
    {
        return mIsPagingEnabled ? super.onTouchEvent(pMotionEvent) : true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent pMotionEvent)
    {
        return mIsPagingEnabled ? super.onInterceptTouchEvent(pMotionEvent) : false;
    }

    public void setPagingEnabled(boolean pEnabled)
    {
        mIsPagingEnabled = pEnabled;
    }
}
