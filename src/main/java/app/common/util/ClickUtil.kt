package app.common.util

object ClickUtil {

    /** A click's action, run by the caller's click subscription. */
    fun interface OnClickEvent {
        fun onClick()
    }
}
