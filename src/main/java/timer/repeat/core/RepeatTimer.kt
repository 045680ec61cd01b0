package timer.repeat.core

import java.util.Timer

/**
 * A repeating shot timer: [timer] runs a CaptureTimerTask every [period] ms while [state] is START,
 * and each tick goes to [callback].
 */
class RepeatTimer(var period: Long) {

    var timer: Timer? = null

    var state: TimerState = TimerState.STOP

    var callback: Callback? = null

    interface Callback {
        /** [tick] counts from 0 since the timer started. */
        fun onTick(tick: Int)
    }
}
