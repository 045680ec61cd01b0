/*
 * Callback object whose invoke does nothing, for any () -> Unit slot.
 */
package com.torrenix.app.ui

object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
