/*
 * Serves a fixed list of ready-made views as pager pages. instantiateItem adds the view at a
 * position to the container and returns that same view as its key. isViewFromObject compares keys
 * by identity, and destroyItem removes the view again.
 */
package com.zalrivex.airapps;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a fixed list of page views, in the order they are given.
 */
public class ViewPagerAdapter extends PagerAdapter
{
	List<View> pages;

	public ViewPagerAdapter(List<View> pPages)
	{
		pages = pPages;
	}

	@Override
	public int getCount()
	{
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View pView, Object pObject)
	{
		return pView == pObject;
	}

	@Override
	public Object instantiateItem(ViewGroup pContainer, int pPosition)
	{
		View page = pages.get(pPosition);
		pContainer.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup pContainer, int pPosition, Object pObject)
	{
		pContainer.removeView((View) pObject);
	}
}
