// Stand-in for Umeng's MobclickAgent (com.umeng.umsdk:common): the served class fails bytecode
// verification under the desktop host (VerifyError in onEventObject), and there is no analytics
// server here. Events are written to the log.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {

    @JvmStatic
    fun onEvent(context: Context?, eventId: String) {
        Log.d("MobclickAgent", "event $eventId")
    }
}
