/*
 * Creates or updates a user record through the adduser action, sending the user's balances and
 * counters as query parameters in one GET request. The query comes in two variants that differ
 * only in lastDailyCheckin, which is sent when non-empty and left out otherwise. For a new user,
 * four extra counters are appended with the value 0. The reply is parsed like the other service
 * classes: settings.message is stored, and data becomes jsonData when success is "1". The success
 * string is returned, or an empty string for a null, blank or unparseable reply.
 */
package com.calmelor.dailyearncash.webservices;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

public class WSUpdateUserData {

    private String message;
    private JSONObject jsonData;

    public JSONObject getJsonData() {
        return jsonData;
    }

    public String getMessage() {
        return message;
    }

    public String executeService(String email, String deviceId, String fyberBalance, String tapjoyBalance, String totalBalance, String appWallInstalled,
                                 String referralCode, String countryCode, String appInstallBonus, String withdrawedPoints, String dailyAttendence, String lastDailyCheckin,
                                 String minimobBalance, String invitationCodeUsed, String invitePointsSignup, boolean isNewUser) {

        String url ;

        // TextUtils.isEmpty treats null and "" alike, so either one leaves lastDailyCheckin out.
        // Example: passing null sends twelve parameters after the action instead of thirteen.
        if (!TextUtils.isEmpty(lastDailyCheckin)){
            // Email, device id, referral code, country code, check-in date and invitation code are
            // URL-encoded. The balances and counters are appended raw and must already be
            // URL-safe.
            url = WSConstants.BASE_URL + "adduser" + "&"
                    + WSConstants.email + "=" + Uri.encode(email) + "&"
                    + WSConstants.deviceId + "=" + Uri.encode(deviceId) + "&"
                    + WSConstants.totalBalance + "=" + totalBalance + "&"
                    + WSConstants.appWallInstalled + "=" + appWallInstalled + "&"
                    + WSConstants.referralCode + "=" + Uri.encode(referralCode) + "&"
                    + WSConstants.countryCode + "=" + Uri.encode(countryCode) + "&"
                    + WSConstants.app_install_bonus + "=" + appInstallBonus + "&"
                    + WSConstants.withdrawed_points + "=" + withdrawedPoints + "&"
                    + WSConstants.daily_attendence + "=" + dailyAttendence + "&"
                    + WSConstants.lastDailyCheckin + "=" + Uri.encode(lastDailyCheckin) + "&"
                    + WSConstants.minimobBalance + "=" + minimobBalance + "&"
                    + WSConstants.invitationCodeUsed + "=" + Uri.encode(invitationCodeUsed) + "&"
                    + WSConstants.invitePointsSignup + "=" + invitePointsSignup;
        } else {
            url = WSConstants.BASE_URL + "adduser" + "&"
                    + WSConstants.email + "=" + Uri.encode(email) + "&"
                    + WSConstants.deviceId + "=" + Uri.encode(deviceId) + "&"
                    + WSConstants.totalBalance + "=" + totalBalance + "&"
                    + WSConstants.appWallInstalled + "=" + appWallInstalled + "&"
                    + WSConstants.referralCode + "=" + Uri.encode(referralCode) + "&"
                    + WSConstants.countryCode + "=" + Uri.encode(countryCode) + "&"
                    + WSConstants.app_install_bonus + "=" + appInstallBonus + "&"
                    + WSConstants.withdrawed_points + "=" + withdrawedPoints + "&"
                    + WSConstants.daily_attendence + "=" + dailyAttendence + "&"
                    + WSConstants.minimobBalance + "=" + minimobBalance + "&"
                    + WSConstants.invitationCodeUsed + "=" + Uri.encode(invitationCodeUsed) + "&"
                    + WSConstants.invitePointsSignup + "=" + invitePointsSignup;
        }

        // New users get fyberBalance, tapjoyBalance, invitationCodeEarned and invitedUserAwarded
        // appended as literal 0 values. Existing users' requests carry none of these four keys.
        if (isNewUser){
            url = url + "&" + WSConstants.fyberBalance + "=" + 0 + "&"
                    + WSConstants.tapjoyBalance + "=" + 0 + "&"
                    + WSConstants.invitationCodeEarned + "=" + 0 + "&"
                    + WSConstants.invitedUserAwarded + "=" + 0;
        }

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
                        // getJSONObject throws if data is missing or not an object. The catch then
                        // returns an empty string after message was already set, and jsonData
                        // keeps its previous value.
                        jsonData = mainObject.getJSONObject(WSConstants.data);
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
