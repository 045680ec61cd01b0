/*
 * Applies a month picked for the bill list. It stores the month on the fragment as year-month,
 * fills the year and month labels, clears both animation flags and reloads the list.
 */
package app.bill.ui

import android.view.View
import android.widget.TextView
import com.hzdj.photo.syxjzt.R
import java.text.SimpleDateFormat
import java.util.Date
import com.bigkoo.pickerview.listener.OnTimeSelectListener

class MonthSelectListener constructor(private val owner: MonthBillFragment) : OnTimeSelectListener {
    override fun onTimeSelect(date: Date, v: View) {
        owner.currentMonth = SimpleDateFormat("yyyy-MM").format(date)
        // The pattern has exactly one dash, so the split gives the year at index 0 and the
        // two-digit month at index 1.
        val split = owner.currentMonth.split("-")
        owner.requireView().findViewById<TextView>(R.id.tv_year).text = split[0]
        owner.requireView().findViewById<TextView>(R.id.tv_month).text = split[1]
        owner.animateFromTop = false
        owner.animateFromBottom = false
        owner.updateBillList()
    }
}
