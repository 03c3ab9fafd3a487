/*
 * Lists the user's saved delivery addresses and works in two modes, switched by the manage
 * button's visibility. While manage is visible, tapping an address returns its identity to the
 * caller with result code 3; after manage is pressed, the add row appears and tapping an address
 * opens the edit screen filled with that address. getList fetches addresses with the stored token
 * and appends them to list, which the adapter displays, so every reload clears list first. When
 * the add or edit screen reports result 1, the screen goes back to select mode and reloads.
 */
package com.bririvo.luzhounews.order;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.adapter.UserAddrAdapter;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class OrderAddrActivityListActivity extends BaseActivity implements
		View.OnClickListener {
	private Button top_btn_back;
	private TextView top_tv_title;
	private TextView top_btn_manage;
	private RelativeLayout lin_order_add;
	private PullToRefreshListView listview_addr;
	// 地址数据结果集合
	private List<PathMap> list = new ArrayList<PathMap>();
	private UserAddrAdapter adapter;
	private HttpKit httpKit = HttpKit.create();
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_addr_list);
		findView();
		getList();
	}

	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setOnClickListener(this);

		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText("选择收货地址");

		top_btn_manage = (TextView) findViewById(R.id.top_btn_manage);
		top_btn_manage.setVisibility(View.VISIBLE);
		top_btn_manage.setOnClickListener(this);

		lin_order_add = (RelativeLayout) findViewById(R.id.lin_order_add);
		lin_order_add.setOnClickListener(this);

		listview_addr = (PullToRefreshListView) findViewById(R.id.listview_addr);
		ListView listview = listview_addr.getRefreshableView();
		// 适配器
		adapter = new UserAddrAdapter(getApplicationContext(), list);
		listview.setAdapter(adapter);

		listview_addr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing before getList matters because its success handler appends; without
				// this, each pull-down would duplicate every address.
				list.clear();
				adapter.notifyDataSetChanged();
				getList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

		});

		// 列表带有下拉刷新的头部，所以位置要减1
		listview_addr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Manage visible means select mode: the tapped address's identity goes back to the
				// caller with result code 3, and this screen closes.
				if (top_btn_manage.getVisibility() == View.VISIBLE) {
					Bundle update_bundle=new Bundle();
					update_bundle.putString("identity", list.get(position -1).getString("identity"));
					setResult(3, getIntent().putExtras(update_bundle));
					finish();
				} else {
					// In manage mode, every field of the tapped address is copied into the extras
					// so the edit screen can show it, and request code 0 is used so its result
					// reaches onActivityResult.
					Bundle bundle = new Bundle();
					bundle.putString("identity", list.get(position -1)
							.getString("identity"));
					bundle.putString("is_defaule", list.get(position -1)
							.getString("is_defaule"));
					bundle.putString("collect_name", list.get(position -1)
							.getString("collect_name"));
					bundle.putString("contact_tel", list.get(position -1)
							.getString("contact_tel"));
					bundle.putString("postcode", list.get(position -1)
							.getString("postcode"));
					bundle.putString("location", list.get(position -1)
							.getString("location"));
					bundle.putString("address_info", list.get(position -1)
							.getString("address_info"));
					startActivityForResult(new Intent(
							OrderAddrActivityListActivity.this,
							OrderUserAddrUpdateActivity.class).putExtras(bundle),
							0);
				}

			}
		});

	}
			
     /**
      * Requests the address list with the stored token. On success it ends the refresh indicator,
      * appends the show_data entries when that key is present and refreshes the adapter; on
      * failure it ends the indicator and shows the error as a toast. It never clears list itself.
      */
     private void getList() {
 		PathMap params = new PathMap();
 		params.put("token", preferences.getString("_TOKEN", ""));
 		params.put("version", "1.2");
		httpKit.get(this, "/ShoppingMall/Address/myAddress/alt/json",
				params, new HttpPathMapResp() {
					@Override
					public void success(PathMap result) {
						Log.v("用户", result.toString());
						listview_addr.onRefreshComplete();
						// Limiting the mode to pull-from-start leaves only pull-down refresh
						// active, which matches the empty pull-up handler.
						listview_addr.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						// A response without show_data adds nothing, so after a clear the list is
						// simply empty.
						if (result.get("show_data") != null) {
							list.addAll(result
									.getList("show_data", PathMap.class));
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void fail(HttpError result) {
						listview_addr.onRefreshComplete();
						Toast.makeText(OrderAddrActivityListActivity.this,
								result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;
		case R.id.lin_order_add:
			startActivityForResult(new Intent(
					OrderAddrActivityListActivity.this,
					OrderUserAddrActivity.class), 0);
			break;
		// Enters manage mode: the add row is shown and the manage button hidden, which also
		// changes what tapping an address does.
		case R.id.top_btn_manage:
			lin_order_add.setVisibility(View.VISIBLE);
			if (lin_order_add.getVisibility() == View.VISIBLE) {
				top_btn_manage.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The add screen and the edit screen are both started with request 0, so result 1 from
		// either switches back to select mode and reloads from an empty list.
		if (requestCode == 0 && resultCode == 1) {
			top_btn_manage.setVisibility(View.VISIBLE);
			lin_order_add.setVisibility(View.GONE);
			list.clear();
			adapter.notifyDataSetChanged();
			getList();
		}
	}
}
