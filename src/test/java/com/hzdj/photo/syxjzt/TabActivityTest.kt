/*
 * Robolectric tests that start the app the way the launcher does and check its tab screen. The
 * first tab's entries should open the camera and feedback screens, the three tab buttons should
 * switch the visible fragment along with tab icons and label colours, and a second back press
 * should close the app. Every test begins with launch(), which also checks that the manifest's
 * launcher activity is TabActivity. After each click the tests idle the main looper so posted
 * work, such as fragment transactions, has run before the assertions.
 */
package com.hzdj.photo.syxjzt

import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.bill.ui.MonthBillFragment
import app.bill.ui.first.FirstFragment
import app.module.ui.notebook.NotebookFragment
import com.module.ui.feedback.FeedbackActivity
import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH
import com.ui.home.TabActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TabActivityTest {

    private fun launch(): TabActivity {
        val context = RuntimeEnvironment.getApplication()
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(TabActivity::class.java.name, launcher.component!!.className)
        val activity = Robolectric.buildActivity(TabActivity::class.java, launcher).setup().get()
        // Idling runs the work posted to the main looper during setup, so the first tab's fragment
        // exists when the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * single throws unless exactly one attached fragment is visible, so this also checks that
     * switching tabs hides the tab shown before.
     */
    private fun visible(activity: TabActivity) =
        activity.supportFragmentManager.fragments.single { it.isVisible }

    @Test
    fun launchShowsFirstTabWithItsEntries() {
        val activity = launch()
        val first = visible(activity) as FirstFragment
        first.requireView().findViewById<TextView>(R.id.tv_first_camera)!!.performClick()
        // nextStartedActivity takes the recorded intent off the queue, so the check after the
        // feedback click sees only that click's intent.
        assertEquals(SYXJZTSSDH::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        first.requireView().findViewById<TextView>(R.id.tv_first_feedback)!!.performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun tabsSwitchFragmentsIconsAndColours() {
        val activity = launch()
        // The selected tab's label is expected in Color_707070 and the other labels in
        // Color_999999.
        val grey = activity.getColor(R.color.Color_999999)
        val dark = activity.getColor(R.color.Color_707070)
        // createdFromResId gives the resource the drawable was loaded from, so the test compares
        // icon resources rather than pixels.
        fun icon(id: Int) = shadowOf(activity.findViewById<ImageView>(id)!!.drawable).createdFromResId
        fun colour(id: Int) = activity.findViewById<TextView>(id)!!.currentTextColor

        activity.findViewById<android.view.View>(R.id.ll_two)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(visible(activity) is MonthBillFragment)
        assertEquals(R.mipmap.ic_tab2_p, icon(R.id.iv_two))
        assertEquals(R.mipmap.ic_tab1_n, icon(R.id.iv_one))
        assertEquals(dark, colour(R.id.tv_two))
        assertEquals(grey, colour(R.id.tv_one))

        activity.findViewById<android.view.View>(R.id.ll_three)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(visible(activity) is NotebookFragment)
        assertEquals(R.mipmap.ic_tab3_p, icon(R.id.iv_three))
        assertEquals(R.mipmap.ic_tab2_n, icon(R.id.iv_two))

        activity.findViewById<android.view.View>(R.id.ll_one)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(visible(activity) is FirstFragment)
        assertEquals(R.mipmap.ic_tab1_p, icon(R.id.iv_one))
        assertEquals(grey, colour(R.id.tv_three))
    }

    @Test
    fun doubleBackFinishes() {
        val activity = launch()
        // No time passes between the two presses, so the second falls within whatever interval the
        // activity allows for confirming the exit.
        activity.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
