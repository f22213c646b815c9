// Stand-in for PictureSelector's picker screens: a headless fragment that starts the system camera
// or gallery, copies the image into the cache folder and, with crop on, cuts a centred square.
@file:Suppress("DEPRECATION")

package com.luck.picture.lib

import android.app.Activity
import android.app.Fragment
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import java.io.File
import java.io.IOException

class PictureResultFragment : Fragment() {
    var camera = false
    var crop = false
    var listener: OnResultCallbackListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment restored by the system has lost its listener, so it only waits to be dropped.
        if (savedInstanceState != null) return
        // The system camera or gallery app is started here in place of the library's own camera
        // and album screens.
        val intent = if (camera) Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        else Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        try {
            startActivityForResult(intent, REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            deliver(null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        var media: LocalMedia? = null
        if (resultCode == Activity.RESULT_OK && data != null) {
            media = try {
                save(data)
            } catch (e: IOException) {
                null
            }
        }
        deliver(media)
    }

    private fun deliver(media: LocalMedia?) {
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        if (media == null) listener?.onCancel() else listener?.onResult(mutableListOf(media))
    }

    private fun save(data: Intent): LocalMedia? {
        val dir = activity.cacheDir
        val time = System.currentTimeMillis()
        val original = File(dir, "picture_$time.jpg")
        if (camera) {
            // No EXTRA_OUTPUT is given, so the camera app returns only a small preview bitmap in
            // the "data" extra, and that is what gets saved; the library's camera saves the
            // full-size photo to a file.
            val bitmap = data.extras?.get("data") as? Bitmap ?: return null
            original.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } else {
            val uri = data.data ?: return null
            val input = activity.contentResolver.openInputStream(uri) ?: return null
            input.use { original.outputStream().use { out -> it.copyTo(out) } }
        }
        // Cropping here cuts the centred square at once with no crop screen, while the library
        // opens its crop editor with the aspect ratio, frame and grid options set on
        // PictureSelectionModel.
        if (!crop) return LocalMedia(null, original.path)
        val bitmap = decode(original.path) ?: return null
        val size = minOf(bitmap.width, bitmap.height)
        val matrix = Matrix()
        matrix.postRotate(rotation(original.path).toFloat())
        val square = Bitmap.createBitmap(
            bitmap, (bitmap.width - size) / 2, (bitmap.height - size) / 2, size, size, matrix, true
        )
        val cut = File(dir, "picture_crop_$time.jpg")
        cut.outputStream().use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return LocalMedia(cut.path, original.path)
    }

    private fun decode(path: String): Bitmap? {
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (minOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIZE) sample *= 2
        val options = BitmapFactory.Options()
        options.inSampleSize = sample
        return BitmapFactory.decodeFile(path, options)
    }

    private fun rotation(path: String) = when (
        ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    ) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }

    companion object {
        private const val REQUEST_CODE = 0x5051
        private const val MAX_SIZE = 1024
    }
}
