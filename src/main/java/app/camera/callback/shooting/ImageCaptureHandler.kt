/*
 * Handles the result of one photo capture. On success it records where the image was saved on the
 * activity, then, on the UI thread, places the photo into the next cell of the activity's current
 * collage grid and moves the live preview over the cell that comes next. All state lives on the
 * activity: jigsawMode picks the grid, and shootStep is the cursor that each successful save
 * advances and that wraps to 0 once the grid is full. Errors only print a stack trace, so a failed
 * capture leaves shootStep and the screen as they were.
 */
package app.camera.callback.shooting

import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.camera.view.PreviewView

import com.bumptech.glide.Glide
import com.hzdj.photo.syxjzt.R
import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH

import java.io.File

import photo.capture.core.CaptureException
import photo.capture.core.PhotoCapture

/**
 * outputFile is read only when the saved result reports no URI. activity holds all the state and
 * owns every view that is changed.
 */
class ImageCaptureHandler(
    val activity: SYXJZTSSDH,
    val outputFile: File
) : PhotoCapture.OnSavedCallback {

    /**
     * imageSource is written before the layout update is queued, so the update runs after this
     * capture's location is already on the activity.
     */
    override fun onImageSaved(outputFileResults: PhotoCapture.SavedResults) {
        // Fall back to the output file when no URI was reported
        activity.imageSource = outputFileResults.savedUri ?: Uri.fromFile(outputFile)

        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise. The view, layout-param and Glide calls below therefore run on the UI thread
        // whichever thread delivers the callback.
        activity.runOnUiThread {
            // The activity is passed in explicitly. Inside updateLayoutForState this parameter
            // shadows the constructor property, and both name the same object here.
            updateLayoutForState(activity)
        }
    }

    override fun onError(exception: CaptureException) {
        // Only logs. shootStep, captureState and the views are left untouched, so the cell that
        // was being shot stays the target of the next capture.
        exception.printStackTrace()
    }

    // Places the captured photo into the current collage cell and moves the preview to the next one;
    // after the last cell the finished result is shown.
    private fun updateLayoutForState(activity: SYXJZTSSDH) {
        // Inside apply, bare names such as jigsawMode, shootStep, previewLayoutParams,
        // containerView, imageSource and imageContainer resolve to the activity. Glide.with(this)
        // ties each image load to the activity's lifecycle.
        activity.apply {
            // Hidden for every jigsawMode, including values that no branch below handles.
            findViewById<View>(R.id.home_camera_left_all).visibility = View.GONE

            // jigsawMode picks the collage grid and shootStep counts the cells already filled in
            // it. Every grid returns shootStep to 0 on its last cell, so the next capture starts a
            // new round. Any other jigsawMode value only hides the left panel.
            when (jigsawMode) {
                // Single-photo mode has no cells and never reads shootStep. The result goes into
                // home_camera_image_show, and in one step the capture controls and preview are
                // swapped for the completion controls.
                0 -> {
                    // This is the only branch that sets captureState to 1; every collage grid sets
                    // 3.
                    captureState = 1
                    // Glide loads asynchronously, so the image may appear after the visibility
                    // changes below have already taken effect.
                    Glide.with(this).load(imageSource).into(findViewById<ImageView>(R.id.home_camera_image_show))
                    findViewById<View>(R.id.home_camera_image_back).visibility = View.GONE
                    findViewById<View>(R.id.home_camera_image_proportion).visibility = View.GONE
                    findViewById<View>(R.id.home_camera_image_switch).visibility = View.GONE
                    findViewById<View>(R.id.home_camera_image_take_picture).visibility = View.GONE
                    findViewById<View>(R.id.ll_shuiyin).visibility = View.GONE
                    findViewById<View>(R.id.ll_weizhi).visibility = View.GONE
                    findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                    findViewById<View>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                    findViewById<View>(R.id.home_camera_image_return).visibility = View.VISIBLE
                    findViewById<View>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                }

                // Two cells stacked vertically, each full width and half height. With a 1080x1920
                // container the preview becomes 1080x960. The size is set on every call, before
                // shootStep is checked.
                1 -> {
                    captureState = 3
                    previewLayoutParams?.apply {
                        width = containerView.width
                    }
                    previewLayoutParams?.apply {
                        height = containerView.height / 2
                    }
                    // If shootStep holds a value that this grid has no branch for, only the size
                    // and these two controls change, and shootStep stays as it is.
                    findViewById<View>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                    findViewById<View>(R.id.home_camera_image_return).visibility = View.VISIBLE

                    // The first capture filled the top cell. The preview drops below it by half
                    // the height (960 in the example), so the next shot frames the bottom cell.
                    if (shootStep == 0) {
                        shootStep = 1
                        previewLayoutParams?.apply {
                            topMargin = containerView.height / 2
                        }
                        // imageContainer must be non-null here. A null from the safe call reaches
                        // a non-null cast and throws, which stops the rest of this layout pass.
                        Glide.with(this).load(imageSource).into(imageContainer?.findViewById<View>(R.id.home_camera_image_1) as ImageView)
                        findViewById<View>(R.id.home_camera_image_back).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_proportion).visibility = View.GONE
                        // switch stays visible between cells while the next shot is pending, and
                        // upload stays hidden until the grid is full.
                        findViewById<View>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<View>(R.id.home_camera_image_upload).visibility = View.GONE
                    } else if (shootStep == 1) {
                        // The second capture completes the grid. shootStep wraps to 0, and the
                        // capture controls and preview are hidden so only the finished collage and
                        // upload remain.
                        shootStep = 0
                        Glide.with(this).load(imageSource).into(imageContainer?.findViewById<View>(R.id.home_camera_image_2) as ImageView)
                        findViewById<View>(R.id.home_camera_image_back).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_switch).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_take_picture).visibility = View.GONE
                        findViewById<View>(R.id.ll_shuiyin).visibility = View.GONE
                        findViewById<View>(R.id.ll_weizhi).visibility = View.GONE
                        // home_camera_mark is hidden only on the final cell of a collage grid;
                        // single-photo mode does not touch it.
                        findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                        // Gravity and margin go back to the top cell so the next round starts
                        // where this one did. The size set above is left as is.
                        previewLayoutParams?.apply { gravity = Gravity.TOP }
                        previewLayoutParams?.apply { topMargin = 0 }
                    }
                }

                // A two-by-two grid filled row by row: top-left, top-right, bottom-left,
                // bottom-right. Each cell is half width and half height, so a 1080x1920 container
                // gives 540x960 cells.
                2 -> {
                    captureState = 3
                    previewLayoutParams?.apply {
                        width = containerView.width / 2
                    }
                    previewLayoutParams?.apply {
                        height = containerView.height / 2
                    }
                    findViewById<View>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                    findViewById<View>(R.id.home_camera_image_return).visibility = View.VISIBLE

                    if (shootStep == 0) {
                        shootStep = 1
                        // The preview stays at the top, so this step only moves it to the right
                        // column.
                        previewLayoutParams?.apply { gravity = Gravity.TOP or Gravity.END }
                        Glide.with(this).load(imageSource).into(imageContainer?.findViewById<View>(R.id.home_camera_image_11) as ImageView)
                        findViewById<View>(R.id.home_camera_image_back).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<View>(R.id.home_camera_image_upload).visibility = View.GONE
                    } else if (shootStep == 1) {
                        // The second cell is done. The preview moves to the lower-left cell:
                        // topMargin becomes h/2 (960) and alignment becomes START.
                        shootStep = 2
                        previewLayoutParams?.apply {
                            topMargin = containerView.height / 2
                        }
                        previewLayoutParams?.apply { gravity = Gravity.START }
                        Glide.with(this).load(imageSource).into(imageContainer?.findViewById<View>(R.id.home_camera_image_12) as ImageView)
                        findViewById<View>(R.id.home_camera_image_back).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<View>(R.id.home_camera_image_upload).visibility = View.GONE
                    } else if (shootStep == 2) {
                        // The third cell is done. The margin stays the same, and switching to END
                        // moves the preview to the lower-right cell.
                        shootStep = 3
                        previewLayoutParams?.apply {
                            topMargin = containerView.height / 2
                        }
                        previewLayoutParams?.apply { gravity = Gravity.END }
                        Glide.with(this).load(imageSource).into(imageContainer?.findViewById<View>(R.id.home_camera_image_13) as ImageView)
                        findViewById<View>(R.id.home_camera_image_back).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<View>(R.id.home_camera_image_upload).visibility = View.GONE
                    } else if (shootStep == 3) {
                        // The fourth photo completes the grid, and shootStep wraps to 0.
                        shootStep = 0
                        Glide.with(this).load(imageSource).into(imageContainer?.findViewById<View>(R.id.home_camera_image_14) as ImageView)
                        findViewById<View>(R.id.home_camera_image_back).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_switch).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_take_picture).visibility = View.GONE
                        findViewById<View>(R.id.ll_shuiyin).visibility = View.GONE
                        findViewById<View>(R.id.ll_weizhi).visibility = View.GONE
                        findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                        // Back to the top-left cell for the next round.
                        previewLayoutParams?.apply { gravity = Gravity.TOP or Gravity.START }
                        previewLayoutParams?.apply { topMargin = 0 }
                    }
                }

                // Two full-height columns side by side. The left cell is shot first, then the
                // preview moves to the right column. A 1080x1920 container gives 540x1920 cells.
                // This grid never sets a nonzero topMargin.
                3 -> {
                    captureState = 3
                    previewLayoutParams?.apply {
                        width = containerView.width / 2
                    }
                    previewLayoutParams?.apply {
                        height = containerView.height
                    }
                    findViewById<View>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                    findViewById<View>(R.id.home_camera_image_return).visibility = View.VISIBLE

                    if (shootStep == 0) {
                        shootStep = 1
                        // END moves the preview over the right column once the left photo is in
                        // image_7.
                        previewLayoutParams?.apply { gravity = Gravity.END }
                        Glide.with(this).load(imageSource).into(imageContainer?.findViewById<View>(R.id.home_camera_image_7) as ImageView)
                        findViewById<View>(R.id.home_camera_image_back).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<View>(R.id.home_camera_image_upload).visibility = View.GONE
                    } else if (shootStep == 1) {
                        // The right column is filled, so the grid is complete and shootStep goes
                        // back to 0.
                        shootStep = 0
                        Glide.with(this).load(imageSource).into(imageContainer?.findViewById<View>(R.id.home_camera_image_8) as ImageView)
                        findViewById<View>(R.id.home_camera_image_back).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_switch).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_take_picture).visibility = View.GONE
                        findViewById<View>(R.id.ll_shuiyin).visibility = View.GONE
                        findViewById<View>(R.id.ll_weizhi).visibility = View.GONE
                        findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                        // START returns the preview to the left column for the next round.
                        previewLayoutParams?.apply { gravity = Gravity.START }
                        previewLayoutParams?.apply { topMargin = 0 }
                    }
                }

                // Three full-width rows, each a third of the height. Integer division truncates: a
                // 1000-pixel container gives rows of 333 and margins of 333 and 666, leaving one
                // pixel below the last row.
                4 -> {
                    captureState = 3
                    previewLayoutParams?.apply {
                        width = containerView.width
                    }
                    previewLayoutParams?.apply {
                        height = containerView.height / 3
                    }
                    findViewById<View>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                    findViewById<View>(R.id.home_camera_image_return).visibility = View.VISIBLE

                    if (shootStep == 0) {
                        shootStep = 1
                        // The first row is filled, so the preview moves down one row.
                        previewLayoutParams?.apply {
                            topMargin = containerView.height / 3
                        }
                        Glide.with(this).load(imageSource).into(imageContainer?.findViewById<View>(R.id.home_camera_image_4) as ImageView)
                        findViewById<View>(R.id.home_camera_image_back).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<View>(R.id.home_camera_image_upload).visibility = View.GONE
                    } else if (shootStep == 1) {
                        shootStep = 2
                        // The third row starts at (h/3)*2, built from the truncated third so it
                        // lines up with the row height. A height of 1920 gives margins of 640 and
                        // 1280.
                        previewLayoutParams?.apply { topMargin = (containerView.height / 3) * 2 }
                        Glide.with(this).load(imageSource).into(imageContainer?.findViewById<View>(R.id.home_camera_image_5) as ImageView)
                        findViewById<View>(R.id.home_camera_image_back).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<View>(R.id.home_camera_image_upload).visibility = View.GONE
                        previewLayoutParams?.apply { gravity = Gravity.START }
                    } else if (shootStep == 2) {
                        // The third row fills the grid. shootStep wraps, and the preview goes back
                        // to the top row.
                        shootStep = 0
                        Glide.with(this).load(imageSource).into(imageContainer?.findViewById<View>(R.id.home_camera_image_6) as ImageView)
                        findViewById<View>(R.id.home_camera_image_back).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_switch).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_take_picture).visibility = View.GONE
                        findViewById<View>(R.id.ll_shuiyin).visibility = View.GONE
                        findViewById<View>(R.id.ll_weizhi).visibility = View.GONE
                        findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                        previewLayoutParams?.apply { gravity = Gravity.TOP }
                        previewLayoutParams?.apply { topMargin = 0 }
                    }
                }

                // Three cells: a full-width top half, then two half-width cells in the bottom
                // half. Unlike the other grids, no size is set before the step check. Each step
                // sets its own size and reassigns previewLayoutParams to the PreviewView.
                5 -> {
                    captureState = 3
                    findViewById<View>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                    findViewById<View>(R.id.home_camera_image_return).visibility = View.VISIBLE

                    if (shootStep == 0) {
                        // After the top cell, the preview shrinks to half width and half height,
                        // 540x960 for a 1080x1920 container.
                        previewLayoutParams?.apply {
                            width = containerView.width / 2
                        }
                        previewLayoutParams?.apply {
                            height = containerView.height / 2
                        }
                        // The updated params are assigned to the PreviewView here, before the
                        // gravity and margin below change on the same object.
                        findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = previewLayoutParams

                        shootStep = 1
                        // START plus a half-height margin put the preview over the lower-left
                        // cell.
                        previewLayoutParams?.apply { gravity = Gravity.START }
                        previewLayoutParams?.apply {
                            topMargin = containerView.height / 2
                        }
                        Glide.with(this).load(imageSource).into(imageContainer?.findViewById<View>(R.id.home_camera_image_21) as ImageView)
                        findViewById<View>(R.id.home_camera_image_back).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<View>(R.id.home_camera_image_upload).visibility = View.GONE
                    } else if (shootStep == 1) {
                        // The same half size is applied and reassigned again. This step then moves
                        // the preview to the lower-right cell with END and the same margin.
                        previewLayoutParams?.apply {
                            width = containerView.width / 2
                        }
                        previewLayoutParams?.apply {
                            height = containerView.height / 2
                        }
                        findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = previewLayoutParams

                        shootStep = 2
                        previewLayoutParams?.apply { gravity = Gravity.END }
                        previewLayoutParams?.apply {
                            topMargin = containerView.height / 2
                        }
                        Glide.with(this).load(imageSource).into(imageContainer?.findViewById<View>(R.id.home_camera_image_22) as ImageView)
                        findViewById<View>(R.id.home_camera_image_back).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<View>(R.id.home_camera_image_upload).visibility = View.GONE
                    } else if (shootStep == 2) {
                        // The lower-right photo completes the grid.
                        shootStep = 0
                        Glide.with(this).load(imageSource).into(imageContainer?.findViewById<View>(R.id.home_camera_image_23) as ImageView)
                        findViewById<View>(R.id.home_camera_image_back).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_switch).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_take_picture).visibility = View.GONE
                        findViewById<View>(R.id.ll_shuiyin).visibility = View.GONE
                        findViewById<View>(R.id.ll_weizhi).visibility = View.GONE
                        findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                        previewLayoutParams?.apply { gravity = Gravity.TOP }
                        previewLayoutParams?.apply { topMargin = 0 }

                        // The preview is resized to the full-width, half-height top strip and
                        // reassigned. The params then match the first cell of this grid when the
                        // next round begins.
                        previewLayoutParams?.apply {
                            width = containerView.width
                        }
                        previewLayoutParams?.apply {
                            height = containerView.height / 2
                        }
                        findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = previewLayoutParams
                    }
                }

                // Two columns by three rows, filled left to right and then top to bottom, into
                // image_31 through image_36. Cells are half width and a third of the height:
                // 540x640 for 1080x1920.
                6 -> {
                    captureState = 3
                    previewLayoutParams?.apply {
                        width = containerView.width / 2
                    }
                    previewLayoutParams?.apply {
                        height = containerView.height / 3
                    }
                    findViewById<View>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                    findViewById<View>(R.id.home_camera_image_return).visibility = View.VISIBLE

                    if (shootStep == 0) {
                        shootStep = 1
                        // After the top-left cell, the preview moves to the top-right cell.
                        // topMargin is not changed at this step.
                        previewLayoutParams?.apply { gravity = Gravity.TOP or Gravity.END }
                        Glide.with(this).load(imageSource).into(imageContainer?.findViewById<View>(R.id.home_camera_image_31) as ImageView)
                        findViewById<View>(R.id.home_camera_image_back).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<View>(R.id.home_camera_image_upload).visibility = View.GONE
                    } else if (shootStep == 1) {
                        // Row two, left cell: margin h/3 (640 in the example).
                        shootStep = 2
                        previewLayoutParams?.apply {
                            topMargin = containerView.height / 3
                        }
                        previewLayoutParams?.apply { gravity = Gravity.START }
                        Glide.with(this).load(imageSource).into(imageContainer?.findViewById<View>(R.id.home_camera_image_32) as ImageView)
                        findViewById<View>(R.id.home_camera_image_back).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<View>(R.id.home_camera_image_upload).visibility = View.GONE
                    } else if (shootStep == 2) {
                        // Row two, right cell: the margin stays h/3 and gravity switches to END.
                        shootStep = 3
                        previewLayoutParams?.apply {
                            topMargin = containerView.height / 3
                        }
                        previewLayoutParams?.apply { gravity = Gravity.END }
                        Glide.with(this).load(imageSource).into(imageContainer?.findViewById<View>(R.id.home_camera_image_33) as ImageView)
                        findViewById<View>(R.id.home_camera_image_back).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<View>(R.id.home_camera_image_upload).visibility = View.GONE
                    } else if (shootStep == 3) {
                        // Row three, left cell: margin (h/3)*2 (1280 in the example).
                        shootStep = 4
                        previewLayoutParams?.apply { topMargin = (containerView.height / 3) * 2 }
                        previewLayoutParams?.apply { gravity = Gravity.START }
                        Glide.with(this).load(imageSource).into(imageContainer?.findViewById<View>(R.id.home_camera_image_34) as ImageView)
                        findViewById<View>(R.id.home_camera_image_back).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<View>(R.id.home_camera_image_upload).visibility = View.GONE
                    } else if (shootStep == 4) {
                        // Row three, right cell: the same margin with END alignment.
                        shootStep = 5
                        previewLayoutParams?.apply { topMargin = (containerView.height / 3) * 2 }
                        previewLayoutParams?.apply { gravity = Gravity.END }
                        Glide.with(this).load(imageSource).into(imageContainer?.findViewById<View>(R.id.home_camera_image_35) as ImageView)
                        findViewById<View>(R.id.home_camera_image_back).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                        findViewById<View>(R.id.home_camera_image_upload).visibility = View.GONE
                    } else if (shootStep == 5) {
                        // The sixth photo completes the grid, and shootStep wraps to 0.
                        shootStep = 0
                        Glide.with(this).load(imageSource).into(imageContainer?.findViewById<View>(R.id.home_camera_image_36) as ImageView)
                        findViewById<View>(R.id.home_camera_image_back).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_switch).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_take_picture).visibility = View.GONE
                        findViewById<View>(R.id.ll_shuiyin).visibility = View.GONE
                        findViewById<View>(R.id.ll_weizhi).visibility = View.GONE
                        findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                        findViewById<View>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                        // Back to the top-left cell for the next round.
                        previewLayoutParams?.apply { gravity = Gravity.TOP or Gravity.START }
                        previewLayoutParams?.apply { topMargin = 0 }
                    }
                }
            }
        }
    }
}
