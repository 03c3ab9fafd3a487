/*
 * Runs a two-tab screen. The rule tab renders a fixed gift-info page (identity 97) as HTML, and
 * the ritual tab shows a pull-to-refresh gift list. onCreate builds both tabs through findView,
 * starts on the rule tab and fetches the rule page at once. The list is fetched only when the
 * ritual tab opens while the list is empty, or on a pull down. The list field is shared by the
 * adapter and the HTTP callbacks, so they change it in place and notify the adapter. Tapping a row
 * opens IntegralDetailActivity with that row's "identity".
 */
package com.bririvo.luzhounews.jifenhuanli;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.adapter.JifenhuanliAdapter;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分换礼（兑奖规则）
 */
public class IntegralRitualActivity extends BaseActivity implements
		View.OnClickListener {
	
	private Button top_btn_back;
	private TextView top_tv_title;
	
	private Button btn_rule;
	private Button btn_ritual;
	private LinearLayout lin_rule;
	private WebView web_rule;
	private LinearLayout lin_ritual;
	private PullToRefreshListView listview_ritual;
	private JifenhuanliAdapter adapter;
	
	/**
	 * This same instance is handed to JifenhuanliAdapter in findView, so the code only clears and
	 * refills it and never reassigns it; a new object would no longer be the one the adapter
	 * displays.
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_ritual);
		findView();
		// Runs after findView so web_rule already exists when the reply arrives; the rule page is
		// requested once per activity creation, not on tab switches.
		getRule();
	}

	private void getRule() {
		HttpKit.create().get(this, "/Hotel/GiftInfoApi/showinfo/identity/97",
				null, new HttpPathMapResp() {

					@Override
					public void success(PathMap path) {
						PathMap datas = path.getPathMap("show_data").getPathMap(
								"data");
						web_rule.loadDataWithBaseURL(null,
								datas.getString("mydescribe"), "text/html",
								"utf-8", null);
					}

					// A failed rule request leaves the WebView blank and shows the error.
					@Override
					public void fail(HttpError error) {
						Toast.makeText(IntegralRitualActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Replaces the list with the whole gift list, so a reply that comes after another one does not
	 * duplicate entries.
	 */
	private void getRitualList(){
		HttpKit.create().get("/Hotel/ClientApi/giftlist", null, new HttpPathMapResp(){

			@Override
			public void success(PathMap path) {
				// Called in both success and fail, so the refresh indicator stops whichever way
				// the request ends.
				listview_ritual.onRefreshComplete();
				PathMap show_data = path.getPathMap("show_data");
				List<PathMap> data = show_data.getList("data", PathMap.class);
				list.clear();
				list.addAll(data);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void fail(HttpError error) {
				listview_ritual.onRefreshComplete();
				Toast.makeText(IntegralRitualActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	private void findView() {
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText("积分换礼");
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(this);
		
		btn_rule = (Button) findViewById(R.id.btn_rule);
		btn_rule.setOnClickListener(this);
		btn_ritual = (Button) findViewById(R.id.btn_ritual);
		btn_ritual.setOnClickListener(this);
		// The rule tab is highlighted first, matching the visibility of lin_rule and lin_ritual
		// set just below.
		changeBtn(R.id.btn_rule);
		
		lin_rule = (LinearLayout) findViewById(R.id.lin_rule);
		lin_ritual = (LinearLayout) findViewById(R.id.lin_ritual);
		lin_rule.setVisibility(View.VISIBLE);
		lin_ritual.setVisibility(View.GONE);
		
		web_rule = (WebView) findViewById(R.id.web_rule);
		web_rule.getSettings().setJavaScriptEnabled(true);
		web_rule.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		web_rule.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
		});
		
		listview_ritual = (PullToRefreshListView) findViewById(R.id.listview_ritual);
		ListView listview = listview_ritual.getRefreshableView();
		adapter = new JifenhuanliAdapter(getApplicationContext(), list);
		listview.setAdapter(adapter);
		// Lets the user keep scrolling the list while a refresh is still running.
		listview_ritual.setScrollingWhileRefreshingEnabled(true);
		listview_ritual.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Clearing before the request empties the visible list while the reload is in
				// flight. If the request then fails, the list stays empty until the next pull.
				list.clear();
				adapter.notifyDataSetChanged();
				getRitualList();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
			
		});
		
		listview_ritual.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position is offset by one for the pull-to-refresh header
				startActivity(new Intent(IntegralRitualActivity.this, IntegralDetailActivity.class).putExtra("identity", list.get(position-1).getString("identity")));
			}

		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_rule:
			changeBtn(R.id.btn_rule);
			lin_rule.setVisibility(View.VISIBLE);
			lin_ritual.setVisibility(View.GONE);
			break;
		case R.id.btn_ritual:
			changeBtn(R.id.btn_ritual);
			lin_rule.setVisibility(View.GONE);
			lin_ritual.setVisibility(View.VISIBLE);
			// Only an empty list triggers a load. For example, with 5 gifts already loaded,
			// switching tabs back and forth sends no request. After a failed load the list is
			// still empty, so reopening the tab tries again.
			if(list.size() == 0){
				getRitualList();
			}
			break;
		case R.id.top_btn_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	private void changeBtn(int btnR) {
		// First resets both buttons to the plain background and text colour; the switch then
		// restyles only the chosen one. Any other id leaves both plain.
		btn_rule
				.setBackgroundColor(getResources().getColor(R.color.classtitle));
		btn_ritual
				.setBackgroundColor(getResources().getColor(R.color.classtitle));
		btn_rule.setTextColor(getResources().getColor(R.color.xiabu));
		btn_ritual.setTextColor(getResources().getColor(R.color.xiabu));
		switch (btnR) {
		case R.id.btn_rule:
			btn_rule.setBackgroundResource(R.drawable.title_shape);
			btn_rule.setTextColor(getResources().getColor(R.color.top_line));
			break;
		case R.id.btn_ritual:
			btn_ritual.setBackgroundResource(R.drawable.title_shape);
			btn_ritual.setTextColor(getResources().getColor(R.color.top_line));
			break;
		}
	}
}
