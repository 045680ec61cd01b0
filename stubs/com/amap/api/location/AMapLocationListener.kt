// Stands in for AMap's AMapLocationListener (see AMapLocationClient.kt).
package com.amap.api.location

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}
