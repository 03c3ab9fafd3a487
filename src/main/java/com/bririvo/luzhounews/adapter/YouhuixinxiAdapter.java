/*
 * Lists offers as comm_list_item rows with a title, the "nohtml" text, a thumbnail, a dial button
 * and a claim-coupon button. Dialing opens the system dialer with the record's tel, or shows a
 * toast when there is none. Claiming reads the login flag from shared preferences and either shows
 * LoginDialog or sends a GET to /Hotel/ClientApi/favoriteadd with the stored user id and token,
 * then toasts the result. Thumbnails come from one class-wide ImageSDCardCache that the static
 * block sets up; its callback draws a 120x120 thumbnail only if the ImageView's tag still equals
 * the loaded URL.
 */
package com.bririvo.luzhounews.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.domain.LoginDialog;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.util.PathMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *  优惠信息 
 * */
public class YouhuixinxiAdapter extends BaseAdapter {

	private List<PathMap> list=new ArrayList<PathMap>();
	private Holder holder;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Kept so the claim click reads the login state and user data when it is clicked, not when the
	 * adapter was built.
	 */
	private SharedPreferences preferences;
	
	// 图片缓存类
	private static final ImageSDCardCache IMAGE_SD_CACHE_ICON = new ImageSDCardCache();

	
	public YouhuixinxiAdapter(Context context,List<PathMap> list,String userid,String token) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		preferences = Common.getSharedPreferences(context);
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
			convertView = inflater.inflate(R.layout.comm_list_item, null);
			
			//领券
			holder.lingquan = (Button) convertView.findViewById(R.id.lingquan);
			// Both buttons are shown once when the row is inflated.
			holder.lingquan.setVisibility(View.VISIBLE);
			
			//拨号
			holder.buttonbohao = (Button) convertView.findViewById(R.id.bohaoright);
			holder.buttonbohao.setVisibility(View.VISIBLE);
			
			holder.imageview = (ImageView) convertView.findViewById(R.id.img_small);
			holder.mtime = (TextView) convertView.findViewById(R.id.time);
			holder.mtitle = (TextView) convertView.findViewById(R.id.title);
			
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		
		// Rebound on each call so the click uses this bind's position.
		holder.buttonbohao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty tel shows a toast and does not open the dialer.
				if ((list.get(position).getString("tel") != null) && !list.get(position).getString("tel").equals("")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+list.get(position).getString("tel")));
					context.startActivity(intent);
				}else{
					Toast.makeText(context, "无电话号码!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		holder.lingquan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//先判断是否要登录
				boolean isLogin = preferences.getBoolean("_LOGON_STATUS", false);
				if (!isLogin) {
					LoginDialog.myLoginDialog(context);
				}else {
					//领取优惠券的网络请求
					PathMap pathMap = new PathMap();
					// A missing user id or token is sent as an empty string.
					pathMap.put("userid", preferences.getString("_USER_ID", ""));
					pathMap.put("type", 1);
					pathMap.put("token", preferences.getString("_TOKEN", ""));
					pathMap.put("infoid", list.get(position).getString("identity"));

					HttpKit.create().get(context, "/Hotel/ClientApi/favoriteadd", pathMap, new HttpPathMapResp() {

						@Override
						public void success(PathMap result) {
							Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void fail(HttpError error) {
							// The server's refusal is shown as "already claimed"; a network
							// error shows its own message.
							Toast.makeText(context, "210".equals(error.getStatus()) ? "亲,你已经领取过了" : error.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
		
		// The second text field shows "nohtml", not a date.
		holder.mtitle.setText(list.get(position).getString("title"));
		holder.mtime.setText(list.get(position).getString("nohtml"));
		
		
		// The tag must be set before the cache call, because the callback compares it with the
		// loaded URL. If the row is recycled for another record, the tag changes and a
		// late-arriving image for the old URL is dropped.
		holder.imageview.setTag(Apps.imageUrl()+list.get(position).getString("image"));
		if (!list.get(position).getString("image").equals("")) {
			if (! IMAGE_SD_CACHE_ICON.get(Apps.imageUrl()+list.get(position).getString("image"),holder.imageview)) {
				holder.imageview.setImageResource(R.drawable.lz_icon);
			}
		}else {
			holder.imageview.setImageResource(R.drawable.lz_icon);
		}
		return convertView;
	}

	static {
		// 图片异步加载回调
		ImageSDCardCache.OnImageSDCallbackListener imageCallBack = new ImageSDCardCache.OnImageSDCallbackListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onImageLoaded(String imageUrl, String imagePath, View view, boolean isInCache) {
				// A null view has nothing to draw into, so the load is ignored.
				if (view != null) {
					ImageView imageView = (ImageView) view;
					String imageTag = imageView.getTag().toString();
					if (ObjectUtils.isEquals(imageTag, imageUrl)) {
						// extractThumbnail scales and center-crops the decoded file to 120x120,
						// and OPTIONS_RECYCLE_INPUT frees the full-size decoded bitmap afterwards.
						imageView.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imagePath), 120, 120, ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
					}
				}
			}
		};
		
		// 设置缓存文件命名规则
		IMAGE_SD_CACHE_ICON.setFileNameRule(new ImageUtil.MyFileNameRule());
		// 缓存满时按最后使用时间删除
		IMAGE_SD_CACHE_ICON.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<>());
		IMAGE_SD_CACHE_ICON.setOnImageSDCallbackListener(imageCallBack);
		// Cached files go in a LuZhouNews folder at the root of external storage.
		IMAGE_SD_CACHE_ICON.setCacheFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "LuZhouNews");
	}
	
	
	/**
	 * Stored in the row's tag, so findViewById runs only once per inflated row.
	 */
	private class Holder {
		private Button buttonbohao;
		private Button lingquan;
		private ImageView imageview;
		private TextView mtime, mtitle;
	}


}
