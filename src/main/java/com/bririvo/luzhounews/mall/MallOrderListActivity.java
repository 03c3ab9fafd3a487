/*
 * Shows the user's orders in a paged pull-to-refresh list and opens an order's detail screen on
 * tap. page and page_size go with each request; pull-down resets page to 1 and clears list,
 * pull-up advances page, and a failed request steps page back. Each response appends its
 * "show_data" to list, which the adapter shares, and its "page" block decides whether pull-up
 * stays enabled.
 */
package com.bririvo.luzhounews.mall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.bririvo.luzhounews.adapter.MallOrderAdapter;
import com.bririvo.luzhounews.order.OrderPayDetailActivity;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class MallOrderListActivity extends BaseActivity implements OnClickListener{
	
	private SharedPreferences preferences;
	// 头标
	private TextView top_tv_title;
	// 头返回
	private Button top_btn_back;
	
	private PullToRefreshListView listview_mall;
	
	private MallOrderAdapter adapter;
	
	private List<PathMap> list = new ArrayList<PathMap>();
	
	/**
	 * One-based page number of the latest request; it changes before the request is sent, not on
	 * success.
	 */
	private int page = 1;
	private int page_size = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		findView();
		getList();
	}
	
	/**
	 * 请求列表
	 */
	private void getList(){
		PathMap params = new PathMap();
		params.put("token",preferences.getString("_TOKEN",""));
		params.put("page",page);
		params.put("page_size",page_size);
		HttpKit.create().get(this, "/ShoppingMall/Indent/select/alt/json/version/1.2",params,
				new HttpPathMapResp() {
					@Override
					public void success(PathMap pathMap) {
						Log.v("我的订单", pathMap.toString());
						listview_mall.onRefreshComplete();
						if(pathMap.get("page") != null){
							PathMap page_temp = pathMap.getPathMap("page");
							int total = page_temp.getInt("total");
							int current = page_temp.getInt("current");
							// While current is below total, e.g. page 2 of 5, pull-up stays
							// enabled for the next page; on the last page only pull-down remains.
							if(current < total){
								listview_mall.setMode(Mode.BOTH);
							}else{
								listview_mall.setMode(Mode.PULL_FROM_START);
							}
						}
						if(pathMap.get("show_data") != null){
							list.addAll(pathMap.getList("show_data", PathMap.class));
						}
						// Called even when "show_data" is absent, so the adapter reflects the
						// cleared list after a pull-down.
						adapter.notifyDataSetChanged();
					}
					
					@Override
					public void fail(HttpError error) {
						listview_mall.onRefreshComplete();
						// Undoes the increment from pull-up so the next pull requests the same
						// page again; page 1 is never lowered.
						if(page != 1){page--;} // 分页减一
						Toast.makeText(MallOrderListActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	private void findView(){
		preferences = Common.getSharedPreferences(getApplicationContext());
		top_tv_title = (TextView)findViewById(R.id.top_tv_title);
		top_tv_title.setText("我的订单");
		top_btn_back = (Button)findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(this);
		
		listview_mall = (PullToRefreshListView)this.findViewById(R.id.listview_mall);
		ListView listview = listview_mall.getRefreshableView();
		// The adapter holds this same list instance, so appending to or clearing list plus
		// notifyDataSetChanged updates the rows.
		adapter = new MallOrderAdapter(getApplicationContext(),list);
		listview.setAdapter(adapter);
		
		listview_mall.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				// Cleared before the request because success appends rather than replaces.
				list.clear();
				adapter.notifyDataSetChanged();
				getList();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				getList();
			}
		});
		listview_mall.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				Bundle bundle_temp = new Bundle();
				// The position given here is one ahead of the matching index in list, hence
				// position - 1; only the order's identity is passed on.
				bundle_temp.putString("identity", list.get(position - 1).getString("identity"));
				startActivity(new Intent(MallOrderListActivity.this,OrderPayDetailActivity.class).putExtras(bundle_temp));
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}
}
