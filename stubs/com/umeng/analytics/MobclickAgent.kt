// Stand-in for Umeng's MobclickAgent (com.umeng.umsdk:common): the served class fails bytecode
// verification under the desktop host (VerifyError in onEventObject), and there is no analytics
// server here. Events are counted per id in memory and written to the log.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {

    private val counts = HashMap<String, Int>()

    @JvmStatic
    fun onEvent(context: Context?, eventId: String) {
        val count = synchronized(counts) {
            val next = (counts[eventId] ?: 0) + 1
            counts[eventId] = next
            next
        }
        Log.d("MobclickAgent", "event $eventId (#$count)")
    }
}
