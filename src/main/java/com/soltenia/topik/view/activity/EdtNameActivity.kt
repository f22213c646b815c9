/*
 * Lets the user edit one text value and return it to the caller. The title and the initial preview
 * text come from the launching intent's title and content extras. Each keystroke mirrors the
 * EditText into name_text_view. Confirming with empty input shows a toast; otherwise the text is
 * sent back under "data" with a result code.
 */
package com.soltenia.topik.view.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.soltenia.topik.R
import com.soltenia.topik.base.BaseActivity
import com.soltenia.topik.ext.showToast
import com.soltenia.topik.lib.BindContentView

@BindContentView(R.layout.activity_edt_name)
class EdtNameActivity : BaseActivity(), TextWatcher {
    /**
     * 修改名称
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        bleakTitleBar()
        findViewById<ImageView>(R.id.edt_name_finish).setOnClickListener { finish() }
        findViewById<TextView>(R.id.name_title_bat).text = intent.extras?.getString("title")
        findViewById<TextView>(R.id.name_text_view).text = intent.extras?.getString("content")
        findViewById<TextView>(R.id.edtTextView).setOnClickListener {
            if (getString().isEmpty()) {
                showToast("请输入内容")
                return@setOnClickListener
            }
            val intent = Intent()
            intent.putExtra("data", getString())
            // The result code follows the displayed title: a caller that passes title 昵称 gets 100,
            // and one with any other title, or none, gets 101.
            if (findViewById<TextView>(R.id.name_title_bat).text.toString() == "昵称") {
                setResult(100, intent)
            } else {
                setResult(101, intent)
            }

            finish()
        }
        findViewById<EditText>(R.id.edtName).addTextChangedListener(this)
    }

    fun getString() = findViewById<EditText>(R.id.edtName).text.toString()

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        findViewById<TextView>(R.id.name_text_view).text = s.toString()
    }
}
