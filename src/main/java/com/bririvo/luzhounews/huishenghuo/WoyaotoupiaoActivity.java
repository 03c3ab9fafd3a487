/*
 * Shows the choices of one vote and submits the user's pick. The vote id comes from the launching
 * intent's "id" extra, and getinfo loads the choices from the itemlist endpoint. When the
 * response's ismultiple is "0", each choice becomes a radio button in rg, and the checked button's
 * tag is kept in id. Otherwise the choices go into the grid through toupiaoAdapter, grid taps
 * toggle a row's button, and collectCheckedItems joins the checked identities with commas. commit
 * sends the choice to voteadd only when the stored login flag is set; otherwise it shows the login
 * dialog.
 */
package com.bririvo.luzhounews.huishenghuo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.adapter.toupiaoAdapter;
import com.bririvo.luzhounews.domain.LoginDialog;
import com.bririvo.util.PathMap;

import java.util.ArrayList;
import java.util.List;

/*
 * 我要投票
 */
public class WoyaotoupiaoActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button back;
	private TextView title;
	private GridView gridview;
	/**
	 * Item list for the vote; getinfo replaces it with the server's list, and its indexes line up
	 * with grid positions and the per-row button ids.
	 */
	private List<PathMap> toupiao = new ArrayList<PathMap>();
	private toupiaoAdapter adapter;
	private LinearLayout toupiao_item;
	private RadioGroup rg;
	private TextView shang;
	/**
	 * Identity of the checked radio button in single-choice mode; while it is empty, the submit
	 * tap shows a prompt instead of committing.
	 */
	private String id = "";
	/**
	 * Vote id parsed from the intent's "id" extra, sent both to itemlist and as voteid to voteadd.
	 */
	int identity;
	/**
	 * Stays 0 until the item list response arrives, so a submit tap before then takes the
	 * single-choice branch.
	 */
	int ismultiple;
	SharedPreferences preferences;
	private TextView tishi;
	/**
	 * Comma-joined identities of the checked grid rows, rebuilt by collectCheckedItems.
	 */
	private String itemid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.woyaotoupiao_layout);
		findview();
	}

	public void findview() {
		tishi = (TextView) findViewById(R.id.zy_tishi);
		preferences = Common.getSharedPreferences(getApplicationContext());
		title = (TextView) findViewById(R.id.top_tv_title);
		back = (Button) findViewById(R.id.top_btn_back);
		back.setVisibility(View.VISIBLE);
		gridview = (GridView) findViewById(R.id.gridview);
		shang = (TextView) findViewById(R.id.shang);
		gridview.setOnItemClickListener(this);
		rg = (RadioGroup) findViewById(R.id.toupiao_rg);
		// Integer.parseInt throws NumberFormatException if the extra is missing or not numeric.
		identity = Integer.parseInt(getIntent().getStringExtra("id"));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("我要投票");
		// The request is asynchronous, so the radio buttons or grid and ismultiple appear only
		// after it returns.
		getinfo();

		findViewById(R.id.commit_toupiao).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (ismultiple == 0) {
							if (id.length() > 0) {

								commit(identity, id);
							} else {
								Toast.makeText(WoyaotoupiaoActivity.this, "请选择!",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// collectCheckedItems rebuilds itemid on every tap, so unchecked boxes
							// from an earlier tap are not carried over.
							collectCheckedItems();
							if (itemid.length() > 0) {

								System.out.println(itemid);
								commit(identity, itemid);
							} else {
								Toast.makeText(WoyaotoupiaoActivity.this, "请选择!",
										Toast.LENGTH_SHORT).show();
							}
						}

					}

				});
		findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(WoyaotoupiaoActivity.this,
						ToupiaoJieguo.class);
				intent.putExtra("identity", String.valueOf(identity));
				System.out.println(identity + "活动id");
				startActivity(intent);

			}
		});
	}

	/*
	 * 获取item
	 */
	public void getinfo() {
		toupiao.clear();
		PathMap map = Common.getArgs(this);
		System.out.println(identity + "标题一");
		map.put("identity", identity);
		System.out.println("identity0000" + identity);
		HttpKit.create().get(this, "/Hotel/VoteItemApi/itemlist", map,
				new HttpPathMapResp() {

					@Override
					public void success(PathMap result) {
						shang.setText(result.getPathMap("show_data")
								.getString("title"));
						tishi.setText("*重要提示:"
								+ result.getPathMap("show_data").getString(
										"votetip"));
						// Assigns a new list object, so the adapter created below in the
						// multi-choice branch receives the server's items.
						toupiao = result.getPathMap("show_data").getList(
								"items", PathMap.class);
						// Prints the second item's title when there is one.
						if (toupiao.size() > 1) {
							System.out.println(toupiao.get(1).getString("title"));
						}
						shang.setText(result.getPathMap("show_data").getString(
								"title"));
						System.out.println(result.getPathMap("show_data")
								.getString("title") + "标题");
						// Throws NumberFormatException if the server's ismultiple is not numeric.
						ismultiple = Integer.parseInt(result
								.getPathMap("show_data").getString("ismultiple"));

						System.out.println(result.getPathMap("show_data")
								.getString("ismultiple") + "panduanduoxuan");

						// Only the exact string "0" selects radio buttons; any other value uses
						// the grid.
						if (result.getPathMap("show_data").getString(
								"ismultiple").equals("0")) {

							findViewById(R.id.scrollview)
									.setVisibility(
											View.VISIBLE);

							for (int i = 0; i < toupiao.size(); i++) {
								RadioButton radiobutton = new RadioButton(
										WoyaotoupiaoActivity.this);
								radiobutton.setText(toupiao.get(i).getString(
										"title"));
								radiobutton.setTextColor(Color.BLACK);
								rg.addView(radiobutton);
								// The tag carries the item identity that the checked-change
								// listener copies into id.
								radiobutton.setTag(toupiao.get(i).getString(
										"identity"));

							}
							gridview.setVisibility(View.GONE);
						} else {
							adapter = new toupiaoAdapter(
									WoyaotoupiaoActivity.this, toupiao);
							gridview.setAdapter(adapter);

							toupiao_item = (LinearLayout) findViewById(R.id.toupiao_item);

						}
						// Registered in both modes, but it only fires when rg has radio buttons,
						// which happens only in single-choice mode.
						rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								// checkedId is the id the RadioGroup assigned to the checked
								// child, so looking it up returns that button.
								RadioButton checkedButton = (RadioButton) findViewById(checkedId);
								id = checkedButton.getTag().toString();
								System.out.println(id + "0.0");
							}
						});

					}

					@Override
					public void fail(HttpError fail) {
						Toast.makeText(WoyaotoupiaoActivity.this,
								fail.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.toupiao_item:
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					System.out.println(parent.getParent() + ".........");
				}
			});
			break;
		}
	}

	/**
	 * 提交投票
	 * 
	 * @param voteid
	 *            活动Id
	 * @param itemid
	 *            选项id
	 */
	public void commit(int voteid, String itemid) {
		// Login state, user id and token are read from the shared preferences that the login flow
		// is expected to fill.
		boolean isLogin = preferences.getBoolean("_LOGON_STATUS", false);
		if (!isLogin) {

			LoginDialog.myLoginDialog(WoyaotoupiaoActivity.this);
		} else {
			PathMap map = new PathMap();
			// Missing user id or token are sent as empty strings.
			map.put("userid", preferences.getString("_USER_ID", ""));
			map.put("voteid", voteid);
			// A single identity in single-choice mode, or a list such as "3,7" in multi-choice
			// mode.
			map.put("itemid", itemid);
			map.put("token", preferences.getString("_TOKEN", ""));
			HttpKit.create().get(this, "/Hotel/VoteItemApi/voteadd", map,
					new HttpPathMapResp() {

						@Override
						public void success(PathMap success) {

							// Shows the server's message text whether the vote was accepted or
							// refused.
							Toast.makeText(WoyaotoupiaoActivity.this,
									success.getString("message"), Toast.LENGTH_SHORT).show();

						}

						@Override
						public void fail(HttpError fail) {
							Toast.makeText(WoyaotoupiaoActivity.this,
									fail.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * 多选投票
	 */
	private void collectCheckedItems() {

		// Reset so rows that are no longer checked are dropped from this tap's result.
		itemid = "";
		for (int i = 0; i < toupiao.size(); i++) {
			// Looks up each row's button, id equal to the list index, in the adapter's own view for
			// that row, so rows the grid has not laid out are read too.
			RadioButton checkbox = (RadioButton) adapter.getView(i, null, gridview).findViewById(i);
			if (checkbox.isChecked()) {
				// Example: rows with identities 3 and 7 checked give "3,7," after the loop.
				itemid += toupiao.get(i).getString("identity") + ",";
			}

		}

		int len = itemid.length();
		// Drops the trailing comma: "3,7," has length 4, and substring(0, 3) gives "3,7". With
		// nothing checked the string stays "", and the submit handler then shows the prompt.
		if (len > 1) {
			itemid = itemid.substring(0, len - 1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggles the button whose view id equals the clicked position, the same id scheme
		// collectCheckedItems relies on.
		RadioButton button = (RadioButton) findViewById(position);
		System.out.println(button + "........." + position);
		// Flips the button's checked state, so tapping a row twice leaves it unchecked.
		if (button.isChecked()) {
			button.setChecked(false);
		} else {
			button.setChecked(true);
		}
	}
}
