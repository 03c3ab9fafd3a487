// Stand-in for the android-common (Trinea) object helpers, which can't be had here: null-safe equality.
package cn.trinea.android.common.util;

public class ObjectUtils {

    public static boolean isEquals(Object actual, Object expected) {
        return actual == expected || (actual != null && actual.equals(expected));
    }
}
