/*
 * Lists questionnaires for one theme in a paged pull-to-refresh list and shows an optional
 * advertisement banner fetched by a separate request. The title and theme identity come from the
 * launching intent's extras, read in findView before getList sends identity as "themeid". Paging
 * follows the same scheme: pull-down resets to page 1 and clears, pull-up advances, failure steps
 * back, and the response's "page" block enables or disables pull-up. Tapping an entry opens the
 * vote page only when the stored login flag is set, otherwise the login screen.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.adapter.MallVoteListAdapter;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.luzhounews.util.ResizableImageView;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MallVoteListActivity extends BaseActivity implements OnClickListener{
	
	private SharedPreferences preferences;
	// 头标
	private TextView top_tv_title;
	// 头返回
	private Button top_btn_back;
	
	private PullToRefreshListView listview_mall_vote;
	
	private MallVoteListAdapter adapter;
	
	private List<PathMap> list = new ArrayList<PathMap>();
	
	/**
	 * Extras of the launching intent; findView reads "title" and "identity" from it.
	 */
	private Bundle bundle;
	
	private int page = 1;
	private int page_size = 10;
	/**
	 * Theme identity from the extras, sent as "themeid" with each list request.
	 */
	private String identity = "";
	
	/**
	 * Banner container; shown only when the advertisement has a non-empty thumbnail, and hidden
	 * again by img_quxiao.
	 */
	private RelativeLayout rlin_advertisement;
	private ResizableImageView img_advertisement;
	private ImageView img_quxiao;
	
	/**
	 * Own HttpKit instance for the banner request, which runs alongside the list request started
	 * in onCreate.
	 */
	private HttpKit httpKit_advertisement = HttpKit.create();
	/**
	 * Latest advertisement data; the banner's click listener reads title and url from it at click
	 * time.
	 */
	private PathMap map_advertisement;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mallvote_list);
		findView();
		getList();
		// Runs after findView so the banner views exist when the response arrives.
		initAdvertisement();
	}
	
	/**
	 * 请求广告
	 */
	private void initAdvertisement(){
		PathMap params = new PathMap();
		// The version goes as a query parameter here, while the list request carries it in the
		// path.
		params.put("version", "1.2");
		httpKit_advertisement.get("/ShoppingMall/MerchantSecondAdvert/getSecondAdvertshow/alt/json", params, new HttpPathMapResp() {
			@Override
			public void success(PathMap pathMap) {
				if(pathMap.get("show_data") != null){
					map_advertisement = null;
					map_advertisement = pathMap.getPathMap("show_data");
					// An empty thumbnail hides the banner; otherwise the image loads through the
					// SD cache and a tap opens MallWebActivty with the ad's title and url.
					if(!map_advertisement.getString("thumbnail").equals("")){
						rlin_advertisement.setVisibility(View.VISIBLE);
						img_advertisement.setTag(Apps.imageUrl() + map_advertisement.getString("thumbnail"));
						ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl() + map_advertisement.getString("thumbnail"),img_advertisement);
						img_advertisement.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putString("title", map_advertisement.getString("title"));
								bundle.putString("url", map_advertisement.getString("url"));
								startActivity(new Intent(MallVoteListActivity.this,MallWebActivty.class).putExtras(bundle));
							}
						});
					}else{
						rlin_advertisement.setVisibility(View.GONE);
					}
				}
			}
			// A failed banner request changes nothing, leaving the banner at whatever visibility
			// it already had.
			@Override
			public void fail(HttpError error) {
				
			}
		});
	}
	
	/**
	 * 请求列表
	 */
	private void getList(){
		PathMap params = new PathMap();
		params.put("token",preferences.getString("_TOKEN",""));
		params.put("page",page);
		params.put("page_size",page_size);
		// Filters questionnaires by the theme identity taken from the intent extras.
		params.put("themeid",identity);
		HttpKit.create().get(this, "/Client/Questionnaire/select/alt/json/version/1.2",params,
				new HttpPathMapResp() {
					@Override
					public void success(PathMap pathMap) {
						Log.v("投票列表", pathMap.toString());
						listview_mall_vote.onRefreshComplete();
						if(pathMap.get("page") != null){
							PathMap page_temp = pathMap.getPathMap("page");
							int total = page_temp.getInt("total");
							int current = page_temp.getInt("current");
							if(current < total){
								// Pull-up stays available while current is below total, e.g. page
								// 1 of 3; on the last page only pull-down is left.
								listview_mall_vote.setMode(Mode.BOTH);
							}else{
								listview_mall_vote.setMode(Mode.PULL_FROM_START);
							}
						}
						if(pathMap.get("show_data") != null){
							list.addAll(pathMap.getList("show_data", PathMap.class));
						}
						adapter.notifyDataSetChanged();
					}
					
					@Override
					public void fail(HttpError error) {
						listview_mall_vote.onRefreshComplete();
						// Reverts the pull-up increment so the same page is requested again; page
						// 1 stays as is.
						if(page != 1){page--;} // 分页减一
						Toast.makeText(MallVoteListActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	private void findView(){
		preferences = Common.getSharedPreferences(getApplicationContext());
		// Read first because the title and identity set below come from it, and getList depends on
		// identity.
		bundle = getIntent().getExtras();
		top_tv_title = (TextView)findViewById(R.id.top_tv_title);
		top_tv_title.setText(bundle.getString("title"));
		identity = bundle.getString("identity");
		top_btn_back = (Button)findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(this);
		
		rlin_advertisement = (RelativeLayout)this.findViewById(R.id.rlin_advertisement);
		// onClick has no case for this id, so taps on the container itself reach default and do
		// nothing; the image carries its own listener.
		rlin_advertisement.setOnClickListener(this);
		img_advertisement = (ResizableImageView)this.findViewById(R.id.img_advertisement);
		img_quxiao = (ImageView)this.findViewById(R.id.img_quxiao);
		img_quxiao.setOnClickListener(this);
		
		listview_mall_vote = (PullToRefreshListView)this.findViewById(R.id.listview_mall_vote);
		ListView listview = listview_mall_vote.getRefreshableView();
		adapter = new MallVoteListAdapter(getApplicationContext(),list);
		listview.setAdapter(adapter);
		
		listview_mall_vote.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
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
		listview_mall_vote.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// "_LOGON_STATUS" defaults to false, so a missing flag sends the user to
				// CheckLoginActivity instead.
				if(preferences.getBoolean("_LOGON_STATUS", false)){
					Bundle bundle = new Bundle();
					// MallVoteWebActivty receives "push" false plus the entry's title and
					// identity; position - 1 maps the list view position back to list.
					bundle.putBoolean("push", false);
					bundle.putString("title", list.get(position - 1).getString("title"));
					bundle.putString("identity", list.get(position - 1).getString("identity"));
					startActivity(new Intent(MallVoteListActivity.this,MallVoteWebActivty.class).putExtras(bundle));
				}else{
					startActivity(new Intent(MallVoteListActivity.this,CheckLoginActivity.class));
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;
		case R.id.img_quxiao:
			// Nothing shows the banner again until initAdvertisement runs, which happens only in
			// onCreate.
			rlin_advertisement.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
}
