/*
 * getInstance caches one SpHelper per name in a map guarded by that map's lock, so concurrent
 * callers with the same name get the same object. Entries are never removed.
 */
package app.location.util

import android.content.Context
import android.content.SharedPreferences
import com.appcore.base.App

/** A named SharedPreferences file, one instance per name. */
class SpHelper private constructor(name: String) {

    val preferences: SharedPreferences =
        App.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE)

    companion object {
        private val instances = HashMap<String, SpHelper>()

        @JvmStatic
        fun getInstance(name: String): SpHelper = synchronized(instances) {
            // getOrPut builds the helper only on the first request for a name.
            instances.getOrPut(name) { SpHelper(name) }
        }
    }
}
