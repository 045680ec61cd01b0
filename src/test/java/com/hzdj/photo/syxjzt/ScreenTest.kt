package com.hzdj.photo.syxjzt

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.ui.home.TabActivity
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.util.concurrent.TimeUnit

/** Screens throttle clicks on RxJava's computation scheduler: tests drive its clock by hand. */
abstract class ScreenTest {
    protected val clock = TestScheduler()

    @Before
    fun startClock() {
        RxJavaHooks.setOnComputationScheduler { clock }
    }

    @After
    fun resetClock() {
        RxJavaHooks.reset()
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun click(view: View) {
        view.performClick()
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        idle()
    }

    /** Starts the app's tab screen and switches to the tab [tabId]; returns it and its fragment. */
    protected inline fun <reified F : Fragment> openTab(tabId: Int): Pair<TabActivity, F> {
        val tab = Robolectric.buildActivity(TabActivity::class.java).setup().get()
        idle()
        tab.findViewById<View>(tabId).performClick()
        idle()
        return tab to tab.supportFragmentManager.fragments.filterIsInstance<F>().single()
    }
}
