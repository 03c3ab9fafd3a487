/*
 * Shows the detail of one report. findView reads the "id" extra and binds the views, then getInfo
 * requests the content path with that id appended. On success the title, time and content text
 * views are filled from the response. On failure the error message is shown as a toast. The back
 * button finishes the activity.
 */
package com.bririvo.luzhounews.geren;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.util.PathMap;

import java.util.List;

public class WodebaoliaoDetailActivity extends BaseActivity {

	private Button btn_back;
	private TextView title;
	private TextView tv_title;
	private TextView tv_time;
	private TextView tv_content;
	private Intent intent;
	private String id;
	SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodebaoliao_detail_layout);
		// findView must run before getInfo, because it sets both id and the text views that the
		// response callback writes into.
		findView();
		getInfo();
	}
	
	private void findView(){
		btn_back = (Button)findViewById(R.id.top_btn_back);
		title = (TextView)findViewById(R.id.top_tv_title);
		tv_title = (TextView)findViewById(R.id.wodebaoliao_detail_tv_title);
		tv_time = (TextView)findViewById(R.id.wodebaoliao_detail_tv_time);
		tv_content = (TextView)findViewById(R.id.wodebaoliao_detail_tv_content);
		preferences = Common.getSharedPreferences(getApplicationContext());
		intent = getIntent();
		// A missing "id" extra leaves id null, and string concatenation then puts the text "null"
		// at the end of the request path.
		id = intent.getStringExtra("id");
		btn_back.setVisibility(View.VISIBLE);
		title.setText("我的爆料详情");
		btn_back.setOnClickListener(click);
	}
	
	private void getInfo(){
		// The report id travels in the path, not in a parameter map, so the params argument here
		// is null.
		HttpKit.create().get(WodebaoliaoDetailActivity.this, "/Hotel/LuzhouApi/bldata/content/"+id, null, new HttpPathMapResp() {
			@Override
			public void success(PathMap path) {
				// Only the first entry of show_data.data is shown; an empty list (a deleted report)
				// leaves the fields blank.
				PathMap show_data = path.getPathMap("show_data");
				List<PathMap> list = show_data.getList("data", PathMap.class);
				if (list.isEmpty()) {
					return;
				}
				tv_title.setText(list.get(0).getString("disclose_title"));
				tv_time.setText(list.get(0).getString("create_date"));
				tv_content.setText(list.get(0).getString("disclose_content"));
			}
			
			@Override
			public void fail(HttpError error) {
				// On failure the three fields keep whatever the layout gave them.
				Toast.makeText(WodebaoliaoDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
