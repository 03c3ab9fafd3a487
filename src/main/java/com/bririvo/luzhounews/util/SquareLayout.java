/*
 * Makes a LinearLayout square by passing its width spec as the height spec too.
 */
package com.bririvo.luzhounews.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 正方形布局: a LinearLayout whose height equals its width.
 */
public class SquareLayout extends LinearLayout {

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an EXACTLY width both sides get the same size; under other modes the height still
		// depends on the children.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
