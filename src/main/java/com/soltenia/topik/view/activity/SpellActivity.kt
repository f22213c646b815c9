/*
 * Runs a Korean spelling drill: comma-separated words, Chinese meanings and ids from the intent
 * become one SpellWordBean list, and the learner types each word after hearing it. The next button
 * works in two clicks: the first checks the typed text and either marks the entry correct or plays
 * the fail sound and reports its ids through the view model; the second moves on. The cancel
 * button skips the current word. The click handlers share select, index, isLast and isAll; once
 * the last entry is passed correctly, both buttons jump back to the first unspelled entry until
 * every entry is correct.
 */
package com.soltenia.topik.view.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.media.MediaPlayer
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMActivity
import com.soltenia.topik.bean.SpellWordBean
import com.soltenia.topik.ext.logInfo
import com.soltenia.topik.ext.showToast
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.utils.SoftKeyBroadManager
import com.soltenia.topik.viewmodel.SpellViewModel
import kotlinx.android.synthetic.main.activity_spell.*

import java.util.Locale

@BindContentView(layoutResId = R.layout.activity_spell)
class SpellActivity : BaseVMActivity<SpellViewModel>(), TextWatcher {
    //记录拼写正确了多少个
    var index: Int = 0
    /**
     * Set only in initView from the first entry; later steps read mList[select] directly.
     */
    lateinit var krWord: String
    lateinit var cnWord: String
    /**
     * Created on first use by playSuc and released and nulled in onStop.
     */
    var mediaPlayer: MediaPlayer? = null
    var failPlayer: MediaPlayer? = null
    /**
     * Filled once in initView; each entry's isTrue flag marks a word that has already been spelled
     * correctly.
     */
    val mList = arrayListOf<SpellWordBean>()

    //选择了第几个词组
    var select: Int = 0

    //是否是最后一个
    var isLast: Boolean = false

    //是否全写对了
    var isAll: Boolean = true

    /**
     * onStop and onDestroy use this without the isInitialized check, so playWord must have run
     * before them.
     */
    lateinit var textToSpeech: TextToSpeech


    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        immersiveStatusBar(R.color.mainColor, false)
        spell_title_bar.setOnClickListener {
            showTips()
        }
        //弹出软键盘
        initKeys()
        //拿到文字
        val krWords: String = intent.extras!!.getString("word")!!.replace("xx,", "");
        val kw = krWords.substring(0, krWords.length - 1);
        val kwList = kw.split(",")
        // The ids and cnWord texts keep their last character, so a trailing comma only adds an
        // empty entry that the loop never reads; each needs at least as many entries as the word
        // list.
        val idsText = intent.extras!!.getString("ids")!!.replace("xx,", "");

        val ids = idsText.split(",");


        val cn = intent.extras!!.getString("cnWord")!!.replace("xx,", "");
        val cnList = cn.split(",")
        for (lis in kwList.indices) {
            val spellBean = SpellWordBean(kwList[lis], cnList[lis], ids[lis], false)
            mList.add(spellBean)
        }
        spellNumber.text = "$index/${mList.size}"
        krWord = mList[select].word
        cnWord = mList[select].cnWord
        // Only this first display strips "()"; later displays show cnWord unchanged.
        spellCN.text = cnWord.replace("()", "")
        spellEdt.addTextChangedListener(this)
        // The maximum equals the word count, and the progress is set to index, so a full bar means
        // every word is spelled.
        spellSeekBar.max = kwList.size.toFloat()

    }

    override fun initData() {
        super.initData()
        playWord()

        cancelSpell.setOnClickListener {
            //放弃
            if (index == mList.size - 1) {
                //说明已经到了最后一个
                for (lis in mList.indices) {
                    if (!mList[lis].isTrue) {
                        select = lis
                        isAll = false
                        break
                    } else {
                        isAll = true
                    }
                }
                if (isAll) {
                    showSpellSuc()
                    return@setOnClickListener
                }
                showToast("胜利就在眼前，继续加油哦")
                // The word still to spell may be another one: it is shown and read out.
                spellEdt.setText("")
                spellCN.text = mList[select].cnWord
                spellCN.textSize = 16f
                playWord()
                return@setOnClickListener
            }
            if (isLast) {
                //说明这一轮已经到最后了，找出没有写对的继续从头开始
                //找出没有写对的选中哪一个
                for (lis in mList.indices) {
                    if (!mList[lis].isTrue) {
                        select = lis
                        isAll = false
                        break

                    } else {

                        isAll = true

                    }
                }
                if (isAll) {
                    showSpellSuc()
                    return@setOnClickListener
                }
            } else {
                // No wrap-around in the first pass: skipping the last entry pushes select past the
                // end, and the clamp below brings it back.
                select += 1
            }
            spellEdt.setText("");
            // E.g. with three words and select at 2, a skip gives 3, which is set back to 2, so
            // the last word stays shown.
            if (select >= mList.size) {
                select -= 1
            }
            spellCN.text = mList[select].cnWord
            spellCN.textSize = 16f
            playWord()

        }
        //背单词功能
        nextSpell.setOnClickListener {
            // The input is trimmed first, so whitespace alone counts as empty.
            if (getText().isEmpty()) {
                showToast("请输入")
                return@setOnClickListener
            }
            //点击下一个跳过
            //先判断
            if (mList[select].isTrue) {
                logInfo(this, "拼写正确后" + select)
                //已经拼写正确了，继续下一个
                if (select == mList.size - 1) {
                    logInfo(this, "首次完成第一轮最后一个拼写正确后")
                    //说明是这一轮最后一个了
                    isLast = true
                    //判断所有词组是否完成拼写
                    for (lis in mList.indices) {
                        if (!mList[lis].isTrue) {
                            select = lis
                            isAll = false
                            break
                        } else {
                            isAll = true

                        }
                    }

                    if (isAll) {
                        showSpellSuc()
                        return@setOnClickListener
                    }


                    playWord()
                    spellCN.text = mList[select].cnWord
                    spellCN.textSize = 16f
                    spellNumber.text = "$index/${mList.size}"
                    // The indicator shows the zero-based position of the entry now selected.
                    spellSeekBar.setIndicatorTextFormat(select.toString())
                    spellEdt.setTextColor(resources.getColor(R.color.black_text))
                    spellEdt.setText("")
                    return@setOnClickListener
                } else {
                    logInfo(this, "else--拼写正确")
                }
                if (isLast) {
                    logInfo(this, "拼写过最后一个")
                    //说明已经到了最后一个
                    //判断所有词组是否完成拼写
                    for (lis in mList.indices) {
                        if (!mList[lis].isTrue) {
                            select = lis
                            isAll = false
                            break
                        } else {
                            isAll = true

                        }
                    }
                    if (isAll) {
                        logInfo(this, "拼写完成")
                        showSpellSuc()
                        return@setOnClickListener
                    }
                } else {
                    // select is below the last index here, so the increment stays in range.
                    select += 1
                }
                playWord()
                spellCN.text = mList[select].cnWord
                spellCN.textSize = 16f

                spellSeekBar.setIndicatorTextFormat(select.toString())
                spellEdt.setTextColor(resources.getColor(R.color.black_text))
                spellEdt.setText("")
            } else {
                // An exact match against the stored word after trimming; any other difference
                // counts as wrong.
                if (getText() == mList[select].word) {
                    playSuc()
                    mList[select].isTrue = true
                    //拼写正确
                    spellEdt.setTextColor(resources.getColor(R.color.mainColor))
                    spellCN.textSize = 32f
                    spellCN.text = mList[select].word

                    index += 1
                    // The text is left in the field, so no text-change reset happens until the
                    // next click clears it.
                    spellSeekBar.setProgress(index.toFloat())
                    spellNumber.text = "$index/${mList.size}"

                } else {
                    playFail()
                    //设置红色
                    spellEdt.setTextColor(resources.getColor(R.color.red_text))
                    //拼写错误，把正确的单词显示出来
                    spellCN.text = mList[select].word
                    spellCN.textSize = 32f
                    //上传对应的错误单词库
                    //拿到错误的ids
                    val map = mutableMapOf<String, String>()
                    // Each wrong attempt sends a request, so retyping the same word wrongly
                    // reports its ids again.
                    map["api_access_token"] = TopikAndroid.token
                    map["ids"] = mList[select].ids
                    mViewModel.errWord(map)

                }

            }
        }
        //播放
        spellPlay.setOnClickListener {
            playWord()
        }

    }

    /**
     * The result is trimmed, both for the empty check and for the comparison with the stored word.
     */
    private fun getText(): String {
        val text = findViewById<EditText>(R.id.spellEdt)
        //输入文字
        return text.text.toString().trim()
    }

    /**
     * Each call shuts the previous TextToSpeech engine down and builds a new one, which only speaks
     * inside its init callback, so speech starts asynchronously.
     */
    fun playWord() {
        //播放单词
        if (::textToSpeech.isInitialized) textToSpeech.shutdown()
        textToSpeech = TextToSpeech(this) { status ->
            if (status == TextToSpeech.SUCCESS) {
                //初始化成功
                //设置朗读语言
                val result: Int = textToSpeech.setLanguage(Locale.KOREA)
                //判断是否支持设置的语言
                logInfo(this, "result:"+result)
                // Only an exact country match speaks; a result of LANG_AVAILABLE or
                // LANG_COUNTRY_VAR_AVAILABLE is logged as a failure, just like missing language
                // data.
                if (result == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                    println("初始化成功")
                    // mList[select] is read when the callback runs, so the word spoken follows
                    // select at that moment, not at the time of the call.
                    textToSpeech.speak(mList[select].word, TextToSpeech.QUEUE_FLUSH, null)
                } else {
                    logInfo(this,"语言设置失败")
                }
            } else {
                logInfo(this,"初始化失败")
            }
        }

    }

    /**
     * The field gets focus before showSoftInput, because the input method opens for a focused
     * view.
     */
    private fun initKeys() {
        //软键盘
        val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        spellEdt.requestFocus()
        //调用方法将输入法显示出来
        inputManager.showSoftInput(spellEdt, 0);
        SoftKeyBroadManager(rootRelative).addSoftKeyboardStateListener(softKeyboardStateListener);

    }

    //软键盘打开和关闭的监听
    var softKeyboardStateListener: SoftKeyBroadManager.SoftKeyboardStateListener = object : SoftKeyBroadManager.SoftKeyboardStateListener {
        override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
            //强制对布局重新进行测量。
            mBottomView.requestLayout();


        }

        override fun onSoftKeyboardClosed() {
            //键盘关闭时
            //强制对布局重新进行测量。
            mBottomView.requestLayout();
        }
    }

    //EditView里的文字改变的时候
    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    /**
     * The setText("") calls in the click handlers reach here too, so clearing the field restores
     * the meaning, the small size and the black colour after a correct or wrong answer.
     */
    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        if (p0.toString().isEmpty()) {
            spellCN.textSize = 16f
            // Guards an index past the end by showing the last entry's meaning.
            if (select >= mList.size) {
                spellCN.text = mList[select - 1].cnWord;
            } else {
                spellCN.text = mList[select].cnWord;
            }
            spellEdt.setTextColor(resources.getColor(R.color.black_text))

        }

    }

    override fun afterTextChanged(p0: Editable?) {

    }

    /**
     * The engine and players are released here; the next playWord, playSuc or playFail call builds
     * fresh ones, so returning to the screen can still speak and sound.
     */
    override fun onStop() {
        super.onStop()
        textToSpeech.stop()
        textToSpeech.shutdown()
        mediaPlayer?.release()
        mediaPlayer = null
        failPlayer?.release()
        failPlayer = null
    }

    /**
     * Players already nulled by onStop are skipped by the ?. calls.
     */
    override fun onDestroy() {
        textToSpeech.stop()
        textToSpeech.shutdown()
        mediaPlayer?.stop()
        mediaPlayer?.release()
        failPlayer?.stop()
        failPlayer?.release()
        super.onDestroy()
    }

    /**
     * The positive button, labelled cancel, only closes the dialog; the negative button closes the
     * dialog and finishes the activity.
     */
    fun showTips() {
        //弹出一个提示框!
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("确定放弃拼写测试吗？")
        dialogBuilder.setMessage("放弃后将无法继续拼写本组词汇")
        dialogBuilder.setPositiveButton("取消") { dialog: DialogInterface, which: Int -> dialog.dismiss() }
        dialogBuilder.setNegativeButton("放弃") { dialog: DialogInterface, which: Int ->
            dialog.dismiss()
            finish()

        }


        val dialog = dialogBuilder.create()
        dialog.show()

    }

    /**
     * Its only button finishes the activity; no result is passed back.
     */
    private fun showSpellSuc() {
        //弹出一个提示框!
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("温馨提示")
        dialogBuilder.setMessage("恭喜您完成本组词汇拼写！")
        dialogBuilder.setNegativeButton("下一组") { dialog: DialogInterface, which: Int ->
            dialog.dismiss()
            finish()

        }


        val dialog = dialogBuilder.create()
        dialog.show()

    }

    /**
     * The player is created once and reused until onStop; a null result from create leaves it null
     * and the sound is skipped.
     */
    fun playSuc() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, R.raw.spell_suc);
        }
        mediaPlayer?.start()
    }

    /**
     * Uses its own player, separate from the success sound, with the same lazy creation and the
     * same skip when create returns null.
     */
    fun playFail() {
        if (failPlayer == null) {
            failPlayer = MediaPlayer.create(this, R.raw.spell_error)
        }
        failPlayer?.start()
    }

}
