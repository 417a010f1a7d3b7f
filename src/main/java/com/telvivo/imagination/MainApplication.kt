/*
 * Boots the React Native host for the app. The host is built lazily from the autolinked package
 * list plus two locally added packages. onCreate starts the install-referrer lookup on a
 * background coroutine before loading React Native.
 */
package com.telvivo.imagination

import android.app.Application
import android.content.res.Configuration

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost

class MainApplication : Application(), ReactApplication {

  override val reactHost: ReactHost by lazy {
    getDefaultReactHost(
      context = applicationContext,
      packageList =
        PackageList(this).packages.apply {
          // The locally added packages are appended to the autolinked list, so the
          // ScreenshotObserver module is exposed to JavaScript.
          add(MlKitPackage())
          add(ScreenshotObserverPackage())
        },
    )
  }

  override fun onCreate() {
    super.onCreate()
    // Start native Meta Install Referrer initialization in background
    MetaInstallReferrerInitializer().create(baseContext)
    loadReactNative(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
  }
}
