/*
 * Plays a fetched list of words one at a time in a horizontal RecyclerView and speaks each with
 * Korean TextToSpeech, and also holds helpers that copy a bundled APK from assets and hand it to
 * the package installer. initView chooses the error-word or normal request from the intent extras.
 * The view model's wordList result fills mList between two placeholder entries, and the next
 * button moves the shared counter num through them. Ids of shown words collect in
 * studiedIdsBuffer, and studyWordFinish uploads them on the finish button, on the last word and on
 * every onStop. After the last word, the joined words, translations and ids go to
 * StudyOverActivity.
 */
package com.soltenia.topik.view.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMActivity
import com.soltenia.topik.bean.PlayDataBean
import com.soltenia.topik.ext.logInfo
import com.soltenia.topik.ext.showToast
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.view.adapter.PlayWordAdapter
import com.soltenia.topik.viewmodel.PlayWordViewModel
import com.permissionx.guolindev.PermissionX
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Collections
import java.util.Locale
import android.util.Log

/*
    word学习
 */
@BindContentView(layoutResId = R.layout.activity_word_study)
class WordStudyActivity : BaseVMActivity<PlayWordViewModel>() {

    /**
     * Holds a leading placeholder, then the fetched words, then a trailing placeholder, so real
     * words sit at positions 1 to size-2; with 3 words, size is 5.
     */
    private val mList = arrayListOf<PlayDataBean>()
    private val playWordAdapter by lazy { PlayWordAdapter(mList) }
    private lateinit var textToSpeech: TextToSpeech
    /**
     * Ids of every word actually shown, each followed by a comma (for example "7,9,"); it is never
     * cleared, so each upload sends the whole run so far.
     */
    private val studiedIdsBuffer = StringBuffer()
    /**
     * These three buffers are filled only when the last word is passed, from every entry of mList.
     */
    private val wordBuffer = StringBuffer()
    private val cnWordBuffer = StringBuffer()
    private val idsBuffer = StringBuffer()
    /**
     * Holds the "from" extra; "error" switches to the error-word request and is forwarded to
     * StudyOverActivity.
     */
    private var flag = "new"
    /**
     * Position of the word to show first; it stays 1 unless error mode reads it from the extras.
     */
    private var index = 1

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        immersiveStatusBar(
            color = R.color.colorPrimaryDark,
            handleLayoutOverLap = false
        )
        //完成学习
        findViewById<ImageView>(R.id.title_bar_finish).setOnClickListener {
            studyWordFinish()
            finish()
        }

        //标题
        findViewById<TextView>(R.id.studyTitle).text = intent.extras?.getString("title")
        //数据拉取
        flag = intent.extras?.getString("from").toString()

        if (flag == "error") {
            //错词列表进入
            index = intent.extras?.getInt("index")!!
            // Asks for error words only, grouped by book, first page of up to 150 entries.
            val hashMap = linkedMapOf<String, String>().apply {
                put("bookId", intent.extras?.getString("bookId").toString())
                put("onlyErr", "1")
                put("groupByBook", "1")
                put(TopikAndroid.tokenName, TopikAndroid.token)
                put("pageIndex", "1")
                put("pageSize", "150")
            }
            mViewModel.wordListError(hashMap)
        } else {
            val hashMap = linkedMapOf<String, String>().apply {
                put(TopikAndroid.tokenName, TopikAndroid.token)
                put("from", intent.extras?.getString("from")!!)
            }
            mViewModel.wordList(hashMap)
        }

        //第一个空实体类占位
        val playDataBean = PlayDataBean(
            "xx", false, "", "", "xx", "xx", "", "", "",
            "", "", "", ""
        )
        // The placeholder at position 0 keeps the first real word at index 1, which num and the
        // observer rely on.
        mList.add(playDataBean)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL

        findViewById<RecyclerView>(R.id.playRecycler).apply {
            layoutManager = linearLayoutManager
        }
        // Returning true consumes every touch, so the user cannot swipe pages; only the next
        // button moves the list.
        findViewById<RecyclerView>(R.id.playRecycler).setOnTouchListener { v, event ->
            true
        }
        // Snaps each scroll to a single item so exactly one word card is shown.
        val pagerSnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.playRecycler))
        findViewById<RecyclerView>(R.id.playRecycler).adapter = playWordAdapter

        //下一个
        var num = 1
        // num is the position of the word on screen; it starts at 1 to match the first real word.
        findViewById<TextView>(R.id.nextWordView).setOnClickListener {
            // No word to move to: the list failed (emptied) or came back empty (placeholders only).
            if (mList.size <= 2) return@setOnClickListener
            //到最后一个单词时,跳转到学习完成页
            if (num == mList.size - 2) {
                // With 3 words (size 5), pressing next while num is 3 lands here; num is reset
                // before the activity closes.
                num = 1
                studyWordFinish()
                // Includes both placeholder entries, so the joined strings carry their fields as
                // well.
                for (i in mList) {
                    wordBuffer.append(i.kr_words).append(",")
                    cnWordBuffer.append("(${i.kr_part_of_speech})").append(i.cn_words).append(",")
                    idsBuffer.append(i.id).append(",")
                }

                Bundle().apply {
                    putString("word", wordBuffer.toString())
                    putString("ids", idsBuffer.toString())
                    putString("cnWord", cnWordBuffer.toString())
                    putString("title", findViewById<TextView>(R.id.studyTitle).text.toString())
                    putString("flag", flag)
                    // Error mode needs its index and bookId again when the round is continued.
                    putInt("index", index)
                    putString("bookId", intent.extras?.getString("bookId"))
                    startActivity(StudyOverActivity::class.java, this)
                    finish()
                }
            } else {
                //隐藏上个数据
                mList[num].isPlay = false
                //切到下一个
                num++
                //播放下一个
                playWord(mList[num].kr_words!!)
                //下一个的id
                studiedIdsBuffer.append(mList[num].id).append(",")
                //滑动到下一个
                findViewById<RecyclerView>(R.id.playRecycler).apply {
                    smoothScrollToPosition(num)
                }
                //刷新播放
                playWordAdapter.setPosition(num)
                // The newly current entry is marked as playing after the previous one was cleared,
                // so at most one entry has isPlay set.
                mList[num].isPlay = true
                // A full refresh lets the adapter redraw both the old and the new card.
                playWordAdapter.notifyDataSetChanged()
            }
        }

        //重新播放
        playWordAdapter.setPlayWordInterface(object :
            PlayWordAdapter.PlayWordInterface {
            // The index argument is ignored; the replay always uses the word at num.
            override fun startPlay(index: Int) {

                playWord(mList[num].kr_words!!)
            }
        })
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.run {
            wordList.observe(this@WordStudyActivity, {
                // Fetched words go after the leading placeholder, followed by a new trailing
                // placeholder.
                mList.addAll(it)
                val playDataBean = PlayDataBean(
                    "xx", false, "", "", "xx", "xx", "", "", "",
                    "", "", "", ""
                )
                mList.add(playDataBean)
                // In error mode this moves the word at index to position 1 so it plays first; with
                // index 1 the swap changes nothing.
                Collections.swap(mList, index, 1)
                findViewById<RecyclerView>(R.id.playRecycler).apply {
                    smoothScrollToPosition(1)
                }
                mList[1].isPlay = true
                //自动播放第一个
                playWord(mList[1].kr_words!!)
                // The first word counts as studied as soon as it is played.
                studiedIdsBuffer.append(mList[1].id).append(",")
                playWordAdapter.notifyDataSetChanged()
            })
            wordError.observe(this@WordStudyActivity, {
                // Clearing also removes the placeholders, so size becomes 0 and the next button
                // does nothing.
                mList.clear()
                playWordAdapter.notifyDataSetChanged()
            })
        }
    }


    fun playWord(word: String) {

        // A new engine is created on every call; the previous one is shut down first, and the
        // latest is stopped in onStop or onDestroy.
        if (::textToSpeech.isInitialized) textToSpeech.shutdown()
        // Engine setup is asynchronous; speaking happens only inside this callback once init
        // reports SUCCESS.
        textToSpeech = TextToSpeech(this, TextToSpeech.OnInitListener { status ->
            if (status == TextToSpeech.SUCCESS) {
                val result = textToSpeech.setLanguage(Locale.KOREA)
                logInfo(this, "result:$result")
                // Only an exact LANG_COUNTRY_AVAILABLE result speaks; any other return of
                // setLanguage leaves the word silent.
                if (result == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                    println("初始化成功")
                    // 0.8 is slower than the normal rate of 1.0.
                    textToSpeech.setSpeechRate(0.8f)
                    //播放
                    textToSpeech.speak(word, TextToSpeech.QUEUE_FLUSH, null)
                }
            }
        })
    }

    /*
        上传id数据
     */
    private fun studyWordFinish() {
        // Sends the comma-joined ids together with the token under TopikAndroid.tokenName.
        val hashMap = linkedMapOf<String, String>().apply {
            put("ids", studiedIdsBuffer.toString())
            put(TopikAndroid.tokenName, TopikAndroid.token)
        }
        mViewModel.wordFinish(hashMap)
    }

    override fun onStop() {
        super.onStop()
        // Runs each time the activity stops, so after the finish button the same ids are sent a
        // second time.
        studyWordFinish()
        if (::textToSpeech.isInitialized) {
            textToSpeech.stop()
            textToSpeech.shutdown()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The engine may already have been shut down in onStop; this repeats the release.
        if (::textToSpeech.isInitialized) {
            textToSpeech.stop()
            textToSpeech.shutdown()
        }
        logInfo(this, "onDestroy")

    }

    /**
     * Asks for external storage write access, then copies and installs the bundled APK only when
     * it is granted.
     */
    fun isPermission() {
        //传入Context对象
        PermissionX.init(this)
            //传入权限
            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .onExplainRequestReason { scope, deniedList ->
                //拒绝后告知的原因
            }
            .onForwardToSettings { scope, deniedList ->
                //拒绝后跳转设置界面的说明
            }
            .request { allGranted, grantedList, deniedList ->
                //权限请求结果回调
                if (allGranted) {
                    prepareInstall(this)
                } else {
                    // On any refusal a toast is shown and nothing is copied.
                    showToast("未允许权限")
                }
            }
    }

    /**
     * 检查一个app是否已经安装
     *
     * @param pkgName 包名
     */
    fun checkAppInstalled(context: Context, pkgName: String): Boolean {
        //获取所有已安装程序的包信息
        val packageInfos = context.packageManager.getInstalledPackages(0)
        // Treats a null package list as not installed.
        if (packageInfos == null) {
            return false
        }
        // Linear scan comparing each installed package name with pkgName exactly.
        for (info in packageInfos) {
            if (pkgName == info.packageName) return true
        }
        return false
    }

    //把assets下的apk文件复制到外部存储并安装
    fun prepareInstall(context: Context) {
        val am: AssetManager = context.assets
        try {
            // AssetManager.open throws IOException when the asset is missing; that is caught
            // below.
            val `is`: InputStream? = am.open("topiks.apk")
            if (`is` == null) {
                Log.e("error", "no file")
                return
            }
            // The app's own cache folder, which no other app can write to before the installer
            // reads it
            val apkStorePath = context.cacheDir.absolutePath + "/apk/"

            // The copy always lands at the same path, so each run overwrites the earlier copy.
            val apkPath = context.cacheDir.absolutePath + "/apk/topiks.apk"
            val f = File(apkStorePath)
            if (!f.exists()) {
                // mkdir creates only the last path segment; the cache folder always exists.
                f.mkdir()
            }
            val file = File(apkPath)
            // createNewFile returns false if the file already exists; FileOutputStream then
            // truncates it.
            file.createNewFile()
            // Errors during the copy are printed inside writeStreamToFile and not rethrown, so
            // installApp runs either way.
            writeStreamToFile(`is`, file)
            // Before Android 7 the installer gets a file:// path, so it may read (not write) the copy
            file.setReadable(true, false)
            // Uses this activity as the context rather than the context parameter.
            installApp(this, "com.soltenia.topik", apkPath)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Copies input to output in 1024-byte chunks and closes input in the outer finally in every
     * case.
     */
    private fun writeStreamToFile(input: InputStream, output: File) {
        try {
            var os: OutputStream? = null
            try {
                os = FileOutputStream(output)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
            try {
                try {
                    val buffer = ByteArray(1024)
                    var n = 0
                    // read returns -1 at end of stream; any other count is written as is, so a
                    // short final chunk writes only its n bytes.
                    while (-1 != input.read(buffer).also { n = it }) {
                        os!!.write(buffer, 0, n)
                    }
                    os!!.flush()
                } finally {
                    // Closing sits in its own finally so the file is closed even when a write
                    // fails.
                    os!!.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } finally {
            try {
                input.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs the pm install command directly, with -i giving the installer package name and -r
     * replacing an existing install, then logs what it printed.
     */
    fun installApp(apkPath: String?) {
        val cmd = arrayOf(
            "pm", "install", "-i", "com.soltenia.topik", "-r",
            apkPath
        )
        var process: Process? = null
        var bufferedReader: BufferedReader? = null
        var successReader: BufferedReader? = null
        val error = StringBuilder()
        val successMsg = StringBuilder()
        try {
            val processBuilder = ProcessBuilder(*cmd)
            process = processBuilder.start()
            successReader = BufferedReader(InputStreamReader(process.inputStream))
            bufferedReader = BufferedReader(InputStreamReader(process.errorStream))

            // 读取标准输出
            var s: String?
            while (successReader.readLine().also { s = it } != null) {
                // Standard output is read to its end before standard error is read.
                successMsg.append(s)
            }

            // 读取错误输出
            while (bufferedReader.readLine().also { s = it } != null) {
                error.append(s)
            }
        } catch (e: Exception) {
        } finally {
            try {
                successReader?.close()
                bufferedReader?.close()
            } catch (e: Exception) {
            }
            // Destroys the process whether or not reading succeeded; exceptions above are dropped
            // silently.
            process?.destroy()
        }
        logInfo(this, "error:$error")
        logInfo(this, "success:$successMsg")
    }


    fun installApp(context: Context, packageName: String, filePath: String) {
        val apkFile = File(filePath)
        //如果下载目录文件夹不存在则新建文件夹
        if (!apkFile.parentFile.exists()) {
            apkFile.parentFile.mkdir()
        }
        if (Build.VERSION.SDK_INT >= 24) {
            // getUriForFile throws IllegalArgumentException unless a FileProvider with this
            // authority covers the file's folder.
            val authority: String = "$packageName.fileprovider"
            // 将文件转化为content://Uri的形式
            val apkUri: Uri = FileProvider.getUriForFile(context, authority, apkFile)
            val install = Intent(Intent.ACTION_VIEW)
            // NEW_TASK lets this start from a non-activity context.
            install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Gives the installer read access to the content Uri for this one intent.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // 设置intent的data和Type属性。
            install.setDataAndType(apkUri, "application/vnd.android.package-archive")
            context.startActivity(install)
        } else {
            val intent1 = Intent(Intent.ACTION_VIEW)
            intent1
                .setDataAndType(
                    Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive"
                )
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent1)
        }
    }
}
