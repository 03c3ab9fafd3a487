/*
 * A paged, pull-to-refresh list of comments for one merchant or one product, chosen by the "type"
 * and "identity" extras. findView must run before getList because getList reads the preferences
 * and extras it loads. Each response sets whether pull-up is allowed from the page counts and
 * appends rows to the list the adapter shares. Pull-down clears the list and reloads page 1;
 * pull-up requests the next page.
 */
package com.bririvo.luzhounews.mall;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.adapter.MallListEvalutionAdapter;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MallEvalutionListActivity extends BaseActivity implements
		View.OnClickListener {

	private Bundle bundle;
	private Button top_btn_back;
	private TextView top_tv_title;
	private PullToRefreshListView listview_mall_evalution;

	/**
	 * Rows shared with the adapter; each change here is followed by notifyDataSetChanged.
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	private MallListEvalutionAdapter adapter;

	/**
	 * 1-based page to request: reset on pull-down, incremented on pull-up, rolled back when a
	 * request fails.
	 */
	private int page = 1;
	private int page_size = 10;

	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_evalutionlist);
		findView();
		getList();
	}

	private void getList() {
		PathMap map = new PathMap();
		map.put("token", preferences.getString("_TOKEN", ""));
		map.put("page", page);
		map.put("page_size", page_size);
		String url;

		// Type 1 sends merchant_identity to the merchant-comments endpoint; any other type sends
		// product_identity to the product-comments endpoint.
		if (bundle.getInt("type") == 1) {
			map.put("merchant_identity", bundle.getString("identity"));
			url = "/ShoppingMall/Comment/sjindex/alt/json/version/1.2";
		} else {
			map.put("product_identity", bundle.getString("identity"));
			url = "/ShoppingMall/Comment/cpindex/alt/json/version/1.2";
		}
		HttpKit.create().get(this, url, map, new HttpPathMapResp() {

			@Override
			public void success(PathMap success) {
				Log.v("评论列表", success.toString());
				listview_mall_evalution.onRefreshComplete();

				if (success.get("page") != null) {
					PathMap page = success.getPathMap("page");
					int total = page.getInt("total");
					int current = page.getInt("current");
					// Example: current 1 of total 4 allows pull-up for page 2; at 4 of 4 only
					// pull-down remains.
					if (current < total) {
						listview_mall_evalution
								.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						listview_mall_evalution
								.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}

				if (success.get("show_data") != null) {
					// Rows are appended, so pages build up in order until a pull-down clears them.
					list.addAll(success.getList("show_data", PathMap.class));
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void fail(HttpError fail) {
				listview_mall_evalution.onRefreshComplete();
				// Undoing the increment makes the next pull-up retry the same page; page 1 is
				// never decremented.
				if (page != 1) {
					page--;
				}
				Toast.makeText(MallEvalutionListActivity.this,
						fail.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		// Extras must be present, since getList reads "type" and "identity" from this bundle
		// without a null check.
		bundle = getIntent().getExtras();
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText("评论列表");
		
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(this);
		listview_mall_evalution = (PullToRefreshListView) findViewById(R.id.listview_mall_evalution);
		ListView listview = listview_mall_evalution.getRefreshableView();
		adapter = new MallListEvalutionAdapter(getApplicationContext(), list);
		listview.setAdapter(adapter);

		listview_mall_evalution
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page = 1;
						// The list is emptied before the request, so on failure the screen stays
						// empty instead of showing old rows.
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;
		}
	}
}
