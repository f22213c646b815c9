/*
 * Shows a sign-in calendar and weekly streak for the current user, driving everything through
 * ClockViewModel requests keyed by TopikAndroid.token. initView installs the calendar painter and
 * sends the sign request. Its result, observed in startObserve, shows any bean award and then asks
 * for the streak counts and the seven weekly prizes. Paging the month calendar fires the
 * multiple-change listener from initData, which updates the month label and requests that month's
 * signed dates; these come back through mList into the calendar. cycleCount carries the streak to
 * the award branch, and the Handler with resDialog times out the award dialog.
 */
package com.soltenia.topik.view.activity

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMActivity
import com.soltenia.topik.calendar.TicketPainter
import com.soltenia.topik.ext.showToast
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.viewmodel.ClockViewModel
import com.necer.calendar.MonthCalendar
import com.necer.enumeration.CheckModel

/**
 * 签到页面
 */
@BindContentView(R.layout.activity_clock)
class ClockActivity : BaseVMActivity<ClockViewModel>() {

    override fun initView(savedInstanceState: Bundle?) {
        immersiveStatusBar(R.color.transparent_color, false)
        super.initView(savedInstanceState)
        findViewById<ImageView>(R.id.title_bar_finish).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.title_bar_text).text = "签到日历"
        // MULTIPLE mode matches the multiple-changed listener registered in initData and the list
        // of dates passed to setCheckedDates in the mList observer.
        findViewById<MonthCalendar>(R.id.mCalendar).checkMode = CheckModel.MULTIPLE
        // The painter is set before any checked dates arrive, so the first redraw from
        // notifyCalendar already uses it.
        setModel()

        // Starts the chain: the sign result reaches signDataObject, whose observer then requests
        // signDays and signInPrizes. Nothing else in this class sends it, so it runs once per
        // initView.
        mViewModel.sign(mutableMapOf(Pair("api_access_token", TopikAndroid.token)))
        findViewById<ImageView>(R.id.clockNextPage).setOnClickListener {
            // Paging changes the shown month, and the multiple-changed listener from initData then
            // reloads that month's signed dates and label.
            findViewById<MonthCalendar>(R.id.mCalendar).toNextPager()
        }
        findViewById<ImageView>(R.id.clockLastPage).setOnClickListener {
            findViewById<MonthCalendar>(R.id.mCalendar).toLastPager()
        }
    }

    /**
     * Last streak length from signDaysBean, read by the award observer to choose between dialog
     * and toast. It stays 0 until the first signDaysBean value arrives.
     */
    var cycleCount = 0
    /**
     * Bound to the main looper, so the delayed dialog dismiss posted in showResToast runs on the
     * UI thread. handleMessage handles no message codes, so only posted runnables do anything.
     */
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
            }
        }
    }

    override fun initData() {
        super.initData()
        // Reports the year and month now shown. The month number goes into year_month unpadded, so
        // a single-digit month yields one digit after the hyphen.
        findViewById<MonthCalendar>(R.id.mCalendar).setOnCalendarMultipleChangedListener { _, year, month, _, _, _ ->
            findViewById<TextView>(R.id.clockDateView).text = "${year}年${month}月"
            mViewModel.signCalc(mutableMapOf(Pair("api_access_token", TopikAndroid.token), Pair("year_month", "${year}-${month}")))
        }
    }

    private fun setModel() {
        // TicketPainter is given the calendar view itself as well as the activity.
        findViewById<MonthCalendar>(R.id.mCalendar).calendarPainter = TicketPainter(this, findViewById(R.id.mCalendar))
    }

    override fun startObserve() {
        super.startObserve()
        with(mViewModel) {
            // Writes the streak and total counts, then marks the first thisCycleCount day rows
            // selected, starting at Monday; for example 3 selects Monday, Tuesday and Wednesday.
            // Counts outside 1 to 7 select nothing, and this observer only sets selection, never
            // clears it.
            signDaysBean.observe(this@ClockActivity) {
                cycleCount = it.thisCycleCount
                findViewById<TextView>(R.id.home_top_left_day).text = it.thisCycleCount.toString()
                findViewById<TextView>(R.id.clock_right_day).text = it.allCount.toString()
                when (it.thisCycleCount) {
                    1 -> {
                        findViewById<LinearLayout>(R.id.monDayLayout).isSelected = true
                        findViewById<TextView>(R.id.monDayBean).isSelected = true
                        findViewById<TextView>(R.id.monDayText).isSelected = true
                    }

                    2 -> {
                        findViewById<LinearLayout>(R.id.monDayLayout).isSelected = true
                        findViewById<TextView>(R.id.monDayBean).isSelected = true
                        findViewById<TextView>(R.id.monDayText).isSelected = true

                        findViewById<LinearLayout>(R.id.tuesDayLayout).isSelected = true
                        findViewById<TextView>(R.id.tuesDayBean).isSelected = true
                        findViewById<TextView>(R.id.tuesDayText).isSelected = true
                    }

                    3 -> {
                        findViewById<LinearLayout>(R.id.monDayLayout).isSelected = true
                        findViewById<TextView>(R.id.monDayBean).isSelected = true
                        findViewById<TextView>(R.id.monDayText).isSelected = true

                        findViewById<LinearLayout>(R.id.tuesDayLayout).isSelected = true
                        findViewById<TextView>(R.id.tuesDayBean).isSelected = true
                        findViewById<TextView>(R.id.tuesDayText).isSelected = true

                        findViewById<TextView>(R.id.WednesdayBean).isSelected = true
                        findViewById<LinearLayout>(R.id.WednesdayLayout).isSelected = true
                        findViewById<TextView>(R.id.WednesdayText).isSelected = true
                    }

                    4 -> {
                        findViewById<LinearLayout>(R.id.monDayLayout).isSelected = true
                        findViewById<TextView>(R.id.monDayBean).isSelected = true
                        findViewById<TextView>(R.id.monDayText).isSelected = true

                        findViewById<LinearLayout>(R.id.tuesDayLayout).isSelected = true
                        findViewById<TextView>(R.id.tuesDayBean).isSelected = true
                        findViewById<TextView>(R.id.tuesDayText).isSelected = true

                        findViewById<TextView>(R.id.WednesdayBean).isSelected = true
                        findViewById<LinearLayout>(R.id.WednesdayLayout).isSelected = true
                        findViewById<TextView>(R.id.WednesdayText).isSelected = true

                        findViewById<TextView>(R.id.ThursdayBean).isSelected = true
                        findViewById<LinearLayout>(R.id.ThursdayLayout).isSelected = true
                        findViewById<TextView>(R.id.ThursdayText).isSelected = true
                    }

                    5 -> {
                        findViewById<LinearLayout>(R.id.monDayLayout).isSelected = true
                        findViewById<TextView>(R.id.monDayBean).isSelected = true
                        findViewById<TextView>(R.id.monDayText).isSelected = true

                        findViewById<LinearLayout>(R.id.tuesDayLayout).isSelected = true
                        findViewById<TextView>(R.id.tuesDayBean).isSelected = true
                        findViewById<TextView>(R.id.tuesDayText).isSelected = true

                        findViewById<TextView>(R.id.WednesdayBean).isSelected = true
                        findViewById<LinearLayout>(R.id.WednesdayLayout).isSelected = true
                        findViewById<TextView>(R.id.WednesdayText).isSelected = true

                        findViewById<TextView>(R.id.ThursdayBean).isSelected = true
                        findViewById<LinearLayout>(R.id.ThursdayLayout).isSelected = true
                        findViewById<TextView>(R.id.ThursdayText).isSelected = true

                        findViewById<TextView>(R.id.FridayBean).isSelected = true
                        findViewById<LinearLayout>(R.id.FridayLayout).isSelected = true
                        findViewById<TextView>(R.id.FridayText).isSelected = true
                    }

                    6 -> {
                        findViewById<LinearLayout>(R.id.monDayLayout).isSelected = true
                        findViewById<TextView>(R.id.monDayBean).isSelected = true
                        findViewById<TextView>(R.id.monDayText).isSelected = true

                        findViewById<LinearLayout>(R.id.tuesDayLayout).isSelected = true
                        findViewById<TextView>(R.id.tuesDayBean).isSelected = true
                        findViewById<TextView>(R.id.tuesDayText).isSelected = true

                        findViewById<TextView>(R.id.WednesdayBean).isSelected = true
                        findViewById<LinearLayout>(R.id.WednesdayLayout).isSelected = true
                        findViewById<TextView>(R.id.WednesdayText).isSelected = true

                        findViewById<TextView>(R.id.ThursdayBean).isSelected = true
                        findViewById<LinearLayout>(R.id.ThursdayLayout).isSelected = true
                        findViewById<TextView>(R.id.ThursdayText).isSelected = true

                        findViewById<TextView>(R.id.FridayBean).isSelected = true
                        findViewById<LinearLayout>(R.id.FridayLayout).isSelected = true
                        findViewById<TextView>(R.id.FridayText).isSelected = true

                        findViewById<TextView>(R.id.SaturdayBean).isSelected = true
                        findViewById<LinearLayout>(R.id.SaturdayLayout).isSelected = true
                        findViewById<TextView>(R.id.SaturdayText).isSelected = true
                    }

                    7 -> {
                        findViewById<LinearLayout>(R.id.monDayLayout).isSelected = true
                        findViewById<TextView>(R.id.monDayBean).isSelected = true
                        findViewById<TextView>(R.id.monDayText).isSelected = true

                        findViewById<LinearLayout>(R.id.tuesDayLayout).isSelected = true
                        findViewById<TextView>(R.id.tuesDayBean).isSelected = true
                        findViewById<TextView>(R.id.tuesDayText).isSelected = true

                        findViewById<TextView>(R.id.WednesdayBean).isSelected = true
                        findViewById<LinearLayout>(R.id.WednesdayLayout).isSelected = true
                        findViewById<TextView>(R.id.WednesdayText).isSelected = true

                        findViewById<TextView>(R.id.ThursdayBean).isSelected = true
                        findViewById<LinearLayout>(R.id.ThursdayLayout).isSelected = true
                        findViewById<TextView>(R.id.ThursdayText).isSelected = true

                        findViewById<TextView>(R.id.FridayBean).isSelected = true
                        findViewById<LinearLayout>(R.id.FridayLayout).isSelected = true
                        findViewById<TextView>(R.id.FridayText).isSelected = true

                        findViewById<TextView>(R.id.SaturdayBean).isSelected = true
                        findViewById<LinearLayout>(R.id.SaturdayLayout).isSelected = true
                        findViewById<TextView>(R.id.SaturdayText).isSelected = true


                        // Sunday's row uses SundayContent where the other days use a Bean view; it
                        // is the same view that shows the Sunday prize title and the award text.
                        findViewById<LinearLayout>(R.id.SundayLayout).isSelected = true
                        findViewById<TextView>(R.id.SundayContent).isSelected = true
                        findViewById<TextView>(R.id.SundayText).isSelected = true
                    }
                }
            }

            //领取签到奖励
            mViewModel.signDataObject.observe(this@ClockActivity) {
                // A positive is_prize is both the "prize was awarded" flag and the bean amount
                // shown; zero or negative shows nothing but still refreshes the streak and prize
                // rows below.
                if (it.is_prize > 0) {
                    // cycleCount is the streak from the latest signDaysBean. The shown code
                    // requests signDays only below, after this check, so on the first sign result
                    // it reflects an earlier emission or stays 0, which takes the toast branch.
                    if (cycleCount > 1) {
                        showResToast(it.is_prize)
                        // This text can be replaced when the signInPrizes request below returns
                        // seven entries, since that observer writes it[6].title to the same view.
                        // Whichever result arrives last stays on screen.
                        findViewById<TextView>(R.id.SundayContent).text = "获得${it.is_prize}学豆"
                    } else {
                        showToast("${it.prize_title},获得${it.is_prize}学豆")
                    }
                }
                // One map instance is shared by both follow-up requests.
                val map = mutableMapOf(Pair("api_access_token", TopikAndroid.token))
                // Refreshing after the sign result makes the streak rows and prize titles reflect
                // the new sign-in.
                mViewModel.signDays(map)
                mViewModel.signInPrizes(map)
            }


            mViewModel.mList.observe(this@ClockActivity) {
                // setCheckedDates only stores the dates; notifyCalendar redraws so TicketPainter
                // shows them.
                findViewById<MonthCalendar>(R.id.mCalendar).setCheckedDates(it)
                findViewById<MonthCalendar>(R.id.mCalendar).notifyCalendar()
            }

            mViewModel.clockPrizesBean.observe(this@ClockActivity) {
                // A list of any other length, including an empty one, leaves the previous titles
                // in place. Index 0 maps to Monday, and so on up to index 6, which maps to
                // SundayContent.
                if (it.size == 7) {
                    findViewById<TextView>(R.id.monDayBean).text = it[0].title
                    findViewById<TextView>(R.id.tuesDayBean).text = it[1].title
                    findViewById<TextView>(R.id.WednesdayBean).text = it[2].title
                    findViewById<TextView>(R.id.ThursdayBean).text = it[3].title
                    findViewById<TextView>(R.id.FridayBean).text = it[4].title
                    findViewById<TextView>(R.id.SaturdayBean).text = it[5].title
                    findViewById<TextView>(R.id.SundayContent).text = it[6].title
                }
            }
        }
    }


    /**
     * Points only at the most recent award dialog so onDestroy can close it. An earlier dialog
     * that is still open is no longer referenced.
     */
    private var resDialog: Dialog? = null

    /**
     * Builds a new dialog on each call, inflating sign_in_layout and showing the amount as "+N",
     * so 5 gives "+5". It then schedules its dismiss 3000 ms later.
     */
    private fun showResToast(bean: Int) {
        val dialog = Dialog(this)
        resDialog = dialog
        val view = LayoutInflater.from(this).inflate(R.layout.sign_in_layout, null)
        dialog.setContentView(view)
        val content: TextView = view.findViewById(R.id.toastBean)
        content.text = "+$bean"
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.show()
        // The delayed dismiss runs on the main thread; onDestroy drops it and closes the dialog
        // if the page is left first.
        handler.postDelayed({ dialog.dismiss() }, 3000)
    }

    override fun onDestroy() {
        // Passing null removes every pending callback and message on the handler, so the delayed
        // dismiss cannot fire after the activity is gone. The dialog is then closed before
        // super.onDestroy.
        handler.removeCallbacksAndMessages(null)
        resDialog?.dismiss()
        super.onDestroy()
    }

}
