/*
 * Lets the user pick a province, then a city, then a district from three lists, and returns the
 * three names to the caller with result code 2. getCityList loads the whole region tree once; each
 * lower list is filled from the entry tapped in the list above it, so what the city and district
 * lists hold depends on the order of taps. Each item's display name is copied from its attributes
 * map into a top-level name key before its list is shown.
 */
package com.bririvo.luzhounews.order;

import android.os.Bundle;
import android.util.Log;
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
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.adapter.PopwindowAdapter;
import com.bririvo.util.PathMap;

import java.util.ArrayList;
import java.util.List;

public class OrderCityActivity extends BaseActivity implements View.OnClickListener
{
	private Button top_btn_back;
	private TextView top_tv_title;
	private ListView lv_province;
	private ListView lv_city;
	private ListView lv_district;
	private PopwindowAdapter popwindowAdapter_province;
	private PopwindowAdapter popwindowAdapter_city;
	private PopwindowAdapter popwindowAdapter_district;
	
	private PathMap map_city; // 城市参数数据
	
	private HttpKit httpKit = HttpKit.create();	
	
	/**
	 * These lists are the adapters' backing data, so they are only changed in place, each change
	 * followed by notifyDataSetChanged, and never reassigned.
	 */
	private List<PathMap> list_province = new ArrayList<PathMap>(); // 省
	private String province = "";
	private List<PathMap> list_city = new ArrayList<PathMap>(); // 城市
	private String city = "";
	private List<PathMap> list_district = new ArrayList<PathMap>(); // 地区
	private String district = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		findView();
		getCityList();
	}
	
	private void findView() 
	{
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setOnClickListener(this);
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText("城市选择");
		
		lv_province = (ListView) findViewById(R.id.lv_province);
		popwindowAdapter_province= new PopwindowAdapter(OrderCityActivity.this, list_province);
		lv_province.setAdapter(popwindowAdapter_province);
		
		lv_city = (ListView) findViewById(R.id.lv_city);
		popwindowAdapter_city= new PopwindowAdapter(OrderCityActivity.this, list_city);
		lv_city.setAdapter(popwindowAdapter_city);
		
		lv_district = (ListView) findViewById(R.id.lv_district);
		popwindowAdapter_district= new PopwindowAdapter(OrderCityActivity.this, list_district);
		lv_district.setAdapter(popwindowAdapter_district);
		
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Choosing a province replaces the city list with that province's city entries and
				// empties the district list, so a district from an earlier choice cannot be
				// picked.
				province = list_province.get(position).getString("name");
				list_city.clear();
				popwindowAdapter_city.notifyDataSetChanged();
				list_city.addAll(list_province.get(position).getList("city", PathMap.class));
				for (int i = 0; i < list_city.size(); i++) {
					// Each city's name is lifted from its attributes map, so city items carry a
					// top-level name just as provinces do.
					list_city.get(i).put("name", list_city.get(i).getPathMap("attributes").getString("name"));
				}
				popwindowAdapter_city.notifyDataSetChanged();
				
				list_district.clear();
				popwindowAdapter_district.notifyDataSetChanged();
			}
		});

		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				city = list_city.get(position).getString("name");
				list_district.clear();
				popwindowAdapter_district.notifyDataSetChanged();
				// Districts come from the chosen city's country entries and get the same name
				// copying.
				list_district.addAll(list_city.get(position).getList("country", PathMap.class));
				for (int i = 0; i < list_district.size(); i++) {
					list_district.get(i).put("name", list_district.get(i).getPathMap("attributes").getString("name"));
				}
				popwindowAdapter_district.notifyDataSetChanged();
			}
		});

		lv_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a district ends the flow: the province, city and district names go back
				// to the caller under those keys with result code 2.
				district = list_district.get(position).getString("name");
				Bundle bundle = new Bundle();
				bundle.putString("province", province);
				bundle.putString("city", city);
				bundle.putString("district", district);
				setResult(2, getIntent().putExtras(bundle));
				finish();
			}
		});
	}

    /**
     * 获取城市数据
     */
	private void getCityList()
	{
		map_city = null;
		map_city = new PathMap();
		map_city.put("version", "1.2");
		httpKit.get(this, "/ShoppingMall/Address/getCity/alt/json", map_city, new HttpPathMapResp() 
		{
			@Override
			public void success(PathMap result) {
				Log.v("success",result.toString());
				
				// The response must hold show_data.province, each province holding city entries
				// and each city holding country entries, all with an attributes map that carries
				// name. Provinces are appended, so this load runs once per screen.
				list_province.addAll(result.getPathMap("show_data").getList("province", PathMap.class));
				for (int i = 0; i < list_province.size(); i++) 
				{
					list_province.get(i).put("name", list_province.get(i).getPathMap("attributes").getString("name"));
				}

				popwindowAdapter_province.notifyDataSetChanged();
			}
			// A failed request shows its error, and the province list stays empty.
			@Override
			public void fail(HttpError result) {
				Toast.makeText(OrderCityActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;
		}
	}
}
