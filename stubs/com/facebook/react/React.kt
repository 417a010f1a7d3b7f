// Stand-in for React Native's host API (the real runtime is native code that cannot load on the
// JVM): only the members this app calls. There is no JS engine; the host makes the React context
// and the packages' native modules, and passes the activity's lifecycle on to them.
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

interface ReactApplication {
  val reactHost: ReactHost
}

interface ReactPackage {
  fun createNativeModules(context: ReactApplicationContext): List<NativeModule>

  fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>>
}

/** What autolinking generates; no package is autolinked here. */
class PackageList(application: Application) {
  val packages: MutableList<ReactPackage> = mutableListOf()
}

object ReactNativeApplicationEntryPoint {
  var loaded = false
    private set

  @JvmStatic
  fun loadReactNative(context: Context) {
    // Only records that it ran, unlike React Native, where this call sets up native library
    // loading.
    loaded = true
  }
}

class ReactHost(private val context: Context, private val packages: List<ReactPackage>) {
  var appName: String? = null
    private set
  var currentReactContext: ReactApplicationContext? = null
    private set
  var modules: List<NativeModule> = emptyList()
    private set

  /** Loads the app: one React context, with the native modules of every package. */
  fun start(appName: String) {
    check(ReactNativeApplicationEntryPoint.loaded) { "loadReactNative was not called" }
    this.appName = appName
    if (currentReactContext != null) return
    val reactContext = ReactApplicationContext(context)
    modules = packages.flatMap { it.createNativeModules(reactContext) }
    currentReactContext = reactContext
  }

  fun onHostResume(activity: Activity) {
    currentReactContext?.onHostResume(activity)
  }

  fun onHostPause() {
    currentReactContext?.onHostPause()
  }

  fun onHostDestroy() {
    currentReactContext?.onHostDestroy()
    modules.forEach { it.invalidate() }
    modules = emptyList()
    currentReactContext = null
  }
}

abstract class ReactActivity : Activity() {
  protected abstract fun getMainComponentName(): String

  private val host get() = (application as ReactApplication).reactHost

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    host.start(getMainComponentName())
  }

  override fun onResume() {
    super.onResume()
    host.onHostResume(this)
  }

  override fun onPause() {
    host.onHostPause()
    super.onPause()
  }

  override fun onDestroy() {
    host.onHostDestroy()
    super.onDestroy()
  }
}
