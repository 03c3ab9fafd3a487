/*
 * Shows a five-tab news screen with tabs for headlines, prefectures, community, an image gallery
 * and a city channel. Each tab is a page of an outer ViewPager and holds its own advert carousel,
 * pull-to-refresh scroll view, row container and "more" button. onCreate binds the tab buttons,
 * inflates the five pages, wires the load-more and pull-down listeners and fetches headlines. The
 * other tabs load the first time they are chosen, by button or by swipe, while both their item and
 * advert lists are empty. Each tab keeps a page counter, an item list and an advert list. Fetch
 * callbacks append rows, set the "more" button from nowpage and totalpages, and build the carousel
 * once per emptied advert list.
 */
package com.bririvo.luzhounews.jinriluzhou;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.geren.PersonCenterActivity;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.luzhounews.util.LuZhouPageView;
import com.bririvo.util.PathMap;
import com.bririvo.widget.VTPageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener for the title bar only: the "more" text and the five tab buttons all
 * go through onClick below, while rows and advert images use their own anonymous listeners.
 */
public class TodayLuZhouActivity extends BaseActivity implements OnClickListener {

	/**
	 * Opens PersonCenterActivity for a result; onActivityResult decides from the returned code
	 * whether this screen closes as well.
	 */
	private TextView tv_more; // "更多"
	private Button btn_headlines; // "要闻"
	private Button btn_prefectures; // "区县"
	private Button btn_community; // "社区"
	private Button btn_image; // "泸州图库"
	private Button btn_video; // "城市频道"
	/**
	 * Outer pager with one page per tab, indexed in the order setPageData adds them.
	 */
	private ViewPager viewpage; // 切换视图
	private View view_headlines; // 要闻view
	private View view_prefectures; // 区县view
	private View view_community; // 社区view
	private View view_image; // 图库view
	private View view_video; // 城市频道view
	/**
	 * Carousel containers, one per tab page; each is hidden until that tab's first non-empty
	 * advert list arrives and is hidden again on pull-down refresh.
	 */
	private RelativeLayout view_headlines_advertisement_layout; // 要闻广告布局
	private RelativeLayout view_prefectures_advertisement_layout; // 区县广告布局
	private RelativeLayout view_community_advertisement_layout; // 社区广告布局
	private RelativeLayout view_image_advertisement_layout; // 今日泸州-图库广告布局
	private RelativeLayout view_video_advertisement_layout; // 今日泸州-城市频道广告布局
	private ViewPager viewpage_advertisement_headlines; // 要闻广告切换视图
	private ViewPager viewpage_advertisement_prefectures; // 区县广告切换视图
	private ViewPager viewpage_advertisement_community; // 社区广告切换视图
	private ViewPager viewpage_advertisement_image; // 图库广告切换视图
	private ViewPager viewpage_advertisement_video; // 城市频道广告切换视图
	/**
	 * Pull-to-refresh scroll views of the five pages; each fetch ends its own view's refresh in
	 * both the success and the fail callback.
	 */
	private PullToRefreshScrollView listview_headlines; // 要闻listview
	private PullToRefreshScrollView listview_prefectures; // 区县listview
	private PullToRefreshScrollView listview_community; // 社区listview
	private PullToRefreshScrollView listview_image; // 图库listview
	private PullToRefreshScrollView listview_video; // 城市频道listview
	/**
	 * Row containers that the add methods append to and the refresh handlers empty.
	 */
	private LinearLayout lin_headlines_item; // 要闻布局
	private LinearLayout lin_prefectures_item; // 区县布局
	private LinearLayout lin_community_item; // 社区布局
	private LinearLayout lin_image_item; // 图库布局
	private LinearLayout lin_video_item; // 城市频道布局
	/**
	 * Per-tab "more" buttons, visible only after a reply whose nowpage is below totalpages, or
	 * after a failed load of a page beyond the first.
	 */
	private Button btn_headlines_more; // 要闻“查看更多”
	private Button btn_prefectures_more; // 区县“查看更多”
	private Button btn_community_more; // 社区“查看更多”
	private Button btn_image_more; // 图库“查看更多”
	private Button btn_video_more; // 城市频道“查看更多”
	/**
	 * Advert lists per tab. Each is filled only while it is empty and the response carries a
	 * non-empty advertlist, so later pages of the same tab add no adverts until a refresh or a
	 * first-load reset clears the list.
	 */
	private List<PathMap> list_advertisement_headlines = new ArrayList<PathMap>();// 要闻广告list
	private List<PathMap> list_advertisement_prefectures = new ArrayList<PathMap>();// 区县广告list
	private List<PathMap> list_advertisement_community = new ArrayList<PathMap>();// 社区广告list
	private List<PathMap> list_advertisement_image = new ArrayList<PathMap>();// 图库广告list
	private List<PathMap> list_advertisement_video = new ArrayList<PathMap>();// 城市频道广告list
	/**
	 * Page counters start at 1 and are sent as "p". A "more" tap increments before the request and
	 * a failed request decrements, so after a failure the counter again names the last page that
	 * loaded.
	 */
	private int page_headlines = 1;// 要闻页数
	private int page_prefectures = 1;// 区县页数
	private int page_community = 1;// 社区页数
	private int page_image = 1; // 图库页数
	private int page_video = 1; // 城市频道页数
	/**
	 * Item lists mirror the rows already drawn. Together with the advert lists, their emptiness
	 * decides whether selecting a tab starts a first load.
	 */
	private List<PathMap> list_headlines = new ArrayList<PathMap>();// 要闻list
	private List<PathMap> list_prefectures = new ArrayList<PathMap>();// 区县list
	private List<PathMap> list_community = new ArrayList<PathMap>();// 社区list
	private List<PathMap> list_image = new ArrayList<PathMap>(); // 图库list
	private List<PathMap> list_video = new ArrayList<PathMap>(); // 城市频道list
	/**
	 * Indicator containers passed to VTPageView along with each advert pager; pull-down refresh
	 * empties them together with the pager.
	 */
	private ViewGroup group_advertisement_headlines;// 要闻导航
	private ViewGroup group_advertisement_prefectures;// 区县导航
	private ViewGroup group_advertisement_community;// 社区导航
	private ViewGroup group_advertisement_image; // 图库导航
	private ViewGroup group_advertisement_video; // 城市频道导航
	/**
	 * Holds the R.id of the highlighted tab button and is set only by changeBtn. onPageSelected
	 * compares against it, so a page change caused by a tab tap, which has already highlighted the
	 * button, does not rerun the load check.
	 */
	private int selectedBtn; // 选中的Button
	/**
	 * Screen metrics read once in findView; only widthPixels is used, to give each tab button a
	 * sixth of the screen width.
	 */
	private DisplayMetrics dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todayluzhou);

		// findView must run first: it binds the title bar from the activity layout and highlights
		// the headlines tab.
		findView(); // 初始化控件

		// initPage inflates the five pages and assigns every per-tab field. The two listener
		// setups and the headline fetch dereference those fields, so they must come after it.
		initPage(); // 设置初始化Page
		
		setLoadMoreListening(); // 设置LoadMore监听

		setRefreshListening(); // 设置下拉刷新监听

		// Only headlines load eagerly; the other four tabs wait until selected, as handled in
		// onClick and onPageSelected.
		getHeadlinesList(); // 获取要闻列表

	}

	/**
	 * Inflates one jinriluzhou_item row per entry and appends it after any rows already in the
	 * city channel container, so successive pages stack. Title comes from "title", description
	 * from "nohtml", and the thumbnail from "thumb" used as given, without the Apps.imageUrl()
	 * prefix that advert images get.
	 */
	private void addVideoList(final List<PathMap> data) {
		for (int i = 0; i < data.size(); i++) {
			View view = View.inflate(getApplicationContext(), R.layout.jinriluzhou_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.jinriluzhou_item_img);
			TextView title = (TextView) view.findViewById(R.id.jinriluzhou_item_tv_title);
			TextView description = (TextView) view.findViewById(R.id.jinriluzhou_item_tv_description);
			title.setText(data.get(i).getString("title"));
			description.setText(data.get(i).getString("nohtml"));
			// The tag is set to the same thumb string handed to the cache lookup below, and it is
			// set before that lookup runs.
			img.setTag(data.get(i).getString("thumb"));
			// An empty thumb skips the cache and shows no_pic directly. A non-empty one shows
			// no_pic only when the cache get returns false; otherwise no placeholder is set here.
			if (!data.get(i).getString("thumb").equals("")) {
				if (!ImageUtil.IMAGE_SD_CACHE.get(data.get(i).getString("thumb"), img)) {
					img.setImageDrawable(getResources().getDrawable(R.drawable.no_pic));
				}
			} else {
				img.setImageDrawable(getResources().getDrawable(R.drawable.no_pic));
			}
			// The id is copied into a final local so each row's listener keeps its own entry's id;
			// the video screen receives only that id.
			final String id = data.get(i).getString("id");
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(TodayLuZhouActivity.this, JinRiluzhouVideoActivity.class).putExtra("id", id));
				}
			});
			lin_video_item.addView(view);
		}

	}

	/**
	 * Requests one page of ten city channel entries at the current page_video. Unlike the three
	 * news tabs it sends no catid and uses its own endpoint.
	 */
	private void getVideoList() {
		PathMap map = new PathMap();
		map.put("p", page_video);
		map.put("size", 10);
		HttpKit.create().get(this, "/Hotel/LuzhouApi/videolist", map, new HttpPathMapResp() {

			@Override
			public void success(PathMap success) {
				// Both callbacks end the pull-to-refresh first, so a pull-down refresh stops
				// spinning whichever way the request ends.
				listview_video.onRefreshComplete();
				PathMap show_data = success.getPathMap("show_data");
				int nowPage = show_data.getInt("nowpage");
				int totalPage = show_data.getInt("totalpages");
				// For example, nowpage 2 with totalpages 3 shows the button, nowpage 3 with
				// totalpages 3 hides it, and a total of 0 also hides it.
				if (nowPage < totalPage) {
					btn_video_more.setVisibility(View.VISIBLE);
				} else {
					btn_video_more.setVisibility(View.GONE);
				}

				List<PathMap> advertlist = new ArrayList<PathMap>();

				// advertlist may be missing, or present as a value whose string form is empty; it
				// is parsed as a list of PathMap only when neither is the case.
				if (show_data.get("advertlist") != null && !show_data.get("advertlist").toString().equals("")) {
					advertlist.addAll(show_data.getList("advertlist", PathMap.class));
					// Adverts are taken only while the tab's advert list is empty, so page 1 sets
					// up the carousel and later pages skip it. An empty advertlist leaves the
					// carousel hidden.
					if (list_advertisement_video.size() == 0 && advertlist.size() != 0) {
						list_advertisement_video.addAll(advertlist);
						initAdvertisementVideoViewPage(); // 初始化广告viewPage
					}
				}

				// Rows are copied into a fresh list. It is appended to list_video and also passed
				// to addVideoList, which draws only this page's entries.
				List<PathMap> data = new ArrayList<PathMap>();
				data.addAll(show_data.getList("data", PathMap.class));

				list_video.addAll(data);
				addVideoList(data);

			}

			@Override
			public void fail(HttpError fail) {
				listview_video.onRefreshComplete();
				Toast.makeText(TodayLuZhouActivity.this, fail.getMessage(), Toast.LENGTH_SHORT).show();
				// Rolls back the increment made by the "more" click and shows the button again, so
				// the next attempt requests the same page again. Page 1 is never decremented, which
				// keeps the counter at 1 or above.
				if (page_video != 1) {
					page_video = page_video - 1;
					btn_video_more.setVisibility(View.VISIBLE);
				}
			}

		});

	}
	/**
	 * Same paging and advert flow as getVideoList, against the gallery endpoint with page_image;
	 * the gallery carousel is built through initAdvertisementImageViewPage.
	 */
	private void getImageList() {
		PathMap map = new PathMap();
		map.put("p", page_image);
		map.put("size", 10);
		HttpKit.create().get(this, "/Hotel/LuzhouApi/LZImagelist", map, new HttpPathMapResp() {

			@Override
			public void success(PathMap success) {
				listview_image.onRefreshComplete();
				PathMap show_data = success.getPathMap("show_data");
				int nowPage = show_data.getInt("nowpage");
				int totalPage = show_data.getInt("totalpages");
				if (nowPage < totalPage) {
					btn_image_more.setVisibility(View.VISIBLE);
				} else {
					btn_image_more.setVisibility(View.GONE);
				}

				List<PathMap> advertlist = new ArrayList<PathMap>();

				if (show_data.get("advertlist") != null && !show_data.get("advertlist").toString().equals("")) {
					advertlist.addAll(show_data.getList("advertlist", PathMap.class));
					// As in the other tabs, the gallery carousel is set up once per emptied advert
					// list, and a reply with no adverts keeps it hidden.
					if (list_advertisement_image.size() == 0 && advertlist.size() != 0) {
						list_advertisement_image.addAll(advertlist);
						initAdvertisementImageViewPage(); // 初始化广告viewPage
					}
				}
				List<PathMap> data = new ArrayList<PathMap>();
				data.addAll(show_data.getList("data", PathMap.class));
				
				list_image.addAll(data);

				addImageList(data);

			}

			@Override
			public void fail(HttpError fail) {
				listview_image.onRefreshComplete();
				Toast.makeText(TodayLuZhouActivity.this, fail.getMessage(), Toast.LENGTH_SHORT).show();
				// A failed gallery request rolls page_image back to the page that last loaded,
				// unless it is already 1, and shows the more button again for a retry. For
				// example, a failed request for page 3 leaves page_image at 2.
				if (page_image != 1) {
					page_image = page_image - 1;
					btn_image_more.setVisibility(View.VISIBLE);
				}
			}

		});

	}

	/**
	 * Builds gallery rows the same way addVideoList builds its rows; only the click target
	 * differs, chosen from each entry's "type".
	 */
	private void addImageList(final List<PathMap> data) {

		for (int i = 0; i < data.size(); i++) {
			View view = View.inflate(getApplicationContext(), R.layout.jinriluzhou_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.jinriluzhou_item_img);
			TextView title = (TextView) view.findViewById(R.id.jinriluzhou_item_tv_title);
			TextView description = (TextView) view.findViewById(R.id.jinriluzhou_item_tv_description);
			title.setText(data.get(i).getString("title"));
			description.setText(data.get(i).getString("nohtml"));
			img.setTag(data.get(i).getString("thumb"));
			if (!data.get(i).getString("thumb").equals("")) {
				if (!ImageUtil.IMAGE_SD_CACHE.get(data.get(i).getString("thumb"), img)) {
					img.setImageDrawable(getResources().getDrawable(R.drawable.no_pic));
				}
			} else {
				img.setImageDrawable(getResources().getDrawable(R.drawable.no_pic));
			}
			final String id = data.get(i).getString("id");
			// type is captured per row. Exactly the string "list" opens JinRiImageActivity; every
			// other value, including an empty string, opens JinRiImagePrivateActivity. Both
			// receive the entry's id.
			final String type = data.get(i).getString("type");
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(type.equals("list")){
						startActivity(new Intent(TodayLuZhouActivity.this, JinRiImageActivity.class).putExtra("id", id));
					}else{
						startActivity(new Intent(TodayLuZhouActivity.this, JinRiImagePrivateActivity.class).putExtra("id", id));
					}
					
				}
			});
			lin_image_item.addView(view);
		}

	}

	/**
	 * Builds community rows like the other add methods. A click reads its entry from data through
	 * the captured index, so each row stays bound to the page list it was drawn from, which each
	 * success callback creates anew.
	 */
	private void addCommunityList(final List<PathMap> data) {

		for (int i = 0; i < data.size(); i++) {
			View view = View.inflate(getApplicationContext(), R.layout.jinriluzhou_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.jinriluzhou_item_img);
			TextView title = (TextView) view.findViewById(R.id.jinriluzhou_item_tv_title);
			TextView description = (TextView) view.findViewById(R.id.jinriluzhou_item_tv_description);
			title.setText(data.get(i).getString("title"));
			description.setText(data.get(i).getString("nohtml"));
			img.setTag(data.get(i).getString("thumb"));
			if (!data.get(i).getString("thumb").equals("")) {
				if (!ImageUtil.IMAGE_SD_CACHE.get(data.get(i).getString("thumb"), img)) {
					img.setImageDrawable(getResources().getDrawable(R.drawable.no_pic));
				}
			} else {
				img.setImageDrawable(getResources().getDrawable(R.drawable.no_pic));
			}
			final int temp_position = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TodayLuZhouActivity.this, NewsDetailActivity.class);
					// The detail screen receives commentcount, id, title and date for community
					// and prefecture rows, whereas headline rows pass only the id.
					intent.putExtra("commentcount", data.get(temp_position).getString("commentcount"));
					intent.putExtra("id", data.get(temp_position).getString("id"));
					intent.putExtra("title", data.get(temp_position).getString("title"));
					intent.putExtra("date", data.get(temp_position).getString("date"));
					startActivity(intent);
				}
			});
			lin_community_item.addView(view);
		}

	}

	/**
	 * Fetches community news from the shared newsdata endpoint. It differs from the headline and
	 * prefecture fetches only in catid 36, its page counter and the community views it updates.
	 */
	private void getCommunityList() {
		PathMap map = new PathMap();
		map.put("catid", 36);
		map.put("p", page_community);
		map.put("size", 10);
		HttpKit.create().get(this, "/Hotel/LuzhouApi/newsdata", map, new HttpPathMapResp() {

			@Override
			public void success(PathMap success) {
				listview_community.onRefreshComplete();
				PathMap show_data = success.getPathMap("show_data");
				int nowPage = show_data.getInt("nowpage");
				int totalPage = show_data.getInt("totalpages");
				if (nowPage < totalPage) {
					btn_community_more.setVisibility(View.VISIBLE);
				} else {
					btn_community_more.setVisibility(View.GONE);
				}

				List<PathMap> advertlist = new ArrayList<PathMap>();

				if (show_data.get("advertlist") != null && !show_data.get("advertlist").toString().equals("")) {
					advertlist.addAll(show_data.getList("advertlist", PathMap.class));
					// The community carousel is built only when its list was empty before this
					// reply and the reply brought at least one advert.
					if (list_advertisement_community.size() == 0 && advertlist.size() != 0) {
						list_advertisement_community.addAll(advertlist);
						initAdvertisementCommunityViewPage(); // 初始化广告viewPage
					}
				}
				List<PathMap> data = new ArrayList<PathMap>();
				data.addAll(show_data.getList("data", PathMap.class));
				
				list_community.addAll(data);

				addCommunityList(data);

			}

			@Override
			public void fail(HttpError fail) {
				listview_community.onRefreshComplete();
				Toast.makeText(TodayLuZhouActivity.this, fail.getMessage(), Toast.LENGTH_SHORT).show();
				// Same rollback as the other tabs: page_community returns to the last loaded page
				// unless it is 1, and the more button reappears.
				if (page_community != 1) {
					page_community = page_community - 1;
					btn_community_more.setVisibility(View.VISIBLE);
				}
			}

		});

	}

	/**
	 * Same row building and click extras as addCommunityList, appended to the prefectures
	 * container.
	 */
	private void addPrefecturesList(final List<PathMap> data) {

		for (int i = 0; i < data.size(); i++) {
			View view = View.inflate(getApplicationContext(), R.layout.jinriluzhou_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.jinriluzhou_item_img);
			TextView title = (TextView) view.findViewById(R.id.jinriluzhou_item_tv_title);
			TextView description = (TextView) view.findViewById(R.id.jinriluzhou_item_tv_description);
			title.setText(data.get(i).getString("title"));
			description.setText(data.get(i).getString("nohtml"));
			img.setTag(data.get(i).getString("thumb"));
			if (!data.get(i).getString("thumb").equals("")) {
				if (!ImageUtil.IMAGE_SD_CACHE.get(data.get(i).getString("thumb"), img)) {
					img.setImageDrawable(getResources().getDrawable(R.drawable.no_pic));
				}
			} else {
				img.setImageDrawable(getResources().getDrawable(R.drawable.no_pic));
			}
			final int temp_position = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TodayLuZhouActivity.this, NewsDetailActivity.class);
					intent.putExtra("commentcount", data.get(temp_position).getString("commentcount"));
					intent.putExtra("id", data.get(temp_position).getString("id"));
					intent.putExtra("title", data.get(temp_position).getString("title"));
					intent.putExtra("date", data.get(temp_position).getString("date"));
					startActivity(intent);
				}
			});
			lin_prefectures_item.addView(view);
		}

	}

	/**
	 * Loads the prefectures tab from newsdata with catid 35 and page_prefectures, ten per page;
	 * its callbacks mirror getCommunityList against the prefectures fields.
	 */
	private void getPrefecturesList() {
		PathMap map = new PathMap();
		map.put("catid", 35);
		map.put("p", page_prefectures);
		map.put("size", 10);
		HttpKit.create().get(this, "/Hotel/LuzhouApi/newsdata", map, new HttpPathMapResp() {

			@Override
			public void success(PathMap success) {
				listview_prefectures.onRefreshComplete();
				PathMap show_data = success.getPathMap("show_data");
				int nowPage = show_data.getInt("nowpage");
				int totalPage = show_data.getInt("totalpages");
				if (nowPage < totalPage) {
					btn_prefectures_more.setVisibility(View.VISIBLE);
				} else {
					btn_prefectures_more.setVisibility(View.GONE);
				}
				List<PathMap> advertlist = new ArrayList<PathMap>();

				if (show_data.get("advertlist") != null && !show_data.get("advertlist").toString().equals("")) {
					advertlist.addAll(show_data.getList("advertlist", PathMap.class));
					if (list_advertisement_prefectures.size() == 0 && advertlist.size() != 0) {
						list_advertisement_prefectures.addAll(advertlist);
						initAdvertisementPrefecturesViewPage(); // 初始化广告viewPage
					}
				}
				List<PathMap> data = new ArrayList<PathMap>();
				data.addAll(show_data.getList("data", PathMap.class));
				
				list_prefectures.addAll(data);

				addPrefecturesList(data);

			}

			@Override
			public void fail(HttpError fail) {
				listview_prefectures.onRefreshComplete();
				Toast.makeText(TodayLuZhouActivity.this, fail.getMessage(), Toast.LENGTH_SHORT).show();
				// Page 1 failures leave the counter and the hidden button as they are; a pull-down
				// refresh or a first-load reset is then the way to retry.
				if (page_prefectures != 1) {
					page_prefectures = page_prefectures - 1;
					btn_prefectures_more.setVisibility(View.VISIBLE);
				}
			}

		});

	}

	/**
	 * Each "more" button is hidden before its page counter is bumped. A second tap therefore
	 * cannot skip a page while a request is pending. The success callback decides whether the
	 * button comes back; a failed request shows it again.
	 */
	private void setLoadMoreListening() {
		// 要闻加载更多
		btn_headlines_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_headlines_more.setVisibility(View.GONE);
				// Worked example: page_headlines goes from 1 to 2 and getHeadlinesList sends p=2.
				// Success with nowpage 2 of totalpages 2 keeps the button hidden; failure puts the
				// counter back to 1 and shows the button.
				page_headlines += 1;
				getHeadlinesList();
			}
		});
		// 区县加载更多
		btn_prefectures_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_prefectures_more.setVisibility(View.GONE);
				page_prefectures += 1;
				getPrefecturesList();
			}
		});
		// 社区加载更多
		btn_community_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_community_more.setVisibility(View.GONE);
				page_community += 1;
				getCommunityList();
			}
		});
		// 图库加载更多
		btn_image_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_image_more.setVisibility(View.GONE);
				page_image += 1;
				getImageList();
			}
		});
		// 城市频道加载更多
		btn_video_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_video_more.setVisibility(View.GONE);
				// The video counter follows the same rule; the prefecture, community and gallery
				// buttons above differ only in which counter and fetch they use.
				page_video += 1;
				getVideoList();
			}
		});
	}

	/**
	 * Gives each tab's scroll view a pull-down handler that resets that tab to a first-load state
	 * and refetches page 1. The pull-up handlers are empty, so pulling up does nothing here.
	 */
	private void setRefreshListening() {

		listview_headlines.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

				// Views are removed and the carousel hidden before the lists are cleared, so while
				// page 1 loads the tab shows no stale rows or adverts.
				viewpage_advertisement_headlines.removeAllViews();
				group_advertisement_headlines.removeAllViews();
				lin_headlines_item.removeAllViews();
				view_headlines_advertisement_layout.setVisibility(View.GONE);
				btn_headlines_more.setVisibility(View.GONE);

				// Resetting to 1 and clearing both lists are both needed. The success callback
				// rebuilds the carousel only when list_advertisement_headlines is empty, and
				// addHeadlinesList appends, so leftover entries would leave the old carousel in
				// place and duplicate rows.
				page_headlines = 1;

				list_advertisement_headlines.clear();
				list_headlines.clear();

				getHeadlinesList();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}

		});

		// The prefecture, community, gallery and video handlers repeat the same reset order on
		// their own fields.
		listview_prefectures.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

				viewpage_advertisement_prefectures.removeAllViews();
				group_advertisement_prefectures.removeAllViews();
				lin_prefectures_item.removeAllViews();
				view_prefectures_advertisement_layout.setVisibility(View.GONE);
				btn_prefectures_more.setVisibility(View.GONE);

				page_prefectures = 1;

				list_advertisement_prefectures.clear();
				list_prefectures.clear();

				getPrefecturesList();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}

		});

		listview_community.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

				viewpage_advertisement_community.removeAllViews();
				group_advertisement_community.removeAllViews();
				lin_community_item.removeAllViews();
				view_community_advertisement_layout.setVisibility(View.GONE);
				btn_community_more.setVisibility(View.GONE);

				page_community = 1;

				list_advertisement_community.clear();
				list_community.clear();

				getCommunityList();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}

		});

		// 图库
		listview_image.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				viewpage_advertisement_image.removeAllViews();
				group_advertisement_image.removeAllViews();
				lin_image_item.removeAllViews();
				view_image_advertisement_layout.setVisibility(View.GONE);
				btn_image_more.setVisibility(View.GONE);

				// page_image returns to 1 whatever page had been reached, for example from 4 to 1,
				// so the refetch starts from the first page.
				page_image = 1;

				list_advertisement_image.clear();
				list_image.clear();

				getImageList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}

		});

		// 城市频道
		listview_video.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

				viewpage_advertisement_video.removeAllViews();
				group_advertisement_video.removeAllViews();
				lin_video_item.removeAllViews();
				view_video_advertisement_layout.setVisibility(View.GONE);
				btn_video_more.setVisibility(View.GONE);

				page_video = 1;

				list_advertisement_video.clear();
				list_video.clear();

				getVideoList();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}

		});

	}

	// 获取要闻数据
	private void getHeadlinesList() {
		// catid 34 is the only parameter that separates this request from the prefecture (35) and
		// community (36) fetches. p is the current page_headlines, and size asks for ten items per
		// page.
		PathMap map = new PathMap();
		map.put("catid", 34);
		map.put("p", page_headlines);
		map.put("size", 10);
		HttpKit.create().get(this, "/Hotel/LuzhouApi/newsdata", map, new HttpPathMapResp() {

			@Override
			public void success(PathMap success) {
				// Logs the whole response at verbose level before anything is parsed.
				Log.v("要闻", success.toString());
				// Ending the refresh first means the spinner stops even if later parsing throws.
				listview_headlines.onRefreshComplete();
				PathMap show_data = success.getPathMap("show_data");
				int nowPage = show_data.getInt("nowpage");
				int totalPage = show_data.getInt("totalpages");
				if (nowPage < totalPage) {
					btn_headlines_more.setVisibility(View.VISIBLE);
				} else {
					btn_headlines_more.setVisibility(View.GONE);
				}

				List<PathMap> advertlist = new ArrayList<PathMap>();

				if (show_data.get("advertlist") != null && !show_data.get("advertlist").toString().equals("")) {
					advertlist.addAll(show_data.getList("advertlist", PathMap.class));
					// The headline carousel is set up only on a reply that brings adverts while
					// list_advertisement_headlines is still empty, normally the page 1 reply after
					// start or refresh.
					if (list_advertisement_headlines.size() == 0 && advertlist.size() != 0) {
						list_advertisement_headlines.addAll(advertlist);
						initAdvertisementHeadlinesViewPage(); // 初始化广告viewPage
					}
				}
				List<PathMap> data = new ArrayList<PathMap>();
				data.addAll(show_data.getList("data", PathMap.class));

				// list_headlines grows by exactly this page's entries, and its emptiness is what
				// later tab selections check.
				list_headlines.addAll(data);

				addHeadlinesList(data);

			}

			@Override
			public void fail(HttpError fail) {
				listview_headlines.onRefreshComplete();
				Toast.makeText(TodayLuZhouActivity.this, fail.getMessage(), Toast.LENGTH_SHORT).show();
				// A failed request rolls page_headlines back unless it is 1; for example, a failed
				// page 2 request returns the counter to 1 and shows the more button again.
				if (page_headlines != 1) {
					page_headlines = page_headlines - 1;
					btn_headlines_more.setVisibility(View.VISIBLE);
				}
			}

		});

	}

	/**
	 * Headline rows are built like the other tabs' rows, but their click opens NewsDetailActivity
	 * with only the id extra.
	 */
	private void addHeadlinesList(final List<PathMap> data) {
		for (int i = 0; i < data.size(); i++) {
			View view = View.inflate(getApplicationContext(), R.layout.jinriluzhou_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.jinriluzhou_item_img);
			TextView title = (TextView) view.findViewById(R.id.jinriluzhou_item_tv_title);
			TextView description = (TextView) view.findViewById(R.id.jinriluzhou_item_tv_description);
			title.setText(data.get(i).getString("title"));
			description.setText(data.get(i).getString("nohtml"));
			img.setTag(data.get(i).getString("thumb"));
			if (!data.get(i).getString("thumb").equals("")) {
				if (!ImageUtil.IMAGE_SD_CACHE.get(data.get(i).getString("thumb"), img)) {
					img.setImageDrawable(getResources().getDrawable(R.drawable.no_pic));
				}
			} else {
				img.setImageDrawable(getResources().getDrawable(R.drawable.no_pic));
			}

			final int temp_position = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(TodayLuZhouActivity.this, NewsDetailActivity.class).putExtra("id", data.get(temp_position).getString("id")));
				}
			});
			lin_headlines_item.addView(view);
		}

	}

	/**
	 * Shows the carousel layout and hands the pager, the indicator group and freshly built advert
	 * image views to a new VTPageView, then calls initViewPager. With an empty advert list it
	 * hides the layout instead; the fetch callbacks call it only after filling an empty list with
	 * a non-empty one, so they always take the first branch.
	 */
	private void initAdvertisementVideoViewPage() {
		if (list_advertisement_video.size() != 0) {
			view_video_advertisement_layout.setVisibility(View.VISIBLE);
			VTPageView aPage_Video = new VTPageView(viewpage_advertisement_video, group_advertisement_video, setAdvertisementVideoData(), getApplicationContext());
			aPage_Video.initViewPager();
		} else {
			view_video_advertisement_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as the video version, for the headline carousel and its advert list.
	 */
	private void initAdvertisementHeadlinesViewPage() {
		if (list_advertisement_headlines.size() != 0) {
			view_headlines_advertisement_layout.setVisibility(View.VISIBLE);
			VTPageView aPage_Headlines = new VTPageView(viewpage_advertisement_headlines, group_advertisement_headlines, setAdvertisementHeadlinesData(),
					getApplicationContext());
			aPage_Headlines.initViewPager();
		} else {
			view_headlines_advertisement_layout.setVisibility(View.GONE);
		}

	}

	/**
	 * Same as the video version, for the gallery carousel.
	 */
	private void initAdvertisementImageViewPage() {
		if (list_advertisement_image.size() != 0) {
			view_image_advertisement_layout.setVisibility(View.VISIBLE);
			VTPageView aPage_Image = new VTPageView(viewpage_advertisement_image, group_advertisement_image, setAdvertisementImageData(), getApplicationContext());
			aPage_Image.initViewPager();
		} else {
			view_image_advertisement_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as the video version, for the prefectures carousel.
	 */
	private void initAdvertisementPrefecturesViewPage() {
		if (list_advertisement_prefectures.size() != 0) {
			view_prefectures_advertisement_layout.setVisibility(View.VISIBLE);
			VTPageView aPage_Prefectures = new VTPageView(viewpage_advertisement_prefectures, group_advertisement_prefectures, setAdvertisementPrefecturesData(),
					getApplicationContext());
			aPage_Prefectures.initViewPager();
		} else {
			view_prefectures_advertisement_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as the video version, for the community carousel.
	 */
	private void initAdvertisementCommunityViewPage() {
		if (list_advertisement_community.size() != 0) {
			view_community_advertisement_layout.setVisibility(View.VISIBLE);
			VTPageView aPage_Community = new VTPageView(viewpage_advertisement_community, group_advertisement_community, setAdvertisementCommunityData(),
					getApplicationContext());
			aPage_Community.initViewPager();
		} else {
			view_community_advertisement_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates one FIT_XY ImageView per video advert, in list order, as the carousel pages. Each
	 * view's click reads list_advertisement_video at its index when tapped; refresh removes these
	 * views from the pager before it clears that list.
	 */
	private List<View> setAdvertisementVideoData() {
		List<View> advPics = new ArrayList<View>();
		for (int i = 0; i < list_advertisement_video.size(); i++) {
			ImageView img = new ImageView(this);

			final int ii = i;
			img.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(TodayLuZhouActivity.this, AdvertisementDetailActivity.class);
					intent.putExtra("identity", list_advertisement_video.get(ii).getString("identity")); // 广告信息的id
					intent.putExtra("title", list_advertisement_video.get(ii).getString("title")); // 广告标题

					startActivity(intent);
				}

			});

			// Advert images are relative paths: Apps.imageUrl() is prefixed for both the tag and
			// the cache lookup, and an empty image path falls back to no_pic with no lookup.
			img.setTag(Apps.imageUrl() + list_advertisement_video.get(i).getString("image"));
			if (!list_advertisement_video.get(i).getString("image").equals("")) {
				if (!ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl() + list_advertisement_video.get(i).getString("image"), img)) {
					img.setImageResource(R.drawable.no_pic);
				}
			} else {
				img.setImageResource(R.drawable.no_pic);
			}
			img.setScaleType(ScaleType.FIT_XY);
			advPics.add(img);

		}

		return advPics;
	}

	/**
	 * Same view building as setAdvertisementVideoData, reading the gallery adverts.
	 */
	private List<View> setAdvertisementImageData() {
		List<View> advPics = new ArrayList<View>();
		for (int i = 0; i < list_advertisement_image.size(); i++) {
			ImageView img = new ImageView(this);

			final int ii = i;
			img.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(TodayLuZhouActivity.this, AdvertisementDetailActivity.class);
					intent.putExtra("identity", list_advertisement_image.get(ii).getString("identity")); // 广告信息的id
					intent.putExtra("title", list_advertisement_image.get(ii).getString("title")); // 广告标题

					startActivity(intent);
				}

			});

			img.setTag(Apps.imageUrl() + list_advertisement_image.get(i).getString("image"));
			if (!list_advertisement_image.get(i).getString("image").equals("")) {
				if (!ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl() + list_advertisement_image.get(i).getString("image"), img)) {
					img.setImageResource(R.drawable.no_pic);
				}
			} else {
				img.setImageResource(R.drawable.no_pic);
			}
			img.setScaleType(ScaleType.FIT_XY);
			advPics.add(img);

		}

		return advPics;
	}

	/**
	 * Headline adverts differ from the other tabs only in passing identity alone to
	 * AdvertisementDetailActivity, with no title extra.
	 */
	private List<View> setAdvertisementHeadlinesData() {
		List<View> advPics = new ArrayList<View>();
		for (int i = 0; i < list_advertisement_headlines.size(); i++) {
			ImageView img = new ImageView(this);
			final int ii = i;
			img.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(TodayLuZhouActivity.this, AdvertisementDetailActivity.class).putExtra("identity", list_advertisement_headlines.get(ii).getString("identity")));
				}
			});

			img.setTag(Apps.imageUrl() + list_advertisement_headlines.get(i).getString("image"));
			if (!list_advertisement_headlines.get(i).getString("image").equals("")) {
				if (!ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl() + list_advertisement_headlines.get(i).getString("image"), img)) {
					img.setImageResource(R.drawable.no_pic);
				}
			} else {
				img.setImageResource(R.drawable.no_pic);
			}
			img.setScaleType(ScaleType.FIT_XY);
			advPics.add(img);
		}

		return advPics;
	}

	/**
	 * Same view building as setAdvertisementVideoData, reading the community adverts.
	 */
	private List<View> setAdvertisementCommunityData() {
		List<View> advPics = new ArrayList<View>();
		for (int i = 0; i < list_advertisement_community.size(); i++) {
			ImageView img = new ImageView(this);
			final int ii = i;
			img.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(TodayLuZhouActivity.this, AdvertisementDetailActivity.class);
					intent.putExtra("identity", list_advertisement_community.get(ii).getString("identity")); // 广告信息的id
					intent.putExtra("title", list_advertisement_community.get(ii).getString("title")); // 广告标题

					startActivity(intent);
				}

			});

			img.setTag(Apps.imageUrl() + list_advertisement_community.get(i).getString("image"));
			if (!list_advertisement_community.get(i).getString("image").equals("")) {
				if (!ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl() + list_advertisement_community.get(i).getString("image"), img)) {
					img.setImageResource(R.drawable.no_pic);
				}
			} else {
				img.setImageResource(R.drawable.no_pic);
			}
			img.setScaleType(ScaleType.FIT_XY);
			advPics.add(img);

		}

		return advPics;
	}

	/**
	 * Same view building as setAdvertisementVideoData, reading the prefecture adverts.
	 */
	private List<View> setAdvertisementPrefecturesData() {
		List<View> advPics = new ArrayList<View>();
		for (int i = 0; i < list_advertisement_prefectures.size(); i++) {
			ImageView img = new ImageView(this);

			final int ii = i;
			img.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(TodayLuZhouActivity.this, AdvertisementDetailActivity.class);
					intent.putExtra("identity", list_advertisement_prefectures.get(ii).getString("identity")); // 广告信息的id
					intent.putExtra("title", list_advertisement_prefectures.get(ii).getString("title")); // 广告标题

					startActivity(intent);
				}

			});

			img.setTag(Apps.imageUrl() + list_advertisement_prefectures.get(i).getString("image"));
			if (!list_advertisement_prefectures.get(i).getString("image").equals("")) {
				if (!ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl() + list_advertisement_prefectures.get(i).getString("image"), img)) {
					img.setImageResource(R.drawable.no_pic);
				}
			} else {
				img.setImageResource(R.drawable.no_pic);
			}
			img.setScaleType(ScaleType.FIT_XY);
			advPics.add(img);

		}

		return advPics;
	}

	/**
	 * Hands the five inflated tab pages to LuZhouPageView, which sets up the outer viewpage.
	 * setPageData runs first as the argument, so every per-tab field is assigned by the time this
	 * returns.
	 */
	private void initPage() {
		LuZhouPageView aPage = new LuZhouPageView(viewpage, setPageData(), getApplicationContext());
		aPage.initViewPager();
	}

	/*
	 * 创建各栏目页面并取得其中的控件
	 */
	private List<View> setPageData() {
		// All five pages inflate the same layout, so every lookup below uses the same ids and only
		// the root view decides which tab a field belongs to.
		List<View> advPages = new ArrayList<View>();
		view_headlines = View.inflate(getApplicationContext(), R.layout.activity_tudayluzhou_page, null);
		view_prefectures = View.inflate(getApplicationContext(), R.layout.activity_tudayluzhou_page, null);
		view_community = View.inflate(getApplicationContext(), R.layout.activity_tudayluzhou_page, null);
		view_image = View.inflate(getApplicationContext(), R.layout.activity_tudayluzhou_page, null);
		view_video = View.inflate(getApplicationContext(), R.layout.activity_tudayluzhou_page, null);

		view_headlines_advertisement_layout = (RelativeLayout) view_headlines.findViewById(R.id.view_index_layout);
		view_prefectures_advertisement_layout = (RelativeLayout) view_prefectures.findViewById(R.id.view_index_layout);
		view_community_advertisement_layout = (RelativeLayout) view_community.findViewById(R.id.view_index_layout);
		view_image_advertisement_layout = (RelativeLayout) view_image.findViewById(R.id.view_index_layout);
		view_video_advertisement_layout = (RelativeLayout) view_video.findViewById(R.id.view_index_layout);

		viewpage_advertisement_headlines = (ViewPager) view_headlines.findViewById(R.id.adv_pager);
		viewpage_advertisement_prefectures = (ViewPager) view_prefectures.findViewById(R.id.adv_pager);
		viewpage_advertisement_community = (ViewPager) view_community.findViewById(R.id.adv_pager);
		viewpage_advertisement_image = (ViewPager) view_image.findViewById(R.id.adv_pager);
		viewpage_advertisement_video = (ViewPager) view_video.findViewById(R.id.adv_pager);

		group_advertisement_headlines = (ViewGroup) view_headlines.findViewById(R.id.viewGroup);
		group_advertisement_prefectures = (ViewGroup) view_prefectures.findViewById(R.id.viewGroup);
		group_advertisement_community = (ViewGroup) view_community.findViewById(R.id.viewGroup);
		group_advertisement_image = (ViewGroup) view_image.findViewById(R.id.viewGroup);
		group_advertisement_video = (ViewGroup) view_video.findViewById(R.id.viewGroup);

		listview_headlines = (PullToRefreshScrollView) view_headlines.findViewById(R.id.jinriluzhou_pull);
		listview_prefectures = (PullToRefreshScrollView) view_prefectures.findViewById(R.id.jinriluzhou_pull);
		listview_community = (PullToRefreshScrollView) view_community.findViewById(R.id.jinriluzhou_pull);
		listview_image = (PullToRefreshScrollView) view_image.findViewById(R.id.jinriluzhou_pull);
		listview_video = (PullToRefreshScrollView) view_video.findViewById(R.id.jinriluzhou_pull);

		lin_headlines_item = (LinearLayout) view_headlines.findViewById(R.id.jinriluzhou_item);
		lin_prefectures_item = (LinearLayout) view_prefectures.findViewById(R.id.jinriluzhou_item);
		lin_community_item = (LinearLayout) view_community.findViewById(R.id.jinriluzhou_item);
		lin_image_item = (LinearLayout) view_image.findViewById(R.id.jinriluzhou_item);
		lin_video_item = (LinearLayout) view_video.findViewById(R.id.jinriluzhou_item);

		btn_headlines_more = (Button) view_headlines.findViewById(R.id.jinriluzhou_add_more);
		btn_prefectures_more = (Button) view_prefectures.findViewById(R.id.jinriluzhou_add_more);
		btn_community_more = (Button) view_community.findViewById(R.id.jinriluzhou_add_more);
		btn_image_more = (Button) view_image.findViewById(R.id.jinriluzhou_add_more);
		btn_video_more = (Button) view_video.findViewById(R.id.jinriluzhou_add_more);

		// Insertion order fixes the page indices: 0 headlines, 1 prefectures, 2 community, 3
		// gallery, 4 video. onClick's setCurrentItem calls and onPageSelected's cases rely on
		// them.
		advPages.add(view_headlines);
		advPages.add(view_prefectures);
		advPages.add(view_community);
		advPages.add(view_image);
		advPages.add(view_video);
		return advPages;
	}

	private void findView() {

		// Display width is read before the buttons are bound so each tab button can be given
		// widthPixels / 6; on a 1080-pixel-wide screen that is 180 pixels per button.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		tv_more = (TextView) findViewById(R.id.tv_more);
		tv_more.setOnClickListener(this);

		btn_headlines = (Button) findViewById(R.id.btn_headlines);
		btn_headlines.setWidth(dm.widthPixels / 6);

		btn_prefectures = (Button) findViewById(R.id.btn_prefectures);
		btn_prefectures.setWidth(dm.widthPixels / 6);

		btn_community = (Button) findViewById(R.id.btn_community);
		btn_community.setWidth(dm.widthPixels / 6);
		
		btn_image = (Button) findViewById(R.id.btn_image);
		btn_image.setWidth(dm.widthPixels / 6);
		btn_video = (Button) findViewById(R.id.btn_video);
		btn_video.setWidth(dm.widthPixels / 6);

		// The outer tab pager is found in the activity layout under adv_pager, which is also the
		// id of each tab page's advert pager; setPageData resolves those through each page root
		// instead.
		viewpage = (ViewPager) findViewById(R.id.adv_pager);
		// The page change listener is attached here, before initPage gives the pager its pages.
		viewpage.setOnPageChangeListener(onPageChangeListener);

		btn_headlines.setOnClickListener(this);
		btn_prefectures.setOnClickListener(this);
		btn_community.setOnClickListener(this);
		btn_image.setOnClickListener(this);
		btn_video.setOnClickListener(this);

		// Highlights headlines and sets selectedBtn, matching the headline fetch that onCreate
		// starts.
		changeBtn(R.id.btn_headlines); // 默认选中的Button
	}

	/**
	 * Tab buttons first highlight themselves, which sets selectedBtn, and then move the pager. Any
	 * resulting onPageSelected call sees that button already selected and skips its own load
	 * check, so each tap runs the check once, here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_more:
			// Request code 0 is the value onActivityResult checks before deciding whether to close
			// this screen.
			startActivityForResult(new Intent(TodayLuZhouActivity.this, PersonCenterActivity.class), 0);
			break;
		case R.id.btn_headlines:
			changeBtn(R.id.btn_headlines);
			viewpage.setCurrentItem(0);
			// A tab loads only when both its item and advert lists are empty; a tab that already
			// has data just switches without refetching. Inside, views, the more button and the
			// counter are reset before page 1 is requested.
			if (list_headlines.size() == 0 && list_advertisement_headlines.size() == 0) {
				list_advertisement_headlines.clear();
				viewpage_advertisement_headlines.removeAllViews();
				group_advertisement_headlines.removeAllViews();
				view_headlines_advertisement_layout.setVisibility(View.GONE);
				list_headlines.clear();
				lin_headlines_item.removeAllViews();
				btn_headlines_more.setVisibility(View.GONE);

				page_headlines = 1;
				getHeadlinesList();
			}
			break;

		case R.id.btn_prefectures:
			changeBtn(R.id.btn_prefectures);

			viewpage.setCurrentItem(1);
			if (list_prefectures.size() == 0 && list_advertisement_prefectures.size() == 0) {
				list_advertisement_prefectures.clear();
				viewpage_advertisement_prefectures.removeAllViews();
				group_advertisement_prefectures.removeAllViews();
				view_prefectures_advertisement_layout.setVisibility(View.GONE);
				list_prefectures.clear();
				lin_prefectures_item.removeAllViews();
				btn_prefectures_more.setVisibility(View.GONE);

				page_prefectures = 1;
				getPrefecturesList();
			}
			break;
		case R.id.btn_community:
			changeBtn(R.id.btn_community);

			viewpage.setCurrentItem(2);
			if (list_community.size() == 0 && list_advertisement_community.size() == 0) {
				list_advertisement_community.clear();
				viewpage_advertisement_community.removeAllViews();
				group_advertisement_community.removeAllViews();
				view_community_advertisement_layout.setVisibility(View.GONE);
				list_community.clear();
				lin_community_item.removeAllViews();
				btn_community_more.setVisibility(View.GONE);

				page_community = 1;
				getCommunityList();
			}
			break;
		case R.id.btn_image:
			changeBtn(R.id.btn_image);

			viewpage.setCurrentItem(3);
			if (list_image.size() == 0 && list_advertisement_image.size() == 0) {
				list_advertisement_image.clear();
				viewpage_advertisement_image.removeAllViews();
				group_advertisement_image.removeAllViews();
				view_image_advertisement_layout.setVisibility(View.GONE);
				list_image.clear();
				lin_image_item.removeAllViews();
				btn_image_more.setVisibility(View.GONE);

				page_image = 1;
				getImageList();
			}
			break;

		case R.id.btn_video:
			changeBtn(R.id.btn_video);

			// Index 4 is the video page, the last one added in setPageData.
			viewpage.setCurrentItem(4);
			if (list_video.size() == 0 && list_advertisement_video.size() == 0) {
				list_advertisement_video.clear();
				viewpage_advertisement_video.removeAllViews();
				group_advertisement_video.removeAllViews();
				view_video_advertisement_layout.setVisibility(View.GONE);
				list_video.clear();
				lin_video_item.removeAllViews();
				btn_video_more.setVisibility(View.GONE);

				page_video = 1;
				getVideoList();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Resets all five buttons to the classtitle background and xiabu text colour, then gives only
	 * the matching one the title_shape background and top_line text and records it in selectedBtn.
	 * An id that matches no tab leaves every button unselected and selectedBtn unchanged.
	 */
	private void changeBtn(int btnR) {
		btn_headlines.setBackgroundColor(getResources().getColor(R.color.classtitle));
		btn_prefectures.setBackgroundColor(getResources().getColor(R.color.classtitle));
		btn_community.setBackgroundColor(getResources().getColor(R.color.classtitle));
		btn_image.setBackgroundColor(getResources().getColor(R.color.classtitle));
		btn_video.setBackgroundColor(getResources().getColor(R.color.classtitle));

		btn_headlines.setTextColor(getResources().getColor(R.color.xiabu));
		btn_prefectures.setTextColor(getResources().getColor(R.color.xiabu));
		btn_community.setTextColor(getResources().getColor(R.color.xiabu));
		btn_image.setTextColor(getResources().getColor(R.color.xiabu));
		btn_video.setTextColor(getResources().getColor(R.color.xiabu));

		switch (btnR) {
		case R.id.btn_headlines:
			selectedBtn = R.id.btn_headlines;
			btn_headlines.setBackgroundResource(R.drawable.title_shape);
			btn_headlines.setTextColor(getResources().getColor(R.color.top_line));
			break;
		case R.id.btn_prefectures:
			selectedBtn = R.id.btn_prefectures;
			btn_prefectures.setBackgroundResource(R.drawable.title_shape);
			btn_prefectures.setTextColor(getResources().getColor(R.color.top_line));
			break;
		case R.id.btn_community:
			selectedBtn = R.id.btn_community;
			btn_community.setBackgroundResource(R.drawable.title_shape);
			btn_community.setTextColor(getResources().getColor(R.color.top_line));
			break;
		case R.id.btn_image:
			selectedBtn = R.id.btn_image;
			btn_image.setBackgroundResource(R.drawable.title_shape);
			btn_image.setTextColor(getResources().getColor(R.color.top_line));
			break;
		case R.id.btn_video:
			selectedBtn = R.id.btn_video;
			btn_video.setBackgroundResource(R.drawable.title_shape);
			btn_video.setTextColor(getResources().getColor(R.color.top_line));
			break;

		default:
			break;
		}

	}

	/**
	 * Keeps the tab buttons in step with swipes. For a page whose button is not already selected,
	 * it highlights that button and, if both of the tab's lists are empty, resets the tab and
	 * loads page 1, the same check onClick runs.
	 */
	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			// 切换到某页时选中对应Button，该页尚无数据则加载
			switch (arg0) {
			case 0:
				// The selectedBtn guard skips pages reached by tapping a tab, since onClick has
				// already highlighted and loaded them. For example, tapping btn_image sets
				// selectedBtn before setCurrentItem(3), so case 3 then does nothing.
				if (selectedBtn != R.id.btn_headlines) {
					changeBtn(R.id.btn_headlines);
					if (list_headlines.size() == 0 && list_advertisement_headlines.size() == 0) {
						list_advertisement_headlines.clear();
						viewpage_advertisement_headlines.removeAllViews();
						group_advertisement_headlines.removeAllViews();
						view_headlines_advertisement_layout.setVisibility(View.GONE);
						list_headlines.clear();
						lin_headlines_item.removeAllViews();
						btn_headlines_more.setVisibility(View.GONE);

						page_headlines = 1;
						getHeadlinesList();
					}
				}
				break;
			// Cases 1 to 4 follow case 0 for the prefecture, community, gallery and video tabs,
			// each on its own fields.
			case 1:
				if (selectedBtn != R.id.btn_prefectures) {
					changeBtn(R.id.btn_prefectures);
					if (list_prefectures.size() == 0 && list_advertisement_prefectures.size() == 0) {
						list_advertisement_prefectures.clear();
						viewpage_advertisement_prefectures.removeAllViews();
						group_advertisement_prefectures.removeAllViews();
						view_prefectures_advertisement_layout.setVisibility(View.GONE);
						list_prefectures.clear();
						lin_prefectures_item.removeAllViews();
						btn_prefectures_more.setVisibility(View.GONE);

						page_prefectures = 1;
						getPrefecturesList();
					}
				}
				break;
			case 2:
				if (selectedBtn != R.id.btn_community) {
					changeBtn(R.id.btn_community);
					if (list_community.size() == 0 && list_advertisement_community.size() == 0) {
						list_advertisement_community.clear();
						viewpage_advertisement_community.removeAllViews();
						group_advertisement_community.removeAllViews();
						view_community_advertisement_layout.setVisibility(View.GONE);
						list_community.clear();
						lin_community_item.removeAllViews();
						btn_community_more.setVisibility(View.GONE);

						page_community = 1;
						getCommunityList();
					}
				}
				break;
			case 3:
				if (selectedBtn != R.id.btn_image) {
					changeBtn(R.id.btn_image);
					if (list_image.size() == 0 && list_advertisement_image.size() == 0) {
						list_advertisement_image.clear();
						viewpage_advertisement_image.removeAllViews();
						group_advertisement_image.removeAllViews();
						view_image_advertisement_layout.setVisibility(View.GONE);
						list_image.clear();
						lin_image_item.removeAllViews();
						btn_image_more.setVisibility(View.GONE);

						page_image = 1;
						getImageList();
					}
				}
				break;
			case 4:
				if (selectedBtn != R.id.btn_video) {
					changeBtn(R.id.btn_video);
					if (list_video.size() == 0 && list_advertisement_video.size() == 0) {
						list_advertisement_video.clear();
						viewpage_advertisement_video.removeAllViews();
						group_advertisement_video.removeAllViews();
						view_video_advertisement_layout.setVisibility(View.GONE);
						list_video.clear();
						lin_video_item.removeAllViews();
						btn_video_more.setVisibility(View.GONE);

						page_video = 1;
						getVideoList();
					}
				}
				break;
			default:
				break;
			}
		}

		// Scroll progress and scroll state changes are ignored; only the final page selection
		// matters.
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * When the screen started from tv_more with request code 0 returns result code 2, this
	 * activity closes too through onBackPressed; any other code leaves it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (resultCode == 2) {
				onBackPressed();
			}
		}
	}

}
