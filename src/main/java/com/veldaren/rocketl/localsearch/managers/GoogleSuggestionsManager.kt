/*
 * Turns a search query into at most five suggestion items from a remote autocomplete endpoint and
 * caches each raw XML response as a file in the app cache directory. fetchSuggestions encodes the
 * query and asks downloadSuggestionsForQuery for the cache file. That method returns the file
 * untouched when it is under a day old or when there is no network, and otherwise refreshes it
 * over HTTPS. fetchSuggestions then pull-parses the file for suggestion tags. The parser factory
 * and the parser are created lazily on the first fetch and reused afterwards, so calls on one
 * instance share one parser and must not overlap.
 */
package com.veldaren.rocketl.localsearch.managers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.localsearch.model.SuggestionItem

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

open class GoogleSuggestionsManager {

    /**
     * Used both to URL-encode the query and as the input encoding of the cached XML.
     */
    private val ENCODING = "ISO-8859-1"
    /**
     * One day in milliseconds, 1000 * 60 * 60 * 24 = 86,400,000, which is the longest a cached
     * response counts as fresh.
     */
    private val INTERVAL_DAY = 1000L * 60L * 60L * 24L

    private var mXpp: XmlPullParser? = null
    private var mFactory: XmlPullParserFactory? = null

    fun fetchSuggestions(query: String): List<SuggestionItem> {
        val suggestions: MutableList<SuggestionItem> = ArrayList<SuggestionItem>()

        // Only a fallback if encoding fails; on success it is replaced by the encoded original
        // query, so "new york" becomes "new+york" either way.
        var q = query.replace(" ", "+")
        try {
            q = URLEncoder.encode(query, ENCODING)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        val xml = downloadSuggestionsForQuery(q)
        // No file means there was no cache and no successful download, for example on a first
        // query while offline, so the empty list is returned.
        if (!xml.exists()) {
            return suggestions
        }

        var fis: InputStream? = null
        try {
            fis = BufferedInputStream(FileInputStream(xml))
            if (mFactory == null) {
                mFactory = XmlPullParserFactory.newInstance()
                mFactory?.setNamespaceAware(true)
            }
            if (mXpp == null) {
                mXpp = mFactory?.newPullParser()
            }
            mXpp?.setInput(fis, ENCODING)

            var eventType: Int? = mXpp?.eventType
            var count = 0
            // Walks parser events until END_DOCUMENT and takes the data attribute of each
            // suggestion start tag.
            while (eventType == null || eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType != null && eventType == XmlPullParser.START_TAG && "suggestion" == mXpp?.getName()) {
                    val s: String? = mXpp?.getAttributeValue(null, "data")
                    // The label wraps the raw value, so data "cats" gives the title Search for
                    // "cats".
                    val suggestionItem = SuggestionItem("Search for \"" + s + "\"", s, R.drawable.ic_search)
                    suggestions.add(suggestionItem)

                    count++
                    if (count >= 5) {
                        break
                    }
                }
                eventType = mXpp?.next()
            }
        } catch (e: Exception) {
        } finally {
            // Closing in finally releases the file whether parsing finished, hit the cap or threw;
            // an exception while parsing still returns the items added before it.
            if (fis != null) {
                try {
                    fis.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        return suggestions
    }

    private fun downloadSuggestionsForQuery(query: String): File {
        // The name comes from the encoded query's hashCode plus ".sgg", so the same query always
        // maps to the same cache file.
        val xmlFile =
            File(LauncherApp.application.cacheDir, query.hashCode().toString() + ".sgg")
        val lastModified = xmlFile.lastModified()
        // lastModified is 0 for a missing file, so a missing file never counts as fresh, while a
        // file written two hours ago does and is returned without a network call.
        if (System.currentTimeMillis() - INTERVAL_DAY < lastModified) {
            return xmlFile
        }
        val context = LauncherApp.application
        // When offline, the stale or missing file is returned as it is, and fetchSuggestions then
        // parses old data or returns an empty list.
        if (!isNetworkConnected(context)) {
            return xmlFile
        }

        try {
            // The query is inserted raw because fetchSuggestions has already URL-encoded it.
            val url = URL("https://google.com/complete/search?q=$query&output=toolbar&hl=en")
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()

            val `is` = connection.inputStream
            if (`is` != null) {
                val fos = FileOutputStream(xmlFile)
                // Copies the response one byte at a time until read returns -1 at end of stream.
                var c = `is`.read()
                while (c != -1) {
                    fos.write(c)
                    c = `is`.read()
                }
                fos.flush()
                fos.close()
            }

            // Stamping the time after the write restarts the one-day freshness window; if an
            // exception is thrown first, this step is skipped and the old timestamp stays.
            xmlFile.setLastModified(System.currentTimeMillis())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return xmlFile
    }

    private fun isNetworkConnected(context: Context): Boolean {
        val ni = getActiveNetworkInfo(context)
        return ni != null && ni.isConnected
    }

    private fun getActiveNetworkInfo(context: Context): NetworkInfo? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo
    }
}
