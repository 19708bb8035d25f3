/*
 * Runs one JSON HTTP request off the main thread and passes the parsed JSONObject, or a
 * BranchSearchError describing the failure, to the callback on the main thread. doInBackground
 * picks the GET or POST helper from taskType. Each helper retries once on a 5xx status or a socket
 * timeout by calling itself with retryCount+1, and turns other failures into error codes.
 * Round-trip times live in static fields shared by every task, and the GET time is sent as a query
 * parameter on the next GET attempt.
 */
package io.branch.search;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

class URLConnectionTask extends AsyncTask<Void, Void, JSONObject>{

    enum TaskType {POST, GET}

    private JSONObject param;
    private String url;
    private TaskType taskType;
    private IURLConnectionEvents callback;

    /**
     * Static, so the last measured round-trip time in milliseconds outlives each task; -1 means
     * nothing has been timed yet.
     */
    private static long lgr_rtt = -1, lpr_rtt = -1;

    @Override
    protected JSONObject doInBackground(Void... voids) {

        switch (taskType){
            case POST:
                return doRestfulPost(url, param, 0);

            case GET:
                return doRestfulGet(url, 0);
        }

        return null;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        // With no callback set, the result is dropped.
        if(callback!=null) callback.onResult(jsonObject);
    }

    private JSONObject doRestfulGet(String url, int retryCount){

        BranchSearchError.ERR_CODE errCode = BranchSearchError.ERR_CODE.UNKNOWN_ERR;
        HttpURLConnection conn = null;

        try {

            // The query is rebuilt from the untouched url on every attempt, so a retry does not
            // stack parameters: "…?q=a" becomes "…?q=a&retry=0&lr_rtt=-1", then
            // "…?q=a&retry=1&lr_rtt=<first attempt's time>".
            String sURL = url;

            //Create proper url
            if(sURL.contains("?"))
                sURL += "&retry=" + retryCount + "&lr_rtt=" + lgr_rtt;
            else
                sURL += "?retry=" + retryCount + "&lr_rtt=" + lgr_rtt;

            // Timing covers opening the connection up to the status line from getResponseCode, not
            // the body read. It is stored before the status check, so a failed 5xx attempt's time
            // goes out with the retry.
            long start = System.currentTimeMillis();
            URL urlConn = new URL(sURL);
            conn = (HttpURLConnection) urlConn.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            int responseCode = conn.getResponseCode();
            lgr_rtt = System.currentTimeMillis() - start;

            // Only one retry: at retryCount 0 the method recurses with 1, and at 1 it returns
            // INTERNAL_SERVER_ERR. Each level's finally disconnects its own connection.
            if(responseCode >= 500){
                return retryCount < 1 ?
                        doRestfulGet(url, retryCount+1) : new BranchSearchError(BranchSearchError.ERR_CODE.INTERNAL_SERVER_ERR);
            }

            // For a 4xx status getInputStream throws an IOException, which ends in the generic
            // catch as UNKNOWN_ERR.
            String respString = getResponseString(conn.getInputStream());

            if(respString == null)
                return new BranchSearchError(BranchSearchError.ERR_CODE.INTERNAL_SERVER_ERR);

            JSONObject resp;
            try {
                resp = new JSONObject(respString);
            } catch (JSONException e) {
                resp = null;
                errCode = BranchSearchError.ERR_CODE.INTERNAL_SERVER_ERR;
                return new BranchSearchError(errCode);
            }

            return resp;

        } catch (SocketTimeoutException e){
            // A connect or read timeout shares the same single-retry budget as the 5xx path, so a
            // 5xx followed by a timeout ends with the timeout error.
            return retryCount < 1 ? doRestfulGet(url, retryCount+1)
                    : new BranchSearchError(BranchSearchError.ERR_CODE.REQUEST_TIMED_OUT_ERR);

        } catch (Exception e){
            // Any other exception, such as a malformed URL, stays UNKNOWN_ERR unless the host
            // lookup failed.
            errCode = e instanceof UnknownHostException ? BranchSearchError.ERR_CODE.BRANCH_NO_CONNECTIVITY_ERR : errCode;
        } finally{
            if(conn!=null) conn.disconnect();
        }

        return new BranchSearchError(errCode);

    }

    private JSONObject doRestfulPost(String url, JSONObject param, int retryCount){

        BranchSearchError.ERR_CODE errCode = BranchSearchError.ERR_CODE.UNKNOWN_ERR;
        HttpURLConnection conn = null;

        try{
            URL urlConn = new URL(url);
            conn = (HttpURLConnection) urlConn.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("POST");

            // POST timing includes writing the request body.
            long start = System.currentTimeMillis();

            // getOutputStream opens the connection. A null param throws here and becomes
            // UNKNOWN_ERR.
            OutputStreamWriter w = new OutputStreamWriter(conn.getOutputStream());
            w.write(param.toString());
            w.flush();

            int responseCode = conn.getResponseCode();

            lpr_rtt = System.currentTimeMillis() - start;

            if(responseCode >= 500){
                return retryCount < 1 ?
                        doRestfulPost(url, param, retryCount+1) : new BranchSearchError(BranchSearchError.ERR_CODE.INTERNAL_SERVER_ERR);
            }

            String respString;

            // Any status other than 200 is read from the error stream, so the server's JSON error
            // body can still be parsed.
            if(responseCode == HttpURLConnection.HTTP_OK)
                respString = getResponseString(conn.getInputStream());
            else
                respString = getResponseString(conn.getErrorStream());

            if(respString == null)
                return new BranchSearchError(BranchSearchError.ERR_CODE.INTERNAL_SERVER_ERR);

            JSONObject resp;
            try {
                resp = new JSONObject(respString);
                // A non-200 body with error.message becomes an error carrying the status and raw
                // body. Any other parsed body is returned as is, whatever its status.
                if(responseCode!=HttpURLConnection.HTTP_OK &&
                        resp.has("error") && resp.getJSONObject("error").has("message")){
                    return new BranchSearchError(responseCode, respString);
                }
            } catch (JSONException e) {
                resp = null;
                errCode = BranchSearchError.ERR_CODE.INTERNAL_SERVER_ERR;
                return new BranchSearchError(errCode);
            }

            return resp;

        } catch (SocketTimeoutException e){
            return retryCount < 1 ? doRestfulPost(url, param, retryCount+1)
                    : new BranchSearchError(BranchSearchError.ERR_CODE.REQUEST_TIMED_OUT_ERR);
        } catch(Exception e){
            errCode = e instanceof UnknownHostException ? BranchSearchError.ERR_CODE.BRANCH_NO_CONNECTIVITY_ERR : errCode;
        } finally{
            if(conn!=null) conn.disconnect();
        }

        return new BranchSearchError(errCode);
    }

    /**
     * Returns only the first line of the body, decoded with the platform default charset. It
     * returns null for a null or empty stream or when the read fails.
     */
    private static String getResponseString(InputStream inputStream){

        String strResp = null;

        if(inputStream!=null){

            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
            try {
                strResp = r.readLine();
            } catch (IOException e) {
                return strResp;
            }

            try {
                r.close();
            } catch (IOException e) {
                //Do nothing
            }

        }

        return strResp;
    }
}
