// Stand-in for PictureSelector's PictureConfig: only the members this app calls.
package com.luck.picture.lib.config

object PictureConfig {
    const val TYPE_IMAGE = 1
    const val SINGLE = 1
}
