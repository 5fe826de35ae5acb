/*
 * Shows a live countdown to a UTC end timestamp in a TextView and notifies a callback when time
 * runs out. The public startCountDown parses endDate, then either starts a one-second
 * CountDownTimer for the remaining milliseconds or reports completion at once if the date is past
 * or can't be parsed. Each tick formats the remaining days, hours, minutes and seconds, optionally
 * inside a prefix format string. The context is held weakly and checked before the callback fires,
 * and cancelTimer stops a running timer.
 */
package com.mingle.twine.utils

import android.content.Context
import android.os.CountDownTimer
import android.text.format.DateUtils
import android.widget.TextView
import com.mingle.DutchCupid.R
import java.lang.ref.WeakReference
import java.util.Date

class TextCountDownHelper(
    private val wrContext: WeakReference<Context>,
    private val endDate: String,

    private val callBack: CallBack,
    private val tvCountDown: TextView?,
    private val prefixString: String? = null
) {
    interface CallBack {
        fun onCountDownFinished()
    }

    /**
     * Only one timer runs at a time, because starting again cancels the previous one.
     */
    private var timer: CountDownTimer? = null

    /**
     * The callback is skipped once the context has been collected.
     */
    private fun notifyCallback() {
        if (wrContext.get() != null) {
            callBack.onCountDownFinished()
        }
    }

    private fun formatCountDown(context: Context, millisInFuture: Long): String {
        // Negative remaining time shows as all zeros. 90,061,000 ms gives 1 day, 1 hour, 1 minute
        // and 1 second.
        val days = if (millisInFuture < 0) 0L else millisInFuture / (DateUtils.DAY_IN_MILLIS)
        val hours =
            if (millisInFuture < 0) 0L else (millisInFuture / (DateUtils.HOUR_IN_MILLIS)) % 24
        val minutes =
            if (millisInFuture < 0) 0L else (millisInFuture / (DateUtils.MINUTE_IN_MILLIS)) % 60

        val seconds =
            if (millisInFuture < 0) 0L else (millisInFuture / (DateUtils.SECOND_IN_MILLIS)) % 60

        val daysString = days.toString()
        val hoursString = if (hours < 10) {
            String.format(context.getString(R.string.tw_time_holder), hours)
        } else {
            hours.toString()
        }
        val minutesString =
            if (minutes < 10) {
                String.format(context.getString(R.string.tw_time_holder), minutes)
            } else {
                minutes.toString()
            }

        val secondsString = if (seconds < 10) {
            String.format(context.getString(R.string.tw_time_holder), seconds)
        } else {
            seconds.toString()
        }
        // Days appear only when at least one whole day remains; otherwise the short format without
        // days is used.
        if (days > 0) {
            return context.getString(
                R.string.tw_time_count_down,
                daysString,
                hoursString,
                minutesString,
                secondsString
            )
        } else {
            return context.getString(
                R.string.tw_time_count_down_short,
                hoursString,
                minutesString,
                secondsString
            )
        }
    }

    private fun startCountDown(millisInFuture: Long) {
        // The context is captured once here and reused on every tick; if it's already gone, no
        // timer starts.
        val context = wrContext.get() ?: return

        timer?.cancel()

        // The timer ticks every 1,000 ms, and any exception in onTick or onFinish cancels it.
        timer = object : CountDownTimer(millisInFuture, 1000) {
            override fun onFinish() {
                try {
                    notifyCallback()
                } catch (ex: Exception) {
                    cancel()
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                try {
                    val prefix = prefixString
                    // A non-empty prefix is used as a format string, with the countdown as its
                    // single argument.
                    if (prefix != null && prefix.isNotEmpty()) {
                        val countDownView = tvCountDown
                        countDownView?.also {
                            it.text = String.format(
                                prefix,
                                formatCountDown(context, millisUntilFinished)
                            )
                        }

                    } else {
                        tvCountDown?.also {
                            it.text = formatCountDown(context, millisUntilFinished)
                        }
                    }
                } catch (ex: Exception) {
                    cancel()
                }
            }
        }
        timer?.start()
    }

    fun cancelTimer() {
        timer?.cancel()
    }


    /**
     * endDate must parse through TwineDateTimeUtil.parseUtcTimestamp. An unparsable date, or one
     * that isn't in the future, fires the callback at once and starts no timer.
     */
    fun startCountDown() {
        val currentDate = Date()
        val date = TwineDateTimeUtil.parseUtcTimestamp(
            endDate
        )

        if (date != null) {
            val diffInMs = date.time - currentDate.time
            if (diffInMs > 0) {
                startCountDown(diffInMs)
            } else {
                notifyCallback()
            }
        } else {
            notifyCallback()
        }
    }
}
