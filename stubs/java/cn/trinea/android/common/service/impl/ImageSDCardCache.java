// Stand-in for the android-common (Trinea) SD-card image cache, which can't be had here: downloads an image URL over HTTP on a background thread into the cache folder and reports the file to the listener on the main thread.
package cn.trinea.android.common.service.impl;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.trinea.android.common.service.FileNameRule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageSDCardCache {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "ImageSDCardCache");
        t.setDaemon(true);
        return t;
    });

    private FileNameRule fileNameRule;
    private OnImageSDCallbackListener onImageSDCallbackListener;
    private String cacheFolder;

    public void setFileNameRule(FileNameRule fileNameRule) {
        this.fileNameRule = fileNameRule;
    }

    /**
     * This stub ignores the removal type, and this cache never deletes anything from the folder,
     * unlike the android-common cache, which uses this type to pick which files to remove when the
     * cache is full.
     */
    public void setCacheFullRemoveType(RemoveTypeLastUsedTimeFirst<?> cacheFullRemoveType) {
    }

    public void setOnImageSDCallbackListener(OnImageSDCallbackListener onImageSDCallbackListener) {
        this.onImageSDCallbackListener = onImageSDCallbackListener;
    }

    public void setCacheFolder(String cacheFolder) {
        this.cacheFolder = cacheFolder;
    }

    /** Returns true when the image is already in the cache folder (the listener is then called at once). */
    public boolean get(final String imageUrl, final View view) {
        if (imageUrl == null) {
            return false;
        }
        final File file = new File(cacheFolder, fileName(imageUrl));
        if (file.isFile()) {
            deliver(imageUrl, file, view, true);
            return true;
        }
        POOL.execute(() -> {
            if (download(imageUrl, file)) {
                deliver(imageUrl, file, view, false);
            }
        });
        return false;
    }

    private String fileName(String imageUrl) {
        if (fileNameRule != null) {
            return fileNameRule.getFileName(imageUrl);
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(imageUrl.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean download(String imageUrl, File file) {
        File tmp = null;
        HttpURLConnection conn = null;
        try {
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            tmp = File.createTempFile(".dl", ".tmp", file.getParentFile());
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            return tmp.renameTo(file) || file.isFile();
        } catch (Exception e) {
            return false;
        } finally {
            if (tmp != null) {
                tmp.delete();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void deliver(final String imageUrl, final File file, final View view, final boolean isInCache) {
        final OnImageSDCallbackListener listener = onImageSDCallbackListener;
        if (listener == null) {
            return;
        }
        Runnable call = () -> listener.onImageLoaded(imageUrl, file.getAbsolutePath(), view, isInCache);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            new Handler(Looper.getMainLooper()).post(call);
        }
    }

    public interface OnImageSDCallbackListener extends Serializable {

        void onImageLoaded(String imageUrl, String imagePath, View view, boolean isInCache);
    }
}
