/*
 * Submits a redeem request to the redeempoints action and, on success, captures the payment id the
 * server assigns. executeService puts all eight arguments into the query string and returns
 * settings.success. getMessage and getPaymentId then read what the parse left behind. paymentId
 * starts empty and is replaced only when success is "1" and data is an object.
 */
package com.calmelor.dailyearncash.webservices;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

public class WSRequestPayout {

    private String message;
    private String paymentId = "";

    public String getPaymentId() {
        return paymentId;
    }

    public String getMessage() {
        return message;
    }

    public String executeService(String userId, String deviceId, String email, String paypalEmail, String redeemPoints, String amount, String date, String paymentType) {
        // Text values are URL-encoded, but redeemPoints and amount are appended raw, so they must
        // already be URL-safe, such as plain numbers.
        String url = WSConstants.BASE_URL + "redeempoints" + "&" + WSConstants.userId + "=" + Uri.encode(userId) + "&"
                + WSConstants.deviceId + "=" + Uri.encode(deviceId) + "&"
                + WSConstants.email + "=" + Uri.encode(email) + "&"
                + "paypalEmail" + "=" + Uri.encode(paypalEmail) + "&"
                + "redeemPoints" + "=" + redeemPoints + "&"
                + WSConstants.amount + "=" + amount + "&"
                + WSConstants.date + "=" + Uri.encode(date) + "&"
                + WSConstants.paymentType + "=" + Uri.encode(paymentType);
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
                        // getJSONObject throws when data is missing or not an object. The catch
                        // then returns an empty string, though message has already been updated.
                        JSONObject jsonObjectData = mainObject.getJSONObject(WSConstants.data);
                        if (!TextUtils.isEmpty(jsonObjectData.toString())) {
                            // optString yields an empty string if payment_id is absent, so a
                            // success reply without it sets paymentId to empty.
                            paymentId = jsonObjectData.optString(WSConstants.payment_id);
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
