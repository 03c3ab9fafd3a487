/*
 * Lists a merchant's discount entries page by page in a pull-to-refresh list and opens one in
 * DiscountDetailActivity when tapped. The merchant id comes from the intent's "id" extra and is
 * sent to infolist with the fixed type and page size. Pull-to-refresh clears the list and resets p
 * to 1, and load-more increments p. Each successful response appends to yh_info, which the adapter
 * shares by reference. On failure the page number is stepped back.
 */
package com.bririvo.luzhounews.huishenghuo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.adapter.YouhuixinxiAdapter;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠信息
 */
public class YouhuixinxiActivity extends BaseActivity {

	private Button back;
	private TextView title;
	private RefreshAndReadMoreListView lv;
	private YouhuixinxiAdapter adapter;
	private SharedPreferences preferences;
	/**
	 * Fixed type value sent with every infolist request.
	 */
	private String type = "J";
	/**
	 * One-based page number, advanced before a load-more request and stepped back if it fails.
	 */
	private int p = 1;
	private int size = 20;
	/**
	 * Same list object the adapter displays; it is only cleared and appended to, never replaced,
	 * so notifyDataSetChanged shows the changes.
	 */
	private List<PathMap> yh_info = new ArrayList<PathMap>();
	private String identity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shangjiashangping);
		findview();
		refresh();
		getDiscountList();
	}

	private void refresh() {
		lv.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The list is emptied immediately, so rows vanish until the first page arrives.
				yh_info.clear();
				adapter.notifyDataSetChanged();
				p = 1;
				getDiscountList();
			}
		});
		lv.setOnLoadListener(new RefreshAndReadMoreListView.OnLoadListener() {
			@Override
			public void onLoad() {
				p++;
				getDiscountList();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(YouhuixinxiActivity.this,
						DiscountDetailActivity.class);
				// The list view's positions are one ahead of yh_info, so tapped position 1 reads
				// entry 0.
				PathMap path = yh_info.get(position-1);
				intent.putExtra("id", path.getString("identity"));
				intent.putExtra("title", path.getString("title"));
				intent.putExtra("web", path.getString("mydescribe"));

				// Example: two images "a" and "b" give "a,b," and the trailing comma is removed
				// below, leaving "a,b".
				StringBuffer imglist = new StringBuffer();
				List<PathMap> list_image = new ArrayList<PathMap>();
				list_image.addAll(path.getList("imagelist", PathMap.class));
				for (int i = 0; i < list_image.size(); i++) {
					imglist.append(list_image.get(i).getString("image_big_Url"))
							.append(",");
				}
				// With no images the buffer is empty and lastIndexOf would return -1, which
				// deleteCharAt rejects, so the deletion is skipped and an empty string is passed.
				if (imglist.length() != 0) {
					imglist.deleteCharAt(imglist.lastIndexOf(","));
				}
				intent.putExtra("imagelist", imglist.toString());
				startActivity(intent);
			}
		});
	}

	public void findview() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		identity = getIntent().getStringExtra("id");
		lv = (RefreshAndReadMoreListView) findViewById(R.id.sp_listview);
		// User id and token are read once here and handed to the adapter; later changes to them in
		// preferences are not picked up.
		adapter = new YouhuixinxiAdapter(this, yh_info,
				preferences.getString("_USER_ID", ""),
				preferences.getString("_TOKEN", ""));
		lv.setAdapter(adapter);
		title = (TextView) findViewById(R.id.top_tv_title);
		title.setText("优惠信息");
		back = (Button) findViewById(R.id.top_btn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
	}

	private void getDiscountList() {
		PathMap map = new PathMap();
		map.put("identity", identity);
		map.put("type", type);
		map.put("p", p);
		map.put("size", size);
		HttpKit.create().get(this, "/Hotel/MerchantApi/infolist", map,
				new HttpPathMapResp() {
					@Override
					public void success(PathMap success) {
						Log.v("优惠列表", success.toString());
						// Both completion calls run on every response because either a refresh or
						// a load-more may have started the request.
						lv.onRefreshComplete();
						lv.onLoadComplete();
						List<PathMap> data = success.getPathMap("show_data")
								.getList("data", PathMap.class);
						yh_info.addAll(data);
						Map<String, Object> pageMap = new HashMap<String, Object>();
						// nowpage carries the number of rows received in this response, not the
						// page number, and totalpages is the fixed 20 that matches size.
						pageMap.put("nowpage", data.size());
						pageMap.put("totalpages", 20);
						lv.showOrHideMore(pageMap);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void fail(HttpError fail) {
						lv.onRefreshComplete();
						lv.onLoadComplete();
						Toast.makeText(YouhuixinxiActivity.this,
								fail.getMessage(), Toast.LENGTH_SHORT).show();
						// Undoes the increment from load-more: a failed page 3 sets p back to 2,
						// while a failed first page keeps p at 1.
						if (p > 1) {
							p--;
						} else {
							p = 1;
						}
					}
				});
	}
}
