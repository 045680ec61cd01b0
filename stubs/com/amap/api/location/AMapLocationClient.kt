// Stands in for AMap's location SDK client (com.amap.api.location.AMapLocationClient), which needs
// AMap's own servers. This one answers from Android's own LocationManager (newest last-known fix of
// the enabled providers) and, when the option asks for an address, Android's Geocoder. The result
// is delivered on the main thread, once per startLocation(); errorCode is not 0 when there is no fix.
package com.amap.api.location

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

class AMapLocationClient(context: Context) {

    private val context: Context = context.applicationContext ?: context
    private val mainHandler = Handler(Looper.getMainLooper())
    /** Turns a fix into an address; one per client, so the host can answer for it. */
    val geocoder = Geocoder(this.context)
    private var listener: AMapLocationListener? = null
    private var option = AMapLocationClientOption()

    @Volatile
    private var started = false

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    fun setLocationOption(option: AMapLocationClientOption) {
        this.option = option
    }

    fun startLocation() {
        started = true
        Thread { deliver(locate()) }.start()
    }

    fun stopLocation() {
        started = false
    }

    private fun deliver(result: AMapLocation) {
        mainHandler.post { if (started) listener?.onLocationChanged(result) }
    }

    private fun locate(): AMapLocation {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var fix: Location? = null
        try {
            for (provider in manager.getProviders(true)) {
                val last = manager.getLastKnownLocation(provider) ?: continue
                if (fix == null || last.time > fix.time) fix = last
            }
        } catch (e: SecurityException) {
            return AMapLocation.failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION)
        }
        if (fix == null) return AMapLocation.failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION)

        val location = AMapLocation(fix)
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                @Suppress("DEPRECATION")
                val address = geocoder.getFromLocation(fix.latitude, fix.longitude, 1)?.firstOrNull()
                if (address != null) {
                    location.province = address.adminArea
                    location.city = address.locality ?: address.subAdminArea ?: address.adminArea
                    location.district = address.subLocality
                    location.poiName = address.featureName
                    location.aoiName = address.thoroughfare ?: address.featureName
                    // Android has no administrative area code: the postal code, else the country code.
                    location.adCode = address.postalCode ?: address.countryCode
                }
            } catch (e: Exception) {
                // no address: the fix is still reported, without area fields
            }
        }
        return location
    }
}
