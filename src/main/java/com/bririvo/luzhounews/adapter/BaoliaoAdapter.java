/*
 * Binds a list of PathMap records to rows of the baoliao_item layout, each showing a title, a
 * state text and a publish time. The constructor keeps the caller's list itself, so getCount and
 * getView read whatever that list holds when the list view asks.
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

public class BaoliaoAdapter extends BaseAdapter {
	private Context context;
	private List<PathMap> list;
	private LayoutInflater inflater;
	private Holder holder;
	/**
	 * A single formatter is shared by all rows, and its pattern gives second precision, such as
	 * 2014-05-13 16:53:20.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public BaoliaoAdapter(Context context, List<PathMap> list) {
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
		// A row view is inflated once and its child views are cached in a Holder stored as the
		// view's tag; a recycled convertView skips inflation and reads the Holder back.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.baoliao_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.baoliao_item_tv_title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.huiying = (TextView) convertView.findViewById(R.id.baoliao_item_tv_huiying);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.title.setText(list.get(position).getString("title"));
		// An empty state string is replaced by a fixed label, so the field is never left blank.
		if(list.get(position).getString("state").equals("")){
			holder.huiying.setText("未回应");
		}else{
			holder.huiying.setText(list.get(position).getString("state"));
		}
		// The date field holds epoch seconds as text, and multiplying by 1000 gives the
		// milliseconds Date expects: "1400000000" becomes 1400000000000. A non-numeric value makes
		// parseLong throw.
		holder.date.setText("发布时间："+sdf.format(new Date(Long.parseLong(list.get(position).getString("date"))*1000))); 
		return convertView;
	}

	private class Holder {
		private TextView title;
		private TextView date;
		private TextView huiying;
	}

}
