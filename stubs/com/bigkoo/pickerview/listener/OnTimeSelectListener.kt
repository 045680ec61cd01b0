// Stand-in for Android-PickerView's OnTimeSelectListener (com.bigkoo.pickerview, not served by
// Maven Central): called with the picked date and the clicked confirm view.
package com.bigkoo.pickerview.listener

import android.view.View
import java.util.Date

interface OnTimeSelectListener {
    fun onTimeSelect(date: Date, v: View)
}
