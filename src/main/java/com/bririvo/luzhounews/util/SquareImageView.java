/*
 * Squares an ImageView by measuring it normally and then forcing its height to the measured width.
 */
package com.bririvo.luzhounews.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 正方形图片: an ImageView whose height equals its width.
 */
public class SquareImageView extends ImageView {

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The normal pass must run first so that getMeasuredWidth holds this pass's width; its
		// height is then discarded.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
