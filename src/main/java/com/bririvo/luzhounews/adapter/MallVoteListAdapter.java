/*
 * Binds vote records into list rows. Each row shows a 120x120 thumbnail, the title, the "dwtitle"
 * text, the voter count, the points reward and the end time. getView reuses rows through a Holder
 * in the view tag. It loads the thumbnail straight from a file at the built path when one exists,
 * or else through an SD-card image cache shared by all instances of the class. The cache's
 * listener paints a view only if its tag still equals the requested URL, so a late result never
 * replaces the image of a row that has since been rebound.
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
import cn.trinea.android.common.service.impl.ImageSDCardCache.OnImageSDCallbackListener;
import cn.trinea.android.common.service.impl.RemoveTypeLastUsedTimeFirst;
import cn.trinea.android.common.util.ObjectUtils;

import com.bririvo.kits.Apps;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.util.PathMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MallVoteListAdapter extends BaseAdapter {

	private static final ImageSDCardCache IMAGE_SD_CACHE = new ImageSDCardCache();

	static {
		// The cache invokes this when it has fetched or found the image for a view handed to
		// get().
		OnImageSDCallbackListener imageCallBack = new OnImageSDCallbackListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onImageLoaded(String url, String imageLocalPath, View view,
					boolean loadedFromCache) {
				if (view != null) {
					ImageView imageView = (ImageView)view;
					String tag = imageView.getTag().toString();
					// The tag is rewritten on each bind, so a mismatch means the row now shows
					// another record and this result is ignored.
					if (!ObjectUtils.isEquals(tag, url)) {
						return;
					}
					// Scales and center-crops to 120x120, recycling the decoded full-size bitmap.
					imageView.setImageBitmap(ThumbnailUtils.extractThumbnail(
							BitmapFactory.decodeFile(imageLocalPath), 120,
							120, ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
				}
			}
		};
		IMAGE_SD_CACHE.setFileNameRule(new ImageUtil.MyFileNameRule());
		IMAGE_SD_CACHE.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<String>());
		IMAGE_SD_CACHE.setOnImageSDCallbackListener(imageCallBack);
		// Cache files live in "LuZhouNews" on external storage, and the entries used least
		// recently are removed first once the cache is full.
		IMAGE_SD_CACHE.setCacheFolder(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "LuZhouNews");
	}

	/**
	 * The constructor replaces this with the caller's list, which is held by reference.
	 */
	private List<PathMap> list=new ArrayList<PathMap>();
	private Context context;
	private LayoutInflater inflater;
	private Holder holder = null;
	private String imageurl = "";
	private File imageFile = null;

	public MallVoteListAdapter(Context context, List<PathMap> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new Holder();
			// The row is inflated without a parent, so the list does not apply the layout params
			// of the item_mall_vote_list root.
			convertView = inflater.inflate(R.layout.item_mall_vote_list, null);
			holder.img_mallvote_item = (ImageView) convertView.findViewById(R.id.img_mallvote_item);
			holder.tv_malltitle_item = (TextView) convertView.findViewById(R.id.tv_malltitle_item);
			holder.tv_mallvote_sponsor = (TextView) convertView.findViewById(R.id.tv_mallvote_sponsor);
			holder.tv_mallvote_num = (TextView) convertView.findViewById(R.id.tv_mallvote_num);
			holder.tv_mallvote_integral = (TextView) convertView.findViewById(R.id.tv_mallvote_integral);
			holder.tv_mallvote_endtime = (TextView) convertView.findViewById(R.id.tv_mallvote_endtime);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The path is the Apps.imageUrl() base plus "thumbnail". It serves as both the local file
		// path and the cache key.
		imageurl=Apps.imageUrl()+list.get(position).getString("thumbnail");
		imageFile=new File(imageurl);
		if (imageFile.exists()) {
			holder.img_mallvote_item.setImageBitmap(ThumbnailUtils
					.extractThumbnail(
							BitmapFactory.decodeFile(imageurl), 120, 120,
							ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
		} else {
			// The tag is set before get() because the callback compares it to the URL.
			holder.img_mallvote_item.setTag(imageurl);
			boolean fromCache=IMAGE_SD_CACHE.get(imageurl, holder.img_mallvote_item);
			if(!fromCache){
				// Fallback icon shown until the cache finishes.
				holder.img_mallvote_item.setImageResource(R.drawable.lz_icon_small);
			}
		}
		
		holder.tv_malltitle_item.setText(list.get(position).getString("title"));
		holder.tv_mallvote_sponsor.setText(list.get(position).getString("dwtitle"));
		// For example, a count of "12" reads "共12人投票".
		holder.tv_mallvote_num.setText("共"+list.get(position).getString("count")+"人投票");
		// For example, a "pint" of "5" becomes "投票送5积分".
		holder.tv_mallvote_integral.setText("投票送"+list.get(position).getString("pint")+"积分");
		// The "EHDTime" string is shown as given, after the label.
		holder.tv_mallvote_endtime.setText("投票截止时间:"+list.get(position).getString("EHDTime"));
		return convertView;
	}

	/**
	 * Keeps the child views found at inflation so that rebinding skips findViewById.
	 */
	private class Holder {
		private ImageView img_mallvote_item;
		private TextView tv_malltitle_item;
		private TextView tv_mallvote_sponsor;
		private TextView tv_mallvote_integral;
		private TextView tv_mallvote_num;
		private TextView tv_mallvote_endtime;
		
	}

}
