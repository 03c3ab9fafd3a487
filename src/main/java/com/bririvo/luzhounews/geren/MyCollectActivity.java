/*
 * Shows the user's saved items in three switchable lists: news favourites, merchants and goods.
 * Each list has its own rows, adapter, page counter and fetch method. findView wires everything
 * and selects the news tab, and changeBtn shows one list and fetches its first page only while
 * that list is empty. Pull-to-refresh resets a tab to page 1 and clears its rows before fetching,
 * while load-more raises the page first. Each fetch callback appends rows, sets the footer and
 * notifies the adapter, and a failed fetch steps the page back. Tapping a row opens a detail
 * screen chosen from that row's data.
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
import com.bririvo.luzhounews.adapter.MallListAdapter;
import com.bririvo.luzhounews.adapter.ShoucangAdapter;
import com.bririvo.luzhounews.jinriluzhou.AdvertisementDetailActivity;
import com.bririvo.luzhounews.jinriluzhou.JinRiImagePrivateActivity;
import com.bririvo.luzhounews.jinriluzhou.JinRiluzhouVideoActivity;
import com.bririvo.luzhounews.jinriluzhou.NewsDetailActivity;
import com.bririvo.luzhounews.mall.MallDetailActivity;
import com.bririvo.luzhounews.mall.MallGoodsDetailActivity;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseActivity implements View.OnClickListener{

	private Button top_btn_back,btn_news,btn_merchant,btn_goods;
	private TextView top_tv_title;
	private RefreshAndReadMoreListView listview_collection_news,listview_collection_merchant,listview_collection_goods;
	private ShoucangAdapter adapter_collection_news;
	/**
	 * Rows of the news tab. The same instance is handed to its adapter in findView, so it is only
	 * changed in place (addAll, clear) and never reassigned. The same holds for list_merchant and
	 * list_goods.
	 */
	private List<PathMap> list_news = new ArrayList<PathMap>();
	/**
	 * Page sent as "p" for news, starting at 1. Load-more raises it, refresh resets it to 1, and a
	 * failed fetch lowers it again unless it is already 1.
	 */
	private int page_news = 1;
	private MallListAdapter adapter_collection_merchant;
	private List<PathMap> list_merchant = new ArrayList<PathMap>();
	/**
	 * Page sent as "page" for merchants, kept the same way as page_news.
	 */
	private int page_merchant = 1;
	private MallListAdapter adapter_collection_goods;
	private List<PathMap> list_goods = new ArrayList<PathMap>();
	/**
	 * Page sent as "page" for goods, kept the same way as page_news.
	 */
	private int page_goods = 1;
	/**
	 * Source of the user id and token read on every request. It is assigned at the start of
	 * findView, before any fetch can run.
	 */
	private SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		// Must follow setContentView, because findView looks up views in that layout.
		findView();
	}
	
	/**
	 * Requests page page_news of the news favourites, 10 per page, with user id and token; absent
	 * preferences are sent as empty strings. Results are handled asynchronously in the callbacks
	 * below.
	 */
	private void getNewsList(){
		PathMap post_params = new PathMap();
		post_params.put("userid", preferences.getString("_USER_ID", ""));
		post_params.put("token", preferences.getString("_TOKEN", ""));
		post_params.put("p", page_news);
		post_params.put("size", 10);
		
		HttpKit.create().get(this, "/Hotel/ClientApi/favoritelist/alt/json", post_params, new HttpPathMapResp() {

			@Override
			public void success(PathMap pathMap) {
				// Both callbacks end the refresh and load-more indicators, so the list stops
				// loading however the request ends.
				listview_collection_news.onRefreshComplete();
				listview_collection_news.onLoadComplete();
				
				// The footer is set from the returned page info. For example, total 3 and current
				// 2 gives current <= total, so showFooter(false); current 4 and total 3 gives
				// showFooter(true). A response without "page" leaves the footer as it was.
				if (pathMap.get("page") != null) {
					PathMap page = pathMap.getPathMap("page");
					int total = page.getInt("total");
					int current = page.getInt("current");
					if (current <= total) {
						listview_collection_news.showFooter(false);
					}else {
						listview_collection_news.showFooter(true);
					}
				}
				// News rows sit under show_data.data, while the merchant and goods responses carry
				// the row list directly in show_data.
				if (pathMap.getPathMap("show_data").get("data") != null) {
					list_news.addAll(pathMap.getPathMap("show_data").getList("data", PathMap.class));
				}
				// The adapter is notified even when nothing was appended.
				adapter_collection_news.notifyDataSetChanged();
			}
			
			@Override
			public void fail(HttpError httpError) {
				listview_collection_news.onRefreshComplete();
				listview_collection_news.onLoadComplete();
				Toast.makeText(MyCollectActivity.this, httpError.getMessage(), Toast.LENGTH_SHORT).show();
				
				// Undoes the increment made by load-more so that the next scroll asks for the same
				// page again. For example, a failed request for page 3 sets page_news back to 2,
				// and the next load asks for 3 again.
				if (page_news != 1){
					page_news --;
				}
			}
		});
	}
	
	/**
	 * Same flow as getNewsList, but it sends only the token and uses "page" and "page_size" as
	 * parameter names.
	 */
	private void getMerchantList(){
		PathMap post_params = new PathMap();
		post_params.put("token", preferences.getString("_TOKEN", ""));
		post_params.put("page", page_merchant);
		post_params.put("page_size", 10);
		
		HttpKit.create().get(this, "/ShoppingMall/MerchantManage/CollectList/alt/json/version/1.2", post_params, new HttpPathMapResp() {

			@Override
			public void success(PathMap pathMap) {
				listview_collection_merchant.onRefreshComplete();
				listview_collection_merchant.onLoadComplete();
				
				if (pathMap.get("page") != null) {
					PathMap page = pathMap.getPathMap("page");
					int total = page.getInt("total");
					int current = page.getInt("current");
					if (current <= total) {
						listview_collection_merchant.showFooter(false);
					}else {
						listview_collection_merchant.showFooter(true);
					}
				}
				// Here "show_data" itself is the row list.
				if (pathMap.get("show_data") != null) {
					list_merchant.addAll(pathMap.getList("show_data", PathMap.class));
				}
				adapter_collection_merchant.notifyDataSetChanged();
			}
			
			@Override
			public void fail(HttpError httpError) {
				listview_collection_merchant.onRefreshComplete();
				listview_collection_merchant.onLoadComplete();
				Toast.makeText(MyCollectActivity.this, httpError.getMessage(), Toast.LENGTH_SHORT).show();
				
				// Undoes the load-more increment, as in the news fetch.
				if (page_merchant != 1){
					page_merchant --;
				}
			}
		});
	}
	
	/**
	 * Goods counterpart of getMerchantList, with the same parameters and response shape but a
	 * different path.
	 */
	private void getGoodsList(){
		PathMap post_params = new PathMap();
		post_params.put("token", preferences.getString("_TOKEN", ""));
		post_params.put("page", page_goods);
		post_params.put("page_size", 10);
		
		HttpKit.create().get(this, "/ShoppingMall/GoodsManage/CollectList/alt/json/version/1.2", post_params, new HttpPathMapResp() {

			@Override
			public void success(PathMap pathMap) {
				listview_collection_goods.onRefreshComplete();
				listview_collection_goods.onLoadComplete();
				
				if (pathMap.get("page") != null) {
					PathMap page = pathMap.getPathMap("page");
					int total = page.getInt("total");
					int current = page.getInt("current");
					if (current <= total) {
						listview_collection_goods.showFooter(false);
					}else {
						listview_collection_goods.showFooter(true);
					}
				}
				if (pathMap.get("show_data") != null) {
					list_goods.addAll(pathMap.getList("show_data", PathMap.class));
				}
				adapter_collection_goods.notifyDataSetChanged();
			}
			
			@Override
			public void fail(HttpError httpError) {
				listview_collection_goods.onRefreshComplete();
				listview_collection_goods.onLoadComplete();
				Toast.makeText(MyCollectActivity.this, httpError.getMessage(), Toast.LENGTH_SHORT).show();
				
				// Undoes the load-more increment, as in the news fetch.
				if (page_goods != 1){
					page_goods --;
				}
			}
		});
	}
	
	private void findView(){
		// Loaded first, because changeBtn below can start a fetch that reads it.
		preferences = Common.getSharedPreferences(getApplicationContext());
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(this);
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText("我的收藏");
		
		btn_news = (Button) findViewById(R.id.btn_news);
		btn_news.setOnClickListener(this);
		btn_merchant = (Button) findViewById(R.id.btn_merchant);
		btn_merchant.setOnClickListener(this);
		btn_goods = (Button) findViewById(R.id.btn_goods);
		btn_goods.setOnClickListener(this);
		
		listview_collection_news = (RefreshAndReadMoreListView) findViewById(R.id.listview_collection_news);
		listview_collection_merchant = (RefreshAndReadMoreListView) findViewById(R.id.listview_collection_merchant);
		listview_collection_goods = (RefreshAndReadMoreListView) findViewById(R.id.listview_collection_goods);
		
		// Starts on the news tab. Since list_news is still empty, this also issues the first news
		// request.
		changeBtn(R.id.btn_news);
		
		adapter_collection_news = new ShoucangAdapter(getApplicationContext(), list_news);
		listview_collection_news.setAdapter(adapter_collection_news);
		
		adapter_collection_merchant = new MallListAdapter(getApplicationContext(), list_merchant);
		listview_collection_merchant.setAdapter(adapter_collection_merchant);
		
		adapter_collection_goods = new MallListAdapter(getApplicationContext(), list_goods);
		listview_collection_goods.setAdapter(adapter_collection_goods);
		
		listview_collection_news.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Reset the page and clear rows before fetching, so page 1 replaces the old rows
				// instead of being appended to them. Notifying at once shows the emptied list
				// while loading.
				page_news = 1;
				list_news.clear();
				adapter_collection_news.notifyDataSetChanged();
				getNewsList();
			}
		});
		listview_collection_news.setOnLoadListener(new RefreshAndReadMoreListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// The page is raised before the fetch. The fail callback lowers it again.
				page_news ++;
				getNewsList();
			}
		});
		listview_collection_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position - 1 skips the list header
				String type = list_news.get(position - 1).getString("type");
				// Only the types "advert", "html", "photo" and "video" open a screen; any other or
				// missing type does nothing. "advert" passes favorite_id as "identity", and the
				// other three pass it as "id".
				if (type != null && type.equals("advert")) {
					startActivity(new Intent(MyCollectActivity.this, AdvertisementDetailActivity.class).putExtra("identity", list_news.get(position - 1).getString("favorite_id")));
				}else if (type != null && type.equals("html")) {
					startActivity(new Intent(MyCollectActivity.this, NewsDetailActivity.class).putExtra("id", list_news.get(position - 1).getString("favorite_id")));
				}else if (type != null && type.equals("photo")) {
					startActivity(new Intent(MyCollectActivity.this, JinRiImagePrivateActivity.class).putExtra("id", list_news.get(position - 1).getString("favorite_id")));
				}else if (type != null && type.equals("video")) {
					startActivity(new Intent(MyCollectActivity.this, JinRiluzhouVideoActivity.class).putExtra("id", list_news.get(position - 1).getString("favorite_id")));
				}
			}
		});
		
		listview_collection_merchant.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				page_merchant = 1;
				list_merchant.clear();
				adapter_collection_merchant.notifyDataSetChanged();
				getMerchantList();
			}
		});
		listview_collection_merchant.setOnLoadListener(new RefreshAndReadMoreListView.OnLoadListener() {

			@Override
			public void onLoad() {
				page_merchant ++;
				getMerchantList();
			}
		});
		// Merchant rows pass their own identity and title, using the same header offset as the
		// news list.
		listview_collection_merchant.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle_temp = new Bundle();
				bundle_temp.putString("identity", list_merchant.get(position - 1).getString("identity"));
				bundle_temp.putString("title", list_merchant.get(position - 1).getString("title"));
				startActivity(new Intent(MyCollectActivity.this,MallDetailActivity.class).putExtras(bundle_temp));
			}
		});
		
		listview_collection_goods.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				page_goods = 1;
				list_goods.clear();
				adapter_collection_goods.notifyDataSetChanged();
				getGoodsList();
			}
		});
		listview_collection_goods.setOnLoadListener(new RefreshAndReadMoreListView.OnLoadListener() {

			@Override
			public void onLoad() {
				page_goods ++;
				getGoodsList();
			}
		});
		// Goods rows also add a fixed "type" of 1 to the extras for the detail screen.
		listview_collection_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle_temp = new Bundle();
				bundle_temp.putInt("type", 1);
				bundle_temp.putString("identity", list_goods.get(position - 1).getString("identity"));
				bundle_temp.putString("title", list_goods.get(position - 1).getString("title"));
				startActivity(new Intent(MyCollectActivity.this,MallGoodsDetailActivity.class).putExtras(bundle_temp));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Tab buttons only switch tabs through changeBtn, and the back button acts like the system
		// back key.
		switch (v.getId()) {
			case R.id.btn_news:
				changeBtn(R.id.btn_news);
				break;
			case R.id.btn_merchant:
				changeBtn(R.id.btn_merchant);
				break;
			case R.id.btn_goods:
				changeBtn(R.id.btn_goods);
				break;
			case R.id.top_btn_back:
				onBackPressed();
				break;
			default:
				break;
		}
	}

	/**
	 * First resets all three buttons to unselected colours and hides all three lists, then
	 * highlights and shows only the tab matching btnR; an unknown id leaves every list hidden. A
	 * fetch runs only when that tab's list is empty, so switching back keeps the rows and page
	 * already loaded.
	 */
	private void changeBtn(int btnR) {
		btn_news.setBackgroundColor(getResources().getColor(R.color.classtitle));
		btn_merchant.setBackgroundColor(getResources().getColor(R.color.classtitle));
		btn_goods.setBackgroundColor(getResources().getColor(R.color.classtitle));
		btn_news.setTextColor(getResources().getColor(R.color.xiabu));
		btn_merchant.setTextColor(getResources().getColor(R.color.xiabu));
		btn_goods.setTextColor(getResources().getColor(R.color.xiabu));
		
		listview_collection_news.setVisibility(View.GONE);
		listview_collection_merchant.setVisibility(View.GONE);
		listview_collection_goods.setVisibility(View.GONE);
		
		switch (btnR) {
			case R.id.btn_news:
				btn_news.setBackgroundResource(R.drawable.title_shape);
				btn_news.setTextColor(getResources().getColor(R.color.top_line));
				listview_collection_news.setVisibility(View.VISIBLE);
				if (list_news.size() == 0) {
					getNewsList();
				}
				break;
			case R.id.btn_merchant:
				btn_merchant.setBackgroundResource(R.drawable.title_shape);
				btn_merchant.setTextColor(getResources().getColor(R.color.top_line));
				listview_collection_merchant.setVisibility(View.VISIBLE);
				if (list_merchant.size() == 0) {
					getMerchantList();
				}
				break;
			case R.id.btn_goods:
				btn_goods.setBackgroundResource(R.drawable.title_shape);
				btn_goods.setTextColor(getResources().getColor(R.color.top_line));
				listview_collection_goods.setVisibility(View.VISIBLE);
				if (list_goods.size() == 0) {
					getGoodsList();
				}
				break;
			default:
				break;
		}
	}
}
