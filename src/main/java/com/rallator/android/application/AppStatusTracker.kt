/*
 * Lifecycle callback that hands each created activity to ActivityStackManager.pushActivity and
 * each destroyed one to finishActivity, and remembers the last resumed activity; the other
 * callbacks do nothing.
 */
package com.rallator.android.application

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.rallator.android.util.ActivityStackManager

class AppStatusTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Set only on resume and never cleared, so it can refer to a paused or destroyed activity;
     * reading it before the first resume throws.
     */
    lateinit var activity: Activity
        private set

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ActivityStackManager.pushActivity(activity)
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        this.activity = activity
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        ActivityStackManager.finishActivity(activity)
    }
}
