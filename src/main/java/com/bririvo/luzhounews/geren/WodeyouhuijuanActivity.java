/*
 * Lists the user's coupons page by page. Tapping a row opens YouhuijuanDetailActivity, and a long
 * press offers a context menu whose first item deletes the coupon. getInfo sends "_USER_ID",
 * "_TOKEN", the page and a size of 20, then appends the rows to list, the object YouhuijuanAdapter
 * was built on. Refresh and a successful delete clear list and reload page 1. Load-more raises
 * page, and a failed request steps page back.
 */
package com.bririvo.luzhounews.geren;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.adapter.YouhuijuanAdapter;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WodeyouhuijuanActivity extends Activity {

	private Button btn_back;
	private TextView tv_title;
	private RefreshAndReadMoreListView lv;
	private YouhuijuanAdapter adapter;
	/**
	 * Shared with YouhuijuanAdapter, so it is cleared and appended to but never reassigned.
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	/**
	 * The 1-based page number sent as "p". It is reset to 1 whenever list is cleared.
	 */
	private int page = 1;
	/**
	 * Holds the "favorite_id" of the last row picked in the context menu. shoucangDel reads it
	 * when it builds the delete request.
	 */
	private String infoid;
	private SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wodeyouhuijuan_layout);
		findView();
		adapter = new YouhuijuanAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(listener);
		// The first page is requested before refresh attaches the pull and load listeners.
		getInfo();
		refresh();
	}
	
	private void findView(){
		btn_back = (Button)findViewById(R.id.top_btn_back);
		tv_title = (TextView)findViewById(R.id.top_tv_title);
		lv = (RefreshAndReadMoreListView)findViewById(R.id.youhuijuan_item_lv);
		
		preferences = Common.getSharedPreferences(getApplicationContext());
		// Once the list is registered, a long press on a row calls onCreateContextMenu and then
		// onContextItemSelected.
		registerForContextMenu(lv);
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("我的优惠劵");
		btn_back.setOnClickListener(click);
	}
	
	private void getInfo(){
		PathMap params = new PathMap();
		params.put("userid", preferences.getString("_USER_ID", ""));
		params.put("token", preferences.getString("_TOKEN", ""));
		params.put("p", page);
		params.put("size", 20);
		HttpKit.create().get(WodeyouhuijuanActivity.this, "/Hotel/ClientApi/favoritelist/type/1", params, new HttpPathMapResp() {
			@Override
			public void success(PathMap path) {
				PathMap show_data = path.getPathMap("show_data");
				List<PathMap> p = show_data.getList("data", PathMap.class);
				list.addAll(p);
				Map<String, Object> pageData = new HashMap<String, Object>();
				// As in the points screen, nowpage is the row count this page returned and
				// totalpages is the fixed 20 that was sent as size.
				pageData.put("nowpage", p.size());
				pageData.put("totalpages", 20);
				lv.showOrHideMore(pageData);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void fail(HttpError error) {
				Toast.makeText(WodeyouhuijuanActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
				// This rolls back the increment from onLoad. For example, a failed page 2 returns
				// page to 1, and page 1 stays at 1.
				if (page>1) {
					page = page-1;
				}else {
					page = 1;
				}
			}
		});
	}
	
	private void refresh(){
		lv.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				list.clear();
				page = 1;
				getInfo();
				lv.onRefreshComplete();
			}
		});
		lv.setOnLoadListener(new RefreshAndReadMoreListView.OnLoadListener() {
			@Override
			public void onLoad() {
				page=page+1;
				getInfo();
				lv.onLoadComplete();
			}
		});
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item id 0 is the delete entry and item id 1 the cancel entry. onContextItemSelected acts
		// only on id 0.
		menu.add(0, 0, 0, "删除");
		menu.add(0, 1, 0, "取消");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		int position = menuInfo.position;
		int id = item.getItemId();
		// position - 1 skips the list's header row
		infoid = list.get(position-1).getString("favorite_id");
		switch (id) {
		case 0:
			shoucangDel();
			break;

		default:
			break;
		}
		// Returning true marks the selection as handled for both items, including cancel.
		return true;
	}
	
	private void shoucangDel(){
		PathMap params = new PathMap();
		params.put("userid", preferences.getString("_USER_ID", ""));
		params.put("token", preferences.getString("_TOKEN", ""));
		params.put("infoid", infoid);
		// The request sends the infoid saved by onContextItemSelected, with the same user id and
		// token as the list request.
		HttpKit.create().get(WodeyouhuijuanActivity.this, "/Hotel/ClientApi/favoritedel/type/1", params, new HttpPathMapResp() {
			@Override
			public void success(PathMap path) {
				Toast.makeText(WodeyouhuijuanActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				// Reloads from page 1, as a refresh does.
				list.clear();
				page = 1;
				getInfo();
			}
			
			@Override
			public void fail(HttpError error) {
				Toast.makeText(WodeyouhuijuanActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long arg3) {
			Intent intent = new Intent(WodeyouhuijuanActivity.this, YouhuijuanDetailActivity.class);
			// The same one-row offset as the context menu applies here. YouhuijuanDetailActivity
			// puts favorite_id in its request path, loads img, and shows title and content.
			intent.putExtra("favorite_id", list.get(position-1).getString("favorite_id"));
			intent.putExtra("img", list.get(position-1).getString("favorite_image"));
			intent.putExtra("title", list.get(position-1).getString("favorite_title"));
			intent.putExtra("content", list.get(position-1).getString("favorite_mydescribe"));
			startActivity(intent);
			
		}
	};
	
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
