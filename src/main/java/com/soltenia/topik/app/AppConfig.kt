/*
 * Holds the default folder and file name for a saved APK. The folder lies under the external
 * storage root and ends with a separator.
 */
package com.soltenia.topik.app

import android.os.Environment
import java.io.File

object AppConfig {
    /**
     * 设置保存的apk的文件夹地址
     */
    var DEFAULT_SAVE_APK_PATH =
            Environment.getExternalStorageDirectory().toString() + File.separator + "com.soltenia.topik" + File.separator
    /**
     * 设置保存的apk的文件名字
     */
    var DEFAULT_APK_NAME = "Topik.apk"
}
