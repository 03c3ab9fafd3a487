/*
 * Shows a paged list of reports fetched from the server and opens one when tapped. findView wires
 * the pull-to-refresh list to an adapter over the shared list. getList then requests the current
 * page of 20 rows and appends the rows that come back. Pulling down resets to page 1 and empties
 * the list before fetching; pulling up asks for the next page. The reply's page numbers decide
 * whether pulling up stays enabled, and a failed fetch steps the page back so the same page is
 * asked for again.
 */
package com.bririvo.luzhounews.youjiangbaoliao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.adapter.BaoliaoAdapter;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
*@description:有奖爆料列表
*/
public class YoujiangbaoliaoActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton img_home;
	private PullToRefreshListView listview_baoliao;
	private BaoliaoAdapter adapter;
	/**
	 * This list is shared with the adapter: rows are appended here, and notifyDataSetChanged makes
	 * the list show them.
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youjiangbaoliao);
		findView();
		// findView must run first, because getList's callbacks use listview_baoliao and adapter.
		getList();
	}

	private void findView() {
		img_home = (ImageButton) findViewById(R.id.img_home);
		img_home.setOnClickListener(this);
		listview_baoliao = (PullToRefreshListView) findViewById(R.id.listview_baoliao);
		ListView listview = listview_baoliao.getRefreshableView();
		adapter = new BaoliaoAdapter(this, list);
		listview.setAdapter(adapter);
		listview_baoliao.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing before the request keeps page 1 from being appended after stale rows.
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				getList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request is sent; fail undoes this.
				page += 1;
				getList();
			}
		});
		listview_baoliao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带有下拉刷新的头部，所以位置要减1
				PathMap item = list.get(position - 1);
				// The detail screen receives the row's identity and title as extras.
				startActivity(new Intent(YoujiangbaoliaoActivity.this, BaoliaoDetailActivity.class)
						.putExtra("id", item.getString("identity"))
						.putExtra("title", item.getString("title")));
			}
		});
	}

	/**
	*@description:获取爆料列表
	*/
	private void getList() {
		PathMap pm = new PathMap();
		pm.put("p", page);
		pm.put("size", 20);
		HttpKit.create().get(this, "/Hotel/LuzhouApi/bldata", pm, new HttpPathMapResp() {
			@Override
			public void success(PathMap path) {
				listview_baoliao.onRefreshComplete();
				PathMap show_data = path.getPathMap("show_data");
				// When data is absent or an empty string, the list keeps its rows, but the adapter
				// is still notified.
				if (show_data.get("data") != null && !show_data.get("data").toString().equals("")) {
					list.addAll(show_data.getList("data", PathMap.class));
				}
				adapter.notifyDataSetChanged();
				// With nowpage 1 and totalpages 3 both pulls stay enabled. Once nowpage reaches
				// totalpages only pull-down is left, so no later page is requested.
				if (show_data.getInt("nowpage") < show_data.getInt("totalpages")) {
					listview_baoliao.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					listview_baoliao.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}

			@Override
			public void fail(HttpError error) {
				listview_baoliao.onRefreshComplete();
				Toast.makeText(YoujiangbaoliaoActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
				// The page never drops below 1, so a failed first load retries page 1.
				if (page > 1) {
					page--;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_home:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
