// Stand-in for the ShareSDK share service, which can't be had here: start and stop do nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /**
     * Empty here; ShareSDK initializes its service here.
     */
    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }
}
