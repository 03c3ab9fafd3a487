/*
 * Shows a paged flash-sale product list with a countdown and an optional banner ad. onCreate calls
 * findView first because getList reads the preferences and extras it loads, then starts the list
 * and banner requests. Each list response sets the pull modes and the start-time label, restarts
 * the countdown from the server's H:M:S string, and appends products to the list the adapter
 * shares. The countdown is one Runnable reposted on a Handler every second until it reaches zero.
 * It is removed on each new response and in onDestroy.
 */
package com.bririvo.luzhounews.mall;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.bririvo.luzhounews.MainActivity;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.adapter.MallDiscountListAdapter;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.luzhounews.util.ResizableImageView;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MallDiscountListActivity extends BaseActivity implements
		View.OnClickListener {

	private Bundle bundle;
	private TextView top_tv_title;
	private Button top_btn_back;

	private RelativeLayout rlin_advertisement;
	private ResizableImageView img_advertisement;
	private ImageView img_quxiao;

	private PullToRefreshListView listview_mall_discount;
	/**
	 * Backing data shared with the adapter: after each change here, call
	 * adapter.notifyDataSetChanged so the list view matches.
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	private MallDiscountListAdapter adapter;

	/**
	 * Holds the hour, minute and second parts of the server's "time" string; initCountDown needs
	 * all three indexes.
	 */
	private String[] time;
	private Handler handler = new Handler();
	private Runnable runnable_countdown;
	/**
	 * Remaining countdown, decremented in place by ComputeTime once per tick.
	 */
	private int mhour, mmin, msecond;
	private TextView tv_hour_1, tv_hour_2, tv_min_1, tv_min_2, tv_second_1,
			tv_second_2, tv_malldiscount_time;

	/**
	 * 1-based page requested next: pull-up increments it, pull-down resets it to 1, and a failed
	 * request rolls it back.
	 */
	private int page = 1;
	private int page_size = 10;

	private SharedPreferences preferences;
	private HttpKit httpKit_advertisement = HttpKit.create();

	/**
	 * Latest banner data; the click listener reads it at click time, so a newer response changes
	 * where a tap leads.
	 */
	private PathMap map_advertisement;

	/**
	 * Taken from the "push" extra; when true, back opens MainActivity instead of returning to the
	 * previous screen.
	 */
	private boolean push = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_malldiscount_list);
		findView();
		getList();
		initAdvertisement();
	}

	/**
	 * 请求广告数据
	 */
	private void initAdvertisement() {
		PathMap map = new PathMap();
		map.put("version", "1.2");
		httpKit_advertisement.get(
				"/ShoppingMall/MerchantSecondAdvert/getSecondAdvertshow/alt/json",
				map, new HttpPathMapResp() {

					@Override
					public void success(PathMap result) {
						// Without show_data the banner is left as it was; an empty thumbnail hides
						// it.
						if (result.get("show_data") != null) {
							map_advertisement = null;
							map_advertisement= result.getPathMap("show_data");
							if (!map_advertisement.getString("thumbnail").equals("")) {
								rlin_advertisement.setVisibility(View.VISIBLE);
								// The tag and the cache lookup use the same full URL, built by
								// prefixing the server's relative thumbnail path with
								// Apps.imageUrl().
								img_advertisement.setTag(Apps.imageUrl()
										+ map_advertisement.getString("thumbnail"));
								ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl()
										+ map_advertisement.getString("thumbnail"),
										img_advertisement);
								
								img_advertisement.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Bundle bundle = new Bundle();
										bundle.putString("title", map_advertisement.getString("title"));
										bundle.putString("url", map_advertisement.getString("url"));
										// The web screen receives the banner's title and url as
										// extras.
										startActivity(new Intent(MallDiscountListActivity.this, MallWebActivty.class).putExtras(bundle));
									}
								});
								
							}else{
								rlin_advertisement.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void fail(HttpError result) {
					
					}
				});

	}

	private void getList() {
		PathMap map = new PathMap();
		// The token falls back to an empty string when the user has no saved token.
		map.put("token", preferences.getString("_TOKEN", ""));
		map.put("version", "1.2");
		map.put("page", page);
		map.put("page_size", page_size);
		HttpKit.create().get(
				this,
				"/ShoppingMall/SpreeManage/spreeProductindex/alt/json",
				map, new HttpPathMapResp() {

					@Override
					public void success(PathMap success) {
						Log.v("抢购列表", success.toString());
						listview_mall_discount.onRefreshComplete();

						time = new String[3];
						// Stops any running tick before a new countdown may start, so two
						// Runnables never decrement the same fields.
						handler.removeCallbacks(runnable_countdown);

						if (success.get("page") != null) {
							PathMap page = success.getPathMap("page");
							int total = page.getInt("total");
							int current = page.getInt("current");
							// Example: current 2 of total 3 enables pull-up for the next page;
							// current 3 of 3 allows only pull-down refresh.
							if (current < total) {
								listview_mall_discount
										.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								listview_mall_discount
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}

						if (success.get("show_data") != null) {
							PathMap map = success.getPathMap("show_data");
							tv_malldiscount_time.setText(map
									.getString("begin_time"));

							// The string is expected as "HH:MM:SS", for example "01:05:30" becomes
							// {"01","05","30"}; any other shape makes initCountDown fail.
							time = map.getString("time").trim().split(":");
							initCountDown();

							// Products are appended, so a pull-up page adds to earlier pages;
							// pull-down empties the list before requesting.
							list.addAll(map.getList("product", PathMap.class));
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void fail(HttpError fail) {
						listview_mall_discount.onRefreshComplete();
						// Undoes the pull-up increment so the next pull-up asks for the same page
						// again; page 1 is never decremented.
						if (page != 1) {
							page--;
						}
						Toast.makeText(MallDiscountListActivity.this, fail.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void initCountDown() {
		mhour = Integer.parseInt(time[0]);
		mmin = Integer.parseInt(time[1]);
		msecond = Integer.parseInt(time[2]);
		// Each run does one tick and reposts itself one second later while any field is nonzero,
		// so the chain ends on its own at 0:0:0.
		runnable_countdown = new Runnable() {
			public void run() {
				ComputeTime();
				if (mhour != 0 || mmin != 0 || msecond != 0) {
					handler.postDelayed(this, 1000);
				}
			}
		};
		// 首先调用
		runnable_countdown.run();
	}

	private void ComputeTime() {
		// The decrement borrows like a clock: 1:00:00 becomes 0:59:59 because seconds wrap to 59,
		// minutes fall below zero and wrap to 59, and hours drop by one.
		if (mhour > 0 || mmin > 0 || msecond > 0) {// 时 分 秒 任意一个数大于0
			// 秒-1
			msecond--;
			if (msecond < 0) {
				// 分-1
				mmin--;
				msecond = 59;
				if (mmin < 0) {
					// 小时-1
					mmin = 59;
					mhour--;
				}
			}
			setTimer(mhour, mmin, msecond);
		} else {
			// At zero it only redraws 00:00:00, so the counter never goes negative.
			setTimer(mhour, mmin, msecond);
		}
	}

	/**
	 * Each value is split into a tens digit and a ones digit for two views, for example 47 minutes
	 * shows "4" and "7".
	 */
	private void setTimer(int hour, int min, int second) {
		tv_hour_1.setText(hour / 10 + "");
		tv_hour_2.setText(hour % 10 + "");
		tv_min_1.setText(min / 10 + "");
		tv_min_2.setText(min % 10 + "");
		tv_second_1.setText(second / 10 + "");
		tv_second_2.setText(second % 10 + "");
	}

	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		// Extras must be present, since "push" and "title" are read from them without a null
		// check.
		bundle = getIntent().getExtras();
		push = bundle.getBoolean("push");

		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText(bundle.getString("title"));
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(this);

		rlin_advertisement = (RelativeLayout) findViewById(R.id.rlin_advertisement);
		rlin_advertisement.setOnClickListener(this);
		img_advertisement = (ResizableImageView) findViewById(R.id.img_advertisement);
		img_quxiao = (ImageView) findViewById(R.id.img_quxiao);
		img_quxiao.setOnClickListener(this);

		listview_mall_discount = (PullToRefreshListView) findViewById(R.id.listview_mall_discount);
		ListView listview = listview_mall_discount.getRefreshableView();
		adapter = new MallDiscountListAdapter(getApplicationContext(), list);
		listview.setAdapter(adapter);
		listview_mall_discount
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page = 1;
						// The list is cleared and the view refreshed before the request, so old
						// items disappear even if the reload fails.
						list.clear();
						adapter.notifyDataSetChanged();
						getList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page++;
						getList();
					}
				});
		listview_mall_discount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh list puts its header at position 0, so position - 1 indexes
				// list. Only items flagged "Y" open goods detail; others show their start time in
				// a dialog.
				if(list.get(position - 1).getString("is_qiang").equals("Y")){
					Bundle bundle_temp = new Bundle();
					bundle_temp.putBoolean("push", false);
					// Type 2 and spree_identity mark the detail screen as opened from a flash-sale
					// item.
					bundle_temp.putInt("type", 2);
					bundle_temp.putString("identity", list.get(position - 1).getString("identity"));
					bundle_temp.putString("spree_identity", list.get(position - 1).getString("spree_identity"));
					startActivity(new Intent(MallDiscountListActivity.this, MallGoodsDetailActivity.class).putExtras(bundle_temp));
				}else{
					initDialog(list.get(position - 1).getString("begintime"));
				}
			}
		});

		tv_malldiscount_time = (TextView) findViewById(R.id.tv_malldiscount_time);
		tv_hour_1 = (TextView) findViewById(R.id.tv_hour_1);
		tv_hour_2 = (TextView) findViewById(R.id.tv_hour_2);
		tv_min_1 = (TextView) findViewById(R.id.tv_min_1);
		tv_min_2 = (TextView) findViewById(R.id.tv_min_2);
		tv_second_1 = (TextView) findViewById(R.id.tv_second_1);
		tv_second_2 = (TextView) findViewById(R.id.tv_second_2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;
		case R.id.img_quxiao:
			rlin_advertisement.setVisibility(View.GONE);
			break;
		}
	}

	private void initDialog(String begintime) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The custom layout is set after show(), because AlertDialog builds its own content when
		// shown and would replace an earlier setContentView.
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_begintime); 
		// Full width, height fitted to the dialog's content.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
		TextView tv_begintime = (TextView) window.findViewById(R.id.tv_begintime);
		tv_begintime.setText(begintime);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	@Override
	public void onBackPressed() {
		if (push) {
			// The list screen is finished before MainActivity starts, so it is not kept under the
			// main screen.
			finish();
			startActivity(new Intent(MallDiscountListActivity.this,
					MainActivity.class));
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Without this the pending tick would keep writing to this screen's views after it is
		// destroyed.
		handler.removeCallbacks(runnable_countdown);
		super.onDestroy();
	}
}
