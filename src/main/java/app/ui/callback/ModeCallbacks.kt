package app.ui.callback

/**
 * Mode-switch click actions that run through app.location.util.ClickUtil.handleClickAlt.
 */
object ModeCallbacks {

    interface Action : app.location.util.Action {
        fun start()

        override fun perform() = start()
    }
}
