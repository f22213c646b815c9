/*
 * Shows a word book's counts of new and review words and starts a WordStudyActivity session in
 * "new" or "review" mode. initData and onRestart call getData, which sends the token and book id
 * to the view model. startObserve writes the returned counts into the two count views and into
 * newWordNumber and reviewNumber, which the click handlers and tipDialog then read. Unless a
 * Huawei server check has set isChcek, initKorea first checks for the Google TTS package and a
 * Korean voice before starting a session. Without that package it asks for storage permission,
 * copies a bundled apk into the cache and opens the system installer.
 */
package com.soltenia.topik.view.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMActivity
import com.soltenia.topik.ext.logInfo
import com.soltenia.topik.ext.showToast
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.viewmodel.ReadyStudyViewModel
import com.permissionx.guolindev.PermissionX
import kotlinx.android.synthetic.main.activity_ready_study.*

import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.util.Locale

@BindContentView(R.layout.activity_ready_study)
class ReadyStudyActivity : BaseVMActivity<ReadyStudyViewModel>() {
    /**
     * Latest new-word count from the task response; tipDialog reads it when the user chooses to
     * study anyway.
     */
    private var newWordNumber = 0
    /**
     * Latest review count; above zero, a new-word request in initKorea goes through tipDialog
     * first.
     */
    var reviewNumber = 0
    private lateinit var textToSpeech: TextToSpeech
    /**
     * Becomes null when the intent has no extras at all, since the safe call then skips getInt.
     */
    var bookId:Int? = 0
    /**
     * Set only by the Huawei check; while true, both click handlers skip the TTS checks and the
     * review reminder and open the session directly.
     */
    var isChcek = false
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        immersiveStatusBar(R.color.colorPrimaryDark, false)
        // Publishes this instance through the companion field.
        readyStudyActivity = this
        title_bar_finish.setOnClickListener {
            finish()
        }
        readyTitle.text = intent.extras?.getString("title")
        readyDesc.text = intent.extras?.getString("desc")

        // A missing "bookId" extra falls back to the app-wide TopikAndroid.bookId.
        bookId = intent.extras?.getInt("bookId", TopikAndroid.bookId)
        // On Huawei devices the server decides whether the TTS check can be skipped
        if (Build.BRAND.contains("HUAWEI")){
            mViewModel.checkHw()
        }


        studyLayout.setOnClickListener {
            // The count view holds the server value as text, so "0" means no new words are left.
            if (newWordCount.text.toString() == "0") {
                showToast("很棒，学习任务已完成")

            } else {
                if (isChcek){
                    val bundle = Bundle()
                    bundle.putString("from", "new")
                    bundle.putString("title", readyTitle.text.toString())
                    startActivity(WordStudyActivity::class.java, bundle)
                }else{
                    // 1 selects the new-word path in initKorea.
                    initKorea(1)
                }

            }
        }

        reViewLayout.setOnClickListener {

            if (reviewCount.text.toString() == "0") {
                showToast("恭喜您没有复习任务")
            } else {
                if (isChcek){
                    logInfo(this,"true")
                    val bundle = Bundle()
                    bundle.putString("from", "review")
                    bundle.putString("title", readyTitle.text.toString())
                    startActivity(WordStudyActivity::class.java, bundle)
                }else{
                    // 2 selects the review path.
                    initKorea(2)
                }

            }
        }

    }

    /**
     * Refreshes the counts whenever the user returns to this screen, for example after a
     * WordStudyActivity session.
     */
    override fun onRestart() {
        super.onRestart()
        getData()
    }


    override fun initData() {
        super.initData()
        getData()
        // This engine is set to Korean, but initKorea assigns a new engine to the same field for
        // its own check.
        textToSpeech = TextToSpeech(this, TextToSpeech.OnInitListener {
            if (it == TextToSpeech.SUCCESS) {
                textToSpeech?.language = Locale.KOREA
            }
        })


    }

    /**
     * Sends the login token under TopikAndroid.tokenName and the book id as text; the replies are
     * handled by the observers in startObserve.
     */
    fun getData(){
        val map = mutableMapOf<String, String>()
        map[TopikAndroid.tokenName] = TopikAndroid.token
        map["book_id"] = bookId.toString()
        mViewModel.wordTask(map)
    }


    // Requires the Google TTS engine with Korean before studying; otherwise offers to install the bundled one
    private fun initKorea(i: Int) {
        // Only the package's presence is checked here; Korean support is tested once the new
        // engine has initialised.
        if (checkAppInstalled(this, "com.google.android.tts")) {
            textToSpeech = TextToSpeech(this, TextToSpeech.OnInitListener {
                if (it == TextToSpeech.SUCCESS) {
                    // The engine is the default one, so this passes only if the default engine
                    // reports LANG_COUNTRY_AVAILABLE for Korean; any other result leads to the
                    // settings dialog.
                    if (textToSpeech!!.setLanguage(Locale.KOREA) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                        // i is 1 for new words; any other value, 2 here, opens a review session.
                        if (i == 1) {
                            // With reviews pending the user is asked first; tipDialog lets them
                            // start either session.
                            if (reviewNumber>0){
                                tipDialog()
                            }else{
                                val bundle = Bundle()
                                bundle.putString("from", "new")
                                bundle.putString("title", readyTitle.text.toString())
                                startActivity(WordStudyActivity::class.java, bundle)
                            }
                        } else {
                            val bundle = Bundle()
                            bundle.putString("from", "review")
                            bundle.putString("title", readyTitle.text.toString())
                            startActivity(WordStudyActivity::class.java, bundle)
                        }
                    } else {
                        // The button opens the system TTS settings so the Google engine can be
                        // made the default.
                        val dialog = AlertDialog.Builder(this)
                        dialog.setTitle("首次使用提醒")
                        dialog.setMessage("请前往设置选择Google文字转语音引擎")
                        dialog.setNegativeButton("去设置") { dialog, which ->
                            dialog.dismiss()
                            val intent = Intent()
                            intent.action = "com.android.settings.TTS_SETTINGS"
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        }
                        dialog.create().show()
                    }
                }
            })
        } else {
            // Without the Google engine, storage permission is requested before the bundled apk is
            // offered.
            isPermission()
        }


    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.studyTask.observe(this) {
            // Both counts must be present; the !! throws if either field is null.
            reviewNumber = it.review!!
            newWordNumber = it.`new`!!
            newWordCount.text = it.`new`.toString()
            reviewCount.text = it.review.toString()

        }
        mViewModel.res.observe(this) {
            if (it!=null){
                // -1 means the token was rejected, so the user is asked to log in again.
                if (it == -1){
                    showToast("身份已过期，请重新登录")
                }
            }

        }
        mViewModel.checkHw.observe(this){
            // Only the exact string "10" enables the shortcut; other values leave isChcek
            // unchanged, so it is never reset to false here.
            if (it.huawei_check == "10"){
                isChcek = true
            }
        }
    }

    /**
     * Scans every installed package for an exact package-name match; a null list returns false.
     */
    private fun checkAppInstalled(context: Context, pkgName: String): Boolean {
        val packageInfoList: List<PackageInfo>? = context.packageManager
            .getInstalledPackages(0)
            ?: return false
        for (pInfo in packageInfoList!!) {
            if (pkgName == pInfo.packageName) {
                return true
            }
        }
        return false
    }



    /**
     * Both storage permissions must be granted for the install dialog; the explain and settings
     * callbacks are empty, so a denial ends in the toast.
     */
    private fun isPermission() {
        PermissionX.init(this)
            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .onExplainRequestReason { scope, deniedList -> }
            .onForwardToSettings { scope, deniedList ->
            }
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    val dialog = AlertDialog.Builder(this)
                    dialog.setTitle("首次使用提醒")
                    dialog.setMessage("前往安装系统语音播放插件")
                    dialog.setNegativeButton("去安装"){
                        dialog, wich ->
                        dialog.dismiss()
                        prepareInstall(this)
                    }
                    dialog.create().show()

                } else {
                    showToast("未允许权限")

                }
            }
    }



    // Copies the bundled TTS apk from assets to external storage and opens the installer
    fun prepareInstall(context: Context) {
        val assetManager = context.assets
        var `is`: InputStream? = null
        var sourcePath: String? = null
        try {
            // A missing asset throws FileNotFoundException, an IOException, which the catch below
            // logs.
            `is` = assetManager.open("topiks.apk")
            if (`is` == null) {
                Log.e("error", "no file")
             return
            }
            // The app's own cache folder, which no other app can write to before the installer reads it
            var file = File(context.cacheDir.absolutePath + "/apk/")
            if (!file.exists()) {
                // mkdir creates only this one level, which is enough because the cache directory
                // itself already exists.
                file.mkdir()
            }
            sourcePath = context.cacheDir.absolutePath + "/apk/topiks.apk"
            file = File(sourcePath)
            // If the file already exists createNewFile returns false, and FileOutputStream then
            // overwrites it from the start.
            file.createNewFile()
            writeStreamToFile(`is`, file)
            // Before Android 7 the installer gets a file:// path, so it may read (not write) the copy
            file.setReadable(true, false)
            // Passes this app's package name, which installApp uses to build the FileProvider
            // authority.
            installApp(this, "com.soltenia.topik",sourcePath)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Copies until read returns -1, then closes both streams in finally; every error is only
     * logged.
     */
    private fun writeStreamToFile(`is`: InputStream, file: File) {
        var os: OutputStream? = null
        try {
            os = FileOutputStream(file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        try {
            val buffer = ByteArray(1024)
            var ch: Int
            // Example: a 2500-byte stream can be read as 1024, 1024 and 452 bytes, after which
            // read returns -1 and the loop stops.
            while (`is`!!.read(buffer).also { ch = it } > 0) {
                os!!.write(buffer, 0, ch)
            }
            os!!.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                os!!.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                `is`.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

   // Installs the apk through the package manager shell command
   fun installApp(apkPath: String) {
       // -r replaces an installed package and -i names com.soltenia.topik as the installer.
       var command = arrayOf("pm", "install", "-i", "com.soltenia.topik", "-r", apkPath)
        val processBuilder = ProcessBuilder(*command)
       var process: java.lang.Process? = null
       var successResult: BufferedReader? = null
       var errorResult: BufferedReader? = null

        val successMsg = StringBuilder()
        val errorMsg = StringBuilder()
       try {
           process = processBuilder.start()
           successResult = BufferedReader(
               InputStreamReader(process.inputStream))
           errorResult = BufferedReader(
               InputStreamReader(process.errorStream))
           var s: String?
           while (successResult.readLine().also { s = it } != null) {
               successMsg.append(s)
           }
           while (errorResult.readLine().also { s = it } != null) {
               errorMsg.append(s)
           }
       } catch (e: Exception) {
       } finally {
           try {
               successResult?.close()
               errorResult?.close()
           } catch (e: Exception) {
           }
           process?.destroy()
       }
    }


    /**
     * packageName only builds the authority "<packageName>.FileProvider", which must match a
     * FileProvider the app declares.
     */
    fun installApp(context: Context,packageName:String, filePath: String) {
        val file = File(filePath)
        if (!file.parentFile.exists()) {
            file.parentFile.mkdir()
        }
        if (Build.VERSION.SDK_INT >= 24) {
            val uriForFile = FileProvider.getUriForFile(context,"$packageName.FileProvider",file)
            val promptInstall = Intent(Intent.ACTION_VIEW)
            promptInstall.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            promptInstall.setDataAndType(uriForFile!!,"application/vnd.android.package-archive")
            context.startActivity(promptInstall)
        } else {
            val promptInstall = Intent(Intent.ACTION_VIEW)
            promptInstall.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive")
            promptInstall.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(promptInstall)
        }
    }
    /**
     * Offers a choice when reviews are pending; each button rechecks its own count and shows a
     * toast instead of starting when that count is 0.
     */
    fun tipDialog(){
        val builder = AlertDialog.Builder(this)
        // Example: with reviewNumber 12 the message begins "12个单词等你来复习".
        builder.setMessage("${reviewNumber}个单词等你来复习,先复习再学习更容易记住哦！")
        builder.setNegativeButton("仍然学习"
        ) { dialogInterface, i ->
            if (newWordNumber == 0) {
                showToast("恭喜您全部学完，快去复习吧~")
            } else {
                val bundle = Bundle()
                bundle.putString("from", "new")
                bundle.putString("title", readyTitle.text.toString())
                startActivity(WordStudyActivity::class.java, bundle)
                dialogInterface.dismiss()
            }
        }
        builder.setPositiveButton("马上复习"
        ) { dialogInterface, i ->
            if (reviewNumber == 0) {
                showToast("暂无可复习单词哦，快去学习吧~")
            } else {
                val bundle = Bundle()
                bundle.putString("from", "review")
                bundle.putString("title", readyTitle.text.toString())
                startActivity(WordStudyActivity::class.java, bundle)
                dialogInterface.dismiss()
            }
        }

        builder.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check keeps a newer instance registered if an older one is destroyed after
        // the newer one has started.
        if (readyStudyActivity === this) readyStudyActivity = null
    }

    companion object {
        /**
         * Last instance whose initView ran, or null once it is destroyed; it keeps that Activity
         * reachable until onDestroy clears it.
         */
        var readyStudyActivity: ReadyStudyActivity? = null
    }


}
