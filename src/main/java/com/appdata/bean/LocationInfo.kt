package com.appdata.bean

/**
 * The last location result: state 1 when a place was found, 0 otherwise.
 */
class LocationInfo {
    var state: Int = 0
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var aoiName: String? = null
    var code: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
}
