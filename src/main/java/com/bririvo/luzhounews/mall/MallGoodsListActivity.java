/*
 * Shows one merchant's goods as a paged pull-to-refresh list, with the merchant's title and an
 * optional advertisement banner taken from the same response. onCreate wires the views and reads
 * the launch extras in findView, then getList requests the page held in page. Pull-down resets
 * page to 1 and clears list, pull-up advances page, and each successful response appends rows to
 * the list that backs MallListAdapter. Tapping a row opens MallGoodsDetailActivity with that row's
 * identity, and the back action goes to MainActivity when the screen was opened with push set.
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
import com.bririvo.luzhounews.MainActivity;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.adapter.MallListAdapter;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.luzhounews.util.ResizableImageView;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

//该类是商品列表的主类
public class MallGoodsListActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Holds the stored _TOKEN that getList sends with each request; set in findView.
	 */
	private SharedPreferences preferences;
	private Button top_btn_back;
	private ImageView img_quxiao;
	private ResizableImageView img_advertisement;
	private TextView top_tv_title;

	private PullToRefreshListView listview_mall;
	private List<PathMap> list = new ArrayList<PathMap>();
	private MallListAdapter adapter;
	private int page = 1; // 当前页。
	private int page_size = 10; // 每页显示条目数。 PS：默认为10条

	private RelativeLayout rlin_advertisement;
	/**
	 * Launch extras, which must be present: findView reads push from them and getList reads
	 * merchant_identity.
	 */
	private Bundle bundle;
	/**
	 * Latest merchant_data block; the banner click handler reads title and url from it at tap
	 * time, so a tap uses the most recent response.
	 */
	private PathMap map_merchant;
	/**
	 * True when the screen was opened with push set; onBackPressed then opens MainActivity instead
	 * of returning to the previous screen.
	 */
	private boolean push = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_goods_list);
		// findView must run first, because getList uses the preferences, bundle, listview_mall and
		// adapter that it sets.
		findView();
		getList();
	}

	/**
	 * Requests the goods page named by page for the merchant in the extras and appends the
	 * returned rows to list; callers set page first and, for a refresh, clear list.
	 */
	private void getList() {
		PathMap map = new PathMap();
		map.put("token", preferences.getString("_TOKEN", ""));
		map.put("version", "1.2");
		map.put("page", this.page);
		map.put("page_size", this.page_size);
		map.put("merchant_identity", bundle.getString("merchant_identity"));

		HttpKit.create().get(
				MallGoodsListActivity.this,
				"/ShoppingMall/" + "GoodsManage" + "/select/alt/json", map,
				new HttpPathMapResp() {

					@Override
					public void success(PathMap result) {
						Log.v("产品列表", result.toString());
						listview_mall.onRefreshComplete();
						// With current 2 of total 5, pull-up stays enabled so page 3 can be
						// loaded; at 5 of 5 only pull-down remains.
						if (result.get("page") != null) {
							PathMap pageinfo = result.getPathMap("page");
							int total = pageinfo.getInt("total");
							int current = pageinfo.getInt("current");
							if (current < total) {
								listview_mall.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								listview_mall.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}

						if (result.get("show_data") != null) {
							PathMap show_data = result
									.getPathMap("show_data");
							if (show_data.get("product_listdata") != null) {
								// Rows are appended rather than replaced, so a fresh load depends
								// on onPullDownToRefresh having cleared list.
								list.addAll(show_data.getList(
										"product_listdata", PathMap.class));
							}

							if (show_data.get("merchant_data") != null) {
								map_merchant = null;
								map_merchant = show_data
										.getPathMap("merchant_data");
								top_tv_title.setText(map_merchant
										.getString("title"));
								// Only type both shows the banner and any other type hides it; an
								// empty adimageurl leaves the banner visible but sets no image or
								// click handler.
								if (map_merchant.getString("type").equals("both")) {
									rlin_advertisement.setVisibility(View.VISIBLE);
									// set advertisement image
									if (!map_merchant.getString("adimageurl").equals("")) {
										// The tag and the cache lookup both use the same full URL
										// built from Apps.imageUrl().
										img_advertisement
												.setTag(Apps.imageUrl()
														+ map_merchant.getString("adimageurl"));
										ImageUtil.IMAGE_SD_CACHE.get(
												Apps.imageUrl() + map_merchant.getString("adimageurl"),
												img_advertisement);

										img_advertisement
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														Bundle bundle = new Bundle();
														bundle.putString("title",
																map_merchant
																		.getString("title"));
														bundle.putString("url",
																map_merchant
																		.getString("url"));
														startActivity(new Intent(
																MallGoodsListActivity.this,
																MallWebActivty.class)
																.putExtras(
																		bundle));
													}
												});
									}
								}else{
									rlin_advertisement.setVisibility(View.GONE);
								}
							}

						}

						// Runs even when no rows arrived, so the list redraws after every
						// successful response.
						adapter.notifyDataSetChanged();
					}

					@Override
					public void fail(HttpError result) {
						listview_mall.onRefreshComplete();
						// Undoes the increment from onPullUpToRefresh: a failed request for page 3
						// leaves page at 2, so the next pull-up asks for page 3 again. Page 1 is
						// never lowered.
						if (page != 1) {
							page--;
						}
						Toast.makeText(MallGoodsListActivity.this,
								result.getMessage(), Toast.LENGTH_SHORT).show();
					}

				}

		);

	}

	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		bundle = getIntent().getExtras();
		push = bundle.getBoolean("push");

		top_tv_title = (TextView) findViewById(R.id.top_tv_title);

		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(MallGoodsListActivity.this);
		rlin_advertisement = (RelativeLayout) findViewById(R.id.rlin_advertisement);
		rlin_advertisement.setOnClickListener(MallGoodsListActivity.this);
		img_advertisement = (ResizableImageView) findViewById(R.id.img_advertisement);
		img_quxiao = (ImageView) findViewById(R.id.img_quxiao);
		img_quxiao.setOnClickListener(MallGoodsListActivity.this);
		listview_mall = (PullToRefreshListView) findViewById(R.id.listview_mall);
		ListView listview = listview_mall.getRefreshableView();
		adapter = new MallListAdapter(getApplicationContext(), list);
		listview.setAdapter(adapter);
		listview_mall
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Clearing and notifying before the request removes the old rows at once;
						// the new ones arrive in getList's success.
						page = 1;
						list.clear();
						adapter.notifyDataSetChanged();
						getList();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page++;
						adapter.notifyDataSetChanged();
						getList();
					}
				});
		listview_mall.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bundle_temp = new Bundle();
				bundle_temp.putBoolean("push", false);
				bundle_temp.putInt("type", 1);
				// Positions count the pull-to-refresh header row, so position 1 maps to list index
				// 0.
				bundle_temp.putString("identity", list.get(position - 1)
						.getString("identity"));
				startActivity(new Intent(MallGoodsListActivity.this,
						MallGoodsDetailActivity.class).putExtras(bundle_temp));
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;
		// Hides the banner only until the next successful getList with type both, which makes it
		// visible again.
		case R.id.img_quxiao:
			rlin_advertisement.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes this screen and opens MainActivity, so a launch with push set returns to the
		// main screen rather than to whatever started this one.
		if (push) {
			MallGoodsListActivity.this.finish();
			startActivity(new Intent(MallGoodsListActivity.this,
					MainActivity.class));
		} else {
			super.onBackPressed();
		}

	}

}
