/*
 * Binds each comment to one row showing name, time and text, and hides the row's rating bar. Rows
 * handed back for reuse are rebound through a holder kept in the view's tag.
 * MallListEvalutionAdapter calls this getView and then shows the bar itself.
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
 * 新闻评论列表适配器：评论人、时间、内容（新闻评论没有星级）
 */
public class PinglunAdapter extends BaseAdapter {
	/**
	 * The caller's list itself is kept, not a copy; getItem returns its entries, which subclasses
	 * read for extra fields.
	 */
	private List<PathMap> list;
	private LayoutInflater inflater;
	/**
	 * Refers only to the holder of the row being bound; it is reassigned on every getView call.
	 */
	private Holder holder;

	public PinglunAdapter(Context context, List<PathMap> list) {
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
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_commentlist, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_comment_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			// The bar is hidden only when a row is inflated, not on rebinding; a recycled row
			// keeps whatever visibility it was last given, which is why MallListEvalutionAdapter
			// sets it on each bind.
			convertView.findViewById(R.id.rbar_comment_evalution).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Each bind sets all three texts, so nothing of a recycled row's earlier comment stays on
		// screen.
		holder.name.setText(list.get(position).getString("fullname"));
		holder.time.setText(list.get(position).getString("setup_date"));
		holder.content.setText(list.get(position).getString("comment"));
		return convertView;
	}

	private class Holder {
		private TextView name, time, content;
	}
}
