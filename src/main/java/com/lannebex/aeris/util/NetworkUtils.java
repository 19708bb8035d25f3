/*
 * HTTP helpers that fetch a URL and return its body as a String or a JSONObject.
 * convertStreamToString reads any stream fully into memory and closes it. getStringGSONZipped
 * builds the URL from a UrlBuilder, asks for gzip and unzips the reply, and getJSONZipped parses
 * that string. getJSON reads a plain, uncompressed body instead. Checked failures are caught
 * rather than thrown: the JSON methods return null, while getStringGSONZipped returns an error
 * string from AerisResponse.createWithError.
 */
package com.lannebex.aeris.util;

import android.os.Build;

import com.lannebex.aeris.communication.AerisEngine;
import com.lannebex.aeris.communication.UrlBuilder;
import com.lannebex.aeris.logging.Logger;
import com.lannebex.aeris.model.AerisResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils
{

    /**
     * Converts InputStream to a String
     *
     * @param is inputstream to convert to a string
     */
    public static String convertStreamToString(InputStream is) throws IOException
    {
        // A null stream yields an empty string rather than null.
        if (is != null) {

            Writer writer = new StringWriter();

            char[] buffer = new char[1024 * 64];
            try {
                // Decodes with the platform default charset, copying up to 64 KiB of characters
                // per read into the writer until read returns -1.
                Reader reader = new BufferedReader(
                        new InputStreamReader(is), 8192);
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            }
            finally {
                // The stream is closed even when reading fails; the exception still reaches the
                // caller.
                if (is != null) is.close();
            }
            return writer.toString();
        }
        else {
            return "";
        }
    }


    public static JSONObject getJSONZipped(UrlBuilder builder, boolean isV2)
    {
        String r = getStringGSONZipped(builder, isV2);
        // A null builder gives a null string, and so null here.
        if (r == null)
            return null;

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(r);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    public static String getStringGSONZipped(UrlBuilder builder, boolean ignored) {

        String response = null;

        if (builder != null) {
            try {
                URL url = new URL(builder.build());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                // The body is always unzipped below, so it must arrive gzip-encoded; otherwise
                // GZIPInputStream throws an IOException, which becomes an error string.
                conn.setRequestProperty("Accept-Encoding", "gzip");

                // Failures while reading the app id or building these headers are swallowed, so
                // the request still goes out, possibly without them.
                try {
                    conn.setRequestProperty("REFERER", AerisEngine.getInstance().getAppId());
                    conn.setRequestProperty("USER-AGENT", "AerisAndroidSDK/14" + "/Android/" + Build.VERSION.RELEASE);
                } catch (Exception e) {
                }

                conn.connect();

                response = convertStreamToString(new GZIPInputStream(conn.getInputStream()));
            }
            catch (IOException ex) {
                // This catches timeouts after 10 seconds, HTTP error statuses raised by
                // getInputStream and bad gzip data; the class name and message become the error
                // response.
                com.lannebex.aeris.logging.Logger.e("Util", ex.getMessage(), ex);
                response = AerisResponse.createWithError(IOException.class.getSimpleName(),
                                                         ex.getMessage());
            } catch (Exception ex) {
                // Any other exception is reported under the generic name "Exception".
                com.lannebex.aeris.logging.Logger.e("Util", ex.getMessage(), ex);
                response = AerisResponse.createWithError(Exception.class.getSimpleName(),
                                                         ex.getMessage());
            }
        }
        return response;
    }


    /**
     * Reads a URL and returns a JSONObject
     *
     * @param url the url of a JSON file to retrieve. Does NOT log an error if IOException or
     *            JSONException is thrown.
     */
    public static JSONObject getJSON(URL url)
    {
        JSONObject object = null;
        if (url != null) {
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Cached responses may be used; unlike the zipped path, no timeouts or headers are
                // set.
                conn.setUseCaches(true);
                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();
                String jsonText = convertStreamToString(is);
                object = new JSONObject(jsonText);
            }
            catch (IOException e) {
                // Both failure kinds are only printed, so callers get null for a network, read or
                // parse error.
                e.printStackTrace();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }


}
