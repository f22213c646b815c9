// Stand-in for PictureSelector's OnResultCallbackListener: only the members this app calls.
package com.luck.picture.lib.listener

import com.luck.picture.lib.entity.LocalMedia

interface OnResultCallbackListener {
    fun onResult(result: MutableList<LocalMedia>)

    fun onCancel()
}
