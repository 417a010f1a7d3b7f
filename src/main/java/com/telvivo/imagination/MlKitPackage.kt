/*
 * Registered in React Native's package list; when the host asks it for native modules and view
 * managers it returns fresh empty lists, so it contributes nothing.
 */
package com.telvivo.imagination

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/** Added beside the autolinked packages; it has no native modules or views of its own yet. */
class MlKitPackage : ReactPackage {
  override fun createNativeModules(context: ReactApplicationContext): List<NativeModule> {
    return emptyList()
  }

  override fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>> {
    return emptyList()
  }
}
