/*
 * Saves the amount entered on the add-bill screen into the month-grouped bill list that ListCache
 * keeps under "billInfoList", either as a new bill or as an edit of an existing one. It runs as a
 * plain function bound to the screen's activity. It reads the amount, remarks and finish label
 * from that activity's views and fields, and calls back into it for calculateResult,
 * updateBillBean, isBeforeMonth and finish. The cached list is read, changed in place and written
 * back whole with putList before the screen closes. In edit mode, the activity's chooseMonth,
 * dailyBillId and billId locate the bill to change, and the edited bill goes back to the caller
 * through setResult.
 */
package com.torrenix.app.ui

import android.widget.TextView
import com.hzdj.photo.syxjzt.R
import com.umeng.analytics.MobclickAgent
import com.pelnevia.fgvbcx.llkdfs.AddBillActivity
import com.pelnevia.fgvbcx.llkdfs.oooerd.BillRecord
import com.pelnevia.fgvbcx.llkdfs.oooerd.DailyBillEntry
import com.pelnevia.fgvbcx.llkdfs.oooerd.HomeBillBean
import com.torrenix.app.ui.widget.RemarksEditText
import java.math.BigDecimal
import common.util.ToastUtils
import app.bill.ui.month.data.ListCache

/**
 * Holds the activity for its whole life. Each invocation reads the views again, so one instance
 * can serve repeated presses of the finish button.
 */
class SaveBillAction(private val activity: AddBillActivity) : () -> Unit {
    /**
     * Three checks come before any data changes: pending-expression mode, a zero amount and an
     * amount with a minus sign. The cached list is touched only after all three pass.
     */
    override fun invoke() {
        // While an expression is pending, the button evaluates it instead of saving
        if (activity.findViewById<TextView>(R.id.tv_finish).text == "=") {
            activity.calculateResult()
            // Resetting the label means the next press takes the save path below instead of
            // evaluating again.
            activity.findViewById<TextView>(R.id.tv_finish).text = "完成"
            return
        }

        // The analytics event is sent on every save attempt before validation, so rejected zero or
        // negative amounts are counted too.
        MobclickAgent.onEvent(activity, "appendBill")
        // Only these four exact spellings count as zero. Text such as 00 or 0.000 does not match
        // here and goes on to the sign check.
        if (activity.findViewById<TextView>(R.id.tv_amount).text == "0" || activity.findViewById<TextView>(R.id.tv_amount).text == "0.0" || activity.findViewById<TextView>(R.id.tv_amount).text == "0.00" || activity.findViewById<TextView>(R.id.tv_amount).text == "0.") {
            ToastUtils.show("输入金额必须大于0~")
        } else {
            // A minus sign anywhere in the amount text, as in -5, sends control to the warning at
            // the end of this method.
            if (!activity.findViewById<TextView>(R.id.tv_amount).text.contains("-")) {
                // May be null when nothing has been stored yet. Add mode falls back to an empty
                // list, while edit mode then does nothing at all.
                val list = ListCache.getInstance().getList<DailyBillEntry>("billInfoList")
                // The !! throws if no date has been chosen, and the substring below also throws if
                // the date is shorter than seven characters.
                val selectedDate = activity.selectedDate!!
                // "yyyy-MM" part of the selected date
                val selectedMonth = selectedDate.substring(0, 7)
                // appendMode 1 adds a new bill; any other value edits the bill named by billId.
                if (activity.appendMode == 1) {
                    // The stored list is changed in place, then written back whole.
                    val dailyBillEntryList: MutableList<DailyBillEntry> = list ?: ArrayList()

                    var homeBillBean: HomeBillBean? = null
                    // Every entry whose date equals the month is passed to updateBillBean. If a
                    // month appears twice, each copy is updated and homeBillBean ends up as the
                    // last match.
                    for (dailyBillEntry in dailyBillEntryList) {
                        val date = dailyBillEntry.date
                        if (date == selectedMonth) {
                            homeBillBean = dailyBillEntry.jzHomeBillBean
                            // The !! throws if a matching month entry carries no HomeBillBean.
                            activity.updateBillBean(homeBillBean!!)
                        }
                    }
                    // No entry exists for this month yet, so a fresh one is built around a new
                    // HomeBillBean, which is handed to updateBillBean before it is attached.
                    if (homeBillBean == null) {
                        val dailyBillEntry = DailyBillEntry()
                        dailyBillEntry.date = selectedMonth
                        val monthBean = HomeBillBean()
                        activity.updateBillBean(monthBean)
                        dailyBillEntry.jzHomeBillBean = monthBean
                        if (dailyBillEntryList.size > 0) {
                            // Insert before the first month for which isBeforeMonth holds, otherwise append
                            var index = 0
                            var laterMonthFound = false
                            // Worked example: take entries A, B, C where
                            // isBeforeMonth(selectedMonth, date) is false for A and true for B.
                            // The loop stops with index 1, and the new month goes between A and B.
                            // If the check is never true, index reaches the list size and the
                            // entry is appended.
                            for (entry in dailyBillEntryList) {
                                val date = entry.date
                                if (activity.isBeforeMonth(selectedMonth, date)) {
                                    laterMonthFound = true
                                    break
                                }
                                index++
                            }
                            if (laterMonthFound) {
                                dailyBillEntryList.add(index, dailyBillEntry)
                            } else {
                                dailyBillEntryList.add(dailyBillEntry)
                            }
                        } else {
                            dailyBillEntryList.add(dailyBillEntry)
                        }
                    }
                    // The same list object, now changed, is stored back, so the cache holds the
                    // added month or the updated bean.
                    ListCache.getInstance().putList("billInfoList", dailyBillEntryList)
                    activity.finish()
                } else {
                    // With no cached list there is nothing to edit: no toast is shown, no result
                    // is set and the screen stays open.
                    if (list != null) {
                        // The list is fetched from the cache a second time instead of reusing
                        // list. All changes below go to this reference, and it is the one putList
                        // stores.
                        val dailyBillEntryList = ListCache.getInstance()
                            .getList<DailyBillEntry>("billInfoList")
                        // movedOut: the bill was removed from its old month; handled: the edit is done and later matches are skipped
                        var movedOut = false
                        var handled = false
                        if (dailyBillEntryList != null) {
                            for (dailyBillEntry in dailyBillEntryList) {
                                // A month entry matches when its date is a prefix of chooseMonth.
                                // Once handled is set, every later match is skipped.
                                if (activity.chooseMonth.startsWith(dailyBillEntry.date) && !handled) {
                                    // The !! on the month bean and on its day list throws if
                                    // either is missing on a matched month.
                                    val monthBean = dailyBillEntry.jzHomeBillBean!!
                                    val dayBillBeans =
                                        monthBean.dailyBillDetailList!!
                                    for (dailyBillDetail in dayBillBeans) {
                                        // The bill is found by three nested matches: the month by
                                        // chooseMonth prefix, the day by dailyBillId and the bill
                                        // by billId.
                                        if (dailyBillDetail.id == activity.dailyBillId && !handled) {
                                            val userAccountBookBeans =
                                                dailyBillDetail.userAccountBooks!!
                                            for (userAccountBookBean in userAccountBookBeans) {
                                                if (userAccountBookBean.id == activity.billId) {
                                                    if (!handled) {
                                                        // Same date: update the bill in place; otherwise take it out of its day and month
                                                        if (activity.billDate!!.startsWith(activity.selectedDate!!)) {
                                                            // BigDecimal throws NumberFormatException if the
                                                            // amount text is not a plain decimal number. Its
                                                            // toString keeps the parsed scale, so 12.50 stays
                                                            // 12.50.
                                                            val money = BigDecimal(
                                                                activity.findViewById<TextView>(
                                                                    R.id.tv_amount
                                                                ).text.toString()
                                                            ).toString()
                                                            // Bills whose billTypeName equals this literal
                                                            // adjust the income totals; every other bill adjusts
                                                            // the expenditure totals.
                                                            if (userAccountBookBean.billTypeName == "收入") {
                                                                // The old amount is swapped for the new one: a day
                                                                // income of 100 holding a bill of 30 edited to 45
                                                                // becomes 100 - 30 + 45 = 115. The month total
                                                                // changes by the same difference.
                                                                dailyBillDetail.incomeAmount =
                                                                    BigDecimal(dailyBillDetail.incomeAmount).subtract(
                                                                        BigDecimal(
                                                                            userAccountBookBean.billAmount
                                                                        )
                                                                    ).add(BigDecimal(money))
                                                                        .toString()
                                                                monthBean.totalIncomeAmount =
                                                                    BigDecimal(monthBean.totalIncomeAmount).subtract(
                                                                        BigDecimal(
                                                                            userAccountBookBean.billAmount
                                                                        )
                                                                    ).add(BigDecimal(money))
                                                                        .toString()
                                                            } else {
                                                                dailyBillDetail.expenditureAmount =
                                                                    BigDecimal(dailyBillDetail.expenditureAmount).subtract(
                                                                        BigDecimal(
                                                                            userAccountBookBean.billAmount
                                                                        )
                                                                    ).add(BigDecimal(money))
                                                                        .toString()
                                                                monthBean.totalExpenditureAmount =
                                                                    BigDecimal(monthBean.totalExpenditureAmount).subtract(
                                                                        BigDecimal(
                                                                            userAccountBookBean.billAmount
                                                                        )
                                                                    ).add(BigDecimal(money))
                                                                        .toString()
                                                            }
                                                            // The amount is parsed again from the view instead
                                                            // of reusing money; both give the same string.
                                                            userAccountBookBean.billAmount =
                                                                BigDecimal(
                                                                    activity.findViewById<TextView>(
                                                                        R.id.tv_amount
                                                                    ).text.toString()
                                                                ).toString()
                                                            // The cast throws if selectedDate is null, although
                                                            // the !! above already requires it to be set.
                                                            userAccountBookBean.billDate =
                                                                activity.selectedDate as String
                                                            userAccountBookBean.billName =
                                                                activity.billName.toString()
                                                            userAccountBookBean.billType =
                                                                activity.billType
                                                            userAccountBookBean.remarks =
                                                                activity.findViewById<RemarksEditText>(
                                                                    R.id.et_remarks
                                                                ).text.toString()
                                                        } else {
                                                            // Here the old amount is only subtracted, because
                                                            // the bill is leaving this day. For example, a day
                                                            // expenditure of 80 holding a bill of 20 drops to
                                                            // 60, and the month total loses the same 20.
                                                            if (userAccountBookBean.billTypeName == "收入") {
                                                                dailyBillDetail.incomeAmount =
                                                                    BigDecimal(dailyBillDetail.incomeAmount).subtract(
                                                                        BigDecimal(
                                                                            userAccountBookBean.billAmount
                                                                        )
                                                                    ).toString()
                                                                monthBean.totalIncomeAmount =
                                                                    BigDecimal(monthBean.totalIncomeAmount).subtract(
                                                                        BigDecimal(
                                                                            userAccountBookBean.billAmount
                                                                        )
                                                                    ).toString()
                                                            } else {
                                                                dailyBillDetail.expenditureAmount =
                                                                    BigDecimal(dailyBillDetail.expenditureAmount).subtract(
                                                                        BigDecimal(
                                                                            userAccountBookBean.billAmount
                                                                        )
                                                                    ).toString()
                                                                monthBean.totalExpenditureAmount =
                                                                    BigDecimal(monthBean.totalExpenditureAmount).subtract(
                                                                        BigDecimal(
                                                                            userAccountBookBean.billAmount
                                                                        )
                                                                    ).toString()
                                                            }
                                                            // Each removal is followed at once by a break, so
                                                            // the iterator over the changed list is never
                                                            // advanced. For lists such as ArrayList, advancing
                                                            // it would throw ConcurrentModificationException.
                                                            userAccountBookBeans.remove(
                                                                userAccountBookBean
                                                            )
                                                            // A day left without bills is dropped from the
                                                            // month. The movedOut check after the bill loop then
                                                            // leaves the day loop over that list.
                                                            if (userAccountBookBeans.size == 0) {
                                                                dayBillBeans.remove(dailyBillDetail)
                                                            }
                                                            // movedOut tells the code below to place the bill in its
                                                            // new month.
                                                            movedOut = true
                                                        }
                                                        // Setting handled and breaking stops the search
                                                        // after the first matching bill, whichever branch
                                                        // ran.
                                                        handled = true
                                                        break
                                                    }
                                                }
                                            }
                                            if (movedOut) {
                                                handled = true
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                            var homeBillBean: HomeBillBean? = null
                            // The bill moved to another month: add it to that month's entry
                            if (movedOut) {
                                // This is the same lookup and ordered insert as in add mode, now
                                // for the bill's new month. It runs only when the bill left its
                                // old day.
                                for (dailyBillEntry in dailyBillEntryList) {
                                    val date = dailyBillEntry.date
                                    if (date == selectedMonth) {
                                        homeBillBean = dailyBillEntry.jzHomeBillBean
                                        activity.updateBillBean(homeBillBean!!)
                                    }
                                }
                                if (homeBillBean == null) {
                                    val dailyBillEntry = DailyBillEntry()
                                    dailyBillEntry.date = selectedMonth
                                    val monthBean = HomeBillBean()
                                    activity.updateBillBean(monthBean)
                                    dailyBillEntry.jzHomeBillBean = monthBean
                                    if (dailyBillEntryList.size > 0) {
                                        var index = 0
                                        var laterMonthFound = false
                                        for (entry in dailyBillEntryList) {
                                            val date = entry.date
                                            if (activity.isBeforeMonth(selectedMonth, date)) {
                                                laterMonthFound = true
                                                break
                                            }
                                            index++
                                        }
                                        if (laterMonthFound) {
                                            dailyBillEntryList.add(index, dailyBillEntry)
                                        } else {
                                            dailyBillEntryList.add(dailyBillEntry)
                                        }
                                    } else {
                                        dailyBillEntryList.add(dailyBillEntry)
                                    }
                                }
                            }
                            // Drop the first month entry that has no daily bills left
                            for (monthEntry in dailyBillEntryList) {
                                // A month whose day list is null is skipped, not removed.
                                if (monthEntry.jzHomeBillBean!!.dailyBillDetailList == null) {
                                    continue
                                }
                                if (monthEntry.jzHomeBillBean!!.dailyBillDetailList!!.size <= 0) {
                                    // The break right after remove keeps the loop from advancing
                                    // over the changed list, so at most one month entry is removed
                                    // per save.
                                    dailyBillEntryList.remove(monthEntry)
                                    break
                                }
                            }
                            // The list is written back before the result is built, so the cache
                            // already holds the edit when the caller gets the result.
                            ListCache.getInstance().putList("billInfoList", dailyBillEntryList)
                            // A separate copy of the edited bill for the caller, built from the
                            // views and activity fields rather than from the stored bean.
                            val editedBill = BillRecord()
                            // The amount is parsed again from the view and kept as a BigDecimal
                            // here, whereas the stored bean holds it as a string.
                            editedBill.billAmount = BigDecimal(activity.findViewById<TextView>(R.id.tv_amount).text.toString())
                            editedBill.billDate = activity.selectedDate
                            editedBill.billName = activity.billName
                            editedBill.billType = activity.billType
                            editedBill.remarks = activity.findViewById<RemarksEditText>(R.id.et_remarks).text.toString()
                            editedBill.id = activity.billId
                            ToastUtils.show("修改成功")

                            // The result reuses the activity's own launching intent, so the caller
                            // gets back its original extras plus singleBillBean.
                            activity.intent.putExtra("singleBillBean", editedBill)
                            // The caller has to check for result code 100 to read the edited bill
                            // from the returned intent.
                            activity.setResult(100, activity.intent)
                            activity.finish()
                        }
                    }
                }
            } else {
                // Reached when the amount text contains a minus sign; the message is the same as
                // for a zero amount.
                ToastUtils.show("输入金额必须大于0~")
            }
        }
    }
}
