/*
 * Keeps a process-wide list of activities registered with pushActivity and finishes them one at a
 * time, all but one, or all, dropping each from the list once finished. The top activity comes
 * from the application's tracker, not from this list.
 */
package com.rallator.android.util

import android.app.Activity
import com.rallator.android.application.UmInfoApplication

/**
 * 管理栈中所有activity
 */
object ActivityStackManager {
    private val activityStack = ArrayList<Activity>()

    fun finishActivity(activity: Activity?) {
        activity?.let {
            activity.finish()
            activityStack.remove(activity)
        }
    }

    /**
     * 关闭除该activity入参的其他activity
     */
    fun finishOtherActivities(activity: Activity?) {
        // Iterator removal keeps the loop valid while the list shrinks; passing null finishes
        // every entry.
        val iterator = activityStack.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (activity != next) {
                next.finish()
                iterator.remove()
            }
        }
    }

    fun pushActivity(activity: Activity?) {
        activity?.let {
            activityStack.add(activity)
        }
    }

    val topActivity: Activity
        get() = UmInfoApplication.instance.tracker.activity

    /**
     * 关闭该栈中所有的activity
     */
    fun finishAllActivities() {
        val iterator = activityStack.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            next.finish()
            iterator.remove()
        }
    }
}
