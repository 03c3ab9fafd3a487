/*
 * Builds the home screen from one server response and routes taps to other screens. onCreate binds
 * views and loads shared preferences before anything else. It then requests the home menu with the
 * saved token, and the success callback fills an advert carousel and a grid of menu tiles laid out
 * three per inflated row. Each tile or advert picks its target screen from a type string at click
 * time, reading the shared adverts and list by captured index. In parallel it asks an update
 * endpoint for the latest version, compares it numerically with the installed version name, and
 * may offer a dialog that starts a download service; the back key must be pressed twice within two
 * seconds to finish.
 */
package com.bririvo.luzhounews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.geren.PersonCenterActivity;
import com.bririvo.luzhounews.jinriluzhou.HomeAdvertisementDetailActivity;
import com.bririvo.luzhounews.jinriluzhou.NewsMainActicity;
import com.bririvo.luzhounews.jinriluzhou.VoteMainListActivity;
import com.bririvo.luzhounews.mall.MallDetailActivity;
import com.bririvo.luzhounews.mall.MallDiscountListActivity;
import com.bririvo.luzhounews.mall.MallGoodsDetailActivity;
import com.bririvo.luzhounews.mall.MallGoodsListActivity;
import com.bririvo.luzhounews.mall.MallMainActivity;
import com.bririvo.luzhounews.mall.MallVoteWebActivty;
import com.bririvo.luzhounews.mall.MallWebActivty;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.luzhounews.util.SquareLayout;
import com.bririvo.luzhounews.wenzheng.GovernmentActivity;
import com.bririvo.luzhounews.youjiangbaoliao.YoujiangbaoliaoActivity;
import com.bririvo.util.PathMap;
import com.bririvo.widget.VTPageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener only for the top-right button bound in findView; tiles and adverts
 * use their own anonymous listeners.
 */
public class MainActivity extends BaseActivity implements OnClickListener {
	private ViewPager adv_pager;
	private ViewGroup viewGroup;

	private LinearLayout lin_list_item;
	private TextView tv_top_title;

	private ImageView img_main_add;
	/**
	 * Carousel entries from the "adposition" array; appended once by the menu response and read
	 * later by advert click listeners through their captured index.
	 */
	private List<PathMap> adverts = new ArrayList<PathMap>();
	/**
	 * Menu tile entries from the "menu" array; each tile listener keeps its index into this list,
	 * so entries must keep their order after initList runs.
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	/**
	 * Used for the menu request only; checkVersion creates its own HttpKit.
	 */
	private HttpKit httpKit = HttpKit.create();

	/**
	 * Set in findView; getList and the tile listeners read the "_TOKEN" entry from it, so findView
	 * has to run before getList.
	 */
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// findView must come first, because getList reads preferences at once and its callback
		// adds rows to lin_list_item.
		findView();
		getList();
		checkVersion();
	}

	private void getList() {
		PathMap map = new PathMap();
		// With no saved token the request carries an empty token value.
		map.put("token", preferences.getString("_TOKEN", ""));
		httpKit.get(this, "/Main/HomeMenu/appindex/alt/json/version/1.2", map, new HttpPathMapResp() {

			@Override
			public void success(PathMap result) {
				// Without "show_data" nothing is drawn and no message is shown; only an HTTP
				// failure reaches the toast in fail.
				if (result.get("show_data") != null) {
					PathMap map_data = result.getPathMap("show_data");
					adverts.addAll(map_data.getList("adposition", PathMap.class));
					// The carousel is built right after adverts is filled, and the tiles right
					// after list is filled, so each builder sees its complete data.
					initPage();
					list.addAll(map_data.getList("menu", PathMap.class));
					initList();
				}
			}

			@Override
			public void fail(HttpError result) {
				Toast.makeText(MainActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Lays out menu items three to a row: when i % 3 is 0 a new row is inflated and its first slot
	 * filled, and 1 and 2 fill the second and third slots of that same row held in view. For
	 * example, 7 items give rows started at 0, 3 and 6, and the last row fills only its first
	 * slot. Because i starts at 0, a row always exists before cases 1 and 2 use view.
	 */
	private void initList() {
		View view = null;
		for (int i = 0; i < list.size(); i++) {
			// The listener runs later, so it needs a final copy of the index and reads list at
			// click time.
			final int position = i;
			switch (i % 3) {
			case 0:
				view = View.inflate(MainActivity.this, R.layout.item_main_list, null);
				lin_list_item.addView(view);

				SquareLayout lin_list_1 = (SquareLayout) view.findViewById(R.id.lin_list_1);
				ImageView img_list_logo_1 = (ImageView) view.findViewById(R.id.img_list_logo_1);
				TextView tv_list_name_1 = (TextView) view.findViewById(R.id.tv_list_name_1);

				// The tag is set to the same full URL that is handed to the image cache on the
				// next line.
				img_list_logo_1.setTag(Apps.imageUrl() + list.get(i).getString("thumbnail"));
				// A null or empty thumbnail skips loading and leaves the layout's own image in
				// place.
				if (list.get(i).getString("thumbnail") != null && !list.get(i).getString("thumbnail").equals("")) {
					ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl() + list.get(i).getString("thumbnail"), img_list_logo_1);
				}
				tv_list_name_1.setText(list.get(i).getString("title"));

				lin_list_1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Dispatches on the item's "type"; any value not matched below falls
						// through to the toast at the end.
						if (list.get(position).getString("type").equals("url")) {
							Bundle bundle = new Bundle();
							bundle.putString("title", list.get(position).getString("title"));
							if (list.get(position).getString("is_token").equals("Y")) {
								if (list.get(position).getString("url").contains("?")) {
									if (!preferences.getString("_TOKEN", "").equals("")) {
										bundle.putString("url", list.get(position).getString("url") + "&" + "token=" + preferences.getString("_TOKEN", ""));
									} else {
										bundle.putString("url", list.get(position).getString("url"));
									}
								} else {
									if (!preferences.getString("_TOKEN", "").equals("")) {
										bundle.putString("url", list.get(position).getString("url") + "?" + "token=" + preferences.getString("_TOKEN", ""));
									} else {
										bundle.putString("url", list.get(position).getString("url"));
									}
								}
							} else {
								bundle.putString("url", list.get(position).getString("url"));
							}

							startActivity(new Intent(MainActivity.this, MallWebActivty.class).putExtras(bundle));
						} else if (list.get(position).getString("type").equals("wenzheng")) {
							startActivity(new Intent(MainActivity.this, GovernmentActivity.class));
						} else if (list.get(position).getString("type").equals("shopping")) {
							startActivity(new Intent(MainActivity.this, MallMainActivity.class));
						} else if (list.get(position).getString("type").equals("questionnaire")) {
							startActivity(new Intent(MainActivity.this, VoteMainListActivity.class));
						} else if (list.get(position).getString("type").equals("baoliao")) {
							startActivity(new Intent(MainActivity.this, YoujiangbaoliaoActivity.class));
						} else if (list.get(position).getString("type").equals("news")) {
							startActivity(new Intent(MainActivity.this, NewsMainActicity.class).putExtra("push", false));
						} else if (list.get(position).getString("type").equals("qianggou")) {
							Bundle bundle = new Bundle();
							// This branch passes a fixed title instead of the item's own title.
							bundle.putString("title", "在线抢优惠");
							bundle.putBoolean("push", false);
							startActivity(new Intent(MainActivity.this, MallDiscountListActivity.class).putExtras(bundle));
						} else {
							Toast.makeText(MainActivity.this, "正在开发中...", Toast.LENGTH_SHORT).show();
						}

					}
				});
				break;
			// Same handling as case 0 for the second slot; no row is inflated, the one from the
			// last case 0 is reused.
			case 1:
				SquareLayout lin_list_2 = (SquareLayout) view.findViewById(R.id.lin_list_2);
				ImageView img_list_logo_2 = (ImageView) view.findViewById(R.id.img_list_logo_2);
				TextView tv_list_name_2 = (TextView) view.findViewById(R.id.tv_list_name_2);

				img_list_logo_2.setTag(Apps.imageUrl() + list.get(i).getString("thumbnail"));
				if (list.get(i).getString("thumbnail") != null && !list.get(i).getString("thumbnail").equals("")) {
					ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl() + list.get(i).getString("thumbnail"), img_list_logo_2);
				}
				tv_list_name_2.setText(list.get(i).getString("title"));

				lin_list_2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (list.get(position).getString("type").equals("url")) {
							Bundle bundle = new Bundle();
							bundle.putString("title", list.get(position).getString("title"));
							if (list.get(position).getString("is_token").equals("Y")) {
								if (list.get(position).getString("url").contains("?")) {
									if (!preferences.getString("_TOKEN", "").equals("")) {
										bundle.putString("url", list.get(position).getString("url") + "&" + "token=" + preferences.getString("_TOKEN", ""));
									} else {
										bundle.putString("url", list.get(position).getString("url"));
									}
								} else {
									if (!preferences.getString("_TOKEN", "").equals("")) {
										bundle.putString("url", list.get(position).getString("url") + "?" + "token=" + preferences.getString("_TOKEN", ""));
									} else {
										bundle.putString("url", list.get(position).getString("url"));
									}
								}
							} else {
								bundle.putString("url", list.get(position).getString("url"));
							}

							startActivity(new Intent(MainActivity.this, MallWebActivty.class).putExtras(bundle));
						} else if (list.get(position).getString("type").equals("wenzheng")) {
							startActivity(new Intent(MainActivity.this, GovernmentActivity.class));
						} else if (list.get(position).getString("type").equals("shopping")) {
							startActivity(new Intent(MainActivity.this, MallMainActivity.class));
						} else if (list.get(position).getString("type").equals("questionnaire")) {
							startActivity(new Intent(MainActivity.this, VoteMainListActivity.class));
						} else if (list.get(position).getString("type").equals("baoliao")) {
							startActivity(new Intent(MainActivity.this, YoujiangbaoliaoActivity.class));
						} else if (list.get(position).getString("type").equals("news")) {
							startActivity(new Intent(MainActivity.this, NewsMainActicity.class).putExtra("push", false));
						} else if (list.get(position).getString("type").equals("qianggou")) {
							Bundle bundle = new Bundle();
							bundle.putString("title", "在线抢优惠");
							bundle.putBoolean("push", false);
							startActivity(new Intent(MainActivity.this, MallDiscountListActivity.class).putExtras(bundle));
						} else {
							Toast.makeText(MainActivity.this, "正在开发中...", Toast.LENGTH_SHORT).show();
						}

					}
				});
				break;
			// Same handling for the third slot; the next index, a multiple of 3, starts a new row.
			case 2:
				SquareLayout lin_list_3 = (SquareLayout) view.findViewById(R.id.lin_list_3);
				ImageView img_list_logo_3 = (ImageView) view.findViewById(R.id.img_list_logo_3);
				TextView tv_list_name_3 = (TextView) view.findViewById(R.id.tv_list_name_3);

				img_list_logo_3.setTag(Apps.imageUrl() + list.get(i).getString("thumbnail"));
				if (list.get(i).getString("thumbnail") != null && !list.get(i).getString("thumbnail").equals("")) {
					ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl() + list.get(i).getString("thumbnail"), img_list_logo_3);
				}
				tv_list_name_3.setText(list.get(i).getString("title"));

				lin_list_3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (list.get(position).getString("type").equals("url")) {
							Bundle bundle = new Bundle();
							bundle.putString("title", list.get(position).getString("title"));
							if (list.get(position).getString("is_token").equals("Y")) {
								if (list.get(position).getString("url").contains("?")) {
									if (!preferences.getString("_TOKEN", "").equals("")) {
										bundle.putString("url", list.get(position).getString("url") + "&" + "token=" + preferences.getString("_TOKEN", ""));
									} else {
										bundle.putString("url", list.get(position).getString("url"));
									}
								} else {
									if (!preferences.getString("_TOKEN", "").equals("")) {
										bundle.putString("url", list.get(position).getString("url") + "?" + "token=" + preferences.getString("_TOKEN", ""));
									} else {
										bundle.putString("url", list.get(position).getString("url"));
									}
								}
							} else {
								bundle.putString("url", list.get(position).getString("url"));
							}

							startActivity(new Intent(MainActivity.this, MallWebActivty.class).putExtras(bundle));
						} else if (list.get(position).getString("type").equals("wenzheng")) {
							startActivity(new Intent(MainActivity.this, GovernmentActivity.class));
						} else if (list.get(position).getString("type").equals("shopping")) {
							startActivity(new Intent(MainActivity.this, MallMainActivity.class));
						} else if (list.get(position).getString("type").equals("questionnaire")) {
							startActivity(new Intent(MainActivity.this, VoteMainListActivity.class));
						} else if (list.get(position).getString("type").equals("baoliao")) {
							startActivity(new Intent(MainActivity.this, YoujiangbaoliaoActivity.class));
						} else if (list.get(position).getString("type").equals("news")) {
							startActivity(new Intent(MainActivity.this, NewsMainActicity.class).putExtra("push", false));
						} else if (list.get(position).getString("type").equals("qianggou")) {
							Bundle bundle = new Bundle();
							bundle.putString("title", "在线抢优惠");
							bundle.putBoolean("push", false);
							startActivity(new Intent(MainActivity.this, MallDiscountListActivity.class).putExtras(bundle));
						} else {
							Toast.makeText(MainActivity.this, "正在开发中...", Toast.LENGTH_SHORT).show();
						}

					}
				});
				break;
			default:
				break;
			}
		}
	}

	/**
	 * VTPageView takes three lists built from adverts in the same order and of equal length: image
	 * views, title views and title strings, so index k of each belongs to advert k.
	 */
	private void initPage() {
		VTPageView aPage = new VTPageView(adv_pager, viewGroup, setAdvertisementData(), this, setTextData(), setStrData());
		// Indicator drawables are set before initViewPager, which builds the pager.
		aPage.changePointSelectedImg(R.drawable.icon_main_checked, R.drawable.icon_main_unchecked);
		aPage.initViewPager();
	}

	/**
	 * 设置轮播文字数据
	 */
	private List<String> setStrData() {
		List<String> advStr = new ArrayList<String>();
		// One title string per advert, paired by index with the views from setTextData.
		for (int i = 0; i < adverts.size(); i++) {
			advStr.add(adverts.get(i).getString("title"));
		}
		return advStr;
	}

	/**
	 * 设置轮播标题视图数据
	 */
	private List<TextView> setTextData() {
		// The same tv_top_title is added once per advert, so one text view is shared by every page
		// and only its text changes with the strings from setStrData.
		List<TextView> advText = new ArrayList<TextView>();
		for (int i = 0; i < adverts.size(); i++) {
			advText.add(tv_top_title);
		}
		return advText;
	}

	/**
	 * 设置轮播图片视图数据
	 */
	private List<View> setAdvertisementData() {
		// Builds one ImageView per advert with its click target and thumbnail.
		List<View> advPics = new ArrayList<View>();
		for (int i = 0; i < adverts.size(); i++) {
			ImageView img = new ImageView(this);
			final int position = i;
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// "opentype" picks the target screen; the shopping_* types pass "open_newsid"
					// as the id, while "indata" and the fallback pass "identity".
					String opentype = adverts.get(position).getString("opentype");
					Bundle bundle_temp = new Bundle();
					if (opentype.equals("shopping_sj")) {
						bundle_temp.putBoolean("push", false);
						bundle_temp.putString("identity", adverts.get(position).getString("open_newsid"));
						startActivity(new Intent(MainActivity.this, MallDetailActivity.class).putExtras(bundle_temp));
					} else if (opentype.equals("shopping_cp")) {
						bundle_temp.putBoolean("push", false);
						// Only the product branch adds the int extra "type" = 1.
						bundle_temp.putInt("type", 1);
						bundle_temp.putString("identity", adverts.get(position).getString("open_newsid"));
						startActivity(new Intent(MainActivity.this, MallGoodsDetailActivity.class).putExtras(bundle_temp));
					} else if (opentype.equals("shopping_zlsj")) {
						// The goods list receives the id under "merchant_identity" rather than
						// "identity".
						bundle_temp.putString("merchant_identity", adverts.get(position).getString("open_newsid"));
						bundle_temp.putBoolean("push", false);
						startActivity(new Intent(MainActivity.this, MallGoodsListActivity.class).putExtras(bundle_temp));
					} else if (opentype.equals("shopping_tp")) {
						bundle_temp.putBoolean("push", false);
						bundle_temp.putString("title", adverts.get(position).getString("title"));
						bundle_temp.putString("identity", adverts.get(position).getString("open_newsid"));
						startActivity(new Intent(MainActivity.this, MallVoteWebActivty.class).putExtras(bundle_temp));
					} else if (opentype.equals("shopping_qg")) {
						// Like the tile branch, a fixed title is used instead of the advert's
						// title.
						bundle_temp.putString("title", "在线抢优惠");
						bundle_temp.putBoolean("push", false);
						startActivity(new Intent(MainActivity.this, MallDiscountListActivity.class).putExtras(bundle_temp));
					} else if (opentype.equals("indata")) {
						bundle_temp.putString("identity", adverts.get(position).getString("identity"));
						bundle_temp.putBoolean("push", false);
						startActivity(new Intent(MainActivity.this, HomeAdvertisementDetailActivity.class).putExtras(bundle_temp));
					} else if (opentype.equals("urldata")) {
						// External links use the advert's "outurl" and get no token, unlike menu
						// tiles.
						bundle_temp.putString("title", adverts.get(position).getString("title"));
						bundle_temp.putString("url", adverts.get(position).getString("outurl"));
						startActivity(new Intent(MainActivity.this, MallWebActivty.class).putExtras(bundle_temp));
					} else {
						// Any other opentype opens the same detail screen as "indata".
						bundle_temp.putBoolean("push", false);
						bundle_temp.putString("identity", adverts.get(position).getString("identity"));
						bundle_temp.putBoolean("push", false);
						startActivity(new Intent(MainActivity.this, HomeAdvertisementDetailActivity.class).putExtras(bundle_temp));
					}
				}
			});
			img.setTag(Apps.imageUrl() + adverts.get(i).getString("thumbnail"));
			if (adverts.get(i).getString("thumbnail") != null && !adverts.get(i).getString("thumbnail").equals("")) {
				// The cache call returns false when it cannot supply the image now, and the no_pic
				// placeholder is shown instead; a missing thumbnail gets the same placeholder.
				if (!ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl() + adverts.get(i).getString("thumbnail"), img)) {
					img.setImageResource(R.drawable.no_pic);
				}
			} else {
				img.setImageResource(R.drawable.no_pic);
			}
			// FIT_XY stretches each image to the pager page, ignoring its aspect ratio.
			img.setScaleType(ScaleType.FIT_XY);
			advPics.add(img);
		}
		return advPics;
	}

	private void findView() {
		// Preferences come from Common using the application context; later token reads depend on
		// this line.
		preferences = Common.getSharedPreferences(getApplicationContext());
		adv_pager = (ViewPager) findViewById(R.id.adv_pager);
		viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		lin_list_item = (LinearLayout) findViewById(R.id.lin_list_item);
		img_main_add = (ImageView) findViewById(R.id.img_main_add);
		// The activity itself handles this button; see onClick below.
		img_main_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_main_add:
			// Opens the personal centre with request code 0.
			startActivityForResult(new Intent(this, PersonCenterActivity.class), 0);
			break;

		default:
			break;
		}
	}

	/**
	 * Sends "client" = "droid" to the update URL; failures are ignored and show nothing.
	 */
	private void checkVersion() {
		PathMap map = new PathMap();
		map.put("client", "droid");
		HttpKit.create().get(Apps.updateUrl(), map, new HttpPathMapResp() {

			@Override
			public void success(PathMap success) {
				PathMap data = success.getPathMap("data");
				// Example: server "1.10.0" gives 1,010,000 and installed "1.9.3" gives 1,009,003,
				// so the dialog appears, although a plain string comparison would order them the
				// other way.
				int newversion = getVersionInt(data.getString("lastest"));
				int nowversion = getVersionInt(getVersionName(getApplicationContext()));
				// Only a strictly greater number shows the dialog; equal or older versions are
				// silent.
				if (newversion > nowversion) {
					initUpVersionDialog(data.getString("lastest"), getVersionName(getApplicationContext()), data.getString("updateurl"));
				}
			}

			@Override
			public void fail(HttpError fail) {

			}
		});
	}

	private static int getVersionInt(String version) {
		// split takes a regular expression, so the dot is escaped to split on a literal "."; for
		// example "2.3" gives 2,003,000, and a non-numeric part throws NumberFormatException.
		String[] versions = version.split("\\.");
		// 1000 a step keeps parts up to 999 apart; a missing part counts as 0
		return Integer.parseInt(versions[0]) * 1000000 + (versions.length > 1 ? Integer.parseInt(versions[1]) : 0) * 1000
				+ (versions.length > 2 ? Integer.parseInt(versions[2]) : 0);
	}

	/***
	 * 获取版本名称
	 */
	private String getVersionName(Context context) {
		// The fallback "0.0.0" maps to 0, so any positive server version then triggers the dialog.
		String s = "0.0.0";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			String versionName = pi.versionName;
			// A null versionName also falls back to "0.0.0".
			s = versionName == null ? "0.0.0" : versionName;
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Shows the update prompt with both version strings; confirming starts UpVersionService with a
	 * target file path and the download URL.
	 */
	private void initUpVersionDialog(final String newversion, String nowversion, final String url) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The custom layout is set on the window after show(), replacing the dialog's default
		// content; the findViewById calls below search that layout.
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_upversion);
		// Widens the dialog to the full screen width, with height fitting its content.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		TextView tv_version_now = (TextView) window.findViewById(R.id.tv_version_now);
		TextView tv_version_new = (TextView) window.findViewById(R.id.tv_version_new);
		tv_version_now.setText(nowversion);
		tv_version_new.setText(newversion);
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The file goes in the external storage root, named with the new version in
				// brackets: "1.10.0" gives ".../luzhounews[1.10.0].apk".
				bundle.putString("appname", new File(Environment.getExternalStorageDirectory(), "luzhounews[" + newversion + "]" + ".apk").getAbsolutePath());
				bundle.putString("url", url);
				// The service is started with the application context and the dialog closes
				// straight away, so the download no longer depends on this dialog.
				startService(new Intent(getApplicationContext(), UpVersionService.class).putExtras(bundle));
				dialog.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Back key events are consumed here, and all other keys go to the superclass. The first press
	 * sets mBackPressedOnce and shows a toast; a second press within 2000 ms finishes the activity
	 * through finishHandler.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the first ACTION_DOWN counts, so holding the key or its ACTION_UP never counts
			// as a second press.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				if (mBackPressedOnce) {
					// The thread only posts a message; finishHandler was created on the main
					// thread, so finish() runs there.
					new Thread() {
						public void run() {
							finishHandler.sendMessage(finishHandler.obtainMessage());
						}
					}.start();
				} else {
					mBackPressedOnce = true;
					Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
					// This Handler is created during key dispatch on the main thread, so the reset
					// runs there too, 2000 ms later.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mBackPressedOnce = false;
						}
					}, 2000);
				}
			}

		} else {
			return super.dispatchKeyEvent(event);
		}

		// Returning true for every back event keeps the superclass from running the default back
		// behaviour.
		return true;
	}

	/**
	 * Written by dispatchKeyEvent and by the delayed reset, both on the main thread.
	 */
	private boolean mBackPressedOnce;

	/**
	 * 收到消息后关闭当前Activity
	 */
	private Handler finishHandler = new Handler() {
		// The message content is ignored; any message finishes the activity.
		public void handleMessage(Message msg) {
			finish();
		};
	};
}
