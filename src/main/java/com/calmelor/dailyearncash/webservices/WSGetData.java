/*
 * Fetches one user's record from the userdetail action, keyed by URL-encoded email. parseResponse
 * stores settings.message and, when settings.success is "1", keeps the first object of the data
 * array as jsonData for getData; later elements are ignored. The return value is the success
 * string, or an empty string when the reply is null, blank or fails to parse. If a later reply on
 * the same instance has an empty data array, jsonData keeps what an earlier call set.
 */
package com.calmelor.dailyearncash.webservices;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSGetData {

    private String message;
    private JSONObject jsonData;

    public WSGetData() {}

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return jsonData;
    }

    public String executeService(String email) {
        String url = WSConstants.BASE_URL + "userdetail" + "&" + WSConstants.email + "=" + Uri.encode(email);
        String response = new WSUtil().callServiceHttpGet(url);
        return parseResponse(response);
    }

    private String parseResponse(String response) {
        if (response != null && response.toString().trim().length() > 0) {
            try {
                JSONObject mainObject = new JSONObject(response);
                JSONObject jsonObjectSettings = mainObject.getJSONObject(WSConstants.settings);
                if (!TextUtils.isEmpty(jsonObjectSettings.toString())) {
                    message = jsonObjectSettings.optString(WSConstants.message);
                    if (jsonObjectSettings.optString(WSConstants.success).equalsIgnoreCase("1")) {
                        // getJSONArray throws if data is missing or not an array. The catch then
                        // turns this into an empty return even though success was "1".
                        JSONArray dataArray = mainObject.getJSONArray(WSConstants.data);
                        if (!TextUtils.isEmpty(dataArray.toString()) && dataArray.length() > 0) {
                            jsonData = mainObject.getJSONArray(WSConstants.data).getJSONObject(0);
                        }
                    }
                    return jsonObjectSettings.optString(WSConstants.success);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
