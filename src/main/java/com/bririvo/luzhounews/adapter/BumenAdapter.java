/*
 * All list handling comes from PopwindowAdapter; this subclass only chooses the key each row
 * reads.
 */
package com.bririvo.luzhounews.adapter;

import android.content.Context;

import com.bririvo.util.PathMap;

import java.util.List;

/**
 * 问政部门弹出列表适配器，每行显示部门名 "catname"
 */
public class BumenAdapter extends PopwindowAdapter {

	public BumenAdapter(Context context, List<PathMap> list) {
		super(context, list, "catname");
	}
}
