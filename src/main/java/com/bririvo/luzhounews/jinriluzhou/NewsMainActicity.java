/*
 * Shows a news screen whose category tabs come from a string stored in shared preferences, written
 * from a guest request or from category lists in news responses. Each tab becomes a button in a
 * horizontal strip and a page in a ViewPager. "mylist" tabs get a pull-to-refresh news list filled
 * by paged requests, and "url" tabs get a web view inside a pull-to-refresh scroll view. Per-tab
 * state lives in parallel lists indexed by tab position, and checkBtn holds the selected index
 * that the page, button and refresh handlers share. getTopForPreferences must run before initTop
 * and initPage, since both read listTop and the per-tab lists it fills.
 */
package com.bririvo.luzhounews.jinriluzhou;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.MainActivity;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.adapter.NewsAdapter;
import com.bririvo.luzhounews.geren.PersonCenterActivity;
import com.bririvo.luzhounews.login.LoginActivity;
import com.bririvo.luzhounews.util.LuZhouPageView;
import com.bririvo.luzhounews.util.ProgressWebView;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects the launching intent to carry extras with a "push" boolean, which findView reads and
 * onBackPressed uses to pick where back leads.
 */
public class NewsMainActicity extends BaseActivity implements OnClickListener {

	/**
	 * Tab descriptors with classid, type, title and url keys, in display order; the index here is
	 * the tab index used by every other per-tab list.
	 */
	private List<PathMap> listTop = new ArrayList<PathMap>();

	/**
	 * Tab buttons; each button's view id is set to its tab index, so clicks and changeBtn can map
	 * a button to a page.
	 */
	private List<Button> listTopBtn = new ArrayList<Button>();

	private static Resources res;

	private DisplayMetrics dm;
	/**
	 * 顶部横向滚动TITLE
	 */
	private LinearLayout linTopTitle;
	/**
	 * 请求参数
	 */
	private PathMap map = null;
	/**
	 * 现在展示的数据
	 */
	private PathMap nowSD = null;

	private SharedPreferences preferences;

	/**
	 * Index of the selected tab; -1 until initPage selects tab 0, and set back to -1 when the tabs
	 * are rebuilt.
	 */
	private int checkBtn = -1;
	/**
	 * 主页面横向滑动的ViewPage
	 */
	private ViewPager viewPage;

	private TextView tvMore;

	private ImageButton imgHome;

	/**
	 * News items per tab; when a tab's first page brings adverts, an empty PathMap is added ahead
	 * of the news items.
	 */
	private List<ArrayList<PathMap>> data = new ArrayList<ArrayList<PathMap>>();

	private List<ArrayList<PathMap>> adverList = new ArrayList<ArrayList<PathMap>>();

	private List<View> lists = new ArrayList<View>();

	private List<PullToRefreshListView> pullToRefreshListViews = new ArrayList<PullToRefreshListView>();

	private List<NewsAdapter> newsAdapters = new ArrayList<NewsAdapter>();

	private List<ProgressWebView> webViews = new ArrayList<ProgressWebView>();

	/**
	 * Page number per tab for the next request, starting at 1 from initTop, raised on pull-up and
	 * lowered again on a failed request.
	 */
	private List<Integer> pages = new ArrayList<Integer>();

	private HorizontalScrollView hScrollViewTop;

	private HttpKit httpKit;

	private TelephonyManager tm;

	/**
	 * True when the screen was opened from a push message; back then goes to MainActivity.
	 */
	private boolean pushInit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsmain);
		// All setup, including the first tab load, happens in findView.
		findView();
	}

	/**
	 * 初始化监听
	 */
	private void setRefreshListening() {

		// The listeners reach data through checkBtn rather than i, so they act on whichever tab is
		// selected.
		for (int i = 0; i < pullToRefreshListViews.size(); i++) {
			// A url tab ahead of every list tab holds a null entry here.
			if (pullToRefreshListViews.get(i) == null) {
				continue;
			}

			pullToRefreshListViews.get(i).setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("push", false);
					// position - 1 skips the pull-to-refresh header row, which the wrapped
					// ListView counts as item 0; tapping the first news row gives position 1 and
					// reads data index 0. Types other than html, photo and video open nothing.
					if (data.get(checkBtn).get(position - 1).getString("type").equals("html")) {
						bundle.putString("id", data.get(checkBtn).get(position - 1).getString("id"));
						startActivity(new Intent(NewsMainActicity.this, NewsDetailActivity.class).putExtras(bundle));
					} else if (data.get(checkBtn).get(position - 1).getString("type").equals("photo")) {
						bundle.putString("id", data.get(checkBtn).get(position - 1).getString("id"));
						startActivity(new Intent(NewsMainActicity.this, JinRiImagePrivateActivity.class)
								.putExtras(bundle));
					} else if (data.get(checkBtn).get(position - 1).getString("type").equals("video")) {
						bundle.putString("id", data.get(checkBtn).get(position - 1).getString("id"));
						startActivity(new Intent(NewsMainActicity.this, JinRiluzhouVideoActivity.class)
								.putExtras(bundle));
					}
				}
			});

			pullToRefreshListViews.get(i).setOnRefreshListener(
					new OnRefreshListener2<ListView>() {

						@Override
						public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
							// Pull-down resets the tab to page 1 and empties its items and adverts
							// before reloading, so the list shows empty until the response
							// arrives.
							if (listTop.get(checkBtn).getString("type").equals("mylist")) {
								pages.set(checkBtn, 1);
								data.get(checkBtn).clear();
								adverList.get(checkBtn).clear();
								newsAdapters.get(checkBtn).notifyDataSetChanged();
								getDataList();
							}
						}

						@Override
						public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
							if (listTop.get(checkBtn).getString("type").equals("mylist")) {
								// Pull-up asks for the next page; getDataList appends its results,
								// and a failed request rolls the counter back.
								pages.set(checkBtn, pages.get(checkBtn) + 1);
								getDataList();
							}
						}
					});
		}
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		// 判断是否为推送消息
		pushInit = getIntent().getExtras().getBoolean("push");

		// The screen width is used later to centre the selected tab button in the strip.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		res = getResources();

		httpKit = HttpKit.create();
		preferences = Common.getSharedPreferences(getApplicationContext());
		linTopTitle = (LinearLayout) findViewById(R.id.lin_top_title);

		tvMore = (TextView) findViewById(R.id.tv_more);
		tvMore.setTextSize(16);
		tvMore.setOnClickListener(this);

		imgHome = (ImageButton) findViewById(R.id.img_home);
		imgHome.setOnClickListener(this);

		viewPage = (ViewPager) findViewById(R.id.adv_pager);
		viewPage.setOnPageChangeListener(onPageChangeListener);

		hScrollViewTop = (HorizontalScrollView) findViewById(R.id.hscroll_top);
		// With a saved token, tabs come from the stored string first, and the guest request runs
		// only if that yields no tabs; without a token the guest request always runs.
		if (!preferences.getString("_TOKEN", "").equals("")) {
			getTopForPreferences();
			initTop();
			if (listTop.size() == 0) {
				getTopForTourist();
			} else {
				initPage();
			}
		} else {
			getTopForTourist();
		}
	}

	/**
	 * 游客获取
	 */
	private void getTopForTourist() {
		httpKit.get(NewsMainActicity.this, "/Index/Authentication/youkeLogin/alt/json",
				null, new HttpPathMapResp() {

					@Override
					public void success(PathMap result) {
						List<PathMap> tops = new ArrayList<PathMap>();
						// Each show_data entry is written as identity,type,title,url and records
						// are joined with #, the format getTopForPreferences splits; two tabs give
						// "a,mylist,News,00#b,url,Web,x" once the trailing # is removed.
						tops.addAll(result.getList("show_data", PathMap.class));
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < tops.size(); i++) {
							sb.append(tops.get(i).getString("identity") + ",");
							sb.append(tops.get(i).getString("type") + ",");
							sb.append(tops.get(i).getString("title") + ",");
							if (tops.get(i).get("url") != null
									&& !tops.get(i).getString("url").equals("")) {
								sb.append(tops.get(i).getString("url") + "#");
							} else {
								// "00" stands in for an empty url so every record still splits
								// into four fields; getTopForPreferences reads fields[3] without a
								// length check.
								sb.append("00" + "#");
							}
						}
						if (sb.length() != 0) {
							sb.deleteCharAt(sb.length() - 1);
							preferences.edit().remove("_CUSTOMIZATION").commit();
							preferences.edit().putString("_CUSTOMIZATION", sb.toString()).commit();
						} else {
							// An empty show_data list removes the stored tab string.
							preferences.edit().remove("_CUSTOMIZATION").commit();
						}
						// Buttons and pages are built only when no tabs exist yet, which stops a
						// second build on top of tabs already shown.
						if (listTop.size() == 0) {
							getTopForPreferences();
							initTop();
							initPage();
						}
					}

					@Override
					public void fail(HttpError fail) {
						Toast.makeText(NewsMainActicity.this, fail.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * view加载
	 */
	private void initPage() {
		// Does nothing when there are no tabs.
		if (listTop.size() != 0) {
			LuZhouPageView aPage = new LuZhouPageView(viewPage, setPageData(),
					getApplicationContext());

			aPage.initViewPager();
			// setRefreshListening uses the list views that setPageData collected, so it must run
			// after the pager is built.
			setRefreshListening();

			// checkBtn is set before getDataList because that method takes its tab from it; the
			// first tab's list is loaded directly here rather than through onPageSelected.
			checkBtn = 0;
			changeBtn(0);
			if (listTop.get(0).getString("type").equals("mylist")
					&& data.get(0).size() == 0) {
				getDataList();
			}
		}
	}

	/**
	 * 加载PageView
	 */
	private List<View> setPageData() {
		// Builds one page for each mylist or url tab and appends to the per-tab lists in tab
		// order; a tab of any other type gets no page.
		List<View> advPageList = new ArrayList<View>();

		View view = null;

		PullToRefreshListView pullToRefreshListView = null;

		NewsAdapter newsAdapter = null;

		ProgressWebView webView = null;

		for (int i = 0; i < listTop.size(); i++) {
			// Captured as final so the url tab's refresh listener reloads its own tab.
			final int position = i;
			if (listTop.get(i).getString("type").equals("mylist")) {

				view = View.inflate(getApplicationContext(), R.layout.activity_main_list, null);

				pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listview_news);

				ListView listView = pullToRefreshListView.getRefreshableView();

				// The adapter gets this tab's item and advert lists; getDataList fills those lists
				// and then calls notifyDataSetChanged on this adapter.
				newsAdapter = new NewsAdapter(getApplicationContext(), data.get(i), adverList.get(i));

				listView.setAdapter(newsAdapter);

				newsAdapters.add(newsAdapter);
				pullToRefreshListViews.add(pullToRefreshListView);
				lists.add(view);
				webViews.add(webView);
				advPageList.add(view);
			} else if (listTop.get(i).getString("type").equals("url")) {

				// The list-view and adapter lists also get an entry for a url tab, so they stay
				// indexed like listTop.
				pullToRefreshListViews.add(pullToRefreshListView);
				newsAdapters.add(newsAdapter);
				lists.add(view);
				webView = new ProgressWebView(getApplicationContext());
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);
				webView.getSettings().setBuiltInZoomControls(true);
				
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Links are loaded in this same web view, and returning true stops any
						// other handling of the link.
						view.loadUrl(url);
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
					}
				});

				webViews.add(webView);

				webView.loadUrl(listTop.get(i).getString("url"));
				final PullToRefreshScrollView pullToRefreshScrollView = new PullToRefreshScrollView(getApplicationContext());
				pullToRefreshScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// The spinner stops at once and the tab's configured url is loaded again,
						// so pull-down restarts the page from its start url.
						pullToRefreshScrollView.onRefreshComplete();
						webViews.get(position).loadUrl(listTop.get(position).getString("url"));
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
					}
				});
				pullToRefreshScrollView.addView(webView);
				advPageList.add(pullToRefreshScrollView);
			}
		}
		return advPageList;
	}

	/**
	 * 初始化栏目
	 */
	private void initTop() {
		// Adds one button per tab and a starting page number of 1 for each; button ids equal tab
		// indexes.
		for (int i = 0; i < listTop.size(); i++) {
			Button btnTop = new Button(getApplicationContext());
			btnTop.setTextSize(16);
			btnTop.setTextColor(res.getColor(R.color.xiabu));
			btnTop.setBackgroundColor(res.getColor(R.color.classtitle));
			btnTop.setText(listTop.get(i).getString("title"));
			btnTop.setId(i);
			btnTop.setOnClickListener(topBtn_ClickListener);
			listTopBtn.add(btnTop);
			pages.add(1);
			linTopTitle.addView(btnTop);
		}
	}

	/**
	 * top信息获取
	 */
	private void getTopForPreferences() {
		listTop.clear();
		preferences = Common.getSharedPreferences(getApplicationContext());
		String customization = preferences.getString("_CUSTOMIZATION", "");
		// Records split on # and fields on a comma, giving classid, type, title and url; each
		// record also adds an empty item list and advert list so data and adverList line up with
		// listTop.
		if (!customization.equals("")) {
			String[] tabRecords = customization.split("#");
			for (int i = 0; i < tabRecords.length; i++) {
				PathMap classList = new PathMap();
				String[] fields = tabRecords[i].split(",");
				classList.put("classid", fields[0]);
				classList.put("type", fields[1]);
				classList.put("title", fields[2]);
				classList.put("url", fields[3]);
				data.add(new ArrayList<PathMap>());
				adverList.add(new ArrayList<PathMap>());
				listTop.add(classList);
			}
		}
	}

	/**
	 * 获取数据
	 */
	private void getDataList() {
		// 记下发起请求的栏目，切换栏目后结果仍归原栏目
		final int position = checkBtn;
		// The request carries the tab's classid as catid, the token, the device id, the page
		// number and a page size of 10.
		map = new PathMap();
		map.put("catid", listTop.get(position).getString("classid"));
		map.put("token", preferences.getString("_TOKEN", ""));
		map.put("devicenum", tm.getDeviceId());
		map.put("p", pages.get(position));
		map.put("size", 10);
		httpKit.get(NewsMainActicity.this, "/Luzhou/LuzhouApi/newsdata/version/1.2/alt/json",
				map, new HttpPathMapResp() {

					@Override
					public void success(PathMap result) {
						// Ends the refresh spinner on the tab that made the request, even if
						// another tab is now shown.
						pullToRefreshListViews.get(position).onRefreshComplete();
						nowSD = null;
						nowSD = result.getPathMap("show_data");
						int nowpage = nowSD.getInt("nowpage");
						int totalpage = nowSD.getInt("totalpages");
						// Pull-up is offered only while pages remain: nowpage 2 of 3 keeps BOTH,
						// while nowpage 3 of 3 allows only pull-down.
						if (nowpage < totalpage) {
							pullToRefreshListViews.get(position).setMode(Mode.BOTH);
						} else {
							pullToRefreshListViews.get(position).setMode(Mode.PULL_FROM_START);
						}

						// A newsclass list rewrites the stored tab string in the same format as
						// the guest request; the tabs on screen are not rebuilt here.
						if (nowSD.get("newsclass") != null) {
							List<PathMap> tops = new ArrayList<PathMap>();
							tops.addAll(nowSD.getList("newsclass", PathMap.class));
							StringBuffer sb = new StringBuffer();
							for (int i = 0; i < tops.size(); i++) {
								sb.append(tops.get(i).getString("identity") + ",");
								sb.append(tops.get(i).getString("type") + ",");
								sb.append(tops.get(i).getString("title") + ",");
								if (tops.get(i).get("url") != null
										&& !tops.get(i).getString("url").equals("")) {
									sb.append(tops.get(i).getString("url") + "#");
								} else {
									sb.append("00" + "#");
								}
							}
							if (sb.length() != 0) {
								sb.deleteCharAt(sb.length() - 1);
								preferences.edit().remove("_CUSTOMIZATION").commit();
								preferences.edit().putString("_CUSTOMIZATION", sb.toString())
										.commit();
							} else {
								preferences.edit().remove("_CUSTOMIZATION").commit();
							}

						}

						if (nowSD.get("advertlist") != null
								&& !nowSD.get("advertlist").toString().equals("")
								&& nowSD.getList("advertlist", PathMap.class).size() != 0) {
							adverList.get(position).addAll(
									nowSD.getList("advertlist", PathMap.class));
						}

						// On page 1 with adverts, an empty PathMap is added as the first item, so
						// the news items that follow start at index 1.
						if (nowpage == 1
								&& adverList.get(position).size() != 0) {
							data.get(position).add(new PathMap());
						}

						if (nowSD.get("data") != null
								&& !nowSD.get("data").toString().equals("")
								&& nowSD.getList("data", PathMap.class).size() != 0) {
							data.get(position).addAll(
									nowSD.getList("data", PathMap.class));
						}

						newsAdapters.get(position).notifyDataSetChanged();
					}

					@Override
					public void fail(HttpError fail) {
						pullToRefreshListViews.get(position).onRefreshComplete();
						Toast.makeText(NewsMainActicity.this, fail.getMessage(), Toast.LENGTH_SHORT).show();
						// Rolls back the page raised by pull-up so the next pull-up asks for the
						// same page again; page 1 is never lowered.
						if (pages.get(position) != 1) {
							pages.set(position, pages.get(position) - 1);
						}
					}
				});
	}

	/**
	 * 点击tab
	 */
	private OnClickListener topBtn_ClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the selected tab does nothing; any other tab moves the pager, and
			// onPageSelected then does the highlighting and loading.
			if(checkBtn != v.getId()){
				viewPage.setCurrentItem(v.getId());				
			}
		}
	};

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_more:
			// Request code 0 routes the person center's result to onActivityResult.
			startActivityForResult(new Intent(this, PersonCenterActivity.class), 0);
			break;
		case R.id.img_home:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// A screen opened from a push message has no earlier screen to go back to, so back closes
		// it and starts MainActivity.
		if (pushInit) {
			finish();
			startActivity(new Intent(this, MainActivity.class));
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * ViewPage滑到的位置
	 */
	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {

			// Selecting the page that is already current does nothing.
			if (checkBtn != arg0) {
				checkBtn = arg0;
				changeBtn(checkBtn);
				// Scrolls the strip so the selected button's centre sits at mid-screen: on a
				// 1080-pixel-wide screen, a button at x 900 that is 200 wide gives 900 - 540 + 100
				// = 460.
				hScrollViewTop.scrollTo(
						(int) listTopBtn.get(checkBtn).getX() - dm.widthPixels / 2
								+ listTopBtn.get(checkBtn).getWidth() / 2, 0);
				if (listTop.get(arg0).getString("type").equals("mylist")) {
					// A list tab loads only while it is empty, so coming back to a loaded tab
					// keeps its items and page number.
					if (data.get(arg0).size() == 0) {
						getDataList();
					}
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	};

	/**
	 * 切换栏目按钮的选中样式
	 */
	private void changeBtn(int position) {
		// Compares each button's id with the tab index; the match gets the highlight colour and
		// shape drawable, and all others get the default look.
		for (Button btnTop : listTopBtn) {
			if (btnTop.getId() == position) {
				btnTop.setTextColor(res.getColor(R.color.top_line));
				btnTop.setBackgroundResource(R.drawable.title_shape);
			} else {
				btnTop.setTextColor(res.getColor(R.color.xiabu));
				btnTop.setBackgroundColor(res.getColor(R.color.classtitle));
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 请求码0来自个人中心界面
		 */
		if (requestCode == 0) {
			// Result 2 opens the login screen and closes this one.
			if (resultCode == 2) {
				startActivity(new Intent(getBaseContext(), LoginActivity.class));
				finish();
			} else if (resultCode == 3) {
				// Result 3 clears every per-tab list and view and rebuilds the tabs from the
				// stored string; the pager listener stays detached until the rebuild is done.
				linTopTitle.removeAllViews();
				listTop.clear();
				listTopBtn.clear();
				preferences = null;
				map = null;
				nowSD = null;
				viewPage.removeAllViews();
				viewPage.setOnPageChangeListener(null);
				checkBtn = -1;
				this.data.clear();
				adverList.clear();
				lists.clear();
				pullToRefreshListViews.clear();
				newsAdapters.clear();
				webViews.clear();
				pages.clear();
				preferences = Common.getSharedPreferences(getApplicationContext());
				getTopForPreferences();
				initTop();
				initPage();
				viewPage.setOnPageChangeListener(onPageChangeListener);
			}
		}
	}

}
