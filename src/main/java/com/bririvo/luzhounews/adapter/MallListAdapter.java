/*
 * Binds mall product records into list rows. Each row shows a 120x120 thumbnail, the title, the
 * discount, the current and old prices, and a star rating taken from one PathMap. getView reuses
 * inflated rows through a Holder kept in the row's tag. When a file exists at the built path, the
 * thumbnail is decoded from it directly; otherwise it goes through an SD-card image cache shared
 * by every instance of this adapter. Cache results arrive later through a listener, which paints a
 * view only while its tag still equals the requested URL.
 */
package com.bririvo.luzhounews.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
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

public class MallListAdapter extends BaseAdapter {

	private static final ImageSDCardCache IMAGE_SD_CACHE = new ImageSDCardCache();

	static {
		// The cache calls this once the image is available. The view is the one passed to get(),
		// and it may since have been recycled for another row.
		OnImageSDCallbackListener imageCallBack = new OnImageSDCallbackListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onImageLoaded(String url, String imageLocalPath, View view,
					boolean loadedFromCache) {
				if(view != null) {
					ImageView imageView = (ImageView)view;
					String tag = imageView.getTag().toString();
					// A recycled row gets a new URL tag in getView, so a late result for its old
					// URL is dropped here rather than overwriting the newer image.
					if (!ObjectUtils.isEquals(tag, url)) {
						return;
					}
					// Center-crops and scales the decoded bitmap to 120x120, then recycles the
					// full-size bitmap to free its memory.
					imageView.setImageBitmap(ThumbnailUtils.extractThumbnail(
							BitmapFactory.decodeFile(imageLocalPath),120, 120,
							ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
				}
			}
		};
		IMAGE_SD_CACHE.setFileNameRule(new ImageUtil.MyFileNameRule());
		IMAGE_SD_CACHE.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<String>());
		IMAGE_SD_CACHE.setOnImageSDCallbackListener(imageCallBack);
		// Cached files go in a "LuZhouNews" folder at the external storage root. The rule set
		// above names the files, and the entries used least recently are removed first when the
		// cache is full.
		IMAGE_SD_CACHE.setCacheFolder(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "LuZhouNews");
	}

	/**
	 * The constructor replaces this initial list. The caller's list is kept by reference, so
	 * changes to it appear after notifyDataSetChanged().
	 */
	private List<PathMap> list=new ArrayList<PathMap>();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the views of the row being bound and is reassigned on every getView call.
	 */
	private Holder holder = null;
	private String imageurl = "";
	private File imageFile = null;

	public MallListAdapter(Context context, List<PathMap> list) {
		this.context = context;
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
		// The position doubles as the id, so ids change if items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new Holder();
			// The row is inflated without a parent, so the list does not apply the layout params
			// of the item_mall_list root.
			convertView = inflater.inflate(R.layout.item_mall_list, null);
			holder.img_mallimage_item = (ImageView) convertView.findViewById(R.id.img_mallimage_item);
			holder.tv_malltitle_item = (TextView) convertView.findViewById(R.id.tv_malltitle_item);
			holder.tv_malldiscount_item = (TextView) convertView.findViewById(R.id.tv_malldiscount_item);
			holder.tv_mallnewprice_item = (TextView) convertView.findViewById(R.id.tv_mallnewprice_item);
			holder.tv_malloldprice_item = (TextView) convertView.findViewById(R.id.tv_malloldprice_item);
			holder.rbar_mall_item = (RatingBar) convertView.findViewById(R.id.rbar_mall_item);
			holder.tv_mallbook_item = (TextView) convertView.findViewById(R.id.tv_mallbook_item);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The thumbnail value is appended to the Apps.imageUrl() base. The same string is checked
		// as a local file and then used as the cache key.
		imageurl=Apps.imageUrl()+list.get(position).getString("thumbnail");
		imageFile=new File(imageurl);
		if(imageFile.exists()){
			holder.img_mallimage_item.setImageBitmap(ThumbnailUtils
					.extractThumbnail(
							BitmapFactory.decodeFile(imageurl),120, 120,
							ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
		}else{
			// The tag must be set before get() so the callback can match it against the URL.
			holder.img_mallimage_item.setTag(imageurl);
			boolean fromCache=IMAGE_SD_CACHE.get(imageurl, holder.img_mallimage_item);
			if(!fromCache){
				// Placeholder icon shown until the callback paints the loaded image.
				holder.img_mallimage_item.setImageResource(R.drawable.lz_icon_small);
			}
		}
		
		holder.tv_malltitle_item.setText(list.get(position).getString("title"));
		// For example, a zhekou of "8.5" is shown as "8.5折".
		holder.tv_malldiscount_item.setText(list.get(position).getString("zhekou")+"折");
		holder.tv_mallnewprice_item.setText("￥"+list.get(position).getString("current_price"));
		holder.tv_malloldprice_item.setText("￥"+list.get(position).getString("cost_price"));
		// Set on every bind, so the old price is drawn struck through in both new and recycled
		// rows.
		holder.tv_malloldprice_item.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		// "sjpoint" is used whenever the map has it, and "point" otherwise; for example, "4.5"
		// gives 4.5 stars. Either value must parse as a float, or parseFloat throws.
		if(list.get(position).get("sjpoint")!=null){
			holder.rbar_mall_item.setRating(Float.parseFloat(list.get(position).getString("sjpoint")));
		}else{
			holder.rbar_mall_item.setRating(Float.parseFloat(list.get(position).getString("point")));
			
		}
		
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class Holder {
		private ImageView img_mallimage_item;
		private TextView tv_malltitle_item;
		private TextView tv_malldiscount_item;
		private TextView tv_mallnewprice_item;
		private TextView tv_malloldprice_item;
		private RatingBar rbar_mall_item;
		private TextView tv_mallbook_item;
		
	}

}
