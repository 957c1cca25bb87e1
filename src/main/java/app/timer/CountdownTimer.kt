/*
 * Wraps android.os.CountDownTimer so it can pause and resume: each tick saves the time left, and
 * start builds a fresh timer from that saved value. Listener callbacks are posted to the main
 * looper.
 */
package app.timer

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper

class CountdownTimer(private val initialMillis: Long, private val intervalMillis: Long) {

    private var remainingMillis: Long = 0
    private var countDownTimer: CountDownTimer? = null
    private val handler = Handler(Looper.getMainLooper())
    private var listener: TickListener? = null

    init {
        remainingMillis = initialMillis
    }

    /**
     * Only restores the saved time; a running timer keeps going until start or cancel.
     */
    fun reset() {
        remainingMillis = initialMillis
    }

    fun setListener(tickListener: TickListener) {
        listener = tickListener
    }

    /**
     * Cancels any running timer first so two never overlap; after a cancel with 7000 ms left,
     * start counts from 7000, not initialMillis.
     */
    fun start() {
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(remainingMillis, intervalMillis) {
            override fun onTick(millisUntilFinished: Long) {
                remainingMillis = millisUntilFinished
                listener?.let {
                    handler.post {
                        it.onTick(millisUntilFinished)
                    }
                }
            }

            override fun onFinish() {
                listener?.let {
                    handler.post {
                        it.onFinish()
                    }
                }
            }
        }.start()
    }

    fun cancel() {
        countDownTimer?.cancel()
    }

    fun getRemainingMillis(): Long {
        return remainingMillis
    }

    /**
     * Both callbacks have empty default bodies, so implementers override only what they need.
     */
    interface TickListener {
        fun onTick(millisUntilFinished: Long) {
            // 默认不做处理
        }

        fun onFinish() {
            // 默认不做处理
        }
    }

    open class TickListenerAdapter : TickListener
}
