/*
 * Asks the registerappdetails action for the current app version. parseResponse records
 * settings.message and, only when settings.success is "1", reads data.app_version into
 * app_version. The success string is returned either way. app_version starts empty, so it stays
 * empty after a failed call, a blank reply, or a reply that throws while being parsed.
 */
package com.calmelor.dailyearncash.webservices;

import android.text.TextUtils;

import org.json.JSONObject;

public class WSCheckAppVersion {

    private String message;
    private String app_version = "";
    private JSONObject jsonData;

    public WSCheckAppVersion() {}

    public String getApp_version() {
        return app_version;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return jsonData;
    }

    public String executeService() {
        String url = WSConstants.BASE_URL + "registerappdetails";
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
                        // getString throws if data or app_version is missing. The catch then
                        // returns an empty string even though success was "1", and message has
                        // already been updated.
                        app_version = mainObject.getJSONObject(WSConstants.data).getString(WSConstants.app_version);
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
