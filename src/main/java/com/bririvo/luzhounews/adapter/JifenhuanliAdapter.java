/*
 * Lists exchangeable gift records, each showing a title, a line built from the integral field and
 * a thumbnail. Thumbnails come from a class-wide ImageSDCardCache that the static block configures
 * once: its file naming rule, its eviction order when full, a folder named LuZhouNews on external
 * storage, and a load callback. getView tags each ImageView with its full URL before asking the
 * cache, and the callback draws a loaded file only into a view whose tag still equals that URL.
 */
package com.bririvo.luzhounews.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * 功能：积分换礼列表的数据列表
 */
public class JifenhuanliAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor replaces this initial empty list with the caller's list.
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	private LayoutInflater inflater;
	private Holder holder = null;
	/**
	 * Because the cache is static, every adapter instance shares it, and the static block
	 * configures it once, when the class is loaded and before any getView call.
	 */
	private static final ImageSDCardCache IMAGE_SD_CACHE_ICON = new ImageSDCardCache();
	static {
		ImageSDCardCache.OnImageSDCallbackListener imageCallBack = new ImageSDCardCache.OnImageSDCallbackListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onImageLoaded(String imageUrl, String imagePath,
					View view, boolean isInCache) {
				if (view != null) {
					ImageView iv = (ImageView) view;
					String tag = iv.getTag().toString(); // getTag传来
					// A row recycled for another record while the file was loading no longer
					// carries this URL as its tag, so the bitmap is not placed there.
					if (ObjectUtils.isEquals(tag, imageUrl)) {
						// Decodes the cached file and scales and crops it to 150x120.
						// OPTIONS_RECYCLE_INPUT recycles the full-size decoded bitmap once the
						// thumbnail is made.
						iv.setImageBitmap(ThumbnailUtils.extractThumbnail(
								BitmapFactory.decodeFile(imagePath), 150, 120,
								ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
					}
				}
			}
		};
		// Cached file names come from ImageUtil.MyFileNameRule, and when the cache is full,
		// entries are removed in order of least recent use.
		IMAGE_SD_CACHE_ICON.setFileNameRule(new ImageUtil.MyFileNameRule());
		IMAGE_SD_CACHE_ICON
				.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<String>());
		IMAGE_SD_CACHE_ICON.setOnImageSDCallbackListener(imageCallBack);
		IMAGE_SD_CACHE_ICON.setCacheFolder(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "LuZhouNews");
	}

	public JifenhuanliAdapter(Context context, List<PathMap> list) {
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
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.jifenhuanli_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.jifenhuanli_item_title);
			holder.jifen = (TextView) convertView
					.findViewById(R.id.jifenhuanli_item_jifen);
			holder.img = (ImageView) convertView
					.findViewById(R.id.jifenhuanli_item_img);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.title.setText(list.get(position).getString("title"));
		// An integral value of "500" is shown as 需500积分.
		holder.jifen.setText("需"
				+ list.get(position).getString("integral") + "积分");
		// The tag must be set before get is called, because the callback compares it against the
		// loaded URL.
		holder.img.setTag(Apps.imageUrl() + list.get(position).getString("image"));
		if (!list.get(position).getString("image").equals("")) {
				// A false result shows the placeholder, and the callback can later replace it with
				// the loaded thumbnail if the tag still matches.
				if (!IMAGE_SD_CACHE_ICON.get(Apps.imageUrl() + list.get(position).getString("image"), holder.img)) {
					holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.lz_icon));
				}
		}else  {
			holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.lz_icon));
		}
		return convertView;
	}

	private class Holder {
		private TextView title;
		private TextView jifen;
		private ImageView img;
	}

}
