/*
 * Empty singleton object in the scheduler package with no members declared.
 */
package com.mingle.global.utils.rx.scheduler

object SchedulerUtils
