/*
 * Lets the user choose news columns. onCreate calls findView, which sets up preferences, HttpKit
 * and two adapters over list_private (the selected columns, shown in a grid) and list_public (the
 * rest, shown in a list). getList then fetches the columns with the stored token, and the response
 * is split between the two lists by is_select. Taps move entries between the lists. The OK button
 * sends the selection if the user is logged in; otherwise it opens the login screen and retries
 * when that returns result 1. A successful update stores the returned columns as one string under
 * _CUSTOMIZATION, sets result 3 and finishes.
 */
package com.bririvo.luzhounews.geren;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.adapter.ColumnOffAdapter;
import com.bririvo.luzhounews.adapter.ColumnOnAdapter;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.bririvo.util.PathMap;

import java.util.ArrayList;
import java.util.List;

public class ColumnListActivity extends BaseActivity implements View.OnClickListener {

	private HttpKit httpKit;
	private TextView top_tv_title, top_btn_ok, tv_message;
	private Button top_btn_back;
	private SharedPreferences preferences;
	private GridView listview_on;
	private ListView listView_off;

	private ColumnOnAdapter onAdapter;
	private ColumnOffAdapter offAdapter;
	/**
	 * Both lists are handed to the adapters in findView. They must therefore be changed in place
	 * and followed by notifyDataSetChanged; assigning new lists would leave the adapters showing
	 * the old ones.
	 */
	private List<PathMap> list_private = new ArrayList<PathMap>();
	private List<PathMap> list_public = new ArrayList<PathMap>();
	/**
	 * Scratch holder for the entry being moved between the lists in the item listeners.
	 */
	private PathMap map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_column);

		findView();

		// Must follow findView, because getList reads preferences and httpKit, which findView
		// sets.
		getList();
	}

	private void getList() {
		PathMap map = new PathMap();
		// With no stored token the request is sent with an empty token.
		map.put("token", preferences.getString("_TOKEN", ""));
		if (httpKit != null) {
			httpKit.get(this, "/Luzhou/NewsClass/index/alt/json/version/1.2",
					map, httpPathMapResp);
		}
	}

	private HttpPathMapResp httpPathMapResp = new HttpPathMapResp() {
		public void success(PathMap success) {
			// The OK button is made visible only after a list has arrived, so a failed load leaves
			// nothing to submit.
			top_btn_ok.setVisibility(View.VISIBLE);
			TraversalList(success.getList("show_data", PathMap.class));// 拼装成筛选和非筛选
			// 判断是否全部新闻栏目被选走
			if (list_public.size() == 0) {
				tv_message.setVisibility(View.VISIBLE);
			} else {
				tv_message.setVisibility(View.GONE);
			}
		}

		// On failure the message is shown and both lists stay as they were.
		public void fail(HttpError fail) {
			Toast.makeText(ColumnListActivity.this, fail.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Appends to the current lists without clearing them. Any is_select value other than "Y" puts
	 * the column in the unselected list.
	 */
	private void TraversalList(List<PathMap> list) {
		for (PathMap map : list) {
			if (map.getString("is_select").equals("Y")) { // 筛选列表
				list_private.add(map);
			} else { // 非筛选列表
				list_public.add(map);
			}
		}
		onAdapter.notifyDataSetChanged();
		offAdapter.notifyDataSetChanged();
	}

	private void findView() {

		preferences = Common.getSharedPreferences(getApplicationContext());
		httpKit = HttpKit.create();

		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText("新闻栏目定制");
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(this);

		top_btn_ok = (TextView) findViewById(R.id.top_btn_ok);
		top_btn_ok.setOnClickListener(this);

		listview_on = (GridView) findViewById(R.id.listview_on);
		onAdapter = new ColumnOnAdapter(getApplicationContext(), list_private);
		listview_on.setAdapter(onAdapter);
		listview_on.setOnItemClickListener(itemClickListener_on);

		listView_off = (ListView) findViewById(R.id.listview_off);
		offAdapter = new ColumnOffAdapter(getApplicationContext(), list_public);
		listView_off.setAdapter(offAdapter);
		listView_off.setOnItemClickListener(itemClickListener_off);

		tv_message = (TextView) findViewById(R.id.tv_message);
	}

	// 上面点击事件
	private AdapterView.OnItemClickListener itemClickListener_on = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only selected columns whose is_add is "Y" can be moved out. Others stay in the grid.
			if (list_private.get(position).getString("is_add").equals("Y")) {
				map = null;
				map = list_private.get(position);
				// The entry is removed by position and appended to the end of the other list. For
				// example, tapping position 2 of [A, B, C, D] leaves [A, B, D] and adds C after
				// the last unselected column.
				list_private.remove(position);
				list_public.add(map);
				onAdapter.notifyDataSetChanged();
				offAdapter.notifyDataSetChanged();

				// 判断是否全部新闻栏目被选走
				if (list_public.size() == 0) {
					tv_message.setVisibility(View.VISIBLE);
				} else {
					tv_message.setVisibility(View.GONE);
				}
			}
		}
	};

	// 下面的点击事件
	private AdapterView.OnItemClickListener itemClickListener_off = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Unlike the grid, this list has no is_add check, so any unselected column can be
			// selected.
			map = null;
			map = list_public.get(position);
			list_public.remove(position);
			list_private.add(map);
			onAdapter.notifyDataSetChanged();
			offAdapter.notifyDataSetChanged();

			// 判断是否全部新闻栏目被选走
			if (list_public.size() == 0) {
				tv_message.setVisibility(View.VISIBLE);
			} else {
				tv_message.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;
		case R.id.top_btn_ok: // 设定就更新筛选栏
			// Without a stored logon flag the default is false, which sends the user to the login
			// screen.
			if (preferences.getBoolean("_LOGON_STATUS", false)) { // 是否登录
				updateColumn();
			} else {
				// Request code 0 is what onActivityResult checks before retrying the update.
				startActivityForResult(new Intent(this,
						CheckLoginActivity.class), 0);
			}
			break;
		}
	}

	// 更新栏目
	private void updateColumn() {
		// Joins the selected identities with commas. For identities 3, 7 and 9 it builds "3,7,9,",
		// and the trailing comma is then deleted. An empty selection sends an empty string.
		StringBuffer classArr = new StringBuffer();
		for (PathMap map : list_private) {
			classArr.append(map.getString("identity")).append(",");
		}
		if (classArr.length() != 0) {
			classArr.deleteCharAt(classArr.length() - 1);
		}

		PathMap map = new PathMap();
		map.put("token", preferences.getString("_TOKEN", ""));
		map.put("classArr", classArr.toString());
		if (httpKit != null) {
			httpKit.get(this,
					"/Luzhou/NewsClass/setNewsClass/alt/json/version/1.2", map,
					updatehttpPathMapResp);
		}
	}

	private HttpPathMapResp updatehttpPathMapResp = new HttpPathMapResp() {
		public void success(PathMap success) {
			// Each returned column becomes "identity,type,title,url#". A missing or empty url is
			// written as "00". For two columns this gives "5,1,A,00#6,2,B,x#", and the final '#'
			// is removed below.
			List<PathMap> _list = new ArrayList<PathMap>();
			_list.addAll(success.getList("show_data", PathMap.class));
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < _list.size(); i++) {
				buffer.append(_list.get(i).getString("identity") + ",");
				buffer.append(_list.get(i).getString("type") + ",");
				buffer.append(_list.get(i).getString("title") + ",");
				if (_list.get(i).get("url") == null
						|| _list.get(i).getString("url").equals("")) {
					buffer.append("00#");
				} else {
					buffer.append(_list.get(i).getString("url") + "#");
				}
			}
			if (buffer.length() != 0) {
				// 删除最后一个分隔符#
				buffer.deleteCharAt(buffer.length() - 1);
				// The key is removed whenever the response is empty, so no customization from an
				// earlier save is left behind.
				preferences.edit().remove("_CUSTOMIZATION").commit();
				preferences.edit()
						.putString("_CUSTOMIZATION", buffer.toString())
						.commit();
			} else {
				preferences.edit().remove("_CUSTOMIZATION").commit();
			}

			// Result code 3 tells the calling activity that the column set was saved.
			setResult(3);
			finish();
		}

		public void fail(HttpError fail) {
			Toast.makeText(ColumnListActivity.this, fail.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a return from the login screen with result 1 retries the update. Preferences are
		// fetched again first, so updateColumn reads _TOKEN afresh.
		if (requestCode == 0 && resultCode == 1) {
			preferences = Common.getSharedPreferences(getApplicationContext());
			updateColumn();
		}
	}
}
