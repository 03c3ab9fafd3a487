/*
 * Passes null where VTPageView takes its points, so only the pages and their title views are set
 * up.
 */
package com.bririvo.luzhounews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bririvo.widget.VTPageView;

import java.util.List;

/**
 * 图片轮播: a VTPageView without its row of points.
 */
public class VWPageView extends VTPageView {

	public VWPageView(ViewPager pager, List<View> views, Context context, List<TextView> titleViews,
			List<String> titles) {
		super(pager, null, views, context, titleViews, titles);
	}
}
