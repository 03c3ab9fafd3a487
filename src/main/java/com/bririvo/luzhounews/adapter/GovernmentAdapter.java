/*
 * Binds PathMap records to rows of the wenzheng_item layout: a title, a day-precision date and a
 * status label. The date passes through getTime, which converts epoch seconds. The integer steps
 * field chooses the status label's text and color.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GovernmentAdapter extends BaseAdapter {
	private Context context;
	private List<PathMap> list;
	private LayoutInflater inflater;
	private Holder holder;
	/**
	 * The pattern keeps only the calendar day and drops the time of day, as in 2014-05-13.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public GovernmentAdapter(Context context, List<PathMap> list) {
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
		holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.wenzheng_item, null);
			holder.wenzheng_item_title = (TextView) convertView
					.findViewById(R.id.wenzheng_item_title);
			holder.wenzheng_item_time = (TextView) convertView
					.findViewById(R.id.wenzheng_item_time);
			holder.wenzheng_item_huifu = (TextView) convertView
					.findViewById(R.id.wenzheng_item_huifu);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.wenzheng_item_title
				.setText(list.get(position).getString("title"));
		holder.wenzheng_item_time.setText(getTime(list.get(position).getString(
				"date")));
		// Steps 0 and 2 use the grave color and steps 1 and 3 use blue1, so the color alternates
		// with each step.
		switch (list.get(position).getInt("steps")) {
		case 0:
			// 处理中
			holder.wenzheng_item_huifu.setTextColor(context.getResources().getColor(
					R.color.grave));
			holder.wenzheng_item_huifu.setText("处理中");
			break;
		case 1:
			// 转交中
			holder.wenzheng_item_huifu.setTextColor(context.getResources().getColor(
					R.color.blue1));
			holder.wenzheng_item_huifu.setText("转交中");
			break;
		case 2:
			// 已受理
			holder.wenzheng_item_huifu.setTextColor(context.getResources().getColor(
					R.color.grave));
			holder.wenzheng_item_huifu.setText("已受理");
			break;
		case 3:
			// 已回复
			holder.wenzheng_item_huifu.setTextColor(context.getResources().getColor(
					R.color.blue1));
			holder.wenzheng_item_huifu.setText("已回复");
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Parses a decimal string of epoch seconds and scales it to milliseconds, so "1400000000"
	 * becomes 1400000000000 before formatting. The resulting day depends on the device's default
	 * time zone. A non-numeric string makes Long.valueOf throw NumberFormatException.
	 */
	private String getTime(String time) {
		return sdf.format(new Date(Long.valueOf(time) * 1000));
	}

	private class Holder {
		private TextView wenzheng_item_title, wenzheng_item_time,
				wenzheng_item_huifu;
	}
}
