// Stand-in for JVerification's JVerifyUIConfig: the builder accepts the settings this app makes.
package cn.jiguang.verifysdk.api

import android.view.View

class JVerifyUIConfig {
    class Builder {
        fun setLogBtnWidth(width: Int): Builder = this

        fun setAppPrivacyColor(baseColor: Int, clauseColor: Int): Builder = this

        fun setNeedCloseAnim(needCloseAnim: Boolean): Builder = this

        fun setNeedStartAnim(needStartAnim: Boolean): Builder = this

        fun setAppPrivacyOne(name: String, url: String): Builder = this

        fun setAppPrivacyTwo(name: String, url: String): Builder = this

        fun setStatusBarTransparent(transparent: Boolean): Builder = this

        fun setPrivacyCheckboxHidden(hidden: Boolean): Builder = this

        fun setPrivacyState(checked: Boolean): Builder = this

        fun setDialogTheme(width: Int, height: Int, offsetX: Int, offsetY: Int, isBottom: Boolean): Builder = this

        fun addCustomView(view: View, finishFlag: Boolean, callback: JVerifyUIClickCallback?): Builder = this

        /**
         * Every setter ignores its argument, so this config holds none of the settings the SDK
         * would apply.
         */
        fun build(): JVerifyUIConfig = JVerifyUIConfig()
    }
}
