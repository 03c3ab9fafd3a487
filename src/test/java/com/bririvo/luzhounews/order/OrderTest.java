/*
 * Tests the order screen: opening it with goods or merchant extras, choosing the pay type and the
 * address, and the order row the test server then stores in its indent table. It also tests the
 * order list and one order's detail. The started and back helpers run a child screen from the
 * intent the order screen started and hand its result code and data back, which is how the
 * pay-type and address choices return. Freight and total follow the chosen address, and rush-buy
 * orders draw on the spree row's stock.
 */
package com.bririvo.luzhounews.order;

import static com.bririvo.luzhounews.Screens.text;
import static com.bririvo.luzhounews.mall.Shop.extras;
import static com.bririvo.luzhounews.mall.Shop.next;
import static com.bririvo.luzhounews.mall.Shop.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.Screens;
import com.bririvo.luzhounews.mall.MallOrderListActivity;
import com.bririvo.luzhounews.mall.Shop;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Placing an order (stored unpaid), the orders list and one order. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	@Before
	public void setUp() throws Exception {
		Shop.empty();
		Shop.merchantWithGoods();
		Shop.login();
	}

	/** The goods' order screen as MallGoodsDetailActivity opens it. */
	private static Bundle goodsOrder(int type, String spree, String money) {
		// product_type goes in as an int through Shop.extras. Below, 1 is used for goods at their
		// own price, and 2 with a spree identity for rush buys.
		return extras("product_type", type, "spree_identity", spree, "product_identity", "5", "online", "Y", "receive", "N",
				"experience", "N", "goshop", "Y", "freight_price", "10", "local_freight_price", "5", "money", money,
				"title", "Hotpot for two", "thumbnail", "g5.png");
	}

	/** Opens the screen the activity started for a result, and hands its result back. */
	private static <T extends Activity> T started(Activity from, Class<T> screen) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails at once if the order screen started some other screen, before anything is built.
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	private static void back(Activity from, Activity result) {
		// Delivers the child's result code and result intent to the parent as if the child had
		// finished.
		shadowOf(from).receiveResult(result.getIntent(), shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
	}

	@Test
	public void orderTakesTheChosenPayTypeAndAddressAndIsStoredUnpaid() throws Exception {
		// Address 1 is the default and is filled in when the order screen opens; address 2 is
		// chosen later.
		row("address", "identity", "1", "userid", "7", "is_defaule", "Y", "collect_name", "Li", "contact_tel", "13800000001",
				"postcode", "646000", "location", "四川省泸州市江阳区", "address_info", "Riverside 1");
		row("address", "identity", "2", "userid", "7", "is_defaule", "N", "collect_name", "Han", "contact_tel", "13800000002",
				"postcode", "610000", "location", "四川省成都市锦江区", "address_info", "Spring St 2");
		OrderDetailActivity order = Shop.open(OrderDetailActivity.class, goodsOrder(1, "", "98"));
		Screens.until(() -> text(order, R.id.tv_order_addr).startsWith("Li"));
		// With Li's address the freight is local_freight_price 5, so the total is 98 + 5 = 103.00.
		// Online payment is the initial pay type.
		assertEquals("Hotpot for two ￥98 ￥5.00 ￥103.00 在线支付", text(order, R.id.tv_order_title) + " " + text(order, R.id.tv_order_money)
				+ " " + text(order, R.id.tv_order_freight) + " " + text(order, R.id.tv_order_total) + " " + text(order, R.id.tv_order_paytype));

		order.findViewById(R.id.lin_order_paytype).performClick();
		OrderPayTypeActivity pay = started(order, OrderPayTypeActivity.class);
		assertEquals("在线支付 到店支付", text(pay, R.id.tv_paytype_1) + " " + text(pay, R.id.tv_paytype_2));
		// The second option is pay-at-shop. It reaches the order screen only after submit and the
		// result handed back.
		pay.findViewById(R.id.tv_paytype_2).performClick();
		pay.findViewById(R.id.btn_order_submit).performClick();
		back(order, pay);
		assertEquals("到店支付", text(order, R.id.tv_order_paytype));

		order.findViewById(R.id.lin_order_addr).performClick();
		OrderAddrActivityListActivity addrs = started(order, OrderAddrActivityListActivity.class);
		// Outside manage mode, tapping an address chooses it and ends the list with result code 3.
		Shop.tap(Shop.items(addrs.findViewById(R.id.listview_addr), 2), 1);
		assertEquals(3, shadowOf(addrs).getResultCode());
		back(order, addrs);
		Screens.until(() -> text(order, R.id.tv_order_addr).startsWith("Han"));
		// Han's address takes freight_price 10 instead, so the total becomes 98 + 10 = 108.00.
		assertEquals("￥10.00 ￥108.00", text(order, R.id.tv_order_freight) + " " + text(order, R.id.tv_order_total));

		order.findViewById(R.id.btn_order_submit).performClick();
		Screens.until(order::isFinishing);
		// Submitting stores the order, finishes the screen and opens the pay detail of new order
		// 1.
		assertEquals("OrderPayDetailActivity {identity=1}", next(order));
		Map<String, Object> stored = ApiServer.table("indent").get(0);
		// The stored row keeps the chosen pay type and address, status waitpay, and kind cplaunch
		// for product type 1.
		assertEquals("7 waitpay cplaunch 5 108.00 到店支付 Han Spring St 2", stored.get("userid") + " " + stored.get("status") + " "
				+ stored.get("kind") + " " + stored.get("product_identity") + " " + stored.get("value") + " " + stored.get("paytype") + " "
				+ stored.get("collect_name") + " " + stored.get("address_info"));
	}

	@Test
	public void orderWithoutAnAddressIsNotSent() throws Exception {
		// User 7 has no address rows here, so none is filled in when the screen opens.
		OrderDetailActivity order = Shop.open(OrderDetailActivity.class, goodsOrder(1, "", "98"));
		order.findViewById(R.id.btn_order_submit).performClick();
		assertEquals("请选择收货地址!", ShadowToast.getTextOfLatestToast());
		// Without an address only the toast appears, and no order row is made.
		assertEquals(0, ApiServer.table("indent").size());
	}

	@Test
	public void merchantAndRushBuyOrdersGoToTheirRoutesAndTheOfferRunsOut() throws Exception {
		row("address", "identity", "1", "userid", "7", "is_defaule", "Y", "collect_name", "Li", "contact_tel", "13800000001",
				"postcode", "646000", "location", "四川省泸州市江阳区", "address_info", "Riverside 1");
		// Stock 1 allows a single rush-buy order. The map is the server's own row, so its sold
		// count can be read afterwards.
		Map<String, Object> spree = row("spree", "identity", "3", "product_identity", "5", "spree_price", "49",
				"begintime", "2020-01-01 00:00:00", "endtime", "2099-01-01 00:00:00", "stock", "1", "sold", "0");
		// product_type 0 with product_identity 1 orders the merchant itself. It is stored with
		// kind sjlaunch and the merchant's title.
		OrderDetailActivity merchant = Shop.open(OrderDetailActivity.class, extras("product_type", 0, "product_identity", "1",
				"online", "Y", "receive", "N", "experience", "N", "goshop", "Y", "freight_price", "10", "local_freight_price", "5",
				"money", "88", "title", "River Hotpot", "thumbnail", "m1.png"));
		Screens.until(() -> text(merchant, R.id.tv_order_addr).startsWith("Li"));
		merchant.findViewById(R.id.btn_order_submit).performClick();
		Screens.until(merchant::isFinishing);
		// Two rush buys on spree 3. The first is expected to finish its screen and the second to
		// meet the sold-out toast, so the wait accepts either outcome.
		for (int i = 0; i < 2; i++) {
			OrderDetailActivity rush = Shop.open(OrderDetailActivity.class, goodsOrder(2, "3", "49"));
			Screens.until(() -> text(rush, R.id.tv_order_addr).startsWith("Li"));
			rush.findViewById(R.id.btn_order_submit).performClick();
			Screens.until(() -> rush.isFinishing() || "已抢完".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals("1", spree.get("sold"));
		assertEquals(2, ApiServer.table("indent").size());
		// The rush order is stored at the spree price plus the local freight: 49 + 5 = 54.00.
		assertEquals("sjlaunch River Hotpot launch Hotpot for two 54.00", ApiServer.table("indent").get(0).get("kind") + " "
				+ ApiServer.table("indent").get(0).get("cpname") + " " + ApiServer.table("indent").get(1).get("kind") + " "
				+ ApiServer.table("indent").get(1).get("cpname") + " " + ApiServer.table("indent").get(1).get("value"));
	}

	@Test
	public void ordersListShowsTheUsersOrdersAndOneOrderItsDetail() throws Exception {
		// Eleven orders for user 7 with identities 1 to 11, plus one for user 8 that is not
		// listed.
		for (int i = 1; i <= 11; i++) {
			row("indent", "identity", "" + i, "userid", "7", "kind", "cplaunch", "product_identity", "5", "jsname", "River Hotpot",
					"cpname", "Hotpot " + i, "thumbnail", "g5.png", "point", "4.0", "num", "1", "value", "103.00", "paytype", "到店支付",
					"status", "waitpay", "collect_name", "Li", "contact_tel", "13800000001", "location", "四川省泸州市江阳区", "address_info", "Riverside 1");
		}
		row("indent", "identity", "12", "userid", "8", "cpname", "Not mine", "status", "waitpay");
		MallOrderListActivity orders = Shop.open(MallOrderListActivity.class, extras());
		// The list is awaited at ten rows, with the newest order, 11, first.
		ListView list = Shop.items(orders.findViewById(R.id.listview_mall), 10);
		assertEquals("River Hotpot\n待付款\nHotpot 11\n￥103.00\n评价\n", Shop.item(list, 0));
		// getView takes a raw adapter position, so 1 is the first data row past the one header.
		// Its evaluate button opens the evaluation with the product identity, the order title and
		// type 2.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_evalution).performClick();
		assertEquals("MallEvaluationActivity {identity=5, title=Hotpot 11, type=2}", next(orders));
		// Tapping the second row opens the pay detail of that order, 10.
		Shop.tap(list, 1);
		assertEquals("OrderPayDetailActivity {identity=10}", next(orders));

		OrderPayDetailActivity one = Shop.open(OrderPayDetailActivity.class, extras("identity", "10"));
		Screens.until(() -> text(one, R.id.tv_order_identity).equals("订单号：10"));
		assertEquals("订单号：10\n待付款\nRiver Hotpot\nHotpot 10\n￥103.00\n数量：1\n支付方式：到店支付\n收货地址：Li  13800000001\n四川省泸州市江阳区Riverside 1\n",
				Screens.texts(one.findViewById(R.id.lin_order_detail)));
		// Order 12 belongs to user 8, so user 7 gets the not-found toast.
		Shop.open(OrderPayDetailActivity.class, extras("identity", "12"));
		Screens.untilToast("订单不存在");
	}
}
