/*
 * Lists merchant entries with an image, title and creation date, and gives each row a dial button
 * for the entry's "tel" value. getView inflates comm_list_item only when no view is recycled and
 * keeps child views in a Holder stored as the view tag. It rebinds the button's listener on every
 * call, so the listener reads the current position.
 */
package com.bririvo.luzhounews.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.kits.Apps;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.util.PathMap;

import java.util.ArrayList;
import java.util.List;

public class ShangjiahuiAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private Holder holder = null;
	private List<PathMap> list = new ArrayList<PathMap>();
	private Bitmap bitmap;

	public ShangjiahuiAdapter(Context context, List<PathMap> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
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
	public View getView(final int position, View view, ViewGroup parent) {
		holder = null;
		if (view == null) {
			holder = new Holder();
			view = inflater.inflate(R.layout.comm_list_item, null);
			holder.imageview = (ImageView) view.findViewById(R.id.img_small);
			holder.mtime = (TextView) view.findViewById(R.id.time);
			holder.mtitle = (TextView) view.findViewById(R.id.title);
			holder.button = (Button) view.findViewById(R.id.bohaoright);
			holder.button.setVisibility(View.VISIBLE);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		// A new listener replaces the old one on every bind, so a recycled view never dials the
		// number of the row it showed before.
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("商家慧拨号");
				// A null or empty tel shows a long toast; otherwise ACTION_DIAL opens the dialer
				// with "tel:" plus the number, without placing the call.
				if (list.get(position).getString("tel") == null
						|| list.get(position).getString("tel").equals("")) {
					Toast.makeText(context, "无电话号码!",Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:"
									+ list.get(position).getString("tel")));
					context.startActivity(intent);
				}
			}
		});

		holder.imageview
				.setTag(Apps.imageUrl() + list.get(position).getString("image"));
		// An empty image key, or a cache lookup that returns false, shows lz_icon instead. The tag
		// set just before holds the same full URL used as the cache key.
		if (!list.get(position).getString("image").equals("")) {
			if (!ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl()
					+ list.get(position).getString("image"), holder.imageview)) {
				holder.imageview.setImageResource(R.drawable.lz_icon);
			}
		} else {
			holder.imageview.setImageResource(R.drawable.lz_icon);
		}

		holder.mtitle.setText(list.get(position).getString("title"));
		holder.mtime.setText(list.get(position).getString("create_date"));

		return view;
	}

	private class Holder {
		private ImageView imageview;
		private TextView mtitle, mtime;
		private Button button;
	}
}
