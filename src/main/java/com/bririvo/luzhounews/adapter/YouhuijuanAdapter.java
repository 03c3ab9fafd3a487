/*
 * Binds each coupon to a row with a picture, a title and a description. Rows handed back for reuse
 * are rebound through a holder kept in the view's tag. The picture comes from
 * ImageUtil.IMAGE_SD_CACHE when the item names an image; otherwise the app icon is shown.
 */
package com.bririvo.luzhounews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.kits.Apps;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.util.PathMap;

import java.util.List;

/**
 * 我的优惠劵适配器：图片、标题、说明
 */
public class YouhuijuanAdapter extends BaseAdapter {
	private List<PathMap> list;
	private LayoutInflater inflater;
	private Holder holder;

	public YouhuijuanAdapter(Context context, List<PathMap> list) {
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
			convertView = inflater.inflate(R.layout.comm_list_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img_small);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			// The description goes into the layout's view with id time.
			holder.content = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		PathMap item = list.get(position);
		// Defaults to "", so a missing image and an empty one both take the icon path below.
		String image = item.getString("favorite_image", "");
		// The full URL is put in the tag on every bind, before the lookup, so a recycled view
		// always carries the current item's URL. With an empty image the tag is just the base URL.
		holder.img.setTag(Apps.imageUrl() + image);
		if (!image.equals("")) {
			// When the cache call returns false the icon is set explicitly, because a recycled
			// view may still show the previous item's picture.
			if (!ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl() + image, holder.img)) {
				holder.img.setImageResource(R.drawable.lz_icon);
			}
		} else {
			holder.img.setImageResource(R.drawable.lz_icon);
		}
		holder.title.setText(item.getString("favorite_title"));
		holder.content.setText(item.getString("favorite_mydescribe"));
		return convertView;
	}

	private class Holder {
		private ImageView img;
		private TextView title, content;
	}
}
