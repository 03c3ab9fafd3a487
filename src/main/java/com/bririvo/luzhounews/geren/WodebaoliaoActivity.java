/*
 * Lists the user's own reports page by page in a pull-to-refresh list. getInfo requests the page
 * held in page, 20 rows at a time, appends the rows to list, and the adapter redraws from that
 * shared list. The footer stays visible while more pages remain. Pull-to-refresh clears list and
 * restarts at page 1, load-more advances page, and a failed request steps page back so that the
 * same page is asked for again. Tapping a row opens WodebaoliaoDetailActivity with that row's id,
 * title and time.
 */
package com.bririvo.luzhounews.geren;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.bririvo.luzhounews.adapter.BaoliaoAdapter;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class WodebaoliaoActivity extends BaseActivity {
	private Button btn_back;
	private TextView tv_title;
	private RefreshAndReadMoreListView lv;
	SharedPreferences preferences;
	private BaoliaoAdapter adapter;// 适配器
	/**
	 * The next page to request, starting at 1; it is changed by refresh, load-more and the failure
	 * handler.
	 */
	private int page = 1;
	// 列表数据
	private List<PathMap> list = new ArrayList<PathMap>();
	// 设置监听
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The clicked position is reduced by one before indexing list, so position 1 opens the
			// first loaded row.
			PathMap item = list.get(position - 1);
			String id = item.getString("identity");
			String title = item.getString("title");
			String time = item.getString("time");
			Intent intent = new Intent(WodebaoliaoActivity.this,
					WodebaoliaoDetailActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("title", title);
			intent.putExtra("time", time);
			startActivity(intent);
		}
	};
	// 设置点击事件
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_btn_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodebaoliao_layout);
		// 加载视图
		findView();
		getInfo();
		// 执行刷新
		refresh();

	}

	// 加载视图
	private void findView() {
		btn_back = (Button) findViewById(R.id.top_btn_back);
		tv_title = (TextView) findViewById(R.id.top_tv_title);
		lv = (RefreshAndReadMoreListView) findViewById(R.id.wodebaoliao_item_lv);
		// The adapter is built on the same list instance, so later additions only need
		// notifyDataSetChanged.
		adapter = new BaoliaoAdapter(this, list);
		lv.setAdapter(adapter);
		// 按钮可见
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("我的爆料");
		// preferences must be set before getInfo, which onCreate calls next, reads the user id and
		// token.
		preferences = Common.getSharedPreferences(getApplicationContext());
		// 添加事件
		btn_back.setOnClickListener(click);
		lv.setOnItemClickListener(listener);

	}

	/**
	 * 获取网络数据
	 */

	private void getInfo() {
		PathMap pm = new PathMap();
		pm.put("userid", preferences.getString("_USER_ID", ""));
		pm.put("token", preferences.getString("_TOKEN", ""));
		// p is the page number and size is the number of rows per page.
		pm.put("p", page);
		pm.put("size", 20);
		HttpKit.create().get(this, "/Hotel/LuzhouApi/bldata", pm,
				new HttpPathMapResp() {
					@Override
					public void success(PathMap path) {
						PathMap show_data = path.getPathMap("show_data");
						// When data is missing or an empty string, list is left unchanged, but the
						// adapter is still refreshed and the paging fields are still read.
						if (show_data.get("data") != null
								&& !show_data.get("data").toString().equals("")) {
							// 获取data的数据
							list.addAll(show_data.getList("data", PathMap.class));
						}
						adapter.notifyDataSetChanged();
						int totalpages = show_data.getInt("totalpages");
						int nowpage = show_data.getInt("nowpage");
						// For example, nowpage 2 of totalpages 5 shows the load-more footer, and 5
						// of 5 hides it.
						if (nowpage < totalpages) {
							lv.showFooter(true);
						} else {
							lv.showFooter(false);
						}
					}

					@Override
					public void fail(HttpError error) {
						Toast.makeText(WodebaoliaoActivity.this,
								error.getMessage(), Toast.LENGTH_SHORT).show();
						// For example, if loading page 3 fails, page drops back to 2, so the next
						// load-more asks for page 3 again; page never goes below 1.
						if (page > 1) {
							page--;
						} else {
							page = 1;
						}
					}
				});
	};

	/*
	 * 下拉刷新、加载更多
	 */
	private void refresh() {
		lv.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {
			public void onRefresh() {
				// Old rows are cleared and the adapter notified first, so the stale rows disappear
				// before the new first page arrives.
				list.clear();
				page = 1;
				adapter.notifyDataSetChanged();
				getInfo();
				lv.onRefreshComplete();
			}
		});

		lv.setOnLoadListener(new RefreshAndReadMoreListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// page is advanced before the request so that getInfo asks for the following page.
				page++;
				getInfo();
				lv.onLoadComplete();
			}
		});
	}
}
