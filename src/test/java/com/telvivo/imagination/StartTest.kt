/*
 * Launches MainActivity from the package's launcher intent and checks startup: the host received
 * the main component name, the package list produced the ScreenshotObserver module, and the
 * referrer initializer's create logged under MetaReferrer.
 */
package com.telvivo.imagination

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartTest {
  @Test
  fun launcherStartsReactHostWithModulesAndReferrerRead() {
    val context = RuntimeEnvironment.getApplication()
    // The !! fails the test if the manifest declares no launcher activity.
    val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()

    val host = (activity.application as MainApplication).reactHost
    assertEquals("imagination", host.appName)
    assertTrue(host.modules.any { it.getName() == "ScreenshotObserver" })
    assertTrue(ShadowLog.getLogsForTag("MetaReferrer").any { "create() CALLED" in it.msg })
  }
}
