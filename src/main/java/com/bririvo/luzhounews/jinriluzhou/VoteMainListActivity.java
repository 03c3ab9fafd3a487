/*
 * Lists the vote themes fetched from the server and opens MallVoteListActivity for the theme that
 * is tapped. onCreate sets up the title, the back button and the pull-to-refresh list in findView,
 * then loads the themes with getList. Pull-down and pull-up both call getList again. The adapter
 * reads the same list field that getList fills. Tapping a row passes that theme's "title" and
 * "identity" as extras.
 */
package com.bririvo.luzhounews.jinriluzhou;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.adapter.MainVoteListAdapter;
import com.bririvo.luzhounews.mall.MallVoteListActivity;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class VoteMainListActivity extends BaseActivity implements View.OnClickListener{
	
	private SharedPreferences preferences;
	private PullToRefreshListView listview_mall_vote;
	private MainVoteListAdapter adapter;
	private TextView top_tv_title;
	private Button top_btn_back;
	/**
	 * One HttpKit instance is reused for every request this screen makes.
	 */
	private HttpKit httpKit= HttpKit.create();
	private List<PathMap> list = new ArrayList<PathMap>();
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView(R.layout.activity_mainvote_list);
		findView();
		getList();
		
	}
	
	/**
	 * Replaces list with the whole theme list. No page number is sent, so each call asks for the
	 * same data.
	 */
	private void getList()
	{
		PathMap paths=new PathMap();
		paths.put("alt", "json");
		paths.put("version", "1.2");
		httpKit.get(this, "/Client/QuestionnaireTheme/index", paths, new HttpPathMapResp()
		{
			@Override
			public void success( PathMap pathMap )
			{
				// Stopped on both success and failure, so the pull indicator never stays spinning
				// after a response.
				listview_mall_vote.onRefreshComplete();
				// When "show_data" is absent, the list is left unchanged. After a pull-down, which
				// has already cleared it, the list stays empty.
				if(pathMap.get("show_data")!=null)
				{
					list.clear();
					list.addAll(pathMap.getList("show_data", PathMap.class));
				}
				adapter.notifyDataSetChanged();
			}
			@Override
			public void fail( HttpError error )
			{
				listview_mall_vote.onRefreshComplete();
				Toast.makeText( VoteMainListActivity.this, error.getMessage(), Toast.LENGTH_SHORT ).show();
			}
		});
	}
	
	private void findView(){
		preferences=Common.getSharedPreferences( getApplicationContext() );
		top_tv_title=(TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText( "投票" );
		top_btn_back=(Button) findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener( this );
		
		listview_mall_vote=(PullToRefreshListView) findViewById(R.id.listview_mall_vote);
		ListView listview_new=listview_mall_vote.getRefreshableView();
		
		// The adapter holds the list field itself, so changes made to list show up only after
		// notifyDataSetChanged.
		adapter = new MainVoteListAdapter(getApplicationContext(), list);
		
		listview_new.setAdapter(adapter);
		listview_mall_vote.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The rows disappear at once and stay empty until a successful response refills
				// them; a failed request leaves the list empty.
				list.clear();
				adapter.notifyDataSetChanged();
				getList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up sends the same request with nothing cleared; the returned themes then
				// replace the existing rows.
				getList();
			}
		});
		listview_mall_vote.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				Bundle b = new Bundle();
				// Positions from the pull-to-refresh list count its header row as 0, so list entry
				// n is at position n+1. Tapping the first theme gives position 1, which reads
				// list.get(0).
				b.putString("title", list.get(position-1).getString("title"));
				b.putString("identity",list.get(position-1).getString("identity"));
				
				startActivity(new Intent(VoteMainListActivity.this,MallVoteListActivity.class).putExtras(b));
			}
		});
		

	}


	@Override
	public void onClick( View v )
	{
		// Only the back button uses this listener, so only that id is handled.
		switch ( v.getId() )
		{
		
			case R.id.top_btn_back:
				onBackPressed();
				break;
		}
		
	}
}
