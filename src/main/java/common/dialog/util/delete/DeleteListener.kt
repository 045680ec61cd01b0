/*
 * Acts as the delete dialog's action for BillDetailActivity. It uses the screen's chooseMonth,
 * dailyBillId, billId and billTypeName to find the bill in the ListCache "billInfoList". The list
 * is written back even when no bill matched. The screen is finished in every case, including when
 * no list is stored.
 */
package common.dialog.util.delete

import app.bill.ui.DeleteBillDialog
import app.bill.ui.month.data.ListCache
import com.pelnevia.fgvbcx.llkdfs.BillDetailActivity
import com.pelnevia.fgvbcx.llkdfs.oooerd.DailyBillEntry
import java.math.BigDecimal

/**
 * The detail screen's delete: takes the shown bill out of the stored month list, lowers its day's
 * and month's totals by its amount, drops a day left empty, stores the list and closes the
 * screen (the month list reloads on the screen's request code).
 */
class DeleteListener(private val activity: BillDetailActivity) : DeleteBillDialog.Action {
    override fun delete() {
        val billInfoList = ListCache.getInstance().getList<DailyBillEntry>("billInfoList")
        if (billInfoList != null) {
            var removed = false
            for (monthEntry in billInfoList) {
                // A month matches when chooseMonth begins with its "yyyy-MM" date. Once a bill has
                // been removed, every later month is skipped.
                if (removed || !activity.chooseMonth.startsWith(monthEntry.date)) {
                    continue
                }
                val homeBillBean = monthEntry.jzHomeBillBean ?: continue
                val days = homeBillBean.dailyBillDetailList ?: continue
                for (day in days) {
                    if (day.id != activity.dailyBillId) {
                        continue
                    }
                    val books = day.userAccountBooks ?: continue
                    // A matching day that lacks this bill moves on to the next day.
                    val bill = books.firstOrNull { it.id == activity.billId } ?: continue
                    // Amounts are parsed as BigDecimal, so for example a day income of "120.50"
                    // minus "20.5" stores "100.00".
                    val amount = BigDecimal(bill.billAmount)
                    // Income or expense is chosen by comparing the screen's billTypeName with this
                    // fixed name, not by the stored bill's billType. Any other name lowers the
                    // expense totals.
                    if (activity.billTypeName == "\u6536\u5165") {
                        day.incomeAmount = BigDecimal(day.incomeAmount).subtract(amount).toString()
                        homeBillBean.totalIncomeAmount =
                            BigDecimal(homeBillBean.totalIncomeAmount).subtract(amount).toString()
                    } else {
                        day.expenditureAmount = BigDecimal(day.expenditureAmount).subtract(amount).toString()
                        homeBillBean.totalExpenditureAmount =
                            BigDecimal(homeBillBean.totalExpenditureAmount).subtract(amount).toString()
                    }
                    books.remove(bill)
                    // An emptied day is removed from the list being iterated. This is safe only
                    // because the loop breaks right after, without stepping the iterator again.
                    if (books.isEmpty()) {
                        days.remove(day)
                    }
                    removed = true
                    break
                }
            }
            // Writes the whole list back, whether or not a bill was found.
            ListCache.getInstance().putList("billInfoList", billInfoList)
        }
        activity.finish()
    }
}
