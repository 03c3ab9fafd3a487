/*
 * Binds order records into list rows. Each row shows the "jsname" text, a 120x120 product
 * thumbnail, a status label, the product name, a star rating and the price, plus a button that
 * opens the evaluation screen for that product. Rows are reused through a Holder stored in the
 * view tag. Thumbnails come from a file at the built path when one exists, or else from an SD-card
 * cache shared by all instances of this adapter. The cache's listener paints a view only while its
 * tag still equals the requested URL, and the button's listener is replaced on each bind so it
 * always reads the position currently shown.
 */
package com.bririvo.luzhounews.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.trinea.android.common.service.impl.ImageSDCardCache;
import cn.trinea.android.common.service.impl.ImageSDCardCache.OnImageSDCallbackListener;
import cn.trinea.android.common.service.impl.RemoveTypeLastUsedTimeFirst;
import cn.trinea.android.common.util.ObjectUtils;

import com.bririvo.kits.Apps;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.mall.MallEvaluationActivity;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.util.PathMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MallOrderAdapter extends BaseAdapter {

	private static final ImageSDCardCache IMAGE_SD_CACHE = new ImageSDCardCache();

	static {
		// Runs when the cache has the image. The view may have been rebound to another order since
		// get() was called.
		OnImageSDCallbackListener imageCallBack = new OnImageSDCallbackListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onImageLoaded(String url, String imageLocalPath, View view,
					boolean loadedFromCache) {
				if (view != null) {
					ImageView imageView = (ImageView)view;
					String tag = imageView.getTag().toString();
					// Drops results for a URL the row no longer shows, so scrolling cannot leave a
					// stale thumbnail in place.
					if (!ObjectUtils.isEquals(tag, url)) {
						return;
					}
					imageView.setImageBitmap(ThumbnailUtils.extractThumbnail(
							BitmapFactory.decodeFile(imageLocalPath),120, 120,
							ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
				}
			}
		};
		// Configures the class-wide cache once: the file naming rule, removal of the least
		// recently used entries when full, the callback above, and a "LuZhouNews" folder on
		// external storage.
		IMAGE_SD_CACHE.setFileNameRule(new ImageUtil.MyFileNameRule());
		IMAGE_SD_CACHE.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<String>());
		IMAGE_SD_CACHE.setOnImageSDCallbackListener(imageCallBack);
		IMAGE_SD_CACHE.setCacheFolder(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "LuZhouNews");
	}

	/**
	 * The constructor overwrites this initial list. The given list is shared with the caller, not
	 * copied.
	 */
	private List<PathMap> list=new ArrayList<PathMap>();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the views of the row currently being bound and is replaced on every getView call.
	 */
	private Holder holder = null;
	private String imageurl = "";
	private File imageFile = null;

	public MallOrderAdapter(Context context, List<PathMap> list) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new Holder();
			// The row is inflated without a parent, so the list does not apply the layout params
			// of the item_order root.
			convertView = inflater.inflate(R.layout.item_order, null);
			holder.tv_order_title = (TextView) convertView.findViewById(R.id.tv_order_title);
			holder.img_order_image = (ImageView) convertView.findViewById(R.id.img_order_image);
			holder.tv_order_image = (TextView) convertView.findViewById(R.id.tv_order_image);
			holder.tv_order_content = (TextView) convertView.findViewById(R.id.tv_order_content);
			holder.rbar_mall_item = (RatingBar) convertView.findViewById(R.id.rbar_mall_item);
			holder.tv_order_price = (TextView) convertView.findViewById(R.id.tv_order_price);
			holder.btn_evalution = (Button) convertView.findViewById(R.id.btn_evalution);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_order_title.setText(list.get(position).getString("jsname"));
		// The built string is tried as a local file first and is otherwise passed to the cache as
		// its key.
		imageurl=Apps.imageUrl()+list.get(position).getString("thumbnail");
		imageFile = new File(imageurl);
		if (imageFile.exists()) {
			holder.img_order_image.setImageBitmap(ThumbnailUtils
					.extractThumbnail(
							BitmapFactory.decodeFile(imageurl),120, 120,
							ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
		} else {
			// The tag is set first so the cache callback can tell whether this row still wants
			// this URL.
			holder.img_order_image.setTag(imageurl);
			boolean fromCache=IMAGE_SD_CACHE.get(imageurl, holder.img_order_image);
			if(!fromCache){
				// Placeholder icon shown until the cache delivers the image through the callback.
				holder.img_order_image.setImageResource(R.drawable.lz_icon_small);
			}
		}
		
		// "status" must be non-null, or equals() throws. An unlisted status shows no label.
		String status=list.get(position).getString("status");
		// Maps status codes to labels: "waitpay" is awaiting payment, "complete" is done, "payok"
		// is paid and "cancel" is cancelled.
		if(status.equals("waitpay")){
			holder.tv_order_image.setText("待付款");
		}else if(status.equals("complete")){
			holder.tv_order_image.setText("完成");
		}else if(status.equals("payok")){
			holder.tv_order_image.setText("支付成功");
		}else if(status.equals("cancel")){
			holder.tv_order_image.setText("已取消");
		}else{
			holder.tv_order_image.setText("");
		}
		holder.tv_order_content.setText(list.get(position).getString("cpname"));
		// "point" must parse as a float; for example, "3" gives three stars, while null or
		// non-numeric text throws.
		holder.rbar_mall_item.setRating(Float.parseFloat(list.get(position).getString("point")));
		holder.tv_order_price.setText("￥"+list.get(position).getString("value"));
		// A fresh listener on each bind ties a recycled button to the row now shown, not to the
		// row it was first created for.
		holder.btn_evalution.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle temp_bundle=new Bundle();
				// Passes the product name as "title", the "product_identity" value as "identity"
				// and a type of 2 to the evaluation screen.
				temp_bundle.putString("title", list.get(position).getString("cpname"));
				temp_bundle.putString("identity", list.get(position).getString("product_identity"));
				temp_bundle.putInt("type", 2);
				// FLAG_ACTIVITY_NEW_TASK lets the start succeed when the context given to the
				// adapter is not an Activity.
				context.startActivity(new Intent(context,MallEvaluationActivity.class).putExtras(temp_bundle).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's child views so they are looked up only once per inflated row.
	 */
	private class Holder {
		private TextView tv_order_title;
		private ImageView img_order_image;
		private TextView tv_order_image;
		private TextView tv_order_content;
		private RatingBar rbar_mall_item;
		private TextView tv_order_price;
		private Button btn_evalution;
	}
}
