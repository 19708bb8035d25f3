/*
 * Turns an API reply into a Java object and answers questions about it. fromJSON has Gson map the
 * whole reply, then parseResponse rebuilds the responses list from the reply's response key, which
 * may be one object or an array of objects. The two createWithError methods build a failed reply
 * locally, one as JSON text and one as an object. The getters and success checks read the same
 * three fields.
 */
package com.lannebex.aeris.model;

import com.lannebex.aeris.logging.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AerisResponse {

    private static final String TAG = "AerisResponse";

    public boolean success;
    public AerisError error;
    public List<AerisDataJSON> responses;
    
    public static AerisResponse fromJSON(JSONObject json){
        AerisResponse response = null;
        if (json != null) {
            Gson gson = new Gson();
            response = gson.fromJson(json.toString(), AerisResponse.class);
            
            try {
                response.parseResponse(json);
            } catch (Exception e) {
                Logger.e(TAG, "Failed to parse the response correctly into array or object");
            }
        }
        return response;
    }
    
    private void parseResponse(JSONObject json) throws JSONException{
        Gson gson = new Gson();
        responses = new ArrayList<AerisDataJSON>();
        JSONObject response = null;
        JSONArray responseArray = null;
        // getJSONObject throws JSONException when the value is an array, which sends control to
        // the array branch. The general Exception catch below only sees other failures from this
        // object branch, such as a Gson mapping error.
        try {  // response as JsonObject
            response = json.getJSONObject("response");
            AerisDataJSON json2 = gson.fromJson(response.toString(), AerisDataJSON.class);
            responses.add(json2);
            Logger.v("AerisResponse - response:", response.toString());
            
        } catch (JSONException je) {  // response as JsonArray
            responseArray = json.getJSONArray("response");
            for (int i = 0; i < responseArray.length(); i++) {
                String responseString = "";
                try {
                    responseString = responseArray.getJSONObject(i).toString();
                    // These replacements work on the compact text from JSONObject.toString and
                    // turn a boolean under a key ending in sunrise, sunset or their ISO forms into
                    // null. For example, {"sunrise":false} becomes {"sunrise":null}, because
                    // Period holds sunrise and sunset as Number. This only happens in the array
                    // branch.
                    responseString = responseString.replace("sunriseISO\":false", "sunriseISO\":null");
                    responseString = responseString.replace("sunriseISO\":true", "sunriseISO\":null");
                    responseString = responseString.replace("sunrise\":false", "sunrise\":null");
                    responseString = responseString.replace("sunrise\":true", "sunrise\":null");
                    responseString = responseString.replace("sunsetISO\":false", "sunsetISO\":null");
                    responseString = responseString.replace("sunsetISO\":true", "sunsetISO\":null");
                    responseString = responseString.replace("sunset\":false", "sunset\":null");
                    responseString = responseString.replace("sunset\":true", "sunset\":null");
                    AerisDataJSON res =  gson.fromJson(responseString, AerisDataJSON.class);
                    responses.add(res);
                } catch (Exception e) {
                    Logger.e(TAG+"parseResponse(): ", e.getMessage());
                    Logger.e(TAG+"parseResponse(): responseString: ", responseString);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG+"parseResponse(): ", e.getMessage());
            if (response != null) {
                Logger.e(TAG+"parseResponse(): response: ", response.toString());
            } else {
                Logger.e(TAG+"parseResponse(): responseArray: ", responseArray.toString());
            }
        }
        
    }
    
    public static String createWithError(String errorCode, String errorDescription) {
        AerisResponse response = new AerisResponse();
        response.success = false;
        AerisError error = new AerisError();
        error.code = errorCode;
        error.description = errorDescription;
        response.error = error;
        
        Gson gson = new Gson();
        // Gson leaves out null fields by default, so the text carries success and error but no
        // responses key.
        String responseString = gson.toJson(response);
        
        return responseString;
    }
    
    public static AerisResponse createObjectWithError(String errorCode, String errorDescription) {
        AerisResponse response = new AerisResponse();
        response.success = false;
        AerisError error = new AerisError();
        error.code = errorCode;
        error.description = errorDescription;
        response.error = error;
        return response;
    }

    public int getNumberOfResponses() {
        if (responses == null) {
            return 0;
        } else {
            return responses.size();
        }
    }

    public AerisDataJSON getResponse(int i) {
        AerisDataJSON response = null;

        if (responses != null) {
            // An index outside 0 to size minus one is not checked here and throws from List.get.
            response = responses.get(i);
        }
        return response;
    }

    public AerisDataJSON getFirstResponse() {
        AerisDataJSON response = null;

        if (responses != null && responses.size() > 0) {
            response = responses.get(0);
        }
        return response;
    }

    public List<AerisDataJSON> getListOfResponse() {
        // Returns the live list rather than a copy, so changes made by the caller show up in later
        // getResponse calls.
        return responses;
    }
    
    public boolean isSuccessfulWithResponses() {
        // All four conditions must hold, so a reply with success true but an empty list, or with
        // an error object, gives false; isSuccessful below checks only the flag.
        if (success && error == null && responses != null && responses.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSuccessful() {
        return success;
    }

    public AerisError getError() {
        return error;
    }

}
