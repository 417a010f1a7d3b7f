// Stand-in for the install-referrer provider of the Facebook and Instagram apps, which are other
// apps on the phone. insert(content://<authority>/<app id>, values) records that app id's row;
// a query answers with it, or with an empty cursor when none is recorded.
package referrer

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

class InstallReferrerProvider : ContentProvider() {
  private val rows = HashMap<String?, ContentValues>()

  override fun onCreate() = true

  override fun insert(uri: Uri, values: ContentValues?): Uri {
    rows[uri.lastPathSegment] = ContentValues(values)
    return uri
  }

  override fun query(
    uri: Uri,
    projection: Array<String>?,
    selection: String?,
    selectionArgs: Array<String>?,
    sortOrder: String?,
  ): Cursor {
    val columns = arrayOf("install_referrer", "is_ct", "actual_timestamp")
    return MatrixCursor(columns).apply {
      rows[uri.lastPathSegment]?.let { row -> addRow(columns.map { row.get(it) }) }
    }
  }

  override fun getType(uri: Uri): String? = null

  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
}
