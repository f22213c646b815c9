/*
 * Shows and edits the user's profile: initData asks MainViewModel for the user info, and the
 * observer set in startObserve copies each field into its TextView and caches the nickname and
 * avatar URL in TopikAndroid. Each edit path (nickname and school through EdtNameActivity, the sex
 * sheet, the education and birthday pickers, the avatar from camera or gallery) first writes the
 * new value into its view and then calls upDataInfo, which sends only that one field along with
 * the access token. A new avatar is uploaded as a base64 data URI built by file2Base64 and
 * announced with OnMineEvent. A new nickname is announced with OnMineNameEvent.
 */
package com.soltenia.topik.view.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMActivity
import com.soltenia.topik.event.OnMineEvent
import com.soltenia.topik.event.OnMineNameEvent
import com.soltenia.topik.ext.logInfo
import com.soltenia.topik.ext.showToast
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.picture.GlideCacheEngine
import com.soltenia.topik.picture.GlideEngine
import com.soltenia.topik.utils.GlideUtil
import com.soltenia.topik.viewmodel.MainViewModel
import com.soltenia.topik.widget.CircleImageView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.permissionx.guolindev.PermissionX
import com.cynonex.mengyuan.utils.EventManager
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@BindContentView(R.layout.activity_edt_data)
class EdtDataActivity :BaseVMActivity<MainViewModel>() {

    companion object {
        /**
         * This is compared against the result code, not the request code, in onActivityResult; a
         * returned string with result code 100 goes to the nickname, and any other result code
         * goes to the school.
         */
        private const val REQUEST_CODE_STRING = 100
    }
    /**
     * Holds the education labels in picker order; showEducation indexes it with the selected wheel
     * position, so position 0 is the first label added in initView.
     */
    var utilList = arrayListOf<String>()
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        immersiveStatusBar(R.color.colorPrimaryDark,false)
        findViewById<TextView>(R.id.title_bar_text).text = "编辑资料"
        findViewById<ImageView>(R.id.title_bar_finish).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
        findViewById<TextView>(R.id.setNameView).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Passes the current text as content so the editor starts from the shown value;
                // the edited string comes back through onActivityResult.
                startActivityForResult(Intent(this@EdtDataActivity,EdtNameActivity::class.java).putExtra("title","昵称").putExtra("content",findViewById<TextView>(R.id.setNameView).text.toString()),1001)
            }

        })
        findViewById<TextView>(R.id.schoolView).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Uses the same request code 1001 as the nickname launch, so onActivityResult
                // tells the two apart only by the result code the editor returns.
                startActivityForResult(Intent(this@EdtDataActivity,EdtNameActivity::class.java).putExtra("title","学校").putExtra("content",findViewById<TextView>(R.id.schoolView).text.toString()),1001)

            }

        })
        findViewById<TextView>(R.id.edtXueli).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                showEducation()
            }

        })
        findViewById<CircleImageView>(R.id.edtHeadImg).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                    // Camera and storage must both be granted before the photo sheet opens; if
                    // either is denied only a toast is shown. The explain and settings callbacks
                    // are empty, so nothing is shown at those steps.
                    PermissionX.init(this@EdtDataActivity)
                        .permissions( Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onExplainRequestReason { scope, deniedList ->
                        }
                        .onForwardToSettings { scope, deniedList ->
                        }
                        .request { allGranted, grantedList, deniedList ->
                            if (allGranted) {
                                showHeadDialog()
                            } else {
                                showToast("未允许权限")
                            }
                        }
            }

        })
        findViewById<TextView>(R.id.birthView).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                showBirthDialog()
            }

        })
        findViewById<TextView>(R.id.sexView).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                showSex()
            }

        })

        // Eight labels; the picker shows them in this order, and the chosen label text, not its
        // index, is what gets sent.
        utilList.add("初中及以下")
        utilList.add("中专/中技")
        utilList.add("高中")
        utilList.add("大专")
        utilList.add("本科")
        utilList.add("硕士")
        utilList.add("博士")
        utilList.add("博士后")
    }

    override fun initData() {
        super.initData()
        //获取个人信息
        val map = LinkedHashMap<String,String>()
        // Only the token is sent; the reply arrives in userInfo and is applied by the observer in
        // startObserve.
        map["api_access_token"] = TopikAndroid.token
        mViewModel.getUserInfo(map)

    }

    /**
     * 跟新信息
     */
    fun upDataInfo(key:String,value:String) {
        // Every edit goes through here, so each request carries the token plus exactly one changed
        // field, e.g. a sex change sends two entries: api_access_token first, then sex.
        val map = LinkedHashMap<String,String>()
        map["api_access_token"] = TopikAndroid.token
        map[key] = value
        mViewModel.upData(map)
    }

    override fun startObserve() {
        super.startObserve()
        // Runs on every userInfo change and overwrites all six text fields with the server's
        // values. The avatar has "https:" prepended both for loading and for
        // TopikAndroid.headPath, while the nickname is cached unchanged.
        mViewModel.userInfo.observe(this, Observer {
            findViewById<TextView>(R.id.setNameView).text = it.title
            findViewById<TextView>(R.id.idView).text = it.id
            findViewById<TextView>(R.id.sexView).text = it.sex
            findViewById<TextView>(R.id.birthView).text = it.birthday
            findViewById<TextView>(R.id.edtXueli).text = it.education
            findViewById<TextView>(R.id.schoolView).text = it.school
            GlideUtil.loadHead("https:"+it.avatar, findViewById(R.id.edtHeadImg))
            TopikAndroid.nikeName = it.title
            TopikAndroid.headPath = "https:"+it.avatar

        })

    }

    fun showHeadDialog() {
        val dialog = Dialog(this@EdtDataActivity, R.style.BottomDialog)
        val contentView: View = LayoutInflater.from(this@EdtDataActivity).inflate(R.layout.dialog_select_photo,null)
        val tv_camera = contentView.findViewById<TextView>(R.id.dialog_photo_camera)
        val tv_photo = contentView.findViewById<TextView>(R.id.dialog_photo_album)
        val tv_cancel = contentView.findViewById<TextView>(R.id.dialog_photo_cancel)

        dialog.setContentView(contentView)
        // Read only after setContentView: the view was inflated without a parent and gets layout
        // params once the dialog attaches it; the width is then stretched to the full screen.
        val params = contentView.layoutParams
        params.width = resources.displayMetrics.widthPixels
        contentView.layoutParams = params

        // Together with full width and bottom gravity, the dialog sits as a sheet along the bottom
        // edge; tapping outside closes it without any action.
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.setGravity(Gravity.BOTTOM)

        //调用相机
        tv_camera.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The sheet is closed first; the camera flow then runs by itself and reports back
                // through forResult.
                dialog.dismiss()
                PictureSelector.create(this@EdtDataActivity)
                    .openCamera(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles
                    .loadImageEngine(GlideEngine.createGlideEngine())//使用Glide加载图片
                    .enableCrop(true)// 是否裁剪 true or false
                    .freeStyleCropEnabled(false)				// 裁剪框是否可拖拽 true or false
                    .circleDimmedLayer(true) // 是否圆形裁剪 true or false
                    .setCircleDimmedColor(ContextCompat.getColor(this@EdtDataActivity, R.color.translucent)) // 设置圆形裁剪背景色值
                    .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(false)
                    .forResult(object : OnResultCallbackListener {
                        override fun onResult(result: MutableList<LocalMedia>) {

                           // Each returned item is loaded into the header view, uploaded as a data
                           // URI, cached in TopikAndroid.headPath and posted in OnMineEvent. The
                           // cached value here is a local file path, whereas the observer stores
                           // an https URL.
                           result.forEach {
                               logInfo(this,it.cutPath)
                               // cutPath holds the cropped file; when it is null, the uncropped
                               // path is used.
                               val path = it.cutPath ?: it.path
                               GlideUtil.loadHead(path,findViewById(R.id.edtHeadImg))
                               // The upload is built from the local file at this path; a missing
                               // file sends only the data URI prefix.
                               upDataInfo("avatar",file2Base64(path))
                               TopikAndroid.headPath = path
                               EventManager.post(OnMineEvent(path))



                           }
                        }

                        override fun onCancel() {

                        }

                    })
            }

        })
        //调用相册
        tv_photo.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dialog.dismiss()
                // Gallery in single-selection mode with direct return, a 1:1 circular crop and
                // compression off, so normally one item reaches onResult.
                PictureSelector.create(this@EdtDataActivity)
                    .openGallery(PictureMimeType.ofImage()) //全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .loadImageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎，必传项
                    .theme(R.style.picture_default_style)
                    .isWeChatStyle(false) // 是否开启微信图片选择风格
                    .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                    .minSelectNum(1) // 最小选择数量
                    .imageSpanCount(4) // 每行显示个数
                    .isReturnEmpty(false) // 未选择数据时点击按钮是否可以返回
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) // 设置相册Activity方向，不设置默认使用系统
                    .isOriginalImageControl(true) // 是否显示原图控制按钮，如果设置为true则用户可以自由选择是否使用原图，压缩、裁剪功能将会失效
                    .selectionMode(PictureConfig.SINGLE) // 多选or单选
                    .isSingleDirectReturn(true) // 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
                    .isCamera(true) // 是否显示拍照按钮
                    .isZoomAnim(true)
                    .enableCrop(true)// 是否裁剪 true or false
                    .compress(false) // 是否压缩 true or false
                    .synOrAsy(true) //同步true或异步false 压缩 默认同步
                    .isGif(false)// 是否显示gif图片 true or false
                    .freeStyleCropEnabled(false)// 裁剪框是否可拖拽 true or false
                    .circleDimmedLayer(true) // 是否圆形裁剪 true or false
                    .withAspectRatio(1, 1)// 裁剪宽高比，设置如果大于图片本身宽高则无效
                    .setCircleDimmedColor(ContextCompat.getColor(this@EdtDataActivity, R.color.translucent)) // 设置圆形裁剪背景色值
                    .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                    .minimumCompressSize(100)// 小于多少kb的图片不压缩
                    .forResult(object : OnResultCallbackListener {
                        override fun onResult(result: MutableList<LocalMedia>) {//结果回调

                           // Handled the same way as the camera result, so both sources end with
                           // the same view, upload, cache and event.
                           result.forEach {
                               // With the original image chosen there is no crop, only the picked file.
                               val path = it.cutPath ?: it.path
                               GlideUtil.loadHead(path,findViewById(R.id.edtHeadImg))
                               upDataInfo("avatar",file2Base64(path))
                               TopikAndroid.headPath = path
                               EventManager.post(OnMineEvent(path))

                           }
                        }

                        override fun onCancel() {

                        }

                    })
            }

        })
        tv_cancel.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dialog.dismiss()
            }

        })

        dialog.show()
    }

    fun file2Base64(filePath:String):String{
        val file = File(filePath)
        val sFile = StringBuilder()
        // The prefix always declares jpg, whatever the real file format is.
        sFile.append("data:image/jpg;base64,")

        if (file.exists()) {
            val inputFile = FileInputStream(file)
            // The buffer is sized by available() and filled with a single read call, so the whole
            // file is expected to arrive in one read.
            val buffer = ByteArray(inputFile.available())
            var encoded = ""
            try {
                inputFile.read(buffer)
                // NO_WRAP keeps the output on one line; e.g. a 3-byte file gives 4 base64
                // characters after the prefix.
                encoded = Base64.encodeToString(buffer, Base64.NO_WRAP)
            } catch (e: Exception) {
                inputFile.close()
                // If reading or encoding throws, the stream is closed and only the prefix, plus
                // whatever was encoded before the failure, is returned.
                return sFile.append(encoded).toString()
            } finally {
                inputFile.close()
            }

            return sFile.append(encoded).toString()
        } else {
            // A missing file yields just the prefix with no data.
            return sFile.append("").toString()
        }
    }

    private fun showSex() {
        // Bottom sheet with two choices; each writes its label into sexView, sends it as sex, then
        // closes the sheet.
        val dialog = Dialog(this@EdtDataActivity, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this@EdtDataActivity).inflate(R.layout.dialog_sex,null)
        val tvBoy = contentView.findViewById<TextView>(R.id.dialog_sex_boy)
        val tvGirl = contentView.findViewById<TextView>(R.id.dialog_sex_girl)
        dialog.setContentView(contentView)
        val params = contentView.layoutParams
        // Stretched to screen width the same way as the photo sheet, after setContentView has
        // given the view layout params.
        params.width = resources.displayMetrics.widthPixels
        contentView.layoutParams = params
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.setGravity(Gravity.BOTTOM)
        tvBoy.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<TextView>(R.id.sexView).text = "帅哥"
                upDataInfo("sex","帅哥")
                dialog.dismiss()
            }

        })
        tvGirl.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<TextView>(R.id.sexView).text = "美女"
                upDataInfo("sex","美女")
                dialog.dismiss()
            }

        })
        dialog.show()


    }
    private fun showEducation() {

        val pvOptions = OptionsPickerBuilder(this@EdtDataActivity,
            object :OnOptionsSelectListener{
                // Only options1 is used because setPicker gets a single list; it indexes utilList
                // directly.
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                    //返回的分别是三个级别的选中位置
                    findViewById<TextView>(R.id.edtXueli).text = utilList[options1]
                    // Sends the label just written to the view, so the server receives the text
                    // and not the position.
                    upDataInfo("education",findViewById<TextView>(R.id.edtXueli).text.toString())

                }
            })
            .setTitleText("选择学历")
            .setSubmitColor(resources.getColor(R.color.home_content_text))
            .setCancelColor(resources.getColor(R.color.home_content_text))
            .setTitleColor(resources.getColor(R.color.home_content_text))
            .setDividerColor(resources.getColor(R.color.my_line_color))
            .setTextColorCenter(resources.getColor(R.color.mainColor)) //设置选中项文字颜色
            .setContentTextSize(20)
            .build<String>()


        // The list must be set before show, or the wheel has no entries.
        pvOptions.setPicker(utilList)
        pvOptions.show()

    }


    private fun showBirthDialog() {

        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        // Calendar months start at 0, so month 1 is February; this start date is overwritten below
        // before the picker is built.
        startDate[1949, 1] = 1
        val endDate = Calendar.getInstance()
        // The upper bound is today, copied from selectedDate before selectedDate is moved to the
        // default year; reversing these steps would make the upper bound 1 January 2000.
        endDate[selectedDate[Calendar.YEAR], selectedDate[Calendar.MONTH]] = selectedDate[Calendar.DATE]
        // This replaces the earlier setting, so the lower bound ends as 1 January 1949.
        startDate[1949, 0] = 1
        selectedDate[2000, 0] = 1
        val pvTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                // Stores the date as yyyy-MM-dd text, e.g. a pick of 5 March 1999 becomes
                // 1999-03-05, and sends that same text as birthday.
                findViewById<TextView>(R.id.birthView).text = getTime(date!!)
                upDataInfo("birthday",findViewById<TextView>(R.id.birthView).text.toString())

            }
        })
            .setType(booleanArrayOf(
                true,
                true,
                true,
                false,
                false,
                false
            )) // 只显示年月日
            .setCancelText("取消") // 取消按钮文字
            .setSubmitText("确定") // 确认按钮文字
            .setContentTextSize(18) // 滚轮文字大小
            .setTitleSize(20) // 标题文字大小
            .setTitleText("请选择生日") // 标题文字
            .setOutSideCancelable(true) // 点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(false) // 是否循环滚动
            .setSubmitColor(
                resources.getColor(R.color.home_content_text)
            ) // 确定按钮文字颜色
            .setCancelColor(
                resources.getColor(R.color.home_content_text)
            ) // 取消按钮文字颜色
            .setTitleColor(
                resources.getColor(R.color.home_content_text)
            ) // 标题文字颜色
            .setDividerColor(resources.getColor(R.color.my_line_color)) // 设置分割线的颜色
            .setTextColorCenter(resources.getColor(R.color.mainColor)) // 设置选中项文字颜色
            .setTitleBgColor(-0x50506) //标题背景颜色
            .setBgColor(-0x50506) //滚轮背景颜色
            .setDate(selectedDate) // 默认选中2000年1月1日
            .setRangDate(startDate, endDate) // 起始终止年月日设定
            .setLabel("年", "月", "日", "", "", "") // 年月日标签
            .isCenterLabel(false) // 是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false) // 是否显示为对话框样式
            .build()
        pvTime.show()

    }
    private fun getTime(date: Date): String? {
        // Uses the device's default locale and time zone, and pads month and day to two digits.
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without an Intent there is no string to apply, so every field stays as it is.
        if (data == null) {
            return
        }
        // Routing is by result code only: a result code of 100 means nickname, and any other code,
        // including RESULT_OK, is applied to the school field.
        when (resultCode) {
            REQUEST_CODE_STRING -> {
                /**
                 * 返回字符串
                 */
               findViewById<TextView>(R.id.setNameView).text = data.getStringExtra("data")
                // A nickname change is sent to the server, cached in TopikAndroid.nikeName and
                // posted as OnMineNameEvent with the raw extra string.
                upDataInfo("title",findViewById<TextView>(R.id.setNameView).text.toString())
                TopikAndroid.nikeName = findViewById<TextView>(R.id.setNameView).text.toString()
                EventManager.post(OnMineNameEvent(data.getStringExtra("data")))
            }
            else ->{
                // The school value is sent without updating any cache or posting an event.
                findViewById<TextView>(R.id.schoolView).text = data.getStringExtra("data")
                upDataInfo("school",findViewById<TextView>(R.id.schoolView).text.toString())
            }
        }
    }

}
