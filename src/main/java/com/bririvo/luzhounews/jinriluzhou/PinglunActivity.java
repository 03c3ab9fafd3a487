/*
 * Shows a paged list of comments for one news item, whose id arrives in the launching intent's
 * "id" extra. onCreate binds the views and adapter in findView, registers the list listeners in
 * refresh, then requests page 1. Every response appends rows to the shared list that backs the
 * adapter. Pull-to-refresh clears that list and resets page to 1. Load-more advances page before
 * requesting, and a failed request steps page back so the next load asks for the same page again.
 */
package com.bririvo.luzhounews.jinriluzhou;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.adapter.PinglunAdapter;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
评论
 */
public class PinglunActivity extends BaseActivity
{
	private RefreshAndReadMoreListView lv;
	private List<PathMap> list = new ArrayList<PathMap>();
	
	private PinglunAdapter adapter;
	
	/**
	 * Read once from the intent in findView and sent with every request.
	 */
	private String newsid;
	
	/**
	 * 1-based page number sent as "p"; only the two list listeners and the fail callback change
	 * it.
	 */
	private int page = 1;
	
	SharedPreferences preferences;
	
	private TextView tv_title;
	
	private Button btn_back;
	private Intent intent;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.pinglun_layout );
		findView();
		// Must run after findView, because it registers listeners on lv, which findView assigns.
		refresh();
		
		getInfo();
		
		
	}

	private void refresh()
	{
		lv.setOnRefreshListener( new RefreshAndReadMoreListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Clearing is needed here because getInfo's success callback appends rather than
				// replaces.
				list.clear();
				page = 1;
				adapter.notifyDataSetChanged();
				getInfo();
				// Called as soon as getInfo returns, not from the response callback.
				lv.onRefreshComplete();
			}
		} );
		lv.setOnLoadListener( new RefreshAndReadMoreListView.OnLoadListener()
		{
			@Override
			public void onLoad()
			{
				// Incremented before the request; if the request fails, the fail callback undoes
				// this step.
				page++;
				getInfo();
				
				lv.onLoadComplete();
			}
		} );
	}
	
	private void getInfo()
	{
		PathMap map = new PathMap();
		map.put( "p", page );
		// Fixed page size of 20 rows per request.
		map.put( "size", 20 );
		map.put( "newsid", newsid );

		HttpKit.create().get( this, "/Hotel/LuzhouApi/newscommentlist", map,
				new HttpPathMapResp()
				{
					@Override
					public void success( PathMap data )
					{
						PathMap map = data.getPathMap( "show_data" );
						List<PathMap> comments = map.getList( "data", PathMap.class );
						list.addAll( comments );

						Map<String, Object> paging = new HashMap<String, Object>();
						// nowpage is the number of rows this response returned and totalpages is
						// always 20. A full page of 20 gives 20/20, and a last page of 7 rows
						// gives 7/20.
						paging.put( "nowpage", comments.size() );
						paging.put( "totalpages", 20 );
						lv.showOrHideMore( paging );
						adapter.notifyDataSetChanged();
					}

					@Override
					public void fail( HttpError error )
					{
						Toast.makeText( PinglunActivity.this,
								error.getMessage(), Toast.LENGTH_SHORT ).show();

						// Rolls back the page advanced by load-more. Example: a load that moved
						// page to 3 and failed leaves page at 2, and a failure on page 1 keeps it
						// at 1.
						if ( page > 1 )
						{
							page--;
						}
						else
						{
							page = 1;
						}
					}
				} );
	}
	private void findView(){
		btn_back=(Button) findViewById(R.id.top_btn_back);
		tv_title=(TextView) findViewById(R.id.top_tv_title);
		lv=(RefreshAndReadMoreListView) findViewById(R.id.pinglun_lv);
		//获得Preferences实例
		preferences = Common.getSharedPreferences( getApplicationContext() );
		
		intent=this.getIntent();
		newsid=intent.getStringExtra( "id" );
		
		adapter=new PinglunAdapter(this, list);
		lv.setAdapter(adapter);
		
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("评论详情");
		
		btn_back.setOnClickListener(click);
		lv.setOnItemClickListener(listener);

	}
	/**
	 * Registered on the list in findView; its body is empty, so tapping a comment does nothing.
	 */
	AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{

			
		}
	};
	View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};
}
