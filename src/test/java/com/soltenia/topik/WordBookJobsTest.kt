/*
 * Robolectric tests for the word-book list of TabWordActivity and the WeChat top-up path behind a
 * priced book's buy dialog. openWordBooks builds the activity, finds its one TabListFragment and
 * waits for at least two rows. Tapping a free book buys it and starts ReadyStudyActivity. Tapping
 * a priced book opens a buy dialog; when the balance is short, that dialog leads to a top-up
 * sheet. The sheet creates a WeChat order through the fragment's WordViewModel. WeChat answers are
 * fed to WXPayEntryActivity, and only after markPaid does the balance rise and the buy dialog come
 * back ready to buy.
 */
package com.soltenia.topik

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.view.activity.ReadyStudyActivity
import com.soltenia.topik.view.activity.TabWordActivity
import com.soltenia.topik.view.adapter.WordListAdapter
import com.soltenia.topik.view.fragment.TabListFragment
import com.soltenia.topik.viewmodel.WordViewModel
import com.soltenia.topik.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 18 and 19: the word books of TabWordActivity and the WeChat top-up sheet behind their buy dialog. */
@RunWith(RobolectricTestRunner::class)
class WordBookJobsTest {
    /**
     * Controllers built by this class, destroyed after each test.
     */
    private val opened = ArrayList<ActivityController<*>>()

    @After
    fun destroy() = opened.forEach { it.destroy() }

    private fun openWordBooks(): TabListFragment {
        val activity = Robolectric.buildActivity(TabWordActivity::class.java).setup().also { opened.add(it) }.get()
        // single() fails if the activity holds no TabListFragment or more than one.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<TabListFragment>().single()
        waitUntil { (fragment.list().adapter?.itemCount ?: 0) >= 2 }
        return fragment
    }

    private fun TabListFragment.list() = requireView().findViewById<RecyclerView>(R.id.mRecyclerViews)

    /**
     * The adapter's own data list, so tests can read fields such as title and is_use directly.
     */
    private fun TabListFragment.rows() = (list().adapter as WordListAdapter).data

    /**
     * Waits until the row at the position has a bound view holder, then clicks the child view with
     * the given id.
     */
    private fun RecyclerView.tap(position: Int, id: Int) {
        waitUntil { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
    }

    /**
     * The start may follow an async reply, so the helper polls. It keeps the intent it pops,
     * because each nextStartedActivity call removes the intent it returns.
     */
    private fun nextStarted(): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        waitUntil { app.nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /**
     * Checks that the intent opens ReadyStudyActivity with the given bookId and title extras.
     */
    private fun Intent.assertReadyStudy(bookId: Int, title: String) {
        assertEquals(ReadyStudyActivity::class.java.name, component!!.className)
        assertEquals(bookId, getIntExtra("bookId", 0))
        assertEquals(title, getStringExtra("title"))
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Taps the free first book, which starts studying it and flips its is_use flag. It then taps
     * the priced second book and reads its buy dialog.
     */
    @Test
    fun wordBooksListBuyAFreeBookAndShowThePricedOnesBuyDialog() {
        newUser("13900070019")
        val books = openWordBooks()
        assertEquals(listOf("TOPIK初级核心词汇", "TOPIK中高级词汇"), books.rows().map { it.title })
        books.list().tap(0, R.id.itemWordListLayout)
        nextStarted().assertReadyStudy(1, "TOPIK初级核心词汇")
        // Only the first book is marked in use after its purchase.
        assertEquals(listOf(1, 0), books.rows().map { it.is_use })

        books.list().tap(1, R.id.itemWordListLayout)
        val buy = ShadowDialog.getLatestDialog()
        // The dialog fields are joined in order: title, price 30, word count, balance 0, and the
        // button text shown when the balance falls short of the price.
        assertEquals("TOPIK中高级词汇 30 单词量4 0学豆 学豆不足",
            listOf(R.id.dialogBuyTitle, R.id.dialogBuyPrice, R.id.dialogBuyCount, R.id.dialogBuyDou, R.id.dialogBuyView).joinToString(" ") { buy.text(it) })
    }

    @Test
    fun topUpSheetOrdersThroughWeChatAndItsAnswerDrivesTheToasts() {
        newUser("13900070018")
        val books = openWordBooks()
        books.list().tap(1, R.id.itemWordListLayout)
        // With the balance short, the buy button opens the top-up sheet instead of buying.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogBuyView).performClick()

        val sheet = ShadowDialog.getLatestDialog()
        // The sheet shows the balance and the shortfall: 30 − 0 = 30 beans.
        assertEquals("学豆余额0,还差30学豆", sheet.text(R.id.needCash))
        val grid = sheet.findViewById<RecyclerView>(R.id.payRecycler)
        waitUntil { grid.adapter!!.itemCount == 3 }
        // Tapping the title text does not select the tile. The pay attempt below still toasts for
        // a missing choice; only a tap on payItemLayout selects it.
        grid.tap(0, R.id.payItemTitle)
        assertEquals("60学豆 ￥ 6.00", grid.findViewHolderForAdapterPosition(0)!!.itemView.let {
            it.findViewById<TextView>(R.id.payItemTitle).text.toString() + " " + it.findViewById<TextView>(R.id.payItemContent).text
        })
        sheet.findViewById<View>(R.id.wechatPay).performClick()
        assertEquals("请选择充值规格", ShadowToast.getTextOfLatestToast())

        grid.tap(0, R.id.payItemLayout)
        sheet.findViewById<View>(R.id.wechatPay).performClick()
        // The order LiveData belongs to the fragment's WordViewModel, not the activity's.
        val order = ViewModelProvider(books)[WordViewModel::class.java].payOrderInfo
        // Both conditions must hold: an order exists and the sheet has closed.
        waitUntil { order.value != null && !sheet.isShowing }
        assertEquals("Sign=WXPay", order.value!!.packages)

        weChatAnswers(WXPayEntryActivity::class.java, PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals("您已取消支付", ShadowToast.getTextOfLatestToast())
        weChatAnswers(WXPayEntryActivity::class.java, PayResp().apply { errCode = BaseResp.ErrCode.ERR_COMM })
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        // Only this server-side payment, followed by the success answer, raises the balance.
        Backend.server.markPaid(order.value!!.prepayid)
        weChatAnswers(WXPayEntryActivity::class.java, paid(order.value!!.prepayid))
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        // A paid top-up sets the balance to 60 and opens a fresh buy dialog that replaces the
        // sheet.
        waitUntil { TopikAndroid.xuedou == 60 && ShadowDialog.getLatestDialog() !== sheet }
        val buy = ShadowDialog.getLatestDialog()
        // 60 beans now cover the price of 30, so the dialog's button reads "购买".
        assertEquals("60学豆 购买", buy.text(R.id.dialogBuyDou) + " " + buy.text(R.id.dialogBuyView))
        buy.findViewById<View>(R.id.dialogBuyView).performClick()
        nextStarted().assertReadyStudy(2, "TOPIK中高级词汇")
        // A successful purchase starts ReadyStudyActivity for book 2 and closes the dialog.
        assertFalse(buy.isShowing)
    }
}
