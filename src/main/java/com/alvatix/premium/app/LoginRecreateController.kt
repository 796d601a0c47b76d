/*
 * Recreates an activity once after a login result, on its next resume, unless the activity handles
 * the change itself. onLoginResult stores the result, hooks the app's top activity and starts
 * observing this activity. onResume then calls handleRecreate, which runs only once. While hooked,
 * the top activity's callback records the task's activity count, and when that activity is
 * destroyed the hooks move to whichever activity is on top next.
 */
package com.alvatix.premium.app

import android.app.ActivityManager
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v7.app.AppCompatActivity
import android.util.Log
import callback.ActivityCallback
import callback.ActivityCallbackHost
import com.alvatix.util.ProductionEnv
import com.wandoujia.base.utils.SystemUtil

class LoginRecreateController(private val activity: AppCompatActivity) : LifecycleObserver {
    private var loggedIn = false
    private var intent: Intent? = null
    /**
     * Stays -1 until the first callback, and is set to 0 when counting throws.
     */
    private var activityCount = -1
    private var handled = false

    private val lifecycleObserver: LifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            // Moves the hooks to the activity that is now on top, so they follow the top of the
            // stack.
            registerHooks()
        }
    }

    private val activityCallback: ActivityCallback = object : ActivityCallback {
        override fun onCallback() {
            var size = 0
            try {
                size = countActivities()
            } catch (e: Exception) {
                ProductionEnv.throwExceptForDebugging(e)
            }

            activityCount = size
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        handleRecreate(true)
    }

    private fun handleRecreate(recreate: Boolean) {
        // Single-use: after the first run, later resumes and login results never trigger another
        // recreate.
        if (handled) {
            return
        }
        handled = true

        activity.lifecycle.removeObserver(this)
        if (activity is IRecreateHandler) {
            // A true return means the activity dealt with the login change itself, so recreate()
            // is skipped.
            if (activity.handleRecreate(loggedIn, intent, recreate)) {
                Log.d("LoginRecreateController", "" + activity.javaClass.simpleName + " handleRecreate-" + activity.hashCode())
                return
            }
        }

        Log.d("LoginRecreateController", "" + activity.javaClass.simpleName + " ReCreate-" + activity.hashCode())
        activity.recreate()
    }

    fun onLoginResult(loggedIn: Boolean, intent: Intent?) {
        this.loggedIn = loggedIn
        this.intent = intent
        registerHooks()
        // The change is applied when this activity is next resumed (at once if it is resumed now).
        activity.lifecycle.addObserver(this)
    }

    private fun registerHooks() {
        if (!SystemUtil.isActivityValid(activity)) {
            return
        }

        val top = PhoenixApplication.getTopActivity()
        if (top is ActivityCallbackHost) {
            top.setActivityCallback(activityCallback)
        }

        if (top is AppCompatActivity) {
            // Removing before adding keeps a single registration of the shared observer on that
            // activity.
            top.lifecycle.removeObserver(lifecycleObserver)
            top.lifecycle.addObserver(lifecycleObserver)
        }
    }

    // Number of activities in the app's current task.
    private fun countActivities(): Int {
        val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // API 23 and up read the count from appTasks, and older versions use getRunningTasks(1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val tasks = am.appTasks
            return tasks[0].taskInfo.numActivities
        } else {
            val tasks = am.getRunningTasks(1)
            return tasks[0].numActivities
        }
    }

    companion object
}
