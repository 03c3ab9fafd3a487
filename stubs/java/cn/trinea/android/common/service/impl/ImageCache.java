// Stand-in for the android-common (Trinea) in-memory image cache, which can't be had here: only holds the listener the app sets.
package cn.trinea.android.common.service.impl;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.Serializable;

public class ImageCache {

    private OnImageCallbackListener onImageCallbackListener;

    /**
     * Never called here, unlike the library.
     */
    public void setOnImageCallbackListener(OnImageCallbackListener onImageCallbackListener) {
        this.onImageCallbackListener = onImageCallbackListener;
    }

    public interface OnImageCallbackListener extends Serializable {

        void onImageLoaded(String imageUrl, Drawable imageDrawable, View view, boolean isInCache);
    }
}
