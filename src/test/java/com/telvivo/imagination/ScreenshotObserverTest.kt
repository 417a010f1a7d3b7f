/*
 * Robolectric tests for ScreenshotObserverModule, which is found among the React host's modules
 * after MainActivity is launched. A capture is simulated by invoking the activity's own
 * screen-capture observer through reflection. The test then counts the emit calls for
 * DaVinciScreenshot recorded in the React context's jsCalls. The main looper is idled so that
 * posted work runs first. The tests pin that events reach JS only while a listener is registered
 * and the activity is resumed.
 */
package com.telvivo.imagination

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ScreenshotObserverTest {
  private val launched = Robolectric.buildActivity(MainActivity::class.java).setup()
  private val host = (launched.get().application as MainApplication).reactHost
  private val module = host.modules.filterIsInstance<ScreenshotObserverModule>().single()

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  /** The device captures the screen; returns how many DaVinciScreenshot events then reach JS. */
  private fun capture(): Int {
    val events = { host.currentReactContext!!.jsCalls.count { it == listOf("emit", "DaVinciScreenshot", null) } }
    val before = events()
    // Reaches the activity's registered screen-capture handler and calls its observer's
    // onScreenCaptured, as the platform would on a capture.
    val handler = ReflectionHelpers.getField<Any>(launched.get(), "mScreenCaptureCallbackHandler")
    ReflectionHelpers.callInstanceMethod<Unit>(ReflectionHelpers.getField(handler, "mObserver"), "onScreenCaptured")
    // Idling runs any work posted to the main looper, so emits are counted after they happen.
    idle()
    return events() - before
  }

  private fun listen(add: Int, remove: Double = 0.0) {
    repeat(add) { module.addListener("DaVinciScreenshot") }
    if (remove > 0) module.removeListeners(remove)
    idle()
  }

  @Test
  fun screenCaptureReachesJs() {
    listen(1)
    assertEquals(1, capture())
  }

  @Test
  fun removingListenersStopsAtZeroAndClamps() {
    // Trace: 2 added minus 1 removed leaves 1 listener, so 1 event. Removing 1 more leaves 0, so
    // no event. Then 1 added and 3 removed must clamp to 0 rather than -2, which the final 1 add
    // proving 1 event confirms.
    listen(2, remove = 1.0)
    assertEquals(1, capture())
    listen(0, remove = 1.0)
    assertEquals(0, capture())
    listen(1, remove = 3.0)
    assertEquals(0, capture())
    listen(1)
    assertEquals(1, capture())
  }

  @Test
  fun pauseAndResumeAndInvalidate() {
    listen(1)
    launched.pause()
    assertEquals(0, capture())
    launched.resume()
    assertEquals(1, capture())
    // After invalidate, a later pause and resume must not bring event delivery back.
    module.invalidate()
    idle()
    launched.pause().resume()
    assertEquals(0, capture())
  }
}
