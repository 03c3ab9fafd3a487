/*
 * Shows one merchant's detail screen. onCreate reads the title and identity from the launching
 * intent, then requests the merchant record. The success callback fills the image carousel, the
 * HTML description, the phone number and the comment rows. The click handler later reads the
 * shared identity and phone fields to open the goods or offers screens, dial the merchant, or open
 * a rating dialog whose result is posted with the same identity. findView must run before
 * getDetailInfo, because the request sends identity and the callback writes into views that
 * findView looks up.
 */
package com.bririvo.luzhounews.huishenghuo;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.util.PathMap;
import com.bririvo.widget.VTPageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个商家详情
 * 
 * 
 */
public class BusinessesDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Title taken from the intent extras and shown in the top bar.
	 */
	private String title = "";

	/**
	 * Merchant identity from the intent. It is sent with the detail request and the rating, and
	 * passed as the "id" extra to the goods and offers screens.
	 */
	private String identity = "";

	/**
	 * Read in submitGrade for the stored user id.
	 */
	private SharedPreferences preferences;

	private TextView tv_title;

	private Button btn_back;

	private WebView web_businesses_detail;

	/**
	 * Made visible only inside the success callback of the detail request.
	 */
	private LinearLayout lin_businesses_detail;

	private ViewPager viewPager;

	private ViewGroup viewGroup;

	/**
	 * Image entries from the response's "imagelist"; the "image_big_Url" of each entry becomes one
	 * carousel page.
	 */
	private List<PathMap> list_image = new ArrayList<PathMap>();

	private Button btn_businesses_center;

	private Button btn_businesses_right;

	private LinearLayout lin_business_comment;

	/**
	 * Filled from the response's "tel" field. It stays "" until the request succeeds, so tapping
	 * the phone row earlier shows the no-phone toast.
	 */
	private String phone = "";

	private LinearLayout lin_business_phone;

	private List<PathMap> list_comment = new ArrayList<PathMap>();

	/**
	 * Container that receives one inflated row per comment.
	 */
	private LinearLayout lin_businesses_item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_businesses_detail);
		findView();
		// 获取商家详情
		getDetailInfo();

	}

	/**
	 * 获取商家详情
	 */
	private void getDetailInfo() {
		PathMap map = new PathMap();
		map.put("identity", identity);
		// Fetches the record by identity and shows the error message as a toast on failure.
		HttpKit.create().get(this, "/Hotel/CateringApi/infoshow", map,
				new HttpPathMapResp() {

					@Override
					public void fail(HttpError fail) {
						Toast.makeText(BusinessesDetailActivity.this,
								fail.getMessage(), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void success(PathMap success) {
						Log.v("商家详情", success.toString());
						lin_businesses_detail.setVisibility(View.VISIBLE);
						// The record sits two levels down, under show_data and then data.
						PathMap temp_map = success.getPathMap("show_data")
								.getPathMap("data");
						// addAll appends to the field, so the carousel and comments are built from
						// everything accumulated so far.
						list_image.addAll(temp_map.getList("imagelist",
								PathMap.class));
						// With no images, initPage is skipped and the carousel gets no pages.
						if (list_image.size() != 0) {
							initPage();
						}
						phone = temp_map.getString("tel");
						// The description is an HTML string, not a URL, and it is loaded with a
						// null base URL.
						web_businesses_detail.loadDataWithBaseURL(null, temp_map.getString("mydescribe"),
								"text/html", "utf-8", null);
						list_comment.addAll(temp_map
								.getList("commentlst", PathMap.class));
						initComment(list_comment);
					}
				});
	}

	/**
	 * 加载评论列表
	 * 
	 * @param list_comment
	 */
	private void initComment(List<PathMap> list_comment) {
		// Appends one row per comment in list order, after any rows already in the container.
		for (int i = 0; i < list_comment.size(); i++) {
			View view = View.inflate(getApplicationContext(),
					R.layout.activity_businesses_detail__item, null);
			TextView tv_businesses_username = (TextView) view
					.findViewById(R.id.tv_businesses_username);
			TextView tv_businesses_time = (TextView) view
					.findViewById(R.id.tv_businesses_time);
			RatingBar ratingbar_businesses = (RatingBar) view
					.findViewById(R.id.ratingbar_businesses);
			TextView tv_businesses_comment = (TextView) view
					.findViewById(R.id.tv_businesses_comment);
			tv_businesses_username.setText(list_comment.get(i).getString(
					"username"));
			tv_businesses_time.setText(list_comment.get(i)
					.getString("setup_date"));
			// The point string is parsed as a float for the star bar, so "4" gives 4.0 stars. A
			// non-numeric value makes parseFloat throw NumberFormatException.
			ratingbar_businesses.setRating(Float.parseFloat(list_comment.get(i)
					.getString("point")));
			tv_businesses_comment.setText(list_comment.get(i)
					.getString("comment"));
			lin_businesses_item.addView(view);
		}

	}

	/**
	 * 初始化轮播
	 */
	private void initPage() {
		// Hands the pager, the view group and one page view per image to VTPageView, then calls
		// initViewPager on it.
		VTPageView aPage = new VTPageView(viewPager, viewGroup, setImageData(),
				getApplicationContext());
		aPage.initViewPager();
	}

	/**
	 * 初始化轮播数据
	 * 
	 * @return
	 */
	private List<View> setImageData() {
		// Builds one ImageView per image entry, in list order, each starting on the no_pic
		// placeholder.
		List<View> advPics = new ArrayList<View>();
		for (int i = 0; i < list_image.size(); i++) {
			ImageView img = new ImageView(this);
			img.setImageResource(R.drawable.no_pic);
			// The tag is the full URL: the prefix from Apps.imageUrl() followed by the entry's
			// image_big_Url path.
			img.setTag(Apps.imageUrl()
					+ list_image.get(i).getString("image_big_Url"));
			// An empty path skips the cache lookup and keeps the placeholder.
			if (!list_image.get(i).getString("image_big_Url").equals("")) {

				// If the cache lookup for the full URL returns false, the placeholder is set
				// again.
				if (!ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl()
						+ list_image.get(i).getString("image_big_Url"), img)) {
					img.setImageResource(R.drawable.no_pic);
				}

			} else {
				img.setImageResource(R.drawable.no_pic);
			}
			advPics.add(img);
		}
		return advPics;
	}

	/**
	 * 查找视图
	 */
	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		// The extras must exist and carry "title" and "identity". With no extras, getExtras
		// returns null and the next line throws.
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		identity = bundle.getString("identity");
		tv_title = (TextView) findViewById(R.id.top_tv_title);
		tv_title.setText(title);
		btn_back = (Button) findViewById(R.id.top_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		lin_businesses_detail = (LinearLayout) findViewById(R.id.lin_businesses_detail);
		viewPager = (ViewPager) findViewById(R.id.adv_pager);
		viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
		btn_businesses_center = (Button) findViewById(R.id.btn_businesses_center);
		btn_businesses_center.setOnClickListener(this);
		btn_businesses_right = (Button) findViewById(R.id.btn_businesses_right);
		btn_businesses_right.setOnClickListener(this);
		web_businesses_detail = (WebView) findViewById(R.id.web_businesses_detail);
		// 允许js
		web_businesses_detail.getSettings().setJavaScriptEnabled(true);
		// Single-column layout fits the description content to the view's width.
		web_businesses_detail.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Returning true after loadUrl keeps tapped links inside this WebView instead of handing
		// them to another app.
		web_businesses_detail.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		lin_business_comment = (LinearLayout) findViewById(R.id.lin_business_comment);
		lin_business_comment.setOnClickListener(this);
		lin_business_phone = (LinearLayout) findViewById(R.id.lin_business_phone);
		lin_business_phone.setOnClickListener(this);
		lin_businesses_item = (LinearLayout) findViewById(R.id.lin_businesses_item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;
		case R.id.btn_businesses_center:
			startActivity(new Intent(this, SJshangpinAction.class).putExtra(
					"id", identity));
			break;
		case R.id.btn_businesses_right:
			startActivity(new Intent(this, YouhuixinxiActivity.class).putExtra(
					"id", identity));
			break;

		case R.id.lin_business_comment:
			// Only opens the rating dialog; nothing is sent until its confirm button is pressed.
			initEvaluation();
			break;
		case R.id.lin_business_phone:
			// An empty phone shows a toast. Otherwise ACTION_DIAL opens the dialler with the
			// number filled in, without placing the call.
			if (!phone.equals("")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ phone));
				startActivity(intent);
			} else {
				Toast.makeText(this, "该商家无联系电话!", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 打分
	 */
	private void initEvaluation() {
		// The dialog is shown first and its window content is set afterwards. Touching outside it
		// closes it.
		final Dialog dialog = new Dialog(this);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		final Window window = dialog.getWindow();
		// The transparent window background lets the layout's own background show. The width
		// matches the parent and the height wraps the content.
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setContentView(R.layout.dialog_businesses);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		final RatingBar ratingbar_businesses_dialog = (RatingBar) window
				.findViewById(R.id.ratingbar_businesses_dialog);
		final EditText edit_businesses_content = (EditText) window
				.findViewById(R.id.edit_businesses_content);
		// Confirm sends the current stars and text, then dismisses at once without waiting for the
		// response; the result arrives later as a toast.
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 提交评分
				submitGrade(ratingbar_businesses_dialog.getRating(),
						edit_businesses_content.getText().toString());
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

	/**
	 * Posts one rating for this merchant. The star value is cast to int, which drops any fraction,
	 * so 3.5 becomes 3. The user id falls back to "" when none is stored, and the comment is sent
	 * as typed, even when empty.
	 */
	private void submitGrade(float rating, String content) {
		PathMap map = new PathMap();
		map.put("point", (int) rating);
		map.put("subscriber_identity", preferences.getString("_USER_ID", ""));
		map.put("list_identity", identity);
		map.put("comment", content);
		HttpKit.create().post(this, "/Luzhou/LuZhouCommentApi/create", map,
				new HttpPathMapResp() {

					@Override
					public void fail(HttpError fail) {
						Toast.makeText(BusinessesDetailActivity.this,
								fail.getMessage(), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void success(PathMap success) {
						// The server's "message" field becomes the toast text.
						Log.v("打分结果", success.toString());
						Toast.makeText(BusinessesDetailActivity.this,
								success.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
