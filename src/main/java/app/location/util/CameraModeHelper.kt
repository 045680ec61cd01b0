package app.location.util

/**
 * Click actions that run through ClickUtil.handleClick.
 */
object CameraModeHelper {

    interface OnResetListener : Action {
        fun onReset()

        override fun perform() = onReset()
    }
}
