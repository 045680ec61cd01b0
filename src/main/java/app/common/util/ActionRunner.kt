package app.common.util

/**
 * Click actions that run through app.location.util.ClickUtil.handleClickAlt.
 */
object ActionRunner {

    interface Action : app.location.util.Action {
        fun run()

        override fun perform() = run()
    }
}
