/*
 * Shows one reader tip chosen by the "id" extra, lists its comments and lets a logged-in user add
 * one. findView reads the id and title extras and binds views, then getInfo requests the tip. On
 * success it reveals the page and the comment box, renders the HTML body and inflates one row per
 * comment. The submit button checks for a stored user id and then for non-empty text before
 * posting the comment under the same id.
 */
package com.bririvo.luzhounews.youjiangbaoliao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.bririvo.util.PathMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
*@description:爆料详情
*/
@SuppressLint("SimpleDateFormat")
public class BaoliaoDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView tv_title,tv_time,tv_news_title;
	/**
	 * Extras from the launching intent: id builds the request URL, and title is shown as the
	 * heading in place of any server value.
	 */
	private String id,title;
	private Intent intent;
	private Button btn_back,btn_evalution;
	private WebView web;
	private EditText edit_pinglun;
	private ScrollView scroll_baoliao;
	private LinearLayout lin_baoliao_pinglun,lin_evalution_list,lin_evalution_item;
	private SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baoliao_detail_layout);
		findView();
		// Runs after findView because the URL uses id, which findView reads from the intent.
		getInfo();
	}
	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		btn_back = (Button) findViewById(R.id.top_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		//标题
		tv_title = (TextView) findViewById(R.id.top_tv_title);
		tv_title.setText("爆料详情");
		//得到意图
		intent = getIntent();
		id = intent.getStringExtra("id");
		title = intent.getStringExtra("title");
		//详情
		web = (WebView) findViewById(R.id.baoliao_detail_web_content);
		web.getSettings().setJavaScriptEnabled(true); 
		web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
		web.setWebViewClient(new WebViewClient(){ 
	        public boolean shouldOverrideUrlLoading(WebView view, String url){ 
	              view.loadUrl(url); 
	            return true; 
	        } 
	    }); 
		//标题
		tv_news_title = (TextView) findViewById(R.id.baoliao_detail_tv_title);
		//时间
		tv_time = (TextView) findViewById(R.id.baoliao_detail_time);
		//ScrollView
		scroll_baoliao = (ScrollView) findViewById(R.id.scroll_baoliao);
		//评论
		lin_baoliao_pinglun = (LinearLayout) findViewById(R.id.lin_baoliao_pinglun);
		edit_pinglun = (EditText) findViewById(R.id.edit_pinglun);
		btn_evalution = (Button) findViewById(R.id.btn_sub);
		btn_evalution.setOnClickListener(this);
		//评价列表
		lin_evalution_list = (LinearLayout) findViewById(R.id.lin_evalution_list);
		lin_evalution_item = (LinearLayout) findViewById(R.id.lin_evalution_item);
		
	}
	private void getInfo() {
		// GET with the tip id appended to the path, e.g. id "7" gives .../content/7.
		HttpKit.create().get(this, "/Hotel/LuzhouApi/bldata/content/"+id,null, new HttpPathMapResp() {
			
			@Override
			public void success(PathMap path) {
				// A deleted tip comes back with no row and keeps the page hidden.
				if (path.getPathMap("show_data").getList("data", PathMap.class).isEmpty()) {
					return;
				}
				// The content and the comment input become visible only once a row exists; a
				// failure shows only a toast.
				scroll_baoliao.setVisibility(View.VISIBLE);
				lin_baoliao_pinglun.setVisibility(View.VISIBLE);
				PathMap map = path.getPathMap("show_data").getList("data", PathMap.class).get(0);
				// The heading comes from the intent's title extra, not from the response.
				tv_news_title.setText(title);
				tv_time.setText(getStrTime(map.getString("date")));
				// Strips every backslash, so escaped quotes such as \" in the stored HTML reach
				// the WebView as a plain ".
				web.loadDataWithBaseURL(null, map.getString("content").replace("\\", ""), "text/html", "UTF-8", null);
				 if(map.getList("commentlst", PathMap.class).size() != 0){
					 lin_evalution_list.setVisibility(View.VISIBLE);
					 getEvaluationList(map.getList("commentlst", PathMap.class));
				 }
				 else {
					lin_evalution_list.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void fail(HttpError error) {
				Toast.makeText(BaoliaoDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	/**
	 * Appends one item_commentlist row per comment with name, time and text; rows accumulate if
	 * this runs more than once.
	 */
	private void getEvaluationList(List<PathMap> commentlist){
		for (int i = 0; i < commentlist.size(); i++) {
			 View view = View.inflate(getApplicationContext(), R.layout.item_commentlist, null);
			 TextView tv_comment_name =  (TextView) view.findViewById(R.id.tv_comment_name);
			 TextView tv_comment_time =  (TextView) view.findViewById(R.id.tv_comment_time);
			 RatingBar rbar_comment_evalution = (RatingBar) view.findViewById(R.id.rbar_comment_evalution);
			 // The shared row layout includes a rating bar, hidden here because no point value is
			 // read for tip comments.
			 rbar_comment_evalution.setVisibility(View.GONE);
			 TextView tv_comment_content = (TextView) view.findViewById(R.id.tv_comment_content);
			 
			 tv_comment_name.setText(commentlist.get(i).getString("username"));
			 tv_comment_time.setText(commentlist.get(i).getString("setup_date"));
			 tv_comment_content.setText(commentlist.get(i).getString("content"));
			 lin_evalution_item.addView(view);
		}
	}
	   /**
	    * Seconds since the epoch become yyyy-MM-dd in the default zone: "86400" becomes 86400000
	    * ms, shown as 1970-01-02 under UTC; non-numeric input throws NumberFormatException.
	    */
	   private String getStrTime(String time) { 
		   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		   return sdf.format(new Date(Long.valueOf(time) * 1000L));
		   } 
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;
		case R.id.btn_sub:
			// Login is checked first: with no stored _USER_ID the login screen opens even if text
			// was typed; with an id, empty text only shows a toast.
			if(!preferences.getString("_USER_ID", "").equals("")){
			// Only the exact empty string is rejected, so a comment made only of spaces still
			// passes.
			if (!edit_pinglun.getText().toString().equals("")) {
				submitGrade();
			 }
				 else{
					 Toast.makeText(this, "请填写评论内容!", Toast.LENGTH_SHORT).show();
					
				 }
			}
			else {
				startActivity(new Intent(this, CheckLoginActivity.class));
			}
			break;
		default:
			break;
		}
	}
	/**
	*@description:提交评论
	*/
	private void submitGrade(){
		// Sends the stored user id, the displayed heading, the typed text and the intent's id to
		// the tip comment endpoint.
		PathMap map = new PathMap();
		map.put("subscriber_identity",preferences.getString("_USER_ID", ""));
		map.put("title", tv_news_title.getText().toString());
		map.put("content", edit_pinglun.getText().toString());
		map.put("list_identity", getIntent().getStringExtra("id"));//文章标识
		 HttpKit.create().post(this, "/Luzhou/LuZhouCommentApi/blcreate", map, new HttpPathMapResp() {
				
				public void success(PathMap success) {
					 Log.v("评论结果", success.toString());
					 // The input is cleared only on success, so a failed post keeps the text for
					 // another try; the comment list is not refreshed.
					 edit_pinglun.setText("");
					 Toast.makeText(BaoliaoDetailActivity.this, success.getString("message"), Toast.LENGTH_SHORT).show();
				}
				
				public void fail(HttpError fail) {
					 Toast.makeText(BaoliaoDetailActivity.this, fail.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
	}
}
