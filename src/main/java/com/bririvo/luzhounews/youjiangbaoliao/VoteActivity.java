/*
 * Shows one vote, chosen by the "identity" extra, as a group of radio options and submits the
 * picked option for a logged-in user. findView reads the extra and binds views, then getVoteInfo
 * fetches the title, options, HTML description and tip. initRGroup turns each option into a radio
 * button that records its index in vote_selected. Submitting needs a selection plus a stored user
 * id and token, and maps the index back to the option's identity. Another button opens the results
 * screen for the same vote.
 */
package com.bririvo.luzhounews.youjiangbaoliao;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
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
import com.bririvo.luzhounews.huishenghuo.ToupiaoJieguo;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.bririvo.util.PathMap;

import java.util.ArrayList;
import java.util.List;

/**
*@description:我要投票
*/
public class VoteActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Vote id from the intent, sent both when loading the options and when voting.
	 */
	private String identity = "";
	private Button top_btn_back;
	private TextView top_tv_title,tv_vote_title,tv_vote_remark,tv_vote_submit,tv_vote_see;
	private RadioGroup rgp_vote;
	private WebView web_vote;
	/**
	 * Options in server order; each radio button's position indexes into this list.
	 */
	private List<PathMap> list_vote = new ArrayList<PathMap>();
	/**
	 * Index of the checked option in list_vote; -1 means nothing is chosen and blocks submission.
	 */
	private int vote_selected = -1;
	private SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote);
		findView();
		// findView must run first because it sets identity, which getVoteInfo sends.
		getVoteInfo();
	}
	/**
	*@description:获得投票信息
	*/
	private void getVoteInfo(){
		PathMap map = new PathMap();
		map.put("identity", identity);
		
		HttpKit.create().get(this, "/Hotel/VoteItemApi/itemlist", map, new HttpPathMapResp() {
			
			@Override
			public void success(PathMap success) {
				Log.v("投票选项", success.toString());
				PathMap map = success.getPathMap("show_data");
				tv_vote_title.setText(map.getString("title"));
				// Options are appended and then buttons are built from the whole list, so list
				// order fixes each button's index.
				list_vote.addAll(map.getList("items", PathMap.class));
				initRGroup();
				web_vote.loadDataWithBaseURL(null, map.getString("mydescribe"), "text/html", "utf-8", null);
				tv_vote_remark.setText(map.getString("votetip"));
			}
			
			@Override
			public void fail(HttpError fail) {
				Toast.makeText(VoteActivity.this, fail.getMessage(), Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	/**
	*@description:设置选项
	*/
	private void initRGroup(){
		// Each option gets one RadioButton added directly to the RadioGroup, so checking one
		// unchecks the others; three options get indexes 0, 1 and 2.
		for (int i = 0; i < list_vote.size(); i++) {
			RadioButton radiobutton = new RadioButton(this);
			radiobutton.setText(list_vote.get(i).getString("title"));
			radiobutton.setTextColor(Color.BLACK);
			// A final copy of the loop index lets the listener record this button's position.
			final int position = i;
			radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only the newly checked button updates vote_selected; the callback for the
					// button being unchecked changes nothing.
					if(isChecked){
						vote_selected = position;
					}
					
				}
			});
			rgp_vote.addView(radiobutton);
		}
	}
	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		identity = getIntent().getStringExtra("identity");
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText("我要投票");
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(this);
		
		tv_vote_title = (TextView) findViewById(R.id.tv_vote_title);
		
		rgp_vote = (RadioGroup) findViewById(R.id.rgp_vote);
		
		web_vote = (WebView) findViewById(R.id.web_vote);
		web_vote.getSettings().setJavaScriptEnabled(true); 
		web_vote.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
		web_vote.setWebViewClient(new WebViewClient(){ 
	        public boolean shouldOverrideUrlLoading(WebView view, String url){ 
	              view.loadUrl(url); 
	            return true; 
	        } 
	    }); 
		tv_vote_remark = (TextView) findViewById(R.id.tv_vote_remark);
		
		tv_vote_submit = (TextView) findViewById(R.id.tv_vote_submit);
		tv_vote_submit.setOnClickListener(this);
		tv_vote_see = (TextView) findViewById(R.id.tv_vote_see);
		tv_vote_see.setOnClickListener(this);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;
		case R.id.tv_vote_submit:
			if(vote_selected != -1){
				// Both _USER_ID and _TOKEN must be non-empty, otherwise the login screen opens and
				// the current selection is kept.
				if(!preferences.getString("_USER_ID", "").equals("") && !preferences.getString("_TOKEN", "").equals("")){
					submitVote();
				}
				else {
					startActivity(new Intent(this, CheckLoginActivity.class));
				}
			}
			else{
				Toast.makeText(this, "请选择后提交!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_vote_see:
			// The results screen opens only when the vote id is non-empty.
			if(!identity.equals("")){
				startActivity(new Intent(this, ToupiaoJieguo.class).putExtra("identity", identity));
			}
		default:
			break;
		}
	}
	/**
	*@description:提交投票结果
	*/
	private void submitVote(){
		PathMap map = new PathMap();
		map.put("userid", preferences.getString("_USER_ID", ""));
		map.put("token",preferences.getString("_TOKEN", ""));
		map.put("voteid", identity);
		// Maps the index back to the option's identity: vote_selected 1 sends the second option's
		// identity as itemid.
		map.put("itemid", list_vote.get(vote_selected).getString("identity"));
		// Sent as a GET with the map as its parameters, like the options request.
		HttpKit.create().get(VoteActivity.this, "/Hotel/VoteItemApi/voteadd", map, new HttpPathMapResp() {
			
			@Override
			public void success(PathMap success) {
				Toast.makeText(VoteActivity.this, success.getString("message"), Toast.LENGTH_SHORT).show();
				
			}
			
			@Override
			public void fail(HttpError fail) {
				Toast.makeText(VoteActivity.this, fail.getMessage(), Toast.LENGTH_SHORT).show();
				
			}
		});
	}
}
