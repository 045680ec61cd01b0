package com.torrenix.app.ui

/**
 * Same as NoOpSixAction: a () -> Unit whose invoke does nothing.
 */
object NoOpSevenAction : () -> Unit {
    override fun invoke() {
    }
}
