// Stand-in for the android-common (Trinea) cache-full removal type, which can't be had here: only a marker kept by the caches.
package cn.trinea.android.common.service.impl;

import java.io.Serializable;

public class RemoveTypeLastUsedTimeFirst<T> implements Serializable {

    private static final long serialVersionUID = 1L;
}
