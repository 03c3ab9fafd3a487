/*
 * Tests the mall merchant and goods detail screens and the evaluation screens against shop data
 * seeded through Shop, plus one merchant comment. Taps are checked through next, which gives the
 * next started activity's short name and extras, so the whole order payload sent to
 * OrderDetailActivity is compared at once. Keeping an item is checked by calling the collect-list
 * API directly with HttpKit.
 */
package com.bririvo.luzhounews.mall;

import static com.bririvo.luzhounews.Screens.text;
import static com.bririvo.luzhounews.mall.Shop.extras;
import static com.bririvo.luzhounews.mall.Shop.next;
import static com.bririvo.luzhounews.mall.Shop.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.Screens;
import com.bririvo.util.PathMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nutz.lang.Files;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A merchant, a goods, keeping them, buying, and evaluations. */
@RunWith(RobolectricTestRunner.class)
public class MallDetailTest {

	@Before
	public void setUp() throws Exception {
		// Clears and reseeds the shop tables, so every test starts with merchant 1, goods 5 and
		// the one comment added below.
		Shop.empty();
		Shop.merchantWithGoods();
		row("mall_comment", "identity", "1", "type", "merchant", "list_identity", "1", "fullname", "Wang", "point", "4", "comment", "Tasty",
				"setup_date", "2016-05-02 19:20:00");
	}

	/**
	 * Waits until the detail reply has set the title, so later checks read a filled page.
	 */
	private static void loaded(android.app.Activity a, String title) throws InterruptedException {
		Screens.until(() -> text(a, R.id.tv_mall_detail_title).equals(title));
	}

	/** The kept merchants or goods as MyCollectActivity asks for them: title, prices and point. */
	private static String kept(String area) throws InterruptedException {
		// A one-slot array lets the anonymous callback hand back its reply. The fail callback
		// leaves the slot null, so the wait below is never ended by a failed request.
		PathMap[] reply = new PathMap[1];
		PathMap args = new PathMap();
		args.put("token", "tk7");
		// Asks for the first page of up to ten kept items under token tk7.
		args.put("page", 1);
		args.put("page_size", 10);
		HttpKit.create().get("/ShoppingMall/" + area + "/CollectList/alt/json/version/1.2", args, new HttpPathMapResp() {
			@Override
			public void success(PathMap pathMap) {
				reply[0] = pathMap;
			}

			@Override
			public void fail(HttpError error) {
			}
		});
		Screens.until(() -> reply[0] != null);
		List<String> rows = new ArrayList<String>();
		// Each row's score sits under point or sjpoint, and whichever key is present is used.
		for (PathMap row : reply[0].getList("show_data", PathMap.class)) {
			rows.add(row.getString("title") + " " + row.getString("current_price") + " " + row.getString("cost_price") + " "
					+ row.getString(row.containsKey("point") ? "point" : "sjpoint"));
		}
		return rows.toString();
	}

	@Test
	public void merchantShowsItsCommentsIsKeptAndBooked() throws Exception {
		MallDetailActivity merchant = Shop.open(MallDetailActivity.class, extras("identity", "1", "push", false));
		loaded(merchant, "River Hotpot");
		// The (1) counts the single seeded comment.
		assertEquals("￥88 ￥110 (1)", text(merchant, R.id.tv_mall_newprice) + " " + text(merchant, R.id.tv_mall_oldprice) + " "
				+ text(merchant, R.id.tv_evalution_num));
		assertEquals("Wang\n2016-05-02 19:20:00\nTasty\n", Screens.texts(merchant.findViewById(R.id.lin_evalution_item)));
		// nobody signed in
		merchant.findViewById(R.id.tv_collection).performClick();
		assertEquals("CheckLoginActivity {}", next(merchant));
		merchant.findViewById(R.id.btn_book).performClick();
		assertEquals("CheckLoginActivity {}", next(merchant));

		// Once signed in, the same two taps keep the merchant and start an order instead of the
		// login screen.
		Shop.login();
		merchant.findViewById(R.id.tv_collection).performClick();
		Screens.untilToast("收藏成功!");
		merchant.findViewById(R.id.btn_book).performClick();
		// A merchant order carries its current price 88 as money and product_type 0.
		assertEquals("OrderDetailActivity {experience=N, freight_price=10, goshop=Y, local_freight_price=5, money=88, online=Y,"
				+ " product_identity=1, product_type=0, receive=N, thumbnail=m1.png, title=River Hotpot}", next(merchant));
		assertEquals("[River Hotpot 88 110 4.0]", kept("MerchantManage"));
	}

	@Test
	public void goodsIsKeptOnceAndBoughtAsPlainOrRushBuy() throws Exception {
		Shop.login();
		// Type 1 opens the plain goods page. Type 2, with a spree_identity, opens the same goods
		// as a rush buy.
		MallGoodsDetailActivity goods = Shop.open(MallGoodsDetailActivity.class, extras("identity", "5", "type", 1, "push", false));
		loaded(goods, "Hotpot for two");
		assertEquals("立即预定 ￥98", text(goods, R.id.btn_book) + " " + text(goods, R.id.tv_mall_newprice));
		goods.findViewById(R.id.tv_collection).performClick();
		Screens.untilToast("收藏成功!");
		// The second keep is refused, so the goods appears only once in the kept list.
		goods.findViewById(R.id.tv_collection).performClick();
		Screens.untilToast("您已收藏过了");
		goods.findViewById(R.id.btn_book).performClick();
		assertEquals("OrderDetailActivity {experience=N, freight_price=10, goshop=Y, local_freight_price=5, money=98, online=Y,"
				+ " product_identity=5, product_type=1, receive=N, spree_identity=, thumbnail=g5.png, title=Hotpot for two}", next(goods));
		assertEquals("[Hotpot for two 98 140 0]", kept("GoodsManage"));

		// A spree running from 2020 to 2099 with stock left keeps the rush buy open, and its price
		// of 49 replaces the plain 98.
		row("spree", "identity", "3", "product_identity", "5", "spree_price", "49", "begintime", "2020-01-01 00:00:00",
				"endtime", "2099-01-01 00:00:00", "stock", "5", "sold", "0");
		MallGoodsDetailActivity rush = Shop.open(MallGoodsDetailActivity.class,
				extras("identity", "5", "type", 2, "spree_identity", "3", "push", false));
		loaded(rush, "Hotpot for two");
		assertEquals("立即抢购 ￥49", text(rush, R.id.btn_book) + " " + text(rush, R.id.tv_mall_newprice));
		rush.findViewById(R.id.btn_book).performClick();
		assertTrue(next(rush).contains("money=49, online=Y, product_identity=5, product_type=2, receive=N, spree_identity=3,"));
		// with no app folder on the storage, the share goes ahead without the icon file
		Files.deleteDir(new File(Environment.getExternalStorageDirectory(), "LuZhouNews"));
		rush.findViewById(R.id.top_tv_share).performClick();
		// The share button still showing means the screen stayed up after the tap.
		assertTrue(rush.findViewById(R.id.top_tv_share).isShown());
	}

	@Test
	public void evaluationsAreAddedAndListed() throws Exception {
		MallDetailActivity merchant = Shop.open(MallDetailActivity.class, extras("identity", "1", "push", false));
		loaded(merchant, "River Hotpot");
		merchant.findViewById(R.id.btn_evaluation).performClick();
		// Type 1 in these extras marks a merchant evaluation; the goods evaluation below uses type
		// 2.
		assertEquals("MallEvaluationActivity {identity=1, title=River Hotpot, type=1}", next(merchant));
		merchant.findViewById(R.id.btn_more).performClick();
		assertEquals("MallEvalutionListActivity {identity=1, type=1}", next(merchant));

		MallEvaluationActivity evaluate = Shop.open(MallEvaluationActivity.class, extras("identity", "1", "title", "River Hotpot", "type", 1));
		evaluate.findViewById(R.id.btn_submit).performClick();
		assertEquals("CheckLoginActivity {}", next(evaluate));
		Shop.login();
		evaluate.findViewById(R.id.btn_submit).performClick();
		// Signed in but with no text, the submit is refused before any request.
		assertEquals("请填写评论内容!", ShadowToast.getTextOfLatestToast());
		((RatingBar) evaluate.findViewById(R.id.ratingbar_evaluation)).setRating(2);
		((TextView) evaluate.findViewById(R.id.edit_evalution)).setText(" Too spicy ");
		// The counter shows 11 for " Too spicy ", counting both spaces, while the list later shows
		// the text trimmed.
		assertEquals("11", text(evaluate, R.id.tv_edit_num));
		evaluate.findViewById(R.id.btn_submit).performClick();
		Screens.until(evaluate::isFinishing);
		assertEquals(1, shadowOf(evaluate).getResultCode());
		assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());

		MallEvalutionListActivity list = Shop.open(MallEvalutionListActivity.class, extras("identity", "1", "type", 1));
		ListView rows = Shop.items(list.findViewById(R.id.listview_mall_evalution), 2);
		assertTrue(Shop.item(rows, 0).startsWith("Li Lei\n"));
		assertTrue(Shop.item(rows, 0).endsWith("Too spicy\n"));
		// In the raw adapter, position 0 is taken by a header, so getView(1) reads the new
		// evaluation's rating of 2.
		assertEquals(2f, ((RatingBar) rows.getAdapter().getView(1, null, rows).findViewById(R.id.rbar_comment_evalution)).getRating(), 0);
		// the merchant page shows it on its return with result 1
		shadowOf(merchant).receiveResult(new Intent(merchant, MallEvaluationActivity.class), 1, null);
		Screens.until(() -> text(merchant, R.id.tv_evalution_num).equals("(2)"));

		MallEvaluationActivity goods = Shop.open(MallEvaluationActivity.class, extras("identity", "5", "title", "Hotpot for two", "type", 2));
		((TextView) goods.findViewById(R.id.edit_evalution)).setText("Fresh");
		((CheckBox) goods.findViewById(R.id.cbox_noname)).setChecked(true);
		goods.findViewById(R.id.btn_submit).performClick();
		Screens.until(goods::isFinishing);
		MallEvalutionListActivity goodsList = Shop.open(MallEvalutionListActivity.class, extras("identity", "5", "type", 2));
		String anonymous = Shop.item(Shop.items(goodsList.findViewById(R.id.listview_mall_evalution), 1), 0);
		assertTrue(anonymous, anonymous.startsWith("匿名\n") && anonymous.endsWith("Fresh\n"));
	}
}
