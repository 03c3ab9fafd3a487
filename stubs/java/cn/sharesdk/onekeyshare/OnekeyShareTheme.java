// Stand-in for the ShareSDK one-key share themes, which can't be had here.
package cn.sharesdk.onekeyshare;

/**
 * Only CLASSIC here; ShareSDK also offers SKYBLUE.
 */
public enum OnekeyShareTheme {
    CLASSIC
}
