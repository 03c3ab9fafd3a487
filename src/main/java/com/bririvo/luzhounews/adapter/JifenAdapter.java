/*
 * Binds each points record to one row of three text views: amount, reason and time. Rows handed
 * back for reuse are rebound through a holder kept in the view's tag rather than being inflated
 * again.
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
 * 我的积分记录适配器：积分数量、原因、时间
 */
public class JifenAdapter extends BaseAdapter {
	/**
	 * The caller's list itself is kept, not a copy, so changes to it show once the adapter is told
	 * the data changed.
	 */
	private List<PathMap> list;
	private LayoutInflater inflater;
	/**
	 * Points only at the holder of the row being bound; it is reassigned on every getView call.
	 */
	private Holder holder;

	public JifenAdapter(Context context, List<PathMap> list) {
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
		// Only a fresh row is inflated and looked up; a recycled row brings its holder along in
		// its tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.jifen_item, null);
			holder.jifen = (TextView) convertView.findViewById(R.id.jifen_item_tv_jifen);
			holder.reason = (TextView) convertView.findViewById(R.id.jifen_item_tv_reason);
			holder.time = (TextView) convertView.findViewById(R.id.jifen_item_tv_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The amount gets 分 appended, so "5" shows as "5分"; all three texts are set on every bind,
		// so a recycled row shows nothing of its earlier item.
		holder.jifen.setText(list.get(position).getString("integral_integral_num") + "分");
		holder.reason.setText(list.get(position).getString("integral_reason"));
		holder.time.setText(list.get(position).getString("integral_createtime"));
		return convertView;
	}

	private class Holder {
		private TextView jifen, reason, time;
	}
}
