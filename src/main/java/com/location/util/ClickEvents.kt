package com.location.util

object ClickEvents {

    /** A click's action, run by the caller's click subscription. */
    fun interface OnClickEvent {
        fun onEvent()
    }

    /** Runs the action for one emitted click; the click's value carries nothing. */
    fun handleEvent(onEvent: OnClickEvent, v: Void?) {
        onEvent.onEvent()
    }
}
