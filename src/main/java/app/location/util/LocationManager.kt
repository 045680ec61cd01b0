/*
 * Wraps a one-shot AMap location request in a lazily created singleton. The constructor builds the
 * client, attaches the listener and configures a single high-accuracy fix with address lookup and
 * a 10-second HTTP timeout. Each result is written into the one shared locationInfo object, which
 * is reused across requests, so fields from an earlier result stay set unless overwritten. The
 * optional callback receives that same object after each non-null result. The listener then stops
 * the client whether or not a result arrived.
 */
package app.location.util

import android.text.TextUtils
import android.util.Log
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.appcore.base.App
import com.appdata.bean.LocationInfo

class LocationManager private constructor() {

    /**
     * Created in init and also used by the listener to stop locating after each result.
     */
    lateinit var mLocationClient: AMapLocationClient

    /**
     * State 1 marks a usable fix and 0 a failed or code-less one; this instance is what callback
     * receives.
     */
    var locationInfo: LocationInfo = LocationInfo()

    /**
     * Called for every non-null result, failures with state 0 included.
     */
    var callback: Callback? = null

    lateinit var mLocationOption: AMapLocationClientOption

    // 定位监听器（回调函数）
    val locationListener: AMapLocationListener = AMapLocationListener { amapLocation: AMapLocation? ->
            if (amapLocation != null) {
                if (amapLocation.errorCode == 0) {
                    Log.e("123:", "province:" + amapLocation.province + "=city:" + amapLocation.city + "=district" + amapLocation.district)
                    Log.e("123:", "poiName:" + amapLocation.poiName + "=aoiName:" + amapLocation.aoiName)

                    Log.e("123:", "amapLocation:" + amapLocation)

                    // Without an administrative code the result counts as failed, but city, code
                    // and coordinates from an earlier success are left in place.
                    if (TextUtils.isEmpty(amapLocation.adCode)) {
                        locationInfo.state = 0
                    } else {
                        // Hong Kong and Macau get fixed codes and only city and coordinates are
                        // updated, so province, district and aoiName keep whatever values they had
                        // before.
                        if (amapLocation.city!!.contains("香港")) {
                            locationInfo.city = amapLocation.city
                            locationInfo.state = 1
                            locationInfo.code = "810000"
                            locationInfo.latitude = amapLocation.latitude
                            locationInfo.longitude = amapLocation.longitude
                        } else if (amapLocation.city!!.contains("澳门")) {
                            locationInfo.city = amapLocation.city
                            locationInfo.state = 1
                            locationInfo.code = "820000"
                            locationInfo.latitude = amapLocation.latitude
                            locationInfo.longitude = amapLocation.longitude
                        } else {
                            // Everywhere else the returned adCode itself becomes the code.
                            locationInfo.province = amapLocation.province
                            locationInfo.city = amapLocation.city
                            locationInfo.district = amapLocation.district
                            locationInfo.aoiName = amapLocation.aoiName
                            locationInfo.latitude = amapLocation.latitude
                            locationInfo.longitude = amapLocation.longitude
                            locationInfo.state = 1
                            locationInfo.code = amapLocation.adCode
                        }
                    }
                } else {
                    // A non-zero errorCode also sets state 0 without clearing the other fields.
                    locationInfo.state = 0
                }

                if (callback != null) {
                    callback!!.onLocationResult(locationInfo)
                }
            }

            // 关闭定位客户端
            mLocationClient.stopLocation()
        }


    /**
     * Receives the shared locationInfo, not a copy made for this result.
     */
    interface Callback {
        fun onLocationResult(info: LocationInfo)
    }

    companion object {
        /**
         * SYNCHRONIZED lazy init ensures the constructor, and so the client setup, runs once even
         * across threads.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LocationManager()
        }
    }


    init {
        mLocationClient = AMapLocationClient(App.getAppContext())
        mLocationClient.setLocationListener(locationListener)

        mLocationOption = AMapLocationClientOption()
        // 高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)

        // 只定位一次
        mLocationOption.setOnceLocation(true)
        // 返回最近精度最高的一次定位结果
        mLocationOption.setOnceLocationLatest(true)
        // Address lookup fills adCode, province, city, district and aoiName, which the listener
        // reads.
        mLocationOption.setNeedAddress(true)

        // 单位毫秒，请求超时时间
        mLocationOption.setHttpTimeOut(10000)

        mLocationClient.setLocationOption(mLocationOption)
    }

}
