/*
 * Lists the user's word books and opens ReadyStudyActivity for the book the user picks. initData
 * registers for events, sets up the list and requests the books with the session token. The
 * myBookList observer in startObserve replaces the adapter contents. Tapping an unfinished book
 * starts study at once. Tapping a finished one asks for confirmation, calls cleanBooks, and the
 * res observer opens the activity with the saved itemData. An OnStudyEvent reloads the list, and a
 * myBooksErrorRes of -1 forces a re-login.
 */
package com.soltenia.topik.view.fragment

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMFragment
import com.soltenia.topik.bean.MyBookBean
import com.soltenia.topik.event.OnStudyEvent
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.view.activity.LoginActivity
import com.soltenia.topik.view.activity.ReadyStudyActivity
import com.soltenia.topik.view.adapter.StudyAdapter
import com.soltenia.topik.viewmodel.StudyViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cynonex.mengyuan.utils.EventManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindContentView(R.layout.fragment_study)
class StudyFragment : BaseVMFragment<StudyViewModel>() {
    companion object {
        fun create() = StudyFragment()
    }

    private var position = 0
    private val studyAdapter by lazy { StudyAdapter() }
    /**
     * Holds the book chosen in the finished-book path; the res observer reads it later, so it must
     * be set before showDialog runs.
     */
    var itemData: MyBookBean? = null
    var bookid: Int = 0
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Needed for OnEvent below to receive OnStudyEvent; it is paired with the unregister in
        // onDestroy.
        EventManager.register(this)
        requireView().findViewById<RecyclerView>(R.id.studyRecycler).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.studyRecycler).adapter = studyAdapter
        // The book list request carries only the session token, stored under the key
        // TopikAndroid.tokenName.
        val maps = mutableMapOf<String, String>()
        maps[TopikAndroid.tokenName] = TopikAndroid.token
        mViewModel.myBooks(maps)

        // Only taps on the itemStudyLayout child reach the listener, and i is that row's index
        // into studyAdapter.data.
        studyAdapter.addChildClickViewIds(R.id.itemStudyLayout)
        studyAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                i: Int
            ) {
                // A book with is_over 1 goes through the dialog. A book with is_over 0 opens
                // ReadyStudyActivity directly with its title, desc and bookId.
                if (studyAdapter.data[i].is_over==1) {
                    itemData = studyAdapter.data[i]
                    showDialog()
                } else {
                    val bundle = Bundle()
                    bundle.putString("title", studyAdapter.data[i].title)
                    bundle.putString("desc", studyAdapter.data[i].desc)
                    bundle.putInt("bookId", studyAdapter.data[i].id)
                    startActivity(ReadyStudyActivity::class.java, bundle)
                }
            }
        }
        )
    }

    private fun showDialog() {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle("温馨提示")
        builder.setMessage("当前单词本学习已完成，是否重新学习？")
        // The dialog cannot be dismissed from outside, so the user must press one of the two
        // buttons.
        builder.setCancelable(false)
        // Pressing the negative button sends book_id and the token to cleanBooks. The activity
        // itself is launched later by the res observer, not from here.
        builder.setNegativeButton("去学习") { di, _ ->
            val map = mutableMapOf<String, String>()
            map.put("book_id", itemData?.id.toString())
            map[TopikAndroid.tokenName] = TopikAndroid.token
            mViewModel.cleanBooks(map)
            di.dismiss()
        }
        builder.setPositiveButton("取消") { di, _ -> di.dismiss() }
        builder.create().show()
    }

    //被观察者会调用该方法
    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    fun OnEvent(onStudyEvent: OnStudyEvent) {
        // Repeats the request from initData, so any posted OnStudyEvent refreshes the list.
        val maps = mutableMapOf<String, String>()
        maps[TopikAndroid.tokenName] = TopikAndroid.token
        mViewModel.myBooks(maps)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.myBookList.observe(this, androidx.lifecycle.Observer {
            // Clearing before addData makes the list show only the latest emission instead of
            // appending to the old rows.
            studyAdapter.data.clear()
            studyAdapter.notifyDataSetChanged()
            studyAdapter.addData(it)
        })
        mViewModel.res.observe(this, androidx.lifecycle.Observer {
            // A value of 1 means cleanBooks succeeded. The study screen then opens for the
            // itemData saved when the row was tapped.
            if (it == 1) {
                val bundle = Bundle()

                bundle.putString("title", itemData?.title)
                bundle.putString("desc", itemData?.desc)
                bundle.putInt("bookId", itemData!!.id)
                startActivity(ReadyStudyActivity::class.java, bundle)
            }
        })
        mViewModel.myBooksErrorRes.observe(this, Observer {
            // On -1 the dialog is shown and logout runs immediately, before the user presses the
            // login button.
            if (it == -1) {
                val builder = AlertDialog.Builder(requireActivity())
                builder.setTitle("温馨提示")
                builder.setMessage("登录已过期，请重新登录")
                builder.setCancelable(false)
                builder.setNegativeButton("去登录") { _, _ ->
                    startActivity(LoginActivity::class.java)
                }
                builder.create().show()
                TopikAndroid.logout()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the registration made in initData.
        EventManager.unregister(this)
    }
}
