/*
 * Splits the flat list into header rows and entry rows by whether an item has dailyBillDetail.
 * getItemViewType and onBindViewHolder both make this null test, so they must stay in agreement.
 * Each created holder gets one click listener, which reports the row's position to onItemClick.
 */
package app.bill.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hzdj.photo.syxjzt.R
import com.pelnevia.fgvbcx.llkdfs.oooerd.BillListItem

/**
 * The month list: a header row per day (date, weekday, day totals) followed by its entry rows
 * (name, remarks, signed amount). onItemClick gets the tapped row's position in items.
 */
class BillListAdapter(private val items: List<BillListItem>) : RecyclerView.Adapter<BillListAdapter.Holder>() {

    var onItemClick: ((Int) -> Unit)? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = items.size

    /**
     * An item that has dailyBillDetail is always a header, even if it also holds a bill.
     */
    override fun getItemViewType(position: Int): Int =
        if (items[position].dailyBillDetail != null) TYPE_DAY else TYPE_ENTRY

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val layout = if (viewType == TYPE_DAY) R.layout.item_bill_day else R.layout.item_bill_entry
        val holder = Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
        holder.itemView.setOnClickListener {
            // The position is read at tap time, not when the holder is created, because the holder
            // is rebound to other rows. NO_POSITION, such as during removal or before layout, is
            // ignored.
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                onItemClick?.invoke(position)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val day = item.dailyBillDetail
        if (day != null) {
            holder.itemView.findViewById<TextView>(R.id.tv_day_date).text = day.billDate
            holder.itemView.findViewById<TextView>(R.id.tv_day_week).text = day.weekFlag
            // The header's amount line shows the day's income and expenditure totals behind two
            // fixed labels.
            holder.itemView.findViewById<TextView>(R.id.tv_day_amount).text =
                "\u6536\u5165:${day.incomeAmount}  \u652f\u51fa:${day.expenditureAmount}"
        } else {
            // Entry rows must carry userAccountBook. An item with neither dailyBillDetail nor a
            // bill throws here.
            val bill = item.userAccountBook!!
            holder.itemView.findViewById<TextView>(R.id.tv_bill_name).text = bill.billName
            holder.itemView.findViewById<TextView>(R.id.tv_bill_remarks).text = bill.remarks
            // A billType of 1 gets a plus sign; every other value, unknown ones included, gets a
            // minus before billAmount.
            holder.itemView.findViewById<TextView>(R.id.tv_bill_amount).text =
                (if (bill.billType == 1) "+" else "-") + bill.billAmount
        }
    }

    companion object {
        const val TYPE_DAY = 1
        const val TYPE_ENTRY = 2
    }
}
