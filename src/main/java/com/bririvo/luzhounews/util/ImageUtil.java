/*
 * Builds two app-wide image caches, configured once in a static initializer. One stores downloaded
 * files in a LuZhouNews folder on external storage, names each file by the MD5 of its URL plus the
 * URL's suffix, and removes the least recently used entries when full; the other keeps drawables
 * in memory. Both callbacks set the image only when the ImageView's tag equals the loaded URL, so
 * a view reused for another URL is not overwritten by a late load. Callers therefore tag each
 * ImageView with its URL before requesting a load.
 */
package com.bririvo.luzhounews.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import cn.trinea.android.common.service.FileNameRule;
import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageSDCardCache;
import cn.trinea.android.common.service.impl.RemoveTypeLastUsedTimeFirst;
import cn.trinea.android.common.util.ObjectUtils;

import java.io.File;

import org.nutz.lang.Files;
import org.nutz.lang.Lang;

public class ImageUtil {

	/** 图片缓存(SD卡，URL用图片名称代替) */
	public static final ImageSDCardCache IMAGE_SD_CACHE = new ImageSDCardCache();
	
	/** 图片缓存 (内存) */
	public static final ImageCache ICON_CACHE;
	static{
		ImageSDCardCache.OnImageSDCallbackListener imageCallBack = new ImageSDCardCache.OnImageSDCallbackListener() {
			private static final long serialVersionUID = 1L;
			
			@Override
			public void onImageLoaded(String imageUrl, String imagePath, View view, boolean isInCache) {
				if (view != null) {
					ImageView imageView = (ImageView) view;
					String imageTag = imageView.getTag().toString();
					if (ObjectUtils.isEquals(imageTag, imageUrl)) {
						Bitmap bm = null;
						try {
							// The file is decoded from the path the cache reports; if memory runs
							// out, the error is caught and the view keeps its previous image.
							bm = BitmapFactory.decodeFile(imagePath);
							imageView.setImageBitmap(bm);		
						} catch (OutOfMemoryError e) {						
							if(bm!=null && !bm.isRecycled()){
								bm.recycle();
							}
						}
					}
				}
			}
		};
		IMAGE_SD_CACHE.setFileNameRule(new MyFileNameRule());
		IMAGE_SD_CACHE.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<String>());
		IMAGE_SD_CACHE.setOnImageSDCallbackListener(imageCallBack);
		IMAGE_SD_CACHE.setCacheFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "LuZhouNews");
		
		ICON_CACHE = new ImageCache();
		
		ImageCache.OnImageCallbackListener iconCallBack = new ImageCache.OnImageCallbackListener() {
			
			private static final long serialVersionUID = 1L;
			@Override
			public void onImageLoaded(String imageUrl, Drawable imageDrawable, View view, boolean isInCache) {
				// A null drawable is skipped, leaving the view unchanged.
				if (view != null && imageDrawable != null) {
					ImageView imageView = (ImageView) view;
					String imageTag = imageView.getTag().toString();
					if (ObjectUtils.isEquals(imageTag, imageUrl)) {
						imageView.setImageDrawable(imageDrawable);
					}
				}
			}
		};
		ICON_CACHE.setOnImageCallbackListener(iconCallBack);
	}
	
	public static class MyFileNameRule implements FileNameRule {
		private static final long serialVersionUID = 1L;

		@Override
		public String getFileName(String imageUrl) {
			// For a URL ending in "photo.png", the file name is the MD5 of the whole URL followed
			// by ".png", so different URLs with the same file name do not collide.
			return String.format("%s.%s", Lang.md5(imageUrl), Files.getSuffixName(imageUrl));
		}

	}
}
