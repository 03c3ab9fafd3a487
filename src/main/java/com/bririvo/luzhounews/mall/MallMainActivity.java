/*
 * Builds the mall home screen from a single JSON request and rebuilds every section each time that
 * request succeeds. getMallMessage fetches the payload, fills the shared lists and then hands off
 * to the init methods. Those methods fill the banner carousel, the eight menu squares, a
 * countdown, the merchant banners, the points items and a two-column goods grid. Each image is
 * looked up as a file named by toMd5 under Common.IMAGEURL and decoded if present; otherwise it is
 * requested through ImageUtil.IMAGE_SD_CACHE. A pull-down refresh repeats the fetch, and the
 * countdown's handler and runnable are shared by the fetch callback and onDestroy.
 */
package com.bririvo.luzhounews.mall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.geren.PersonCenterActivity;
import com.bririvo.luzhounews.jinriluzhou.NewsDetailActivity;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.luzhounews.util.ResizableImageView;
import com.bririvo.luzhounews.util.SquareImageView;
import com.bririvo.luzhounews.util.SquareLayout;
import com.bririvo.util.PathMap;
import com.bririvo.widget.VTPageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.nutz.lang.Files;
import org.nutz.lang.Lang;

/**
 * 商城主页
 */
public class MallMainActivity extends BaseActivity implements OnClickListener {
	/**
	 * Fixed slots for menu entries 0 to 7, chosen by list index in initMenu; menu entries past the
	 * eighth have no slot and are not shown.
	 */
	private TextView tv_square_1, tv_square_2, tv_square_3, tv_square_4,
			tv_square_5, tv_square_6, tv_square_7, tv_square_8;
	private ImageView image_square_1, image_square_2, image_square_3,
			image_square_4, image_square_5, image_square_6, image_square_7,
			image_square_8;
	private EditText edit_search;
	private ImageView img_search;
	private LinearLayout lin_person, lin_order, lin_scroll_mall, lin_integral,
			lin_advertisement, lin_goods_left, lin_goods_right;
	private SquareLayout lin_square_1, lin_square_2, lin_square_3,
			lin_square_4, lin_square_5, lin_square_6, lin_square_7,
			lin_square_8;
	private SquareLayout lin_discount, lin_advertisement_1;
	private ImageView img_discount, img_advertisement_1;
	private ImageButton img_home;
	private ViewPager adv_pager;
	private ViewGroup viewGroup;
	private PullToRefreshScrollView scroll_mall;
	/**
	 * Read in onClick to decide whether the order button opens the order list or the login check.
	 */
	private SharedPreferences preferences;
	// viewpager
	private List<PathMap> list_page = new ArrayList<PathMap>();
	// 菜单列表
	private List<PathMap> menulist = new ArrayList<PathMap>();
	// 团购列表
	private List<PathMap> list_goods = new ArrayList<PathMap>();
	/**
	 * Tens and units digits of the countdown, written by setTimer.
	 */
	private TextView tv_hour_1, tv_hour_2, tv_min_1, tv_min_2, tv_second_1,
			tv_second_2;
	/**
	 * Remaining countdown time, parsed from the server's Spree time and decremented once per tick
	 * by ComputeTime.
	 */
	private int mhour, mmin, msecond;
	/**
	 * Posts the countdown runnable every second; the same handler cancels it on a new fetch and in
	 * onDestroy.
	 */
	private Handler handler = new Handler();
	// 商家列表
	private List<PathMap> list_merchant = new ArrayList<PathMap>();
	// 积分商城列表
	private List<PathMap> list_integral = new ArrayList<PathMap>();
	/**
	 * Colon-separated hour, minute and second strings; initCountDown parses indices 0 to 2, so the
	 * server value must have three integer parts.
	 */
	private String[] time;
	/**
	 * Set by initCountDown on each successful fetch, so it stays null until the first success.
	 */
	private Runnable runnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findView looks up its views, and findView must run before
		// getMallMessage because the response callback writes into those views.
		setContentView(R.layout.activity_mall_main);
		findView();
		getMallMessage();

	}

	/**
	 * Loads the whole home page in one GET; the same method serves the first load and every
	 * pull-down refresh.
	 */
	private void getMallMessage() {
		HttpKit.create().get(this,
				"/ShoppingMall/Merchant/index/alt/json/version/1.2", null,
				new HttpPathMapResp() {

					@Override
					public void success(PathMap success) {
						// Everything built by a previous response is cleared first, so a refresh
						// replaces the sections instead of appending duplicate items.
						list_page.clear();
						menulist.clear();
						time = new String[3];
						// Stops the old countdown before a new one starts; two live runnables
						// would both decrement the same counters and make the clock run twice as
						// fast.
						handler.removeCallbacks(runnable);
						list_merchant.clear();
						list_integral.clear();
						list_goods.clear();
						// Only the containers that receive new child views are emptied; the fixed
						// squares, first banner and discount image are overwritten in place.
						lin_advertisement.removeAllViews();
						lin_integral.removeAllViews();
						lin_goods_left.removeAllViews();
						lin_goods_right.removeAllViews();

						// Ends the pull-to-refresh indicator on success as well as on failure, so
						// the spinner never stays up.
						scroll_mall.onRefreshComplete();
						lin_scroll_mall.setVisibility(View.VISIBLE);

						// The payload is expected under show_data, with keys Advert, menu, Spree
						// (time and image), merchant_join, merchant_goods and integral.
						PathMap showData = success.getPathMap("show_data");
						list_page.addAll(showData.getList("Advert", PathMap.class));
						menulist.addAll(showData.getList("menu", PathMap.class));
						time = showData.getPathMap("Spree").getString("time")
								.trim().split(":");
						list_merchant.addAll(showData.getList("merchant_join",
								PathMap.class));
						list_goods.addAll(showData.getList("merchant_goods",
								PathMap.class));
						list_integral.addAll(showData.getList("integral",
								PathMap.class));
						// The init calls run only after all the lists are filled, and
						// initCountDown depends on time having been split just above.
						initPage();
						initMenu();
						initCountDown(showData.getPathMap("Spree").getString(
								"image"));
						initMerchant();
						initIntegral();
						initGoods();

					}

					@Override
					public void fail(HttpError fail) {
						Toast.makeText(MallMainActivity.this,
								fail.getMessage(), Toast.LENGTH_SHORT).show();

						scroll_mall.onRefreshComplete();
						// On failure the whole content area is hidden, leaving only the toast with
						// the error message.
						lin_scroll_mall.setVisibility(View.GONE);

					}
				});

	}

	// 积分商城
	private void initIntegral() {
		// Adds one resizable image per points-mall item to lin_integral; tapping an item opens
		// MallVoteListActivity with its title and identity.
		for (int i = 0; i < list_integral.size(); i++) {
			// The index is captured for the listener, which reads the list at tap time rather than
			// copying the values now.
			final int position = i;
			String imageurl = Apps.imageUrl()
					+ list_integral.get(i).getString("thumbnail");
			// Cached images are stored under a name built from the full URL by toMd5, so the same
			// URL always maps to the same file.
			File imageFile = new File(Common.IMAGEURL + toMd5(imageurl));
			ResizableImageView resizableImageView = new ResizableImageView(
					getApplicationContext());
			if (imageFile.exists()) {
				resizableImageView.setImageBitmap(BitmapFactory
						.decodeFile(imageFile.getAbsolutePath()));
			} else {
				// Without a cached file the URL is stored as the view's tag before the cache call
				// receives the same view.
				resizableImageView.setTag(imageurl);
				ImageUtil.IMAGE_SD_CACHE.get(imageurl, resizableImageView);
			}
			resizableImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("title",
							list_integral.get(position).getString("title"));
					bundle.putString("identity",
							list_integral.get(position).getString("identity"));
					startActivity(new Intent(MallMainActivity.this,
							MallVoteListActivity.class).putExtras(bundle));

				}
			});
			lin_integral.addView(resizableImageView);
		}
	}

	// 商家
	private void initMerchant() {
		// Entry 0 fills the fixed banner lin_advertisement_1; later entries become new image views
		// appended to lin_advertisement.
		for (int i = 0; i < list_merchant.size(); i++) {
			final int position = i;
			String imageurl = Apps.imageUrl()
					+ list_merchant.get(i).getString("thumbnail");
			File imageFile = new File(Common.IMAGEURL + toMd5(imageurl));
			if (i == 0) {
				if (imageFile.exists()) {
					img_advertisement_1.setImageBitmap(BitmapFactory
							.decodeFile(imageFile.getAbsolutePath()));
				} else {
					img_advertisement_1.setTag(imageurl);
					ImageUtil.IMAGE_SD_CACHE.get(imageurl, img_advertisement_1);
				}
				// The listener goes on the surrounding layout, so the whole banner area is
				// tappable, not only the image.
				lin_advertisement_1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// Type both or mylist opens the merchant's goods list, url opens a web
						// page with its title and URL, and any other type only shows the
						// in-development toast.
						if (list_merchant.get(position).getString("type")
								.equals("both")
								|| list_merchant.get(position)
										.getString("type").equals("mylist")) {
							bundle.putString(
									"merchant_identity",
									list_merchant.get(position).getString(
											"identity"));
							bundle.putBoolean("push", false);
							startActivity(new Intent(MallMainActivity.this,
									MallGoodsListActivity.class).putExtras(
									bundle));
						} else {
							if (list_merchant.get(position).getString("type")
									.equals("url")) {
								bundle.putString(
										"title",
										list_merchant.get(position).getString(
												"title"));
								bundle.putString(
										"url",
										list_merchant.get(position).getString(
												"url"));
								startActivity(new Intent(MallMainActivity.this,
										MallWebActivty.class).putExtras(bundle));
							} else {
								Toast.makeText(MallMainActivity.this, "开发中...",
										Toast.LENGTH_SHORT).show();
							}
						}

					}

				});
			} else {

				// Same dispatch as the first banner, applied to each extra merchant image.
				ResizableImageView resizableImageView = new ResizableImageView(
						getApplicationContext());
				if (imageFile.exists()) {
					resizableImageView.setImageBitmap(BitmapFactory
							.decodeFile(imageFile.getAbsolutePath()));
				} else {
					resizableImageView.setTag(imageurl);
					ImageUtil.IMAGE_SD_CACHE.get(imageurl, resizableImageView);
				}
				resizableImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						if (list_merchant.get(position).getString("type")
								.equals("both")
								|| list_merchant.get(position)
										.getString("type").equals("mylist")) {
							bundle.putString(
									"merchant_identity",
									list_merchant.get(position).getString(
											"identity"));
							bundle.putBoolean("push", false);
							startActivity(new Intent(MallMainActivity.this,
									MallGoodsListActivity.class).putExtras(
									bundle));
						} else {
							if (list_merchant.get(position).getString("type")
									.equals("url")) {
								bundle.putString(
										"title",
										list_merchant.get(position).getString(
												"title"));
								bundle.putString(
										"url",
										list_merchant.get(position).getString(
												"url"));
								startActivity(new Intent(MallMainActivity.this,
										MallWebActivty.class).putExtras(bundle));
							} else {
								Toast.makeText(MallMainActivity.this, "开发中...",
										Toast.LENGTH_SHORT).show();
							}
						}

					}
				});
				lin_advertisement.addView(resizableImageView);
			}
		}
	}

	// 菜单
	private void initMenu() {
		// Maps each menu entry by index to one of eight fixed squares, setting its image and
		// title; indices 8 and up fall to the default branches and are ignored.
		for (int i = 0; i < menulist.size(); i++) {
			String imageurl = Apps.imageUrl()
					+ menulist.get(i).getString("thumbnail");
			File imageFile = new File(Common.IMAGEURL + toMd5(imageurl));
			// The cached file and the download path both target the same square for a given index,
			// so only the image source differs between the two switches.
			if (imageFile.exists()) {
				switch (i) {
				case 0:
					image_square_1.setImageBitmap(BitmapFactory
							.decodeFile(imageFile.getAbsolutePath()));
					break;
				case 1:
					image_square_2.setImageBitmap(BitmapFactory
							.decodeFile(imageFile.getAbsolutePath()));
					break;
				case 2:
					image_square_3.setImageBitmap(BitmapFactory
							.decodeFile(imageFile.getAbsolutePath()));
					break;
				case 3:
					image_square_4.setImageBitmap(BitmapFactory
							.decodeFile(imageFile.getAbsolutePath()));
					break;
				case 4:
					image_square_5.setImageBitmap(BitmapFactory
							.decodeFile(imageFile.getAbsolutePath()));
					break;
				case 5:
					image_square_6.setImageBitmap(BitmapFactory
							.decodeFile(imageFile.getAbsolutePath()));
					break;
				case 6:
					image_square_7.setImageBitmap(BitmapFactory
							.decodeFile(imageFile.getAbsolutePath()));
					break;
				case 7:
					image_square_8.setImageBitmap(BitmapFactory
							.decodeFile(imageFile.getAbsolutePath()));
					break;
				default:
					break;
				}
			} else {
				switch (i) {
				case 0:
					image_square_1.setTag(imageurl);
					ImageUtil.IMAGE_SD_CACHE.get(imageurl, image_square_1);
					break;
				case 1:
					image_square_2.setTag(imageurl);
					ImageUtil.IMAGE_SD_CACHE.get(imageurl, image_square_2);
					break;
				case 2:
					image_square_3.setTag(imageurl);
					ImageUtil.IMAGE_SD_CACHE.get(imageurl, image_square_3);
					break;
				case 3:
					image_square_4.setTag(imageurl);
					ImageUtil.IMAGE_SD_CACHE.get(imageurl, image_square_4);
					break;
				case 4:
					image_square_5.setTag(imageurl);
					ImageUtil.IMAGE_SD_CACHE.get(imageurl, image_square_5);
					break;
				case 5:
					image_square_6.setTag(imageurl);
					ImageUtil.IMAGE_SD_CACHE.get(imageurl, image_square_6);
					break;
				case 6:
					image_square_7.setTag(imageurl);
					ImageUtil.IMAGE_SD_CACHE.get(imageurl, image_square_7);
					break;
				case 7:
					image_square_8.setTag(imageurl);
					ImageUtil.IMAGE_SD_CACHE.get(imageurl, image_square_8);
					break;
				default:
					break;
				}

			}
			// The title is set whatever the image source is.
			switch (i) {
			case 0:
				tv_square_1.setText(menulist.get(i).getString("title"));
				break;
			case 1:
				tv_square_2.setText(menulist.get(i).getString("title"));
				break;
			case 2:
				tv_square_3.setText(menulist.get(i).getString("title"));
				break;
			case 3:
				tv_square_4.setText(menulist.get(i).getString("title"));
				break;
			case 4:
				tv_square_5.setText(menulist.get(i).getString("title"));
				break;
			case 5:
				tv_square_6.setText(menulist.get(i).getString("title"));
				break;
			case 6:
				tv_square_7.setText(menulist.get(i).getString("title"));
				break;
			case 7:
				tv_square_8.setText(menulist.get(i).getString("title"));
				break;
			default:
				break;
			}
			// All eight squares get a listener on every pass, even those without a menu entry;
			// with an empty menu the loop never runs and no square is clickable. With five
			// entries, squares 6 to 8 stay clickable but goActivity returns early for them.
			lin_square_1.setOnClickListener(this);
			lin_square_2.setOnClickListener(this);
			lin_square_3.setOnClickListener(this);
			lin_square_4.setOnClickListener(this);
			lin_square_5.setOnClickListener(this);
			lin_square_6.setOnClickListener(this);
			lin_square_7.setOnClickListener(this);
			lin_square_8.setOnClickListener(this);
		}

	}

	// 在线抢优惠
	private void initCountDown(String image) {
		// Loads the discount banner image and then starts the countdown from the server's
		// remaining time.
		String imageurl = Apps.imageUrl() + image;
		File imageFile = new File(Common.IMAGEURL + toMd5(imageurl));
		if (imageFile.exists()) {
			img_discount.setImageBitmap(BitmapFactory.decodeFile(imageFile
					.getAbsolutePath()));
		} else {
			img_discount.setTag(imageurl);
			ImageUtil.IMAGE_SD_CACHE.get(imageurl, img_discount);
		}

		// For example "02:30:05" gives 2, 30 and 5. Only the whole string is trimmed, so each part
		// must already be a bare integer.
		mhour = Integer.parseInt(time[0]);
		mmin = Integer.parseInt(time[1]);
		msecond = Integer.parseInt(time[2]);
		// Each tick decrements once and schedules the next tick one second later while any counter
		// is still nonzero, so the chain stops by itself at zero.
		runnable = new Runnable() {

			@Override
			public void run() {
				ComputeTime();
				if (mhour != 0 || mmin != 0 || msecond != 0) {
					handler.postDelayed(this, 1000);
				}
			}
		};
		// The first tick runs immediately. "00:00:01" therefore shows 00:00:00 at once with no
		// repost, and "00:00:00" never calls setTimer, so the digits keep whatever they showed
		// before.
		runnable.run();
	}

	/**
	 * Counts down one second with borrowing. From 1:00:00, seconds go to -1, so minutes drop to -1
	 * and seconds become 59; minutes then wrap to 59 and hours drop to 0, giving 0:59:59.
	 */
	private void ComputeTime() {
		// Does nothing once every counter is zero, so the display is not updated again after
		// reaching 00:00:00.
		if (mhour > 0 || mmin > 0 || msecond > 0) {
			msecond--;
			if (msecond < 0) {
				mmin--;
				msecond = 59;
				if (mmin < 0) {
					mmin = 59;
					mhour--;
				}
			}
			setTimer(mhour, mmin, msecond);
		}

	}

	/**
	 * Splits each value into tens and units by integer division and remainder. For example 7 shows
	 * 0 and 7, while 123 hours shows 12 and 3, because only two digit views exist.
	 */
	private void setTimer(int hour, int min, int second) {
		tv_hour_1.setText(hour / 10 + "");
		tv_hour_2.setText(hour % 10 + "");
		tv_min_1.setText(min / 10 + "");
		tv_min_2.setText(min % 10 + "");
		tv_second_1.setText(second / 10 + "");
		tv_second_2.setText(second % 10 + "");
	}

	// 品牌团购
	private void initGoods() {
		// Inflates one card per group-buy item and alternates columns by index parity: items 0, 2
		// and 4 go left, and items 1 and 3 go right.
		for (int i = 0; i < list_goods.size(); i++) {
			final int position = i;
			View view = View.inflate(getApplicationContext(),
					R.layout.activity_goods_item, null);
			SquareImageView img_goods_item = (SquareImageView) view
					.findViewById(R.id.img_goods_item);
			TextView tv_goods_item = (TextView) view
					.findViewById(R.id.tv_goods_item);
			TextView tv_goodsprice_item = (TextView) view
					.findViewById(R.id.tv_goodsprice_item);
			String imageurl = Apps.imageUrl()
					+ list_goods.get(i).getString("thumbnail");
			File imageFile = new File(Common.IMAGEURL + toMd5(imageurl));
			if (imageFile.exists()) {
				img_goods_item.setImageBitmap(BitmapFactory
						.decodeFile(imageFile.getAbsolutePath()));
			} else {
				img_goods_item.setTag(imageurl);
				// When the cache call returns false, the no_pic placeholder is shown.
				if (!ImageUtil.IMAGE_SD_CACHE.get(imageurl, img_goods_item)) {
					img_goods_item.setImageResource(R.drawable.no_pic);
				}
			}
			tv_goods_item.setText(list_goods.get(i).getString("title"));
			// The price string is shown as the server sent it, prefixed with the yuan sign.
			tv_goodsprice_item
					.setText("￥"
							+ list_goods.get(i).getString("current_price")
									);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens goods detail with push false, type 1 and the item identity, the same
					// extras a shopping_cp carousel banner sends.
					Bundle bundle_temp = new Bundle();
					bundle_temp.putBoolean("push", false);
					bundle_temp.putInt("type", 1);
					bundle_temp.putString("identity", list_goods.get(position)
							.getString("identity"));
					startActivity(new Intent(MallMainActivity.this,
							MallGoodsDetailActivity.class)
							.putExtras(bundle_temp));

				}
			});
			if (i % 2 == 0) {
				lin_goods_left.addView(view);
			} else {
				lin_goods_right.addView(view);
			}
		}
	}

	// 网络轮播大图
	private void initPage() {
		// A new pager helper is built on each successful fetch from freshly made views for the
		// current list_page.
		VTPageView aPage = new VTPageView(adv_pager, viewGroup,
				setPageData(), getApplicationContext());
		aPage.initViewPager();
	}

	/**
	 * Builds one full-size image per carousel entry, with a click action chosen by its opentype.
	 */
	private List<View> setPageData() {
		List<View> advPics = new ArrayList<View>();
		for (int i = 0; i < list_page.size(); i++) {
			final int position = i;
			ImageView img = new ImageView(this);
			String imageurl = Apps.imageUrl()
					+ list_page.get(i).getString("thumbnail");
			File imageFile = new File(Common.IMAGEURL + toMd5(imageurl));
			if (imageFile.exists()) {
				img.setImageBitmap(BitmapFactory.decodeFile(imageFile
						.getAbsolutePath()));
			} else {
				img.setTag(imageurl);
				if (!ImageUtil.IMAGE_SD_CACHE.get(imageurl, img)) {
					img.setImageResource(R.drawable.no_pic);
				}
			}
			// FIT_XY stretches each banner to fill the pager slot regardless of the image's aspect
			// ratio.
			img.setScaleType(ScaleType.FIT_XY);
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Most types pass open_newsid as the identity. indata and unknown types use
					// identity, urldata uses outurl, and newsid passes it as id with no push flag.
					String opentype = list_page.get(position).getString(
							"opentype");
					Bundle bundle_temp = new Bundle();
					if (opentype.equals("shopping_sj")) {
						bundle_temp.putBoolean("push", false);
						bundle_temp.putString("identity", list_page.get(
								position).getString("open_newsid"));
						startActivity(new Intent(MallMainActivity.this,
								MallDetailActivity.class).putExtras(bundle_temp));

					} else if (opentype.equals("shopping_cp")) {
						bundle_temp.putBoolean("push", false);
						bundle_temp.putInt("type", 1);
						bundle_temp.putString("identity", list_page.get(
								position).getString("open_newsid"));
						startActivity(new Intent(MallMainActivity.this,
								MallGoodsDetailActivity.class)
								.putExtras(bundle_temp));

					} else if (opentype.equals("shopping_zlsj")) {
						bundle_temp.putString("merchant_identity", list_page
								.get(position).getString("open_newsid"));
						bundle_temp.putBoolean("push", false);
						startActivity(new Intent(MallMainActivity.this,
								MallGoodsListActivity.class).putExtras(bundle_temp));

					} else if (opentype.equals("shopping_tp")) {
						bundle_temp.putBoolean("push", false);
						bundle_temp.putString("title", list_page.get(position)
								.getString("title"));
						bundle_temp.putString("identity", list_page
								.get(position).getString("open_newsid"));
						startActivity(new Intent(MallMainActivity.this,
								MallVoteWebActivty.class).putExtras(bundle_temp));

					} else if (opentype.equals("shopping_qg")) {
						bundle_temp.putString("title", "在线抢优惠");
						bundle_temp.putBoolean("push", false);
						startActivity(new Intent(MallMainActivity.this,
								MallDiscountListActivity.class).putExtras(bundle_temp));

					} else if (opentype.equals("indata")) {
						bundle_temp.putBoolean("push", false);
						bundle_temp.putString("identity",
								list_page.get(position).getString("identity"));
						startActivity(new Intent(MallMainActivity.this,
								MallAdvertisementActivity.class).putExtras(bundle_temp));

					} else if (opentype.equals("urldata")) {
						bundle_temp.putString("title",
								list_page.get(position).getString("title"));
						bundle_temp.putString("url",
								list_page.get(position).getString("outurl"));
						startActivity(new Intent(MallMainActivity.this,
								MallWebActivty.class).putExtras(bundle_temp));

					} else if (opentype.equals("newsid")) {
						bundle_temp.putString("id",
								list_page.get(position).getString("open_newsid"));
						startActivity(new Intent(MallMainActivity.this,
								NewsDetailActivity.class).putExtras(bundle_temp));

					} else {
						bundle_temp.putBoolean("push", false);
						bundle_temp.putString("identity",
								list_page.get(position).getString("identity"));
						startActivity(new Intent(MallMainActivity.this,
								MallAdvertisementActivity.class).putExtras(bundle_temp));
					}
				}
			});
			advPics.add(img);
		}
		return advPics;
	}

	/**
	 * Binds the fixed views and their listeners; the menu squares get their listeners later in
	 * initMenu, once data has arrived.
	 */
	private void findView() {
		// Loaded once here and used later by the order button's login check.
		preferences = Common.getSharedPreferences(getApplicationContext());
		lin_person = (LinearLayout) findViewById(R.id.lin_person);
		lin_person.setOnClickListener(this);
		lin_order = (LinearLayout) findViewById(R.id.lin_order);
		lin_order.setOnClickListener(this);
		edit_search = (EditText) findViewById(R.id.edit_search);
		edit_search.setOnEditorActionListener(editorActionListener);
		img_search = (ImageView) findViewById(R.id.img_search);
		img_search.setOnClickListener(this);
		scroll_mall = (PullToRefreshScrollView) findViewById(R.id.scroll_mall);
		lin_scroll_mall = (LinearLayout) findViewById(R.id.lin_scroll_mall);
		adv_pager = (ViewPager) findViewById(R.id.adv_pager);
		viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
		lin_square_1 = (SquareLayout) findViewById(R.id.lin_square_1);
		image_square_1 = (ImageView) findViewById(R.id.img_square_1);
		tv_square_1 = (TextView) findViewById(R.id.tv_square_1);
		lin_square_2 = (SquareLayout) findViewById(R.id.lin_square_2);
		image_square_2 = (ImageView) findViewById(R.id.img_square_2);
		tv_square_2 = (TextView) findViewById(R.id.tv_square_2);
		lin_square_3 = (SquareLayout) findViewById(R.id.lin_square_3);
		image_square_3 = (ImageView) findViewById(R.id.img_square_3);
		tv_square_3 = (TextView) findViewById(R.id.tv_square_3);
		lin_square_4 = (SquareLayout) findViewById(R.id.lin_square_4);
		image_square_4 = (ImageView) findViewById(R.id.img_square_4);
		tv_square_4 = (TextView) findViewById(R.id.tv_square_4);
		lin_square_5 = (SquareLayout) findViewById(R.id.lin_square_5);
		image_square_5 = (ImageView) findViewById(R.id.img_square_5);
		tv_square_5 = (TextView) findViewById(R.id.tv_square_5);
		lin_square_6 = (SquareLayout) findViewById(R.id.lin_square_6);
		image_square_6 = (ImageView) findViewById(R.id.img_square_6);
		tv_square_6 = (TextView) findViewById(R.id.tv_square_6);
		lin_square_7 = (SquareLayout) findViewById(R.id.lin_square_7);
		image_square_7 = (ImageView) findViewById(R.id.img_square_7);
		tv_square_7 = (TextView) findViewById(R.id.tv_square_7);
		lin_square_8 = (SquareLayout) findViewById(R.id.lin_square_8);
		image_square_8 = (ImageView) findViewById(R.id.img_square_8);
		tv_square_8 = (TextView) findViewById(R.id.tv_square_8);
		lin_discount = (SquareLayout) findViewById(R.id.lin_discount);
		lin_discount.setOnClickListener(this);
		tv_hour_1 = (TextView) findViewById(R.id.tv_hour_1);
		tv_hour_2 = (TextView) findViewById(R.id.tv_hour_2);
		tv_min_1 = (TextView) findViewById(R.id.tv_min_1);
		tv_min_2 = (TextView) findViewById(R.id.tv_min_2);
		tv_second_1 = (TextView) findViewById(R.id.tv_second_1);
		tv_second_2 = (TextView) findViewById(R.id.tv_second_2);
		img_discount = (ImageView) findViewById(R.id.img_discount);
		lin_advertisement_1 = (SquareLayout) findViewById(R.id.lin_advertisement_1);
		img_advertisement_1 = (ImageView) findViewById(R.id.img_advertisement_1);
		lin_advertisement = (LinearLayout) findViewById(R.id.lin_advertisement);
		lin_integral = (LinearLayout) findViewById(R.id.lin_integral);
		lin_goods_left = (LinearLayout) findViewById(R.id.lin_goods_left);
		lin_goods_right = (LinearLayout) findViewById(R.id.lin_goods_right);
		img_home = (ImageButton) findViewById(R.id.img_home);
		img_home.setOnClickListener(this);
		// Only the pull-down gesture reloads the page; pull-up is accepted and does nothing.
		scroll_mall
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						getMallMessage();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

					}
				});

	}

	/**
	 * Handles the keyboard's search key: a non-blank trimmed keyword opens MallListActivity titled
	 * as search results.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			//输入法的搜索键
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				if (!edit_search.getText().toString().trim().equals("")) {
					// 跳转到搜索页面
					Bundle bundle = new Bundle();
					bundle.putString("title", "搜索结果");
					bundle.putString("keyword", edit_search.getText().toString()
							.trim());
					startActivity(new Intent(MallMainActivity.this,
							MallListActivity.class).putExtras(bundle));
				}
				
				// The search action is consumed even when the text is blank, so a blank search
				// does nothing; other editor actions return false for default handling.
				return true;
			}
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		// Dispatches taps on the fixed buttons and the eight menu squares; squares map to menu
		// indices 0 to 7.
		switch (v.getId()) {
		case R.id.lin_discount:
			// 在线抢优惠
			Bundle bundle = new Bundle();
			bundle.putString("title", "在线抢优惠");
			bundle.putBoolean("push", false);
			startActivity(new Intent(MallMainActivity.this,
					MallDiscountListActivity.class).putExtras(bundle));
			break;
		case R.id.img_home:
			// 返回
			onBackPressed();
			break;
		case R.id.lin_person:
			// 个人信息
			startActivity(new Intent(MallMainActivity.this,
					PersonCenterActivity.class));
			break;
		case R.id.img_search:
			// 商品搜索
			if (!edit_search.getText().toString().trim().equals("")) {
				// 跳转到搜索页面
				Bundle bundle_search = new Bundle();
				bundle_search.putString("title", "搜索结果");
				bundle_search.putString("keyword", edit_search.getText()
						.toString().trim());
				startActivity(new Intent(MallMainActivity.this,
						MallListActivity.class).putExtras(bundle_search));
			}
			break;
		case R.id.lin_order:
			// 我的订单

			if (preferences.getBoolean("_LOGON_STATUS", false)) {
				startActivity(new Intent(MallMainActivity.this,
						MallOrderListActivity.class));
			} else {
				startActivity(new Intent(MallMainActivity.this,
						CheckLoginActivity.class));
			}
			break;
		case R.id.lin_square_1:
			goActivity(0);
			break;
		case R.id.lin_square_2:
			goActivity(1);
			break;
		case R.id.lin_square_3:
			goActivity(2);
			break;
		case R.id.lin_square_4:
			goActivity(3);
			break;
		case R.id.lin_square_5:
			goActivity(4);
			break;
		case R.id.lin_square_6:
			goActivity(5);
			break;
		case R.id.lin_square_7:
			goActivity(6);
			break;
		case R.id.lin_square_8:
			goActivity(7);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the screen for a menu entry by its type: mylist opens the goods list with title and
	 * identity, url opens a web page, wait shows the in-development toast, and any other type
	 * opens MallMoreActivity.
	 */
	private void goActivity(int position) {
		Bundle bundle;
		// A square past the end of a short menu has no item and opens nothing.
		if (position >= menulist.size()) {
			return;
		}
		String menu_type = menulist.get(position).getString("type");
		if (menu_type.equals("mylist")) {
			bundle = new Bundle();
			bundle.putString("title", menulist.get(position).getString("title"));
			bundle.putString("identity", menulist.get(position).getString("identity"));
			startActivity(new Intent(MallMainActivity.this,
					MallListActivity.class).putExtras(bundle));
		} else if (menu_type.equals("url")) {
			bundle = new Bundle();
			bundle.putString("title", menulist.get(position).getString("title"));
			bundle.putString("url", menulist.get(position).getString("url"));
			startActivity(new Intent(MallMainActivity.this,
					MallWebActivty.class).putExtras(bundle));
		} else if (menu_type.equals("wait")) {
			Toast.makeText(MallMainActivity.this, "开发中...",
					Toast.LENGTH_SHORT).show();
		} else {
			startActivity(new Intent(MallMainActivity.this,
					MallMoreActivity.class));
		}
	}

	/**
	 * Builds the cache file name as the MD5 of the whole URL, then a dot and the URL's file
	 * suffix. Every image loader in this class uses this name to check the cache directory.
	 */
	private String toMd5(String path) {
		return String.format("%s.%s", Lang.md5(path),
				Files.getSuffixName(path));
	}

	@Override
	protected void onResume() {
		super.onResume();
		scroll_mall.performClick();
	}

	@Override
	protected void onDestroy() {
		// Removes any pending tick so the countdown stops updating views after the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
