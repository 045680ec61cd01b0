/*
 * Keeps string and boolean settings in MMKV's default instance, exposes that instance as
 * SharedPreferences, and reads the installed app's version name.
 */
package common.storage

import android.content.SharedPreferences
import com.appcore.base.App
import com.tencent.mmkv.MMKV

/** The app's settings, kept in MMKV's default instance. */
object KeyValueStore {

    /**
     * MMKV implements SharedPreferences, so the default instance is returned as it is each time.
     */
    val prefs: SharedPreferences get() = MMKV.defaultMMKV()

    fun get(key: String): String? = MMKV.defaultMMKV().decodeString(key)

    fun put(key: String, value: String) = MMKV.defaultMMKV().encode(key, value)

    fun put(key: String, value: Boolean) = MMKV.defaultMMKV().encode(key, value)

    fun getAppVersion(): String {
        val context = App.getAppContext()
        // PackageInfo.versionName may be null, and in that case an empty string is returned
        // instead.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
