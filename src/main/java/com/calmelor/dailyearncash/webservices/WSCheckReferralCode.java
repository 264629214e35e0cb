/*
 * Asks the checkReferralCode action whether a referral code is accepted, sending the code
 * URL-encoded as referralCode. The outcome is the returned settings.success string, and
 * settings.message is available afterwards through getMessage. No data section is read. A null,
 * blank or malformed reply, or one without a settings object, returns an empty string.
 */
package com.calmelor.dailyearncash.webservices;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

public class WSCheckReferralCode {

    private String message;

    public WSCheckReferralCode() {}

    public String getMessage() {
        return message;
    }

    public String executeService(String referralCode) {
        String url = WSConstants.BASE_URL + "checkReferralCode" + "&"
                + WSConstants.referralCode + "=" + Uri.encode(referralCode);
        String response = new WSUtil().callServiceHttpGet(url);
        return parseResponse(response);
    }

    private String parseResponse(String response) {
        if (response != null && response.toString().trim().length() > 0) {
            try {
                JSONObject jsonObjectSettings = new JSONObject(response).getJSONObject(WSConstants.settings);
                if (!TextUtils.isEmpty(jsonObjectSettings.toString())) {
                    message = jsonObjectSettings.optString(WSConstants.message);
                    return jsonObjectSettings.optString(WSConstants.success);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
