// Stand-in for the ShareSDK share platform, which can't be had here: an empty platform handed to share listeners.
package cn.sharesdk.framework;

public class Platform {
}
