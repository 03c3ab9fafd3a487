/*
 * Binds each item to a single-line popup row, showing the value under one key. The key is fixed
 * when the adapter is built: the public constructor uses "name", and the protected one lets
 * subclasses choose. Rows handed back for reuse are rebound through a holder kept in the view's
 * tag.
 */
package com.bririvo.luzhounews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvo.luzhounews.R;
import com.bririvo.util.PathMap;

import java.util.List;

/**
 * 省、市、区选择列表适配器，每行显示 "name"；子类显示别的字段
 */
public class PopwindowAdapter extends BaseAdapter {
	private List<PathMap> list;
	private LayoutInflater inflater;
	private Holder holder;
	/**
	 * The item key every row shows; it is set once and never changed.
	 */
	private String key;

	public PopwindowAdapter(Context context, List<PathMap> list) {
		this(context, list, "name");
	}

	/**
	 * Protected, so only subclasses and this package choose another key; BumenAdapter, for
	 * example, passes "catname".
	 */
	protected PopwindowAdapter(Context context, List<PathMap> list, String key) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.key = key;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_popwindow, null);
			holder.name = (TextView) convertView.findViewById(R.id.item_popwindow_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Set on every bind so a recycled row never keeps the text of the item it showed before.
		holder.name.setText(list.get(position).getString(key));
		return convertView;
	}

	private class Holder {
		private TextView name;
	}
}
