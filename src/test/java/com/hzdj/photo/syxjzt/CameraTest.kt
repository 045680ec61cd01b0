/*
 * Robolectric tests open the SYXJZTSSDH camera screen with the camera permission granted or
 * denied, tap its buttons, and check visible views, toasts, permission requests, broadcasts and
 * the .jpg files written to the external cache directory. Shots and image loads finish on other
 * threads, so waitFor polls in real time while running the main looper, and tap moves the test
 * clock 3 s before each click. Bursts are followed through captureTimer, whose timer is null once
 * a burst has ended or been cancelled. The tests also fill executor with work of their own to hold
 * a shot's work back.
 */
package com.hzdj.photo.syxjzt

import android.Manifest
import android.content.Intent
import android.location.Address
import android.location.Location
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.bill.ui.first.FirstFragment
import app.location.util.LocationManager
import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH
import com.ui.home.TabActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import photo.capture.core.LensSelector
import java.io.File
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import android.location.LocationManager as AndroidLocationManager

@RunWith(RobolectricTestRunner::class)
class CameraTest : ScreenTest() {
    private fun open(cameraGranted: Boolean = true, intent: Intent? = null): SYXJZTSSDH {
        // The permission is set on the application before the activity is built, so the checks the
        // screen makes while opening see it.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        if (cameraGranted) app.grantPermissions(Manifest.permission.CAMERA) else app.denyPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(SYXJZTSSDH::class.java, intent).setup().get()
        idle()
        return activity
    }

    private fun SYXJZTSSDH.tap(id: Int) {
        // Moves the test clock 3 s ahead before every click, so no two taps are closer together
        // than that on the clock.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        findViewById<View>(id).performClick()
        idle()
    }

    /** Runs the main looper until [done] holds (captures and image loads finish on other threads). */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            // The timeout message names [what], so a failing test shows which wait ran out. The
            // limit is 10 s of real time, not looper time.
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(10)
            idle()
        }
    }

    private fun SYXJZTSSDH.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun SYXJZTSSDH.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Counts every entry whose name ends in .jpg, whether it is a file or not; the !! fails if the
     * directory cannot be listed.
     */
    private fun SYXJZTSSDH.shots() = externalCacheDir!!.listFiles { f -> f.name.endsWith(".jpg") }!!.size

    // The first tab opens the screen; back closes it.
    @Test
    fun firstTabOpensCameraAndBackClosesIt() {
        val tab = Robolectric.buildActivity(TabActivity::class.java).setup().get()
        idle()
        // single fails unless exactly one FirstFragment is attached.
        val first = tab.supportFragmentManager.fragments.single { it is FirstFragment }
        first.requireView().findViewById<View>(R.id.tv_first_camera).performClick()
        // The camera screen is started with a plain startActivity, not for a result.
        val intent = shadowOf(tab).nextStartedActivity
        assertEquals(SYXJZTSSDH::class.java.name, intent.component!!.className)

        val camera = open(intent = intent)
        assertNotNull(camera.imageCapture)
        // With the permission already granted, no request is made on opening.
        assertNull(shadowOf(camera).lastRequestedPermission)
        camera.tap(R.id.home_camera_image_back)
        assertTrue(camera.isFinishing)
    }

    // Without the permission it is asked for on opening and again on a shot; a grant opens the camera.
    @Test
    fun missingCameraPermissionIsAskedForAndGrantOpensCamera() {
        val camera = open(cameraGranted = false)
        // Without the permission, the capture object is not made.
        assertNull(camera.imageCapture)
        assertTrue(shadowOf(camera).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))

        // The request made on opening is kept, so the next check can tell a new request from it by
        // identity.
        val onOpening = shadowOf(camera).lastRequestedPermission
        camera.tap(R.id.home_camera_image_take_picture)
        assertEquals("请允许使用相机权限", ShadowToast.getTextOfLatestToast())
        assertNotSame(onOpening, shadowOf(camera).lastRequestedPermission)
        // The shot's request carries REQUEST_CAMERA, which the onRequestPermissionsResult call
        // below answers.
        assertEquals(SYXJZTSSDH.REQUEST_CAMERA, shadowOf(camera).lastRequestedPermission.requestCode)
        // No photo is written while the permission is missing.
        assertEquals(0, camera.shots())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The shadow grant comes first so the permission state agrees with the result passed in. A
        // 0 in grantResults is PackageManager.PERMISSION_GRANTED.
        camera.onRequestPermissionsResult(SYXJZTSSDH.REQUEST_CAMERA, arrayOf(Manifest.permission.CAMERA), intArrayOf(0))
        // A granted result builds the capture object without reopening the screen.
        assertNotNull(camera.imageCapture)
    }

    // A photo is shown, return goes back to the preview, upload saves it to the album.
    @Test
    fun photoIsShownReturnedFromAndUploaded() {
        val camera = open()
        camera.tap(R.id.home_camera_image_take_picture)
        // A shot counts as done once the shown ImageView has a drawable.
        waitFor("the photo") { camera.findViewById<ImageView>(R.id.home_camera_image_show).drawable != null }
        // captureState 1 marks a photo on display; return sets it back to 0 further down.
        assertEquals(1, camera.captureState)
        assertTrue(File(camera.imageSource!!.path!!).length() > 0)
        assertFalse(camera.shown(R.id.home_camera_previewView))
        assertFalse(camera.shown(R.id.home_camera_image_take_picture))
        assertTrue(camera.shown(R.id.home_camera_image_upload))
        assertTrue(camera.shown(R.id.home_camera_image_return))

        camera.tap(R.id.home_camera_image_upload)
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        // Upload sends a media-scan broadcast for the photo's own file, and it is the last
        // broadcast sent.
        val scan = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        assertEquals(camera.imageSource!!.path, scan.data!!.path)

        camera.tap(R.id.home_camera_image_return)
        assertEquals(0, camera.captureState)
        assertTrue(camera.shown(R.id.home_camera_previewView))
        assertTrue(camera.shown(R.id.home_camera_image_take_picture))
        assertTrue(camera.shown(R.id.ll_shuiyin))
        assertFalse(camera.shown(R.id.home_camera_complete_all))
        // Return clears the shown photo as well as bringing back the preview.
        assertNull(camera.findViewById<ImageView>(R.id.home_camera_image_show).drawable)
    }

    // 3:4 -> 1:1 -> 9:16 -> full -> 3:4 with the camera area following; the lens flips.
    @Test
    fun ratioCyclesWithPreviewSizeAndLensFlips() {
        val camera = open()
        val width = camera.screenWidth()
        val area = camera.findViewById<FrameLayout>(R.id.home_camera_container)
        assertEquals("3:4", camera.text(R.id.home_camera_image_proportion))
        // The screen starts at 3:4, so the area's height is 4/3 of the screen width: a width of
        // 1080 gives 1440.
        assertEquals((4.0 / 3.0 * width).toInt(), area.layoutParams.height)

        val heights = mutableListOf<Int>()
        // Each tap moves to the next ratio, and the camera area then takes previewSize's height
        // and the full screen width.
        for (label in listOf("1:1", "9:16", "full", "3:4")) {
            camera.tap(R.id.home_camera_image_proportion)
            assertEquals(label, camera.text(R.id.home_camera_image_proportion))
            assertEquals(camera.previewSize.height, area.layoutParams.height)
            assertEquals(width, area.layoutParams.width)
            heights += camera.previewSize.height
        }
        // 1:1 gives a square and 9:16 gives 16/9 of the width, so 1080 gives 1920. All four
        // heights differ, so full matches none of the other three.
        assertEquals(width, heights[0])
        assertEquals((16.0 / 9.0 * width).toInt(), heights[1])
        assertEquals(4, heights.distinct().size)

        assertEquals(LensSelector.BACK, camera.imageCapture!!.lensFacing)
        camera.tap(R.id.home_camera_image_switch)
        // Switching updates both the screen's lensFacing and the capture object's.
        assertEquals(LensSelector.FRONT, camera.lensFacing)
        assertEquals(LensSelector.FRONT, camera.imageCapture!!.lensFacing)
        camera.tap(R.id.home_camera_image_switch)
        assertEquals(LensSelector.BACK, camera.imageCapture!!.lensFacing)
    }

    // The burst button cycles 1 -> 5 -> 10 -> 1 with its tip; the tip's close goes back to single shots.
    @Test
    fun burstButtonCyclesAndTipCloseResets() {
        val camera = open()
        // The modes run 1 -> 5 -> 10 -> 1, and back in mode 1 the tip text is empty.
        for ((count, tip) in listOf(5 to "5张连拍模式", 10 to "10张连拍模式", 1 to "")) {
            camera.tap(R.id.home_camera_image_continuous)
            assertEquals(count, camera.shootingMode)
            assertEquals(tip, camera.text(R.id.home_camera_tip_continuous_model))
            // The tip shows only while a burst mode is selected, and the watermark button shows
            // only in single mode.
            assertEquals(count != 1, camera.shown(R.id.home_camera_tip_continuous))
            assertEquals(count == 1, camera.shown(R.id.ll_shuiyin))
        }
        camera.tap(R.id.home_camera_image_continuous)
        // Closing the tip from 5-shot mode goes straight back to single shots, not on to 10.
        camera.tap(R.id.home_camera_tip_close)
        assertEquals(1, camera.shootingMode)
        assertFalse(camera.shown(R.id.home_camera_tip_continuous))
        assertTrue(camera.shown(R.id.ll_shuiyin))
    }

    // A press in 5-shot mode takes five pictures and says so; cancel stops a 10-shot burst.
    @Test
    fun burstTakesFivePicturesAndCancelStopsIt() {
        val camera = open()
        camera.tap(R.id.home_camera_image_continuous)
        camera.tap(R.id.home_camera_image_take_picture)
        // While a burst runs, cancel takes the shutter's place.
        assertTrue(camera.shown(R.id.home_camera_image_cancel))
        assertFalse(camera.shown(R.id.home_camera_image_take_picture))
        // The saved toast comes once, when the burst is over.
        waitFor("the burst's end") { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        assertEquals(5, camera.shots())
        // A finished burst leaves no timer behind.
        assertNull(camera.captureTimer.timer)
        assertTrue(camera.shown(R.id.home_camera_image_take_picture))
        assertFalse(camera.shown(R.id.home_camera_image_cancel))
        // One media-scan broadcast is sent per shot.
        assertEquals(5, shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
            .count { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE })

        // From 5-shot mode, the next tap selects 10.
        camera.tap(R.id.home_camera_image_continuous)
        // The queued sleep occupies the executor for 200 ms, so the work of the shot pressed next
        // waits behind it.
        camera.executor.execute { Thread.sleep(200) } // the first shot is still under way at cancel
        camera.tap(R.id.home_camera_image_take_picture)
        // The sixth file appears while its shot's work can still be pending, so cancel lands in
        // the middle of that shot.
        waitFor("the first shot") { camera.shots() == 6 }
        camera.tap(R.id.home_camera_image_cancel)
        // Cancel drops the timer at once.
        assertNull(camera.captureTimer.timer)
        // shots under way still land; the preview comes back after them and stays
        waitFor("the preview") { camera.shown(R.id.home_camera_image_take_picture) }
        assertTrue(camera.shown(R.id.home_camera_previewView))
        Thread.sleep(100)
        // The count is taken after 100 ms of settling, then three timer periods pass; an unchanged
        // count means no shot fired after cancel.
        val afterCancel = camera.shots()
        Thread.sleep(3 * camera.captureTimer.period)
        idle()
        assertEquals(afterCancel, camera.shots())
        assertTrue(camera.shown(R.id.home_camera_previewView))
        // 5 shots from the first burst plus fewer than 10 from the second means the 10-shot burst
        // did not complete.
        assertTrue(afterCancel < 15)
    }

    // A burst whose last picture can't be saved still ends, says so and gives the preview back.
    @Test
    fun burstWhoseLastSaveFailsEndsWithPreview() {
        val camera = open()
        camera.tap(R.id.home_camera_image_continuous)
        val saving = CountDownLatch(1)
        // The latch keeps the executor busy, so the five shots' files appear while their saving is
        // held back.
        camera.executor.execute { saving.await() }
        camera.tap(R.id.home_camera_image_take_picture)
        waitFor("five files") { camera.shots() == 5 }
        // The file ending in "-4.jpg" is swapped for a directory of the same name, so saving into
        // it fails.
        camera.externalCacheDir!!.listFiles()!!.single { it.name.endsWith("-4.jpg") }.run { delete(); mkdir() }
        // Releasing the latch lets the held saves run.
        saving.countDown()
        waitFor("the preview") { camera.shown(R.id.home_camera_image_take_picture) }
        // The failed save is reported as the latest toast.
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())
        assertNull(camera.captureTimer.timer)
        assertTrue(camera.shown(R.id.home_camera_previewView))
        assertFalse(camera.shown(R.id.home_camera_image_cancel))
    }

    /**
     * Lists the cell ImageView ids for each collage layout number, in the order shots fill them:
     * 2, 4, 2, 3, 3 and 6 cells for layouts 1 to 6.
     */
    private val cells = mapOf(
        1 to listOf(R.id.home_camera_image_1, R.id.home_camera_image_2),
        2 to listOf(R.id.home_camera_image_11, R.id.home_camera_image_12, R.id.home_camera_image_13, R.id.home_camera_image_14),
        3 to listOf(R.id.home_camera_image_7, R.id.home_camera_image_8),
        4 to listOf(R.id.home_camera_image_4, R.id.home_camera_image_5, R.id.home_camera_image_6),
        5 to listOf(R.id.home_camera_image_21, R.id.home_camera_image_22, R.id.home_camera_image_23),
        6 to listOf(R.id.home_camera_image_31, R.id.home_camera_image_32, R.id.home_camera_image_33,
            R.id.home_camera_image_34, R.id.home_camera_image_35, R.id.home_camera_image_36)
    )

    // The jigsaw button enters collage mode; each palace's cells fill in order and end with
    // upload; jigsaw return leaves the mode.
    @Test
    fun collageLayoutsFillCellByCellAndJigsawReturnLeaves() {
        val camera = open()
        camera.tap(R.id.home_camera_image_jigsaw)
        assertTrue(camera.isJigsaw)
        // Collage mode starts at layout 1 and hides the burst and watermark buttons.
        assertEquals(1, camera.jigsawMode)
        assertTrue(camera.shown(R.id.home_camera_image_palaces))
        assertTrue(camera.shown(R.id.home_camera_jigsaw_return))
        assertFalse(camera.shown(R.id.home_camera_image_continuous))
        assertFalse(camera.shown(R.id.ll_shuiyin))

        for (palace in 1..6) {
            camera.tap(R.id.home_camera_image_palaces)
            // The layout menu is the latest PopupWindow, and its child at palace - 1 selects
            // layout [palace].
            val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
            assertTrue(popup.isShowing)
            (popup.contentView as ViewGroup).getChildAt(palace - 1).performClick()
            idle()
            // Choosing a layout closes the menu.
            assertFalse(popup.isShowing)
            assertEquals(palace, camera.jigsawMode)

            val ids = cells.getValue(palace)
            // imageContainer holds the cells of the current layout.
            val grid = camera.imageContainer!!
            fun filled(id: Int) = grid.findViewById<ImageView>(id).drawable != null
            ids.forEachIndexed { i, id ->
                assertFalse(camera.shown(R.id.home_camera_image_upload))
                camera.tap(R.id.home_camera_image_take_picture)
                waitFor("cell ${i + 1} of palace $palace") { filled(id) }
                // Every later cell must still be empty, which checks the fill order.
                ids.drop(i + 1).forEach { assertFalse("palace $palace cell order", filled(it)) }
            }
            assertTrue(camera.shown(R.id.home_camera_image_upload))
            assertFalse(camera.shown(R.id.home_camera_previewView))
            assertFalse(camera.shown(R.id.home_camera_image_take_picture))
            // Filling the last cell swaps the shutter and preview for upload, and resets shootStep
            // to 0 for the next round.
            assertEquals(0, camera.shootStep)

            if (palace == 6) {
                camera.tap(R.id.home_camera_image_upload)
                assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
                // Only the last layout is uploaded, and the saved collage file's name starts with
                // "collage-".
                assertTrue(camera.externalCacheDir!!.listFiles()!!.any { it.name.startsWith("collage-") && it.length() > 0 })
            }
            camera.tap(R.id.home_camera_image_return)
            assertTrue(camera.shown(R.id.home_camera_previewView))
            assertTrue(camera.shown(R.id.home_camera_image_take_picture))
            // Return empties the cells, which is checked on the first one.
            assertNull(camera.imageContainer!!.findViewById<ImageView>(ids[0]).drawable)
        }

        camera.tap(R.id.home_camera_jigsaw_return)
        assertFalse(camera.isJigsaw)
        assertEquals(0, camera.jigsawMode)
        assertNull(camera.imageContainer)
        assertTrue(camera.shown(R.id.home_camera_image_continuous))
        assertFalse(camera.shown(R.id.home_camera_image_palaces))
        assertFalse(camera.shown(R.id.home_camera_jigsaw_return))
        assertTrue(camera.shown(R.id.ll_shuiyin))
        // Leaving collage mode sets jigsawMode to 0, drops the cell container and gives the
        // preview its full height back.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, camera.previewLayoutParams!!.height)
    }

    // With no fix nothing is shown as found; with a fix its place is shown.
    @Test
    fun locationShowsPlaceOnlyWhenFound() {
        val app = RuntimeEnvironment.getApplication()
        // The location permissions are granted before the screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val camera = open()
        val place = camera.findViewById<TextView>(R.id.home_camera_mark_location)

        camera.tap(R.id.ll_weizhi_nom)
        val end = System.currentTimeMillis() + 300
        // With no location available, the looper runs for 300 ms of real time before the check
        // that nothing was found.
        while (System.currentTimeMillis() < end) { Thread.sleep(10); idle() }
        // state stays 0 and the place text stays empty.
        assertEquals(0, LocationManager.instance.locationInfo.state)
        assertEquals("", place.text.toString())

        val fix = Location(AndroidLocationManager.GPS_PROVIDER).apply {
            latitude = 30.25; longitude = 120.15; time = System.currentTimeMillis()
        }
        val locations = shadowOf(app.getSystemService(AndroidLocationManager::class.java))
        locations.setProviderEnabled(AndroidLocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(AndroidLocationManager.GPS_PROVIDER, fix)
        val address = Address(Locale.CHINA).apply {
            adminArea = "浙江省"; locality = "杭州市"; subLocality = "西湖区"; thoroughfare = "文三路"; postalCode = "330106"
        }
        // A GPS location and a geocoder answer are set up on the shadows. The geocoder is the one
        // held by LocationManager.instance's client, so the screen's lookup receives this address.
        shadowOf(LocationManager.instance.mLocationClient.geocoder).setFromLocation(listOf(address))

        camera.tap(R.id.ll_weizhi_nom)
        waitFor("the place") { place.text.isNotEmpty() }
        // The place joins adminArea, locality, subLocality and thoroughfare with no separator;
        // postalCode is not shown.
        assertEquals("浙江省杭州市西湖区文三路", place.text.toString())
        assertEquals(1, LocationManager.instance.locationInfo.state)
        // The location's latitude is kept exactly.
        assertEquals(30.25, LocationManager.instance.locationInfo.latitude, 1e-9)
    }

    // The watermark button asks for the camera permission only when it is missing.
    @Test
    fun watermarkButtonAsksForMissingCameraPermission() {
        val granted = open()
        granted.tap(R.id.ll_shuiyin)
        // With the permission granted, the button requests nothing.
        assertNull(shadowOf(granted).lastRequestedPermission)

        // This second open denies the permission app-wide, after the first screen was opened with
        // it granted.
        val denied = open(cameraGranted = false)
        val onOpening = shadowOf(denied).lastRequestedPermission
        // No toast has been shown yet in this test, so the toast after the tap comes from the
        // watermark button.
        assertNull(ShadowToast.getTextOfLatestToast())
        denied.tap(R.id.ll_shuiyin)
        assertEquals("请允许使用相机权限", ShadowToast.getTextOfLatestToast())
        // The tap makes a new request rather than reusing the one from opening.
        assertNotSame(onOpening, shadowOf(denied).lastRequestedPermission)
        assertTrue(shadowOf(denied).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))
    }
}
