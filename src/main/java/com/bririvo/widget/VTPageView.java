/*
 * Turns a ViewPager into a self-advancing carousel over a fixed list of views. After construction,
 * initViewPager must be called once. It builds one point image per view in the point group and
 * sets a ViewsAdapter. It also routes page changes to select and posts a Runnable on a main-looper
 * handler that advances one page every TURN_DELAY and reposts itself. select swaps the point
 * images and copies the page's title into the title view at the same index. Turning stops when the
 * pager is detached from its window.
 */
package com.bririvo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvo.droidcore.R;

import java.util.List;

/**
 * A carousel: the given views as the pages of a ViewPager that turns on its own, a row of points
 * in a group that marks the page shown (where a group is given) and, where given, a title that
 * follows the page.
 */
public class VTPageView {
	/** Milliseconds between two turns. */
	private static final long TURN_DELAY = 3000;

	private final ViewPager pager;
	private final ViewGroup pointGroup;
	private final List<View> views;
	private final Context context;
	private final List<TextView> titleViews;
	private final List<String> titles;
	/**
	 * These are the drawables for the current page's point and for every other point;
	 * changePointSelectedImg replaces them.
	 */
	private int selectedImg = R.drawable.dian1;
	private int unselectedImg = R.drawable.dian2;
	/**
	 * Bound to the main looper, so turn always runs on the UI thread, where the pager may be
	 * changed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			if (views.size() > 1) {
				// Wraps at the end: with 3 views, page 2 turns to (2+1) % 3 = 0. With one view or
				// none nothing turns, but the runnable still reschedules itself.
				pager.setCurrentItem((pager.getCurrentItem() + 1) % views.size());
			}
			// Reposting each time keeps the cycle going until removeCallbacks stops it.
			handler.postDelayed(this, TURN_DELAY);
		}
	};

	public VTPageView(ViewPager pager, ViewGroup pointGroup, List<View> views, Context context) {
		this(pager, pointGroup, views, context, null, null);
	}

	public VTPageView(ViewPager pager, ViewGroup pointGroup, List<View> views, Context context,
			List<TextView> titleViews, List<String> titles) {
		this.pager = pager;
		this.pointGroup = pointGroup;
		this.views = views;
		this.context = context;
		this.titleViews = titleViews;
		this.titles = titles;
	}

	/**
	 * Takes effect on the next select; calling it before initViewPager also styles the first
	 * page's point.
	 */
	public void changePointSelectedImg(int selected, int unselected) {
		this.selectedImg = selected;
		this.unselectedImg = unselected;
	}

	public void initViewPager() {
		if (pointGroup != null) {
			// Earlier points are removed so that the group holds exactly one point per view.
			pointGroup.removeAllViews();
		}
		for (int i = 0; pointGroup != null && i < views.size(); i++) {
			ImageView point = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// setMargins takes pixels, so these margins do not scale with density.
			params.setMargins(4, 0, 4, 0);
			point.setLayoutParams(params);
			pointGroup.addView(point);
		}
		pager.setAdapter(new ViewsAdapter(views));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		// onPageSelected is not called for the initial page, so page 0 is marked here by hand.
		select(0);
		pager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				// Removing the pending turn ends the self-reposting cycle; attaching again does
				// not restart it.
				handler.removeCallbacks(turn);
			}
		});
		handler.postDelayed(turn, TURN_DELAY);
	}

	private void select(int position) {
		for (int i = 0; pointGroup != null && i < pointGroup.getChildCount(); i++) {
			((ImageView) pointGroup.getChildAt(i)).setImageResource(i == position ? selectedImg : unselectedImg);
		}
		// Titles are matched by page index, titles.get(position) into titleViews.get(position). A
		// page beyond the end of either list leaves the titles as they are.
		if (titleViews != null && titles != null && position < titleViews.size() && position < titles.size()) {
			titleViews.get(position).setText(titles.get(position));
		}
	}

	/** Shows each of the given views as one page. */
	public static class ViewsAdapter extends PagerAdapter {
		private final List<View> views;

		public ViewsAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the view itself, because instantiateItem returns the view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			// A view can have only one parent, so it is removed from any earlier container before
			// it is added.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
