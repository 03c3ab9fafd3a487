/*
 * Binds flash-sale product records to item_malldiscount_list rows. Each row shows a thumbnail, the
 * title, a discount, the sale price, a struck-through original price, a star rating, and a
 * progress bar with a label whose state depends on the is_qiang and point fields. Thumbnails use a
 * class-wide ImageSDCardCache configured once in the static block. That cache's callback draws
 * only into a view whose tag still equals the loaded URL, at 120x120. The imageurl and imageFile
 * fields are scratch values that each getView call overwrites.
 */
package com.bririvo.luzhounews.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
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
 * 功能：商城抢购的列表，对应于ListView
 */
public class MallDiscountListAdapter extends BaseAdapter {
	private Context context;
	private List<PathMap> list = new ArrayList<PathMap>();
	private LayoutInflater inflater;
	private Holder holder = null;
	/**
	 * Holds the current row's full thumbnail address only for the length of one getView call.
	 */
	private String imageurl = "";
	private File imageFile = null;
	/**
	 * One cache is shared by every instance and stores its files in the same LuZhouNews folder on
	 * external storage that JifenhuanliAdapter uses.
	 */
	private static final ImageSDCardCache IMAGE_SD_CACHE = new ImageSDCardCache();
	static {
		ImageSDCardCache.OnImageSDCallbackListener imageCallBack = new ImageSDCardCache.OnImageSDCallbackListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onImageLoaded(String imageUrl, String imagePath,
					View view, boolean isInCache) {
				if (view != null) {
					ImageView iv = (ImageView) view;
					String tag = iv.getTag().toString(); /** getTag传来 */
					// The tag is compared so that a bitmap is not drawn into a row that was
					// recycled for another product while the file loaded.
					if (ObjectUtils.isEquals(tag, imageUrl)) {
						// The decoded file is scaled and cropped to a 120x120 square, and the
						// full-size bitmap is recycled after the thumbnail is made.
						iv.setImageBitmap(ThumbnailUtils.extractThumbnail(
								BitmapFactory.decodeFile(imagePath), 120, 120,
								ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
					}
				}
			}
		};
		IMAGE_SD_CACHE.setFileNameRule(new ImageUtil.MyFileNameRule());
		IMAGE_SD_CACHE.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<String>());
		IMAGE_SD_CACHE.setOnImageSDCallbackListener(imageCallBack);
		IMAGE_SD_CACHE.setCacheFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+ "LuZhouNews");
	}

	public MallDiscountListAdapter(Context context, List<PathMap> list) {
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
			convertView = inflater.inflate(R.layout.item_malldiscount_list,null);
			holder.img_malldiscount_item = (ImageView) convertView.findViewById(R.id.img_malldiscount_item);
			holder.tv_malltitle_item = (TextView) convertView.findViewById(R.id.tv_malltitle_item);
			holder.tv_malldiscount_item = (TextView) convertView.findViewById(R.id.tv_malldiscount_item);
			holder.tv_mallnewprice_item = (TextView) convertView.findViewById(R.id.tv_mallnewprice_item);
			holder.tv_malloldprice_item = (TextView) convertView.findViewById(R.id.tv_malloldprice_item);
			holder.rbar_mall_item = (RatingBar) convertView.findViewById(R.id.rbar_mall_item);
			holder.probar_progress = (ProgressBar) convertView.findViewById(R.id.probar_progress);
			// Keeps the bar's own drawable from the layout, so the running-sale branch can put it
			// back after a sold-out or not-started row has swapped it.
			holder.progress_drawable = holder.probar_progress.getProgressDrawable();
			holder.tv_mall_progress = (TextView) convertView.findViewById(R.id.tv_mall_progress);
			holder.tv_malldiscount = (TextView) convertView.findViewById(R.id.tv_malldiscount);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// 解析抢购图片
		imageurl = Apps.imageUrl() + list.get(position).getString("thumbnail");
		imageFile =new File(imageurl);
		if (imageFile.exists()) {
			holder.img_malldiscount_item.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imageurl), 120, 120,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
		}
		else {
			// The tag is set before get so that the callback's tag check accepts the loaded bitmap
			// for this row.
			holder.img_malldiscount_item.setTag(imageurl);
			if (!IMAGE_SD_CACHE.get(imageurl, holder.img_malldiscount_item)) {
				// lz_icon_small stays as the placeholder while the image is not available from the
				// cache.
				holder.img_malldiscount_item.setImageResource(R.drawable.lz_icon_small);
			}
		}

		// 商品标题
		holder.tv_malltitle_item.setText(list.get(position).getString("title")); 
		// 抢购折扣
		holder.tv_malldiscount_item.setText(list.get(position).getString("zhekou")	+ "折");
		// 抢购价格
		holder.tv_mallnewprice_item.setText("￥"+ list.get(position).getString("spree_price"));
		holder.tv_malloldprice_item.setText("￥"	+ list.get(position).getString("cost_price"));
		// 设置删除线
		holder.tv_malloldprice_item.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// 商品评分
		holder.rbar_mall_item.setRating(Float.parseFloat(list.get(position).getString("star")));
		
		// Only "Y" enters the sale branch; any other value, including an empty string, shows the
		// not-started state.
		if (list.get(position).getString("is_qiang").equals("Y")) {
			// The point field is a percentage, and exactly 100 counts as sold out. For "37.5" the
			// bar gets 37, because the cast truncates, while the label shows 37.5%. For "40" the
			// label shows 40.0%, because the parsed double is printed.
			if (Double.parseDouble(list.get(position).getString("point")) != 100) {
			/** 未抢完 */
				holder.probar_progress.setProgressDrawable(holder.progress_drawable);
				holder.probar_progress.setProgress((int)Double.parseDouble(list.get(position).getString("point")));
				holder.tv_mall_progress.setText("现已抢购" + Double.parseDouble(list.get(position).getString("point")) + "%");
		    } else {
			/** 已抢完 */
			    holder.probar_progress.setProgress(0);
			    // The in-progress branch sets the bar's own drawable back, so a recycled row does
			    // not keep this one.
			    holder.probar_progress.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_discountover));
			    holder.tv_mall_progress.setText("已抢完");
		}
		} else {  /** 抢购还未开始 */
			// The not-started state clears the bar and swaps in the same progress_discountover
			// drawable as the sold-out state; only the label text differs.
			holder.probar_progress.setProgress(0);
			holder.probar_progress.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_discountover));
			holder.tv_mall_progress.setText("抢购还未开启");
		}

		return convertView;
	}

	private class Holder {
		private ImageView img_malldiscount_item;
		private TextView tv_malltitle_item;
		private TextView tv_malldiscount_item;
		private TextView tv_mallnewprice_item;
		private TextView tv_malloldprice_item;
		private RatingBar rbar_mall_item;
		private ProgressBar probar_progress;
		private Drawable progress_drawable;
		private TextView tv_mall_progress;
		private TextView tv_malldiscount;
	}
}
