/*
 * Holds the two states a repeating timer can be in: running or stopped.
 */
package timer.repeat.core

enum class TimerState { START, STOP }
