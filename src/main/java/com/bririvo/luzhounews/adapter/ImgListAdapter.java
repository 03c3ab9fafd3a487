/*
 * Shows one image per row in the img_list_item layout, taking the address from Apps.imageUrl()
 * plus the record's image_big_Url field. The image is requested from the shared
 * ImageUtil.IMAGE_SD_CACHE, and the no_pic drawable serves as the placeholder.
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
* @Description: 图片列表适配器
*/
public class ImgListAdapter extends BaseAdapter {
	
	private Context context = null;
	private List<PathMap> list = null;
	/**
	 * The holder is overwritten on each getView call and used only within it.
	 */
	private  Holder holder = null;
	private LayoutInflater inflater;
	
	
	public ImgListAdapter(Context context, List<PathMap> list){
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
			// The view is inflated without a parent, so layout parameters declared on the layout's
			// root element are not applied to it.
			convertView = inflater.inflate(R.layout.img_list_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img_list_item_img);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// The tag is set to the same full string passed to the cache, and it is set whether or not
		// the field is empty.
		holder.img.setTag(Apps.imageUrl() + list.get(position).getString("image_big_Url"));
		// With no image URL, or when the cache misses, the placeholder is shown, so a recycled view
		// does not keep the previous row's picture.
		if (list.get(position).getString("image_big_Url") != null && !list.get(position).getString("image_big_Url").equals("")) {
				if (!ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl() + list.get(position).getString("image_big_Url"), holder.img))
					holder.img.setImageResource(R.drawable.no_pic);
		} else {
			holder.img.setImageResource(R.drawable.no_pic);
		}
		return convertView;
	}

    private class Holder{
    	private ImageView img;
    }
}
