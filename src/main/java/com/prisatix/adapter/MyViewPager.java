/*
 * Serves a fixed list of prebuilt page views to a ViewPager. instantiateItem adds the view at a
 * position to the container and returns that same view as the page key, which is why
 * isViewFromObject can compare by identity. destroyItem removes the view again.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Picture carousel pages. The callers hand over ready ImageViews (already loading their image and
 * carrying their own click listener), one per URL in imgList.
 */
public class MyViewPager extends PagerAdapter {

	private ArrayList<View> views;

	public MyViewPager(ArrayList<View> views, Context context, ArrayList<String> imgList) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so a page must be removed by destroyItem before it is
		// added again.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
