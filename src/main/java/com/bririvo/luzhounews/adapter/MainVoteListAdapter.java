/*
 * Only the key differs from PopwindowAdapter: each row reads the item's "title".
 */
package com.bririvo.luzhounews.adapter;

import android.content.Context;

import com.bririvo.util.PathMap;

import java.util.List;

/**
 * 投票主题列表适配器，每行显示主题 "title"
 */
public class MainVoteListAdapter extends PopwindowAdapter {

	public MainVoteListAdapter(Context context, List<PathMap> list) {
		super(context, list, "title");
	}
}
