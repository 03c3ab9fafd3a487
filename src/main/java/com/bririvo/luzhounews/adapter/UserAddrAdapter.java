/*
 * Shows saved delivery addresses as item_addr rows with the contact name, phone, the location and
 * address_info strings joined together, and a default marker. getView creates a ViewHolder only
 * for a new row, keeps it in the view's tag, and rebinds every field on each call.
 */
package com.bririvo.luzhounews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.luzhounews.R;
import com.bririvo.util.PathMap;

import java.util.ArrayList;
import java.util.List;

public class UserAddrAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this with the caller's list, which must not be null because
	 * getCount calls size().
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	private Context mContext;

	public UserAddrAdapter(Context context, List<PathMap> list) {
		this.mContext = context;
		this.list = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A local holder, so each call works only with the row it was given.
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_addr, null);
			holder.tv_order_username = (TextView) convertView.findViewById(R.id.tv_order_username);
			holder.tv_order_userphone = (TextView) convertView.findViewById(R.id.tv_order_userphone);
			holder.img_default = (ImageView) convertView.findViewById(R.id.img_default);
			holder.tv_order_default = (TextView) convertView.findViewById(R.id.tv_order_default);
			holder.tv_order_useraddr = (TextView) convertView.findViewById(R.id.tv_order_useraddr);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_order_username.setText(list.get(position).getString("collect_name"));
		holder.tv_order_userphone.setText(list.get(position).getString("contact_tel"));
		// Only the exact value "Y" marks the default address, and any other value hides the
		// marker. Both branches set visibility because a recycled row may still show the marker
		// from a previous default item.
		if (list.get(position).getString("is_defaule").equals("Y")) {
			holder.img_default.setVisibility(View.VISIBLE);
			holder.tv_order_default.setVisibility(View.VISIBLE);
		}else {
			// The icon stays INVISIBLE and keeps its space, while the label is GONE and takes no
			// space.
			holder.img_default.setVisibility(View.INVISIBLE);
			holder.tv_order_default.setVisibility(View.GONE);
		}
		
		// The two parts are joined with no separator, so "A" and "B" show as "AB".
		holder.tv_order_useraddr.setText(list.get(position).getString("location")+list.get(position).getString("address_info"));
		
		
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_order_username, tv_order_userphone, tv_order_default, tv_order_useraddr;
		private ImageView img_default;
	}
}
