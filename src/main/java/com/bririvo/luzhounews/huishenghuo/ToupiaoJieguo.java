/*
 * Shows the results of one vote. The id comes from the "identity" extra, itemlist returns the vote
 * title and its items, the title goes into shang, and each item becomes a black text row appended
 * to the jiguo layout.
 */
package com.bririvo.luzhounews.huishenghuo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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

/**
 * 投票结果
 */
public class ToupiaoJieguo extends BaseActivity{
	Button button;
	TextView title;
	String id = "";
	TextView shang;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toupiaojiguo);
		findview();
	}
	private void findview(){
		title = (TextView) findViewById(R.id.top_tv_title);
		button = (Button) findViewById(R.id.top_btn_back);
		shang = (TextView) findViewById(R.id.shang);
		button.setVisibility(View.VISIBLE);
		title.setText("投票结果");
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This screen reads the extra key "identity", not "id".
		id = getIntent().getStringExtra("identity");
		getinfo();
	}
	private void getinfo(){
		PathMap map = Common.getArgs(this);
		map.put("identity",id);
		HttpKit.create().get(this,"/Hotel/VoteItemApi/itemlist",map,new HttpPathMapResp() {
			
			@Override
			public void success(PathMap result) {
				List<PathMap> list = result.getPathMap("show_data").getList("items", PathMap.class);
				LinearLayout results = (LinearLayout) findViewById(R.id.jiguo);
				shang.setText(result.getPathMap("show_data").getString("title"));		
				// Rows are appended to whatever the layout already holds; getinfo runs once per
				// screen, from findview.
				for(int i =0;i<list.size();i++){
					TextView tv = new TextView(ToupiaoJieguo.this);
					// An item titled "A" with percentage "40" shows as "A获赞比例40"; the percentage
					// is printed as the server sends it.
					tv.setText(list.get(i).getString("title")+"获赞比例"+list.get(i).getString("percentage"));
					tv.setTextColor(Color.BLACK);
					tv.setTextSize(18);
					tv.setPadding(0, 10, 0, 10);
					results.addView(tv);
				}
			}
			
			@Override
			public void fail(HttpError fail) {
				Toast.makeText(ToupiaoJieguo.this, fail.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
