/*
 * Shows three swipeable tabs of listings fetched from the server. The first tab is a fixed
 * activity list. The other two split their content into server-supplied categories, shown as a row
 * of buttons above the items. onCreate binds the views, builds the three pages for a ViewPager,
 * wires pull-to-refresh and the "more" buttons, then loads the first tab. The other two tabs fetch
 * their category lists only when first opened, by tab button or swipe, and picking a category
 * reloads that tab from page 1. Each tab keeps its own page counter, accumulated item list and
 * current category, which the refresh, load-more and response handlers all read and write. Items
 * can be shared through ShareSDK (successful shares are reported back to the server), dialled, or
 * opened in detail screens.
 */
package com.bririvo.luzhounews.huishenghuo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.luzhounews.util.LuZhouPageView;
import com.bririvo.luzhounews.youjiangbaoliao.VoteActivity;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.nutz.lang.Files;
import org.nutz.lang.Lang;

/**
 * Clicks on the three tab buttons arrive in onClick here; the ViewPager's swipe listener mirrors
 * them, and selectedBtn keeps the two in step.
 */
public class HuiLiveActivity extends BaseActivity implements OnClickListener {

	private ViewPager viewpage;

	private Button btn_hui_activity;
	private Button btn_hui_special;
	private Button btn_hui_businesses;
	/**
	 * Resource id of the highlighted tab button, written only by changeBtn; onPageSelected
	 * compares against it so a page change caused by a tab click does not run the load check a
	 * second time.
	 */
	private int selectedBtn;
	private PullToRefreshScrollView listview_hui_activity;
	private LinearLayout lin_hui_activity;
	// 活动最新列表
	private List<PathMap> list_activity = new ArrayList<PathMap>();
	/**
	 * Next page number to request, starting at 1; load more raises it before sending and a failed
	 * request lowers it again, never below 1.
	 */
	private int page_hui_activity = 1;

	private PullToRefreshScrollView listview_hui_special;
	private LinearLayout lin_activity_hui_special_class;
	private LinearLayout lin_hui_special;
	/**
	 * Categories of the second tab as the server returned them; list_hui_special_class_button
	 * holds one button per entry at the same index, so a button position also indexes this list.
	 */
	private List<PathMap> list_hui_special_class = new ArrayList<PathMap>();
	private List<Button> list_hui_special_class_button = new ArrayList<Button>();
	/**
	 * Every item loaded so far for the selected category, across pages; the view container only
	 * ever receives the newest page.
	 */
	private List<PathMap> list_hui_special = new ArrayList<PathMap>();
	private int page_hui_special = 1;
	/**
	 * Identity of the category last requested, reused by load more and pull-down refresh to ask
	 * for the same category again.
	 */
	private String hui_special_classidentity = "";
	/**
	 * Name of the selected category, set by changeHuiSpecialClass and passed back into
	 * getHuiSpecialList, where it chooses the row layout.
	 */
	private String hui_special_classname = "";

	private PullToRefreshScrollView listview_hui_businesses;
	private LinearLayout lin_activity_hui_businesses_class;
	private LinearLayout lin_hui_businesses;
	/**
	 * Same index-aligned pattern as the second tab; no category name is kept because every row
	 * here uses the same layout.
	 */
	private List<PathMap> list_hui_businesses_class = new ArrayList<PathMap>();
	private List<Button> list_hui_businesses_class_button = new ArrayList<Button>();
	private List<PathMap> list_hui_businesses = new ArrayList<PathMap>();
	private int page_hui_businesses = 1;
	private String hui_businesses_classidentity = "";

	private Button btn_more_hui_activity;
	private Button btn_more_hui_special;
	private Button btn_more_hui_businesses;

	/**
	 * Source of the login flag, user id and token that the share handlers read.
	 */
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huilive);
		// findView must run first because it loads the preferences and wires the tab buttons and
		// pager. initPage creates the page views and the pull-to-refresh views and more buttons
		// inside them, which the two listener setups that follow need.
		findView();
		initPage();
		setRefreshListening();
		setLoadMoreListening();
		// Initial fetch of page 1 of the first tab; the other tabs wait until they are opened.
		getHuiActivityList();
	}

	/**
	 * Fetches the second tab's categories. On success the stored list is replaced and the buttons
	 * rebuilt, which also starts loading the first category. Both outcomes end the pull-to-refresh
	 * spinner, because a pull-down on an empty tab can start this call.
	 */
	private void getHuiSpecialClass() {
		HttpKit.create().get(this, "/Hotel/CateringApi/classlist/fid/2", null,
				new HttpPathMapResp() {
					@Override
					public void success(final PathMap map) {
						listview_hui_special.onRefreshComplete();
						list_hui_special_class.clear();
						// The category entries sit under show_data.data in the reply.
						list_hui_special_class.addAll(map.getPathMap(
								"show_data").getList("data", PathMap.class));
						addHuiSpecialClass(list_hui_special_class);
					}

					@Override
					public void fail(HttpError error) {
						listview_hui_special.onRefreshComplete();
					}
				});
	}

	private void addHuiSpecialClass(final List<PathMap> list) {

		// A later reply replaces the class buttons of an earlier one.
		lin_activity_hui_special_class.removeAllViews();
		list_hui_special_class_button.clear();
		Button mRbtn = null;
		LinearLayout.LayoutParams params = null;
		// All buttons get one width: the screen split evenly when there are 1 to 3 categories,
		// otherwise a quarter of the screen each. On a 1080-pixel screen, 3 categories get 360
		// each and 6 get 270 each. An empty list takes the else branch, so the division never uses
		// zero. Height is fixed at 100 pixels.
		if ((list.size() < 4) && (list.size() != 0)) {
			params = new LinearLayout.LayoutParams(getScreenWidth()
					/ list.size(), 100);
		} else {
			params = new LinearLayout.LayoutParams(getScreenWidth() / 4, 100);
		}
		for (int i = 0; i < list.size(); i++) {
			mRbtn = new Button(this);
			mRbtn.setBackgroundResource(R.drawable.border_deep_hui_unselected);
			mRbtn.setText(list.get(i).getString("className"));
			mRbtn.setGravity(Gravity.CENTER);
			mRbtn.setTextSize(15);
			mRbtn.setTextColor(getResources().getColor(R.color.xiabu));
			mRbtn.setLayoutParams(params);
			list_hui_special_class_button.add(mRbtn);
			// A final copy of the index, so each click handler keeps its own category position.
			final int position = i;
			mRbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A category click highlights the button, drops the loaded items and their
					// views, hides more and resets the page to 1 before fetching, so the new
					// category starts from its first page.
					changeHuiSpecialClass(position);
					list_hui_special.clear();
					lin_hui_special.removeAllViews();
					btn_more_hui_special.setVisibility(View.GONE);
					page_hui_special = 1;
					getHuiSpecialList(list.get(position).getString("identity"),
							list.get(position).getString("className"));
				}
			});
			lin_activity_hui_special_class.addView(mRbtn);
		}
		// With at least one category, the first is selected and loaded automatically, using the
		// same reset as a click.
		if (list.size() != 0) {
			changeHuiSpecialClass(0);
			list_hui_special.clear();
			lin_hui_special.removeAllViews();
			btn_more_hui_special.setVisibility(View.GONE);
			page_hui_special = 1;
			getHuiSpecialList(list.get(0).getString("identity"), list.get(0)
					.getString("className"));
		}
	}

	private void getHuiSpecialList(final String classidentity,
			final String classname) {
		// The identity is stored before the request is sent, so load more and refresh repeat this
		// category even if the request fails.
		hui_special_classidentity = classidentity;
		PathMap map = new PathMap();
		map.put("class_identity", classidentity);
		// Asks for page page_hui_special with ten items per page.
		map.put("p", page_hui_special);
		map.put("size", 10);
		HttpKit.create().get(this, "/Hotel/CateringApi/infolist", map,
				new HttpPathMapResp() {
					@Override
					public void success(final PathMap map) {
						// The new page is kept apart in a temporary list, so only its rows are
						// appended while list_hui_special keeps the running total.
						listview_hui_special.onRefreshComplete();
						PathMap show_data = map.getPathMap("show_data");
						List<PathMap> list_hui_special_temp = new ArrayList<PathMap>();
						list_hui_special_temp.addAll(show_data.getList("data",
								PathMap.class));
						list_hui_special.addAll(list_hui_special_temp);
						// Rows of the category named 专题活动 use the type 1 layout; every other
						// category uses type 2.
						if (classname.equals("专题活动")) {
							addHuiSpecialList(list_hui_special_temp, 1);
						} else {
							addHuiSpecialList(list_hui_special_temp, 2);
						}
						int nowPage = show_data.getInt("nowpage");
						int totalPage = show_data.getInt("totalpages");
						// More stays visible only while pages remain: nowpage 2 of totalpages 3
						// shows it, and 3 of 3 hides it.
						if (nowPage < totalPage) {
							btn_more_hui_special.setVisibility(View.VISIBLE);
						} else {
							btn_more_hui_special.setVisibility(View.GONE);
						}
					}

					@Override
					public void fail(HttpError error) {
						listview_hui_special.onRefreshComplete();
						Toast.makeText(HuiLiveActivity.this,
								error.getMessage(), Toast.LENGTH_SHORT).show();
						// Load more raised the page before sending, so a failure undoes that and
						// the next tap retries the same page; page 1 is left alone.
						if (page_hui_special != 1) {
							page_hui_special--;
						}
					}

				});
	}

	// type 1: items with share and phone buttons; otherwise items open the vote page
	private void addHuiSpecialList(final List<PathMap> list, int type) {
		// Appends one inflated row per item to lin_hui_special without clearing it, so callers
		// clear the container first whenever they start a new category.
		for (int i = 0; i < list.size(); i++) {
			View view = View.inflate(getApplicationContext(),
					R.layout.activity_hui_activity_item, null);
			final ImageView img_head = (ImageView) view
					.findViewById(R.id.img_head);
			final TextView tv_title = (TextView) view
					.findViewById(R.id.tv_title);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);

			// The image view's tag holds the full image URL. If the image key is empty, or the
			// cache lookup returns false, the placeholder icon is shown.
			img_head.setTag(Apps.imageUrl() + list.get(i).getString("image"));
			if (!list.get(i).getString("image").equals("")) {
				if (!ImageUtil.IMAGE_SD_CACHE.get(
						Apps.imageUrl() + list.get(i).getString("image"),
						img_head)) {
					img_head.setImageResource(R.drawable.lz_icon);
				}
			} else {
				img_head.setImageResource(R.drawable.lz_icon);
			}
			tv_title.setText(list.get(i).getString("title"));
			tv_time.setText(list.get(i).getString("create_date"));
			final int position = i;
			if (type == 1) {
				Button btn_share = (Button) view.findViewById(R.id.btn_share);
				Button btn_phone = (Button) view.findViewById(R.id.btn_phone);
				btn_share.setVisibility(View.VISIBLE);
				btn_phone.setVisibility(View.VISIBLE);
				btn_share.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sharing requires the logged-in flag in preferences; otherwise the login
						// screen opens. The identity must parse as an int, since it feeds both the
						// share link and the share report, and the type letter here is "Z".
						if (preferences.getBoolean("_LOGON_STATUS", false)) {
							showShare(false, null,
									list.get(position).getString("title"), list
											.get(position).getString("nohtml"),
									"",
									Integer.parseInt(list.get(position)
											.getString("identity")), "Z");
						} else {
							startActivity(new Intent(HuiLiveActivity.this,
									CheckLoginActivity.class));
						}
					}
				});
				btn_phone.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty tel shows a toast instead of opening the dialer. The DIAL
						// intent opens the dialer with the number filled in and does not place the
						// call.
						if (!list.get(position).getString("tel").equals("")) {
							startActivity(new Intent("android.intent.action.DIAL",
									Uri.parse("tel:"
											+ list.get(position).getString(
													"tel"))));
						} else {
							Toast.makeText(HuiLiveActivity.this, "该活动没有电话!",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The detail screen receives a fixed title, the type "Z" and the item
						// identity.
						Bundle bundle = new Bundle();
						bundle.putString("title", "专题惠详情");
						bundle.putString("type", "Z");
						bundle.putString("id", list.get(position).getString(
								"identity"));
						startActivity(new Intent(HuiLiveActivity.this,
								HuodongxqActivity.class).putExtras(bundle));
					}

				});
			} else {
				// In type 2 rows, the join button and the row itself both open VoteActivity with
				// the item identity.
				Button btn_join = (Button) view.findViewById(R.id.btn_join);
				btn_join.setVisibility(View.VISIBLE);
				btn_join.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(HuiLiveActivity.this,
								VoteActivity.class).putExtra("identity", list
								.get(position).getString("identity")));
					}
				});
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(HuiLiveActivity.this,
								VoteActivity.class).putExtra("identity", list
								.get(position).getString("identity")));
					}
				});
			}
			lin_hui_special.addView(view);
		}
	}

	/**
	 * Highlights the button at position, restores the others to the unselected style, and records
	 * that category's name. Position must be a valid index into list_hui_special_class, which
	 * lines up with the button list.
	 */
	private void changeHuiSpecialClass(int position) {
		hui_special_classname = list_hui_special_class.get(position)
				.getString("className");
		for (int i = 0; i < list_hui_special_class_button.size(); i++) {
			if (i == position) {
				list_hui_special_class_button.get(i).setBackgroundResource(
						R.drawable.border_deep_hui_selected);
				list_hui_special_class_button.get(i).setTextColor(
						getResources().getColor(R.color.white));
			} else {
				list_hui_special_class_button.get(i).setBackgroundResource(
						R.drawable.border_deep_hui_unselected);
				list_hui_special_class_button.get(i).setTextColor(
						getResources().getColor(R.color.xiabu));
			}
		}
	}

	/**
	 * Same highlighting as the second tab's version, but no category name is recorded, since the
	 * third tab never needs it.
	 */
	private void changeHuiBusinessesClass(int position) {
		for (int i = 0; i < list_hui_businesses_class_button.size(); i++) {
			if (i == position) {
				list_hui_businesses_class_button.get(i).setBackgroundResource(
						R.drawable.border_deep_hui_selected);
				list_hui_businesses_class_button.get(i).setTextColor(
						getResources().getColor(R.color.white));
			} else {
				list_hui_businesses_class_button.get(i).setBackgroundResource(
						R.drawable.border_deep_hui_unselected);
				list_hui_businesses_class_button.get(i).setTextColor(
						getResources().getColor(R.color.xiabu));
			}
		}
	}

	/**
	 * Each more button hides itself before raising its page, so a second tap cannot skip a page
	 * while a request is running. The response shows the button again if pages remain.
	 */
	private void setLoadMoreListening() {
		btn_more_hui_activity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_more_hui_activity.setVisibility(View.GONE);
				page_hui_activity++;
				getHuiActivityList();
			}
		});
		btn_more_hui_special.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_more_hui_special.setVisibility(View.GONE);
				page_hui_special++;
				getHuiSpecialList(hui_special_classidentity,
						hui_special_classname);
			}
		});
		btn_more_hui_businesses.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_more_hui_businesses.setVisibility(View.GONE);
				page_hui_businesses++;
				getHuiBusinessesList(hui_businesses_classidentity);
			}
		});
	}

	private void setRefreshListening() {
		listview_hui_activity
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-down on the first tab discards all rows and items and reloads page
						// 1; pull-up does nothing on any tab.
						lin_hui_activity.removeAllViews();
						btn_more_hui_activity.setVisibility(View.GONE);
						list_activity.clear();
						page_hui_activity = 1;
						getHuiActivityList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});

		listview_hui_special
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// On a category tab, pull-down fetches the categories if none are loaded
						// yet, which in turn loads the first category. Otherwise it reloads the
						// current category from page 1.
						if (list_hui_special_class.size() == 0) {
							list_hui_special_class.clear();
							getHuiSpecialClass();
						} else {
							lin_hui_special.removeAllViews();
							btn_more_hui_special.setVisibility(View.GONE);
							list_hui_special.clear();
							page_hui_special = 1;
							getHuiSpecialList(hui_special_classidentity,
									hui_special_classname);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});
		listview_hui_businesses
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (list_hui_businesses_class.size() == 0) {
							list_hui_businesses_class.clear();
							getHuiBusinessesClass();
						} else {
							lin_hui_businesses.removeAllViews();
							btn_more_hui_businesses.setVisibility(View.GONE);
							list_hui_businesses.clear();
							page_hui_businesses = 1;
							getHuiBusinessesList(hui_businesses_classidentity);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});
	}

	/**
	 * Loads one page of the first tab using a fixed category identity and the shared page counter.
	 * Success appends the rows and toggles more the same way as the other tabs.
	 */
	private void getHuiActivityList() {
		PathMap map = new PathMap();
		map.put("class_identity", 70);
		map.put("p", page_hui_activity);
		map.put("page_size", 10);
		HttpKit.create().get(this, "/Hotel/CateringApi/infolist", map,
				new HttpPathMapResp() {
					@Override
					public void success(final PathMap map) {
						// Ends the spinner started by initPage's setRefreshing or by a pull-down.
						listview_hui_activity.onRefreshComplete();
						PathMap show_data = map.getPathMap("show_data");
						List<PathMap> list_hui_activity_temp = new ArrayList<PathMap>();
						list_hui_activity_temp.addAll(show_data.getList("data",
								PathMap.class));
						list_activity.addAll(list_hui_activity_temp);
						addHuiActivityList(list_hui_activity_temp);
						int nowPage = show_data.getInt("nowpage");
						int totalPage = show_data.getInt("totalpages");
						if (nowPage < totalPage) {
							btn_more_hui_activity.setVisibility(View.VISIBLE);
						} else {
							btn_more_hui_activity.setVisibility(View.GONE);
						}
					}

					@Override
					public void fail(HttpError error) {
						listview_hui_activity.onRefreshComplete();
						Toast.makeText(HuiLiveActivity.this,
								error.getMessage(), Toast.LENGTH_SHORT).show();
						if (page_hui_activity != 1) {
							page_hui_activity--;
						}
					}
				});
	}

	/**
	 * First-tab rows show only the share button, which shares with type "H". Tapping the row opens
	 * BusinessesDetailActivity with the identity and title.
	 */
	private void addHuiActivityList(final List<PathMap> list) {
		for (int i = 0; i < list.size(); i++) {
			View view = View.inflate(getApplicationContext(),
					R.layout.activity_hui_activity_item, null);
			final ImageView img_head = (ImageView) view
					.findViewById(R.id.img_head);
			final TextView tv_title = (TextView) view
					.findViewById(R.id.tv_title);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			Button btn_share = (Button) view.findViewById(R.id.btn_share);
			btn_share.setVisibility(View.VISIBLE);

			img_head.setTag(Apps.imageUrl() + list.get(i).getString("image"));
			if (!list.get(i).getString("image").equals("")) {
				if (!ImageUtil.IMAGE_SD_CACHE.get(
						Apps.imageUrl() + list.get(i).getString("image"),
						img_head)) {
					img_head.setImageResource(R.drawable.lz_icon);
				}
			} else {
				img_head.setImageResource(R.drawable.lz_icon);
			}
			tv_title.setText(list.get(i).getString("title"));
			tv_time.setText(list.get(i).getString("create_date"));
			final int position = i;
			btn_share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (preferences.getBoolean("_LOGON_STATUS", false)) {
						showShare(false, null, list.get(position).getString(
								"title"),
								list.get(position).getString("nohtml"), "",
								Integer.parseInt(list.get(position).getString(
										"identity")), "H");
					} else {
						startActivity(new Intent(HuiLiveActivity.this,
								CheckLoginActivity.class));
					}
				}
			});
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					bundle.putString("identity", list.get(position).getString(
							"identity"));
					bundle.putString("title", list.get(position).getString(
							"title"));
					startActivity(new Intent(HuiLiveActivity.this,
							BusinessesDetailActivity.class).putExtras(bundle));
				}

			});
			lin_hui_activity.addView(view);
		}
	}

	/**
	 * Hands the three page views to LuZhouPageView, which sets up the pager. setRefreshing shows
	 * the first tab's spinner, which the callbacks of getHuiActivityList end.
	 */
	private void initPage() {
		LuZhouPageView aPage = new LuZhouPageView(viewpage, setPageData(),
				getApplicationContext());
		aPage.initViewPager();
		listview_hui_activity.setRefreshing();
	}

	/**
	 * Root views of the three pager pages, created in setPageData.
	 */
	private View view_hui_activity;
	private View view_hui_special;
	private View view_hui_businesses;

	/**
	 * Inflates the three pages and looks up each page's scroll view, item container and more
	 * button. The order of adding sets pager positions 0, 1 and 2, which onClick and
	 * onPageSelected depend on.
	 */
	private List<View> setPageData() {
		List<View> advPages = new ArrayList<View>();
		view_hui_activity = View.inflate(getApplicationContext(),
				R.layout.activity_hui_activity, null);
		view_hui_special = View.inflate(getApplicationContext(),
				R.layout.activity_hui_special, null);
		view_hui_businesses = View.inflate(getApplicationContext(),
				R.layout.activity_hui_businesses, null);
		listview_hui_activity = (PullToRefreshScrollView) view_hui_activity
				.findViewById(R.id.listview_hui_activity);
		lin_hui_activity = (LinearLayout) view_hui_activity
				.findViewById(R.id.lin_hui_activity);
		btn_more_hui_activity = (Button) view_hui_activity
				.findViewById(R.id.btn_more_hui_activity);

		lin_activity_hui_special_class = (LinearLayout) view_hui_special
				.findViewById(R.id.lin_activity_hui_special_class);
		listview_hui_special = (PullToRefreshScrollView) view_hui_special
				.findViewById(R.id.listview_hui_special);
		lin_hui_special = (LinearLayout) view_hui_special
				.findViewById(R.id.lin_hui_special);
		btn_more_hui_special = (Button) view_hui_special
				.findViewById(R.id.btn_more_hui_special);

		lin_activity_hui_businesses_class = (LinearLayout) view_hui_businesses
				.findViewById(R.id.lin_activity_hui_businesses_class);
		listview_hui_businesses = (PullToRefreshScrollView) view_hui_businesses
				.findViewById(R.id.listview_hui_businesses);
		lin_hui_businesses = (LinearLayout) view_hui_businesses
				.findViewById(R.id.lin_hui_businesses);
		btn_more_hui_businesses = (Button) view_hui_businesses
				.findViewById(R.id.btn_more_hui_businesses);

		advPages.add(view_hui_activity);
		advPages.add(view_hui_special);
		advPages.add(view_hui_businesses);
		return advPages;
	}

	private void findView() {
		// Preferences are loaded here, before any share button can be tapped.
		preferences = Common.getSharedPreferences(getApplicationContext());

		btn_hui_activity = (Button) findViewById(R.id.btn_hui_activity);
		btn_hui_special = (Button) findViewById(R.id.btn_hui_special);
		btn_hui_businesses = (Button) findViewById(R.id.btn_hui_businesses);
		btn_hui_activity.setOnClickListener(this);
		btn_hui_special.setOnClickListener(this);
		btn_hui_businesses.setOnClickListener(this);
		// The first tab starts highlighted, matching the pager's first page.
		changeBtn(R.id.btn_hui_activity);

		viewpage = (ViewPager) findViewById(R.id.adv_pager);
		viewpage.setOnPageChangeListener(onPageChangeListener);
	}

	@Override
	public void onClick(View view) {
		// A tab click highlights the tab, moves the pager, and loads data only if that tab has
		// none yet, so revisiting a tab keeps its content. The resulting onPageSelected call skips
		// its own check because selectedBtn has already changed.
		switch (view.getId()) {
		case R.id.btn_hui_activity:
			changeBtn(R.id.btn_hui_activity);
			viewpage.setCurrentItem(0);
			if (list_activity.size() == 0) {
				list_activity.clear();
				lin_hui_activity.removeAllViews();
				btn_more_hui_activity.setVisibility(View.GONE);
				page_hui_activity = 1;
				getHuiActivityList();
			}
			break;
		case R.id.btn_hui_special:
			changeBtn(R.id.btn_hui_special);
			viewpage.setCurrentItem(1);
			if (list_hui_special_class.size() == 0) {
				list_hui_special_class.clear();
				getHuiSpecialClass();
			}
			break;
		case R.id.btn_hui_businesses:
			changeBtn(R.id.btn_hui_businesses);
			viewpage.setCurrentItem(2);
			if (list_hui_businesses_class.size() == 0) {
				list_hui_businesses_class.clear();
				getHuiBusinessesClass();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the third tab's categories. Success replaces the stored list and rebuilds the
	 * buttons, which starts loading the first category; both outcomes end the spinner.
	 */
	private void getHuiBusinessesClass() {
		HttpKit.create().get(this, "/Hotel/CateringApi/classlist/fid/5", null,
				new HttpPathMapResp() {
					@Override
					public void success(final PathMap map) {
						listview_hui_businesses.onRefreshComplete();
						list_hui_businesses_class.clear();
						list_hui_businesses_class.addAll(map.getPathMap(
								"show_data").getList("data", PathMap.class));
						addHuiBusinessesClass(list_hui_businesses_class);
					}

					@Override
					public void fail(HttpError error) {
						listview_hui_businesses.onRefreshComplete();
					}
				});
	}

	/**
	 * Builds the third tab's category buttons with the same width rule as the second tab, and text
	 * size 16. A click, or the automatic choice of the first entry, resets that tab's items,
	 * container, more button and page before fetching.
	 */
	private void addHuiBusinessesClass(final List<PathMap> list) {

		lin_activity_hui_businesses_class.removeAllViews();
		list_hui_businesses_class_button.clear();
		Button mRbtn = null;
		LinearLayout.LayoutParams params = null;
		if ((list.size() < 4) && (list.size() != 0)) {
			params = new LinearLayout.LayoutParams(getScreenWidth()
					/ list.size(), 100);
		} else {
			params = new LinearLayout.LayoutParams(getScreenWidth() / 4, 100);
		}
		for (int i = 0; i < list.size(); i++) {
			mRbtn = new Button(this);
			mRbtn.setBackgroundResource(R.drawable.border_deep_hui_unselected);
			mRbtn.setText(list.get(i).getString("className"));
			mRbtn.setGravity(Gravity.CENTER);
			mRbtn.setTextSize(16);
			mRbtn.setTextColor(getResources().getColor(R.color.xiabu));
			mRbtn.setLayoutParams(params);
			list_hui_businesses_class_button.add(mRbtn);
			final int position = i;
			mRbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeHuiBusinessesClass(position);
					list_hui_businesses.clear();
					lin_hui_businesses.removeAllViews();
					btn_more_hui_businesses.setVisibility(View.GONE);
					page_hui_businesses = 1;
					getHuiBusinessesList(list.get(position).getString(
							"identity"));
				}
			});
			lin_activity_hui_businesses_class.addView(mRbtn);
		}
		if (list.size() != 0) {
			changeHuiBusinessesClass(0);
			list_hui_businesses.clear();
			lin_hui_businesses.removeAllViews();
			btn_more_hui_businesses.setVisibility(View.GONE);
			page_hui_businesses = 1;
			getHuiBusinessesList(list.get(0).getString("identity"));
		}
	}

	private void getHuiBusinessesList(final String classidentity) {
		// Only the identity is remembered, for load more and refresh to reuse.
		hui_businesses_classidentity = classidentity;
		PathMap map = new PathMap();
		map.put("class_identity", classidentity);
		map.put("p", page_hui_businesses);
		// Ten items per page, at page_hui_businesses.
		map.put("size", 10);
		HttpKit.create().get(this, "/Hotel/CateringApi/infolist", map,
				new HttpPathMapResp() {
					@Override
					public void success(final PathMap map) {
						listview_hui_businesses.onRefreshComplete();
						PathMap show_data = map.getPathMap("show_data");
						List<PathMap> list_hui_businesses_temp = new ArrayList<PathMap>();
						list_hui_businesses_temp.addAll(show_data.getList(
								"data", PathMap.class));
						list_hui_businesses.addAll(list_hui_businesses_temp);
						addHuiBusinessesList(list_hui_businesses_temp);
						int nowPage = show_data.getInt("nowpage");
						int totalPage = show_data.getInt("totalpages");
						if (nowPage < totalPage) {
							btn_more_hui_businesses.setVisibility(View.VISIBLE);
						} else {
							btn_more_hui_businesses.setVisibility(View.GONE);
						}
					}

					@Override
					public void fail(HttpError error) {
						listview_hui_businesses.onRefreshComplete();
						Toast.makeText(HuiLiveActivity.this,
								error.getMessage(), Toast.LENGTH_SHORT).show();
						// Undoes the load-more increment on failure, so the same page is retried;
						// page 1 stays.
						if (page_hui_businesses != 1) {
							page_hui_businesses--;
						}
					}

				});
	}

	private void addHuiBusinessesList(final List<PathMap> list) {
		// Appends one row per item showing only the phone button. Tapping the row opens
		// BusinessesDetailActivity with the identity and title.
		for (int i = 0; i < list.size(); i++) {
			View view = View.inflate(getApplicationContext(),
					R.layout.activity_hui_activity_item, null);
			final ImageView img_head = (ImageView) view
					.findViewById(R.id.img_head);
			final TextView tv_title = (TextView) view
					.findViewById(R.id.tv_title);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			Button btn_phone = (Button) view.findViewById(R.id.btn_phone);
			btn_phone.setVisibility(View.VISIBLE);

			img_head.setTag(Apps.imageUrl() + list.get(i).getString("image"));
			if (!list.get(i).getString("image").equals("")) {
				if (!ImageUtil.IMAGE_SD_CACHE.get(
						Apps.imageUrl() + list.get(i).getString("image"),
						img_head)) {
					img_head.setImageResource(R.drawable.lz_icon);
				}
			} else {
				img_head.setImageResource(R.drawable.lz_icon);
			}
			tv_title.setText(list.get(i).getString("title"));
			tv_time.setText(list.get(i).getString("create_date"));
			final int position = i;
			btn_phone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty tel shows a toast; otherwise the dialer opens with the number
					// filled in.
					if (!list.get(position).getString("tel").equals("")) {
						startActivity(new Intent("android.intent.action.DIAL",
								Uri.parse("tel:"
										+ list.get(position).getString("tel"))));
					} else {
						Toast.makeText(HuiLiveActivity.this, "该商家没有电话!",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					bundle.putString("identity", list.get(position).getString(
							"identity"));
					bundle.putString("title", list.get(position).getString(
							"title"));
					startActivity(new Intent(HuiLiveActivity.this,
							BusinessesDetailActivity.class).putExtras(bundle));
				}
			});
			lin_hui_businesses.addView(view);
		}
	}

	/**
	 * Keeps the tab buttons in line with swipes and lazily loads a tab the first time it is
	 * reached. The selectedBtn guard skips the work when a tab click already handled this page.
	 */
	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				if (selectedBtn != R.id.btn_hui_activity) {
					changeBtn(R.id.btn_hui_activity);
					if (list_activity.size() == 0) {
						list_activity.clear();
						lin_hui_activity.removeAllViews();
						btn_more_hui_activity.setVisibility(View.GONE);
						page_hui_activity = 1;
						getHuiActivityList();
					}
				}
				break;

			case 1:
				if (selectedBtn != R.id.btn_hui_special) {
					changeBtn(R.id.btn_hui_special);
					if (list_hui_special_class.size() == 0) {
						list_hui_special_class.clear();
						getHuiSpecialClass();
					}
				}
				break;

			case 2:
				if (selectedBtn != R.id.btn_hui_businesses) {
					changeBtn(R.id.btn_hui_businesses);
					if (list_hui_businesses_class.size() == 0) {
						list_hui_businesses_class.clear();
						getHuiBusinessesClass();
					}
				}
				break;

			default:
				break;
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
	 * Resets all three tab buttons to a white background with xiabu text, then inverts the colours
	 * of the chosen one and records it. An unknown id leaves every button unselected and
	 * selectedBtn unchanged.
	 */
	private void changeBtn(int btnR) {
		btn_hui_activity.setBackgroundColor(getResources().getColor(
				R.color.white));
		btn_hui_special.setBackgroundColor(getResources()
				.getColor(R.color.white));
		btn_hui_businesses.setBackgroundColor(getResources().getColor(
				R.color.white));
		btn_hui_activity.setTextColor(getResources().getColor(R.color.xiabu));
		btn_hui_special.setTextColor(getResources().getColor(R.color.xiabu));
		btn_hui_businesses
				.setTextColor(getResources().getColor(R.color.xiabu));
		switch (btnR) {
		case R.id.btn_hui_activity:
			selectedBtn = R.id.btn_hui_activity;
			btn_hui_activity.setBackgroundColor(getResources().getColor(
					R.color.xiabu));
			btn_hui_activity.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.btn_hui_special:
			selectedBtn = R.id.btn_hui_special;
			btn_hui_special.setBackgroundColor(getResources().getColor(
					R.color.xiabu));
			btn_hui_special.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.btn_hui_businesses:
			selectedBtn = R.id.btn_hui_businesses;
			btn_hui_businesses.setBackgroundColor(getResources().getColor(
					R.color.xiabu));
			btn_hui_businesses.setTextColor(getResources()
					.getColor(R.color.white));
			break;

		default:
			break;
		}
	}

	private void showShare(boolean silent, final String platform,
			String title, String content, String image, final int identity,
			final String type) {
		// The SDK is initialised on every share; onDestroy stops it.
		ShareSDK.initSDK(getApplicationContext());
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setText(content);
		// The local image name is the MD5 of the image string plus its suffix, under a LuZhouNews
		// folder on external storage. The image path and URL are set only when that file exists.
		String name = String.format("%s.%s", Lang.md5(image),
				Files.getSuffixName(image));
		String filepath = Environment.getExternalStorageDirectory()
				+ File.separator + "LuZhouNews" + File.separator + name;
		File file = new File(filepath);
		if (file.exists() && file.isFile()) {
			oks.setImagePath(filepath);
			oks.setImageUrl(image);
		}
		// The title link and the page link are the same address, both ending in the item identity.
		oks.setTitleUrl("http://m.portal.example/index.php/Hotel/CateringHtml/read/identity/"
				+ identity);
		oks.setUrl("http://m.portal.example/index.php/Hotel/CateringHtml/read/identity/"
				+ identity);
		oks.setSilent(silent);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		// A null platform leaves the choice of platform to the user in the share dialog.
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.disableSSOWhenAuthorize();
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Toast.makeText(HuiLiveActivity.this, "分享失败!", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				// After a completed share, the server is told the user id, token, type letter and
				// item identity, and its reply message is toasted.
				PathMap map = new PathMap();
				map.put("userid",
						preferences.getString("_USER_ID", ""));
				map.put("token", preferences.getString("_TOKEN", ""));
				map.put("type", type);
				map.put("infoid", identity);
				HttpKit.create().get(HuiLiveActivity.this,
						"/Hotel/ClientApi/shareInfo", map,
						new HttpPathMapResp() {

							@Override
							public void success(PathMap map) {
								Toast.makeText(HuiLiveActivity.this,
										map.getString("message"),
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void fail(HttpError error) {
								Toast.makeText(HuiLiveActivity.this,
										error.getMessage(), Toast.LENGTH_SHORT)
										.show();
							}
						});
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				Toast.makeText(HuiLiveActivity.this, "分享已取消!", Toast.LENGTH_SHORT)
						.show();
			}

		});
		oks.show(this);
	}

	@Override
	protected void onDestroy() {
		// The SDK is stopped before the base class tears down the activity.
		ShareSDK.stopSDK(getApplicationContext());
		super.onDestroy();
	}

}
