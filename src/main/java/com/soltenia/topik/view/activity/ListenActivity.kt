/*
 * Plays the listening-practice audio for one book and shows its Korean and Chinese texts on
 * demand. initData asks the ListenViewModel for the item using the stored token and the bookId
 * extra. The listenBean observer fills both texts, keeps the media address and starts streaming
 * through playOnlineSound. The play button, the refresh button and that observer share one
 * MediaPlayer and one CountDownTimer. playOnlineSound replaces both, a delayed task starts the
 * timer a second later, and the timer's onFinish or onDestroy releases the player.
 */
package com.soltenia.topik.view.activity

import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMActivity
import com.soltenia.topik.ext.logInfo
import com.soltenia.topik.ext.showToast
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.viewmodel.ListenViewModel
import kotlinx.android.synthetic.main.activity_listen_study.*
import java.io.IOException

@BindContentView(R.layout.activity_listen_study)
class ListenActivity : BaseVMActivity<ListenViewModel>() {

    /**
     * Set only by the listenBean observer; the play and refresh buttons stream whatever it holds.
     */
    private var media: String = ""//音频地址

    var mediaPlayer: MediaPlayer? = null
    var countDownTimer: CountDownTimer? = null
    /**
     * Created on the main thread, so the delayed countdown start runs on the UI thread and may
     * touch views.
     */
    private val handler = Handler()

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        immersiveStatusBar(R.color.colorPrimaryDark, false)
        title_bar_finish.setOnClickListener {
            finish()
        }
        studyTitle.text = intent.extras?.getString("title")
        listenPlayImg.setOnClickListener {
            // A null player means none was built yet or the countdown released it, so a fresh
            // stream is built; otherwise the tap toggles pause and resume on the existing one.
            if (mediaPlayer == null) {
                playOnlineSound(media)
            } else if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                mediaPlayer?.pause()
                listenPlayImg.setImageResource(R.mipmap.listen_play)
                logInfo(this@ListenActivity, "正在播放，暂停")
            } else {
                mediaPlayer?.start()
                listenPlayImg.setImageResource(R.mipmap.listen_stop)
                logInfo(this@ListenActivity, "不在播放")
            }
        }
        listenRefresh.setOnClickListener {
            playOnlineSound(media)
        }
        // Local flag captured by the listener, so the texts start hidden each time initView runs.
        var textVisible = false
        listenFyBtn.setOnClickListener {
            if (textVisible) {
                textVisible = false
                listenHyTv.visibility = View.GONE
                listenChinaTv.visibility = View.GONE
                listenFyBtn.text = "查看听力文本"
            } else {
                textVisible = true
                listenHyTv.visibility = View.VISIBLE
                listenChinaTv.visibility = View.VISIBLE
                listenFyBtn.text = "隐藏听力文本"
            }
        }
    }

    override fun initData() {
        super.initData()
        val map = mutableMapOf<String, String>()
        // Request parameters are the token under its configured key name plus the book id; a
        // missing extra becomes the text "null" through toString().
        map[TopikAndroid.tokenName] = TopikAndroid.token
        map["book_id"] =
            intent.extras?.getString("bookId").toString()

        mViewModel.getListenList(map)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.listenBean.observe(this) {
            listenHyTv.text = it.body_kr
            listenChinaTv.text = it.body_cn
            media = it.media
            // Each delivered item starts playback at once, replacing any stream already running.
            playOnlineSound(it.media)
        }
        mViewModel.errorBean.observe(this) {
            showToast(it.toString())
        }
    }

    private fun playOnlineSound(soundUrlDict: String) {
        listenPlayImg.setImageResource(R.mipmap.listen_stop)

        try {
            // Any earlier player is released first, so a refresh restarts from the beginning
            // instead of playing two streams at once; its countdown, and one still to start, is
            // stopped so that it cannot release the new player.
            countDownTimer?.cancel()
            handler.removeCallbacksAndMessages(null)
            if (mediaPlayer != null) {
                mediaPlayer?.release()
                mediaPlayer = null
            }

            mediaPlayer = MediaPlayer()
            // setDataSource must precede prepareAsync; if it throws, the catch skips the remaining
            // setup but the delayed countdown below is still posted.
            mediaPlayer?.setDataSource(soundUrlDict)

            mediaPlayer?.prepareAsync()
            // Preparation finishes later through this callback, so playback begins as soon as
            // buffering ends.
            mediaPlayer?.setOnPreparedListener { it.start() }
            // No release on completion: the countdown's onFinish releases and clears the player,
            // so a tap before then still finds a usable one.
            mediaPlayer?.setOnErrorListener { _, _, _ ->
                false
            }
        } catch (e: IOException) {
        }

        // Start the remaining-time countdown once the player has had time to prepare
        handler.postDelayed(Runnable {
            // Read once when the task runs; it both sets the timer length and is the base for the
            // remaining time.
            val duration = mediaPlayer!!.duration
            countDownTimer =
                object : CountDownTimer(duration.toLong(), 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        try {
                            // While paused the label keeps its last value, but the timer itself
                            // keeps counting down.
                            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                                // Remaining whole seconds, e.g. duration 185000 ms and position
                                // 62000 ms give 185 - 62 = 123, shown as 00:02:03.
                                val progress = mediaPlayer?.currentPosition?.div(1000)
                                playTimeView.text = calculateTime(
                                    duration / 1000 - progress!!
                                )
                            }
                        } catch (e: Exception) {

                        }
                    }

                    // Runs once the full duration has passed since the timer started, pauses
                    // included; clearing the player makes the next tap build a new one.
                    override fun onFinish() {
                        if (mediaPlayer != null) {
                            mediaPlayer?.release()
                            mediaPlayer = null
                        }
                        playTimeView.text = "00:00:00"
                        listenPlayImg.setImageResource(R.mipmap.listen_play)
                    }
                }
            countDownTimer?.start()
        }, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing the player here stops audio once the screen is gone; a countdown still to
        // start is dropped with it.
        handler.removeCallbacksAndMessages(null)
        mediaPlayer?.apply {
            release()
            mediaPlayer = null
        }
        // Cancelling also stops any later onTick or onFinish from running after the activity is
        // gone.
        countDownTimer?.apply {
            cancel()
            countDownTimer = null
        }
    }

    /**
     * Formats seconds as 00:MM:SS with zero padding and a fixed 00 hour part, e.g. 75 gives
     * 00:01:15, 9 gives 00:00:09 and 3700 gives 00:61:40.
     */
    fun calculateTime(time: Int): String? {
        val minute: Int
        val second: Int
        if (time >= 60) {
            minute = time / 60

            second = time % 60
            return if (minute in 0..9) {
                if (second in 0..9) {
                    "00:0" + minute + ":0" + second
                } else {
                    "00:0$minute:$second"
                }
            } else {
                if (second in 0..9) {
                    "00:" + minute + ":0" + second
                } else {
                    "00:$minute:$second"
                }
            }
        }
        if (time < 60) {
            return if (time in 0..9) {
                "00:00:0$time"
            } else {
                "00:00:$time"
            }
        }
        return null
    }
}
