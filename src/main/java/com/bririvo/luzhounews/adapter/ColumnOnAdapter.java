/*
 * Shows each chosen column's title as one text cell in a grid. Recycled cells are reused through a
 * holder kept in the view's tag, and each title is coloured by the item's is_add value.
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
 * 已选新闻栏目适配器（网格）；is_add 不为 "Y" 的固定栏目显示为灰色，不可移除
 */
public class ColumnOnAdapter extends BaseAdapter {
	private Context context;
	private List<PathMap> list;
	private LayoutInflater inflater;
	/**
	 * Holds only the holder of the cell being bound and is reassigned on every getView call, so it
	 * keeps no state from one cell to the next.
	 */
	private Holder holder;

	public ColumnOnAdapter(Context context, List<PathMap> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
		// A cell is inflated only when there is none to recycle; the holder stored as its tag lets
		// later calls skip findViewById.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_column_on, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_column_on_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.title.setText(list.get(position).getString("title"));
		// The colour is set on every bind, either way, because a recycled cell still has the
		// colour of the item it last showed. Only the exact string "Y" gives dark; any other
		// value, or none, gives grave.
		if ("Y".equals(list.get(position).getString("is_add"))) {
			holder.title.setTextColor(context.getResources().getColor(R.color.dark));
		} else {
			holder.title.setTextColor(context.getResources().getColor(R.color.grave));
		}
		return convertView;
	}

	private class Holder {
		private TextView title;
	}
}
