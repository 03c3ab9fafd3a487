/*
 * Shows one mall product's detail page. It reads the product identity, type and push flag from the
 * launching Intent, fetches the product from the server, and fills in the title, prices, rating,
 * HTML description, banner pages and comment rows. Pull-down refresh and a result of 1 from the
 * review screen both re-run the same fetch, which clears the lists and comment views before
 * refilling them. Fetched delivery, freight, price and thumbnail values are kept in fields so the
 * book button can forward them to the order screen once login and real-name checks pass. Sharing
 * uses a cached product image or an icon copied from assets.
 */
package com.bririvo.luzhounews.mall;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.MainActivity;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.geren.PersonCenterActivity;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.bririvo.luzhounews.login.CheckRealActivity;
import com.bririvo.luzhounews.order.OrderDetailActivity;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.util.PathMap;
import com.bririvo.widget.VTPageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.nutz.lang.Files;
import org.nutz.lang.Lang;

/**
 * 商品详情
 * 
 */
public class MallGoodsDetailActivity extends BaseActivity implements View.OnClickListener {

	private Button top_btn_back;// 返回按钮
	private TextView top_tv_title;// 文字标题
	private TextView top_tv_share;// 分享按钮
	private ImageView img_person;// 个人中心
	private PullToRefreshScrollView scroll_mall;// 拉动刷新scrollview
	private LinearLayout lin_scroll_mall;// 隐藏视图

	private ViewPager adv_pager;// 广告滚动
	/**
	 * Filled from produtAdvertlist on each successful fetch; the thumbnail of each entry becomes
	 * one banner page in setPageData.
	 */
	private List<PathMap> list_page = new ArrayList<PathMap>();// 广告集合
	private ViewGroup viewGroup;// 广告圆点

	private TextView tv_mall_detail_title;// 商城详情标题
	private TextView tv_collection;// 收藏按钮
	private TextView tv_mall_newprice;// 最新价格
	private TextView tv_mall_oldprice;// 原价
	/**
	 * Holds current_price when type is 1 and spree_price for any other type; it stays empty until
	 * a fetch succeeds, and the book button refuses to continue while it is empty.
	 */
	private String money = "";// 购买价格
	private RatingBar rbar_mall_evalution;// 评价星级
	private Button btn_evaluation;// 发表评论按钮
	private WebView web_mall_content;// 商品内容

	private LinearLayout lin_evalution_list;// 评论列表展示
	private TextView tv_evalution_num;// 评论数
	private LinearLayout lin_evalution_item;// 评论展示layout
	private Button btn_more;// 更多评论按钮
	private List<PathMap> commentlist = new ArrayList<PathMap>();// 商品评论集合

	private Button btn_book;// 立即预定按钮

	private Button btn_vipcard;// 会员卡预览
	/**
	 * Full image URL (Apps.imageUrl() plus thumbnail), used by the share button to find a locally
	 * cached copy; it is only assigned when the thumbnail is non-empty, so a later refresh with an
	 * empty thumbnail keeps the old path.
	 */
	private String imgpath = "";

	/**
	 * Delivery option flags copied from show_data on each successful fetch and forwarded unchanged
	 * to the order screen; all four read "N" until then.
	 */
	private String oline = "N";
	private String receive = "N";
	private String experience = "N";
	private String goshop = "N";

	/**
	 * Freight amounts kept as the server's strings and passed through to the order screen without
	 * parsing.
	 */
	private String freight_price = "";
	private String local_freight_price = "";
	
	/**
	 * Relative thumbnail path as received, forwarded to the order screen, unlike imgpath which
	 * carries the full URL.
	 */
	private String thumbnail="";// 缩略图
	private Bundle bundle;// 上页传递数据
	/**
	 * findView also recognises 3, which hides the book button; a missing extra reads as 0.
	 */
	private int type;// 普通商品1抢购商品2
	/**
	 * When true, back finishes this screen and opens MainActivity instead of returning to the
	 * previous screen.
	 */
	private boolean push = false;// 是否接收到推送
	private SharedPreferences preferences;// 用户sp信息
	/**
	 * Only read from the extras when type is 2; it stays empty for other types.
	 */
	private String spree_identity="";// 抢购sp标识

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_detail);
		// Started here and stopped in onDestroy, so it lives as long as this screen.
		ShareSDK.initSDK(getApplicationContext());
		// findView must run first because it assigns bundle, preferences and type, which getDetail
		// and its callback read.
		findView();
		getDetail();
	}

	/** 获取商品详情 */
	private void getDetail() {

		PathMap params = new PathMap();
		// An empty token is sent when none is stored.
		params.put("token", preferences.getString("_TOKEN", ""));
		params.put("version", "1.2");
		params.put("identity", bundle.getString("identity"));
		HttpKit.create().get(this, "/ShoppingMall/GoodsManage/show/alt/json", params, new HttpPathMapResp() {

			@Override
			public void success(PathMap pathMap) {
				Log.v("商品详情", pathMap.toString());
				// Called on both success and failure so the pull-down spinner always stops and the
				// gesture can be repeated.
				scroll_mall.onRefreshComplete();
				lin_scroll_mall.setVisibility(View.VISIBLE);
				// Clearing the lists and the comment container before refilling keeps a refresh
				// from duplicating banners or comment rows.
				list_page.clear();
				commentlist.clear();
				lin_evalution_item.removeAllViews();
				PathMap data = pathMap.getPathMap("show_data");
				
				// These values persist between fetches and are what the book button forwards to
				// the order screen.
				oline=data.getString("oline");
				receive=data.getString("receive");
				experience=data.getString("experience");
				goshop=data.getString("goshop");
				freight_price=data.getString("freight_price");
				local_freight_price=data.getString("local_freight_price");
				thumbnail=data.getString("thumbnail");
				
				// 商品标题
				top_tv_title.setText(data.getString("title"));
				if (!data.getString("thumbnail").equals("")) {
					imgpath = Apps.imageUrl() + data.getString("thumbnail");
				}
				// 广告集合
				if (data.get("produtAdvertlist") != null) {
					list_page.addAll(data.getList("produtAdvertlist", PathMap.class));
				}

				if (data.get("commentlist") != null) {
					commentlist.addAll(data.getList("commentlist", PathMap.class));
				}

				// For example, a commenttotal of "12" is shown as "(12)".
				tv_evalution_num.setText("(" + data.getString("commenttotal") + ")");
				tv_mall_detail_title.setText(data.getString("title"));
				// 普通商品显示现价，否则显示抢购价
				if (type==1) {
					// Type 1 shows the current price; every other type, including 3, shows and
					// stores spree_price.
					tv_mall_newprice.setText("￥" + data.getString("current_price"));
					money = data.getString("current_price");
				} else {
					tv_mall_newprice.setText("￥" + data.getString("spree_price"));
					money = data.getString("spree_price");
				}
				tv_mall_oldprice.setText("￥" + data.getString("cost_price"));
				// sjpoint must be a numeric string; "4.5" sets four and a half stars.
				rbar_mall_evalution.setRating(Float.parseFloat(data.getString("sjpoint")));
				// The description arrives HTML-escaped and four entities are turned back into
				// characters before loading with a null base URL; because &amp; is replaced last,
				// "&amp;lt;" becomes the literal text "&lt;" rather than a tag.
				web_mall_content.loadDataWithBaseURL(null, data.getString("description").replace("&lt;", "<")
						.replace("&gt;", ">").replace("&amp;", "&").replace("&quot;", "\""), "text/html", "utf-8", null);

				// 有评论时才显示评论列表
				if (commentlist.size() != 0) {
					// The comment section appears only when the response carried at least one
					// comment.
					lin_evalution_list.setVisibility(View.VISIBLE);
				} else {
					lin_evalution_list.setVisibility(View.GONE);
				}
				// Both builders read the lists filled above, so they must run after those lists
				// are repopulated.
				initPage();
				initCommentList();

			}

			@Override
			public void fail(HttpError httpError) {
				scroll_mall.onRefreshComplete();
				Toast.makeText(MallGoodsDetailActivity.this, httpError.getMessage(), Toast.LENGTH_SHORT).show();
				// On failure the whole content area is hidden, even when an earlier fetch had
				// filled it.
				lin_scroll_mall.setVisibility(View.GONE);
			}
		});
	}

	/** 初始化评论列表 */
	private void initCommentList() {
		// Inflates one item_commentlist row per comment into lin_evalution_item, which getDetail
		// empties beforehand.
		for (int i = 0; i < commentlist.size(); i++) {
			View view = View.inflate(getApplicationContext(), R.layout.item_commentlist, null);
			TextView tv_comment_name = (TextView) view.findViewById(R.id.tv_comment_name);// 名字
			TextView tv_comment_time = (TextView) view.findViewById(R.id.tv_comment_time);// 时间
			RatingBar rbar_comment_evalution = (RatingBar) view.findViewById(R.id.rbar_comment_evalution);// 评价星级
			TextView tv_comment_content = (TextView) view.findViewById(R.id.tv_comment_content);// 评论内容
			tv_comment_name.setText(commentlist.get(i).getString("fullname"));

			tv_comment_time.setText(commentlist.get(i).getString("setup_date"));

			// point is parsed as an integer, so "4" shows four stars.
			rbar_comment_evalution
					.setRating(Integer.parseInt(commentlist.get(i).getString("point")));

			tv_comment_content.setText(commentlist.get(i).getString("comment"));

			lin_evalution_item.addView(view);
		}
	}

	private void initPage() {
		// A new VTPageView is built on every fetch with the pager, the dot container and freshly
		// created pages.
		VTPageView aPage = new VTPageView(adv_pager, viewGroup, setPageData(), getApplicationContext());
		aPage.initViewPager();
	}

	/** 加载页面顶部滚动图 */
	private List<View> setPageData() {
		List<View> advPics = new ArrayList<View>();
		for (int i = 0; i < list_page.size(); i++) {
			ImageView img = new ImageView(this);
			// Each banner URL is Apps.imageUrl() followed by the entry's thumbnail path.
			String imageurl = Apps.imageUrl() + list_page.get(i).getString("thumbnail");
			File imageFile = new File(imageurl);
			// If a file exists at that path it is decoded directly; otherwise the view is tagged
			// with the URL, ImageUtil.IMAGE_SD_CACHE is asked to fill it, and no_pic is shown when
			// that lookup returns false.
			if (imageFile.exists()) {
				img.setImageBitmap(BitmapFactory.decodeFile(imageurl));
			} else {
				img.setTag(imageurl);
				if (!ImageUtil.IMAGE_SD_CACHE.get(imageurl, img)) {
					img.setImageResource(R.drawable.no_pic);
				}
			}
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			advPics.add(img);
		}
		return advPics;
	}

	private void findView() {
		// The launching Intent must carry extras; getInt and getBoolean give 0 and false for
		// missing keys.
		bundle = getIntent().getExtras();
		type = bundle.getInt("type");

		push = bundle.getBoolean("push");
		preferences = Common.getSharedPreferences(getApplicationContext());
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setOnClickListener(this);
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_tv_share = (TextView) findViewById(R.id.top_tv_share);
		top_tv_share.setOnClickListener(this);
		img_person = (ImageView) findViewById(R.id.img_person);
		img_person.setOnClickListener(this);
		scroll_mall = (PullToRefreshScrollView) findViewById(R.id.scroll_mall);
		lin_scroll_mall = (LinearLayout) findViewById(R.id.lin_scroll_mall);

		adv_pager = (ViewPager) findViewById(R.id.adv_pager);
		viewGroup = (ViewGroup) findViewById(R.id.viewGroup);

		tv_mall_detail_title = (TextView) findViewById(R.id.tv_mall_detail_title);
		tv_collection = (TextView) findViewById(R.id.tv_collection);
		tv_collection.setOnClickListener(this);
		tv_mall_newprice = (TextView) findViewById(R.id.tv_mall_newprice);
		tv_mall_oldprice = (TextView) findViewById(R.id.tv_mall_oldprice);
		// Draws the original price with a strike-through line.
		tv_mall_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		rbar_mall_evalution = (RatingBar) findViewById(R.id.rbar_mall_evalution);
		btn_evaluation = (Button) findViewById(R.id.btn_evaluation);
		btn_evaluation.setOnClickListener(this);
		web_mall_content = (WebView) findViewById(R.id.web_mall_content);
		// Scripts are enabled and layout is forced to a single column for the server-supplied
		// description.
		web_mall_content.getSettings().setJavaScriptEnabled(true);
		web_mall_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		web_mall_content.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;

			}
		});
		lin_evalution_list = (LinearLayout) findViewById(R.id.lin_evalution_list);
		tv_evalution_num = (TextView) findViewById(R.id.tv_evalution_num);
		lin_evalution_item = (LinearLayout) findViewById(R.id.lin_evalution_item);
		btn_more = (Button) findViewById(R.id.btn_more);
		btn_more.setOnClickListener(this);

		btn_book = (Button) findViewById(R.id.btn_book);
		// Type 1 labels the button for booking and type 2 for a flash sale and reads
		// spree_identity; any other value except 3 keeps the layout's label but is still shown and
		// clickable, while 3 hides it with no listener.
		if (type != 3) {
			if (type == 1) {
				btn_book.setText("立即预定");
			} else if (type == 2) {
				btn_book.setText("立即抢购");
				spree_identity=bundle.getString("spree_identity");
			}
			btn_book.setVisibility(View.VISIBLE);
			btn_book.setOnClickListener(this);
		} else {
			btn_book.setVisibility(View.INVISIBLE);
		}

		btn_vipcard = (Button) findViewById(R.id.btn_vipcard);
		btn_vipcard.setOnClickListener(this);

		// Only pull-down re-fetches the product; pull-up does nothing.
		scroll_mall.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getDetail();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 更多评论
		case R.id.btn_more:
			Bundle more_bundle = new Bundle();
			more_bundle.putString("identity", bundle.getString("identity"));
			// The evaluation screens always receive type 2 here, whatever the product's own type
			// is.
			more_bundle.putInt("type", 2);
			startActivity(new Intent(MallGoodsDetailActivity.this, MallEvalutionListActivity.class).putExtras(more_bundle));
			break;
		// 发表评论
		case R.id.btn_evaluation:			
			Bundle temp_bundle = new Bundle();
			temp_bundle.putString("title", top_tv_title.getText().toString());
			temp_bundle.putString("identity", bundle.getString("identity"));
			temp_bundle.putInt("type", 2);
			// Request code 0 pairs with onActivityResult, which re-fetches the product when the
			// review screen returns result code 1.
			startActivityForResult(new Intent(this, MallEvaluationActivity.class).putExtras(temp_bundle), 0);
			break;
		// 返回按钮
		case R.id.top_btn_back:
			onBackPressed();
			break;
		// 分享按钮
		case R.id.top_tv_share:
			// The cached image is looked up under Common.IMAGEURL by the name toMd5 produces; with
			// no thumbnail or no cached file an empty path is passed, and showShare then falls
			// back to the app icon.
			if(!imgpath.equals("")){
				File imageFile=new File(Common.IMAGEURL+toMd5(imgpath));
				if(imageFile.exists()){
					showShare(false, null, "泸州首个综合信息手机客户端‘i泸州’上线啦!", imageFile.getAbsolutePath());
				}else{
					showShare(false, null, "泸州首个综合信息手机客户端‘i泸州’上线啦!", "");
				}
			}else{
				showShare(false, null, "泸州首个综合信息手机客户端‘i泸州’上线啦!", "");
			}
			break;
		// 进入个人中心
		case R.id.img_person:
			startActivity(new Intent(MallGoodsDetailActivity.this, PersonCenterActivity.class));
			break;
		// 收藏按钮
		case R.id.tv_collection:
			// Collecting needs _LOGON_STATUS true; otherwise the login check screen opens.
			if (preferences.getBoolean("_LOGON_STATUS", false)) {
				addCollectGoods();
			} else {
				startActivity(new Intent(this, CheckLoginActivity.class));
			}
			break;
		case R.id.btn_book:
			// Booking passes three gates in order: logged in, _IS_REAL_NAME equal to "Y", and a
			// price loaded by a successful fetch.
			if (preferences.getBoolean("_LOGON_STATUS", false)) {
				if (preferences.getString("_IS_REAL_NAME", "N").equals("Y")) {
					if (!money.equals("")) {
						Bundle order_bundle=new Bundle();
						// Type 1 sends product_type 1 with an empty spree_identity and type 2
						// sends product_type 2 with the stored spree_identity; other types leave
						// both keys unset.
						switch (type) {
						case 1:
							//普通
							order_bundle.putInt("product_type", 1);
							order_bundle.putString("spree_identity", "");
							break;
						case 2:
							//抢购
							order_bundle.putInt("product_type", 2);
							order_bundle.putString("spree_identity", spree_identity);
							break;
						default:
							break;
						}
						order_bundle.putString("product_identity", bundle.getString("identity"));
						
						// The order screen receives the oline flag under the key "online".
						order_bundle.putString("online", oline);
						order_bundle.putString("receive", receive);
						order_bundle.putString("experience", experience);
						order_bundle.putString("goshop", goshop);
						order_bundle.putString("freight_price", freight_price);
						order_bundle.putString("local_freight_price", local_freight_price);
						order_bundle.putString("money", money);	
						order_bundle.putString("title", top_tv_title.getText().toString());
						
						order_bundle.putString("thumbnail", thumbnail);
						
						startActivity(new Intent(this,OrderDetailActivity.class).putExtras(order_bundle));
						break;
					} else {
						Toast.makeText(this, "请刷新界面后再试!", Toast.LENGTH_SHORT).show();
					}
				} else {
					startActivity(new Intent(this, CheckRealActivity.class));
				}
			} else {
				startActivity(new Intent(this, CheckLoginActivity.class));
			}
			break;
		// 查看会员卡
		case R.id.btn_vipcard:
			startActivity(new Intent(this, PersonCenterActivity.class));
			break;
		}

	}

	private String toMd5(String path) {
		// The cache file name is the MD5 of the full URL, a dot, and the suffix
		// Files.getSuffixName returns for that URL.
		return String.format("%s.%s", Lang.md5(path), Files.getSuffixName(path));
	}

	private void initDialog() {
		Button btn_ok, btn_cancel;
		// The dialog is shown before its window content is replaced with dialog_ok and stretched
		// to full width.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_ok);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		btn_ok = (Button) window.findViewById(R.id.btn_ok);
		btn_cancel = (Button) window.findViewById(R.id.btn_cancel);

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK posts a normal booking for type 1 or a flash-sale order for type 2, does
				// nothing for other types, and closes the dialog without waiting for the response.
				if (type == 1) {
					submitProductMessage();
				} else if (type == 2) {
					submitMessage();
				}
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** 抢购 */
	private void submitMessage() {
		// Sends quantity 1, actype express and the displayed price as value; submitProductMessage
		// sends the same fields to a different endpoint.
		PathMap params = new PathMap();
		params.put("token", preferences.getString("_TOKEN", ""));
		params.put("product_identity", bundle.getString("identity"));
		params.put("num", 1);
		params.put("actype", "express");
		params.put("value", money);
		HttpKit.create().post(this, "/ShoppingMall/Indent/launch/alt/json/version/1.2", params, new HttpPathMapResp() {

			@Override
			public void success(PathMap pathMap) {
				Toast.makeText(MallGoodsDetailActivity.this, "抢购成功,请在个人中心-我的订单中查看！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void fail(HttpError httpError) {
				Toast.makeText(MallGoodsDetailActivity.this, httpError.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});

	}

	/** 普通商品购买预定 */
	private void submitProductMessage() {
		// Same parameters as submitMessage, posted to the normal-product order endpoint.
		PathMap params = new PathMap();
		params.put("token", preferences.getString("_TOKEN", ""));
		params.put("product_identity", bundle.getString("identity"));
		params.put("num", 1);
		params.put("actype", "express");
		params.put("value", money);
		HttpKit.create().post(this, "/ShoppingMall/Indent/cplaunch/alt/json/version/1.2", params, new HttpPathMapResp() {

			@Override
			public void success(PathMap pathMap) {
				Toast.makeText(MallGoodsDetailActivity.this, "预定成功,请在个人中心-我的订单中查看！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void fail(HttpError httpError) {
				Toast.makeText(MallGoodsDetailActivity.this, httpError.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});

	}

	/** 商品收藏 */
	private void addCollectGoods() {
		PathMap params = new PathMap();
		// The product identity is sent under the key list_identity.
		params.put("list_identity", bundle.getString("identity"));
		params.put("token", preferences.getString("_TOKEN", ""));

		HttpKit.create()
				.post(this, "/ShoppingMall/GoodsManage/addCollect/alt/json/version/1.2", params, new HttpPathMapResp() {

					@Override
					public void success(PathMap pathMap) {
						Toast.makeText(MallGoodsDetailActivity.this, "收藏成功!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void fail(HttpError httpError) {
						Toast.makeText(MallGoodsDetailActivity.this, httpError.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a return from the review screen (request 0) with result 1 triggers a re-fetch.
		if (requestCode == 0 && resultCode == 1) {
			getDetail();
		}
	}

	private void showShare(boolean silent, String platform, String content, String image) {
		 final OnekeyShare oks = new OnekeyShare();

		//转存图片
        {
            // On every share, lz_icon.png is copied from assets to a LuZhouNews folder on external
            // storage so the fallback image path exists; if creating or opening the file throws,
            // the stream stays null and writing is skipped.
            AssetManager as = getAssets();
            try {
                InputStream is = as.open("lz_icon.png");
                Bitmap bitmap= BitmapFactory.decodeStream(is);
                is.close();

                File f  = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "LuZhouNews" + File.separator + "lz_icon.png");
                FileOutputStream fOut = null;
                try {
                    f.createNewFile();
                    fOut = new FileOutputStream(f);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (fOut != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    try {
                        fOut.flush();
                        fOut.close(); //do not forget to close the stream
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

		// title标题
		oks.setTitle(content);

		// text是分享文本
		oks.setText(content);

		// 分享图片，无商品图时使用应用图标
		if(!image.equals("")) {
			// An empty image path falls back to the icon copied above.
			oks.setImagePath(image);
		} else {
			oks.setImagePath(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "LuZhouNews" + File.separator + "lz_icon.png");
		}

		oks.setUrl("http://m.news-portal.example/download.html");

		oks.setTitleUrl("http://m.news-portal.example/download.html");

		 oks.setSilent(silent);

		oks.setTheme(OnekeyShareTheme.CLASSIC);
		// With a null platform no single platform is set on the share.
		if (platform != null) {
			oks.setPlatform(platform);
		}
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.show(this);
	}

	@Override
	protected void onDestroy() {
		// The SDK started in onCreate is stopped before the activity is torn down.
		ShareSDK.stopSDK(getApplicationContext());
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// When opened from a push, back closes this screen and starts MainActivity so the user
		// lands in the app instead of leaving it.
		if (push) {
			finish();
			startActivity(new Intent(this, MainActivity.class));
		} else {
			super.onBackPressed();
		}
	}
}
