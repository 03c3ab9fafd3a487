/*
 * Lists a merchant's goods page by page from the infolist endpoint with type "G", keyed by the
 * merchant id extra, in a pull-to-refresh list. p is the shared page counter: pull-to-refresh
 * resets it to 1 and clears the list, load-more raises it by one, and a failed request rolls it
 * back. Each reply appends its rows to shangpin_info, which backs the adapter, so the adapter is
 * notified after every change. Tapping a row opens GoodsDetailActivity with that row's title,
 * phone, HTML description and joined image paths.
 */
package com.bririvo.luzhounews.huishenghuo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.adapter.ShangpingInfoAdapter;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 商家商品列表
 */
public class SJshangpinAction extends BaseActivity{
	private Button back;	
	private TextView title;
	private ShangpingInfoAdapter adapter;
	private RefreshAndReadMoreListView lv;
	private String identity;
	private List<PathMap> shangpin_info = new ArrayList<PathMap>();
	/**
	 * Next page to request, starting at 1; size is the number of rows asked for per page.
	 */
	private int p = 1;
	private int size = 20;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shangjiashangping);
		findview();
		refresh();
	}
	private void refresh(){
		lv.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The list is cleared and the adapter notified before the request, so the adapter
				// never shows stale rows while page 1 loads.
				shangpin_info.clear();
				adapter.notifyDataSetChanged();
				p=1;
				getGoodsList();
			}
		});
		lv.setOnLoadListener(new RefreshAndReadMoreListView.OnLoadListener() {
			
			@Override
			public void onLoad() {
				p=p+1;
				getGoodsList();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The clicked position is shifted down by one, so position 1 opens
				// shangpin_info[0].
				PathMap path = shangpin_info.get(position-1);
				Log.v("点击事件",path.toString());
				Intent intent = new Intent(SJshangpinAction.this, GoodsDetailActivity.class);
				intent.putExtra("title", path.getString("title"));
				intent.putExtra("tel", path.getString("tel"));
				intent.putExtra("web", path.getString("mydescribe"));
				StringBuffer imglist = new StringBuffer();
				List<PathMap> list_image = new ArrayList<PathMap>();
				list_image.addAll(path.getList("imagelist",PathMap.class));
				// Two images "a.jpg" and "b.jpg" build "a.jpg,b.jpg,", and the trailing comma is
				// then cut to give "a.jpg,b.jpg". No images leaves an empty string.
				for(int i=0;i<list_image.size();i++){
					imglist.append(list_image.get(i).getString("image_big_Url"))
					.append(",");
				}
				if(imglist.length()!=0){
					imglist.deleteCharAt(imglist.lastIndexOf(","));//去掉最后一个逗号
				}				
				intent.putExtra("imagelist", imglist.toString());
 				startActivity(intent);
			}
		});
	}
	private void findview(){
		lv = (RefreshAndReadMoreListView) findViewById(R.id.sp_listview);
		adapter = new ShangpingInfoAdapter(this, shangpin_info);
		lv.setAdapter(adapter);
		title = (TextView) findViewById(R.id.top_tv_title);
		title.setText("商家商品");
		back = (Button) findViewById(R.id.top_btn_back);
		back.setVisibility(View.VISIBLE);		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
		identity = getIntent().getStringExtra("id");
		// The first load starts here, before refresh() attaches the listeners in onCreate.
		getGoodsList();
	}
	/*
	 * 获取商品列表
	 */
	private void getGoodsList(){
		// The page asked for; a reply for page 1 starts the list over.
		final int page = p;
		PathMap map = new PathMap();
		map.put("identity", identity);
		map.put("type","G");
		map.put("p", p);
		map.put("size", size);
		HttpKit.create().get(this,"/Hotel/MerchantApi/infolist",map,new HttpPathMapResp() {
			
			@Override
			public void success(PathMap success) {
				// Both indicators are ended, whichever action started the request.
				lv.onRefreshComplete();
				lv.onLoadComplete();
				List<PathMap> data = success.getPathMap("show_data").getList("data",PathMap.class);
				if (page == 1) {
					shangpin_info.clear();
				}
				shangpin_info.addAll(data);
				Map<String,Object> pageMap = new HashMap<String,Object>();
				// showOrHideMore gets the loaded item count as nowpage and a fixed 20 as
				// totalpages.
				pageMap.put("nowpage", shangpin_info.size());
				pageMap.put("totalpages", 20);
				lv.showOrHideMore(pageMap);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void fail(HttpError fail) {
				lv.onRefreshComplete();
				lv.onLoadComplete();
				Toast.makeText(SJshangpinAction.this, fail.getMessage(), Toast.LENGTH_SHORT).show();
				// Rolls back the increment from onLoad so the same page is retried: if page 3
				// fails, p drops to 2 and the next load asks for page 3 again. p never goes below
				// 1.
				if(p>1){
					p=p-1;
				}else{
					p=1;
				}
				
			}
		});
	}
}
