/*
 * Lists the user's inquiries as wenzheng_item rows showing a title, a formatted date and a status
 * label. getView reuses a Holder through the view's tag and sets the title and date directly. It
 * then passes the integer state to huifuState, which picks the label text and color.
 */
package com.bririvo.luzhounews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvo.luzhounews.R;
import com.bririvo.util.PathMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 我的问政适配器
 * */
public class WenzhengAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	/**
	 * Reassigned on each getView call, and huifuState receives it as a parameter.
	 */
	private Holder holder;
	private Context context;
	private List<PathMap> list;

	public WenzhengAdapter(Context context,List<PathMap> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
	public View getView(int position, View view, ViewGroup parent) {
		if (view==null) {
			holder = new Holder();
			view = inflater.inflate(R.layout.wenzheng_item, null);
			holder.tv_title = (TextView) view.findViewById(R.id.wenzheng_item_title);
			holder.tv_time = (TextView) view.findViewById(R.id.wenzheng_item_time);
			holder.tv_huifu = (TextView) view.findViewById(R.id.wenzheng_item_huifu);
			
			view.setTag(holder);
		}else {
			holder = (Holder) view.getTag();
		}
		
		
		holder.tv_title.setText(list.get(position).getString("title"));
		// The "date" field is a string of seconds since the epoch, and getStrTime turns it into
		// text.
		holder.tv_time.setText(getStrTime(list.get(position).getString("date")));
		
		int state = list.get(position).getInt("state");
		huifuState(state, holder);
		
		
		return view;
	}
	
	/**
	 * Builds a new formatter on each call. The seconds value is multiplied by 1000 to get
	 * milliseconds, so "86400" becomes 86400000 ms, one day after the epoch, formatted in the
	 * device's default time zone. A value that is not numeric makes Long.valueOf throw
	 * NumberFormatException.
	 */
	private String getStrTime(String time) { 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		return sdf.format(new Date(Long.valueOf(time) * 1000L)); 
		}
	/***
	 * 按受理状态设置TextView的颜色和文字
	 * */
	private void huifuState(int state,Holder holder){
		
		// States 1 and 3 use the grave color, states 2 and 4 use blue1.
		switch (state) {
		case 1:
			holder.tv_huifu.setTextColor(context.getResources().getColor(R.color.grave));
			holder.tv_huifu.setText("未受理");
			break;
		case 2:
			holder.tv_huifu.setTextColor(context.getResources().getColor(R.color.blue1));
			holder.tv_huifu.setText("已受理");
			break;
		case 3:
			holder.tv_huifu.setTextColor(context.getResources().getColor(R.color.grave));
			holder.tv_huifu.setText("未回复");
			break;
		case 4:
			holder.tv_huifu.setTextColor(context.getResources().getColor(R.color.blue1));
			holder.tv_huifu.setText("已回复");
			break;
		// Any other state leaves the label untouched, so a recycled row keeps the previous row's
		// text and color.
		default:
			break;
		}
		
	}
	
	private class Holder{
		TextView tv_title;
		TextView tv_time;
		TextView tv_huifu;
	}

}
