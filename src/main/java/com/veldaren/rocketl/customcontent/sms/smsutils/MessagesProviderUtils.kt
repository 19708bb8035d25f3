/*
 * Turns rows from the Android SMS and MMS content providers into SmsMessage and MmsMessage
 * objects. parseSmsMessage reads every field from the current row of a cursor the caller supplies.
 * parseMmsMessage reads the header row, then runs two more provider queries through the held
 * Context: one for the sender address and one for the message parts. Each part row is sorted by
 * content type into a text, image or video Part, and text is read by streaming the part's content
 * URI. The caller owns the cursors passed in and their position, while the cursors opened here are
 * closed before returning.
 */
package com.veldaren.rocketl.customcontent.sms.smsutils

import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.veldaren.rocketl.customcontent.sms.model.MmsMessage
import com.veldaren.rocketl.customcontent.sms.model.MmsMessage.Part
import com.veldaren.rocketl.customcontent.sms.model.SmsMessage

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.text.MessageFormat

import timber.log.Timber

class MessagesProviderUtils(private val context: Context) {

    /**
     * Reads the cursor's current row without moving it. Each column is found with
     * getColumnIndexOrThrow, so a missing column throws IllegalArgumentException, and a null date
     * or type value makes the parse fail with an exception.
     */
    fun parseSmsMessage(cursor: Cursor): SmsMessage {
        val msgId = cursor.getString(cursor.getColumnIndexOrThrow("_id"))
        val address = cursor.getString(cursor.getColumnIndexOrThrow("address"))
        val body = cursor.getString(cursor.getColumnIndexOrThrow("body"))
        val readState = cursor.getString(cursor.getColumnIndexOrThrow("read")) //0 is not read; 1 is read
        // The date value is kept as stored with no unit change, unlike the MMS path, which
        // multiplies by 1000.
        val time = java.lang.Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("date")))
        val folder = cursor.getString(cursor.getColumnIndexOrThrow("type")).toInt() //1 is inbox; 2 is sent
        val threadId = cursor.getString(cursor.getColumnIndexOrThrow("thread_id"))

        val smsMessage = SmsMessage()
        smsMessage.setId(msgId)
        smsMessage.setAddress(address)
        smsMessage.setThreadId(threadId)
        smsMessage.setBody(body)
        smsMessage.setReadState(readState)
        smsMessage.setTime(time)
        // Only type 1 is filed as inbox. Every other value goes to sent, so type 4 lands in the
        // sent folder, and the next check gives it a sent state of false.
        if (folder == 1) {
            smsMessage.setFolderName("inbox")
        } else {
            smsMessage.setFolderName("sent")
        }
        // The type column is read a second time here. A value of 4 gives false, and every other
        // value, including 1 for inbox, gives true.
        smsMessage.setSentState(if (cursor.getString(cursor.getColumnIndexOrThrow("type")).toInt() == 4) false else true) //true is sent, false is failed
        return smsMessage
    }

    /**
     * Builds an MMS from the header row at the cursor, then runs one query for its parts and one
     * for its address. Calling it across many rows therefore costs two extra provider queries per
     * row.
     */
    fun parseMmsMessage(cursor: Cursor): MmsMessage {
        val id = cursor.getString(cursor.getColumnIndexOrThrow("_id"))
        val date = cursor.getString(cursor.getColumnIndex("date"))
        val msgType = cursor.getString(cursor.getColumnIndexOrThrow("msg_box"))
        val threadId = cursor.getString(cursor.getColumnIndexOrThrow("thread_id"))
        val readState = cursor.getString(cursor.getColumnIndexOrThrow("read_status"))

        val mmsMessage = MmsMessage()
        mmsMessage.setId(id)
        mmsMessage.setThreadId(threadId)
        val mmsContents = mmsMessage.getContent()
        mmsContents.addAll(getMmsContentParts(id))
        // The stored date is scaled by 1000, so 1700000000 becomes 1700000000000, a value in
        // milliseconds.
        mmsMessage.setTime(java.lang.Long.parseLong(date) * 1000)
        mmsMessage.setAddress(getMmsAddr(id))
        mmsMessage.setReadState(readState)
        // A msg_box of 1 maps to inbox and any other value maps to sent. A null msg_box throws
        // NumberFormatException from parseInt.
        if (Integer.parseInt(msgType) == 1) {
            mmsMessage.setFolderName("inbox")
        } else {
            mmsMessage.setFolderName("sent")
        }
        mmsMessage.setSentState(if (Integer.parseInt(msgType) == 4) false else true) //true is sent, false is failed
        return mmsMessage
    }

    /**
     * Queries the message's addr sub-URI and returns the address column of the first row only. It
     * returns an empty string when the query yields null or no rows.
     */
    private fun getMmsAddr(id: String): String {
        var selectionAdd = "msg_id=" + id
        val uriStr = MessageFormat.format("content://mms/{0}/addr", id)
        val uriAddress = Uri.parse(uriStr)
        val cAdd = context.contentResolver.query(uriAddress, null, selectionAdd, null, null)
        var name = ""
        if (cAdd != null) {
            if (cAdd.moveToFirst()) {
                name = cAdd.getString(cAdd.getColumnIndex("address")) // Contact number, but in MMS its called "Address"
            }
        }
        if (cAdd != null) {
            cAdd.close()
        }
        return name
    }

    /**
     * Collects every row of the part table whose mid equals the message id, and maps each row to
     * at most one Part in the order the query returns them. Rows with a null or unlisted content
     * type, such as the SMIL layout part, add nothing.
     */
    private fun getMmsContentParts(id: String): MutableList<Part> {
        val parts: MutableList<Part> = ArrayList()
        val selectionPart = "mid=" + id // Set part of the selection where clause
        val uri = Uri.parse("content://mms/part")
        val cursor = context.contentResolver.query(uri, null, selectionPart, null, null)
        if (cursor != null) {
            var body: String?
            cursor.columnCount
            if (cursor.moveToFirst()) {
                do {
                    var part: Part? = null
                    val partId = cursor.getString(cursor.getColumnIndex("_id"))
                    val type = cursor.getString(cursor.getColumnIndex("ct"))
                    val src = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                    val cid = cursor.getString(cursor.getColumnIndexOrThrow("cid"))
                    Timber.d("MMS part type: $type")
                    if (type != null) {
                        when (type) {
                            "text/plain" -> {
                                // Text is first streamed from the part's own URI. If that gives
                                // back an empty string, the inline text column is used instead.
                                body = if (partId != null) getMmsText(partId) else null
                                if (body != null) {
                                    if (body!!.isEmpty()) {
                                        body = cursor.getString(cursor.getColumnIndexOrThrow("text"))
                                    }
                                    part = Part(body, Part.Type.TEXT)
                                }
                                Timber.d("Body: $body")
                            }
                            "image/jpeg", "image/bmp", "image/gif", "image/jpg", "image/png", "image/*" -> {
                                val image = getMmsImage(partId)
                                // An image part is kept only when it has a name, or a cid that
                                // does not contain <smil>. An image with neither is dropped.
                                if (image != null && (src != null || (cid != null && !cid.contains("<smil>")))) {
                                    part = Part(image, Part.Type.IMAGE)
                                }
                            }
                            "video/3gpp", "video/*", "video/mp4" -> {
                                val video = getMmsVideo(partId)
                                if (video != null) {
                                    part = Part(video, Part.Type.VIDEO)
                                }
                            }
                            "text/x-vCard" ->                                 //TODO: Check support
                                part = Part("\uD83D\uDCC7 Contact Card", Part.Type.TEXT)
                        }
                    }
                    if (part != null) {
                        parts.add(part)
                    }
                } while (cursor.moveToNext())
            }
        }
        // Closes the part cursor on every path that opened one, including when it had no rows.
        if (cursor != null && !cursor.isClosed) {
            cursor.close()
        }
        return parts
    }

    /**
     * Reads the part's data stream line by line as UTF-8 and joins the lines with no separator, so
     * line breaks in the text are lost. Any failure is printed, and whatever was read so far is
     * returned, which may be an empty string.
     */
    private fun getMmsText(id: String): String {
        val uri = Uri.parse("content://mms/part/".plus(id))

        val sb = StringBuilder()
        if (uri != null) {
            val bufferedReader: BufferedReader
            var `is`: InputStream? = null
            try {
                `is` = context.contentResolver.openInputStream(uri)

                if (`is` != null) {
                    bufferedReader = BufferedReader(InputStreamReader(`is`, "UTF-8"))
                    var temp = bufferedReader.readLine()
                    while (temp != null) {
                        sb.append(temp)
                        temp = bufferedReader.readLine()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Closing in finally runs on both the success path and the failure path.
                `is`?.close()
            }
        }
        return sb.toString()
    }

    /**
     * Video and image data is not read here. The Part only carries the part's content URI, which a
     * consumer can open later.
     */
    private fun getMmsVideo(id: String): Uri {
        return Uri.parse("content://mms/part/".plus(id))
    }

    private fun getMmsImage(id: String): Uri {
        return Uri.parse("content://mms/part/".plus(id))
    }
}
