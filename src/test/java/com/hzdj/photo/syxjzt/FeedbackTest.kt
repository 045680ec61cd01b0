/*
 * Drives the feedback screen end to end under Robolectric against a local FeedbackServer, whose
 * address reaches FeedbackDataSource through a system property set before each test and cleared
 * after it. Each test opens FeedbackActivity, either directly or through the first tab's entry,
 * fills the content and phone fields and taps commit. It then drains the main looper until the
 * screen finishes or a time limit passes. The outcome is checked against what the server recorded
 * or refused, the latest toast, the view model and stored preferences. A last test calls ApiResult
 * and VersionChecker directly.
 */
package com.hzdj.photo.syxjzt

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import app.feedback.data.fetch.source.FeedbackDataSource
import app.feedback.server.FeedbackServer
import app.location.util.VersionChecker
import app.location.util.SpHelper
import app.location.util.UdidHolder
import app.net.exception.ApiException
import com.app.model.ApiResult
import com.module.ui.feedback.FeedbackActivity
import com.ui.home.TabActivity
import common.storage.KeyValueStore
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    /**
     * A new server is started for each test, so its feedbacks and refused lists start empty every
     * time.
     */
    private lateinit var server: FeedbackServer

    @Before
    fun startServer() {
        server = FeedbackServer().start()
        // The property is set before any activity is built, so the screen's requests go to this
        // test's server.
        System.setProperty(FeedbackDataSource.URL_PROPERTY, server.url())
        // Dropping any device id cached in memory means a test does not see an id left over from
        // an earlier one.
        UdidHolder.udid = null
    }

    @After
    fun stopServer() {
        server.stop()
        // Clearing the property also undoes the closed-port address set in
        // refusedOrUnreachableLeavesScreenOpen.
        System.clearProperty(FeedbackDataSource.URL_PROPERTY)
    }

    /** The feedback screen as the first tab's entry opens it. */
    private fun openFromFirstTab(): FeedbackActivity {
        val tab = Robolectric.buildActivity(TabActivity::class.java).setup().get()
        idle()
        // Under Robolectric the click only records the intent. The next line takes that intent and
        // builds the screen from it, so the screen gets whatever the tab put into it.
        tab.findViewById<TextView>(R.id.tv_first_feedback)!!.performClick()
        val intent: Intent = shadowOf(tab).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
    }

    /**
     * Built with no intent, unlike openFromFirstTab.
     */
    private fun open() = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds or about [ms] pass; returns [done]. */
    private fun waitFor(ms: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return true
            Thread.sleep(20)
        }
        // After the deadline the looper is drained once more and checked again, so a result posted
        // during the last sleep still counts.
        idle()
        return done()
    }

    private fun submit(a: FeedbackActivity, content: String, phone: String) {
        a.findViewById<EditText>(R.id.et_idea).setText(content)
        a.findViewById<EditText>(R.id.et_phone).setText(phone)
        a.findViewById<TextView>(R.id.tv_commit).performClick()
    }

    @Test
    fun eachTypeIsHighlightedAndSent() {
        val ids = listOf(R.id.rb_jy, R.id.rb_ts, R.id.rb_gz, R.id.rb_qt)
        val codes = mapOf(R.id.rb_ts to 2, R.id.rb_gz to 3, R.id.rb_qt to 99, R.id.rb_jy to 1)
        for ((id, code) in codes) {
            // A fresh screen for each type, so one pass's choice cannot carry into the next.
            val a = openFromFirstTab()
            val highlight = a.getColor(R.color.color_app)
            val plain = a.getColor(R.color.color_333)
            a.findViewById<RadioButton>(id).performClick()
            for (other in ids) {
                val colour = a.findViewById<RadioButton>(other).currentTextColor
                // Exactly one button, the chosen one, has the color_app text colour; the other
                // three have color_333.
                assertEquals("button $other when $id is chosen", if (other == id) highlight else plain, colour)
            }
            submit(a, "类型$code", "13800000000")
            assertTrue(waitFor { a.isFinishing })
            assertEquals(code, server.feedbacks.last().get("feedbackType").asInt)
        }
        assertEquals(listOf(2, 3, 99, 1), server.feedbacks.map { it.get("feedbackType").asInt })
    }

    @Test
    fun validFeedbackIsRecordedAndScreenCloses() {
        val a = open()
        submit(a, "  拍照很好用  ", "13800000000")
        assertTrue(waitFor { a.isFinishing })
        assertEquals("反馈成功，感谢您的支持", ShadowToast.getTextOfLatestToast())
        val sent = server.feedbacks.single()
        assertEquals("syxjzt", sent.get("appSource").asString)
        assertEquals(KeyValueStore.getAppVersion(), sent.get("appVersion").asString)
        // The first check ties appVersion to KeyValueStore, and the second pins that value to
        // 1.0.0.
        assertEquals("1.0.0", sent.get("appVersion").asString)
        assertEquals("拍照很好用", sent.get("content").asString)
        assertEquals("13800000000", sent.get("contactInformation").asString)
        assertEquals(1, sent.get("feedbackType").asInt)
        // a new device id is made and stored; a later feedback reads the stored one back
        val deviceId = sent.get("deviceId").asString
        assertEquals(deviceId, SpHelper.getInstance("Utils").preferences.getString("KEY_UDID", null))
        // With the in-memory id gone, the second send must read it back from the "Utils"
        // preferences. Equal ids at 128 therefore show that the id was stored and reloaded.
        UdidHolder.udid = null
        val b = open()
        submit(b, "再来一条", "13900000000")
        assertTrue(waitFor { b.isFinishing })
        assertEquals(deviceId, server.feedbacks.last().get("deviceId").asString)
    }

    @Test
    fun wrongPhoneOrBlankContentIsNotSent() {
        val a = open()
        // A ten-digit number and an eleven-digit number starting with 12 both draw the phone
        // toast.
        for (phone in listOf("1380000000", "12345678901")) {
            submit(a, "内容", phone)
            assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        }
        // Content of spaces only counts as blank even though the phone is valid.
        submit(a, "   ", "13800000000")
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        Thread.sleep(200)
        idle()
        assertFalse(a.isFinishing)
        assertTrue(server.feedbacks.isEmpty() && server.refused.isEmpty())
    }

    @Test
    fun refusedOrUnreachableLeavesScreenOpen() {
        // refused: the content is over the 200-character limit the screen warns about
        val a = open()
        // The 201-character content draws the limit toast but is still sent, and the server
        // refuses it. The screen stays open and feedbackData stays null.
        submit(a, "长".repeat(201), "13800000000")
        assertEquals("已达到最大输入限制", ShadowToast.getTextOfLatestToast())
        assertTrue(waitFor { server.refused.isNotEmpty() })
        assertFalse(waitFor(500) { a.isFinishing })
        assertNull(a.mViewModel.feedbackData.value)
        assertTrue(server.feedbacks.isEmpty())

        // unreachable: nothing listens on the port the setting names
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty(FeedbackDataSource.URL_PROPERTY, "http://localhost:$closedPort/feedback")
        val b = open()
        submit(b, "连不上", "13800000000")
        // The 1500 ms give the failed connection time to come back before the screen is checked to
        // still be open.
        assertFalse(waitFor(1500) { b.isFinishing })
        assertNull(b.mViewModel.feedbackData.value)
    }

    @Test
    fun contactDialogCopiesNumber() {
        val a = open()
        a.findViewById<TextView>(R.id.tv_lxkf).performClick()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val number = dialog.findViewById<TextView>(R.id.tv_service_num)!!
        number.performClick()
        val clipboard = a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(number.text.toString(), clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<TextView>(R.id.img_close)!!.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun publicCalls() {
        // apiData returns the data for code 200. For code 500 it throws ApiException carrying that
        // code and message.
        assertEquals("d", ApiResult(200, "ok", "d").apiData())
        try {
            ApiResult<String>(500, "服务器错误", null).apiData()
            fail("no ApiException")
        } catch (e: ApiException) {
            assertEquals(500, e.code)
            assertEquals("服务器错误", e.message)
        }
        // True when the second version is newer than the first. Parts compare as numbers, so 1.10
        // is newer than 1.2, and an extra trailing part makes a version newer. Equal versions and
        // a null first version give false.
        assertTrue(VersionChecker.isNewerVersion("1.2", "1.10"))
        assertTrue(VersionChecker.isNewerVersion("1.0", "1.0.1"))
        assertFalse(VersionChecker.isNewerVersion("1.10", "1.9"))
        assertFalse(VersionChecker.isNewerVersion("1.0.0", "1.0.0"))
        assertFalse(VersionChecker.isNewerVersion(null, "2.0"))
    }
}
