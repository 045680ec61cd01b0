package com.gallery.image.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hzdj.photo.syxjzt.R

/**
 * The picker's image grid. [checkedItems] holds the checked positions (the screen keeps at most
 * one); a tap on a cell's R.id.ll reaches the screen's child click listener.
 */
class ImageAdapter(private val mContext: Context, items: MutableList<ImageItem>) :
    BaseQuickAdapter<ImageItem, BaseViewHolder>(R.layout.adapter_image_picker, items) {
    val checkedItems = mutableMapOf<Int, Boolean>()
    val selectedItems = mutableListOf<ImageItem>()

    init {
        addChildClickViewIds(R.id.ll)
    }

    override fun convert(holder: BaseViewHolder, item: ImageItem) {
        Glide.with(mContext).load(item.url).into(holder.getView<ImageView>(R.id.iv_image))
        val checked = checkedItems[getItemPosition(item)] == true
        holder.setImageResource(R.id.iv_check, if (checked) R.drawable.select_mark_check else R.drawable.select_mark_out)
    }
}
