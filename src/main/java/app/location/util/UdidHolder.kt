package app.location.util

import java.util.UUID

/** The device id sent with feedback: made once, kept under "KEY_UDID" in the "Utils" preferences. */
object UdidHolder {

    /** The id in use, once read back or created. */
    @Volatile
    var udid: String? = null

    /** Makes a new id starting with [prefix], stores it and returns it. */
    fun createUdid(prefix: String): String {
        val id = prefix + UUID.randomUUID().toString().replace("-", "")
        SpHelper.getInstance("Utils").preferences.edit().putString("KEY_UDID", id).apply()
        udid = id
        return id
    }
}
