/*
 * Robolectric tests drive the bill month tab end to end. Each test opens the tab, adds bills
 * through the add screen's category buttons, keypad and date picker, and then checks both what the
 * tab shows and what ListCache holds under "billInfoList". Helpers lay out the RecyclerView at a
 * fixed size so its rows exist, read them back as short strings, and open the detail and edit
 * screens from those rows. Started activities are taken from the shadow's queue and built by hand,
 * and a result is handed back to the opener before the next check. Dates are computed relative to
 * today.
 */
package com.hzdj.photo.syxjzt

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.Transformation
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bill.ui.DeleteBillDialog
import app.bill.ui.MonthBillFragment
import app.bill.ui.month.data.ListCache
import com.pelnevia.fgvbcx.llkdfs.AddBillActivity
import com.pelnevia.fgvbcx.llkdfs.BillDetailActivity
import com.pelnevia.fgvbcx.llkdfs.oooerd.DailyBillEntry
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ui.home.TabActivity
import com.yanzhenjie.recyclerview.SwipeMenuView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar

/**
 * Every test builds its screens in Robolectric's simulated Android, so clicks, dialogs and toasts
 * are read through shadows.
 */
@RunWith(RobolectricTestRunner::class)
class BillTest : ScreenTest() {
    /**
     * Formats today moved by [offset] months as "yyyy-MM". Calendar.add carries into the year, so
     * an offset of -1 in January gives December of the year before.
     */
    private fun month(offset: Int): String =
        SimpleDateFormat("yyyy-MM").format(Calendar.getInstance().apply { add(Calendar.MONTH, offset) }.time)

    /**
     * Appends a zero-padded day to month(offset), so day 1 becomes "-01". The result matches the
     * "yyyy-MM-dd" form that the add screen shows and stores as billDate.
     */
    private fun day(offset: Int, dayOfMonth: Int) = "${month(offset)}-%02d".format(dayOfMonth)

    /**
     * Returns the whole stored list, with one entry per month that has bills. The !! fails the
     * test here if nothing has been saved yet.
     */
    private fun stored() = ListCache.getInstance().getList<DailyBillEntry>("billInfoList")!!

    /**
     * Picks the single month entry dated [m]. single throws when that month has no entry or more
     * than one, so a missing month fails at once.
     */
    private fun monthBean(m: String) = stored().single { it.date == m }.jzHomeBillBean!!

    /**
     * requireView throws if the fragment has no view, so these lookups only work while the tab is
     * shown.
     */
    private fun <T : View> MonthBillFragment.view(id: Int): T = requireView().findViewById(id)

    private fun MonthBillFragment.text(id: Int) = view<TextView>(id).text.toString()

    /** Rows as shown: "day|<date>|<totals>" for a day header, "<name>|<remarks>|<amount>" for an entry. */
    private fun rows(fragment: MonthBillFragment): List<String> {
        val list = fragment.view<RecyclerView>(R.id.rv_month_bill)
        // A hidden list yields no rows, because the empty-state view is shown in its place.
        if (list.visibility != View.VISIBLE) return emptyList()
        // RecyclerView only creates its child rows during layout, so the list is measured and laid
        // out at 1080x1920 first. Only the rows that fit in that height are created and read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            fun t(id: Int) = row.findViewById<TextView>(id).text.toString()
            // A row counts as a day header when it contains tv_day_date; any other row is read as
            // an entry. A header's totals come through exactly as shown, for example "收入:0  支出:12"
            // with two spaces.
            if (row.findViewById<View>(R.id.tv_day_date) != null) "day|${t(R.id.tv_day_date)}|${t(R.id.tv_day_amount)}"
            else "${t(R.id.tv_bill_name)}|${t(R.id.tv_bill_remarks)}|${t(R.id.tv_bill_amount)}"
        }
    }

    /**
     * Indexes the RecyclerView's current children, which exist only after a layout; openDetail and
     * swipeDelete call rows first for that reason. The index counts headers too, so index 1 is the
     * first entry under the top day.
     */
    private fun rowView(fragment: MonthBillFragment, index: Int): View =
        fragment.view<RecyclerView>(R.id.rv_month_bill).getChildAt(index)

    private fun startedFrom(activity: Activity, expected: Class<*>): Intent {
        // Takes the next activity started for a result off the shadow's queue, which removes it,
        // so a later call sees only activities started after this one. The class check fails if
        // the tap opened a different screen.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(expected.name, started.intent.component!!.className)
        return started.intent
    }

    /** Types [keys] on the add screen's keypad ("0"-"9", ".", "+", "-"). */
    private fun type(add: AddBillActivity, keys: String) {
        // Maps each keypad character to its button. getValue throws for any other character, so
        // [keys] may use only these.
        val ids = mapOf('0' to R.id.tv_0, '1' to R.id.tv_1, '2' to R.id.tv_2, '3' to R.id.tv_3, '4' to R.id.tv_4,
            '5' to R.id.tv_5, '6' to R.id.tv_6, '7' to R.id.tv_7, '8' to R.id.tv_8, '9' to R.id.tv_9,
            '.' to R.id.tv_dot, '+' to R.id.tv_plus, '-' to R.id.tv_minus)
        keys.forEach { click(add.findViewById(ids.getValue(it))) }
    }

    private fun amount(a: Activity) = a.findViewById<TextView>(R.id.tv_amount).text.toString()

    /** Opens the add screen from the month tab's add button. */
    private fun openAdd(tab: TabActivity, fragment: MonthBillFragment): Pair<Intent, AddBillActivity> {
        click(fragment.view(R.id.iv_append_bill))
        val intent = startedFrom(tab, AddBillActivity::class.java)
        // Robolectric starts no activity by itself, so the add screen is built from the very
        // intent the tap started. setup() then takes it through create, start and resume.
        return intent to Robolectric.buildActivity(AddBillActivity::class.java, intent).setup().get()
    }

    /** Adds a bill through the add screen and hands the return to the month tab. */
    private fun addBill(tab: TabActivity, fragment: MonthBillFragment, category: Int, keys: String, date: String? = null, remarks: String = "", income: Boolean = false) {
        val (intent, add) = openAdd(tab, fragment)
        // The income toggle is clicked before the category. It brings up the mrg_income group, as
        // the keypad test checks, so the category clicked next is picked while that group is
        // shown.
        if (income) click(add.findViewById(R.id.ll_income))
        click(add.findViewById(category))
        if (date != null) pickDate(add, date)
        add.findViewById<TextView>(R.id.et_remarks).text = remarks
        // [keys] must be a plain positive amount. With an operator, the first finish only
        // evaluates the sum and the screen stays open; zero or a negative amount is refused.
        // Either case fails the isFinishing check below.
        type(add, keys)
        click(add.findViewById(R.id.tv_finish))
        assertTrue(add.isFinishing)
        // The result comes back as RESULT_CANCELED with no data, so whatever the tab shows
        // afterwards comes from what the add screen stored, not from the result.
        shadowOf(tab).receiveResult(intent, Activity.RESULT_CANCELED, null)
        idle()
    }

    /** Sets the open picker dialog's wheels to [values] (year, month[, day]) and confirms. */
    private fun pick(vararg values: Int) {
        // Only the most recently shown dialog is searched, so the picker must be the last dialog
        // opened.
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val wheels = ArrayList<NumberPicker>()
        val buttons = ArrayList<TextView>()
        fun walk(v: View) {
            // NumberPicker is itself a ViewGroup, so it is tested first and its inner text field
            // is never walked; every other TextView is collected as a candidate button. Wheels are
            // gathered in layout order, which must be year, month and then day for [values] to
            // land right.
            if (v is NumberPicker) wheels.add(v) else if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) } else if (v is TextView) buttons.add(v)
        }
        walk(dialog.window!!.decorView)
        // The number of values must match the wheels found: three for a date picker, two for a
        // month picker.
        assertEquals(values.size, wheels.size)
        values.forEachIndexed { i, value -> wheels[i].value = value }
        // The confirm button is found by its text "确定". single fails if no TextView carries that
        // text, or if more than one does.
        click(buttons.single { it.text.toString() == "确定" })
    }

    private fun pickDate(add: AddBillActivity, date: String) {
        click(add.findViewById(R.id.tv_time))
        // Splits "yyyy-MM-dd" into numbers, so a leading zero drops: a month of "05" is set on its
        // wheel as 5.
        val (y, m, d) = date.split("-").map { it.toInt() }
        pick(y, m, d)
        // The screen must echo the picked date in the same zero-padded form, or this equality
        // fails.
        assertEquals(date, add.findViewById<TextView>(R.id.tv_time).text.toString())
    }

    /** Taps entry row [index] and opens the detail screen it starts. */
    private fun openDetail(tab: TabActivity, fragment: MonthBillFragment, index: Int): Pair<Intent, BillDetailActivity> {
        // Lays the list out first so the row views exist.
        rows(fragment)
        // The click goes to the parent of tv_bill_name, which is the row's container. A day header
        // has no tv_bill_name, so [index] must point at an entry row or the call fails on null.
        rowView(fragment, index).findViewById<TextView>(R.id.tv_bill_name).let { (it.parent as View).performClick() }
        idle()
        val intent = startedFrom(tab, BillDetailActivity::class.java)
        // The detail screen is built from the intent the tap started, which carries the extras it
        // reads, such as "chooseMonth".
        return intent to Robolectric.buildActivity(BillDetailActivity::class.java, intent).setup().get()
    }

    /**
     * Returns the detail screen's fields in a fixed order (type name, bill name, amount, time,
     * remarks); the tests' expected lists follow this order.
     */
    private fun detailTexts(detail: BillDetailActivity) =
        listOf(R.id.tv_type_name, R.id.tv_bill_name, R.id.tv_amount, R.id.tv_time, R.id.tv_remarks)
            .map { detail.findViewById<TextView>(it).text.toString() }

    @Test
    fun monthViewShowsTotalsDaysAndEntriesOrEmptyState() {
        val (tab, fragment) = openTab<MonthBillFragment>(R.id.ll_two)
        val (y, m) = month(0).split("-")
        assertEquals(y, fragment.text(R.id.tv_year))
        assertEquals(m, fragment.text(R.id.tv_month))
        // With no bills, the empty-state view is shown and both totals read "0".
        assertEquals(View.VISIBLE, fragment.view<View>(R.id.ll_month_no_bill).visibility)
        assertEquals("0", fragment.text(R.id.tv_income))
        assertEquals("0", fragment.text(R.id.tv_expend))

        // Adds three bills over two days: day 1 gets an expense of 12, and day 2 gets an income of
        // 100 and an expense of 3.5.
        addBill(tab, fragment, R.id.rb_canyin, "12", date = day(0, 1), remarks = "lunch")
        addBill(tab, fragment, R.id.rb_gongzi, "100", date = day(0, 2), income = true)
        addBill(tab, fragment, R.id.rb_jiaotong, "3.5", date = day(0, 2))

        assertEquals(View.GONE, fragment.view<View>(R.id.ll_month_no_bill).visibility)
        assertEquals("100", fragment.text(R.id.tv_income))
        // The expense total adds both expenses, 12 + 3.5 = 15.5, shown without trailing zeros. The
        // income total is the 100 alone.
        assertEquals("15.5", fragment.text(R.id.tv_expend))
        // Newer days come first, and within a day entries keep the order they were added, so the
        // 工资 income comes before the 交通 expense. Income amounts carry "+" and expenses "-", and
        // each header shows that day's income total and then its expense total.
        assertEquals(listOf(
            "day|${m}月02日|收入:100  支出:3.5", "工资||+100", "交通||-3.5",
            "day|${m}月01日|收入:0  支出:12", "餐饮|lunch|-12"), rows(fragment))
    }

    @Test
    fun addExpenseShowsInMonthList() {
        val (tab, fragment) = openTab<MonthBillFragment>(R.id.ll_two)
        val (intent, add) = openAdd(tab, fragment)
        // The amount area stays hidden until a category is chosen.
        assertEquals(View.GONE, add.findViewById<View>(R.id.ll_append_bill_info).visibility)
        click(add.findViewById(R.id.rb_shuiguo))
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.ll_append_bill_info).visibility)
        // the group keeps one category checked
        click(add.findViewById(R.id.rb_canyin))
        assertFalse(add.findViewById<android.widget.RadioButton>(R.id.rb_shuiguo).isChecked)
        // Typed keys are shown as entered, so "25.5" stays "25.5" with no rounding.
        type(add, "25.5")
        assertEquals("25.5", amount(add))
        click(add.findViewById(R.id.tv_finish))
        assertTrue(add.isFinishing)
        shadowOf(tab).receiveResult(intent, Activity.RESULT_CANCELED, null)
        idle()

        // No date was picked, so the bill is filed under today, as the billDate check against
        // day(0, today's day) shows.
        val bill = monthBean(month(0)).dailyBillDetailList!!.single().userAccountBooks!!.single()
        assertEquals(listOf("餐饮", "支出", "25.5", day(0, Calendar.getInstance().get(Calendar.DAY_OF_MONTH))),
            listOf(bill.billName, bill.billTypeName, bill.billAmount, bill.billDate))
        assertEquals("25.5", fragment.text(R.id.tv_expend))
        // Row 0 is today's day header, so the entry is row 1. Its empty remarks sit between the
        // bars.
        assertEquals("餐饮||-25.5", rows(fragment)[1])
    }

    @Test
    fun addIncomeWithKeypadArithmeticAndRefuseZero() {
        val (tab, fragment) = openTab<MonthBillFragment>(R.id.ll_two)
        val (intent, add) = openAdd(tab, fragment)
        click(add.findViewById(R.id.ll_income))
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.mrg_income).visibility)
        // rb_jianzhi is picked from the income group that ll_income brought up.
        click(add.findViewById(R.id.rb_jianzhi))

        // zero is refused and nothing is stored
        click(add.findViewById(R.id.tv_finish))
        // With nothing typed, finish raises the refusal toast, and this exact text is checked.
        assertEquals("输入金额必须大于0~", ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)
        // so is a negative result
        type(add, "2-5")
        click(add.findViewById(R.id.tv_finish))
        // The first finish after an operator evaluates the sum: 2 - 5 = -3, shown with two
        // decimals as "-3.00". The second finish then tries to save that amount and is refused.
        assertEquals("-3.00", amount(add))
        click(add.findViewById(R.id.tv_finish))
        assertFalse(add.isFinishing)
        // The cache key is still absent, not an empty list, so no refused attempt wrote anything.
        assertEquals(null, ListCache.getInstance().getList<DailyBillEntry>("billInfoList"))

        click(add.findViewById(R.id.rl_clear))
        // Clear removes one character from the end, so "-3.00" becomes "-3.0".
        assertEquals("-3.0", amount(add))
        // Four more clears remove the rest of "-3.0", one character at a time, before new keys are
        // typed.
        repeat(4) { click(add.findViewById(R.id.rl_clear)) }
        // clearing the operator away leaves a plain amount, which finish saves as it is
        type(add, "7+")
        click(add.findViewById(R.id.rl_clear))
        // The finish label follows whether the amount holds an operator: removing "+" from "7+"
        // turns it from "=" back to "完成".
        assertEquals("完成", add.findViewById<TextView>(R.id.tv_finish).text.toString())
        // This clear removes the 7, which leaves the field empty for the next sum.
        click(add.findViewById(R.id.rl_clear))
        type(add, "12+3.5")
        assertEquals("=", add.findViewById<TextView>(R.id.tv_finish).text.toString())
        click(add.findViewById(R.id.tv_finish))
        // 12 + 3.5 evaluates to 15.5, formatted with two decimals as "15.50". The label returns to
        // "完成", so the next finish saves.
        assertEquals("15.50", amount(add))
        assertEquals("完成", add.findViewById<TextView>(R.id.tv_finish).text.toString())
        click(add.findViewById(R.id.tv_finish))
        assertTrue(add.isFinishing)
        shadowOf(tab).receiveResult(intent, Activity.RESULT_CANCELED, null)
        idle()

        // The evaluated string is stored as it is, so the income total keeps "15.50" and is not
        // trimmed to "15.5" like typed amounts in the other tests.
        assertEquals("15.50", monthBean(month(0)).totalIncomeAmount)
        assertEquals("15.50", fragment.text(R.id.tv_income))
        assertEquals("兼职||+15.50", rows(fragment)[1])
    }

    @Test
    fun datePickerFilesBillUnderPickedDayAndMonth() {
        val (tab, fragment) = openTab<MonthBillFragment>(R.id.ll_two)
        // All three dates lie outside the current month, and the third falls in the previous year.
        addBill(tab, fragment, R.id.rb_shuji, "40", date = "2023-05-20")
        addBill(tab, fragment, R.id.rb_shuma, "60", date = "2023-05-03")
        addBill(tab, fragment, R.id.rb_yule, "8", date = "2022-12-31")

        // Month entries are kept oldest first, whatever order they were added in: the entry added
        // last, a year earlier, comes first.
        assertEquals(listOf("2022-12", "2023-05"), stored().map { it.date })
        val may = monthBean("2023-05")
        // The total is 40 + 60; the bill in the other month is not counted.
        assertEquals("100", may.totalExpenditureAmount)
        // Within a month, days run newest first. A day's billDate is the "MM月dd日" label, while
        // each bill keeps its full date, as checked below.
        assertEquals(listOf("05月20日", "05月03日"), may.dailyBillDetailList!!.map { it.billDate })
        // weekFlag holds the weekday name for each day.
        assertEquals(listOf("星期六", "星期三"), may.dailyBillDetailList!!.map { it.weekFlag })
        assertEquals("2023-05-20", may.dailyBillDetailList!![0].userAccountBooks!!.single().billDate)
        // the current month stays empty
        assertEquals(View.VISIBLE, fragment.view<View>(R.id.ll_month_no_bill).visibility)
    }

    @Test
    fun tapEntryOpensDetail() {
        val (tab, fragment) = openTab<MonthBillFragment>(R.id.ll_two)
        addBill(tab, fragment, R.id.rb_chongwu, "66.6", date = day(0, 1), remarks = "cat food")
        // Row 1 is the only entry, under the day 1 header.
        val (intent, detail) = openDetail(tab, fragment, 1)
        // The detail intent carries the month being shown, under "chooseMonth".
        assertEquals(month(0), intent.getStringExtra("chooseMonth"))
        assertEquals(listOf("支出", "宠物", "66.6", day(0, 1), "cat food"), detailTexts(detail))
        // a day header opens nothing
        rowView(fragment, 0).findViewById<TextView>(R.id.tv_day_date).let { (it.parent as View).performClick() }
        idle()
        // startedFrom already took the detail screen's start off the queue, so null here means the
        // header tap started nothing.
        assertEquals(null, shadowOf(tab).nextStartedActivityForResult)
    }

    /** Opens the edit screen from the detail screen's edit button. */
    private fun edit(detail: BillDetailActivity, change: (AddBillActivity) -> Unit) {
        click(detail.findViewById(R.id.tv_editor))
        // The edit screen is started by the detail screen, not by the tab, so it is looked for on
        // the detail's shadow.
        val intent = startedFrom(detail, AddBillActivity::class.java)
        val add = Robolectric.buildActivity(AddBillActivity::class.java, intent).setup().get()
        change(add)
        click(add.findViewById(R.id.tv_finish))
        assertTrue(add.isFinishing)
        // A saved edit is confirmed with the "修改成功" toast, which is checked exactly.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        // Unlike addBill, this passes the add screen's real result code and intent back. The tests
        // then expect the detail screen's fields to show the change.
        shadowOf(detail).receiveResult(intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        idle()
    }

    @Test
    fun editFromDetailSameDayAndToAnotherMonth() {
        val (tab, fragment) = openTab<MonthBillFragment>(R.id.ll_two)
        addBill(tab, fragment, R.id.rb_canyin, "20", date = day(0, 1))
        addBill(tab, fragment, R.id.rb_gouwu, "5", date = day(0, 1))
        // Row 1 is the 20 expense, the first one added to day 1; the amount check inside the edit
        // confirms this.
        val (detailIntent, detail) = openDetail(tab, fragment, 1)

        edit(detail) { add ->
            assertEquals("20", amount(add))
            // The income toggle is hidden on the edit screen.
            assertEquals(View.GONE, add.findViewById<View>(R.id.ll_income).visibility)
            assertTrue(add.findViewById<android.widget.RadioButton>(R.id.rb_canyin).isChecked)
            // Typing replaces the pre-filled "20", so the detail then shows "30", not "2030".
            type(add, "30")
            add.findViewById<TextView>(R.id.et_remarks).text = "dinner"
        }
        assertEquals(listOf("支出", "餐饮", "30", day(0, 1), "dinner"), detailTexts(detail))
        // The month total after the edit is 30 + 5 = 35.
        assertEquals("35", monthBean(month(0)).totalExpenditureAmount)
        shadowOf(tab).receiveResult(detailIntent, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals("35", fragment.text(R.id.tv_expend))
        assertEquals("餐饮|dinner|-30", rows(fragment)[1])

        // reopened and moved to last month
        detail.finish()
        // The edited bill is still row 1, because day 1 keeps its order after the edit.
        val (againIntent, again) = openDetail(tab, fragment, 1)
        // Only the date changes: the bill moves to the 15th of last month.
        edit(again) { add -> pickDate(add, day(-1, 15)) }
        assertEquals(listOf("支出", "餐饮", "30", day(-1, 15), "dinner"), detailTexts(again))
        // Moving the bill takes it out of this month's total, which leaves 5. It also creates a
        // month entry for last month holding that bill alone at 30, and the stored list still runs
        // oldest month first.
        assertEquals("5", monthBean(month(0)).totalExpenditureAmount)
        val last = monthBean(month(-1))
        assertEquals("30", last.totalExpenditureAmount)
        assertEquals("餐饮", last.dailyBillDetailList!!.single().userAccountBooks!!.single().billName)
        assertEquals(listOf(month(-1), month(0)), stored().map { it.date })
        shadowOf(tab).receiveResult(againIntent, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals("5", fragment.text(R.id.tv_expend))
        // substring(5) keeps the "MM" part of "yyyy-MM". Only day 1 with its 5 expense remains in
        // this month.
        assertEquals(listOf("day|${month(0).substring(5)}月01日|收入:0  支出:5", "购物||-5"), rows(fragment))
    }

    @Test
    fun deleteFromDetailThroughDialogThenAddAndDeleteAgain() {
        val (tab, fragment) = openTab<MonthBillFragment>(R.id.ll_two)
        addBill(tab, fragment, R.id.rb_gongzi, "800", date = day(0, 3), income = true)
        addBill(tab, fragment, R.id.rb_licai, "50", date = day(0, 3), income = true)
        // Row 1 is the 800 income, the first bill added to day 3.
        val (detailIntent, detail) = openDetail(tab, fragment, 1)

        click(detail.findViewById(R.id.tv_delete))
        // The cast fails unless the delete button opened a DeleteBillDialog.
        val dialog = ShadowDialog.getLatestDialog() as DeleteBillDialog
        // Cancel closes the dialog and leaves the detail screen open.
        click(dialog.findViewById(R.id.tv_cancel))
        assertFalse(detail.isFinishing)
        click(detail.findViewById(R.id.tv_delete))
        // The dialog's confirm button has the same id, tv_delete, as the detail screen's button,
        // so it is looked up in the dialog.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete))
        assertTrue(detail.isFinishing)

        val bean = monthBean(month(0))
        // Only the 50 income is left once the 800 income is removed.
        assertEquals("50", bean.totalIncomeAmount)
        assertEquals(listOf("理财"), bean.dailyBillDetailList!!.single().userAccountBooks!!.map { it.billName })
        shadowOf(tab).receiveResult(detailIntent, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals("50", fragment.text(R.id.tv_income))
        // Two rows remain: the day 3 header and the remaining entry.
        assertEquals(2, rows(fragment).size)

        // a bill added after the delete is the one its own detail screen deletes
        addBill(tab, fragment, R.id.rb_jianzhi, "20", date = day(0, 3), income = true)
        // Row 2 is the new 20 income, which sits after the remaining 50 income under the same day.
        val (againIntent, again) = openDetail(tab, fragment, 2)
        click(again.findViewById(R.id.tv_delete))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete))
        shadowOf(tab).receiveResult(againIntent, Activity.RESULT_CANCELED, null)
        idle()
        // Deleting row 2 removed the new bill and left the 50 income untouched.
        assertEquals(listOf("day|${month(0).substring(5)}月03日|收入:50  支出:0", "理财||+50"), rows(fragment))
        assertEquals("50", fragment.text(R.id.tv_income))
    }

    /** Clicks the delete item of row [index]'s swipe menu. */
    private fun swipeDelete(fragment: MonthBillFragment, index: Int) {
        // rows lays the list out so that rowView finds children.
        rows(fragment)
        // Searches depth first for the first SwipeMenuView that has children, since that one holds
        // the menu items; a menu view with no items is passed over.
        fun menu(v: View): SwipeMenuView? = (v as? SwipeMenuView)?.takeIf { it.childCount > 0 }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { menu(g.getChildAt(it)) } }
        // Item 0 of that menu is taken as the delete item; the check below fails if its label
        // differs.
        val item = menu(rowView(fragment, index))!!.getChildAt(0)
        // The item must be a ViewGroup holding exactly one TextView, and that TextView must read
        // "删除".
        assertEquals("删除", (item as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) } }
            .filterIsInstance<TextView>().single().text.toString())
        click(item)
    }

    @Test
    fun swipeDeleteEntryAndWholeDay() {
        val (tab, fragment) = openTab<MonthBillFragment>(R.id.ll_two)
        addBill(tab, fragment, R.id.rb_canyin, "10", date = day(0, 1))
        addBill(tab, fragment, R.id.rb_riyong, "4", date = day(0, 1))
        addBill(tab, fragment, R.id.rb_gongzi, "9", date = day(0, 2), income = true)
        addBill(tab, fragment, R.id.rb_jiaotong, "2", date = day(0, 2))

        // rows: day 2, 工资, 交通, day 1, 餐饮, 日用
        swipeDelete(fragment, 4)
        // Row 4 is the 10 expense. Deleting it drops the expense total to 4 + 2 = 6 and removes
        // one row.
        assertEquals("6", fragment.text(R.id.tv_expend))
        assertEquals("6", monthBean(month(0)).totalExpenditureAmount)
        assertEquals(5, rows(fragment).size)

        // Swiping a day header deletes the whole day: the 9 income and the 2 expense both go,
        // leaving income at 0 and expense at 4.
        swipeDelete(fragment, 0)
        assertEquals("0", fragment.text(R.id.tv_income))
        assertEquals("4", fragment.text(R.id.tv_expend))
        assertEquals(listOf("day|${month(0).substring(5)}月01日|收入:0  支出:4", "日用||-4"), rows(fragment))

        // the last entry of a day takes the day with it
        swipeDelete(fragment, 1)
        // The month entry itself stays with an empty day list, so monthBean still finds it.
        assertTrue(monthBean(month(0)).dailyBillDetailList!!.isEmpty())
        assertEquals(View.VISIBLE, fragment.view<View>(R.id.ll_month_no_bill).visibility)
        assertEquals("0", fragment.text(R.id.tv_expend))
    }

    /** Lets the list's slide-in animation end, as drawing would. */
    private fun endSlide(fragment: MonthBillFragment) {
        // Returns at once when no animation is set on the list.
        val animation = fragment.view<View>(R.id.rv_month_bill).animation ?: return
        // An Animation advances only when asked for a frame. Asking for one 10 s after its start
        // runs it past its end, which completes it and reports the end to its listener.
        animation.getTransformation(animation.startTime + 10_000, Transformation())
        idle()
    }

    /**
     * Rebuilds "yyyy-MM" from the two header fields so it can be compared with month().
     */
    private fun shownMonth(fragment: MonthBillFragment) = fragment.text(R.id.tv_year) + "-" + fragment.text(R.id.tv_month)

    @Test
    fun pullMovesBetweenMonthsWithBillsAndMonthPickerShowsPickedMonth() {
        val (tab, fragment) = openTab<MonthBillFragment>(R.id.ll_two)
        // Bills go into months -3, -1, 0 and +2, which leaves months -2 and +1 empty.
        addBill(tab, fragment, R.id.rb_canyin, "1", date = day(-3, 1))
        addBill(tab, fragment, R.id.rb_canyin, "2", date = day(-1, 1))
        addBill(tab, fragment, R.id.rb_canyin, "3", date = day(0, 1))
        addBill(tab, fragment, R.id.rb_canyin, "4", date = day(2, 1))
        val refresh = fragment.view<SmartRefreshLayout>(R.id.refresh)
        // The refresh layout is measured and laid out like the list in rows, since an unlaid view
        // has zero size.
        refresh.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        refresh.layout(0, 0, 1080, 1600)

        refresh.autoRefresh()
        // idleFor moves the main looper 3 s ahead so that the refresh's delayed steps complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Pulling down moves to the next later month with bills, which is +2; the empty +1 is
        // skipped.
        assertEquals(month(2), shownMonth(fragment))
        assertEquals("4", fragment.text(R.id.tv_expend))
        // The slide-in is ended before the next pull.
        endSlide(fragment)

        refresh.autoLoadMore()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Load-more moves back to the nearest earlier month with bills, again skipping +1. A
        // second load-more reaches -1.
        assertEquals(month(0), shownMonth(fragment))
        endSlide(fragment)
        refresh.autoLoadMore()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(month(-1), shownMonth(fragment))
        assertEquals("2", fragment.text(R.id.tv_expend))

        click(fragment.view(R.id.ll_month_choose))
        val (y, m) = month(-3).split("-").map { it.toInt() }
        // The month picker has two wheels: year and month.
        pick(y, m)
        assertEquals(month(-3), shownMonth(fragment))
        assertEquals("1", fragment.text(R.id.tv_expend))
        // a month without bills
        click(fragment.view(R.id.ll_month_choose))
        // A month with no bills shows the empty state and a zero total, and the month is shown
        // zero-padded.
        pick(2001, 2)
        assertEquals("2001-02", shownMonth(fragment))
        assertEquals(View.VISIBLE, fragment.view<View>(R.id.ll_month_no_bill).visibility)
        assertEquals("0", fragment.text(R.id.tv_expend))
    }
}
