/*
 * Shows one picture per row from a list of PathMap records, using the gl_item layout. The address
 * is the app's image base URL from Apps.imageUrl() followed by the record's image_big_Url field,
 * and it is requested from the shared ImageUtil.IMAGE_SD_CACHE. Rows with an empty address, and
 * rows whose cache request returns false, get the lz_icon placeholder.
 */
package com.bririvo.luzhounews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bririvo.kits.Apps;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.util.PathMap;

import java.util.List;

/**
 * 功能：图片列表的适配器，对应于listview
 */
public class GgAdapter extends BaseAdapter {
	private Context context;
	private List<PathMap> list;
	private LayoutInflater inflater;

	public GgAdapter(Context context, List<PathMap> list) {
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
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.gl_item, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.gl_item_img);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Every row sets the tag, including rows with an empty address, to the exact string later
		// passed to the cache, so the view carries the address of the record it currently shows.
		holder.img.setTag(Apps.imageUrl() + list.get(position).getString("image_big_Url"));
		if (!list.get(position).getString("image_big_Url").equals("")) {
				if (!ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl() + list.get(position).getString("image_big_Url"), holder.img)) {
					// Setting the placeholder on a false result also replaces whatever picture a
					// recycled row was still showing.
					holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.lz_icon));
				}
		}else   {
			holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.lz_icon));
		}
		return convertView;
	}

	private class Holder {
		private ImageView img;
	}
	
	

}
