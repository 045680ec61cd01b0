package app.location.util

/**
 * 自己定义的函数式接口
 */
fun interface Action {
    fun perform()
}

/**
 * v is ignored; only the action runs.
 */
fun performOnEvent(onEvent: Action, v: Void?) {
    onEvent.perform()
}

/**
 * Same as performOnEvent.
 */
fun performOnEventVoid(onEvent: Action, v: Void?) {
    onEvent.perform()
}

/**
 * Runs a click's action; v is the click event, ignored.
 */
object ClickUtil {
    fun handleClick(onEvent: CameraModeHelper.OnResetListener, v: Void?) = performOnEvent(onEvent, v)

    fun handleClickAlt(onEvent: Action, v: Void?) = performOnEventVoid(onEvent, v)
}
