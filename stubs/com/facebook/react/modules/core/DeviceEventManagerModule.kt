// Stand-in for React Native's device event module (see com/facebook/react/React.kt).
package com.facebook.react.modules.core

class DeviceEventManagerModule {
  /**
   * Not a JavaScriptModule here, unlike React Native's interface.
   */
  interface RCTDeviceEventEmitter {
    fun emit(eventName: String, data: Any?)
  }
}
