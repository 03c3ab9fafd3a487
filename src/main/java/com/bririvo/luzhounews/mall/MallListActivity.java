/*
 * Shows a paged pull-to-refresh list of merchants, chosen either by a search keyword or by a menu
 * identity from the launch extras, under a banner advertisement fetched by a separate request.
 * onCreate wires the views in findView, then starts getList and initAdvertisement, whose responses
 * can arrive in either order and update separate views. Pull-down resets page and clears list,
 * pull-up advances page, and each success appends rows to the list that backs MallListAdapter.
 * Tapping a row opens MallDetailActivity with that row's identity.
 */
package com.bririvo.luzhounews.mall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.adapter.MallListAdapter;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.luzhounews.util.ResizableImageView;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MallListActivity extends BaseActivity implements View.OnClickListener {

	private SharedPreferences preferences;
	/**
	 * Launch extras, which must be present: they supply the title and either keyword or identity
	 * for each request.
	 */
	private Bundle bundle;

	private Button top_btn_back;
	private TextView top_tv_title;
	
	private ImageView img_quxiao;
	private ResizableImageView img_advertisement;
	private RelativeLayout rlin_advertisement;
	/**
	 * Last show_data from the advertisement request; the banner click handler reads title and url
	 * from it.
	 */
	private PathMap map_advertisement;
	/**
	 * Used only by initAdvertisement; getList creates a new HttpKit on each call.
	 */
	private HttpKit httpKit_advertisement = HttpKit.create();

	private PullToRefreshListView listview_mall;
	private List<PathMap> list = new ArrayList<PathMap>();
	private MallListAdapter adapter;
	private int page = 1; // 当前页。
	private int page_size = 10; // 每页显示条目数。 PS：默认为10条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_list);
		// getList and initAdvertisement rely on the views, preferences and bundle that findView
		// sets, so findView has to run before both.
		findView();
		getList();
		initAdvertisement();
	}

	/**
	 * Fetches the banner once per screen, sending only the version. A failed request is ignored,
	 * so the banner stays as the layout defines it and the list works without it.
	 */
	private void initAdvertisement() {
		PathMap param = new PathMap();
		param.put("version", "1.2");
		httpKit_advertisement.get("/ShoppingMall" + "/" + "MerchantSecondAdvert" + "/"
				+ "getSecondAdvertshow" + "/"
				+ "alt" + "/json", param, new HttpPathMapResp() {

			@Override
			public void success(PathMap result) {
				// store infos of advertisement
				if (result.get("show_data") != null) {
					map_advertisement = null;
					map_advertisement = result.getPathMap("show_data");
					// An empty thumbnail hides the banner. Otherwise the banner is shown, and
					// tapping it opens MallWebActivty with the advertisement's title and url.
					if (!map_advertisement.getString("thumbnail").equals("")) {
						rlin_advertisement.setVisibility(View.VISIBLE);
						// set advertisement image
						img_advertisement
								.setTag(Apps.imageUrl()
										+ map_advertisement.getString("thumbnail"));
						ImageUtil.IMAGE_SD_CACHE
								.get(Apps.imageUrl()
										+ map_advertisement.getString("thumbnail"), img_advertisement);
						img_advertisement.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										Bundle bundle = new Bundle();
										bundle.putString("title",
												map_advertisement.getString("title"));
										bundle.putString("url",
												map_advertisement.getString("url"));
										startActivity(new Intent(MallListActivity.this,
														MallWebActivty.class).putExtras(bundle));
									}
								});
					}else{
						rlin_advertisement.setVisibility(View.GONE);
					}

					

				}
			}

			@Override
			public void fail(HttpError result) {

			}
		});
	}

	/**
	 * Requests the merchant page named by page and appends its rows to list; callers adjust page
	 * and, for a refresh, clear list before calling.
	 */
	private void getList() {
		PathMap map = new PathMap();
		map.put("token", preferences.getString("_TOKEN", ""));
		map.put("version", "1.2");
		map.put("page", this.page);
		map.put("page_size", this.page_size);
		// A non-null keyword takes precedence, and menu_identity is sent only when no keyword was
		// passed, so a request never carries both.
		if (bundle.getString("keyword") != null) {
			map.put("keyword", bundle.getString("keyword"));
		} else {
			map.put("menu_identity", bundle.getString("identity"));
		}

		HttpKit.create().get(MallListActivity.this,
				"/ShoppingMall/" + "MerchantManage" + "/index/alt/json", map,
				new HttpPathMapResp() {

					@Override
					public void success(PathMap result) {
						Log.v("生活服务列表", result.toString());
						listview_mall.onRefreshComplete();
						if (result.get("page") != null) {
							PathMap pageinfo = result.getPathMap("page");
							int total = pageinfo.getInt("total");
							int current = pageinfo.getInt("current");
							// With current 1 of total 3, pull-up stays enabled; at 3 of 3 only
							// pull-down remains.
							if (current < total) {
								listview_mall.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								listview_mall.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}
						if (result.get("show_data") != null) {

							// Here show_data is the row array itself, unlike the goods list, where
							// the rows sit under show_data.product_listdata.
							list.addAll(result.getList("show_data",
									PathMap.class));

						}

						adapter.notifyDataSetChanged();
					}

					@Override
					public void fail(HttpError result) {
						listview_mall.onRefreshComplete();
						// Rolls back the pull-up increment, so a failed request for page 2 sets
						// page back to 1 and the next pull-up retries page 2.
						if (page != 1) {
							page--;
						}
						Toast.makeText(MallListActivity.this,
								result.getMessage(), Toast.LENGTH_SHORT).show();
					}

				}

		);

	}

	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		bundle = getIntent().getExtras();

		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		// The title comes from the extras, whereas the goods list takes its title from the
		// response.
		top_tv_title.setText(bundle.getString("title"));
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(MallListActivity.this);
		
		rlin_advertisement = (RelativeLayout) findViewById(R.id.rlin_advertisement);
		rlin_advertisement.setOnClickListener(MallListActivity.this);
		img_advertisement = (ResizableImageView) findViewById(R.id.img_advertisement);
		img_quxiao = (ImageView) findViewById(R.id.img_quxiao);
		img_quxiao.setOnClickListener(MallListActivity.this);
		
		listview_mall = (PullToRefreshListView) findViewById(R.id.listview_mall);
		ListView listview = listview_mall.getRefreshableView();
		adapter = new MallListAdapter(getApplicationContext(), list);
		listview.setAdapter(adapter);
		listview_mall
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Clearing and notifying before the request empties the visible list at
						// once instead of leaving old rows until the response arrives.
						page = 1;
						list.clear();
						adapter.notifyDataSetChanged();
						getList();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Reachable only while the mode is BOTH, which success sets when current
						// is below total.
						page++;
						adapter.notifyDataSetChanged();
						getList();
					}
				});
		listview_mall.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("push", false);
				// Positions include the pull-to-refresh header row, hence the minus one to reach
				// the matching entry in list.
				bundle.putString("identity", list.get(position - 1)
						.getString("identity"));
				startActivity(new Intent(MallListActivity.this,
						MallDetailActivity.class).putExtras(bundle));
			}
		});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;
		// Hides the banner for the rest of this screen, because initAdvertisement runs only once,
		// from onCreate.
		case R.id.img_quxiao:
			rlin_advertisement.setVisibility(View.GONE);
			break;
		}
	}
}
