package com.pelnevia.fgvbcx.peeres

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.gallery.image.adapter.ImageAdapter
import com.gallery.image.adapter.ImageItem
import com.hzdj.photo.syxjzt.R
import com.jakewharton.rxbinding.view.RxView
import app.common.util.TranslucentStatusBarUtil
import app.permission.helper.PermissionRequester
import com.dranevex.ui.base.BaseActivity
import common.util.ToastUtils
import rx.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit
import app.location.util.Action
import app.location.util.performOnEvent

/**
 * Shows the device's stored images in a four-column grid, lets the user check at most one of them,
 * and hands the chosen file path back to the caller when the confirm button is tapped.
 */
class ImagePickerActivity : BaseActivity() {
    val items = mutableListOf<ImageItem>()
    /**
     * Holds at most one entry at a time, keyed by adapter position, because every click clears it
     * before setting the new entry; whether the clicked position is a key here decides between
     * unchecking and checking.
     */
    var checkedStates = mutableMapOf<Int, Boolean>()
    lateinit var adapter: ImageAdapter
    /**
     * Kept in step with checkedStates, so it holds zero or one path, and only the first element is
     * ever returned.
     */
    val selectedUrls = mutableListOf<String>()
    override fun getLayoutId(): Int = R.layout.activity_imag_picker

    override fun initData(savedInstanceState: Bundle?) {
        PermissionRequester.show(this, findViewById<FrameLayout>(R.id.fl_container))
        TranslucentStatusBarUtil.adjustTopBar(this, findViewById<LinearLayout>(R.id.rl))
        if (TranslucentStatusBarUtil.isMiui()) {
            TranslucentStatusBarUtil.setMiuiDark(window, true); TranslucentStatusBarUtil.setStatusColor(
                window,
                Color.TRANSPARENT,
                0f
            )
        } else if (TranslucentStatusBarUtil.isFlyme()) {
            TranslucentStatusBarUtil.setFlymeDark(window, true); TranslucentStatusBarUtil.setStatusColor(
                window,
                Color.TRANSPARENT,
                0f
            )
        } else {
            TranslucentStatusBarUtil.setMArgbDark(window, true); TranslucentStatusBarUtil.setStatusColor(
                window,
                Color.TRANSPARENT,
                0f
            )
        }
        // 设置布局管理器
        val layoutManager =
            androidx.recyclerview.widget.GridLayoutManager(this, 4) // 每行显示4列
        layoutManager.orientation = androidx.recyclerview.widget.LinearLayoutManager.VERTICAL
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv).layoutManager =
            layoutManager
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv).itemAnimator = null
        adapter = ImageAdapter(this, items)
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv).adapter = adapter
        // Runs after the adapter is attached, so the isInitialized check inside loadLocalImages
        // passes and the grid is refreshed once the shared items list is filled.
        loadLocalImages(this)
        //设置span大小
        adapter.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            // The library hands in the view type, which is the same for every cell, so each cell
            // spans one column of the 4-column grid.
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
                when (viewType) {
                    1 -> return 1
                    2 -> return 3
                    else -> return 1
                }
            }
        })
        adapter.setOnItemChildClickListener { clickedAdapter, view, position ->
            val bean = clickedAdapter.data[position] as ImageItem
            if (view.id == R.id.ll) {
                // Tapping the already checked cell unchecks it, and since it was the only checked
                // cell, redrawing that one position is enough.
                if (checkedStates.containsKey(position)) {
                    checkedStates.clear()
                    adapter.checkedItems.clear()
                    adapter.selectedItems.clear()
                    selectedUrls.clear()
                    clickedAdapter.notifyItemChanged(position)
                } else {
                    // Checking a new cell first wipes the old choice, so the previously checked
                    // cell must redraw too; hence the full refresh. Example: with position 3
                    // checked, tapping 5 clears every map, marks 5, and notifyDataSetChanged
                    // redraws 3 as unchecked.
                    checkedStates.clear()
                    adapter.checkedItems.clear()
                    adapter.selectedItems.clear()
                    selectedUrls.clear()
                    checkedStates[position] = true
                    selectedUrls.add(bean.url)
                    adapter.checkedItems[position] = true
                    clickedAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private val REQUEST_CODE_SETTINGS = 1001
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only answers the settings screen opened with request code 1001; the access check is
        // repeated whatever result code came back.
        if (requestCode == REQUEST_CODE_SETTINGS) {
            // 无论用户做了什么，再次检查权限
            val hasAll = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                    Environment.isExternalStorageManager()

            if (hasAll) {
                // 权限已开启 → 加载图片
                loadLocalImages(this)
            } else {
                // 用户没有授予权限（或者没设置）
                ToastUtils.show("无法使用文件权限")

            }
        }
    }

    /**
     * Queries all external images with no projection, filter or sort order, keeps readable image
     * files, and fills items in reverse order; it returns the kept paths in query order, or null
     * when the cursor is null or has no rows.
     */
    fun loadLocalImages(context: Context): List<String>? {
        // Cleared before querying, so a reload replaces rather than appends.
        items.clear()
        // 要查询的媒体类型（外部图片）
        val mediaType = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val resolver: ContentResolver = context.getContentResolver()
        var cursor: Cursor? =
            resolver.query(mediaType, null, null, null, null)

        if (cursor != null && cursor.getCount() > 0) {
            val list = ArrayList<String>()
            while (cursor.moveToNext()) {
                // The file path comes from the DATA column; getColumnIndexOrThrow throws if the
                // provider lacks that column.
                var imagePath: String =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                /**获取扩展名  */
                var extension: String =
                    imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length).lowercase()
                // The extension is the text after the last dot, lowercased; "/a/B.JPG" gives "jpg"
                // and is kept. A path with no dot yields the whole path, which matches none of the
                // four and is skipped.
                when (extension) {
                    "jpg", "png", "jpeg", "bmp" -> {}
                    else ->
                        continue

                }
                // 文件不存在则跳过
                if (!File(imagePath).exists()) continue;
                list.add(imagePath)
            }
            cursor.close()
            // The displayed order is the reverse of the order the provider returned, while the
            // returned list keeps the original order.
            list.reversed().forEach {
                items.add(ImageItem(it, 1))
            }
            // ⭐刷新 RecyclerView

            if (::adapter.isInitialized) {
                adapter.notifyDataSetChanged()
            }
            return list
        } else {
            // 空数据
            cursor?.close()
            return null
        }
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        val sureButton = findViewById<TextView>(R.id.tv_sure)
        val confirmAction = object : Action {
            override fun perform() {
                // The empty-selection check runs inside the block passed to
                // PermissionRequester.request, not directly on the click.
                PermissionRequester.request(this@ImagePickerActivity) {
                    if (selectedUrls.size > 0) {
                        val resultIntent = Intent()
                        // Stores the file path taken from the DATA column, not a content Uri,
                        // despite the extra's key.
                        resultIntent.putExtra("imageUri", selectedUrls[0]) // 返回选中的图片URL
                        // Callers must match this custom result code; it is not RESULT_OK.
                        setResult(0x2329, resultIntent) // 设置结果码和数据
                        finish()
                    } else {
                        ToastUtils.show("未选择照片")
                    }
                }
            }
        }
        // throttleFirst passes the first click and drops any further clicks within the next two
        // seconds, so a double tap cannot run the confirm action twice.
        RxView.clicks(sureButton).throttleFirst(2, TimeUnit.SECONDS,
            Schedulers.computation()
        ).subscribe { performOnEvent(confirmAction, it) }
    }
}
