package com.torrenix.app.ui

/**
 * Callback that does nothing, for places requiring a () -> Unit.
 */
object NoOpSixAction : () -> Unit {
    override fun invoke() {
    }
}
