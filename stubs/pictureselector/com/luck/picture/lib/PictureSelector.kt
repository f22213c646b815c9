// Stand-in for PictureSelector's PictureSelector: only the members this app calls.
package com.luck.picture.lib

import android.app.Activity

class PictureSelector private constructor(private val activity: Activity) {

    /**
     * chooseMode is ignored; images only.
     */
    fun openCamera(chooseMode: Int) = PictureSelectionModel(activity, true)

    fun openGallery(chooseMode: Int) = PictureSelectionModel(activity, false)

    companion object {
        @JvmStatic
        fun create(activity: Activity) = PictureSelector(activity)
    }
}
