package com.gallery.image.adapter

/** One picker cell: an image file's path ([url]) and its kind ([type], 1 = a local image). */
data class ImageItem(val url: String, val type: Int)
