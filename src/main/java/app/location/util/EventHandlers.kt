/*
 * Runs a one-method Action callback; the Void argument is ignored.
 */
package app.location.util

/**
 * 自己定义的函数式接口
 */
fun interface Action {
    fun perform()
}

fun performOnEvent(onEvent: Action, v: Void?) {
    onEvent.perform()
}
