// Stands in for AMap's AMapLocationClientOption (see AMapLocationClient.kt): the settings of one request.
package com.amap.api.location

class AMapLocationClientOption {

    enum class AMapLocationMode { Hight_Accuracy }

    private var mode = AMapLocationMode.Hight_Accuracy
    private var once = false
    private var onceLatest = false
    private var needAddress = true
    private var timeOut = 30000L

    /** Whether a fix is looked up as an address (province, city, ...). */
    val isNeedAddress: Boolean get() = needAddress

    fun setLocationMode(mode: AMapLocationMode): AMapLocationClientOption = apply { this.mode = mode }

    fun setOnceLocation(once: Boolean): AMapLocationClientOption = apply { this.once = once }

    fun setOnceLocationLatest(latest: Boolean): AMapLocationClientOption = apply { onceLatest = latest }

    fun setNeedAddress(need: Boolean): AMapLocationClientOption = apply { needAddress = need }

    fun setHttpTimeOut(millis: Long): AMapLocationClientOption = apply { timeOut = millis }
}
