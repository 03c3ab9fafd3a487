/*
 * Shows vote events as comm_list_item rows, each with a title, the create_date text and a
 * thumbnail, and a join button that opens WoyaotoupiaoActivity with the record's identity passed
 * as the "id" extra. getView builds a Holder only when the row is new, stores it in the view's
 * tag, and rebinds every field on each call, so recycled rows never keep another record's data.
 * Thumbnails go through ImageUtil.IMAGE_SD_CACHE, keyed by Apps.imageUrl() plus the record's image
 * path, with lz_icon as the fallback.
 */
package com.bririvo.luzhounews.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.kits.Apps;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.huishenghuo.WoyaotoupiaoActivity;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.util.PathMap;

import java.util.ArrayList;
import java.util.List;

/**
 *  投票活动列表适配器
 * */
public class ToupiaohdAdapter extends BaseAdapter{

	/**
	 * The constructor replaces this empty list with the caller's list, so the adapter reads that
	 * same list object, and it must not be null because getCount calls size().
	 */
	private List<PathMap> list=new ArrayList<PathMap>();
	/**
	 * Reassigned on every getView call, so it refers only to the row currently being bound.
	 */
	private Holder holder;
	private LayoutInflater inflater;
	private Context context;
	
	public ToupiaohdAdapter(Context context,List<PathMap> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new Holder();
			// Inflated without a parent, so the ListView attaches the row itself.
			convertView = inflater.inflate(R.layout.comm_list_item, null);
			//立即参与
			holder.button = (Button) convertView.findViewById(R.id.canyu);
			// The button is shown once when the row is inflated, and recycled rows keep it shown.
			holder.button.setVisibility(View.VISIBLE);
			holder.imageview = (ImageView) convertView.findViewById(R.id.img_small);
			holder.mtime = (TextView) convertView.findViewById(R.id.time);
			holder.mtitle = (TextView) convertView.findViewById(R.id.title);
			
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		
		//点击回调
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("点击了剖票活动的立即参与按钮");
				Intent intent = new Intent();
				intent.setClass(context, WoyaotoupiaoActivity.class);
				intent.putExtra("id", list.get(position).getString("identity"));
				System.out.println("传的id"+list.get(position).getString("identity"));
				context.startActivity(intent);	
			}
		});
		
		// The tag holds the same full URL that is passed to the cache below, so the row records
		// which image it now expects.
		holder.imageview.setTag(Apps.imageUrl()+list.get(position).getString("image"));
		// An empty image path skips the cache and shows the placeholder, and a failed cache lookup
		// shows it too.
		if (!list.get(position).getString("image").equals("")) {
			if (! ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl()+list.get(position).getString("image"),holder.imageview)) {
				holder.imageview.setImageResource(R.drawable.lz_icon);
			}
		}else {
			holder.imageview.setImageResource(R.drawable.lz_icon);
		}
		
		holder.mtitle.setText(list.get(position).getString("title"));
		
		holder.mtime.setText(list.get(position).getString("create_date"));
		
		
		return convertView;
	}
	
	private class Holder {
		private Button button;
		private ImageView imageview;
		private TextView mtime, mtitle;
	}
}
