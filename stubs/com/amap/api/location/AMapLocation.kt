// Stands in for AMap's AMapLocation (see AMapLocationClient.kt): a fix with its address fields.
package com.amap.api.location

import android.location.Location

class AMapLocation(fix: Location) : Location(fix) {

    /** 0 for a fix; otherwise why there is none. */
    var errorCode: Int = 0
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var poiName: String? = null
    var aoiName: String? = null
    var adCode: String? = null

    override fun toString(): String =
        "AMapLocation(errorCode=$errorCode, province=$province, city=$city, district=$district, " +
            "poiName=$poiName, aoiName=$aoiName, adCode=$adCode, latitude=$latitude, longitude=$longitude)"

    companion object {
        const val ERROR_CODE_FAILURE_LOCATION = 4
        const val ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12

        fun failure(code: Int) = AMapLocation(Location("lbs")).apply { errorCode = code }
    }
}
