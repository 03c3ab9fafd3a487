// Stand-in for the android-common (Trinea) cache file-name rule, which can't be had here: maps an image URL to its cache file name.
package cn.trinea.android.common.service;

import java.io.Serializable;

public interface FileNameRule extends Serializable {

    String getFileName(String imageUrl);
}
