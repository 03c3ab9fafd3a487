/*
 * Shows the user's points total and a paged list of point records under two tabs. Each request
 * sends the stored "_USER_ID" and "_TOKEN", the page number, a size of 20 and the current type.
 * Results are appended to list, the same object JifenAdapter was built on. Pull-to-refresh, a tab
 * change and a successful login each clear list and reset page to 1 before calling getInfo.
 * Load-more raises page first. A failed request steps page back and, on the listed statuses, opens
 * CheckLoginActivity for a result.
 */
package com.bririvo.luzhounews.geren;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.adapter.JifenAdapter;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WodejifenActivity extends Activity {

	private TextView tv_jf;
	private Button btn_back;
	private TextView tv_title;
	private Button btn_help;
	private TabHost tab;
	private RefreshAndReadMoreListView lv;
	private JifenAdapter adapter;
	SharedPreferences preferences; 
	/**
	 * The 1-based page number sent as "p"; it always pairs with the rows already in list, so any
	 * reset to 1 is done together with list.clear().
	 */
	private int page = 1;
	/**
	 * JifenAdapter holds this very object, so it is only cleared and appended to, never
	 * reassigned; otherwise notifyDataSetChanged would redraw a stale list.
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	/**
	 * Sent as "type": "A" for the first tab's tag and "C" for any other tag.
	 */
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wodejifen_layout);
		findView();
		adapter = new JifenAdapter(this, list);
		lv.setAdapter(adapter);
		// refresh only attaches the list listeners. No request is made here directly.
		refresh();
	}
	
	private void findView(){
		tv_jf = (TextView)findViewById(R.id.wodejifen_jifen);
		btn_back = (Button)findViewById(R.id.top_btn_back);
		tv_title = (TextView)findViewById(R.id.top_tv_title);
		btn_help = (Button)findViewById(R.id.wodejifen_help);
		
		tab = (TabHost)findViewById(R.id.wodejifen_tab);
		lv = (RefreshAndReadMoreListView)findViewById(R.id.wodejifen_shouru_lv);
		
		preferences = Common.getSharedPreferences(getApplicationContext());
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("我的积分");
		btn_back.setOnClickListener(click);
		btn_help.setOnClickListener(click);
		// The tab-change listener is set before setTabWidget adds the tabs, so that selection of
		// the first tab can reach onTabChanged, which loads type "A".
		tab.setOnTabChangedListener(tab_change);
		type = "A";
		setTabWidget();
	}
	
	private void getInfo(){
		PathMap params = new PathMap();
		params.put("userid", preferences.getString("_USER_ID", ""));
		params.put("token", preferences.getString("_TOKEN", ""));
		params.put("p", page);
		params.put("size", 20);
		params.put("type", type);
		HttpKit.create().get(WodejifenActivity.this, "/Hotel/ClientApi/integrallist", params, new HttpPathMapResp() {
			@Override
			public void success(PathMap path) {
				PathMap show_data = path.getPathMap("show_data");
				// The total is rewritten on every successful page, so the latest response wins.
				tv_jf.setText(show_data.getString("totalintegral"));
				List<PathMap> p = show_data.getList("data", PathMap.class);
				list.addAll(p);
				Map<String, Object> pageData = new HashMap<String, Object>();
				// nowpage gets the number of rows this page returned, and totalpages gets the
				// fixed 20 that was also sent as size. A full page passes 20 against 20, a short
				// one something like 7 against 20, and showOrHideMore receives that pair.
				pageData.put("nowpage", p.size());
				pageData.put("totalpages", 20);
				lv.showOrHideMore(pageData);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void fail(HttpError error) {
				Toast.makeText(WodejifenActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
				// This undoes the increment made by onLoad. For example, a failed load of page 3
				// sets page back to 2, so the next load asks for 3 again; on page 1 it stays at 1.
				if (page>1) {
					page = page-1;
				}else {
					page = 1;
				}
				String content = error.getResponse();
				// The error response body is parsed as a PathMap so that its "status" field can be
				// checked.
				PathMap result = new PathMap(content);
				// status 250 / -1: not logged in or session expired
				if (result.getString("status").equals("250") || result.getString("status").equals("-1")) {
					startActivityForResult(new Intent(WodejifenActivity.this,CheckLoginActivity.class), 0);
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
				// page is raised before the request so that getInfo sends the next page number.
				// fail lowers it again if the request does not succeed.
				page=page+1;
				getInfo();
				lv.onLoadComplete();
			}
		});
	}
	
	private void setTabWidget(){
		View shouru = LayoutInflater.from(this).inflate(R.layout.tab_widget_layout, null);
		((TextView)shouru.findViewById(R.id.tab_widget_tv)).setText("积分收入");
		View zhichu = LayoutInflater.from(this).inflate(R.layout.tab_widget_layout, null);
		((TextView)zhichu.findViewById(R.id.tab_widget_tv)).setText("积分支出");
		tab.setup();
		// The tag strings given to newTabSpec are the same ones onTabChanged compares against, so
		// changing one here without the other sends every tab to type "C".
		tab.addTab(tab.newTabSpec("积分收入").setIndicator(shouru).setContent(R.id.wodejifen_tab_shouru));
		tab.addTab(tab.newTabSpec("积分支出").setIndicator(zhichu).setContent(R.id.wodejifen_tab_zhichu));
	}
	
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only the back button id has an action. Any other id reaches default and does
			// nothing.
			case R.id.top_btn_back:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};
	
	TabHost.OnTabChangeListener tab_change = new TabHost.OnTabChangeListener() {
		
		@Override
		public void onTabChanged(String tabId) {
			if (tabId.equals("积分收入")) {
				type = "A";
				list.clear();
				page = 1;
				getInfo();
			}else {
				type = "C";
				list.clear();
				page = 1;
				getInfo();
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode 1: login succeeded, reload from the first page
		if (resultCode == 1) {
			list.clear();
			page= 1;
			getInfo();
		}
	}
}
