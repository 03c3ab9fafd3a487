/*
 * Shows one public inquiry item chosen by the "id" extra, lists its existing comments, and lets a
 * logged-in user rate and comment on it. onCreate first binds views and reads the extras in
 * findView, then starts the detail request. The request's success callback fills the title, date,
 * HTML body and reply, and inflates one row per comment. The rating button opens a dialog when a
 * user id is stored in shared preferences and otherwise sends the user to the login screen. The
 * dialog's submit posts the star count and text with the displayed title and the same id.
 */
package com.bririvo.luzhounews.wenzheng;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
*@description:问政详情
*/
public class GovernmentDetailActivity extends BaseActivity implements View.OnClickListener{

	private ScrollView scroll_government;
	private Button btn_back;
	private TextView tv_title,tv_government_detail_title,tv_government_detail_time;
	private WebView web_government_content,web_government_detail_reply;
	private Button btn_add_more,btn_evaluation;
	/**
	 * Intent extras, assigned in findView; getGovernmentDetail reads the item id from here.
	 */
	private Bundle bundle;
	private LinearLayout lin_evalution_list,lin_evalution_item;
	private SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_government_detail);
		findView();
		// Must follow findView: the request URL is built from bundle, which stays null until
		// findView assigns it.
		getGovernmentDetail();
	}
	
	/**
	 * Appends one item_commentlist row per entry to lin_evalution_item, filled from the keys
	 * username, setup_date, point and content; rows are never cleared, so each call grows the
	 * list.
	 */
	private void getEvaluationList(List<PathMap> commentlist){
		for (int i = 0; i < commentlist.size(); i++) {
			 View view = View.inflate(getApplicationContext(), R.layout.item_commentlist, null);
			 TextView tv_comment_name =  (TextView) view.findViewById(R.id.tv_comment_name);
			 TextView tv_comment_time =  (TextView) view.findViewById(R.id.tv_comment_time);
			 RatingBar rbar_comment_evalution = (RatingBar) view.findViewById(R.id.rbar_comment_evalution);
			 TextView tv_comment_content = (TextView) view.findViewById(R.id.tv_comment_content);
			 
			 tv_comment_name.setText(commentlist.get(i).getString("username"));
			 tv_comment_time.setText(commentlist.get(i).getString("setup_date"));
			 // point must be an integer string: "4" fills four stars, while "4.5" or an empty
			 // value makes parseInt throw NumberFormatException.
			 rbar_comment_evalution.setRating(Integer.parseInt(commentlist.get(i).getString("point")));
			 tv_comment_content.setText(commentlist.get(i).getString("content"));
			 lin_evalution_item.addView(view);
		}
	}
	/**
	*@description:获取问政详情
	*/
	private void getGovernmentDetail(){
		// GET with the id appended to the path, e.g. id "12" gives .../content/12; no parameter
		// map is sent.
		HttpKit.create().get(this, "/Hotel/LuzhouApi/wendatam/content/"+bundle.getString("id"), null, new HttpPathMapResp() {
			@Override
			public void success(PathMap success) {
				 Log.v("问政详情", success.toString());
					// The scroll area and rating button are made visible only here, after a
					// successful load; a failure shows only a toast.
					scroll_government.setVisibility(View.VISIBLE);
					btn_evaluation.setVisibility(View.VISIBLE);
					 // Only the first row of show_data.data is read; the code expects at least one
					 // row to be present.
					 PathMap map = success.getPathMap("show_data").getList("data", PathMap.class).get(0);
				  
					 tv_government_detail_title.setText(map.getString("title"));
					 tv_government_detail_time.setText(getStrTime(map.getString("date")));
				 
					 // Every backslash is stripped before rendering, so markup stored as <p
					 // class=\"a\"> reaches the WebView as <p class="a">; the null base URL leaves
					 // relative links without a base.
					 web_government_content.loadDataWithBaseURL(null, map.getString("content").replace("\\", ""), "text/html", "utf-8", null);
					 // Only the exact value "Y" selects the reply field; any other value,
					 // including "y", shows replyts in the same WebView.
					 if(map.getString("isreply").equals("Y")){
						 web_government_detail_reply.loadDataWithBaseURL(null, map.getString("reply").replace("\\", ""), "text/html", "utf-8", null);//回复内容
					 }
					 else{
						 web_government_detail_reply.loadDataWithBaseURL(null, map.getString("replyts").replace("\\", ""), "text/html", "utf-8", null);//提示性内容
					 }
					 // An empty commentlst hides the comment section, and a non-empty one shows it
					 // and builds its rows.
					 if(map.getList("commentlst", PathMap.class).size() != 0){
						 lin_evalution_list.setVisibility(View.VISIBLE);
						 getEvaluationList(map.getList("commentlst", PathMap.class));
					 }
					 else {
						lin_evalution_list.setVisibility(View.GONE);
					}
			}
			
			@Override
			public void fail(HttpError fail) {
				Toast.makeText(GovernmentDetailActivity.this, fail.getMessage(), Toast.LENGTH_SHORT).show();
				
			}
			
		});
	}
	
	   /**
	    * Turns Unix seconds into a yyyy-MM-dd date in the device's default time zone: "86400"
	    * becomes 86400000 ms, shown as 1970-01-02 under UTC; a non-numeric string throws
	    * NumberFormatException.
	    */
	   private String getStrTime(String time) { 
		   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		   return sdf.format(new Date(Long.valueOf(time) * 1000L));
		   } 
	private void findView() {
		bundle = getIntent().getExtras();
		preferences = Common.getSharedPreferences(getApplicationContext());
		scroll_government = (ScrollView) findViewById(R.id.scroll_government);
		//返回键
		btn_back =(Button)findViewById(R.id.top_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		//标题
		tv_title = (TextView) findViewById(R.id.top_tv_title);
		tv_title.setText("问政详情");
		//标题
		tv_government_detail_title =(TextView)findViewById(R.id.tv_government_detail_title);
		tv_government_detail_time = (TextView) findViewById(R.id.tv_government_detail_time);
		//内容
		web_government_content = (WebView) findViewById(R.id.web_government_content);
		// JavaScript is on, and SINGLE_COLUMN layout fits the content to the screen width.
		web_government_content.getSettings().setJavaScriptEnabled(true); 
		web_government_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
		// Loading the URL here and returning true keeps tapped links inside this WebView instead
		// of handing them to another app.
		web_government_content.setWebViewClient(new WebViewClient(){ 
	        public boolean shouldOverrideUrlLoading(WebView view, String url){ 
	              view.loadUrl(url); 
	            return true; 
	        } 
	    }); 
		
		web_government_detail_reply = (WebView) findViewById(R.id.web_government_detail_reply);
		web_government_detail_reply.getSettings().setJavaScriptEnabled(true); 
		web_government_detail_reply.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
		web_government_detail_reply.setWebViewClient(new WebViewClient(){ 
	        public boolean shouldOverrideUrlLoading(WebView view, String url){ 
	              view.loadUrl(url); 
	            return true; 
	        } 
	    }); 
		btn_add_more = (Button) findViewById(R.id.btn_add_more);
		btn_add_more.setOnClickListener(this);
		//我要评价
		btn_evaluation = (Button) findViewById(R.id.btn_evaluation);
		btn_evaluation.setOnClickListener(this);
		//评价列表
		lin_evalution_list = (LinearLayout) findViewById(R.id.lin_evalution_list);
		lin_evalution_item = (LinearLayout) findViewById(R.id.lin_evalution_item);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;
		case R.id.btn_evaluation:
			// An empty or absent _USER_ID counts as logged out; the rating dialog opens only when
			// an id is stored.
			if(!preferences.getString("_USER_ID", "").equals("")){
			initEvaluation();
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
	*@description:初始化问政评价
	*/
	private void initEvaluation(){
		// The dialog and its layout are built anew on every tap, so each rating starts from an
		// empty form.
		final AlertDialog dialog = new AlertDialog.Builder(GovernmentDetailActivity.this).create();
		dialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_evaluation, null);
		dialog.setView(view);
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		final RatingBar ratingbar_evaluation_dialog = (RatingBar) view.findViewById(R.id.ratingbar_evaluation_dialog);
		final EditText edit_evaluation_content = (EditText) view.findViewById(R.id.edit_evaluation_content);
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog closes right after sending, before the server answers; the outcome
				// appears later as a toast from submitGrade.
				submitGrade(ratingbar_evaluation_dialog.getRating(), edit_evaluation_content.getText().toString());
				dialog.dismiss();
				
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		dialog.show();
	}
	/**
	*@description:提交评分
	*/
	private void submitGrade(float rating,String content){
		// Nothing here checks the inputs, so a zero rating or empty text is posted as is, along
		// with the stored user id, the on-screen title and the intent's "id".
		PathMap map = new PathMap();
		// The float rating is truncated to int: 3.5 stars is sent as 3.
		map.put("point", (int)rating);
		map.put("subscriber_identity",preferences.getString("_USER_ID", ""));
		map.put("title", tv_government_detail_title.getText().toString());
		map.put("content", content);
		map.put("list_identity", getIntent().getStringExtra("id"));//文章标识
		 HttpKit.create().post(this, "/Luzhou/LuZhouCommentApi/wzcreate", map, new HttpPathMapResp() {
				
				public void success(PathMap success) {
					 Log.v("打分结果", success.toString());
					 // The server's message field becomes the toast; the comment list is not
					 // reloaded, so a new comment shows only after the page is opened again.
					 Toast.makeText(GovernmentDetailActivity.this, success.getString("message"), Toast.LENGTH_SHORT).show();
				}
				
				public void fail(HttpError fail) {
					 Toast.makeText(GovernmentDetailActivity.this, fail.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
	}
}
