/*
 * Maps a sticker between its JSON form, a row of the stickers table and ContentValues for
 * inserting it. Keywords are stored as one comma-joined string: toContentValues writes it and
 * fromCursor splits it again.
 */
package elvatia.com.stickerlibrary.model

import android.content.ContentValues
import android.database.Cursor
import android.provider.BaseColumns

import com.google.gson.annotations.SerializedName

import java.io.IOException

class Sticker(
    @SerializedName("url") var url: String?,
    @SerializedName("format") var format: String?,
    @SerializedName("title") var title: String?,
    @SerializedName("keywords") var keywords: Array<String>?) : KeyboardItem
{
    @Throws(IOException::class)
    fun toContentValues(): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(COLUMN_URL, url)
        contentValues.put(COLUMN_FORMAT, format)
        contentValues.put(COLUMN_TITLE, title)
        // Example: keywords ["cat", "happy"] are stored as "cat,happy". Null keywords are stored
        // as a null column value.
        contentValues.put(COLUMN_KEYWORDS, keywords?.joinToString(","))
        return contentValues
    }

    companion object {
        const val TABLE_STICKERS = "stickers"

        const val COLUMN_ID = "_id"
        const val COLUMN_URL = "url"
        const val COLUMN_FORMAT = "format"
        const val COLUMN_TITLE = "title"
        const val COLUMN_KEYWORDS = "keywords"

        /**
         * The id column uses BaseColumns._ID, which has the same name as COLUMN_ID. The UNIQUE
         * constraint on title means no two rows can share a title.
         */
        const val DATABASE_CREATE = "CREATE TABLE if not exists $TABLE_STICKERS (" +
            "${BaseColumns._ID} INTEGER PRIMARY KEY autoincrement," +
            "$COLUMN_URL TEXT," +
            "$COLUMN_FORMAT TEXT," +
            "$COLUMN_TITLE TEXT," +
            "$COLUMN_KEYWORDS TEXT," +
            "CONSTRAINT name_unique UNIQUE ($COLUMN_TITLE))"

        /**
         * Looks up each column by name, so the column order of the query does not matter.
         * Splitting on commas turns "cat,happy" back into two keywords.
         */
        fun fromCursor(cursor: Cursor): Sticker = Sticker(
            cursor.getString(cursor.getColumnIndex(COLUMN_URL)),
            cursor.getString(cursor.getColumnIndex(COLUMN_FORMAT)),
            cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)),
            cursor.getString(cursor.getColumnIndex(COLUMN_KEYWORDS)).split(",").toTypedArray()
        )
    }
}
