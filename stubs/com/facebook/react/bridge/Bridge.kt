// Stand-in for React Native's bridge API (see com/facebook/react/React.kt). With no JS engine,
// calls made on a JS module are kept in jsCalls, where a run can read them.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import java.lang.reflect.Proxy

interface NativeModule {
  fun getName(): String

  fun invalidate() {}
}

interface LifecycleEventListener {
  fun onHostResume()

  fun onHostPause()

  fun onHostDestroy()
}

annotation class ReactMethod

/**
 * Keeps no reference to the context, unlike React Native, whose base class returns it from
 * getReactApplicationContext.
 */
abstract class ReactContextBaseJavaModule(context: ReactApplicationContext) : NativeModule

object UiThreadUtil {
  @JvmStatic
  fun runOnUiThread(runnable: Runnable) {
    Handler(Looper.getMainLooper()).post(runnable)
  }
}

class ReactApplicationContext(context: Context) : ContextWrapper(context) {
  private val listeners = mutableListOf<LifecycleEventListener>()
  val jsCalls = mutableListOf<List<Any?>>()
  var currentActivity: Activity? = null
    private set

  fun addLifecycleEventListener(listener: LifecycleEventListener) {
    listeners.add(listener)
  }

  fun removeLifecycleEventListener(listener: LifecycleEventListener) {
    listeners.remove(listener)
  }

  fun onHostResume(activity: Activity) {
    currentActivity = activity
    listeners.toList().forEach { it.onHostResume() }
  }

  fun onHostPause() {
    listeners.toList().forEach { it.onHostPause() }
  }

  fun onHostDestroy() {
    listeners.toList().forEach { it.onHostDestroy() }
    currentActivity = null
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> getJSModule(type: Class<T>): T =
    Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
      jsCalls.add(listOf(method.name) + args.orEmpty())
      null
    } as T
}
