/*
 * Registers the screenshot observer module with React Native, contributing one native module and
 * no view managers.
 */
package com.telvivo.imagination

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class ScreenshotObserverPackage : ReactPackage {
    /**
     * A new module instance is created for each React context passed in.
     */
    override fun createNativeModules(context: ReactApplicationContext): List<NativeModule> {
        return listOf(ScreenshotObserverModule(context))
    }

    override fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }
}
