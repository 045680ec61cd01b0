/*
 * Runs a screen for entering one income or expense entry: a grid of category radio buttons for
 * each type, a custom keypad that builds the amount as text in tv_amount, a date picker and a
 * remarks field. The amount text is the shared state that every keypad handler reads and rewrites.
 * appendDigit and appendDecimalPoint enforce length and decimal limits on it. The plus and minus
 * keys collapse an existing operation through calculateResult before adding a new operator, so the
 * text holds at most one pending operation. The fields billType, billName, checkedTypeId and
 * selectedDate hold the current choice, and updateBillBean folds that choice and the amount into a
 * HomeBillBean.
 */
package com.pelnevia.fgvbcx.llkdfs

import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.RadioButton
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.view.TimePickerView
import app.bill.ui.BillDateSelectListener
import com.component.ui.listener.keyboard.KeyboardWatcher
import com.jakewharton.rxbinding.view.RxView
import app.permission.helper.PermissionRequester
import app.common.util.TranslucentStatusBarUtil
import com.umeng.analytics.MobclickAgent
import com.pelnevia.fgvbcx.llkdfs.oooerd.HomeBillBean
import com.pelnevia.fgvbcx.llkdfs.pplldf.BillTypeGroup
import com.dranevex.ui.base.BaseActivity
import com.hzdj.photo.syxjzt.R
import kotlinx.android.synthetic.main.activity_add_bill.*
import common.storage.KeyValueStore
import com.torrenix.app.ui.SaveBillAction
import java.math.BigDecimal
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class AddBillActivity : BaseActivity() {
    /**
     * The entry date in "yyyy-MM-dd" form, which updateBillBean splits on '-' and parses. initData
     * and the tab clicks set it to today's date, and in mode 2 it comes from the "billDate" extra.
     */
    var selectedDate: String? = null
    /**
     * Read from the "billId" intent extra, 0 when the extra is absent.
     */
    var billId: Long = 0
    /**
     * Read from the "dailyBillId" extra only when appendMode is 2; otherwise it stays 0.
     */
    var dailyBillId: Long = 0
    /**
     * 1 marks income and 2 marks expense. The default of 2 matches the expense tab that initData
     * shows first, and updateBillBean uses this value to pick which total and which per-day amount
     * receive the sum.
     */
    var billType: Int = 2
    /**
     * View id of the checked category radio button in either group, or -1 before any choice. The
     * tab clicks look the button up by this id to uncheck it.
     */
    var checkedTypeId: Int = -1
    /**
     * Taken from the "isAppend" extra, with a default of 1. The value 2 prefills the form from
     * extras, stops tab clicks from resetting the form, and makes the first keypad press replace
     * the prefilled amount.
     */
    var appendMode: Int = 1
    /**
     * Set from the "billDate" extra in mode 2 and copied into selectedDate.
     */
    var billDate: String? = null
    /**
     * Category label written into each new entry. The radio group listeners set it and a tab click
     * clears it to "". updateBillBean reads it with !!, so it must not be null by the time that
     * method runs.
     */
    var billName: String? = null
    /**
     * Stays "" unless mode 2 supplies a non-null "chooseMonth" extra.
     */
    var chooseMonth: String = ""
    /**
     * Display height in pixels, filled in by initData. Half of it is the scroll offset for
     * categories in the middle of the grid; for example, 1920 gives 960.
     */
    var screenHeight: Int = 0
    /**
     * Only consulted in mode 2. It is true until the first digit or dot key press, which clears
     * the prefilled amount before adding its character; after that it stays false for the rest of
     * the screen's life.
     */
    var firstInput = true

    /**
     * Opens a date wheel picker each time it is called, starting at the current date and bounded
     * by the years 1900 and 2100. The chosen date goes to a BillDateSelectListener built on this
     * activity.
     */
    fun showDatePicker() {
        val now = Calendar.getInstance()
        // Calendar months start at 0, so month 0 is January and each bound falls on January 1 of
        // its year.
        val start = Calendar.getInstance().apply { set(1900, 0, 1) }
        val end = Calendar.getInstance().apply { set(2100, 0, 1) }

        val options = PickerOptions(2).apply {
            context = this@AddBillActivity
            timeSelectListener = BillDateSelectListener(this@AddBillActivity)
            // In this picker library the six flags stand for year, month, day, hour, minute and
            // second, so only the three date wheels are shown.
            type = booleanArrayOf(true, true, true, false, false, false)

            textContentCancel = "取消"
            textContentConfirm = "确定"
            textSizeContent = 20
            textSizeTitle = 20
            textContentTitle = "选择日期"
            // With cancelable set to false, a tap outside the picker does not dismiss it.
            cancelable = false
            cyclic = false
            textColorTitle = resources.getColor(R.color.white)
            textColorConfirm = resources.getColor(R.color.bill_accent)
            textColorCancel = resources.getColor(R.color.bill_accent)
            bgColorTitle = resources.getColor(R.color.bill_accent)
            bgColorWheel = resources.getColor(R.color.white)
            date = now
            startDate = start
            endDate = end

            label_year = "年"
            label_month = "月"
            label_day = "日"
            // The time wheels are hidden, so their labels are left empty.
            label_hours = ""
            label_minutes = ""
            label_seconds = ""

            isCenterLabel = false
            isDialog = false
        }
        // A new picker is built on every call, and no reference to it is kept.
        TimePickerView(options).show()
    }


    /**
     * Returns the layout whose view ids back the kotlinx synthetic properties used throughout this
     * class.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_add_bill
    }

    /**
     * Sets up the screen in a fixed order. The default expense state and today's date are applied
     * first; then, in mode 2, the extras overwrite the amount, date, remarks, type and category,
     * so the prefilled values win over the defaults.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // Both flags are written as true every time this screen is entered.
        KeyValueStore.put("isFirst", true)
        KeyValueStore.put("isFirst3", true)

        TranslucentStatusBarUtil.adjustTopBar(this, rl_title)

        // Acts only while the entry panel is visible. When the keyboard shows, the bottom bar is
        // hidden and the remarks cursor is shown; when the keyboard hides, the bar comes back and
        // the cursor is hidden. While the panel is gone, the callback changes nothing.
        KeyboardWatcher(this, true, object : KeyboardWatcher.KeyboardListener {
            override fun onKeyboardChanged(isShow: Boolean) {
                if (ll_append_bill_info.visibility == View.VISIBLE) {
                    if (isShow) {
                        ll_bottom.visibility = View.GONE
                        et_remarks.isCursorVisible = true
                    } else {
                        ll_bottom.visibility = View.VISIBLE
                        et_remarks.isCursorVisible = false
                    }
                }
            }
        })


        // The pixel height is read once here; the scroll offsets use half of it.
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        screenHeight = metrics.heightPixels

        // Default state: the expense tab indicator is visible and bold, the expense grid is shown,
        // the income grid is gone, and the entry panel stays hidden until a category is picked.
        view_expend.visibility = View.VISIBLE
        view_income.visibility = View.INVISIBLE
        tv_expend.setTypeface(Typeface.DEFAULT_BOLD)
        tv_income.setTypeface(Typeface.DEFAULT)
        mrg_expend.visibility = View.VISIBLE
        mrg_income.visibility = View.GONE
        ll_append_bill_info.visibility = View.GONE

        val calendar = Calendar.getInstance()
        // Uses the same "yyyy-MM-dd" pattern that updateBillBean parses, so the displayed date and
        // the stored date string agree.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        tv_time.text = sdf.format(calendar.time)
        selectedDate = sdf.format(calendar.time)

        // Missing extras fall back to mode 1 and an id of 0.
        appendMode = intent.getIntExtra("isAppend", 1)
        billId = intent.getLongExtra("billId", 0)
        intent.getLongExtra("billDateId", 0)
        // Mode 2 fills the form from extras that describe an existing entry.
        if (appendMode == 2) {
            intent.getStringExtra("chooseMonth")?.let { chooseMonth = it }
            billName = intent.getStringExtra("billName")
            val billValue = intent.getStringExtra("billAmount")
            // The amount is shown exactly as given; the firstInput flag lets the first keypad
            // press replace it instead of appending to it.
            tv_amount.text = billValue
            billDate = intent.getStringExtra("billDate")
            selectedDate = billDate
            tv_time.text = selectedDate
            val remarks = intent.getStringExtra("remarks")
            et_remarks.setText(remarks)
            val billTypeName = intent.getStringExtra("billTypeName")
            dailyBillId = intent.getLongExtra("dailyBillId", 0)

            // Only an exact match of "支出" takes the expense path. Any other value, null included,
            // takes the income branch with billType 1.
            if (billTypeName == "支出") {
                billType = 2
                // The opposite tab is removed, so the type of a prefilled entry cannot be
                // switched.
                ll_income.visibility = View.GONE
                view_expend.visibility = View.GONE
                view_income.visibility = View.INVISIBLE
                tv_expend.setTypeface(Typeface.DEFAULT_BOLD)
                tv_income.setTypeface(Typeface.DEFAULT)
                mrg_expend.visibility = View.VISIBLE
                mrg_income.visibility = View.GONE

                // radio button of the stored expense category, scrolled into view when it sits low
                val checkedId = when (billName) {
                    "亲友" -> R.id.rb_qinyou.also { scrollToBottom() }
                    "书籍" -> R.id.rb_shuji.also { scrollToBottom() }
                    "住房" -> R.id.rb_zhufang
                    "交通" -> R.id.rb_jiaotong
                    "其他" -> R.id.rb_qita_expend.also { scrollToBottom() }
                    "办公" -> R.id.rb_bangong.also { scrollToBottom() }
                    "医疗" -> R.id.rb_yiliao.also { scrollToBottom() }
                    "娱乐" -> R.id.rb_yule
                    "学习" -> R.id.rb_xuexi.also { scrollToBottom() }
                    "孩子" -> R.id.rb_haizi
                    "居家" -> R.id.rb_jujia
                    "宠物" -> R.id.rb_chongwu.also { scrollToBottom() }
                    "快递" -> R.id.rb_kuaidi.also { scrollToBottom() }
                    "捐赠" -> R.id.rb_juanzeng.also { scrollToBottom() }
                    "数码" -> R.id.rb_shuma.also {
                        // These categories get a relative scroll by half the screen height after
                        // 300 ms, instead of a scroll to the bottom. With a screenHeight of 1920,
                        // the view moves down 960 pixels.
                        scroll.postDelayed({ scroll.scrollBy(0, screenHeight / 2) }, 300)
                    }
                    "日用" -> R.id.rb_riyong
                    "旅行" -> R.id.rb_lvxing.also {
                        scroll.postDelayed({ scroll.scrollBy(0, screenHeight / 2) }, 300)
                    }
                    "服饰" -> R.id.rb_fushi
                    "水果" -> R.id.rb_shuiguo
                    "汽车" -> R.id.rb_qiche.also { scrollToBottom() }
                    "烟酒" -> R.id.rb_yanjiu.also {
                        scroll.postDelayed({ scroll.scrollBy(0, screenHeight / 2) }, 300)
                    }
                    "社交" -> R.id.rb_shejiao.also {
                        scroll.postDelayed({ scroll.scrollBy(0, screenHeight / 2) }, 300)
                    }
                    "礼物" -> R.id.rb_liwu.also { scrollToBottom() }
                    "礼金" -> R.id.rb_lijin_expend.also { scrollToBottom() }
                    "维修" -> R.id.rb_weixiu.also { scrollToBottom() }
                    "美容" -> R.id.rb_meirong
                    "蔬菜" -> R.id.rb_shucai
                    "购物" -> R.id.rb_gouwu
                    "运动" -> R.id.rb_yundong
                    "通讯" -> R.id.rb_tongxun
                    "长辈" -> R.id.rb_zhangbei
                    "零食" -> R.id.rb_lingshi
                    else -> R.id.rb_canyin
                }
                // The button is checked, and its id is stored both here and as the group's
                // mCheckedId, so the activity and the group agree on the current choice.
                findViewById<RadioButton>(checkedId).isChecked = true
                checkedTypeId = checkedId
                mrg_expend.mCheckedId = checkedId
            } else {
                billType = 1
                ll_expend.visibility = View.GONE
                view_expend.visibility = View.INVISIBLE
                view_income.visibility = View.GONE
                tv_expend.setTypeface(Typeface.DEFAULT)
                tv_income.setTypeface(Typeface.DEFAULT_BOLD)
                mrg_expend.visibility = View.GONE
                mrg_income.visibility = View.VISIBLE

                // Names not in this list, null included, fall back to rb_gongzi.
                val checkedId = when (billName) {
                    "其他" -> R.id.rb_qita_income
                    "兼职" -> R.id.rb_jianzhi
                    "理财" -> R.id.rb_licai
                    "礼金" -> R.id.rb_lijin_income
                    else -> R.id.rb_gongzi
                }
                findViewById<RadioButton>(checkedId).isChecked = true
                checkedTypeId = checkedId
                mrg_income.mCheckedId = checkedId
            }
            // The panel is shown at once because a category is already chosen.
            ll_append_bill_info.visibility = View.VISIBLE
        }


    }

    fun isBeforeMonth(nowDate: String, compDate: String): Boolean {
        val sdf = SimpleDateFormat("yyyy-mm")
        return sdf.parse(nowDate).before(sdf.parse(compDate))
    }

    /**
     * post defers the scroll until after the work already queued on the main thread, so
     * fullScroll(FOCUS_DOWN) acts on the layout as it stands after views have just changed
     * visibility.
     */
    fun scrollToBottom() {
        scroll.post { scroll.fullScroll(View.FOCUS_DOWN) }
    }

    /**
     * Wires up every control: the two type tabs, the two category groups, the date field, and the
     * keypad's digits, dot, plus, minus, finish and delete keys. The keypad handlers all edit the
     * text in tv_amount and keep the label of tv_finish in step with whether an operator is
     * pending.
     */
    override fun initListeners() {
        iv_back.setOnClickListener {
            finish()
        }
        // Logs an analytics event and calls PermissionRequester.request with an empty callback.
        // Outside mode 2 it resets the form: billType becomes 2, the previous category is
        // unchecked, the panel is hidden, the name and remarks are cleared, the amount becomes "0"
        // and the date becomes today. The tab highlight moves in every mode.
        ll_expend.setOnClickListener {
            MobclickAgent.onEvent(this, "expend")
            PermissionRequester.request(this) { }
            if (appendMode != 2) {
                billType = 2
                if (checkedTypeId != -1) {
                    // Both groups have their mCheckedId cleared, because the previous choice may
                    // sit in either group.
                    findViewById<RadioButton>(checkedTypeId).isChecked = false
                    mrg_income.mCheckedId = -1
                    mrg_expend.mCheckedId = -1
                }

                ll_append_bill_info.visibility = View.GONE

                billName = ""
                et_remarks.setText("")

                // The amount resets to "0", the value that appendDigit treats as empty.
                tv_amount.text = "0"
                val calendar = Calendar.getInstance()
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                tv_time.text = sdf.format(calendar.time)
                selectedDate = sdf.format(calendar.time)
            }
            view_expend.visibility = View.VISIBLE
            view_income.visibility = View.INVISIBLE
            tv_expend.setTypeface(Typeface.DEFAULT_BOLD)
            tv_income.setTypeface(Typeface.DEFAULT)
            mrg_expend.visibility = View.VISIBLE
            mrg_income.visibility = View.GONE
        }
        // Mirrors the expense tab for income, with billType 1. The same reset runs outside mode 2,
        // and the highlight and grid switch to income in every mode.
        ll_income.setOnClickListener {
            MobclickAgent.onEvent(this, "income")
            PermissionRequester.request(this) { }
            if (appendMode != 2) {
                billType = 1
                if (checkedTypeId != -1) {
                    findViewById<RadioButton>(checkedTypeId).isChecked = false
                    mrg_income.mCheckedId = -1
                    mrg_expend.mCheckedId = -1
                }

                billName = ""
                et_remarks.setText("")

                tv_amount.text = "0"
                val calendar = Calendar.getInstance()
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                tv_time.text = sdf.format(calendar.time)
                selectedDate = sdf.format(calendar.time)
                ll_append_bill_info.visibility = View.GONE
            }
            view_expend.visibility = View.INVISIBLE
            view_income.visibility = View.VISIBLE
            tv_expend.setTypeface(Typeface.DEFAULT)
            tv_income.setTypeface(Typeface.DEFAULT_BOLD)
            mrg_expend.visibility = View.GONE
            mrg_income.visibility = View.VISIBLE
        }

        // Any check in the expense grid records the id, forces billType to 2, maps the id to its
        // label and shows the entry panel.
        mrg_expend.setOnCheckedChangeListener(object : BillTypeGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(billTypeGroup: BillTypeGroup, checkedId: Int) {
                MobclickAgent.onEvent(this@AddBillActivity, "expendType")
                this@AddBillActivity.checkedTypeId = checkedId
                this@AddBillActivity.billType = 2
                when (checkedId) {
                    R.id.rb_bangong -> {
                        this@AddBillActivity.billName = "办公"
                        // Some categories scroll the view to its end once pending layout has run,
                        // through scrollToBottom.
                        scrollToBottom()
                    }
                    R.id.rb_chongwu -> {
                        this@AddBillActivity.billName = "宠物"
                        scrollToBottom()
                    }
                    R.id.rb_canyin -> {
                        this@AddBillActivity.billName = "餐饮"
                    }
                    R.id.rb_lijin_expend -> {
                        this@AddBillActivity.billName = "礼金"
                        scrollToBottom()
                    }
                    R.id.rb_qita_expend -> {
                        this@AddBillActivity.billName = "其他"
                        scrollToBottom()
                    }
                    R.id.rb_fushi -> {
                        this@AddBillActivity.billName = "服饰"
                    }
                    R.id.rb_gouwu -> {
                        this@AddBillActivity.billName = "购物"
                    }
                    R.id.rb_haizi -> {
                        this@AddBillActivity.billName = "孩子"
                    }
                    R.id.rb_jujia -> {
                        this@AddBillActivity.billName = "居家"
                    }
                    R.id.rb_jiaotong -> {
                        this@AddBillActivity.billName = "交通"
                    }
                    R.id.rb_juanzeng -> {
                        this@AddBillActivity.billName = "捐赠"
                        scrollToBottom()
                    }
                    R.id.rb_kuaidi -> {
                        this@AddBillActivity.billName = "快递"
                        scrollToBottom()
                    }
                    R.id.rb_lingshi -> {
                        this@AddBillActivity.billName = "零食"
                    }
                    R.id.rb_liwu -> {
                        this@AddBillActivity.billName = "礼物"
                        scrollToBottom()
                    }
                    R.id.rb_lvxing -> {
                        this@AddBillActivity.billName = "旅行"
                        // scrollTo sets an absolute position of half the screen height, whereas
                        // initData moves by a relative amount with scrollBy. Here the scroll
                        // happens immediately, without the 300 ms delay.
                        scroll.scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_meirong -> {
                        this@AddBillActivity.billName = "美容"
                    }
                    R.id.rb_qiche -> {
                        this@AddBillActivity.billName = "汽车"
                        scroll.scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_qinyou -> {
                        this@AddBillActivity.billName = "亲友"
                        scrollToBottom()
                    }
                    R.id.rb_riyong -> {
                        this@AddBillActivity.billName = "日用"
                    }
                    R.id.rb_shucai -> {
                        this@AddBillActivity.billName = "蔬菜"
                    }
                    R.id.rb_shuiguo -> {
                        this@AddBillActivity.billName = "水果"
                    }
                    R.id.rb_shuji -> {
                        this@AddBillActivity.billName = "书籍"
                        scroll.scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_shejiao -> {
                        this@AddBillActivity.billName = "社交"
                        scroll.scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_shuma -> {
                        this@AddBillActivity.billName = "数码"
                        scroll.scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_tongxun -> {
                        this@AddBillActivity.billName = "通讯"
                    }
                    R.id.rb_weixiu -> {
                        this@AddBillActivity.billName = "维修"
                        scrollToBottom()
                    }
                    R.id.rb_xuexi -> {
                        this@AddBillActivity.billName = "学习"
                        scroll.scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_yundong -> {
                        this@AddBillActivity.billName = "运动"
                    }
                    R.id.rb_yiliao -> {
                        this@AddBillActivity.billName = "医疗"
                        scroll.scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_yanjiu -> {
                        this@AddBillActivity.billName = "烟酒"
                        scroll.scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_yule -> {
                        this@AddBillActivity.billName = "娱乐"
                    }
                    R.id.rb_zhangbei -> {
                        this@AddBillActivity.billName = "长辈"
                    }
                    R.id.rb_zhufang -> {
                        this@AddBillActivity.billName = "住房"
                    }
                    else -> {
                        // Ids that are not listed leave billName as "".
                        this@AddBillActivity.billName = ""
                    }
                }
                // The panel becomes visible on every check, including the else case.
                ll_append_bill_info.visibility = View.VISIBLE
            }
        })

        // The income counterpart forces billType to 1 and maps five ids to labels. None of these
        // categories scroll the view.
        mrg_income.setOnCheckedChangeListener(object : BillTypeGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(billTypeGroup: BillTypeGroup, checkedId: Int) {
                MobclickAgent.onEvent(this@AddBillActivity, "incomeType")
                this@AddBillActivity.checkedTypeId = checkedId
                this@AddBillActivity.billType = 1
                when (checkedId) {
                    R.id.rb_gongzi -> {
                        this@AddBillActivity.billName = "工资"
                    }
                    R.id.rb_licai -> {
                        this@AddBillActivity.billName = "理财"
                    }
                    R.id.rb_lijin_income -> {
                        this@AddBillActivity.billName = "礼金"
                    }
                    R.id.rb_qita_income -> {
                        this@AddBillActivity.billName = "其他"
                    }
                    R.id.rb_jianzhi -> {
                        this@AddBillActivity.billName = "兼职"
                    }
                    else -> {
                        this@AddBillActivity.billName = ""
                    }
                }
                ll_append_bill_info.visibility = View.VISIBLE
            }
        })

        // ignore repeated taps within two seconds
        RxView.clicks(tv_time).throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { showDatePicker() }

        // Every digit key works the same way. In mode 2 the first press empties the prefilled
        // amount before appending, so a prefilled "35.5" followed by 7 reads "7". Every later
        // press, and every press outside mode 2, goes straight to appendDigit and its limits.
        tv_0.setOnClickListener {
            if (appendMode == 2) {
                if (firstInput) {
                    firstInput = false
                    tv_amount.text = ""
                    appendDigit("0")
                } else {
                    appendDigit("0")
                }
            } else {
                appendDigit("0")
            }
        }
        tv_1.setOnClickListener {
            if (appendMode == 2) {
                if (firstInput) {
                    firstInput = false
                    tv_amount.text = ""
                    appendDigit("1")
                } else {
                    appendDigit("1")
                }
            } else {
                appendDigit("1")
            }
        }
        tv_2.setOnClickListener {
            if (appendMode == 2) {
                if (firstInput) {
                    firstInput = false
                    tv_amount.text = ""
                    appendDigit("2")
                } else {
                    appendDigit("2")
                }
            } else {
                appendDigit("2")
            }
        }
        tv_3.setOnClickListener {
            if (appendMode == 2) {
                if (firstInput) {
                    firstInput = false
                    tv_amount.text = ""
                    appendDigit("3")
                } else {
                    appendDigit("3")
                }
            } else {
                appendDigit("3")
            }
        }
        tv_4.setOnClickListener {
            if (appendMode == 2) {
                if (firstInput) {
                    firstInput = false
                    tv_amount.text = ""
                    appendDigit("4")
                } else {
                    appendDigit("4")
                }
            } else {
                appendDigit("4")
            }
        }
        tv_5.setOnClickListener {
            if (appendMode == 2) {
                if (firstInput) {
                    firstInput = false
                    tv_amount.text = ""
                    appendDigit("5")
                } else {
                    appendDigit("5")
                }
            } else {
                appendDigit("5")
            }
        }
        tv_6.setOnClickListener {
            if (appendMode == 2) {
                if (firstInput) {
                    firstInput = false
                    tv_amount.text = ""
                    appendDigit("6")
                } else {
                    appendDigit("6")
                }
            } else {
                appendDigit("6")
            }
        }
        tv_7.setOnClickListener {
            if (appendMode == 2) {
                if (firstInput) {
                    firstInput = false
                    tv_amount.text = ""
                    appendDigit("7")
                } else {
                    appendDigit("7")
                }
            } else {
                appendDigit("7")
            }
        }
        tv_8.setOnClickListener {
            if (appendMode == 2) {
                if (firstInput) {
                    firstInput = false
                    tv_amount.text = ""
                    appendDigit("8")
                } else {
                    appendDigit("8")
                }
            } else {
                appendDigit("8")
            }
        }
        tv_9.setOnClickListener {
            if (appendMode == 2) {
                if (firstInput) {
                    firstInput = false
                    tv_amount.text = ""
                    appendDigit("9")
                } else {
                    appendDigit("9")
                }
            } else {
                appendDigit("9")
            }
        }
        // In mode 2 the first dot press resets the amount to "0", so appendDecimalPoint turns it
        // into "0.". Later presses add a point only where the current operand has none.
        tv_dot.setOnClickListener {
            if (appendMode == 2) {
                if (firstInput) {
                    firstInput = false
                    tv_amount.text = "0"
                    appendDecimalPoint()
                } else {
                    appendDecimalPoint()
                }
            } else {
                appendDecimalPoint()
            }
        }
        // Keeps at most one pending operator. A trailing "-" is swapped for "+", and a trailing
        // "+" is left alone. Otherwise any existing operation is evaluated first and "+" is
        // appended, where a leading minus sign does not count as an operation. So "12+3" becomes
        // "15.00+" and "-5" becomes "-5+". The finish label becomes "=" in every case.
        tv_plus.setOnClickListener {
            val amountText = tv_amount.text.toString()
            // The last character is read before any check, so the text must not be empty when this
            // key is pressed.
            val lastChar = amountText.substring(amountText.length - 1, amountText.length)
            if (lastChar == "-") {
                tv_amount.text = amountText.substring(0, amountText.length - 1) + "+"
            } else if (lastChar != "+") {
                val firstChar =
                    if (amountText.isNotEmpty()) amountText.substring(0, 1) else ""
                // A leading "-" belongs to the first operand, so only the text after it is
                // searched for an operator.
                if (firstChar == "-") {
                    val rest = amountText.substring(1, amountText.length)
                    if (rest.contains("-") || rest.contains("+")) {
                        calculateResult()
                    }
                } else if (amountText.contains("-") || amountText.contains("+")) {
                    calculateResult()
                }
                // Appends to the text as it stands after any evaluation, reading tv_amount again
                // rather than using amountText.
                tv_amount.text = tv_amount.text.toString() + "+"
            }
            tv_finish.text = "="
        }
        // Works like the plus key with the roles swapped. A trailing "-" is kept, a trailing "+"
        // becomes "-", and otherwise a pending operation is evaluated before "-" is appended; for
        // example, "12-3" becomes "9.00-". The label becomes "=" even when the text did not
        // change.
        tv_minus.setOnClickListener {
            val amountText = tv_amount.text.toString()
            val lastChar = amountText.substring(amountText.length - 1, amountText.length)
            if (lastChar != "-") {
                if (lastChar == "+") {
                    tv_amount.text =
                        amountText.substring(0, amountText.length - 1) + "-"
                } else {
                    val firstChar =
                        if (amountText.isNotEmpty()) amountText.substring(0, 1) else ""
                    if (firstChar == "-") {
                        val body = amountText.substring(1, amountText.length)
                        if (body.contains("-") || body.contains("+")) {
                            calculateResult()
                        }
                    } else if (amountText.contains("-") || amountText.contains("+")) {
                        calculateResult()
                    }
                    tv_amount.text = tv_amount.text.toString() + "-"
                }
            }
            tv_finish.text = "="
        }
        tv_finish.setOnClickListener {
            // SaveBillAction evaluates a pending expression while the label is "=", and otherwise
            // saves the bill and closes the screen.
            PermissionRequester.request(this, SaveBillAction(this))
        }
        // Removes the last character. A lone "0" stays "0", and deleting the only remaining
        // character also leaves "0", so "7" becomes "0" and "12+" becomes "12".
        rl_clear.setOnClickListener {
            val amountText = tv_amount.text.toString()
            if (amountText.length == 1 && amountText == "0") {
                tv_amount.text = "0"
            } else {
                val result = amountText.substring(0, amountText.length - 1)
                if (result.isEmpty()) {
                    tv_amount.text = "0"
                } else {
                    tv_amount.text = result
                }
            }
            // Tests the text left after the deletion, past a leading minus sign, so the label goes
            // back to the finish text once no operator is left.
            val remaining = tv_amount.text.drop(1)
            if (!(remaining.contains("+") || remaining.contains("-"))) {
                tv_finish.text = "完成"
            }
            // Uses the same size rule as appendDigit: text longer than 19 characters shrinks from
            // size 18 to 15.
            if (tv_amount.text.length > 19) {
                tv_amount.textSize = 15f
            } else {
                tv_amount.textSize = 18f
            }
        }
    }

    /**
     * Folds the current entry into homeBillBean in place: it updates the matching total, the
     * per-day group for selectedDate, and adds a new entry to that group. tv_amount must hold a
     * plain number, because BigDecimal(String) throws NumberFormatException on text such as "5+".
     * selectedDate and billName must also be non-null.
     */
    fun updateBillBean(homeBillBean: HomeBillBean) {
        if (billType == 1) {
            homeBillBean.totalIncomeAmount = BigDecimal(homeBillBean.totalIncomeAmount)
                .add(BigDecimal(tv_amount.text.toString())).toString()
        } else {
            homeBillBean.totalExpenditureAmount = BigDecimal(homeBillBean.totalExpenditureAmount)
                .add(BigDecimal(tv_amount.text.toString())).toString()
        }

        // The day label keeps the month and day parts as written and drops the year. So
        // "yyyy-MM-dd" becomes "MM月dd日", and groups are matched by month and day alone.
        val split = selectedDate!!.split("-")
        val date = split[1] + "月" + split[2] + "日"
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        // Precondition: selectedDate must parse with this pattern, because the week-day lookup
        // below needs a non-null date.
        val parsedDate: Date? = try {
            formatter.parse(selectedDate)
        } catch (ex: ParseException) {
            null
        }
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = parsedDate
        // The list is Sunday first, matching the order of Calendar's DAY_OF_WEEK values.
        val weekDays = arrayListOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")
        val cal = Calendar.getInstance()
        cal.time = parsedDate!!
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives indices 0
        // to 6 into weekDays.
        val weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1
        val weekFlag = if (weekDay < 0) weekDays[0] else weekDays[weekDay]

        // When the bean already has a list, that list is used directly, so new groups and entries
        // land in the caller's list. A new list is built only when the bean's list is null.
        val dailyBillDetailList: MutableList<HomeBillBean.DailyBillDetail> =
            if (homeBillBean.dailyBillDetailList == null) {
                ArrayList()
            } else {
                homeBillBean.dailyBillDetailList!!
            }
        var added = false

        // Each group whose label equals the new date label gets the amount added and a new entry.
        // The loop does not stop at the first match.
        for (dailyDetail in dailyBillDetailList) {
            if (date == dailyDetail.billDate) {
                if (billType == 1) {
                    dailyDetail.incomeAmount = BigDecimal(dailyDetail.incomeAmount).add(
                        BigDecimal(
                            tv_amount.text.toString()
                        )
                    ).toString()
                } else {
                    dailyDetail.expenditureAmount = BigDecimal(
                        dailyDetail.expenditureAmount
                    ).add(BigDecimal(tv_amount.text.toString())).toString()
                }
                val userAccountBookList: MutableList<HomeBillBean.DailyBillDetail.UserAccountBook> =
                    if (dailyDetail.userAccountBooks == null) {
                        ArrayList()
                    } else {
                        dailyDetail.userAccountBooks!!
                    }
                // The entry copies the remarks, type, name, date and amount from the screen, and
                // links to its group through dailyBillId. billTypeName is "收入" for type 1 and "支出"
                // otherwise.
                val userAccountBook = HomeBillBean.DailyBillDetail.UserAccountBook().apply {
                    remarks = et_remarks.text.toString()
                    billType = this@AddBillActivity.billType
                    billName = this@AddBillActivity.billName!!
                    // An entry id is one more than the largest in the day's own list, so it is
                    // unique only inside one day.
                    id = (userAccountBookList.maxOfOrNull { it.id } ?: 0L) + 1L
                    dailyBillId = dailyDetail.id
                    billTypeName = if (this@AddBillActivity.billType == 1) "收入" else "支出"
                    billDate = selectedDate!!
                    billAmount = tv_amount.text.toString()
                }
                userAccountBookList.add(userAccountBook)
                dailyDetail.userAccountBooks = userAccountBookList
                homeBillBean.dailyBillDetailList = dailyBillDetailList
                // Setting added to true means some group took the amount, which skips the
                // new-group path below.
                added = true
            }
        }

        // No group carried this label, so a new group is built. Its amounts start from the group's
        // default values, and it is given the label and the week-day name.
        if (!added) {
            val dailyDetail = HomeBillBean.DailyBillDetail()
            if (billType == 1) {
                dailyDetail.incomeAmount = BigDecimal(dailyDetail.incomeAmount).add(
                    BigDecimal(
                        tv_amount.text.toString()
                    )
                ).toString()
            } else {
                dailyDetail.expenditureAmount = BigDecimal(dailyDetail.expenditureAmount).add(
                    BigDecimal(
                        tv_amount.text.toString()
                    )
                ).toString()
            }
            dailyDetail.billDate = date
            dailyDetail.weekFlag = weekFlag
            // The group id is one more than the largest in the list, taken before insertion.
            dailyDetail.id = (dailyBillDetailList.maxOfOrNull { it.id } ?: 0L) + 1L

            val userAccountBookList: MutableList<HomeBillBean.DailyBillDetail.UserAccountBook> =
                if (dailyDetail.userAccountBooks == null) {
                    ArrayList()
                } else {
                    dailyDetail.userAccountBooks!!
                }
            val userAccountBook = HomeBillBean.DailyBillDetail.UserAccountBook().apply {
                remarks = et_remarks.text.toString()
                billType = this@AddBillActivity.billType
                billName = this@AddBillActivity.billName!!
                billTypeName = if (this@AddBillActivity.billType == 1) "收入" else "支出"
                billDate = selectedDate!!
                // maxOfOrNull returns null for an empty list, so an entry added to an empty list
                // gets id 1.
                id = (userAccountBookList.maxOfOrNull { it.id } ?: 0L) + 1L
                dailyBillId = dailyDetail.id
                billAmount = tv_amount.text.toString()
            }

            userAccountBookList.add(userAccountBook)
            dailyDetail.userAccountBooks = userAccountBookList

            // Insertion keeps the list newest first. Groups whose first entry is dated later than
            // selectedDate are skipped, and the new group goes before the first group that is not
            // later, or at the end if all are later. For example, with groups on the 20th, 15th
            // and 10th of one month and a new entry on the 12th, index stops at 2 and the group
            // lands before the 10th.
            if (dailyBillDetailList.size > 0) {
                var index = 0
                // insert before the first day that is not later than the selected date
                for (eachBill in dailyBillDetailList) {
                    // Every existing group must have at least one entry, because its first entry's
                    // date is read through !! and index 0.
                    val books = eachBill.userAccountBooks!!
                    val firstBillDate = books[0].billDate
                    val dayFormat = SimpleDateFormat("yyyy-MM-dd")
                    if (dayFormat.parse(selectedDate!!).before(dayFormat.parse(firstBillDate))) {
                        index++
                    } else {
                        dailyBillDetailList.add(index, dailyDetail)
                        // added is reused here to tell whether the loop inserted the group; it is
                        // false on entry to this block.
                        added = true
                        break
                    }
                }
                if (!added) {
                    // Every group was dated later than the new date, so index equals the list size
                    // and the group goes last.
                    dailyBillDetailList.add(index, dailyDetail)
                }
            } else {
                // An empty list simply receives the group.
                dailyBillDetailList.add(dailyDetail)
            }
            // The list is assigned back, so a list created above is stored on the bean.
            homeBillBean.dailyBillDetailList = dailyBillDetailList
        }
    }

    /**
     * Appends one digit to the operand being typed, within these limits: a lone "0" is replaced;
     * an operand of 8 digits takes no more; a fractional part stops at 2 digits; and an operand
     * that is just "0" is replaced by a non-zero digit, while a further "0" is dropped. The
     * operand being typed is the text after the operator. A leading minus sign is set aside first
     * so it is not read as the operator.
     */
    fun appendDigit(number: String) {
        var amountText = tv_amount.text.toString()
        // "0" counts as empty, so the first digit replaces it; for example, "0" followed by 5
        // gives "5".
        if (amountText == "0") {
            amountText = ""
        }
        val firstChar = if (amountText.isNotEmpty()) amountText.substring(0, 1) else ""
        // For a negative first operand, rest is the text after the sign, and the sign is put back
        // in front of every result.
        if (firstChar == "-") {
            val rest = amountText.substring(1, amountText.length)
            if (rest.contains("+")) {
                val parts = rest.split("+")
                // A fractional operand takes digits only while it has fewer than 2 after the
                // point, so "-3+1.25" ignores further digits.
                if (parts[1].contains(".")) {
                    if (parts[1].split(".")[1].length < 2) {
                        tv_amount.text = "-$rest$number"
                    }
                } else if (parts[1].isNotEmpty()) {
                    // An operand that is just "0", as in "-3+0", has its zero replaced by a
                    // non-zero digit, giving "-3+5". A second "0" is ignored.
                    if (parts[1].substring(0, 1) == "0") {
                        if (number != "0") {
                            if (parts[1].length < 8) {
                                val trimmed = rest.substring(0, rest.length - 1)
                                tv_amount.text = "-$trimmed$number"
                            }
                        }
                    } else {
                        if (parts[1].length < 8) {
                            tv_amount.text = "-$rest$number"
                        }
                    }
                } else {
                    // Nothing has been typed after the operator yet, so the digit starts the
                    // operand; for example, "-3+" followed by 4 gives "-3+4".
                    if (parts[1].length < 8) {
                        tv_amount.text = "-$rest$number"
                    }
                }
            } else if (rest.contains("-")) {
                val parts = rest.split("-")
                if (parts[1].contains(".")) {
                    if (parts[1].split(".")[1].length < 2) {
                        tv_amount.text = "-$rest$number"
                    }
                } else if (parts[1].isNotEmpty()) {
                    if (parts[1].substring(0, 1) == "0") {
                        if (number != "0") {
                            if (parts[1].length < 8) {
                                val trimmed = rest.substring(0, rest.length - 1)
                                tv_amount.text = "-$trimmed$number"
                            }
                        }
                    } else {
                        if (parts[1].length < 8) {
                            tv_amount.text = "-$rest$number"
                        }
                    }
                } else {
                    if (parts[1].length < 8) {
                        tv_amount.text = "-$rest$number"
                    }
                }
            } else if (rest.contains(".")) {
                val afterDot = rest.split(".")
                if (afterDot[1].length < 2) {
                    tv_amount.text = "-$rest$number"
                }
            } else {
                // For a negative whole number, rest must be shorter than 8 characters, so at most
                // 8 digits can follow the sign.
                if (rest.length < 8) {
                    tv_amount.text = "-$rest$number"
                }
            }
        } else if (amountText.contains(".")) {
            if (amountText.contains("+")) {
                val parts = amountText.split("+")
                if (parts[1].contains(".")) {
                    if (parts[1].split(".")[1].length < 2) {
                        tv_amount.text = "$amountText$number"
                    }
                } else if (parts[1].isNotEmpty()) {
                    if (parts[1].substring(0, 1) == "0") {
                        if (number != "0") {
                            if (parts[1].length < 8) {
                                val trimmed = amountText.substring(0, amountText.length - 1)
                                tv_amount.text = "$trimmed$number"
                            }
                        }
                    } else {
                        if (parts[1].length < 8) {
                            tv_amount.text = "$amountText$number"
                        }
                    }
                } else {
                    if (parts[1].length < 8) {
                        tv_amount.text = "$amountText$number"
                    }
                }
            } else if (amountText.contains("-")) {
                val parts = amountText.split("-")
                if (parts[1].contains(".")) {
                    if (parts[1].split(".")[1].length < 2) {
                        tv_amount.text = "$amountText$number"
                    }
                } else if (parts[1].isNotEmpty()) {
                    if (parts[1].substring(0, 1) == "0") {
                        if (number != "0") {
                            if (parts[1].length < 8) {
                                val trimmed = amountText.substring(0, amountText.length - 1)
                                tv_amount.text = "$trimmed$number"
                            }
                        }
                    } else {
                        if (parts[1].length < 8) {
                            tv_amount.text = "$amountText$number"
                        }
                    }
                } else {
                    if (parts[1].length < 8) {
                        tv_amount.text = "$amountText$number"
                    }
                }
            } else if (amountText.split(".")[1].length < 2) {
                tv_amount.text = "$amountText$number"
            }
        } else if (amountText.contains("+")) {
            val parts = amountText.split("+")
            if (parts[1].isNotEmpty()) {
                if (parts[1].substring(0, 1) == "0") {
                    if (number != "0") {
                        if (parts[1].length < 8) {
                            val trimmed = amountText.substring(0, amountText.length - 1)
                            tv_amount.text = "$trimmed$number"
                        }
                    }
                } else {
                    if (parts[1].length < 8) {
                        tv_amount.text = "$amountText$number"
                    }
                }
            } else {
                if (parts[1].length < 8) {
                    tv_amount.text = "$amountText$number"
                }
            }
        } else if (amountText.contains("-")) {
            val parts = amountText.split("-")
            if (parts[1].isNotEmpty()) {
                if (parts[1].substring(0, 1) == "0") {
                    if (number != "0") {
                        if (parts[1].length < 8) {
                            val trimmed = amountText.substring(0, amountText.length - 1)
                            tv_amount.text = "$trimmed$number"
                        }
                    }
                } else {
                    if (parts[1].length < 8) {
                        tv_amount.text = "$amountText$number"
                    }
                }
            } else {
                if (parts[1].length < 8) {
                    tv_amount.text = "$amountText$number"
                }
            }
        } else {
            // A lone whole number grows only while it is shorter than 8 characters.
            if (amountText.length < 8) {
                tv_amount.text = "$amountText$number"
            }
        }
        // Long expressions shrink the font: text longer than 19 characters uses size 15, otherwise
        // 18.
        if (tv_amount.text.length > 19) {
            tv_amount.textSize = 15f
        } else {
            tv_amount.textSize = 18f
        }
    }

    /**
     * Adds a decimal point to the operand being typed if that operand has none. "0" becomes "0.".
     * An operand that is still empty after an operator gets "0.", so "12+" becomes "12+0.". A
     * whole number such as "12" becomes "12.". A single number that already has a point is left
     * unchanged.
     */
    fun appendDecimalPoint() {
        val amountText = tv_amount.text.toString()
        if (amountText == "0") {
            tv_amount.text = "0."
        } else if (amountText.contains(".")) {
            // With a point already in the text and an operator present, a point is added only if
            // the last operand lacks one, so "1.5+2" becomes "1.5+2." while "1.5+2.3" stays as it
            // is.
            if (amountText.contains("+")) {
                val parts = amountText.split("+")
                if (!parts[parts.size - 1].contains(".")) {
                    if (parts[parts.size - 1] == "") {
                        tv_amount.text = "${amountText}0."
                    } else {
                        tv_amount.text = "$amountText."
                    }
                }
            } else if (amountText.contains("-")) {
                // A leading minus sign splits off an empty first part, but only the last part is
                // tested, so "-5.2" is left as it is.
                val parts = amountText.split("-")
                if (!parts[parts.size - 1].contains(".")) {
                    if (parts[parts.size - 1] == "") {
                        tv_amount.text = "${amountText}0."
                    } else {
                        tv_amount.text = "$amountText."
                    }
                }
            }
        } else {
            if (amountText.contains("+")) {
                val parts = amountText.split("+")
                if (!parts[parts.size - 1].contains(".")) {
                    if (parts[parts.size - 1] == "") {
                        tv_amount.text = "${amountText}0."
                    } else {
                        tv_amount.text = "$amountText."
                    }
                }
            } else if (amountText.contains("-")) {
                // The same rule applies to "-5": the split gives "" and "5", and the result is
                // "-5.".
                val parts = amountText.split("-")
                if (!parts[parts.size - 1].contains(".")) {
                    if (parts[parts.size - 1] == "") {
                        tv_amount.text = "${amountText}0."
                    } else {
                        tv_amount.text = "$amountText."
                    }
                }
            } else {
                // A plain whole number gets its point; for example, "12" becomes "12.".
                tv_amount.text = "$amountText."
            }
        }
    }

    /**
     * Evaluates the single pending operation in tv_amount and writes the result back with two
     * decimals. The text is split on the operator, empty operands count as zero, and a leading
     * minus sign is reattached to the first operand, so "-3+5" gives "2.00" and "12-" gives
     * "12.00". With no operator, sum stays 0.0 and the text becomes "0.00"; the plus and minus
     * keys call this method only after finding an operator.
     */
    fun calculateResult() {
        val amountText = tv_amount.text.toString()
        val firstChar = if (amountText.isNotEmpty()) amountText.substring(0, 1) else ""
        var sum = 0.0

        // When there is a leading minus, rest excludes it and the minus is prefixed to the first
        // operand, so "-3-2" computes -3 minus 2 and shows "-5.00".
        if (firstChar == "-") {
            val rest = amountText.substring(1, amountText.length)
            if (rest.contains("+")) {
                val parts = rest.split("+")
                val first = if (parts[0].isEmpty()) BigDecimal("-0.0") else BigDecimal("-${parts[0]}")
                val second = if (parts[1].isEmpty()) BigDecimal("0.0") else BigDecimal(parts[1])
                // The exact BigDecimal result is converted to a Double before the rounding below.
                sum = first.add(second).toDouble()
            }
            if (rest.contains("-")) {
                val parts = rest.split("-")
                val first = if (parts[0].isEmpty()) BigDecimal("-0.0") else BigDecimal("-${parts[0]}")
                val second = if (parts[1].isEmpty()) BigDecimal(0.0) else BigDecimal(parts[1])
                sum = first.subtract(second).toDouble()
            }
        } else {
            if (amountText.contains("+")) {
                val parts = amountText.split("+")
                val first = if (parts[0].isEmpty()) BigDecimal("0.0") else BigDecimal(parts[0])
                val second = if (parts[1].isEmpty()) BigDecimal("0.0") else BigDecimal(parts[1])
                sum = first.add(second).toDouble()
            }
            if (amountText.contains("-")) {
                val parts = amountText.split("-")
                val first = if (parts[0].isEmpty()) BigDecimal("0.0") else BigDecimal(parts[0])
                val second = if (parts[1].isEmpty()) BigDecimal(0.0) else BigDecimal(parts[1])
                sum = first.subtract(second).toDouble()
            }
        }

        // BigDecimal(Double) holds the exact binary value of the double, and setScale(2,
        // ROUND_HALF_UP) rounds it to two places, so 9.0 prints as "9.00".
        val numberFormat = BigDecimal(sum).setScale(2, BigDecimal.ROUND_HALF_UP)
        tv_amount.text = numberFormat.toString()
    }
}
