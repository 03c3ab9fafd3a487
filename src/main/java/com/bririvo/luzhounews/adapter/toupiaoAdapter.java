package com.bririvo.luzhounews.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.bririvo.luzhounews.R;
import com.bririvo.util.PathMap;

import java.util.List;

/**
 * 多选投票选项适配器（网格）。每项的 RadioButton 的 id 等于其位置，WoyaotoupiaoActivity 用
 * findViewById(position) 切换和读取选中状态；选中状态保存在视图里，所以每个位置保留自己的视图，不复用。
 */
public class toupiaoAdapter extends BaseAdapter {
	private List<PathMap> list;
	private LayoutInflater inflater;
	/**
	 * Keyed by position: each position's view is inflated once and kept as long as the adapter
	 * lives, so text changes in the list after a position has been shown do not reach its view.
	 */
	private SparseArray<View> views = new SparseArray<View>();

	public toupiaoAdapter(Context context, List<PathMap> list) {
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
		// convertView is ignored, because a recycled view would belong to another position and
		// carry that button's id and checked state.
		View view = views.get(position);
		if (view == null) {
			view = inflater.inflate(R.layout.item_toupiao, null);
			RadioButton button = (RadioButton) view.findViewById(R.id.item_toupiao_rb);
			// For three options the buttons get ids 0, 1 and 2, matching the positions
			// WoyaotoupiaoActivity looks up.
			button.setId(position);
			button.setText(list.get(position).getString("title"));
			views.put(position, view);
		}
		return view;
	}
}
