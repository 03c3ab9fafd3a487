/*
 * Reuses PinglunAdapter's row and binding, then turns the rating bar on and sets it from the
 * item's "point".
 */
package com.bririvo.luzhounews.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.bririvo.luzhounews.R;
import com.bririvo.util.PathMap;

import java.util.List;

/**
 * 商家/商品评论列表适配器：评论人、时间、内容，再加星级
 */
public class MallListEvalutionAdapter extends PinglunAdapter {

	public MallListEvalutionAdapter(Context context, List<PathMap> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		RatingBar point = (RatingBar) view.findViewById(R.id.rbar_comment_evalution);
		// Set to visible on every bind because PinglunAdapter hides the bar when it inflates a
		// row.
		point.setVisibility(View.VISIBLE);
		// The integer point is the number of stars shown, for example 4 gives four filled stars.
		point.setRating(((PathMap) getItem(position)).getInt("point"));
		return view;
	}
}
