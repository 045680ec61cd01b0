/*
 * Collects a feedback message, a feedback category and an 11-digit mobile number, checks them, and
 * sends them as a FeedbackRequest through a coroutine launched in the view model's scope. The
 * radio group only writes feedbackType and recolours the buttons; submitFeedback reads that field,
 * so the last checked option is the one sent. A reusable dialog shows a service number that can be
 * copied to the clipboard. The companion's handleLiveEvent shows a message and closes the screen,
 * and KeyValueStore flags are written at setup and on every pause.
 */
package com.module.ui.feedback

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

import com.hzdj.photo.syxjzt.R
import com.llsdas.xzcsde.DetailViewModel
import com.data.bean.FeedbackRequest
import com.dranevex.ui.base.ViewModelActivity

import java.util.regex.Pattern

import common.storage.KeyValueStore

import app.feedback.fetch.GetFeedbackCoroutine
import app.location.util.SpHelper
import app.common.util.TranslucentStatusBarUtil
import app.location.util.UdidHolder
import common.util.ToastUtils

class FeedbackActivity : ViewModelActivity<DetailViewModel>() {

    /**
     * Starts at 1, the same code the rb_jy option sets, so a submit made before any radio change
     * sends type 1.
     */
    private var feedbackType = 1
    /**
     * Created on first use and kept, so later openings reuse the same Dialog instance.
     */
    private var dialog: Dialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initListeners() = Unit

    override fun initData(savedInstanceState: Bundle?) {

        // Written on every setup, before any view is looked up.
        KeyValueStore.put("isDisplayNative",true)

        val topBar = findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.rl_top)
        TranslucentStatusBarUtil.adjustTopBar(this, topBar)
        // 返回按钮点击监听
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackClick(it)
        }

        if (intent != null) {
            val title = findViewById<TextView>(R.id.tv_title)
            title.text = "意见反馈"
        }

        val etIdea = findViewById<EditText>(R.id.et_idea)
        // onTextChanged runs after each edit, so once the text holds 200 or more characters, every
        // further change (a deletion included) shows the toast again; the watcher never cuts the
        // text.
        etIdea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                if (findViewById<EditText>(R.id.et_idea).text.length >= 200) {
                    ToastUtils.show("已达到最大输入限制")
                }

            }

            override fun afterTextChanged(editable: Editable) {}
        })
        val etPhone = findViewById<EditText>(R.id.et_phone)
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {}
        })

        // The radio group drives feedbackType, and the other three click handlers run the close,
        // submit and contact actions.
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { radioGroup, checkedId -> onFeedbackTypeChanged(radioGroup, checkedId) }
        // Replaces the listener set a few lines above on the same view; both end in finish().
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onCloseClick(it) }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener { submitFeedback(it) }
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener { showContactDialog(it) }
    }


    private fun onBackClick(view: View) {
        finish()
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun showContactDialog(view: View) {
        if (dialog == null) {
            dialog = Dialog(this, R.style.ActionSheetDialogStyle)
        }
        // The content view is set again on each call, so the close and copy listeners are rebound
        // to the new views each time; the !! lookups throw if that layout lacks either id.
        dialog!!.setContentView(R.layout.dialog_service_contact)
        val cancelTv = dialog!!.findViewById<View>(R.id.img_close)!!
        cancelTv.setOnClickListener { v -> dismissDialog(v) }

        val serviceTv = dialog!!.findViewById<View>(R.id.tv_service_num)!!
        serviceTv.setOnClickListener { view -> copyServiceNumber(view) }

        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }

    fun copyServiceNumber(view: View) {
        // The text copied is this fixed literal, not the text shown in the dialog's view.
        val serviceNumber = "123456789"
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("Label", serviceNumber)
        clipboard.setPrimaryClip(clipData)
        val toast = Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT)
        toast.show()
    }


    fun dismissDialog(view: View) {
        // Only reachable from the dialog's close view, so the dialog has already been created when
        // this runs.
        dialog!!.dismiss()
    }
    /**
     * Maps the checked button to a type code and makes it the only one coloured color_app: rb_ts
     * gives 2, rb_jy gives 1, rb_gz gives 3 and rb_qt gives 99; any other id leaves both type and
     * colours unchanged.
     */
    private fun onFeedbackTypeChanged(radioGroup: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rb_ts -> {
                feedbackType = 2
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.color_app))
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.color_333))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.color_333))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.color_333))
            }

            R.id.rb_jy -> {
                feedbackType = 1
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.color_app))
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.color_333))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.color_333))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.color_333))
            }

            R.id.rb_gz -> {
                feedbackType = 3
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.color_app))
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.color_333))
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.color_333))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.color_333))
            }

            R.id.rb_qt -> {
                feedbackType = 99
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.color_app))
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.color_333))
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.color_333))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.color_333))
            }
        }
    }

    private fun submitFeedback(view: View) {

        // The length check runs first, so "1381234567" (10 digits) gets the number toast without
        // the pattern being tried.
        if (findViewById<EditText>(R.id.et_phone).text.toString().length == 11) {
            val phone = findViewById<EditText>(R.id.et_phone).text.toString()
            var matches = false
            try {
                // Accepts 11 digits whose first is 1 and second is 3 to 9: "13812345678" matches,
                // while "12812345678" fails at the second digit and gets the same toast as a wrong
                // length.
                val pattern = Pattern.compile("^1[3-9]\\d{9}$")
                val matcher = pattern.matcher(phone)
                matches = matcher.matches()
            } catch (e: Exception) {
                // an invalid number simply stays unmatched
            }

            if (matches) {
                // The trim with it <= ' ' strips spaces and control characters at both ends, so a
                // message of only spaces counts as empty; the phone checks here always pass once
                // the pattern has matched.
                if (findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }.isNullOrEmpty() ||
                    findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }.isNullOrEmpty()
                 || findViewById<EditText>(R.id.et_phone).text.toString().length != 11) {
                    ToastUtils.show("反馈内容或者联系人不能为空")
                } else {
                    val fbRequest = FeedbackRequest()
                    fbRequest.appSource = "syxjzt"
                    fbRequest.appVersion = KeyValueStore.getAppVersion()
                    // cached device id, else the stored one, else a newly created one
                    fbRequest.deviceId = run {
                        if (UdidHolder.udid == null) {
                            synchronized(UdidHolder::class.java) {
                                if (UdidHolder.udid == null) {
                                    val savedUdid = SpHelper.getInstance("Utils").preferences.getString("KEY_UDID", null)
                                    if (savedUdid != null) {
                                        UdidHolder.udid = savedUdid
                                        return@run UdidHolder.udid
                                    }
                                    return@run UdidHolder.createUdid("")
                                }
                            }
                        }
                        UdidHolder.udid
                    }
                    fbRequest.content = findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
                    fbRequest.contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
                    // The category code last written by onFeedbackTypeChanged, or 1 if no option
                    // was ever checked.
                    fbRequest.feedbackType = feedbackType

                    // The block is built here and run inside the launch, so the request runs in
                    // viewModelScope and is cancelled when the ViewModel is cleared rather than
                    // when this screen closes.
                    val block = GetFeedbackCoroutine(mViewModel, fbRequest)
                    mViewModel.viewModelScope.launch {
                        block()
                    }
                }
            } else {
                ToastUtils.show("请输入正确的手机号码")
            }
        } else {
            ToastUtils.show("请输入正确的手机号码")
        }


    }

    /**
     * Shows the toast before finish(), so the message is queued while the activity is still alive.
     */
    private fun finishWithMessage(msg: String) {
        ToastUtils.show(msg)
        finish()
    }

    companion object {
        /** The server took the feedback: show its answer and close the screen. */
        fun handleLiveEvent(activity: FeedbackActivity, msg: String) {
            activity.finishWithMessage(msg)
        }
    }

    override fun onPause() {

        // Both flags are set to true on every pause, before super.onPause().
        KeyValueStore.put("isFirst",true)
        KeyValueStore.put("isFirst1",true)
        super.onPause()
    }


}
