/*
 * Shows one order, named by the "identity" extra that OrderDetailActivity sends after placing it.
 * onCreate binds the views, then requests the order with the stored token; the reply fills every
 * field and makes the detail layout visible. A reply without show_data leaves the screen
 * unchanged, and a failed request shows its message in a toast.
 */
package com.bririvo.luzhounews.order;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 订单详情
 */
public class OrderPayDetailActivity extends BaseActivity implements View.OnClickListener {

	private Button top_btn_back;
	private TextView top_tv_title, tv_order_identity, tv_order_status, tv_order_title, tv_order_content,
			tv_order_price, tv_order_num, tv_order_paytype, tv_order_addr;
	private ImageView img_order_image;
	private LinearLayout lin_order_detail;
	private SharedPreferences preferences;
	/**
	 * Replaced in findView by the extra; also the fallback order number when the reply has none.
	 */
	private String identity = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay_detail);
		findView();
		// Must follow findView, which sets preferences, identity and every view the reply writes
		// to.
		getDetail();
	}

	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		identity = getIntent().getStringExtra("identity");
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setOnClickListener(this);
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText("订单详情");
		lin_order_detail = (LinearLayout) findViewById(R.id.lin_order_detail);
		tv_order_identity = (TextView) findViewById(R.id.tv_order_identity);
		tv_order_status = (TextView) findViewById(R.id.tv_order_status);
		tv_order_title = (TextView) findViewById(R.id.tv_order_title);
		img_order_image = (ImageView) findViewById(R.id.img_order_image);
		tv_order_content = (TextView) findViewById(R.id.tv_order_content);
		tv_order_price = (TextView) findViewById(R.id.tv_order_price);
		tv_order_num = (TextView) findViewById(R.id.tv_order_num);
		tv_order_paytype = (TextView) findViewById(R.id.tv_order_paytype);
		tv_order_addr = (TextView) findViewById(R.id.tv_order_addr);
	}

	/** 获取订单详情 */
	private void getDetail() {
		PathMap params = new PathMap();
		// An empty token is sent when none is stored.
		params.put("token", preferences.getString("_TOKEN", ""));
		params.put("identity", identity);
		HttpKit.create().get(this, "/ShoppingMall/Indent/show/alt/json/version/1.2", params, new HttpPathMapResp() {
			@Override
			public void success(PathMap pathMap) {
				PathMap data = pathMap.getPathMap("show_data");
				// No message is shown here, and the detail layout stays as it was laid out.
				if (data == null) {
					return;
				}
				// Shown only once there is data to fill it.
				lin_order_detail.setVisibility(View.VISIBLE);
				tv_order_identity.setText("订单号：" + data.getString("identity", identity));
				String status = data.getString("status", "");
				// Four codes get a Chinese label; any other code is shown as received, and a
				// missing one leaves the text empty.
				if (status.equals("waitpay")) {
					tv_order_status.setText("待付款");
				} else if (status.equals("complete")) {
					tv_order_status.setText("完成");
				} else if (status.equals("payok")) {
					tv_order_status.setText("支付成功");
				} else if (status.equals("cancel")) {
					tv_order_status.setText("已取消");
				} else {
					tv_order_status.setText(status);
				}
				tv_order_title.setText(data.getString("jsname", ""));
				// A missing thumbnail leaves just the base URL; whenever the cache call returns
				// false the small icon is shown instead.
				String imageurl = Apps.imageUrl() + data.getString("thumbnail", "");
				img_order_image.setTag(imageurl);
				if (!ImageUtil.IMAGE_SD_CACHE.get(imageurl, img_order_image)) {
					img_order_image.setImageResource(R.drawable.lz_icon_small);
				}
				tv_order_content.setText(data.getString("cpname", ""));
				tv_order_price.setText("￥" + data.getString("value", ""));
				// A missing quantity shows as 1, matching the fixed num that OrderDetailActivity
				// sends.
				tv_order_num.setText("数量：" + data.getString("num", "1"));
				tv_order_paytype.setText("支付方式：" + data.getString("paytype", ""));
				// Each address part defaults to "", so a missing part just leaves a gap rather
				// than failing.
				tv_order_addr.setText("收货地址：" + data.getString("collect_name", "") + "  "
						+ data.getString("contact_tel", "") + "\n" + data.getString("location", "")
						+ data.getString("address_info", ""));
			}

			@Override
			public void fail(HttpError error) {
				Toast.makeText(OrderPayDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; any other click does nothing.
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;
		}
	}
}
