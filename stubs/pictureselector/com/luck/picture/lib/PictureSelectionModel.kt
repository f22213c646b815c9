// Stand-in for PictureSelector's PictureSelectionModel: only the members this app calls. The system
// camera or gallery picks the image; cropping is a centred square.
package com.luck.picture.lib

import android.app.Activity
import com.luck.picture.lib.engine.CacheResourcesEngine
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnResultCallbackListener

class PictureSelectionModel(private val activity: Activity, private val camera: Boolean) {
    private var crop = false

    /**
     * Every option here except enableCrop is ignored, including compress, aspect ratio, the image
     * and cache engines and the selection settings, while the library applies them to its picker.
     */
    fun theme(themeStyleId: Int) = this

    fun loadImageEngine(engine: ImageEngine) = this

    fun loadCacheResourcesCallback(engine: CacheResourcesEngine) = this

    fun enableCrop(enable: Boolean) = apply { crop = enable }

    fun freeStyleCropEnabled(enable: Boolean) = this

    fun circleDimmedLayer(enable: Boolean) = this

    fun setCircleDimmedColor(color: Int) = this

    fun showCropFrame(show: Boolean) = this

    fun showCropGrid(show: Boolean) = this

    fun withAspectRatio(x: Int, y: Int) = this

    fun isWeChatStyle(enable: Boolean) = this

    fun minSelectNum(num: Int) = this

    fun imageSpanCount(count: Int) = this

    fun isReturnEmpty(enable: Boolean) = this

    fun setRequestedOrientation(orientation: Int) = this

    fun isOriginalImageControl(enable: Boolean) = this

    fun selectionMode(mode: Int) = this

    fun isSingleDirectReturn(enable: Boolean) = this

    fun isCamera(enable: Boolean) = this

    fun isZoomAnim(enable: Boolean) = this

    fun compress(enable: Boolean) = this

    fun synOrAsy(sync: Boolean) = this

    fun isGif(enable: Boolean) = this

    fun minimumCompressSize(kb: Int) = this

    fun forResult(listener: OnResultCallbackListener) {
        val fragment = PictureResultFragment()
        fragment.camera = camera
        fragment.crop = crop
        fragment.listener = listener
        activity.fragmentManager.beginTransaction().add(fragment, "PictureSelector").commitAllowingStateLoss()
    }
}
