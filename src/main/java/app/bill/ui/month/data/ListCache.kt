package app.bill.ui.month.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import common.storage.KeyValueStore

/**
 * Lists kept as JSON under a key of the app's key-value store (the month bills under
 * "billInfoList").
 */
class ListCache private constructor() {

    val gson = Gson()

    /** The list stored under [key], or null when nothing is stored. */
    inline fun <reified T> getList(key: String): MutableList<T>? {
        val json = KeyValueStore.get(key) ?: return null
        val type = TypeToken.getParameterized(ArrayList::class.java, T::class.java).type
        return gson.fromJson<ArrayList<T>>(json, type)
    }

    fun <T> putList(key: String, list: List<T>) {
        KeyValueStore.put(key, gson.toJson(list))
    }

    companion object {
        private val instance = ListCache()

        fun getInstance(): ListCache = instance
    }
}
