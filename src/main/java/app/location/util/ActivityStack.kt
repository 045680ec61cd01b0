package app.location.util

import android.app.Activity

/** The activities that are open, oldest first. */
class ActivityStack private constructor() {

    val activities: MutableList<Activity> = mutableListOf()

    companion object {
        val instance = ActivityStack()
    }
}
