/*
 * Lists the user's saved entries, each with a thumbnail, a title and the date it was saved.
 * getView inflates item_mycollect only when no view is recycled and reuses child views through a
 * Holder kept in the view tag. Thumbnails load through the shared ImageUtil SD-card cache.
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

import java.util.ArrayList;
import java.util.List;

public class ShoucangAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<PathMap> list = new ArrayList<PathMap>();
	private Holder holder = null;

	public ShoucangAdapter(Context context, List<PathMap> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			holder = new Holder();
			view = inflater.inflate(R.layout.item_mycollect, null);
			holder.img = (ImageView) view.findViewById(R.id.img_collect);
			holder.tv_title = (TextView) view
					.findViewById(R.id.tv_collect_title);
			holder.tv_content = (TextView) view
					.findViewById(R.id.tv_collect_description);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// When thumb is missing or empty, the placeholder is shown.
		if (list.get(position).get("thumb") != null) {
			// A thumb beginning with "http" is used whole; otherwise it is appended to
			// Apps.imageUrl(). The tag is set to the same URL that is passed to the cache.
			holder.img.setTag(list.get(position).getString("thumb")
					.startsWith("http") ? list.get(position).getString("thumb")
					: Apps.imageUrl() + list.get(position).getString("thumb"));
			if (!list.get(position).getString("thumb").equals("")) {
				// no_pic is shown when the cache lookup returns false.
				if (!ImageUtil.IMAGE_SD_CACHE.get(list.get(position)
						.getString("thumb").startsWith("http") ? list.get(
						position).getString("thumb") : Apps.imageUrl()
						+ list.get(position).getString("thumb"), holder.img))
					holder.img.setImageResource(R.drawable.no_pic);
			} else {
				holder.img.setImageResource(R.drawable.no_pic);
			}
		} else {
			holder.img.setImageResource(R.drawable.no_pic);
		}

		holder.tv_title.setText(list.get(position).getString("title"));
		// The second line joins a fixed label with create_date.
		holder.tv_content.setText("收藏时间:"
				+ list.get(position).getString("create_date"));

		return view;
	}

	private class Holder {
		private TextView tv_title, tv_content;
		private ImageView img;
	}

}
