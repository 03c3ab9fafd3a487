/*
 * Tests the shipping-address screens for signed-in user 7 against the test server's address table:
 * listing, adding with a city from a three-level picker, changing, making an address the default
 * and deleting it. Child screens are built from the intents their parent started. Their results go
 * back through receiveResult, so each step runs in the order a user would take. The row maps kept
 * in fields are the server's own objects, so edits the screens request show up in them.
 */
package com.bririvo.luzhounews.order;

import static com.bririvo.luzhounews.Screens.type;
import static com.bririvo.luzhounews.mall.Shop.extras;
import static com.bririvo.luzhounews.mall.Shop.next;
import static com.bririvo.luzhounews.mall.Shop.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.Screens;
import com.bririvo.luzhounews.mall.Shop;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** The address list, a new address with its city, changing, deleting and the default one. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
	/**
	 * Kept from setUp so tests can read the server's later edits to these rows without looking
	 * them up again.
	 */
	private Map<String, Object> home;
	private Map<String, Object> office;

	@Before
	public void setUp() throws Exception {
		Shop.empty();
		Shop.login();
		// User 7 owns addresses 1 (the default) and 2. Address 3 belongs to user 8 and is not
		// listed, which is why the list waits for two rows.
		home = row("address", "identity", "1", "userid", "7", "is_defaule", "Y", "collect_name", "Li", "contact_tel", "13800000001",
				"postcode", "646000", "location", "四川省泸州市江阳区", "address_info", "Riverside 1");
		office = row("address", "identity", "2", "userid", "7", "is_defaule", "N", "collect_name", "Han", "contact_tel", "13800000002",
				"postcode", "610000", "location", "四川省成都市锦江区", "address_info", "Spring St 2");
		row("address", "identity", "3", "userid", "8", "is_defaule", "Y", "collect_name", "Other", "contact_tel", "1", "location", "", "address_info", "");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void newAddressTakesItsCityFromThePicker() throws Exception {
		// Nutz Json accepts the unquoted keys. The picker gets one province holding one city with
		// two districts.
		ApiServer.table("province").add((Map<String, Object>) org.nutz.json.Json.fromJson(
				"{attributes:{name:'四川省'},city:[{attributes:{name:'泸州市'},country:[{attributes:{name:'江阳区'}},{attributes:{name:'纳溪区'}}]}]}"));
		OrderAddrActivityListActivity list = Shop.open(OrderAddrActivityListActivity.class, extras());
		ListView rows = Shop.items(list.findViewById(R.id.listview_addr), 2);
		// Only the default address has the default marker line, between the phone and the
		// location.
		assertEquals("Li\n13800000001\n默认\n四川省泸州市江阳区Riverside 1\n", Shop.item(rows, 0));
		list.findViewById(R.id.top_btn_manage).performClick();
		list.findViewById(R.id.lin_order_add).performClick();
		// The add screen is built from the intent the list started, so it gets the extras the app
		// passes.
		OrderUserAddrActivity add = Robolectric.buildActivity(OrderUserAddrActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.top_btn_keep).performClick();
		// An empty form fails on the name first. With name, phone and postcode filled, the next
		// save fails on the missing city.
		assertEquals("请填写收货人姓名!", ShadowToast.getTextOfLatestToast());
		type(add, R.id.edit_username, "Wu");
		type(add, R.id.edit_userphone, "13800000003");
		type(add, R.id.edit_userpostalcode, "646300");
		add.findViewById(R.id.top_btn_keep).performClick();
		assertEquals("请选择收货城市!", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.tv_usercity).performClick();
		OrderCityActivity city = Robolectric.buildActivity(OrderCityActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		ListView provinces = city.findViewById(R.id.lv_province);
		// The province list fills asynchronously, and position 0 is its only province.
		Screens.until(() -> provinces.getAdapter().getCount() == 1);
		provinces.performItemClick(null, 0, 0);
		((ListView) city.findViewById(R.id.lv_city)).performItemClick(null, 0, 0);
		((ListView) city.findViewById(R.id.lv_district)).performItemClick(null, 1, 1);
		// The picker's result reaches the add screen only through receiveResult, because the two
		// activities were built separately. District position 1 is the second district, so the
		// city reads province, city and that district joined without a separator.
		shadowOf(add).receiveResult(city.getIntent(), shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("四川省泸州市纳溪区", ((TextView) add.findViewById(R.id.tv_usercity)).getText().toString());
		type(add, R.id.edit_useraddr, "HillRd3");
		add.findViewById(R.id.top_btn_keep).performClick();
		// The save completes asynchronously, so the test waits for the screen to finish before
		// reading the toast.
		Screens.until(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		// No data intent comes back. The list reloads on the result code alone and now holds three
		// rows, the new one last and without the default marker.
		shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
		rows = Shop.items(list.findViewById(R.id.listview_addr), 3);
		assertEquals("Wu\n13800000003\n四川省泸州市纳溪区HillRd3\n", Shop.item(rows, 2));
		assertEquals(View.VISIBLE, list.findViewById(R.id.top_btn_manage).getVisibility());
	}

	@Test
	public void addressIsChangedMadeTheDefaultAndDeleted() throws Exception {
		OrderAddrActivityListActivity list = Shop.open(OrderAddrActivityListActivity.class, extras());
		ListView rows = Shop.items(list.findViewById(R.id.listview_addr), 2);
		list.findViewById(R.id.top_btn_manage).performClick();
		// In manage mode a tap opens the change screen with every field of the row as a string
		// extra, instead of choosing the address.
		Shop.tap(rows, 1);
		assertEquals("OrderUserAddrUpdateActivity {address_info=Spring St 2, collect_name=Han, contact_tel=13800000002, identity=2,"
				+ " is_defaule=N, location=四川省成都市锦江区, postcode=610000}", next(list));

		OrderUserAddrUpdateActivity change = Shop.open(OrderUserAddrUpdateActivity.class, extras("identity", "2", "is_defaule", "N",
				"collect_name", "Han", "contact_tel", "13800000002", "postcode", "610000", "location", "四川省成都市锦江区", "address_info", "Spring St 2"));
		assertEquals("修改收货地址", ((TextView) change.findViewById(R.id.top_tv_title)).getText().toString());
		change.findViewById(R.id.top_btn_update).performClick();
		// With the detailed address cleared, the save is refused with a toast.
		type(change, R.id.edit_useraddr, "");
		change.findViewById(R.id.top_btn_update).performClick();
		assertEquals("请选择收货详细地址!", ShadowToast.getTextOfLatestToast());
		change.findViewById(R.id.top_btn_update).performClick();
		type(change, R.id.edit_useraddr, "滨江路9号");
		change.findViewById(R.id.top_btn_update).performClick();
		Screens.until(change::isFinishing);
		// The toast and the new address_info on the server's own row are checked together.
		assertEquals("修改成功 滨江路9号", ShadowToast.getTextOfLatestToast() + " " + office.get("address_info"));

		// Reopening with the original extras makes address 2 the default, which needs the confirm
		// dialog.
		OrderUserAddrUpdateActivity makeDefault = Shop.open(OrderUserAddrUpdateActivity.class, change.getIntent().getExtras());
		makeDefault.findViewById(R.id.lin_order_default).performClick();
		((Button) ShadowAlertDialog.getLatestDialog().findViewById(R.id.btn_ok)).performClick();
		Screens.until(makeDefault::isFinishing);
		// The new default clears the flag on the user's old default, so home reads N and office Y.
		assertEquals("N Y", home.get("is_defaule") + " " + office.get("is_defaule"));

		OrderUserAddrUpdateActivity delete = Shop.open(OrderUserAddrUpdateActivity.class, change.getIntent().getExtras());
		delete.findViewById(R.id.lin_addr_delete).performClick();
		((Button) ShadowAlertDialog.getLatestDialog().findViewById(R.id.btn_ok)).performClick();
		Screens.until(delete::isFinishing);
		// Deleting ends with result code 1. Only address 2 is gone, and user 8's address 3 stays.
		assertEquals(1, shadowOf(delete).getResultCode());
		assertEquals("[1, 3]", ApiServer.table("address").stream().map(a -> a.get("identity")).toList().toString());
	}
}
