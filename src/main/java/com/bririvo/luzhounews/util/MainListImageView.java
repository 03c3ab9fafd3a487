package com.bririvo.luzhounews.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 新闻列表中的图片: one of the three thumbnails of a news row; its size comes from the layout.
 */
public class MainListImageView extends ImageView {

	/**
	 * Only the layout constructor exists, so this view can be created from XML only.
	 */
	public MainListImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
