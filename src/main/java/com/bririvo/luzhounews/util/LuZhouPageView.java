package com.bririvo.luzhounews.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bririvo.widget.VTPageView;

import java.util.List;

/**
 * 栏目切换: the given views as the pages of a ViewPager that turns only by hand. The caller keeps
 * its own page change listener on the pager.
 */
public class LuZhouPageView {

	private final ViewPager pager;
	private final List<View> views;

	/**
	 * context is not kept.
	 */
	public LuZhouPageView(ViewPager pager, List<View> views, Context context) {
		this.pager = pager;
		this.views = views;
	}

	public void initViewPager() {
		// Only the adapter is set, with no listener and no timer. The caller's page change
		// listener stays, and pages turn only by swiping.
		pager.setAdapter(new VTPageView.ViewsAdapter(views));
	}
}
