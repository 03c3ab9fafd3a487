/*
 * Shows the user's points total with two paged point histories, one of incoming and one of
 * outgoing records, each on its own tab. onCreate binds the views, installs the pull-down
 * listeners and loads the first incoming page. The two fetch methods share one endpoint and differ
 * only in the type parameter, their page counter and their target views. Each reply updates the
 * total, shows or hides that tab's "more" button, and appends rows through addImportList or
 * addExportList. A status of 250 or -1 in a failed reply opens CheckLoginActivity.
 */
package com.bririvo.luzhounews.geren;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class IntegralActivity extends BaseActivity implements View.OnClickListener{
	
	private Button btn_back;//返回按钮
	private TextView tv_title;//标题
	private TextView tv_integralnum;//积分数量

	private Button btn_import;//导入积分
	private Button btn_export;//导出积分
	
	private LinearLayout lin_integral_import_layout;//整个导入积分的布局
	private LinearLayout lin_integral_export_layout;//整个导出布局
	
	private PullToRefreshScrollView listview_integral_import;//导入积分列表
	private LinearLayout lin_integral_import;

	private Button btn_more_integral_import;//导入积分加载更多
	
	private PullToRefreshScrollView listview_integral_export;//支出积分列表
	private Button btn_more_integral_export;//支出积分加载更多
	private LinearLayout lin_integral_export;
	
	/**
	 * Mirror the rows currently rendered in each container. changeBtn uses an empty list as the
	 * signal to fetch that tab's first page.
	 */
	private List<PathMap> list_integral_import = new ArrayList<PathMap>();//存储导入积分的list
	private List<PathMap> list_integral_export = new ArrayList<PathMap>();
	
	SharedPreferences preferences;//shareference
	
	/**
	 * One-based page counters sent as "p". The "more" buttons raise them before a request, and a
	 * failed request lowers them again.
	 */
	private int import_page = 1;
	private int export_page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		// findView must run first: it assigns preferences and every view that the listeners and
		// the first request use.
		findView();
		setRefreshListening();
		// Only the incoming tab loads at startup. The outgoing tab waits until changeBtn selects
		// it.
		getImportList();
		
	}
	/**
	 * 获取导出的积分列表
	 */
	private void getExportList(){
		PathMap pm = new PathMap();
		pm.put("userid", preferences.getString("_USER_ID", ""));
		pm.put("token", preferences.getString("_TOKEN", ""));
		pm.put("p", export_page);
		// Ten records per page. The server's nowpage and totalpages decide whether another page
		// exists.
		pm.put("size", 10);
		pm.put("type", "C");
		HttpKit.create().get(this, "/Hotel/ClientApi/integrallist", pm,new HttpPathMapResp(){
			@Override
			public void success(PathMap pathMap) {
				// Stops the pull-to-refresh indicator. The fail branch does the same, so a pull
				// never stays spinning.
				listview_integral_export.onRefreshComplete();
				
				PathMap show_data = pathMap.getPathMap("show_data");
				// Either list's reply overwrites the shared total, so it shows whichever request
				// finished last.
				tv_integralnum.setText(show_data.getString("totalintegral"));
				int nowpage = show_data.getInt("nowpage");
				int totalpage = show_data.getInt("totalpages");
				// Example: nowpage 2 of totalpages 3 keeps "more" visible, while page 3 of 3 hides
				// it.
				if (nowpage<totalpage) {
					btn_more_integral_export.setVisibility(View.VISIBLE);
				}else{
					btn_more_integral_export.setVisibility(View.GONE);
				}
				
				List<PathMap> list = new ArrayList<PathMap>();
				list.addAll(show_data.getList("data", PathMap.class));
				
				// Page 1 starts the list over, so a second request for it does not show its records
				// twice.
				if (nowpage == 1) {
					list_integral_export.clear();
					lin_integral_export.removeAllViews();
				}
				list_integral_export.addAll(list);
				addExportList(list);
			}
			@Override
			public void fail(HttpError httpError) {
				listview_integral_export.onRefreshComplete();
				
				Toast.makeText(IntegralActivity.this, httpError.getMessage(), Toast.LENGTH_SHORT).show();
				// Undoes the increment from the "more" click, so the next tap asks for the same
				// page again. Example: page 2 shown, tap gives 3, failure returns it to 2. The
				// counter never drops below 1.
				if (export_page>1) {
					export_page--;
				}
				
				// The status is only examined when the error carries a response body to parse.
				if (httpError.getResponse() != null) {
					PathMap map = new PathMap(httpError.getResponse());
					//250、-1 未登录
					if(map.getString("status").equals("250")||map.getString("status").equals("-1")){
						// Opens the login screen for a result with request code 0. The page
						// counter has already been rolled back.
						startActivityForResult(new Intent(IntegralActivity.this, CheckLoginActivity.class), 0);
					}
				}
			}
		});

	}
	
	/**
	 * 获取导入的积分列表
	 */
	private void getImportList(){
		PathMap pm = new PathMap();
		pm.put("userid", preferences.getString("_USER_ID", ""));
		pm.put("token", preferences.getString("_TOKEN", ""));
		pm.put("p", import_page);
		pm.put("size", 10);
		pm.put("type", "A");
		HttpKit.create().get(this, "/Hotel/ClientApi/integrallist", pm,new HttpPathMapResp(){
			@Override
			public void success(PathMap pathMap) {
				listview_integral_import.onRefreshComplete();
				
				PathMap show_data = pathMap.getPathMap("show_data");
				tv_integralnum.setText(show_data.getString("totalintegral"));
				int nowpage = show_data.getInt("nowpage");
				int totalpage = show_data.getInt("totalpages");
				if (nowpage<totalpage) {
					btn_more_integral_import.setVisibility(View.VISIBLE);
				}else{
					btn_more_integral_import.setVisibility(View.GONE);
				}
				
				List<PathMap> list = new ArrayList<PathMap>();
				list.addAll(show_data.getList("data", PathMap.class));
				
				// Same page-one reset as the outgoing list, applied to the incoming views.
				if (nowpage == 1) {
					list_integral_import.clear();
					lin_integral_import.removeAllViews();
				}
				list_integral_import.addAll(list);
				addImportList(list);
			}
			@Override
			public void fail(HttpError httpError) {
				listview_integral_import.onRefreshComplete();
				
				Toast.makeText(IntegralActivity.this, httpError.getMessage(), Toast.LENGTH_SHORT).show();
				if (import_page>1) {
					import_page--;
				}
				if (httpError.getResponse() != null) {					
					PathMap map = new PathMap(httpError.getResponse());
					//250、-1 未登录
					if(map.getString("status").equals("250")||map.getString("status").equals("-1")){
						startActivityForResult(new Intent(IntegralActivity.this, CheckLoginActivity.class), 0);
					}
				}
			}
		});

	}
	
	/**
	 * 向列表中添加积分记录
	 */
	private void addImportList(List<PathMap> list){

		for (int i = 0; i < list.size(); i++) {
			// Each record gets a freshly inflated row with no view reuse, so the container grows
			// by up to ten children per loaded page.
			View view = View.inflate(getApplicationContext(), R.layout.jifen_item, null);
			TextView tv_jifen = (TextView)view.findViewById(R.id.jifen_item_tv_jifen);//积分数量
			TextView tv_reason = (TextView)view.findViewById(R.id.jifen_item_tv_reason);//原因
			TextView tv_time= (TextView)view.findViewById(R.id.jifen_item_tv_time);//时间
			
			// Incoming amounts are shown unsigned with the points suffix. addExportList prefixes a
			// minus sign instead.
			tv_jifen.setText(list.get(i).getString("integral_integral_num") + "分");
			tv_reason.setText(list.get(i).getString("integral_reason"));
			tv_time.setText(list.get(i).getString("integral_createtime"));
			
			lin_integral_import.addView(view);
		}
	}
	
	/**
	 * 积分支出
	 */
	private void addExportList(List<PathMap> list){
		
		for (int i = 0; i < list.size(); i++) {
			View view = View.inflate(getApplicationContext(), R.layout.jifen_item, null);
			TextView tv_jifen = (TextView)view.findViewById(R.id.jifen_item_tv_jifen);//积分数量
			TextView tv_reason = (TextView)view.findViewById(R.id.jifen_item_tv_reason);//原因
			TextView tv_time= (TextView)view.findViewById(R.id.jifen_item_tv_time);//时间
			
			// The minus sign is added here for display only; the stored PathMap keeps the server's
			// value.
			tv_jifen.setText("-" + list.get(i).getString("integral_integral_num") + "分");
			tv_reason.setText(list.get(i).getString("integral_reason"));
			tv_time.setText(list.get(i).getString("integral_createtime"));
			
			lin_integral_export.addView(view);
		}
	}
	
	
	
	
	/**
	 * Only pull-down is handled on either scroll view. Pull-up callbacks are empty, so further
	 * pages come only from the "more" buttons.
	 */
	private void setRefreshListening() {
		
		listview_integral_import.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Clears the rows and resets to page 1 before the request. The "more" button stays
				// hidden until the reply says more pages exist.
				list_integral_import.clear();
				lin_integral_import.removeAllViews();
				import_page = 1;
				btn_more_integral_import.setVisibility(View.GONE);
				getImportList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});
		
		listview_integral_export.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				list_integral_export.clear();
				lin_integral_export.removeAllViews();
				export_page = 1;
				btn_more_integral_export.setVisibility(View.GONE);
				getExportList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});
	}
	
	/**
	 * 查找Id
	 */
	private void findView(){
		// Common supplies the preferences holding _USER_ID and _TOKEN. Both fetch methods read
		// them, so this must be assigned before any request.
		preferences = Common.getSharedPreferences(getApplicationContext());
		//头部标题--------------------------------
		btn_back = (Button)findViewById(R.id.top_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		
		tv_title = (TextView)findViewById(R.id.top_tv_title);
		tv_title.setText("我的积分");
		
		tv_integralnum = (TextView)findViewById(R.id.tv_integralnum);

		//-------------------------------------------------------------------------
		//导入积分列表--------------------------------
		btn_import = (Button)findViewById(R.id.btn_import);
		btn_import.setOnClickListener(this);
		
		btn_export = (Button)findViewById(R.id.btn_export);
		btn_export.setOnClickListener(this);
		
		listview_integral_import = (PullToRefreshScrollView)findViewById(R.id.listview_integral_import);
		lin_integral_import = (LinearLayout)findViewById(R.id.lin_integral_import);
		
		btn_more_integral_import = (Button)findViewById(R.id.btn_more_integral_import);
		btn_more_integral_import.setOnClickListener(this);
		
		
		listview_integral_export = (PullToRefreshScrollView)findViewById(R.id.listview_integral_export);
		lin_integral_export = (LinearLayout)findViewById(R.id.lin_integral_export);
		btn_more_integral_export = (Button)findViewById(R.id.btn_more_integral_export);
		btn_more_integral_export.setOnClickListener(this);
		
		// These outer containers are what changeBtn shows and hides to switch tabs.
		lin_integral_import_layout = (LinearLayout)findViewById(R.id.lin_integral_import_layout);
		lin_integral_export_layout = (LinearLayout)findViewById(R.id.lin_integral_export_layout);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_import://切换到导入积分列表
			
			changeBtn(R.id.btn_import);
			break;
			
		case R.id.btn_export://切换到导出积分列表
			
			changeBtn(R.id.btn_export);
			break;
			
		case R.id.btn_more_integral_import:
			// Advances the counter before fetching. A successful reply appends below the existing
			// rows, because only page 1 clears them.
			import_page++;
			getImportList();
			
			break;
			
		case R.id.btn_more_integral_export:
			export_page++;
			getExportList();
			
			break;



		case R.id.top_btn_back:
			onBackPressed();
			
			break;
		default:
			break;
		}
		
	}
	
	
	/**
	 * Resets both tab buttons to the unselected colors, then highlights the chosen one and shows
	 * its container. Any id other than the two tab buttons leaves both buttons unselected and the
	 * containers unchanged.
	 */
	private void changeBtn(int btnR){
		// 重置按钮颜色
		btn_import.setBackgroundColor(getResources().getColor(
				R.color.white));
		btn_export.setBackgroundColor(getResources().getColor(
				R.color.white));
		btn_import.setTextColor(getResources().getColor(R.color.xiabu));
		btn_export.setTextColor(getResources().getColor(R.color.xiabu));
		switch (btnR) {
		case R.id.btn_import:
			btn_import.setBackgroundColor(getResources().getColor(R.color.xiabu));
			btn_import.setTextColor(getResources().getColor(R.color.white));
			lin_integral_import_layout.setVisibility(View.VISIBLE);
			lin_integral_export_layout.setVisibility(View.GONE);
			// The list is empty before the first load, and also after a pull-down whose reply
			// failed or held no records. In those cases, selecting the tab fetches again.
			if (list_integral_import.size()==0) {//如果列表数量为0就查询一次，懒加载
				getImportList();
			}
			
			break;
			
		case R.id.btn_export:
			btn_export.setBackgroundColor(getResources().getColor(
					R.color.xiabu));
			btn_export.setTextColor(getResources().getColor(R.color.white));
			lin_integral_import_layout.setVisibility(View.GONE);
			lin_integral_export_layout.setVisibility(View.VISIBLE);
			
			// Here the outgoing list is fetched the first time its tab is chosen. Later switches
			// reuse the rows already loaded.
			if (list_integral_export.size()==0) {//如果列表数量为0就查询一次，懒加载
				getExportList();
			}
			break;
		default:
			break;
		}
	}
	
}
