// Stand-in for Android-PickerView's PickerOptions (com.bigkoo.pickerview, not served by Maven
// Central): the settings of a time picker, as the app's callers set them.
package com.bigkoo.pickerview.configure

import android.content.Context
import android.graphics.Color
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

class PickerOptions(val buildType: Int) {
    var context: Context? = null
    var timeSelectListener: OnTimeSelectListener? = null

    /** Which wheels are shown: year, month, day, hours, minutes, seconds. */
    var type: BooleanArray = booleanArrayOf(true, true, true, false, false, false)

    var textContentCancel: String = "Cancel"
    var textContentConfirm: String = "OK"
    var textContentTitle: String = ""
    var textSizeContent: Int = 18
    var textSizeTitle: Int = 18
    var cancelable: Boolean = true
    var cyclic: Boolean = false

    var textColorTitle: Int = Color.BLACK
    var textColorConfirm: Int = Color.BLUE
    var textColorCancel: Int = Color.BLUE
    var bgColorTitle: Int = Color.LTGRAY
    var bgColorWheel: Int = Color.WHITE

    /** The date shown when the picker opens, and the allowed range. */
    var date: Calendar? = null
    var startDate: Calendar? = null
    var endDate: Calendar? = null

    var label_year: String = ""
    var label_month: String = ""
    var label_day: String = ""
    var label_hours: String = ""
    var label_minutes: String = ""
    var label_seconds: String = ""

    /** true: one label beside each wheel; false: the label follows every value on the wheel. */
    var isCenterLabel: Boolean = true

    /** true: a centred dialog; false: a panel at the bottom of the screen. */
    var isDialog: Boolean = false
}
