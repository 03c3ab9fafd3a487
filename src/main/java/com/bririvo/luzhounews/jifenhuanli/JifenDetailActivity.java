/*
 * Displays a gift's title, creation date, description and image list in native views instead of a
 * WebView. onCreate calls findView, which binds the views and reads the "identity" extra. getInfo
 * then fetches that gift and, on success, fills the text views and attaches an ImgListAdapter; on
 * failure it shows the error as a toast. The back button's listener closes the screen.
 */
package com.bririvo.luzhounews.jifenhuanli;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.adapter.ImgListAdapter;
import com.bririvo.luzhounews.util.MyListView;
import com.bririvo.util.PathMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼品详情
 */
public class JifenDetailActivity extends BaseActivity {
	private Button btn_back;
	private TextView tv_title;
	private TextView tv_jf_title;
	private TextView tv_jf_time;
	private TextView tv_jf_content;
	private ImageView img;
	/**
	 * Set once in findView and used in getInfo's request path, so findView has to run before
	 * getInfo.
	 */
	private String identity;

	ImgListAdapter adapter;
	private Intent intent;
	MyListView lv;
	List<PathMap> list = new ArrayList<PathMap>();
	/**
	 * Its handler body is empty, so a tap on an image row triggers no action.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};
	
	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			// Closes this activity directly through finish.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifen_detail_layout);
		findView();
		getInfo();
	}

	private void findView() {
		btn_back = (Button) findViewById(R.id.top_btn_back);
		tv_title = (TextView) findViewById(R.id.top_tv_title);
		tv_jf_title = (TextView) findViewById(R.id.jifen_detail_tv_title);
		tv_jf_time = (TextView) findViewById(R.id.jifen_detail_tv_time);
		tv_jf_content = (TextView) findViewById(R.id.jifen_detail_tv_content);
		img = (ImageView) findViewById(R.id.jifen_detail_img);

		intent = getIntent();
		identity = intent.getStringExtra("identity");

		lv = (MyListView) findViewById(R.id.jifen_detail_lv);
		lv.setOnItemClickListener(listener);

		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("礼品详情");

		btn_back.setOnClickListener(click);
	}

	private void getInfo() {
		HttpKit.create()
				.get(this, "/Hotel/ClientApi/giftshow/identity/" + identity,
						null, new HttpPathMapResp() {
							@Override
							public void success(final PathMap path) {
								Log.v("礼品详情", path.toString());
								PathMap datas = path.getPathMap("show_data")
										.getPathMap("data");
								tv_jf_title.setText(datas.getString("title"));
								tv_jf_time.setText(datas
										.getString("create_date"));
								tv_jf_content.setText(datas
										.getString("mydescribe"));
								// Replaces the initial empty list with the reply's "imagelist",
								// and a new adapter is built around it on every successful reply.
								list = datas.getList("imagelist", PathMap.class);
								adapter = new ImgListAdapter(
										JifenDetailActivity.this, list);
								lv.setAdapter(adapter);
								// scroll back to the top once the list has been laid out
								lv.post(new Runnable() {
									public void run() {
										// The ScrollView is looked up when the posted task runs,
										// because no field holds it.
										ScrollView sl = (ScrollView) JifenDetailActivity.this
												.findViewById(R.id.jifen_detail_sl);
										sl.scrollTo(0, 0);
									}
								});
							}

							@Override
							public void fail(HttpError error) {
								Toast.makeText(JifenDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
							}
						});
	}
}
