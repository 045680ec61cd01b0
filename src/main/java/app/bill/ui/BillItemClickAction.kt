/*
 * Opens the detail screen for one bill row, copying the bill's fields and the fragment's current
 * month into intent extras. It starts through the fragment with request code 100, so the result
 * returns to that fragment.
 */
package app.bill.ui

import android.content.Intent
import com.pelnevia.fgvbcx.llkdfs.BillDetailActivity
import com.pelnevia.fgvbcx.llkdfs.oooerd.BillListItem

class BillItemClickAction constructor(
        private val listItem: BillListItem,
        private val fragment: MonthBillFragment
) : () -> Unit {
    override operator fun invoke() {
        // Throws if the row holds no bill, so this action should only be attached to bill rows.
        val bill = listItem.userAccountBook!!
        val intent = Intent(fragment.context, BillDetailActivity::class.java)
        intent.putExtra("billId", bill.id)
        intent.putExtra("dailyBillId", bill.dailyBillId)
        intent.putExtra("billTypeName", bill.billTypeName)
        intent.putExtra("billName", bill.billName)
        // The amount is passed as a string, not as a number.
        intent.putExtra("billAmount", bill.billAmount.toString())
        intent.putExtra("billDate", bill.billDate)
        intent.putExtra("remarks", bill.remarks)
        intent.putExtra("chooseMonth", fragment.currentMonth)
        fragment.startActivityForResult(intent, 100)
    }
}
