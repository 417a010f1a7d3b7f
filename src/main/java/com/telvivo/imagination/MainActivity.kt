/*
 * Entry activity; its React Native base class loads and shows the JS app.
 */
package com.telvivo.imagination

import com.facebook.react.ReactActivity

class MainActivity : ReactActivity() {

  /** The name under which the JS side registers its root component. */
  override fun getMainComponentName(): String = "imagination"
}
