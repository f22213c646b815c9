/*
 * Shows a web page inside an AgentWeb view and lets the user share that page to a WeChat chat,
 * WeChat Moments or QQ. initView reads the title, url, img and content extras from the launching
 * intent, loads the page, exposes a JavaScript bridge and prefetches a 99x99 thumbnail from the
 * img address. The share button opens a bottom sheet whose entries call shareWeChat or QQShare.
 * WeChat sharing gets its thumbnail bytes from getThumbData, which reads and replaces the shared
 * bitmap field and can fetch the image through returnBitMap. WeChat results arrive through onEvent
 * and QQ results through BaseUiListener, and back presses step through web history before the
 * activity closes.
 */
package com.soltenia.topik.view.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.soltenia.topik.R
import com.soltenia.topik.base.BaseActivity
import com.soltenia.topik.ext.showToast
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.utils.AndroidInterfaceWeb
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.just.agentweb.AgentWeb
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindContentView(layoutResId = R.layout.activity_web)
class WebActivity : BaseActivity() {
    /**
     * Byte limit for the WeChat thumbnail JPEG; getThumbData lowers the quality until the output
     * fits or the quality floor is reached.
     */
    val IMAGE_SIZE = 30768
    private lateinit var  url: String
    private lateinit var  title: String
    private lateinit var  bitmapUrl: String
    /**
     * Holds the prefetched thumbnail; it stays null when img is empty or fetching or scaling
     * fails, which makes getThumbData fall back to the bundled share_logo image.
     */
    private var bitmap: Bitmap? = null
    private lateinit var mAgentWeb: AgentWeb

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        bleakTitleBar()
        title = intent.getStringExtra("title")
        var titleView = findViewById<TextView>(R.id.title_bar_s_text)
        titleView.setText(title)
        url = intent.getStringExtra("url")
        bitmapUrl = intent.getStringExtra("img")
        findViewById<ImageView>(R.id.title_bar_s_img).setOnClickListener {
            // back() steps back in the web history and returns false when there is none, so only
            // then does the button close the screen.
            if (!mAgentWeb.back()) {
                finish()
            }
        }
        findViewById<ImageView>(R.id.title_share).setImageResource(R.mipmap.share_wechat)
        val content: String = intent.getStringExtra("content")
        content.let {
            // The share button shows only for non-empty content, and the img check further down
            // hides it again when img is empty, so both extras must be non-empty for sharing to be
            // offered.
            if (content.length > 0) {
                findViewById<ImageView>(R.id.title_share).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.title_share).visibility = View.GONE
            }
        }
        // An empty title loads the url with the isApp flag appended, so a url of /page becomes
        // /page?isApp=true; any non-empty title loads the url unchanged.
        mAgentWeb = AgentWeb.with(this).setAgentWebParent(
                findViewById<LinearLayout>(R.id.mWebView),
                LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(if (title.length == 0) url + "?isApp=true" else url)
        val mjsInterfaceHolder = mAgentWeb.getJsInterfaceHolder()
        // Registers AndroidInterfaceWeb under the name androidBridge so that page scripts can call
        // it; the holder comes from the agent built above, so this must follow it.
        mjsInterfaceHolder.addJavaObject("androidBridge", AndroidInterfaceWeb(mAgentWeb, this))
        if (bitmapUrl.length > 0) {
            try {
                // Any exception, including the !! failing when the download returns null, is
                // swallowed and leaves bitmap null.
                bitmap = createBitmapThumbnail(returnBitMap(bitmapUrl)!!)
            } catch (e: Exception) {
            }
        } else {
            findViewById<ImageView>(R.id.title_share).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.title_share).setOnClickListener {
            shareDialog()
        }
    }
    /**
     * 分享弹窗
     */
    @SuppressLint("InflateParams")
    private fun shareDialog() {
        val bottomSheetDialog = BottomSheetDialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_share, null)
        val shareFriend = view.findViewById<TextView>(R.id.shareFriend)
        val shareCircle = view.findViewById<TextView>(R.id.shareCircle)
        val shareQQ = view.findViewById<TextView>(R.id.shareQQ)
        bottomSheetDialog.run {
            setContentView(view)
        }
        shareFriend.setOnClickListener {
            // Without WeChat installed nothing is sent, but the dialog is still dismissed.
            if (isWeixinAvilible()) {
                shareWeChat(false)
            }
            bottomSheetDialog.dismiss()
        }
        shareCircle.setOnClickListener {
            if (isWeixinAvilible()){
                shareWeChat(true)
            }
            bottomSheetDialog.dismiss()
        }
        shareQQ.setOnClickListener {
            QQShare()
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.show()
    }
    /**
     * Receives WeChat share responses posted through EventBus on the main thread so the toasts can
     * be shown; error codes other than the three listed produce no toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(resp: BaseResp) {
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                showToast("分享成功")
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                showToast("取消分享")
            }
            BaseResp.ErrCode.ERR_COMM -> {
                showToast("分享失败")
            }
        }
    }
    /**
     * 微信分享
     */
    private fun shareWeChat(circle: Boolean) {
        try {
            val wxApi: IWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
            wxApi.registerApp("YOUR_WECHAT_APP_ID")
//初始化一个WXWebpageObject，填写url
            val webpage = WXWebpageObject()
            webpage.webpageUrl = url
//用WXWebpageObject对象初始化一个WXMediaMessage对象
            val msg = WXMediaMessage(webpage)
            // The shared card's title is the content extra, and the description is left empty.
            msg.title = intent?.extras?.getString("content")
            msg.description = ""
            msg.thumbData = getThumbData()
//构造一个req
            val req = SendMessageToWX.Req()
            // The current time in milliseconds serves as the transaction id, so each request gets
            // a different one.
            req.transaction = System.currentTimeMillis().toString()
            req.message = msg
            // true posts to the Moments timeline, and false sends to a single chat.
            req.scene = if (circle) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
//调用api接口发送数据到微信
            wxApi.sendReq(req)
        } catch (e: Exception) {
            // Any exception while building or sending the request, thumbnail work included, ends
            // in the failure toast.
            showToast("分享失败")
        }
    }
    //验证手机上是否安装了微信
    private fun isWeixinAvilible(): Boolean {
        val packageManager = packageManager
//获取所有已安装程序的包信息
        val pinfo = packageManager.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                // Scans every installed package for an exact match on the WeChat package name.
                if (pinfo.get(i).packageName == "com.tencent.mm") {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 对要分享的图片进行缩放，然后转为byte数组
     */
    private fun getThumbData(): ByteArray? {
        val options = BitmapFactory.Options()
        options.inSampleSize = 2
        try {
            // With no prefetched thumbnail the bundled logo is decoded; otherwise the image is
            // downloaded again from bitmapUrl, so the full-size image replaces the 99x99
            // thumbnail. Because the bitmap is recycled below, this reload is also what gives a
            // repeat share a live bitmap.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(resources, R.mipmap.share_logo)
            } else {
                bitmap = returnBitMap(bitmapUrl)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val output = ByteArrayOutputStream()
        if (bitmap == null) {
            return null
        }
        bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, output)
//首先把图片转为byte数组后，判断大小，超过最大值，进行循环压缩
        var options1 = 100
        // The first pass repeats quality 100 and each pass then lowers it by 10; a large image is
        // compressed at 100, 100, 90 and so on down to 20, after which options1 reaches 10 and the
        // loop stops even if the output is still over IMAGE_SIZE.
        while (output.toByteArray().size > IMAGE_SIZE && options1 != 10) {
            output.reset()
            bitmap!!.compress(Bitmap.CompressFormat.JPEG, options1, output)
            options1 -= 10
        }
        // The field still points at this bitmap after recycling, so it must not be drawn again;
        // the next getThumbData call replaces it first.
        bitmap!!.recycle()
        val bytes = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bytes
    }
    /**
     * 获取网络图片
     *
     * @return bitmap
     */
    private fun returnBitMap(imageUrl: String): Bitmap? {
        // Downloaded on its own thread (no network on the main thread) and waited for, so the
        // image is what is returned; null if it could not be fetched.
        var result: Bitmap? = null
        val thread = Thread(Runnable {
            var myFileUrl: URL? = null
            try {
                myFileUrl = URL(imageUrl)
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }
            val conn: HttpURLConnection
            try {
                conn = myFileUrl!!.openConnection() as HttpURLConnection
                try {
                    conn.setDoInput(true)
                    conn.connect()
                    // use closes the stream even if decoding throws, and decodeStream leaves
                    // result null for data it cannot decode.
                    conn.inputStream.use { result = BitmapFactory.decodeStream(it) }
                } finally {
                    conn.disconnect()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        })
        thread.start()
        thread.join()
        return result
    }

    /**
     * 把一张Bitmap缩放成99x99的缩略图
     */
    private fun createBitmapThumbnail(bitMap: Bitmap): Bitmap {
        val WIDTH = 99
        val HEIGHT = 99
        val width = bitMap.width
        val height = bitMap.height
// 计算缩放比例
        val scaleWidth = WIDTH.toFloat() / width
        val scaleHeight = HEIGHT.toFloat() / height
// 取得想要缩放的matrix参数
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
// 得到新的图片
        return Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true)
    }
    private fun QQShare() {
        val params = Bundle()
        val tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
        //分享类型
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        params.putString(QQShare.SHARE_TO_QQ_TITLE, intent?.extras?.getString("content")) //标题
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "") //摘要
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url) //内容地址
        // QQ receives the image as its network address, so this path never uses the bitmap field
        // or getThumbData.
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, bitmapUrl) //网络图片地址
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "TOPIK助手") // 应用名称
        tencent.shareToQQ(this, params, BaseUiListener())
    }
    /**
     * Error and cancel each show a toast, and completion shows nothing.
     */
    class BaseUiListener : IUiListener {
        override fun onComplete(o: Any) {
        }
        override fun onError(uiError: UiError) {
            showToast("分享失败")
        }
        override fun onCancel() {
            showToast("取消分享")
        }
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // AgentWeb consumes the key first, for example a back press while web history remains;
        // otherwise the default activity handling applies.
        return if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            true
        } else super.onKeyDown(keyCode, event)
    }
}
