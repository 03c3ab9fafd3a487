// Stand-in for the ShareSDK one-key share dialog, which can't be had here: takes what the app sets (no share service is reached) and, on show, reports a completed share on the main thread to the listener set before it.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {

    private PlatformActionListener callback;

    public void setTitle(String title) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setImagePath(String imagePath) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setFilePath(String filePath) {
    }

    public void setUrl(String url) {
    }

    public void setSilent(boolean silent) {
    }

    /**
     * Setters like this one ignore their argument here.
     */
    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setPlatform(String platform) {
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /** Takes the callback set so far, as the share dialog does, and tells it once posted. */
    public void show(Context context) {
        PlatformActionListener told = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (told != null) {
                told.onComplete(new Platform(), 0, new HashMap<String, Object>());
            }
        });
    }
}
