/*
 * Makes every RadioButton found at any depth under this layout behave as one radio group. Once
 * inflation finishes, each button gets a checked listener that routes into onChildChecked. That
 * method clears every other checked button, stores the new id and notifies the listener. Only
 * buttons present when inflation finishes are wired this way.
 */
package com.pelnevia.fgvbcx.llkdfs.pplldf

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton

/**
 * A group of category RadioButtons laid out in nested rows. Like a RadioGroup, at most one of
 * them is checked: checking one unchecks the others, records its id in mCheckedId (-1 for none)
 * and tells the listener.
 */
class BillTypeGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Stays -1 until some button is checked. Unchecking a button never sets it back.
     */
    var mCheckedId: Int = -1
    private var listener: OnCheckedChangeListener? = null
    private var protectFromCheckedChange = false

    interface OnCheckedChangeListener {
        fun onCheckedChanged(billTypeGroup: BillTypeGroup, checkedId: Int)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        radioButtons(this).forEach { button ->
            button.setOnCheckedChangeListener { buttonView, isChecked -> onChildChecked(buttonView, isChecked) }
        }
    }

    private fun onChildChecked(buttonView: CompoundButton, isChecked: Boolean) {
        // The un-checks made below land here with the flag set and return at once. Any un-check is
        // ignored anyway, so only a newly checked button goes further.
        if (protectFromCheckedChange || !isChecked) {
            return
        }
        protectFromCheckedChange = true
        // The tree is collected again on each check, so buttons in other nested rows are cleared
        // as well.
        radioButtons(this).forEach {
            if (it !== buttonView && it.isChecked) {
                it.isChecked = false
            }
        }
        protectFromCheckedChange = false
        mCheckedId = buttonView.id
        listener?.onCheckedChanged(this, buttonView.id)
    }

    /**
     * Collects depth-first in child order. Any ViewGroup is searched further, while a
     * RadioButton's own children are not.
     */
    private fun radioButtons(parent: ViewGroup): List<RadioButton> {
        val buttons = ArrayList<RadioButton>()
        for (i in 0 until parent.childCount) {
            val child: View = parent.getChildAt(i)
            if (child is RadioButton) {
                buttons.add(child)
            } else if (child is ViewGroup) {
                buttons.addAll(radioButtons(child))
            }
        }
        return buttons
    }
}
