/*
 * Shows a web page in a WebView under a title bar whose back button acts like the system back key.
 * onCreate inflates the layout and then findView wires the bar, turns on scripts, wide viewport,
 * zoom and DOM storage, and loads the address held in the url field.
 */
package com.bririvo.luzhounews;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;

public class LuntanActivity extends BaseActivity{
	
	/**
	 * Starting page; findView loads it once and never reads it again.
	 */
	String url = "http://m.forum.example";
	
    Button btn_back;
    TextView tv_title;
    
    WebView luntan;

    /**
     * Shared by the title-bar back button so tapping it does the same as the system back key.
     */
    private View.OnClickListener click = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	LuntanActivity.this.onBackPressed();
	    }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.luntan_layout);
        // Must follow setContentView, because findViewById only searches the layout that is
        // already inflated.
        findView();
    }

    private void findView(){
        tv_title = (TextView) findViewById(R.id.top_tv_title);
        tv_title.setText("论坛");		
		btn_back = (Button) findViewById(R.id.top_btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(click);
        
        luntan = (WebView) findViewById(R.id.ht_luntan);
        
        //这标识可以支持弹出js的对话框
        luntan.getSettings().setJavaScriptEnabled(true);
        luntan.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        
      //自适应分辨率
        luntan.getSettings().setLoadWithOverviewMode(true);
        luntan.getSettings().setUseWideViewPort(true);
        
        //双击变大变小       
        luntan.getSettings().setBuiltInZoomControls(true);
        
        //支持LocalStore
        luntan.getSettings().setDomStorageEnabled(true);
        
        // Loading the link itself and returning true keeps every followed link inside this WebView
        // instead of handing it to another app.
        luntan.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This url is the parameter, which hides the field, so the clicked link loads and
				// not the start page.
				view.loadUrl(url);
		        return true;
			}
        	
		});
        
        luntan.loadUrl(url);      
    }
     
}
