/*
 * A full-screen splash that draws its layout under a transparent status bar and then, after a
 * fixed delay, hands over to MainActivity.
 */
package com.soltenia.topik.view.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.soltenia.topik.R
import com.cynonex.mengyuan.utils.AndroidVersion

class SplashActivity : AppCompatActivity() {
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // On Lollipop and later, the content is laid out under the status bar and the bar is made
        // transparent, so the splash fills the screen. The content view's top padding is then
        // forced to 0, while its left, right and bottom padding copy the decor view's.
        if (AndroidVersion.hasLollipop()) {
            val window = window
            val statusBarView = window.decorView
            statusBarView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            window.statusBarColor = ContextCompat.getColor(this, R.color.transparent_color)
            (statusBarView.findViewById<View>(android.R.id.content) as ViewGroup).setPadding(
                statusBarView.paddingLeft,
                0,
                statusBarView.paddingRight,
                statusBarView.paddingBottom
            )
        }

        // Opens the main screen after 1.5 s. Calling finish removes the splash from the back
        // stack, so pressing Back does not return to it; pressing Back before then cancels it.
        handler.postDelayed({
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            finish()
        }, 1500)

    }

    override fun onDestroy() {
        // Clears every pending callback on this handler, so the delayed launch of MainActivity
        // cannot run after the splash is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
