/*
 * Shows one picture per row in the gl_item layout, taking the address from the record's image
 * field rather than a large-image field. The full address is Apps.imageUrl() plus that field, and
 * it is looked up in the shared ImageUtil.IMAGE_SD_CACHE. An empty field, or a false result from
 * the cache, puts the lz_icon placeholder in the view.
 */
package com.bririvo.luzhounews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bririvo.kits.Apps;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.util.PathMap;

import java.util.List;

/**
 * 功能： 图片列表listview对应的Adapter
 */
public class GlAdapter extends  BaseAdapter{
	private Context context;
	private List<PathMap> list;
	private LayoutInflater inflater;
	/**
	 * The holder is reassigned at the start of every getView call and is used only within that
	 * call.
	 */
	private  Holder holder = null;
	public GlAdapter(Context context, List<PathMap> list){
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);	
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			holder  = new Holder();
			convertView = inflater.inflate(R.layout.gl_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.gl_item_img);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// The tag is the same full string passed to the cache on the next lines, and it is set
		// even when the field is empty.
		holder.img.setTag(Apps.imageUrl() + list.get(position).getString("image"));
		if (!list.get(position).getString("image").equals("")) {
				if (!ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl() + list.get(position).getString("image"), holder.img)) {
					holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.lz_icon));
				}
		}else{
			holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.lz_icon));
		}
		return convertView;
	}
	  private class Holder{
	    	private ImageView img;
	    }

}
