/*
 * Runs a practice session as a horizontal pager of questions. initData requests the questions
 * through the view model, and startObserve places them between placeholder pages. The next button
 * advances num, the index of the page on screen. Adapter callbacks write each answer's correctness
 * into that page's item and report wrong ones, and audio callbacks start or stop one shared
 * MediaPlayer. Passing the last question sends the totals to ExamOverActivity.
 */
package com.soltenia.topik.view.activity

import android.media.MediaPlayer
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.soltenia.topik.R
import com.soltenia.topik.app.AppContext
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMActivity
import com.soltenia.topik.bean.ExamListBean
import com.soltenia.topik.ext.logInfo
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.view.adapter.ExerciseAdapter
import com.soltenia.topik.viewmodel.ComExerciseViewModel
import java.io.IOException

@BindContentView(R.layout.activity_exercise)
class ExerciseActivity:BaseVMActivity<ComExerciseViewModel>(), ExerciseAdapter.OnItemClickView,
    ExerciseAdapter.PlayInterface {
    private val adapter by lazy { ExerciseAdapter() }
    private val mList= mutableListOf<MutableList<ExamListBean>>()
    private var bookId=""
    private var mediaPlayer:MediaPlayer?=null
    /**
     * Adapter index of the page on screen; index 0 is a placeholder, so the first question is 1.
     */
    private var num=1
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        immersiveStatusBar(R.color.transparent_color,false)
        findViewById<TextView>(R.id.examTitle).text=intent.extras?.getString("title")
        logInfo(this,"density:"+ AppContext.resources.displayMetrics.density)
        findViewById<ViewPager2>(R.id.examRecycler).orientation = ViewPager2.ORIENTATION_HORIZONTAL;
        // With swiping off, pages change only through the next button, so num stays equal to the
        // current item.
        findViewById<ViewPager2>(R.id.examRecycler).isUserInputEnabled=false
        findViewById<ViewPager2>(R.id.examRecycler).adapter=adapter
        adapter.addData(ExamListBean(0,"","",0,"","","","","",
            0,0,false,false))
        findViewById<ViewPager2>(R.id.examRecycler).offscreenPageLimit = 1
        val recyclerView = findViewById<ViewPager2>(R.id.examRecycler).getChildAt(0) as RecyclerView
        // The summed padding on both sides, with clipToPadding off, leaves edge room where
        // neighbouring pages can be drawn.
        val padding =resources.getDimensionPixelOffset(R.dimen.dp_5)+
                resources.getDimensionPixelOffset(R.dimen.dp_5)
        recyclerView.setPadding(padding, 0, padding, 0)
        recyclerView.clipToPadding = false
        findViewById<ImageView>(R.id.title_bar_finish).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.nextExamView).setOnClickListener {
            // Data is placeholder, n questions, placeholder, so size-2 is n: with 3 questions the
            // size is 5 and the round ends when num is 3. At that point num equals the number of
            // questions, so errors are num minus the correct count.
            if (num==(adapter.data.size-2)){  //结束答题
                var j=0
                for (i in adapter.data){
                    if (i.isBoolean){
                        j+=1
                    }
                }
                val bundle=Bundle()
                bundle.putInt("right",j)
                bundle.putInt("error",num-j)
                bundle.putString("title",findViewById<TextView>(R.id.examTitle).text.toString())
                startActivity(ExamOverActivity::class.java,bundle)
                finish()
            }else{  //继续
                num+=1
                findViewById<ViewPager2>(R.id.examRecycler).setCurrentItem(num, true);
                    adapter.notifyDataSetChanged()
            }
        }
    }
    override fun initData() {
        super.initData()
        // The id and pageSize extras must be present, or these lines throw.
        bookId=intent.extras?.getString("id")!!
        val map = mutableMapOf<String, String>()
        map["api_access_token"]=TopikAndroid.token
        map["book_id"]=bookId
        map["pageIndex"]=1.toString()
        map["pageSize"]=intent.extras?.getString("pageSize")!!
        // Source "2" switches to getByAll and also sends the source field; any other value loads
        // by exercise book.
        if (intent.extras?.getString("source")=="2"){
            map["source"]="2"
            mViewModel.getByAll(map)
        }else{
            mViewModel.getByExerciseBook(map)
        }
        adapter.setOnItemClickView(this)
        adapter.setPlayInterface(this)
    }
    override fun startObserve() {
        super.startObserve()
        mViewModel.examListBean.observe(this, {
            adapter.addData(it)
            adapter.addData(ExamListBean(0,"","",0,"","","","","",
                0,0,false,false))
            // Skips the leading placeholder and shows the first question; num follows it, even if
            // next was tapped before the questions arrived.
            num = 1
            findViewById<ViewPager2>(R.id.examRecycler).setCurrentItem(1, true)
        })
    }
    override fun answerSubmit(exercise_id: Int, isBoolean: Boolean, title: String) {
        // The result goes to the item at num, the page now showing.
        adapter.data[num].isBoolean=isBoolean
        // Only wrong answers are reported, with title sent as res.
        if (!isBoolean){
            val map=mutableMapOf<String,String>()
            map["api_access_token"]=TopikAndroid.token
            map["res"]=title
            map["exercise_id"]=exercise_id.toString()
            mViewModel.report(map)
        }
    }
    override fun startPlay(position: Int) {
        // Media plays only when the request comes from the page now showing; otherwise the player
        // is released unless the current item's type is 2.
        if (num==position){
            playOnlineSound(adapter.data[position].media)
        }else{
            try {
                if (adapter.data[num].type!=2){
                 mediaPlayer?.release()
                    mediaPlayer=null
                }
            } catch (e: Exception) {
            }
        }
    }
    private fun playOnlineSound(soundUrlDict: String?) {
        try {
            // Any earlier player is released before a new one is built, so one player is held at a
            // time.
            if (mediaPlayer!=null){
                mediaPlayer?.release()
                mediaPlayer=null
            }
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setDataSource(soundUrlDict)
            // Playback begins in the prepared listener once asynchronous preparation ends, not
            // right after this call.
            mediaPlayer?.prepareAsync()
            mediaPlayer?.setOnPreparedListener { mp -> mp.start() }
            mediaPlayer?.setOnCompletionListener { mp: MediaPlayer? -> mp?.release() }
            mediaPlayer?.setOnErrorListener { mp: MediaPlayer?, what: Int, extra: Int -> false }
        } catch (e: IOException) {
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        if (mediaPlayer!=null){
            mediaPlayer?.release()
            mediaPlayer=null
        }
    }
}
