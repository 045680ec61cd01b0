/*
 * Hosts three fragments in fl_container and switches among them when one of three bottom tab rows
 * is tapped, creating each fragment only when its tab is first opened. initData clears any
 * fragments the manager already holds, adds the first fragment and wires the click listeners. Each
 * tab click builds one transaction that hides every created fragment, resets all tabs to the
 * unselected look, then adds or shows the chosen fragment and marks its row selected before
 * committing. Each row's isSelected flag records which tab is current.
 */
package com.ui.home

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import app.bill.ui.first.FirstFragment
import app.bill.ui.MonthBillFragment
import app.module.ui.notebook.NotebookFragment
import com.gyf.immersionbar.ImmersionBar
import com.hzdj.photo.syxjzt.R
import com.dranevex.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_bottom_tab.*

class TabActivity : BaseActivity() {

    // Each fragment field stays null until its tab is first opened, and hideFragments only touches
    // the non-null ones.
    private var firstFragment: FirstFragment? = null
    private var monthBillFragment: MonthBillFragment? = null
    private var notebookFragment: NotebookFragment? = null
    // Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
    // the first press always shows the hint.
    private var lastBackPressTime = 0L
    override fun getLayoutId(): Int {
        return R.layout.activity_bottom_tab
    }

    // Exits only on a second press within 2000 ms. A press at 10000 shows the hint and one at
    // 11500 finishes, but a second press at 12500 shows the hint again and restarts the window.
    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        if ((currentTime - lastBackPressTime) > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            finish()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init()
        if (firstFragment == null) {
            firstFragment = FirstFragment()
        }
        val fragments = supportFragmentManager.fragments
        // Removes fragments the manager already holds, such as ones restored with the activity,
        // each in its own transaction, so the first tab is not added on top of old copies.
        if (fragments.size > 0) {//去除默认Fragment
            for (fragment in fragments) {
                val removeTransaction = supportFragmentManager.beginTransaction()
                removeTransaction.remove(fragment)
                removeTransaction.commit()
            }
        }

        ImmersionBar.with(this).statusBarDarkFont(true).init()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.fl_container, firstFragment!!)
        transaction.commit()
        tv_one.setTextColor(resources.getColor(R.color.Color_707070))
        iv_one.setImageResource(R.mipmap.ic_tab1_p)
        ll_one.isSelected = true
        ll_one.setOnClickListener {
            onTabOneClick(this, it)
        }
        ll_two.setOnClickListener {
            onTabTwoClick(this, it)
        }
        ll_three.setOnClickListener {
            onTabThreeClick(this, it)
        }
    }

    override fun initListeners() {
    }


    fun onTabOneClick(activity: TabActivity, view: View) {
        // A tap on the row that is already selected returns before any transaction runs; this
        // relies on resetTabs clearing every other row's flag.
        if (activity.ll_one.isSelected) {
            return
        }
        val supportFragmentManager = activity.supportFragmentManager
        val transaction = supportFragmentManager.beginTransaction()
        // Hiding all fragments and resetting all tabs first leaves the chosen fragment as the only
        // visible one and its row as the only selected one.
        activity.hideFragments(transaction)
        activity.resetTabs()
        ImmersionBar.with(this@TabActivity).statusBarDarkFont(true).init()
        // The fragment is added on its first visit and only shown after that, so it keeps its
        // state and views while hidden.
        if (activity.firstFragment == null) {
            activity.firstFragment = FirstFragment()
            transaction.add(R.id.fl_container, activity.firstFragment!!)
        } else {
            transaction.show(activity.firstFragment!!)
        }
        activity.tv_one.setTextColor(resources.getColor(R.color.Color_707070))
        activity.iv_one.setImageResource(R.mipmap.ic_tab1_p)
        activity.ll_one.isSelected = true
        transaction.commit()
    }

    fun onTabTwoClick(activity: TabActivity, view: View) {
        if (activity.ll_two.isSelected) {
            return
        }
        val supportFragmentManager = activity.supportFragmentManager
        val transaction = supportFragmentManager.beginTransaction()
        activity.hideFragments(transaction)
        activity.resetTabs()
        ImmersionBar.with(this@TabActivity).statusBarDarkFont(true).init()
        if (activity.monthBillFragment == null) {
            activity.monthBillFragment = MonthBillFragment()
            transaction.add(R.id.fl_container, activity.monthBillFragment!!)
        } else {
            transaction.show(activity.monthBillFragment!!)
        }
        activity.tv_two.setTextColor(resources.getColor(R.color.Color_707070))
        activity.iv_two.setImageResource(R.mipmap.ic_tab2_p)
        activity.ll_two.isSelected = true
        transaction.commit()
    }

    fun onTabThreeClick(activity: TabActivity, view: View) {
        if (activity.ll_three.isSelected) {
            return
        }
        val supportFragmentManager = activity.supportFragmentManager
        val transaction = supportFragmentManager.beginTransaction()
        activity.hideFragments(transaction)
        activity.resetTabs()
        ImmersionBar.with(this@TabActivity).statusBarDarkFont(true).init()
        if (activity.notebookFragment == null) {
            activity.notebookFragment = NotebookFragment()
            transaction.add(R.id.fl_container, activity.notebookFragment!!)
        } else {
            transaction.show(activity.notebookFragment!!)
        }
        activity.tv_three.setTextColor(resources.getColor(R.color.Color_707070))
        activity.iv_three.setImageResource(R.mipmap.ic_tab3_p)
        activity.ll_three.isSelected = true
        transaction.commit()
    }

    // The null checks skip tabs that were never opened; the hide calls are only queued on the
    // given transaction, which the caller commits.
    fun hideFragments(fragmentTransaction: FragmentTransaction) {
        if (null != firstFragment) {
            fragmentTransaction.hide(firstFragment!!)
        }

        if (null != monthBillFragment) {
            fragmentTransaction.hide(monthBillFragment!!)
        }
        if (null != notebookFragment) {
            fragmentTransaction.hide(notebookFragment!!)
        }
    }

    // Gives every row the unselected look, with grey text and the _n icons; the caller then
    // applies the selected look to the chosen row.
    fun resetTabs() {
        val primaryColor = resources.getColor(R.color.Color_999999)
        ll_one.isSelected = false
        ll_two.isSelected = false
        ll_three.isSelected = false
        tv_one.setTextColor(primaryColor)
        tv_two.setTextColor(primaryColor)
        tv_three.setTextColor(primaryColor)
        iv_one.setImageResource(R.mipmap.ic_tab1_n)
        iv_two.setImageResource(R.mipmap.ic_tab2_n)
        iv_three.setImageResource(R.mipmap.ic_tab3_n)
    }
}
