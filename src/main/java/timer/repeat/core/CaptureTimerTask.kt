package timer.repeat.core

import java.util.TimerTask

/**
 * One run of the repeating timer: each run hands the next tick number to the timer's callback.
 */
class CaptureTimerTask(private val repeatTimer: RepeatTimer) : TimerTask() {

    private var tick = 0

    override fun run() {
        repeatTimer.callback?.onTick(tick++)
    }
}
