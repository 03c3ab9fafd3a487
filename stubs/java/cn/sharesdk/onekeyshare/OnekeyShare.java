// Stand-in for the ShareSDK one-key share dialog, which can't be had here: keeps what is set and, on show, reports a completed share to the listener on the main thread.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {

    private String title;
    private String titleUrl;
    private String text;
    private String imagePath;
    private String imageUrl;
    private String filePath;
    private String url;
    private boolean silent;
    private OnekeyShareTheme theme;
    private String platform;
    private boolean dialogMode;
    private boolean ssoDisabled;
    private PlatformActionListener callback;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setTheme(OnekeyShareTheme theme) {
        this.theme = theme;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDialogMode() {
        dialogMode = true;
    }

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /** Posted, so a callback set right after show() is the one told. */
    public void show(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onComplete(new Platform(), 0, new HashMap<String, Object>());
            }
        });
    }
}
