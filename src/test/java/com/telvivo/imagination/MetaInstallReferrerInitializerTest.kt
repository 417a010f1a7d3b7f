/*
 * Robolectric tests for the Meta install-referrer read. Each case registers a referrer provider
 * under the Facebook or Instagram authority, optionally stores a row for the app's Facebook app
 * id, then runs MetaInstallReferrerInitializer.create. Results are checked through the
 * MetaReferrer log tag. readAndAwait polls that log rather than asserting at once, so a read that
 * finishes later still passes. Providers must be registered before create is called.
 */
package com.telvivo.imagination

import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.net.Uri
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import referrer.InstallReferrerProvider

@RunWith(RobolectricTestRunner::class)
class MetaInstallReferrerInitializerTest {
  private val context = RuntimeEnvironment.getApplication()
  private val facebook = "com.facebook.katana.provider.InstallReferrerProvider"
  private val instagram = "com.instagram.contentprovider.InstallReferrerProvider"

  /** Installs a stand-in provider under [authority], holding [referrer] for the app's id when given. */
  private fun provider(authority: String, referrer: String?) {
    val info = ProviderInfo().apply {
      this.authority = authority
      name = InstallReferrerProvider::class.java.name
      // For example, "com.facebook.katana.provider.InstallReferrerProvider" gives the package
      // "com.facebook.katana".
      packageName = authority.substringBefore(".provider")
    }
    // Registering with the shadow package manager is what lets a content query on this authority
    // resolve to the provider.
    shadowOf(context.packageManager).addOrUpdateProvider(info)
    val provider = Robolectric.buildContentProvider(InstallReferrerProvider::class.java).create(info).get()
    // With no referrer the provider exists but holds no row, so a query gets an empty cursor.
    if (referrer == null) return
    val values = ContentValues().apply {
      put("install_referrer", referrer)
      // The first test expects is_ct 1 to be logged as isClick[true], and actual_timestamp to be
      // logged unchanged as actualTimestampInSec.
      put("is_ct", 1)
      put("actual_timestamp", 1700000000L)
    }
    // The last path segment is the app id, which is the key the provider stores the row under.
    provider.insert(Uri.parse("content://$authority/${context.getString(R.string.facebook_app_id)}"), values)
  }

  /** Starts a read as MainApplication does and waits, bounded, for a log line holding [expected]. */
  private fun readAndAwait(expected: String): List<String> {
    MetaInstallReferrerInitializer().create(context)
    // 100 tries of 50 ms bound the wait at about five seconds.
    repeat(100) {
      val logs = ShadowLog.getLogsForTag("MetaReferrer").map { it.msg }
      // Returns every line of the tag so callers can assert on lines other than the one awaited.
      if (logs.any { expected in it }) return logs
      Thread.sleep(50)
    }
    throw AssertionError("no log line with: $expected")
  }

  @Test
  fun readsFacebookReferrer() {
    provider(facebook, "utm_source=fb")
    val logs = readAndAwait("Valid referrer found: utm_source=fb")
    assertTrue(
      "InstallReferrerMeta reads installReferrer[utm_source=fb] actualTimestampInSec[1700000000] isClick[true]" in logs
    )
  }

  @Test
  fun prefersFacebookOverInstagram() {
    provider(facebook, "from=facebook")
    provider(instagram, "from=instagram")
    // Both authorities hold a row, so a log with no Instagram value shows that the Facebook answer
    // won.
    assertFalse(readAndAwait("Valid referrer found: from=facebook").any { "from=instagram" in it })
  }

  @Test
  fun fallsBackToInstagram() {
    provider(instagram, "only=instagram")
    readAndAwait("Valid referrer found: only=instagram")
  }

  @Test
  fun logsMissingProviderRowOrReferrer() {
    // Each step calls create again, and logs accumulate across the steps: first no provider, then
    // a provider without a row, then a row whose referrer is empty.
    readAndAwait("No Meta referrer provider found")
    provider(facebook, null)
    readAndAwait("No referrer data found in cursor")
    // An empty referrer string is reported as invalid, not as missing.
    provider(facebook, "")
    readAndAwait("InstallReferrerMeta invalid installReferrer")
  }
}
