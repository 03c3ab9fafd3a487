/*
 * PopwindowAdapter does the work; this subclass only picks the "title" key for each row's text.
 */
package com.bririvo.luzhounews.adapter;

import android.content.Context;

import com.bririvo.util.PathMap;

import java.util.List;

/**
 * 未选新闻栏目适配器（列表），每行显示栏目 "title"
 */
public class ColumnOffAdapter extends PopwindowAdapter {

	public ColumnOffAdapter(Context context, List<PathMap> list) {
		super(context, list, "title");
	}
}
