package app.location.util

import android.app.Activity

/** The activities that are open, oldest first. */
class ActivityStack private constructor() {

    val activities: MutableList<Activity> = mutableListOf()

    object Holder {
        val instance = ActivityStack()
    }

    companion object {
        val instance: ActivityStack get() = Holder.instance
    }
}
