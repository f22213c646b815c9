// Stand-in for PictureSelector's CacheResourcesEngine: only the members this app implements.
package com.luck.picture.lib.engine

import android.content.Context

interface CacheResourcesEngine {
    fun onCachePath(context: Context, url: String): String
}
