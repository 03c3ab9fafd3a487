/*
 * Lists product entries with an image, a title and the entry's nohtml text, plus a dial button for
 * "tel". Icons load through a class-wide ImageSDCardCache of its own, set up once in the static
 * initializer. Its callback decodes each downloaded file and shrinks it to a 120 by 120 thumbnail.
 * Each getView tags the ImageView with the full image URL before asking the cache, and the
 * callback only draws when the view's tag still equals the URL it loaded, so a recycled row keeps
 * the image of its current entry.
 */
package com.bririvo.luzhounews.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.service.impl.ImageSDCardCache;
import cn.trinea.android.common.service.impl.RemoveTypeLastUsedTimeFirst;
import cn.trinea.android.common.util.ObjectUtils;

import com.bririvo.kits.Apps;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.util.PathMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShangpingInfoAdapter extends BaseAdapter {

	/**
	 * Static, so every adapter instance shares this cache and its files.
	 */
	private static final ImageSDCardCache IMAGE_SD_CACHE_ICON = new ImageSDCardCache();
	static {
		// 回调
		ImageSDCardCache.OnImageSDCallbackListener imageCallBack = new ImageSDCardCache.OnImageSDCallbackListener() {
			private static final long serialVersionUID = 1L;
			@Override
			public void onImageLoaded(String imageUrl, String imagePath,
					View view, boolean isInCache) {
				if (view != null) {
					ImageView imageView = (ImageView) view;
					// Compares with the tag set in getView. A view reused for another entry by the
					// time loading ends has a different tag and is left alone.
					String imageTag = imageView.getTag().toString();
					if (ObjectUtils.isEquals(imageTag, imageUrl)) {
						Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
						// extractThumbnail scales and crops the decoded bitmap to 120 by 120, and
						// OPTIONS_RECYCLE_INPUT recycles the full-size decoded bitmap.
						bitmap = ThumbnailUtils.extractThumbnail(bitmap,
								120, 120,
								ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		};
		// Cached files are named by ImageUtil's file-name rule. When the cache is full, entries
		// with the oldest last-used time are removed first.
		IMAGE_SD_CACHE_ICON.setFileNameRule(new ImageUtil.MyFileNameRule());
		IMAGE_SD_CACHE_ICON
				.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst());
		IMAGE_SD_CACHE_ICON.setOnImageSDCallbackListener(imageCallBack);
		// Files go in a "LuZhouNews" folder under the external storage root.
		IMAGE_SD_CACHE_ICON.setCacheFolder(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "LuZhouNews");
	}

	private Context context;
	private List<PathMap> list = new ArrayList<PathMap>();
	private LayoutInflater inflater;
	private Holder holder;

	public ShangpingInfoAdapter(Context context, List<PathMap> list) {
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

		// The listener is set anew on each bind, so it dials the entry at the current position.
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A non-empty tel opens the dialer with "tel:" plus the number; a null or empty
				// tel shows a short toast.
				if (list.get(position).getString("tel") != null
						&& !list.get(position).getString("tel").equals("")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:"
									+ list.get(position).getString("tel")));
					context.startActivity(intent);
				} else
					Toast.makeText(context, "无电话号码!", Toast.LENGTH_SHORT).show();
			}
		});
		holder.mtitle.setText(list.get(position).getString("title"));
		// The time view here shows the entry's nohtml text rather than a date.
		holder.mtime.setText(list.get(position).getString("nohtml"));
		holder.imageview
				.setTag(Apps.imageUrl() + list.get(position).getString("image"));
		// Uses this class's own cache, not ImageUtil.IMAGE_SD_CACHE. lz_icon shows for an empty
		// image key or when the lookup returns false.
		if (!list.get(position).getString("image").equals("")) {
			if (!IMAGE_SD_CACHE_ICON.get(Apps.imageUrl()
					+ list.get(position).getString("image"), holder.imageview)) {
				holder.imageview.setImageResource(R.drawable.lz_icon);
			}
		} else {
			holder.imageview.setImageResource(R.drawable.lz_icon);
		}

		return view;
	}

	private class Holder {
		private ImageView imageview;
		private TextView mtitle, mtime;
		private Button button;
	}
}
