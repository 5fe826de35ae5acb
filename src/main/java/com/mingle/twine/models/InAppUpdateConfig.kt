/*
 * Decides when an available app update should be offered as a flexible or an immediate update,
 * based on how long the update has been available and how many times each kind has been shown.
 * Config holds all the state and is changed in place. The caller checks isFlexibleDue or
 * isImmediateDue, then calls the matching increment method, which raises the count and moves
 * nextShowTimeMillis forward. The caller then has to save Config itself. Debug builds get the
 * nested subclass, which applies the same rules in minutes instead of days.
 */
package com.mingle.twine.models

import com.mingle.twine.BuildConfig
import java.util.Calendar
import java.util.concurrent.TimeUnit

open class InAppUpdateConfig(val config: Config) {

    companion object {
        /**
         * Debug builds get the minutes-based subclass so the schedule can be checked within
         * minutes; release builds get the day-based base class.
         */
        fun create(config: Config): InAppUpdateConfig{
            if (BuildConfig.DEBUG){
                return InAppUpdateConfigTestImpl(config)
            }
            return InAppUpdateConfig(config)
        }
    }

    /**
     * True once a flexible flow has been started at least once; the resume path uses it to restart
     * a flow even when it is not due.
     */
    fun shouldShowFlexible(): Boolean {
        return config.flexibleVisibleCount > 0
    }

    fun shouldShowImmediate(): Boolean {
        return config.immediateVisibleCount > 0
    }

    /**
     * The count must be raised before scheduleNextShow runs, because the delay is derived from the
     * new count.
     */
    fun incrementFlexibleCount(){
        config.flexibleVisibleCount += 1
        scheduleNextShow()
    }

    fun incrementImmediateCount(){
        config.immediateVisibleCount += 1
        scheduleNextShow()
    }

    /**
     * Flexible update is due from 7 up to (not including) 21 days after the update became available,
     * the first time or once the next show time has passed
     */
    open fun isFlexibleDue(): Boolean{
        val now = System.currentTimeMillis()
        val diffDays = TimeUnit.MILLISECONDS.toDays(now - config.inAppUpdateAvailableTimeMillis)
        // The age is computed before this guard, but a time of zero or less means no available
        // time was recorded, so neither kind is due. Example: available 10 days ago with a
        // flexible count of 0 gives true; with a count of 1 and nextShowTimeMillis still in the
        // future it gives false.
        if (config.inAppUpdateAvailableTimeMillis <= 0) return false
        //next show time
        return (7L <= diffDays && diffDays < 21L)
                && (config.flexibleVisibleCount == 0 || now > config.nextShowTimeMillis)
    }

    /**
     * Show immediate update if more 21 day
     */
    open fun isImmediateDue(): Boolean{
        val now = System.currentTimeMillis()
        val diffDays = TimeUnit.MILLISECONDS.toDays(now - config.inAppUpdateAvailableTimeMillis)
        if (config.inAppUpdateAvailableTimeMillis <= 0) return false
        // There is no upper bound, so once 21 days have passed the immediate update stays due each
        // time nextShowTimeMillis has passed. The flexible window ends before 21 days, so the two
        // checks are never both true.
        return diffDays >= 21L
                && (config.immediateVisibleCount == 0 || now > config.nextShowTimeMillis)
    }

    /**
     * Sets the next show time: 1 day after the first show, then (count - 1) * 2 days
     */
    protected open fun scheduleNextShow(){
        // The count used is chosen by the update's age, not by which increment method was called.
        // Example: at 25 days with an immediate count of 3, the delay is (3 - 1) * 2 = 4 days. At
        // 10 days with a flexible count of 1, the delay is 1 day. If the chosen count is 0,
        // nextShowTimeMillis is left unchanged.
        if (config.immediateVisibleCount > 0 || config.flexibleVisibleCount > 0) {
            val now = System.currentTimeMillis()
            val diffDays =
                TimeUnit.MILLISECONDS.toDays(now - config.inAppUpdateAvailableTimeMillis)
            //Use the immediate count once the update is 21 days old
            val count = if (diffDays >= 21L) {
                config.immediateVisibleCount
            }else{
                config.flexibleVisibleCount
            }
            if (count > 0) {
                val extraDays = if (count == 1){
                    1
                }else{
                    (count - 1) * 2
                }
                val ca = Calendar.getInstance()
                ca.timeInMillis = now
                // Calendar adds whole calendar days in the default time zone, so across a
                // daylight-saving change the step can differ from an exact multiple of 24 hours.
                ca.add(Calendar.DAY_OF_MONTH, extraDays)
                config.nextShowTimeMillis = ca.timeInMillis
            }
        }
    }

    /**
     * InAppUpdateManager stores this as JSON through Gson. A nextShowTimeMillis of 0 means no show
     * has been scheduled, and both counts start at zero.
     */
    class Config(
        val inAppUpdateAvailableTimeMillis: Long
    ) {
        var nextShowTimeMillis = 0L

        var flexibleVisibleCount = 0

        var immediateVisibleCount = 0
    }


    /**
     * The thresholds are 2 and 6 minutes instead of 7 and 21 days, and the re-show delay is in
     * minutes.
     */
    class InAppUpdateConfigTestImpl(config: Config): InAppUpdateConfig(config){
        /**
         * Same rules as the base class, measured in minutes instead of days
         */
        override fun isFlexibleDue(): Boolean {
            val now = System.currentTimeMillis()
            val diffDays = TimeUnit.MILLISECONDS.toMinutes(now - config.inAppUpdateAvailableTimeMillis)
            if (config.inAppUpdateAvailableTimeMillis <= 0) return false
            //next show time
            return (2L <= diffDays && diffDays < 6L)
                    && (config.flexibleVisibleCount == 0 || now > config.nextShowTimeMillis)
        }

        override fun isImmediateDue(): Boolean {
            val now = System.currentTimeMillis()
            val diffDays = TimeUnit.MILLISECONDS.toMinutes(now - config.inAppUpdateAvailableTimeMillis)
            if (config.inAppUpdateAvailableTimeMillis <= 0) return false
            return diffDays >= 6L
                    && (config.immediateVisibleCount == 0 || now > config.nextShowTimeMillis)
        }

        /**
         * Same count choice and formula as the base class. Example: at 8 minutes with an immediate
         * count of 3, the next show is 4 minutes from now.
         */
        override fun scheduleNextShow() {
            if (config.immediateVisibleCount > 0 || config.flexibleVisibleCount > 0) {
                val now = System.currentTimeMillis()
                val diffDays =
                    TimeUnit.MILLISECONDS.toMinutes(now - config.inAppUpdateAvailableTimeMillis)
                //Use the immediate count once the update is 6 minutes old
                val count = if (diffDays >= 6L) {
                    config.immediateVisibleCount
                } else {
                    config.flexibleVisibleCount
                }
                if (count > 0) {
                    val extraMiu = if (count == 1) {
                        1
                    } else {
                        (count - 1) * 2
                    }
                    val ca = Calendar.getInstance()
                    ca.timeInMillis = now
                    ca.add(Calendar.MINUTE, extraMiu)
                    config.nextShowTimeMillis = ca.timeInMillis
                }
            }
        }

    }
}
