/*
 * Takes a date picked on the add-bill screen, shows it as year-month-day in the time label and
 * stores the same string on the activity.
 */
package app.bill.ui

import android.view.View
import android.widget.TextView
import com.hzdj.photo.syxjzt.R
import com.umeng.analytics.MobclickAgent
import com.pelnevia.fgvbcx.llkdfs.AddBillActivity
import java.text.SimpleDateFormat
import java.util.Date
import com.bigkoo.pickerview.listener.OnTimeSelectListener

class BillDateSelectListener constructor(private val host: AddBillActivity) : OnTimeSelectListener {
    override fun onTimeSelect(date: Date, v: View) {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        host.findViewById<TextView>(R.id.tv_time).text = sdf.format(date)
        host.selectedDate = sdf.format(date)
        // Logs an analytics event only after the label and the stored field are updated.
        MobclickAgent.onEvent(host, "appendBillDate")
    }
}
