/*
 * Shows one merchant's detail page and the actions offered from it. getDetail fetches the merchant
 * by the identity in the launching extras and caches its payment options, freight and price in
 * fields. It fills the header, prices, rating and HTML description, then rebuilds the advert pager
 * and the comment rows; a pull-down refresh or a result from the evaluation screen repeats the
 * same fetch. Button handlers route to the evaluation, comment list, personal centre, login or
 * real-name screens, post a favourite, or start an order with the cached fields. findView must run
 * before getDetail because it sets the bundle and preferences the request reads.
 */
package com.bririvo.luzhounews.mall;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
  * @Description: 商家详情
  */
public class MallDetailActivity extends BaseActivity implements View.OnClickListener {
	private Button top_btn_back,btn_more,btn_evaluation,btn_book,btn_vipcard;
	private TextView top_tv_title,tv_mall_detail_title,tv_mall_newprice,tv_mall_oldprice,tv_collection,top_tv_share,tv_evalution_num;
	private PullToRefreshScrollView scroll_mall;
	private LinearLayout lin_scroll_mall,lin_evalution_list,lin_evalution_item;
	private ImageView img_person;
	private RatingBar rbar_mall_evalution;
	private ViewGroup viewGroup;
    private ViewPager adv_pager;
    private WebView web_mall_content;
    private Bundle bundle;
    private SharedPreferences preferences;
    /**
     * Advert entries from the last detail reply; cleared and refilled on each successful fetch and
     * turned into pager pages by setPageData.
     */
    private List<PathMap> list_page = new ArrayList<>();
    /**
     * Comments from the last detail reply; cleared on each successful fetch so that refreshes do
     * not stack duplicates.
     */
    private List<PathMap> commentlist = new ArrayList<>();
    /**
     * Full thumbnail URL, left empty when the reply has no thumbnail; the share handler treats
     * empty as "use the app icon".
     */
    private String imgpath = "";
    /**
     * The payment and delivery flags default to "N" until a detail reply arrives and are forwarded
     * unchanged to the order screen.
     */
    private String oline = "N";
    private String receive = "N";
    private String experience = "N";
    private String goshop = "N";
    private String freight_price = "";
    private String local_freight_price = "";
    private String thumbnail = "";
    /**
     * Current price string; it stays empty until a detail reply succeeds, and the book button
     * refuses to open an order while it is empty.
     */
    private String money = "";
    /**
     * Set from the extras' push value; when true, back navigation replaces this screen with
     * MainActivity instead of popping the back stack.
     */
    private boolean push = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_detail);
	   	// Paired with stopSDK in onDestroy, so the share SDK is active for as long as this screen
	   	// exists.
	   	ShareSDK.initSDK(getApplicationContext());
		findView();
		getDetail();
	}
	/**获取商家详情*/
	private void getDetail() {
		PathMap maps = new PathMap();
		// A missing token is sent as an empty string, so the request is still made for logged-out
		// users.
		maps.put("token", preferences.getString("_TOKEN", ""));
		maps.put("version", "1.2");
		maps.put("identity", bundle.getString("identity"));
		HttpKit.create().get(this, "/ShoppingMall/MerchantManage/show/alt/json", maps,
				new HttpPathMapResp() {
					@Override
					public void success(PathMap backData) {
						Log.v("商家详情", backData.toString());
						// Ends the pull-to-refresh spinner; the failure path calls it too, so the
						// view does not stay in the refreshing state.
						scroll_mall.onRefreshComplete();
						lin_scroll_mall.setVisibility(View.VISIBLE);
						// Clearing both lists and the inflated comment rows before refilling keeps
						// a repeated refresh from appending a second copy.
						list_page.clear();
						commentlist.clear();
						lin_evalution_item.removeAllViews();
						PathMap showData = backData.getPathMap("show_data");
						oline = showData.getString("oline");
						receive = showData.getString("receive");
						experience = showData.getString("experience");
						goshop = showData.getString("goshop");
						freight_price = showData.getString("freight_price");
						local_freight_price = showData.getString("local_freight_price");
						thumbnail = showData.getString("thumbnail");
						//标题
						top_tv_title.setText(showData.getString("title"));
						//图片路径
						if(!showData.getString("thumbnail").equals("")){
							// Example: a thumbnail of "a/b.jpg" becomes Apps.imageUrl() followed
							// by "a/b.jpg"; toMd5 later hashes this whole string to find a cached
							// copy.
							imgpath = Apps.imageUrl() + showData.getString("thumbnail");
						}
						// The advert and comment lists are optional in the reply; a missing key
						// leaves the list empty, which gives an empty pager or a hidden comment
						// section.
						if (showData.get("Advertarr") != null) {
							list_page.addAll(showData.getList("Advertarr", PathMap.class));
						}
						if (showData.get("commentlist") != null) {
							commentlist.addAll(showData.getList("commentlist", PathMap.class));
						}
						// A commenttotal of "12" is shown as "(12)".
						tv_evalution_num.setText("(" + showData.getString("commenttotal") + ")");
						//标题
						tv_mall_detail_title.setText(showData.getString("title"));
						//本店价格
						tv_mall_newprice.setText("￥" + showData.getString("current_price"));
						// Kept as a string; a non-empty value is what lets btn_book proceed to the
						// order screen.
						money = showData.getString("current_price");
						//原价
						tv_mall_oldprice.setText("￥" + showData.getString("cost_price"));
						// The score string is parsed as a float, so "4.5" gives four and a half
						// stars.
						rbar_mall_evalution.setRating(Float.parseFloat(showData.getString("sjpoint")));
						// Escaped markup is restored in the order &lt;, &gt;, &amp;, &quot;, so
						// "&lt;b&gt;" renders as bold; the result is loaded as UTF-8 HTML with no
						// base URL.
						web_mall_content.loadDataWithBaseURL(
								null,
								showData.getString("description")
										.replace("&lt;", "<")
										.replace("&gt;", ">")
										.replace("&amp;", "&")
										.replace("&quot;", "\""),
								"text/html", "utf-8", null);
						if (commentlist.size() != 0) {
							lin_evalution_list.setVisibility(View.VISIBLE);
						} else {
							lin_evalution_list.setVisibility(View.GONE);
						}
						// Both builders run after the lists were refilled above, so they only ever
						// see this reply's data.
						initPage();
						initCommentList();
					}
					@Override
					public void fail(HttpError error) {
						scroll_mall.onRefreshComplete();
						Toast.makeText(MallDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
						// The content area is revealed even on failure, keeping whatever an
						// earlier load or the layout defaults left in it.
						lin_scroll_mall.setVisibility(View.VISIBLE);
					}
				});
	}
	
	/**商家评论列表*/
	private void initCommentList(){
		// One row is inflated per comment and appended to lin_evalution_item, which getDetail
		// empties beforehand.
		for(int i = 0; i < commentlist.size();i++){
			View view = View.inflate(getApplicationContext(), R.layout.item_commentlist, null);
			TextView tv_comment_name = (TextView) view.findViewById(R.id.tv_comment_name);
			TextView tv_comment_time = (TextView) view.findViewById(R.id.tv_comment_time);
			RatingBar rbar_comment_evalution = (RatingBar) view.findViewById(R.id.rbar_comment_evalution);
			TextView tv_comment_content = (TextView) view.findViewById(R.id.tv_comment_content);
			tv_comment_name.setText(commentlist.get(i).getString("fullname"));
			tv_comment_time.setText(commentlist.get(i).getString("setup_date"));
			// The point value must be an integer string; for example, "3" fills three stars.
			rbar_comment_evalution.setRating(Integer.parseInt(commentlist.get(i).getString("point")));
			tv_comment_content.setText(commentlist.get(i).getString("comment"));
			lin_evalution_item.addView(view);
		}
	}
	/** 顶部图片加载*/
	private void initPage(){
    	// Builds a new pager from the current list_page on each call, so a refresh replaces the
    	// pages with the new reply's adverts.
    	VTPageView aPage = new VTPageView(adv_pager, viewGroup, setPageData(), getApplicationContext());
    	aPage.initViewPager();
    }

	/** 广告图片数据 */
	private List<View> setPageData() {
		List<View> advPics = new ArrayList<View>();
		for (int i = 0; i < list_page.size(); i++) {
			ImageView img = new ImageView(this);
			String imageurl = Apps.imageUrl() + list_page.get(i).getString("thumbnail");
			// A File whose path is the full URL is checked first, and an existing local file is
			// decoded directly; otherwise the URL is stored as the view's tag and the SD cache
			// lookup is tried.
			File imageFile = new File(imageurl);
			if (imageFile.exists()) {
				img.setImageBitmap(BitmapFactory.decodeFile(imageurl));
			} else {
				img.setTag(imageurl);
				if (!ImageUtil.IMAGE_SD_CACHE.get(imageurl, img)) {
					// When the cache lookup returns false, the no_pic placeholder is shown
					// instead.
					img.setImageResource(R.drawable.no_pic);
				}
			}
			// FIT_XY stretches each image to fill its page regardless of aspect ratio.
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			advPics.add(img);
		}
		return advPics;
	}
	/** 控件初始化 */
	private void findView() {
		// Extras are required: the bundle is read here and again for the identity in every
		// request, so the screen must be launched with extras.
		bundle = this.getIntent().getExtras();
		push = bundle.getBoolean("push");
		preferences = Common.getSharedPreferences(getApplicationContext());
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setOnClickListener(this);
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		// The title from the extras is shown until the detail reply overwrites it.
		top_tv_title.setText(bundle.getString("title"));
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
		// Draws the original price with a line struck through it.
		tv_mall_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		rbar_mall_evalution = (RatingBar) findViewById(R.id.rbar_mall_evalution);
		btn_evaluation = (Button) findViewById(R.id.btn_evaluation);
		btn_evaluation.setOnClickListener(this);
		web_mall_content = (WebView) findViewById(R.id.web_mall_content);
		web_mall_content.setBackgroundColor(Color.TRANSPARENT);
		web_mall_content.getSettings().setJavaScriptEnabled(true);
		// 自适应
		web_mall_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置满屏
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
		btn_book.setOnClickListener(this);
		btn_vipcard = (Button) findViewById(R.id.btn_vipcard);
		btn_vipcard.setOnClickListener(this);
		// Pull-down reruns the full detail fetch, whose success path clears and rebuilds every
		// list-driven view.
		scroll_mall.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getDetail();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more:
			// /*查看更多评价*/
			Bundle more_bundle = new Bundle();
			more_bundle.putString("identity", bundle.getString("identity"));//列表标识
			more_bundle.putInt("type", 1);//1商家2商品
			startActivity(new Intent(this, MallEvalutionListActivity.class).putExtras(more_bundle));
			break;
		case R.id.btn_evaluation:
			/*评论信息*/
			Bundle temp_bundle = new Bundle();
			temp_bundle.putString("title", top_tv_title.getText().toString());
			temp_bundle.putString("identity", bundle.getString("identity"));//列表标识
			temp_bundle.putInt("type", 1);//1商家2商品
			// Request code 0 lets onActivityResult recognise the return from the evaluation
			// screen.
			startActivityForResult(new Intent(this, MallEvaluationActivity.class).putExtras(temp_bundle),0);
			break;
		case R.id.top_btn_back:
			this.onBackPressed();
			break;
		case R.id.top_tv_share:
			// /*分享*/
	        if(!imgpath.equals("")){
	        	// Looks for a cached copy of the thumbnail under Common.IMAGEURL, named by toMd5;
	        	// if the thumbnail is missing or not cached, an empty image path makes showShare
	        	// fall back to the app icon.
	        	File imageFile = new File(Common.IMAGEURL + toMd5(imgpath));
		        if(imageFile.exists()){
		        	showShare(false, null, "泸州首个综合信息手机客户端‘i泸州’上线啦!", imageFile.getAbsolutePath());
		        }else{
					showShare(false, null, "泸州首个综合信息手机客户端‘i泸州’上线啦!", "");
		        }
	        }else{
				showShare(false, null, "泸州首个综合信息手机客户端‘i泸州’上线啦!", "");
	        }
			break;
		case R.id.img_person:
			// /*个人中心*/
			startActivity(new Intent(this, PersonCenterActivity.class));
			break;
		case R.id.tv_collection:
			// Favouriting needs a logged-in user; otherwise the login check screen opens instead.
			if(preferences.getBoolean("_LOGON_STATUS", false)){
				addCollectMerchant();				
			}else{
				startActivity(new Intent(this, CheckLoginActivity.class));
			}
			
			break;
		case R.id.btn_book:
			// Ordering passes three checks in turn: logged in, real-name status "Y", and a loaded
			// price. A failed check leads to the login screen, the real-name check or a refresh
			// hint.
			if(preferences.getBoolean("_LOGON_STATUS", false)){
				if(preferences.getString("_IS_REAL_NAME", "N").equals("Y")){
					if(!money.equals("")){
						Bundle order_bundle = new Bundle();
						order_bundle.putInt("product_type", 0);//商品类型0商品1抽奖商品2积分商品
						order_bundle.putString("product_identity", bundle.getString("identity"));//商品标识
						// The payment flag read from the reply key "oline" is sent under the key
						// "online".
						order_bundle.putString("online",oline);//线上支付方式
						order_bundle.putString("receive",receive);//到店支付方式
						order_bundle.putString("experience",experience);//虚拟商品可用
						order_bundle.putString("goshop",goshop);//虚拟商品可用
						order_bundle.putString("freight_price",freight_price);//快递费用
						order_bundle.putString("local_freight_price",local_freight_price);//同城快递费用
						order_bundle.putString("money",money);//本店价格
						order_bundle.putString("title",top_tv_title.getText().toString());
						order_bundle.putString("thumbnail",thumbnail);
						startActivity(new Intent(this, OrderDetailActivity.class).putExtras(order_bundle));//提交订单
					}else{
						Toast.makeText(this, "请刷新界面后再试!", Toast.LENGTH_SHORT).show();
					}
				}else{
					startActivity(new Intent(this,CheckRealActivity.class));
				}
			}else{
				startActivity(new Intent(this, CheckLoginActivity.class));
			}
			break;
		case R.id.btn_vipcard:
			//VIP卡
			startActivity(new Intent(this, PersonCenterActivity.class));
			break;
		default:
			break;
		}
	}

	
	 /**
	  * Builds the cache file name for a URL from its MD5 plus the original suffix; for example,
	  * ".../shop.jpg" maps to the hash followed by ".jpg".
	  */
	 private String toMd5(String path) {
		 return String.format("%s.%s", Lang.md5(path), Files.getSuffixName(path));
	 }
	 
	/**
	 * Shows a confirm dialog built from dialog_ok; OK posts the booking through submitMessage and
	 * then dismisses, while cancel or a tap outside only dismisses.
	 */
	private void initDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_ok);
		window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitMessage();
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
	
	/**商家预定*/
	private void submitMessage() {
		// Posts the merchant identity with the stored token; the reply body is not read, and only
		// success or failure is toasted.
		PathMap maps = new PathMap();
		maps.put("identity", bundle.getString("identity"));
		maps.put("token", preferences.getString("_TOKEN", ""));
		HttpKit.create().post(this, "/ShoppingMall/Indent/sjlaunch/alt/json/version/1.2", maps,
				new HttpPathMapResp() {
					@Override
					public void success(PathMap backData) {
						Toast.makeText(MallDetailActivity.this, "预定成功!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void fail(HttpError error) {
						Toast.makeText(MallDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**收藏商家信息*/
	private void addCollectMerchant() {
		// The merchant identity is sent under list_identity; success only shows a confirmation
		// toast.
		PathMap maps = new PathMap();
		maps.put("list_identity", bundle.getString("identity"));
		maps.put("token", preferences.getString("_TOKEN", ""));
		HttpKit.create().post(this, "/ShoppingMall/MerchantManage/addCollect/alt/json/version/1.2", maps,
				new HttpPathMapResp() {
					@Override
					public void success(PathMap backData) {
						Toast.makeText(MallDetailActivity.this, "收藏成功!", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void fail(HttpError error) {
						Toast.makeText(MallDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 coming back from the evaluation screen reloads the details, so that a
		// new comment and rating appear.
		if(requestCode == 0 && resultCode == 1){
			getDetail();
		}
	}
    /**
     * Opens the one-key share panel with the same text as title and body; a null platform leaves
     * the choice of target to the user, and silent is passed straight to the share builder.
     */
    private void showShare(boolean silent, String platform, String content, String image) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(content);
        oks.setText(content);
        //获得assets资源管理器（assets中的文件无法直接访问，可以使用AssetsManager类）
        AssetManager assetManager = getAssets();
        InputStream bg = null;
        // An IOException while reading or closing the asset skips the copy, but the share panel
        // still opens below.
        try {
            //使用IO流来读取assets下的图片lz_icon.png文件
            bg = assetManager.open("lz_icon.png");
            //用BitmapFactory工厂类从IO中创建一个Bitmap对象
            Bitmap bitmap = BitmapFactory.decodeStream(bg);
            bg.close();
            //从assets中获取的图片保存到SD卡的LuZhouNews文件夹中，供分享时的接口调用
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "LuZhouNews" + File.separator + "lz_icon.png");
            FileOutputStream fOut = null;
            try {
                f.createNewFile();
                fOut = new FileOutputStream(f);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (fOut != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG,100, fOut);
                try {
                    fOut.flush();
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
		// An empty image argument selects the icon copy written above.
		if(!image.equals("")){
			oks.setImagePath(image);//确保SDcard下面存在此张图片
		}else{
			oks.setImagePath(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "LuZhouNews" + File.separator + "lz_icon.png");//确保SDcard下面存在此张图片
		}
        oks.setUrl("http://m.newsportal.example/download.html");
        oks.setTitleUrl("http://m.newsportal.example/download.html");
        oks.setSilent(silent);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        if (platform != null) {
            oks.setPlatform(platform);
        }
        // Single sign-on is turned off for authorization.
        oks.disableSSOWhenAuthorize();
        oks.show(this);
    }
    @Override
    protected void onDestroy() {
    	ShareSDK.stopSDK(getApplicationContext());
        super.onDestroy();
    }
	@Override
	public void onBackPressed() {
		// Set from the extras' push value; when true, back navigation finishes this screen and
		// starts MainActivity instead of popping the back stack.
		if (push) {
			finish();
			startActivity(new Intent(this, MainActivity.class));
		} else {
			super.onBackPressed();
		}
	}
}
