/*
 * Bridges the platform screen-capture callback to JavaScript as DaVinciScreenshot events with a
 * null payload. JS subscriptions are counted through addListener and removeListeners. One callback
 * is registered on the current activity while the count is positive, the host is resumed and the
 * device runs API 34 or newer. Pause, destroy and invalidate unregister it.
 */
package com.telvivo.imagination

import android.app.Activity
import android.os.Build

import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.modules.core.DeviceEventManagerModule

class ScreenshotObserverModule(private val context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context), LifecycleEventListener {

    /**
     * Changed only inside UI-thread runnables, so the add and remove paths do not race each other.
     */
    private var listenerCount = 0
    private var callback: Activity.ScreenCaptureCallback? = null
    private var observedActivity: Activity? = null

    init {
        context.addLifecycleEventListener(this)
    }

    override fun getName(): String = "ScreenshotObserver"

    @ReactMethod
    fun addListener(eventName: String) {
        UiThreadUtil.runOnUiThread {
            listenerCount += 1
            startObserving()
        }
    }

    @ReactMethod
    fun removeListeners(count: Double) {
        UiThreadUtil.runOnUiThread {
            // Clamped at zero. With 2 listeners, removeListeners(1) leaves 1 and keeps observing,
            // while removeListeners(5) gives 0 and stops.
            listenerCount = (listenerCount - count.toInt()).coerceAtLeast(0)
            if (listenerCount == 0) {
                stopObserving()
            }
        }
    }

    private fun startObserving() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
        if (listenerCount == 0) return
        // Prevents a second registration. After a pause clears this field, onHostResume registers
        // again because listenerCount is kept.
        if (observedActivity != null) return

        val activity = context.currentActivity ?: return
        val screenCaptureCallback = Activity.ScreenCaptureCallback {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    .emit("DaVinciScreenshot", null)
        }
        activity.registerScreenCaptureCallback(activity.mainExecutor, screenCaptureCallback)
        callback = screenCaptureCallback
        observedActivity = activity
    }

    private fun stopObserving() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val screenCaptureCallback = callback
            val activity = observedActivity
            if (screenCaptureCallback != null && activity != null) {
                activity.unregisterScreenCaptureCallback(screenCaptureCallback)
            }
        }
        callback = null
        observedActivity = null
    }

    override fun onHostResume() {
        startObserving()
    }

    override fun onHostPause() {
        stopObserving()
    }

    override fun onHostDestroy() {
        stopObserving()
    }

    override fun invalidate() {
        // Removed first so that a later resume cannot restart observation after teardown.
        context.removeLifecycleEventListener(this)
        UiThreadUtil.runOnUiThread { stopObserving() }
        super.invalidate()
    }
}
