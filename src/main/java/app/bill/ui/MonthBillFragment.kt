/*
 * Shows one month of bills from the list cached under "billInfoList": income and expenditure
 * totals, plus a swipeable list of day headers and their entries. currentMonth selects which
 * DailyBillEntry is shown, and updateBillList rebuilds items from it, notifies the adapter and may
 * slide the list in, depending on animateFromTop and animateFromBottom. Pull-down moves to a later
 * month that has data, pull-up to an earlier one, and a picker offers direct month choice.
 * Swipe-delete edits the cached list in place, subtracts the removed amounts from the day and
 * month totals with BigDecimal, writes the list back and redraws. initData must create the adapter
 * before updateBillList runs, because that method dereferences it with !!.
 */
package app.bill.ui

import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.hzdj.photo.syxjzt.R
import com.jakewharton.rxbinding.view.RxView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.yanzhenjie.recyclerview.SwipeMenuLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.pelnevia.fgvbcx.llkdfs.AddBillActivity
import com.pelnevia.fgvbcx.llkdfs.oooerd.BillListItem
import com.pelnevia.fgvbcx.llkdfs.oooerd.DailyBillEntry
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit
import app.module.ui.base.BaseFragment
import app.bill.ui.month.data.ListCache
import app.common.util.TranslucentStatusBarUtil
import app.permission.helper.PermissionRequester
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.view.TimePickerView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.yanzhenjie.recyclerview.SwipeMenuItem
import common.storage.KeyValueStore

/**
 * Description:当月账单
 */
class MonthBillFragment : BaseFragment() {

    /**
     * Created in initData over items. updateBillList dereferences it with !!, so that method must
     * not run before initData has set it.
     */
    var adapter: BillListAdapter? = null
    /**
     * Flat row list shared with the adapter: for each day, one header row followed by that day's
     * entries. Swipe and click positions index straight into it, so it has to match what the
     * adapter shows. updateBillList keeps the two in step by clearing, refilling and notifying
     * together.
     */
    var items: ArrayList<BillListItem> = ArrayList()
    /**
     * Holds a yyyy-MM string or "". It is set in initData from the calendar and then replaced in
     * updateBillList from the month bean. Month navigation here searches the cached list instead
     * of reading this field or nextMonth.
     */
    var lastMonth: String = ""
    var nextMonth: String = ""

    /**
     * Read by updateBillList to choose the slide-in animation. Pull-down sets animateFromTop and
     * pull-up sets animateFromBottom. Delete and onActivityResult clear both, so those redraws
     * happen in place.
     */
    var animateFromBottom = false
    var animateFromTop = false
    /**
     * The shown month as a yyyy-MM string. It is compared by plain string equality with
     * DailyBillEntry.date, so both must share that exact format with a two-digit month.
     */
    var currentMonth: String = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_month_bill
    }

    override fun initData() {

        // onResume shows the ad slot while "isFirst3" is true and then sets it to false, so this
        // put makes the ad slot appear on the next resume.
        KeyValueStore.put("isFirst3", true)
        TranslucentStatusBarUtil.adjustTopBar(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_account_top))

        // Formatting now with yyyy-MM gives a string whose split on "-" yields the four-digit year
        // and the zero-padded month for the two header labels.
        val c = Calendar.getInstance()
        val format = SimpleDateFormat("yyyy-MM")
        val time = c.time
        currentMonth = format.format(time)
        var yearAndMonth = currentMonth.split("-")
        requireView().findViewById<TextView>(R.id.tv_year).text = yearAndMonth[0]
        requireView().findViewById<TextView>(R.id.tv_month).text = yearAndMonth[1]

        // Each neighbour month uses its own Calendar, so every add starts from now. Calendar.add
        // carries into the year, so one month back from January is December of the previous year.
        val lastMonthCalendar = Calendar.getInstance()
        //设置为上一个月
        lastMonthCalendar.add(Calendar.MONTH, -1)
        lastMonth = format.format(lastMonthCalendar.time)

        val nextMonthCalendar = Calendar.getInstance()
        //设置为下一个月
        nextMonthCalendar.add(Calendar.MONTH, 1)
        nextMonth = format.format(nextMonthCalendar.time)

        Log.d("MonthBillFragment", "${lastMonth}....${nextMonth}")

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).layoutManager = layoutManager

        // The creator adds one delete item to the right-hand menu of every row, headers included,
        // so any position can reach the menu click listener below.
        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setSwipeMenuCreator { leftMenu, rightMenu, viewType ->
            MobclickAgent.onEvent(activity, "deleteBill")
            var deleteItem = SwipeMenuItem(activity)
            deleteItem.setText("\u5220\u9664")
            deleteItem.setTextColor(resources.getColor(R.color.white))
            deleteItem.background =
                ColorDrawable(resources.getColor(R.color.bill_delete_red))
            // 67 dp is converted to pixels with rounding. At density 3.0 this is 67 × 3 + 0.5 =
            // 201.5, which truncates to 201 px.
            deleteItem.width =
                (67f * Resources.getSystem().displayMetrics.density + 0.5f).toInt() // 宽度
            deleteItem.height =
                ViewGroup.LayoutParams.MATCH_PARENT // 高度
            rightMenu!!.menuItems.add(deleteItem)

        }
        // position indexes into items, so a header row deletes a whole day and an entry row
        // deletes one bill. The edit is made on the cached list rather than on items, and
        // updateBillList then rebuilds items from the cache.
        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setOnItemMenuClickListener { menuBridge, position ->
            menuBridge.closeMenu()
            MobclickAgent.onEvent(activity, "deleteBill")
            PermissionRequester.request(requireActivity()) {
                var swipedItem = items[position]
                // Header rows are told apart from entry rows by a non-null dailyBillDetail.
                if (swipedItem.dailyBillDetail != null) {
                    // a whole day was swiped: remove the day and its totals
                    val dailyBillDetail = swipedItem.dailyBillDetail!!
                    var id = dailyBillDetail.id

                    // If nothing is cached under "billInfoList", the swipe changes nothing and no
                    // redraw happens.
                    val billInfoList = ListCache.getInstance().getList<DailyBillEntry>("billInfoList")

                    if (billInfoList != null) {
                        val iterator = billInfoList.listIterator()

                        // removed limits the edit to the first matching month and the first
                        // matching row, even though the outer loop keeps going.
                        var removed = false

                        while (iterator.hasNext()) {
                            var item = iterator.next()
                            // Only the month being shown is searched, so the day id is matched
                            // among that month's days alone.
                            if (currentMonth == item.date && !removed) {
                                var monthBean = item.jzHomeBillBean!!
                                var dailyBillDetailList = monthBean.dailyBillDetailList
                                var totalIncomeAmount = monthBean.totalIncomeAmount
                                var totalExpenditureAmount = monthBean.totalExpenditureAmount

                                var dayIterator = dailyBillDetailList!!.listIterator()
                                while (dayIterator.hasNext()) {
                                    var next = dayIterator.next()
                                    if (next.id == id && !removed) {

                                        // Month totals are decimal strings reduced by the day's
                                        // own sums. For example, a total of "120.50" minus a day
                                        // income of "20.50" gives "100.00". A string BigDecimal
                                        // cannot parse throws NumberFormatException.
                                        totalIncomeAmount =
                                            BigDecimal(totalIncomeAmount)
                                                .subtract(BigDecimal(next.incomeAmount))
                                                .toString()
                                        monthBean.totalIncomeAmount = totalIncomeAmount
                                        totalExpenditureAmount =
                                            BigDecimal(totalExpenditureAmount)
                                                .subtract(BigDecimal(next.expenditureAmount))
                                                .toString()
                                        monthBean.totalExpenditureAmount = totalExpenditureAmount
                                        // Removing through the list while dayIterator is still open works
                                        // only because of the break right after. Advancing a
                                        // fail-fast iterator past this change would throw
                                        // ConcurrentModificationException.
                                        dailyBillDetailList.remove(next)
                                        removed = true
                                        break
                                    }
                                }
                            }
                        }
                        // The same list object is stored back after its nested lists were edited
                        // in place. Both animation flags are cleared so the redraw does not slide.
                        ListCache.getInstance().putList("billInfoList", billInfoList)
                        animateFromTop = false
                        animateFromBottom = false
                        updateBillList()
                    }
                } else {
                    // a single entry was swiped: remove it from its day
                    val userAccountBook = swipedItem.userAccountBook!!
                    // Both ids are needed: dailyBillId finds the day, and id finds the entry
                    // inside it.
                    var id = userAccountBook.id
                    var dailyBillId = userAccountBook.dailyBillId

                    // billAmount is subtracted from both the day's sum and the month total.
                    // billTypeName decides whether the income pair or the expenditure pair
                    // changes.
                    var billAmount = userAccountBook.billAmount
                    var billTypeName = userAccountBook.billTypeName

                    val billInfoList = ListCache.getInstance().getList<DailyBillEntry>("billInfoList")
                    if (billInfoList != null) {
                        val iterator = billInfoList.listIterator()

                        var removed = false

                        while (iterator.hasNext()) {
                            var item = iterator.next()
                            if (currentMonth == item.date && !removed) {
                                var monthBean = item.jzHomeBillBean!!
                                var dailyBillDetailList = monthBean.dailyBillDetailList!!

                                var dayIterator = dailyBillDetailList.listIterator()
                                while (dayIterator.hasNext()) {
                                    var next = dayIterator.next()
                                    if (next.id == dailyBillId && !removed) {
                                        var userAccountBooks = next.userAccountBooks!!

                                        var billIterator = userAccountBooks.listIterator()
                                        while (billIterator.hasNext()) {
                                            var bill = billIterator.next()
                                            if (bill.id == id && !removed) {
                                                // Only an exact match with this literal goes to the
                                                // income fields. Every other type name, null
                                                // included, is subtracted from expenditure.
                                                if (billTypeName == "\u6536\u5165") {
                                                    // Day sum and month total drop by the same amount,
                                                    // so the header row and the top totals stay
                                                    // consistent. For example, a day income of "50"
                                                    // minus an entry of "12.5" leaves "37.5".
                                                    next.incomeAmount =
                                                        BigDecimal(next.incomeAmount)
                                                            .subtract(BigDecimal(billAmount))
                                                            .toString()

                                                    monthBean.totalIncomeAmount =
                                                        BigDecimal(monthBean.totalIncomeAmount)
                                                            .subtract(BigDecimal(billAmount))
                                                            .toString()
                                                } else {
                                                    next.expenditureAmount =
                                                        BigDecimal(next.expenditureAmount)
                                                            .subtract(BigDecimal(billAmount))
                                                            .toString()

                                                    monthBean.totalExpenditureAmount =
                                                        BigDecimal(monthBean.totalExpenditureAmount)
                                                            .subtract(BigDecimal(billAmount))
                                                            .toString()
                                                }
                                                // The same rule applies here: the break must follow
                                                // this remove, or billIterator.next() would run over a list
                                                // that was changed outside the iterator.
                                                userAccountBooks.remove(bill)
                                                removed = true
                                                break
                                            }
                                        }
                                        // This check runs once the day with dailyBillId has been
                                        // scanned. A day left with no entries is dropped so no
                                        // empty header row remains, and the break keeps dayIterator from
                                        // advancing after the removal.
                                        if (userAccountBooks.size == 0) {
                                            dailyBillDetailList.remove(next)
                                            break
                                        }
                                    }
                                }
                            }
                        }
                        // The edited list is stored back and the month redrawn without animation.
                        // A day emptied above no longer produces a header row.
                        ListCache.getInstance().putList("billInfoList", billInfoList)
                        animateFromTop = false
                        animateFromBottom = false
                        updateBillList()
                    }
                }
            }
        }

        // The adapter wraps the same items instance that updateBillList clears and refills, so
        // notifyDataSetChanged is enough to show new rows.
        adapter = BillListAdapter(items)
        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).adapter = adapter

        // The first draw uses the current month with both animation flags false, so no slide runs.
        updateBillList()
    }

    override fun setupListeners() {

        val refresh = requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
        // One object is registered for both callbacks, but only onRefresh does work here.
        val refreshLoadMoreListener = object : OnRefreshLoadMoreListener {

            // moves to the next month that has bills
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The month search runs only when PermissionRequester.request invokes this block.
                // The load-more handler below is not wrapped this way.
                PermissionRequester.request(requireActivity()) {
                    animateFromTop = true
                    animateFromBottom = false
                    val billInfoList =
                        ListCache.getInstance().getList<DailyBillEntry>("billInfoList")
                    if (billInfoList != null) {
                        var targetMonth = ""
                        var found = false
                        // map is used only for its side effects. The scan keeps the first entry in
                        // list order whose month is later than currentMonth, which is the nearest
                        // later month when the list is ascending. Entries equal to currentMonth
                        // are skipped before parsing.
                        billInfoList.map {
                            if (!found && it.date != currentMonth) {
                                val before = isMonthBefore(currentMonth, it.date)
                                if (before) {
                                    targetMonth = it.date
                                    found = true
                                }
                            }
                        }

                        // On a match, updateBillList ends the gesture itself. With no later month
                        // the gesture is ended here and the shown month stays.
                        if (targetMonth.length > 0) {
                            currentMonth = targetMonth
                            var yearAndMonth = currentMonth.split("-")
                            requireView().findViewById<TextView>(R.id.tv_year).text = yearAndMonth[0]
                            requireView().findViewById<TextView>(R.id.tv_month).text = yearAndMonth[1]
                            updateBillList()
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                                .finishRefresh()
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                                .finishLoadMore()
                        }
                    } else {
                        // Nothing is cached, so the screen shows zero totals and the empty-state
                        // layout, then both gestures are ended.
                        requireView().findViewById<TextView>(R.id.tv_income).setText("0")
                        requireView().findViewById<TextView>(R.id.tv_expend).setText("0")

                        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).visibility =
                            View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).visibility =
                            View.VISIBLE

                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                            .finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                            .finishLoadMore()
                    }
                }
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {

            }
        }
        // this listener serves refresh; its empty load-more is replaced just below
        refresh.setOnRefreshLoadMoreListener(refreshLoadMoreListener)

        // With auto load-more off, a month change by pull-up needs an explicit drag rather than
        // just scrolling to the end of the list.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableAutoLoadMore(false)
        // findViewById returns the same view as refresh here, so the assignment below replaces the
        // load-more listener given by setOnRefreshLoadMoreListener above.
        val loadMoreLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
        // load-more moves to the previous month that has bills
        loadMoreLayout.setOnLoadMoreListener(OnLoadMoreListener {
            // Unlike onRefresh, this handler runs directly, without PermissionRequester.request.
            animateFromTop = false
            animateFromBottom = true
            val billInfoList = ListCache.getInstance().getList<DailyBillEntry>("billInfoList")
            if (billInfoList != null) {
                // targetMonth starts empty and ends as the last earlier month in list order, which is the
                // nearest previous one only for an ascending list. With no earlier month, targetMonth stays
                // empty and the refresh and load-more simply finish.
                var targetMonth = ""
                billInfoList.map {
                    if (it.date != currentMonth) {
                        // The check is true when the entry's month is earlier than the shown one.
                        // For example, with months ordered A, B, C and C shown, A and then B
                        // match, so targetMonth ends as B.
                        val before = isMonthBefore(it.date, currentMonth)
                        if (before) {
                            targetMonth = it.date
                        }
                    }
                }
                // On a match, updateBillList ends both gestures. Otherwise they are ended here and
                // the month is unchanged.
                if (targetMonth.length > 0) {
                    currentMonth = targetMonth
                    var yearAndMonth = currentMonth.split("-")
                    requireView().findViewById<TextView>(R.id.tv_year).text = yearAndMonth[0]
                    requireView().findViewById<TextView>(R.id.tv_month).text = yearAndMonth[1]
                    updateBillList()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                }
            } else {
                // No cached list: zero totals and the empty state, as in onRefresh.
                requireView().findViewById<TextView>(R.id.tv_income).setText("0")
                requireView().findViewById<TextView>(R.id.tv_expend).setText("0")

                requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).visibility =
                    View.VISIBLE

                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            }
        })

        //adapter点击事件
        adapter?.onItemClick = object : (Int) -> Unit {
            // Only entry rows respond; header rows carry no userAccountBook and are ignored. The
            // listener is attached through ?., so it is never set if adapter is still null when
            // setupListeners runs.
            override fun invoke(position: Int) {
                var clickedItem = items[position]
                var userAccountBook = clickedItem.userAccountBook
                if (userAccountBook != null) {
                    PermissionRequester.request(
                        requireActivity(),
                        BillItemClickAction(clickedItem, this@MonthBillFragment)
                    )
                }
            }
        }

        // throttleFirst passes the first click and drops any others in the next two seconds, so a
        // quick double tap opens AddBillActivity once. Request code 100 is the value
        // onActivityResult checks before redrawing.
        RxView.clicks(requireView().findViewById<ImageView>(R.id.iv_append_bill))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                PermissionRequester.request(requireActivity()) {
                    startActivityForResult(Intent(activity, AddBillActivity::class.java), 100)
                }
            }

        RxView.clicks(requireView().findViewById<LinearLayout>(R.id.ll_month_choose))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                // The analytics event fires on every passed click, before the permission step.
                MobclickAgent.onEvent(activity, "chooseMonth")
                PermissionRequester.request(requireActivity()) {
                    var yearAndMonth: List<String> = currentMonth.split("-")

                    val startDate: Calendar = Calendar.getInstance()
                    // Calendar months are zero-based, so 0 is January. set changes only year,
                    // month and day, so the time of day stays as now.
                    startDate.set(1900, 0, 1)
                    // the picker opens on the month currently shown
                    val shownMonth: Calendar = Calendar.getInstance()
                    // The two-digit month text becomes a zero-based month, for example
                    // "03".toInt() − 1 = 2, so the picker opens on the shown month.
                    shownMonth.set(
                        yearAndMonth[0].toInt(),
                        yearAndMonth[1].toInt() - 1,
                        1
                    )
                    val endDate: Calendar = Calendar.getInstance()
                    endDate.set(2100, 0, 1)

                    val monthPickerOptions = PickerOptions(2)
                    monthPickerOptions.context = activity
                    monthPickerOptions.timeSelectListener = MonthSelectListener(this)
                    // Only the first two flags are true, so the wheel offers year and month. The
                    // day-to-seconds labels below are emptied to match.
                    monthPickerOptions.type = booleanArrayOf(true, true, false, false, false, false)
                    monthPickerOptions.textContentCancel = "\u53d6\u6d88"
                    monthPickerOptions.textContentConfirm = "\u786e\u5b9a"
                    monthPickerOptions.textSizeContent = 20
                    monthPickerOptions.textSizeTitle = 20
                    monthPickerOptions.textContentTitle = "\u9009\u62e9\u6708\u4efd"
                    monthPickerOptions.cancelable = false
                    monthPickerOptions.cyclic = false
                    monthPickerOptions.textColorTitle = resources.getColor(R.color.white)
                    monthPickerOptions.textColorConfirm = resources.getColor(R.color.bill_accent)
                    monthPickerOptions.textColorCancel = resources.getColor(R.color.bill_accent)
                    monthPickerOptions.bgColorTitle = resources.getColor(R.color.bill_accent)
                    monthPickerOptions.bgColorWheel = resources.getColor(R.color.white)
                    monthPickerOptions.date = shownMonth
                    monthPickerOptions.startDate = startDate
                    monthPickerOptions.endDate = endDate
                    monthPickerOptions.label_year = "\u5e74"
                    monthPickerOptions.label_month = "\u6708"
                    monthPickerOptions.label_day = ""
                    monthPickerOptions.label_hours = ""
                    monthPickerOptions.label_minutes = ""
                    monthPickerOptions.label_seconds = ""
                    monthPickerOptions.isCenterLabel = false
                    monthPickerOptions.isDialog = false

                    // The chosen month is handled by MonthSelectListener; this block only builds
                    // and shows the picker.
                    TimePickerView(monthPickerOptions).show()
                }
            }
    }

    /**
     * Returns true only when nowDate is a strictly earlier month than compareDate, so equal months
     * give false. Any parse failure, including a null parse result reaching !!, is caught, printed
     * and reported as false, so such a date is never picked as a target month by the navigation
     * handlers.
     */
    fun isMonthBefore(nowDate: String, compareDate: String): Boolean {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM")

        try {
            val nowMonth = simpleDateFormat.parse(nowDate)
            val compareMonth = simpleDateFormat.parse(compareDate)

            return nowMonth?.before(compareMonth)!!
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Rebuilds everything shown for currentMonth from the cache: totals, rows and empty state. It
     * may then slide the list in, and it always ends any refresh or load-more gesture. A null
     * cache or one without an entry for currentMonth leaves hadData false, which leads to the
     * empty state with zero totals.
     */
    fun updateBillList() {
        val billInfoList = ListCache.getInstance().getList<DailyBillEntry>("billInfoList")
        var hadData = false
        if (billInfoList != null) {
            val iterator = billInfoList.listIterator()
            while (iterator.hasNext()) {
                var monthEntry = iterator.next()
                // Every entry whose date equals currentMonth is processed, and each clears items
                // first, so with duplicates the last match is what is shown.
                if (monthEntry.date == currentMonth) {
                    hadData = true
                    var monthBean = monthEntry.jzHomeBillBean!!

                    // Clearing first means no row from the previously shown month survives;
                    // removeAllViews also drops the recycler's current child views.
                    items.clear()
                    requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).removeAllViews()

                    // Only the exact strings "0.0" and "0.00" are shown as "0"; any other text,
                    // such as "0.000", is shown as stored.
                    var income = monthBean.totalIncomeAmount.toString()
                    if (income == "0.0" || income == "0.00") {
                        income = "0"
                    }
                    requireView().findViewById<TextView>(R.id.tv_income).text = income
                    // Font size follows the length of the raw string, before normalising.
                    // "12345.67" has 8 characters and gets 25f, "1234567.89" has 10 and gets 19f,
                    // and anything longer than 10 gets 16f.
                    if (monthBean.totalIncomeAmount.toString()
                            .length > 10
                    ) {
                        requireView().findViewById<TextView>(R.id.tv_income).textSize = 16f
                    } else if (monthBean.totalIncomeAmount.toString()
                            .length > 8
                    ) {
                        requireView().findViewById<TextView>(R.id.tv_income).textSize = 19f
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_income).textSize = 25f
                    }

                    // Expenditure uses the same zero normalising and size steps as income.
                    var totalExpenditureAmount = monthBean.totalExpenditureAmount.toString()
                    if (totalExpenditureAmount == "0.0" || totalExpenditureAmount == "0.00") {
                        totalExpenditureAmount = "0"
                    }
                    requireView().findViewById<TextView>(R.id.tv_expend).text =
                        totalExpenditureAmount
                    if (monthBean.totalExpenditureAmount.toString()
                            .length > 10
                    ) {
                        requireView().findViewById<TextView>(R.id.tv_expend).textSize = 16f
                    } else if (monthBean.totalExpenditureAmount.toString()
                            .length > 8
                    ) {
                        requireView().findViewById<TextView>(R.id.tv_expend).textSize = 19f
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_expend).textSize = 25f
                    }

                    // Each falls back to "" when the bean's value is null or empty.
                    lastMonth = if (monthBean.lastMonth.isNullOrEmpty()) "" else monthBean.lastMonth
                    nextMonth = if (monthBean.nextMonth.isNullOrEmpty()) "" else monthBean.nextMonth

                    // The day list must be non-null here. An empty one leaves items empty and
                    // leads to the empty state below.
                    val dailyBillDetailList = monthBean.dailyBillDetailList!!

                    if (!dailyBillDetailList.isEmpty()) {
                        // Days keep their cached order. Each day adds a header built by
                        // BillListItem(true, it) and then its entries in stored order. A day with
                        // null or empty entries still adds its header.
                        dailyBillDetailList.forEach {
                            items.add(BillListItem(true, it))

                            val userAccountBooks = it.userAccountBooks
                            if (userAccountBooks != null && !userAccountBooks.isEmpty()) {
                                userAccountBooks.forEach { book ->
                                    items.add(BillListItem(book))
                                }
                            }
                        }
                    }

                    // Visibility is decided from the rebuilt rows, so a month whose days hold
                    // nothing shows the empty layout.
                    if (items.size > 0) {
                        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).visibility =
                            View.VISIBLE
                        requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).visibility =
                            View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).visibility =
                            View.VISIBLE
                    }
                    adapter!!.notifyDataSetChanged()

                    val widthSpec = View.MeasureSpec.makeMeasureSpec(
                        0,
                        View.MeasureSpec.UNSPECIFIED
                    )
                    val heightSpec = View.MeasureSpec.makeMeasureSpec(
                        0,
                        View.MeasureSpec.UNSPECIFIED
                    )
                    requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).measure(widthSpec, heightSpec)

                    // Screen height in pixels is used only as the starting offset of the bottom
                    // slide.
                    var metrics = DisplayMetrics()
                    requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
                    var screenHeight = metrics.heightPixels

                    // list slides in from above
                    if (animateFromTop) {
                        // Pull gestures are disabled while the list moves, and for this slide the
                        // header and footer heights are set to 0. Nothing in this method
                        // re-enables them.
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(false)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)

                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setHeaderHeight(0f)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                            .setFooterHeight(0f)

                        // The list starts 1000 px above its place and moves to 0 over 400 ms.
                        // fillAfter keeps it at the end position once the animation stops.
                        val translateAnimation = TranslateAnimation(0f, 0f, -1000f, 0f)
                        translateAnimation.duration = 400
                        translateAnimation.isFillEnabled = true
                        translateAnimation.fillAfter = true
                        // HeaderRefreshListener gets this fragment. scrollToPosition(0) makes the
                        // new month start from its first row.
                        translateAnimation.setAnimationListener(HeaderRefreshListener(this))
                        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).animation =
                            translateAnimation
                        translateAnimation.startNow()
                        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill)
                            .scrollToPosition(0)
                    }

                    // list slides in from below
                    if (animateFromBottom) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(false)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)

                        // The start offset depends on the screen. On a display 2340 px tall, the
                        // list starts 2040 px below its place and rises to 0.
                        val slideStartY = screenHeight - 300

                        val translateAnimation = TranslateAnimation(0f, 0f, slideStartY.toFloat(), 0f)

                        translateAnimation.duration = 400
                        translateAnimation.isFillEnabled = true
                        translateAnimation.fillAfter = true
                        // ListRefreshListener gets this fragment for the bottom slide, which has
                        // the same duration and fill as the top one.
                        translateAnimation.setAnimationListener(ListRefreshListener(this))
                        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).animation =
                            translateAnimation
                        translateAnimation.startNow()
                        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill)
                            .scrollToPosition(0)
                    }
                }
            }
        } else {
            // With no cached list, hadData stays false, so the block below also switches to the
            // empty state.
            requireView().findViewById<TextView>(R.id.tv_income).setText("0")
            requireView().findViewById<TextView>(R.id.tv_expend).setText("0")
        }
        // This covers both a missing cache and a cache without an entry for currentMonth.
        if (!hadData) {
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).removeAllViews()
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_income).setText("0")
            requireView().findViewById<TextView>(R.id.tv_expend).setText("0")
        }

        //恢复上拉下拉状态
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
        // Runs on every path, so a pull that led here never stays in its loading state from this
        // method's side.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
    }

    /**
     * Any result for request code 100 redraws the current month without a slide, whatever
     * resultCode is, so a cancelled add also redraws. Other request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            animateFromTop = false
            animateFromBottom = false
            updateBillList()
        }
    }

    override fun onResume() {
        super.onResume()

        // The flag is read through MMKV and written through KeyValueStore. Setting it false before
        // show means later resumes skip the call until initData sets it again.
        if (MMKV.defaultMMKV().decodeBool("isFirst3")) {
            KeyValueStore.put("isFirst3", false)
            PermissionRequester.show(requireActivity(), requireView().findViewById<FrameLayout>(R.id.fl_bill))
        }
    }
}
