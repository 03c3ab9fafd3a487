/*
 * Builds a "more services" grid from a menu list fetched over HTTP, four entries per inflated row,
 * and opens a screen for an entry's type when it is tapped. onCreate wires the views through
 * findView before getMoreList runs, because the request reads the token from preferences and its
 * callback needs the pull-to-refresh view and the row container. Responses append to list, and
 * initMore rebuilds rows from the whole list, so pull-down first clears both list and lin_more to
 * avoid duplicate rows. Click handlers capture each entry's index, which goActivity resolves back
 * into list.
 */
package com.bririvo.luzhounews.mall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.luzhounews.util.SquareLayout;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.nutz.lang.Files;
import org.nutz.lang.Lang;

/**
 * 更多服务
 */
public class MallMoreActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Assigned in findView; getMoreList reads the login token "_TOKEN" from it and sends an empty
	 * string when none is stored.
	 */
	private SharedPreferences preferences;
	// 头标
	private TextView top_tv_title;
	// 头返回
	private Button top_btn_back;
	
	/**
	 * Container that receives one inflated row view per four menu entries; emptied on pull-down
	 * before refetching.
	 */
	private LinearLayout lin_more;
	
	/**
	 * Only pull-down is handled; both the success and failure callbacks end its refresh animation.
	 */
	private PullToRefreshScrollView scroll_mall;
	
	/**
	 * Menu entries from "show_data"; indices into this list are the positions captured by the
	 * click listeners and passed to goActivity.
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_more);
		// Must run before getMoreList, which uses preferences and, in its callback, scroll_mall
		// and lin_more.
		findView();
		getMoreList();
	}
	/**
	 * 更多服务的请求
	 */
	private void getMoreList(){
		// Sends the stored token as the only query parameter; there is no paging, so each response
		// supplies the whole menu.
		PathMap params = new PathMap();
		params.put("token",preferences.getString("_TOKEN",""));
		HttpKit.create().get(this, "/ShoppingMall/Menu/more/alt/json/version/1.2", params,
				new HttpPathMapResp() {
					@Override
					public void success(PathMap pathMap) {
						Log.v("更多服务", pathMap.toString());
						scroll_mall.onRefreshComplete();
						// A response without "show_data" leaves list and grid unchanged, so after
						// a pull-down the screen stays empty.
						if(pathMap.get("show_data") != null){
							list.addAll(pathMap.getList("show_data", PathMap.class));
							// initMore walks the whole list, which is why a pull-down clears list
							// and lin_more before requesting again.
							initMore();
						}
					}
					
					@Override
					public void fail(HttpError error) {
						scroll_mall.onRefreshComplete();
						Toast.makeText(MallMoreActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
					}

				});
	}
	/**
	 * 更多服务初始化
	 */
	private void initMore(){
		// 每行四个条目，行满或到最后一个条目时加入布局
		View view = null;
		// i % 4 picks the slot in the current row: with 6 entries, i 0 inflates row one, i 3 fills
		// slot four and adds the row, i 4 inflates row two, and i 5 fills slot two and, being
		// last, adds that partial row.
		for (int i = 0; i < list.size(); i++) {
			// Final copy of the index for the click listener closures, so each slot opens the
			// entry it was filled from.
			final int position = i ;
			String imageurl;
			switch (i%4) {
			case 0: {
				// Only slot 0 inflates a row; cases 1 to 3 reuse this view from earlier
				// iterations, so the row layout must contain all four slot ids.
				view = View.inflate(getApplicationContext(), R.layout.item_mall_more, null);
				SquareLayout lin_square_1 = (SquareLayout)view.findViewById(R.id.lin_square_1);
				ImageView image_square_1 = (ImageView)view.findViewById(R.id.img_square_1);
				TextView tv_square_1 = (TextView)view.findViewById(R.id.tv_square_1);
				imageurl = Apps.imageUrl() + list.get(i).getString("thumbnail");
				// Cached images are stored under the name toMd5 derives from the full URL; a file
				// already present is decoded directly instead of going through the image cache.
				File imageFile = new File(Common.IMAGEURL + toMd5(imageurl));
				if(imageFile.exists()){
					image_square_1.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
				}else{
					image_square_1.setTag(imageurl);
					ImageUtil.IMAGE_SD_CACHE.get(imageurl,image_square_1);
				}
				tv_square_1.setText(list.get(i).getString("title"));
				lin_square_1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						goActivity(position);
					}
				});
				// When the list ends on slot 0 the row holds a single entry and would otherwise
				// never be added; slot 3 always adds its row.
				if(i == (list.size() - 1)){
					lin_more.addView(view);
				}
				break;
			}
			case 1: {
				SquareLayout lin_square_2 = (SquareLayout)view.findViewById(R.id.lin_square_2);
				ImageView image_square_2 = (ImageView)view.findViewById(R.id.img_square_2);
				TextView tv_square_2 = (TextView)view.findViewById(R.id.tv_square_2);
				imageurl = Apps.imageUrl() + list.get(i).getString("thumbnail");
				File imageFile = new File(Common.IMAGEURL + toMd5(imageurl));
				if(imageFile.exists()){
					image_square_2.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
				}else{
					image_square_2.setTag(imageurl);
					ImageUtil.IMAGE_SD_CACHE.get(imageurl,image_square_2);
				}
				tv_square_2.setText(list.get(i).getString("title"));
				lin_square_2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						goActivity(position);
					}
				});
				if(i == (list.size() - 1)){
					lin_more.addView(view);
				}
				break;
			}
			case 2: {
				SquareLayout lin_square_3 = (SquareLayout)view.findViewById(R.id.lin_square_3);
				ImageView image_square_3 = (ImageView)view.findViewById(R.id.img_square_3);
				TextView tv_square_3 = (TextView)view.findViewById(R.id.tv_square_3);
				imageurl = Apps.imageUrl() + list.get(i).getString("thumbnail");
				File imageFile = new File(Common.IMAGEURL + toMd5(imageurl));
				if(imageFile.exists()){
					image_square_3.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
				}else{
					image_square_3.setTag(imageurl);
					ImageUtil.IMAGE_SD_CACHE.get(imageurl,image_square_3);
				}
				tv_square_3.setText(list.get(i).getString("title"));
				lin_square_3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						goActivity(position);
					}
				});
				if(i == (list.size() - 1)){
					lin_more.addView(view);
				}
				break;
			}
			case 3: {
				SquareLayout lin_square_4 = (SquareLayout)view.findViewById(R.id.lin_square_4);
				ImageView image_square_4 = (ImageView)view.findViewById(R.id.img_square_4);
				TextView tv_square_4 = (TextView)view.findViewById(R.id.tv_square_4);
				imageurl = Apps.imageUrl() + list.get(i).getString("thumbnail");
				File imageFile = new File(Common.IMAGEURL + toMd5(imageurl));
				if(imageFile.exists()){
					image_square_4.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
				}else{
					image_square_4.setTag(imageurl);
					ImageUtil.IMAGE_SD_CACHE.get(imageurl,image_square_4);
				}
				tv_square_4.setText(list.get(i).getString("title"));
				lin_square_4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						goActivity(position);
					}
				});
				// The fourth slot completes a row, so it is added unconditionally and the next
				// entry inflates a fresh one.
				lin_more.addView(view);
				break;
			}
			default:
				break;
			}
		}
	}
	/**
	 * 跳转Activity 
	 * @param position:每个条目
	 */
	private void goActivity(int position){
		// The entry's "type" chooses the target: "mylist" opens MallListActivity with title and
		// identity, "url" opens MallWebActivty with title and url, and any other value only shows
		// a toast.
		String menu_type = list.get(position).getString("type");
		if(menu_type.equals("mylist")){
			Bundle bundle = new Bundle();
			bundle.putString("title",list.get(position).getString("title"));
			bundle.putString("identity",list.get(position).getString("identity"));
			startActivity(new Intent(this, MallListActivity.class).putExtras(bundle));
		}else if(menu_type.equals("url")){
			Bundle bundle = new Bundle();
			bundle.putString("title",list.get(position).getString("title"));
			bundle.putString("url",list.get(position).getString("url"));
			startActivity(new Intent(this, MallWebActivty.class).putExtras(bundle));
		}else{
			Toast.makeText(this, "开发中...", Toast.LENGTH_SHORT).show();
		}
	}
	private void findView(){
		
		// Loaded here so getMoreList, called right after findView, can read the token.
		preferences = Common.getSharedPreferences(getApplicationContext());
		top_tv_title = (TextView)findViewById(R.id.top_tv_title);
		top_tv_title.setText("更多服务");
		top_btn_back = (Button)findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(this);
		
		lin_more = (LinearLayout)this.findViewById(R.id.lin_more);
		
		scroll_mall = (PullToRefreshScrollView)this.findViewById(R.id.scroll_mall);
		scroll_mall.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Clears entries and row views before refetching, since the success callback
				// appends and initMore redraws from the full list.
				list.clear();
				lin_more.removeAllViews();
				getMoreList();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		// Only the back button is registered to this listener.
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	/**
	 * 获取url的md5
	 * @param url
	 * @return image的name
	 */
	private String toMd5(String url){
		// Names a cache file by the MD5 of the URL plus the URL's suffix, e.g. a URL ending in
		// "a.png" gives "<md5>.png", the same names initMore checks for on disk.
		return String.format("%s.%s", Lang.md5(url), Files.getSuffixName(url));
	}
}
