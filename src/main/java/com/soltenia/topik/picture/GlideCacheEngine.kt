package com.soltenia.topik.picture

import android.content.Context
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.CacheResourcesEngine

/**
 * Gives PictureSelector the file Glide keeps in its disk cache for a URL. Blocks: call it off the
 * main thread.
 */
class GlideCacheEngine private constructor() : CacheResourcesEngine {

    override fun onCachePath(context: Context, url: String): String =
        Glide.with(context).downloadOnly().load(url).submit().get().absolutePath

    companion object {
        private val instance = GlideCacheEngine()

        fun createCacheEngine(): GlideCacheEngine = instance
    }
}
