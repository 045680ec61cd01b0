// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview, not served by Maven
// Central): a dialog of NumberPicker wheels for the enabled date/time fields within
// startDate..endDate; confirm hands the picked date to the options' OnTimeSelectListener.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.configure.PickerOptions
import java.util.Calendar

class TimePickerView(private val options: PickerOptions) {

    private val context = options.context!!
    private val dialog = Dialog(context)

    // wheel per field (year, month, day, hours, minutes, seconds); hidden fields keep their value
    private val fields = intArrayOf(
        Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
        Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND
    )
    private val pickers = arrayOfNulls<NumberPicker>(fields.size)
    private val start: Calendar = options.startDate ?: Calendar.getInstance().apply { set(1900, 0, 1) }
    private val end: Calendar = options.endDate ?: Calendar.getInstance().apply { set(2100, 11, 31) }
    private val current: Calendar = (options.date?.clone() as Calendar?) ?: Calendar.getInstance()

    init {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL

        val title = TextView(context)
        title.text = options.textContentTitle
        title.setTextColor(options.textColorTitle)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.textSizeTitle.toFloat())
        title.gravity = Gravity.CENTER
        title.setBackgroundColor(options.bgColorTitle)
        title.setPadding(0, dp(12), 0, dp(12))
        root.addView(title, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val wheels = LinearLayout(context)
        wheels.orientation = LinearLayout.HORIZONTAL
        wheels.gravity = Gravity.CENTER
        wheels.setBackgroundColor(options.bgColorWheel)
        val labels = arrayOf(
            options.label_year, options.label_month, options.label_day,
            options.label_hours, options.label_minutes, options.label_seconds
        )
        for (i in fields.indices) {
            if (i >= options.type.size || !options.type[i]) continue
            // Each field is a platform NumberPicker here, while the library draws its own
            // WheelView.
            val picker = NumberPicker(context)
            picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            val label = labels[i]
            if (!options.isCenterLabel) {
                picker.setFormatter { value -> "$value$label" }
            }
            picker.setOnValueChangedListener { _, _, _ -> readWheels(); updateRanges() }
            pickers[i] = picker
            wheels.addView(picker, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            if (options.isCenterLabel && label.isNotEmpty()) {
                val labelView = TextView(context)
                labelView.text = label
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.textSizeContent.toFloat())
                wheels.addView(labelView)
            }
        }
        root.addView(wheels, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // The cancel and confirm buttons sit in a row below the wheels here, while the library's
        // TimePickerView puts them in a top bar on either side of the title.
        val buttons = LinearLayout(context)
        buttons.orientation = LinearLayout.HORIZONTAL
        buttons.setBackgroundColor(options.bgColorWheel)
        val cancel = button(options.textContentCancel, options.textColorCancel)
        val confirm = button(options.textContentConfirm, options.textColorConfirm)
        buttons.addView(cancel, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        buttons.addView(confirm, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(buttons, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        cancel.setOnClickListener { dialog.dismiss() }
        confirm.setOnClickListener { v ->
            readWheels()
            clampToRange()
            options.timeSelectListener?.onTimeSelect(current.time, v)
            dialog.dismiss()
        }

        updateRanges()
        dialog.setContentView(root)
        dialog.setCanceledOnTouchOutside(options.cancelable)
        // This stub always shows the picker in a Dialog and only moves it to the bottom when
        // isDialog is false, while the library attaches a non-dialog picker to the activity's
        // decor view instead.
        dialog.window?.let { window ->
            window.setGravity(if (options.isDialog) Gravity.CENTER else Gravity.BOTTOM)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun show() {
        dialog.show()
    }

    private fun button(text: String, color: Int): TextView {
        val view = TextView(context)
        view.text = text
        view.setTextColor(color)
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.textSizeContent.toFloat())
        view.gravity = Gravity.CENTER
        view.setPadding(0, dp(12), 0, dp(12))
        return view
    }

    private fun dp(value: Int): Int = (value * context.resources.displayMetrics.density + 0.5f).toInt()

    /** Copies the wheel values into current; the day is cut to the picked month's length. */
    private fun readWheels() {
        val year = pickers[0]?.value ?: current.get(Calendar.YEAR)
        val month = pickers[1]?.value?.minus(1) ?: current.get(Calendar.MONTH)
        val probe = Calendar.getInstance()
        probe.clear()
        probe.set(year, month, 1)
        val maxDay = probe.getActualMaximum(Calendar.DAY_OF_MONTH)
        val day = minOf(pickers[2]?.value ?: current.get(Calendar.DAY_OF_MONTH), maxDay)
        current.set(Calendar.DAY_OF_MONTH, 1)
        current.set(Calendar.YEAR, year)
        current.set(Calendar.MONTH, month)
        current.set(Calendar.DAY_OF_MONTH, day)
        for (i in 3 until 6) {
            pickers[i]?.let { current.set(fields[i], it.value) }
        }
    }

    private fun clampToRange() {
        if (current.before(start)) current.timeInMillis = start.timeInMillis
        if (current.after(end)) current.timeInMillis = end.timeInMillis
    }

    /** Sets each wheel's bounds for the current year and month, and shows current's values. */
    private fun updateRanges() {
        clampToRange()
        val year = current.get(Calendar.YEAR)
        val month = current.get(Calendar.MONTH)
        val atStartYear = year == start.get(Calendar.YEAR)
        val atEndYear = year == end.get(Calendar.YEAR)
        val atStartMonth = atStartYear && month == start.get(Calendar.MONTH)
        val atEndMonth = atEndYear && month == end.get(Calendar.MONTH)
        setRange(0, start.get(Calendar.YEAR), end.get(Calendar.YEAR), year)
        setRange(
            1,
            if (atStartYear) start.get(Calendar.MONTH) + 1 else 1,
            if (atEndYear) end.get(Calendar.MONTH) + 1 else 12,
            month + 1
        )
        setRange(
            2,
            if (atStartMonth) start.get(Calendar.DAY_OF_MONTH) else 1,
            if (atEndMonth) end.get(Calendar.DAY_OF_MONTH) else current.getActualMaximum(Calendar.DAY_OF_MONTH),
            current.get(Calendar.DAY_OF_MONTH)
        )
        setRange(3, 0, 23, current.get(Calendar.HOUR_OF_DAY))
        setRange(4, 0, 59, current.get(Calendar.MINUTE))
        setRange(5, 0, 59, current.get(Calendar.SECOND))
    }

    private fun setRange(index: Int, min: Int, max: Int, value: Int) {
        val picker = pickers[index] ?: return
        picker.minValue = min
        picker.maxValue = max
        picker.value = value.coerceIn(min, max)
        picker.wrapSelectorWheel = options.cyclic
    }
}
