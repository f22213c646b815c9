// Stand-in for Huawei HMS's HmsInstanceId: only the members this app calls.
package com.huawei.hms.aaid

import android.content.Context

class HmsInstanceId private constructor() {
    companion object {
        @JvmStatic
        fun getInstance(context: Context): HmsInstanceId = HmsInstanceId()
    }
}
