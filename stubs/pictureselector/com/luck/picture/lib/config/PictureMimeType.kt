// Stand-in for PictureSelector's PictureMimeType: only the members this app calls.
package com.luck.picture.lib.config

object PictureMimeType {
    fun ofImage(): Int = PictureConfig.TYPE_IMAGE
}
