/*
 * Confirms one product order. findView reads the product from the launching extras, picks the
 * first allowed pay type and works out freight and total; getAddr then loads the saved addresses
 * and puts in the chosen or default one, which can change the freight. The two picker screens
 * report back through onActivityResult, result code 2 for a pay type and 3 for an address
 * identity. Submitting needs both an address and a pay type; it posts to one of three endpoints
 * picked by product_type and, on success, opens the new order's detail screen and closes this one.
 */
package com.bririvo.luzhounews.order;

import android.content.Intent;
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
 * 确认订单：商品、金额、收货地址、支付方式，提交后生成待付款订单
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

	private Button top_btn_back, btn_order_submit;
	private TextView top_tv_title, tv_order_title, tv_order_money, tv_order_freight, tv_order_total,
			tv_order_addr, tv_order_paytype;
	private ImageView img_order_image;
	private LinearLayout lin_order_addr, lin_order_paytype;
	/**
	 * The launching intent's extras; every step reads product data from here, so the screen needs
	 * them to be present.
	 */
	private Bundle bundle;
	private SharedPreferences preferences;
	private String addr_identity = "";// 收货地址标识
	/**
	 * The chosen address's location, empty until an address loads; initMoney looks in it for 泸州 to
	 * choose the freight.
	 */
	private String addr_location = "";
	private String paytype = "";// 支付方式
	/**
	 * The total as initMoney last formatted it, for example "15.00"; it is sent as the order's
	 * value, so it has to be recomputed whenever the address can change the freight.
	 */
	private String total = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		findView();
		// Runs after findView, which sets preferences and the views the reply writes to; until the
		// reply arrives the total uses the non-local freight, because addr_location is still
		// empty.
		getAddr();
	}

	private void findView() {
		bundle = getIntent().getExtras();
		preferences = Common.getSharedPreferences(getApplicationContext());

		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setOnClickListener(this);
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText("确认订单");

		img_order_image = (ImageView) findViewById(R.id.img_order_image);
		String imageurl = Apps.imageUrl() + bundle.getString("thumbnail");
		// The URL goes into the tag before the cache lookup, and no_pic is shown when the lookup
		// returns false.
		img_order_image.setTag(imageurl);
		if (!ImageUtil.IMAGE_SD_CACHE.get(imageurl, img_order_image)) {
			img_order_image.setImageResource(R.drawable.no_pic);
		}
		tv_order_title = (TextView) findViewById(R.id.tv_order_title);
		tv_order_title.setText(bundle.getString("title"));
		tv_order_money = (TextView) findViewById(R.id.tv_order_money);
		tv_order_money.setText("￥" + bundle.getString("money"));
		tv_order_freight = (TextView) findViewById(R.id.tv_order_freight);
		tv_order_total = (TextView) findViewById(R.id.tv_order_total);

		lin_order_addr = (LinearLayout) findViewById(R.id.lin_order_addr);
		lin_order_addr.setOnClickListener(this);
		tv_order_addr = (TextView) findViewById(R.id.tv_order_addr);

		lin_order_paytype = (LinearLayout) findViewById(R.id.lin_order_paytype);
		lin_order_paytype.setOnClickListener(this);
		tv_order_paytype = (TextView) findViewById(R.id.tv_order_paytype);
		// 默认第一个可用的支付方式，顺序同OrderPayTypeActivity
		if ("Y".equals(bundle.getString("online"))) {
			paytype = "在线支付";
		} else if ("Y".equals(bundle.getString("receive"))) {
			paytype = "货到付款";
		} else if ("Y".equals(bundle.getString("experience"))) {
			paytype = "体验付费";
		} else if ("Y".equals(bundle.getString("goshop"))) {
			paytype = "到店支付";
		}
		// The label shows a notice when no pay type is allowed; paytype stays empty, which keeps
		// the picker closed and blocks submission.
		tv_order_paytype.setText(paytype.equals("") ? "无可用支付方式" : paytype);

		btn_order_submit = (Button) findViewById(R.id.btn_order_submit);
		btn_order_submit.setOnClickListener(this);
		// Called here with no address yet, and again by getAddr each time an address is put in.
		initMoney();
	}

	/** 运费：收货地址在泸州用同城快递费用，否则用快递费用 */
	private void initMoney() {
		// With money "10", freight_price "8" and local_freight_price "5", an address whose
		// location contains 泸州 gives freight ￥5.00 and total "15.00"; any other gives ￥8.00 and
		// "18.00".
		String freight = addr_location.contains("泸州") ? bundle.getString("local_freight_price")
				: bundle.getString("freight_price");
		tv_order_freight.setText("￥" + String.format("%.2f", toDouble(freight)));
		total = String.format("%.2f", toDouble(bundle.getString("money")) + toDouble(freight));
		tv_order_total.setText("￥" + total);
	}

	/**
	 * Surrounding spaces are trimmed; null, blank or non-numeric text becomes 0, so a missing
	 * freight extra makes the total equal the price.
	 */
	private double toDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 获取收货地址：已选的地址，未选时用默认地址 */
	private void getAddr() {
		PathMap params = new PathMap();
		// An empty token is sent when none is stored.
		params.put("token", preferences.getString("_TOKEN", ""));
		params.put("version", "1.2");
		HttpKit.create().get(this, "/ShoppingMall/Address/myAddress/alt/json", params, new HttpPathMapResp() {
			@Override
			public void success(PathMap result) {
				// With no address chosen yet, the first address whose is_defaule is "Y" is taken;
				// after a pick, the one whose identity matches. If none matches, nothing changes:
				// the old text and freight stay, and a picked addr_identity is kept as it is.
				for (PathMap addr : result.getList("show_data", PathMap.class)) {
					if (addr_identity.equals("") ? "Y".equals(addr.getString("is_defaule"))
							: addr_identity.equals(addr.getString("identity"))) {
						addr_identity = addr.getString("identity");
						addr_location = addr.getString("location", "");
						tv_order_addr.setText(addr.getString("collect_name") + "  " + addr.getString("contact_tel")
								+ "\n" + addr_location + addr.getString("address_info", ""));
						// The location may have moved in or out of 泸州, so freight and total are
						// worked out again.
						initMoney();
						// Only the first match is used.
						break;
					}
				}
			}

			@Override
			public void fail(HttpError error) {
				Toast.makeText(OrderDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 提交订单：0商家 sjlaunch，1普通商品 cplaunch，2抢购商品 launch */
	private void submitOrder() {
		// Bundle.getInt gives 0 for a missing key, so an order without product_type goes to the
		// sjlaunch branch.
		int product_type = bundle.getInt("product_type");
		String url;
		PathMap params = new PathMap();
		if (product_type == 0) {
			url = "/ShoppingMall/Indent/sjlaunch/alt/json/version/1.2";
			// Only the sjlaunch branch sends identity, filled with the same value as
			// product_identity.
			params.put("identity", bundle.getString("product_identity"));
		} else if (product_type == 2) {
			url = "/ShoppingMall/Indent/launch/alt/json/version/1.2";
		} else {
			url = "/ShoppingMall/Indent/cplaunch/alt/json/version/1.2";
		}
		params.put("token", preferences.getString("_TOKEN", ""));
		params.put("product_identity", bundle.getString("product_identity"));
		// Sent as "" when the extra is absent.
		params.put("spree_identity", bundle.getString("spree_identity", ""));
		// The quantity is always 1 and the delivery type always express.
		params.put("num", 1);
		params.put("actype", "express");
		// The same two-decimal string shown on screen is what the server receives as the order's
		// value.
		params.put("value", total);
		params.put("address_identity", addr_identity);
		params.put("paytype", paytype);
		HttpKit.create().post(this, url, params, new HttpPathMapResp() {
			@Override
			public void success(PathMap pathMap) {
				Toast.makeText(OrderDetailActivity.this, "下单成功,请在个人中心-我的订单中查看！", Toast.LENGTH_SHORT).show();
				// Without show_data or its identity the detail screen is not opened, but this
				// screen still closes.
				PathMap data = pathMap.getPathMap("show_data");
				if (data != null && data.get("identity") != null) {
					startActivity(new Intent(OrderDetailActivity.this, OrderPayDetailActivity.class)
							.putExtra("identity", data.getString("identity")));
				}
				// Closes on every success, so going back does not return to an order already
				// placed.
				finish();
			}

			@Override
			public void fail(HttpError httpError) {
				Toast.makeText(OrderDetailActivity.this, httpError.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;
		case R.id.lin_order_addr:
			// Both pickers use request code 0; onActivityResult tells their answers apart by
			// result code only.
			startActivityForResult(new Intent(this, OrderAddrActivityListActivity.class), 0);
			break;
		case R.id.lin_order_paytype:
			// The pay type picker opens only when at least one type is allowed, that is, when
			// findView chose a default.
			if (!paytype.equals("")) {
				Bundle pay_bundle = new Bundle();
				pay_bundle.putString("online", bundle.getString("online"));
				pay_bundle.putString("receive", bundle.getString("receive"));
				pay_bundle.putString("experience", bundle.getString("experience"));
				pay_bundle.putString("goshop", bundle.getString("goshop"));
				// The current choice is passed so the picker can show it as selected.
				pay_bundle.putString("checked", paytype);
				startActivityForResult(new Intent(this, OrderPayTypeActivity.class).putExtras(pay_bundle), 0);
			}
			break;
		case R.id.btn_order_submit:
			if (addr_identity.equals("")) {
				Toast.makeText(this, "请选择收货地址!", Toast.LENGTH_SHORT).show();
			} else if (paytype.equals("")) {
				Toast.makeText(this, "请选择支付方式!", Toast.LENGTH_SHORT).show();
			} else {
				submitOrder();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, or a missing intent, leaves the pay type and address unchanged.
		if (resultCode == 2 && data != null) {
			// 支付方式
			paytype = data.getStringExtra("checked");
			tv_order_paytype.setText(paytype);
		} else if (resultCode == 3 && data != null) {
			// 收货地址，只返回标识，重新获取地址信息
			addr_identity = data.getStringExtra("identity");
			// Only the identity comes back, so the list is fetched again and the loop in getAddr
			// matches it by identity.
			getAddr();
		}
	}
}
