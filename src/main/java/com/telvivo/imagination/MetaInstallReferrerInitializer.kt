/*
 * Reads the install referrer row from an external content provider once at startup and writes what
 * it finds to the log. create launches a coroutine on the IO dispatcher, which calls
 * performReferrerQuery. That method picks the first provider authority the package manager can
 * resolve and queries it with the app ID from resources as the path. It reads the first row and
 * always closes the cursor. Failures are caught and logged, so nothing propagates back to the
 * caller.
 */
package com.telvivo.imagination

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MetaInstallReferrerInitializer {

  companion object {
    private const val COLUMN_INSTALL_REFERRER = "install_referrer"
    private const val COLUMN_IS_CT = "is_ct"
    private const val COLUMN_ACTUAL_TIMESTAMP = "actual_timestamp"

    private const val FACEBOOK_REFERRER_PROVIDER_AUTHORITY =
      "com.facebook.katana.provider.InstallReferrerProvider"
    private const val INSTAGRAM_REFERRER_PROVIDER_AUTHORITY =
      "com.instagram.contentprovider.InstallReferrerProvider"
  }

  /**
   * Returns immediately and the query runs later on an IO thread, so a caller such as
   * Application.onCreate is not blocked and gets no result back.
   */
  fun create(context: Context) {
    Log.e("MetaReferrer", "MetaInstallReferrerInitializer.create() CALLED - Moving to background thread")
    
    // Run all referrer work on a background IO thread
    val coroutineScope = CoroutineScope(Dispatchers.IO)
    coroutineScope.launch {
      performReferrerQuery(context)
    }
  }

  private suspend fun performReferrerQuery(context: Context) {
    withContext(Dispatchers.IO) {
      // This outer catch guards the resource lookup, while the inner one covers the provider query
      // so the cursor can still be closed.
      try {
        Log.e("MetaReferrer", "Starting referrer query on background thread")

        // Get Facebook App ID from resources
        val fbAppId = context.resources.getString(R.string.facebook_app_id)
        // With an empty app ID the URI would have no ID segment, so the query is skipped.
        if (fbAppId.isEmpty()) {
          Log.d("MetaReferrer", "Can't read Install referrer Meta with null or empty FB app ID")
          return@withContext
        }

        var cursor: Cursor? = null
        try {
          // Try Facebook provider first
          val uri = if (resolveContentProvider(context, FACEBOOK_REFERRER_PROVIDER_AUTHORITY)) {
            Uri.parse("content://$FACEBOOK_REFERRER_PROVIDER_AUTHORITY/$fbAppId")
          }
          // Fallback to Instagram provider
          else if (resolveContentProvider(context, INSTAGRAM_REFERRER_PROVIDER_AUTHORITY)) {
            Uri.parse("content://$INSTAGRAM_REFERRER_PROVIDER_AUTHORITY/$fbAppId")
          }
          else {
            Log.d("MetaReferrer", "No Meta referrer provider found")
            return@withContext
          }

          val contentResolver = context.contentResolver
          val columns = arrayOf(COLUMN_INSTALL_REFERRER, COLUMN_IS_CT, COLUMN_ACTUAL_TIMESTAMP)
          // query may return null, and the safe call below then treats that the same as an empty
          // result.
          cursor = contentResolver.query(uri, columns, null, null, null)

          // Only the first row is read; any further rows are ignored.
          if (cursor?.moveToFirst() == true) {
            val referrerIndex = cursor.getColumnIndex(COLUMN_INSTALL_REFERRER)
            val actualTimestampIndex = cursor.getColumnIndex(COLUMN_ACTUAL_TIMESTAMP)
            val isCtIndex = cursor.getColumnIndex(COLUMN_IS_CT)

            val installReferrer = cursor.getString(referrerIndex)
            val actualTimestampInSec = cursor.getLong(actualTimestampIndex)
            // is_ct counts as true only when it equals exactly 1, so 0 or any other value gives
            // false.
            val isClick = cursor.getInt(isCtIndex) == 1

            Log.d("MetaReferrer", "InstallReferrerMeta reads installReferrer[$installReferrer] actualTimestampInSec[$actualTimestampInSec] isClick[${isClick}]")

            if (isValidReferrer(installReferrer)) {
              Log.d("MetaReferrer", "Valid referrer found: $installReferrer")
            } else {
              Log.d("MetaReferrer", "InstallReferrerMeta invalid installReferrer")
            }
            
            Log.e("MetaReferrer", "MetaInstallReferrerInitializer query completed successfully")
          } else {
            Log.d("MetaReferrer", "No referrer data found in cursor")
          }
        } catch (e: Exception) {
          Log.e("MetaReferrer", "InstallReferrerMeta error [${e.message}]", e)
        } finally {
          cursor?.close()
        }
      } catch (e: Exception) {
        Log.e("MetaReferrer", "Error in performReferrerQuery: ${e.message}", e)
      }
    }
  }

  private fun isValidReferrer(installReferrer: String?): Boolean {
    return !installReferrer.isNullOrEmpty()
  }

  /**
   * A resolution exception is treated like an absent provider, returning false so the caller moves
   * on to the next authority.
   */
  private fun resolveContentProvider(applicationContext: Context, authority: String): Boolean {
    return try {
      applicationContext.packageManager
        .resolveContentProvider(authority, 0) != null
    } catch (e: Exception) {
      Log.e("MetaReferrer", "Error resolving content provider: ${e.message}")
      false
    }
  }
}
