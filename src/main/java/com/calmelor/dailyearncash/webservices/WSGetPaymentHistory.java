/*
 * Retrieves a user's redeem history from the getuserredeemhistory action by URL-encoded email and
 * converts each element of the data array into a PayoutHistoryModel. The call returns
 * settings.success; the list and settings.message are read afterwards through getArrayList and
 * getMessage. The list is built only when success is "1" and data is a non-empty array. It
 * therefore stays null after a first call that fails or finds nothing, and keeps the previous
 * entries when a later call on the same instance builds no new list.
 */
package com.calmelor.dailyearncash.webservices;

import android.net.Uri;
import android.text.TextUtils;

import com.calmelor.dailyearncash.model.PayoutHistoryModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSGetPaymentHistory {

    private String message;
    /**
     * Entries keep the server's array order; nothing here sorts them.
     */
    private ArrayList<PayoutHistoryModel> arrayList;

    public WSGetPaymentHistory() {}

    public ArrayList<PayoutHistoryModel> getArrayList() {
        return arrayList;
    }

    public String getMessage() {
        return message;
    }

    public String executeService(String email) {
        String url = WSConstants.BASE_URL + "getuserredeemhistory" + "&" + WSConstants.email + "=" + Uri.encode(email);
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
                        // getJSONArray throws if data is absent or not an array. The catch then
                        // returns an empty string although success was "1".
                        JSONArray dataArray = mainObject.getJSONArray(WSConstants.data);
                        if (!TextUtils.isEmpty(dataArray.toString()) && dataArray.length() > 0) {
                            arrayList = new ArrayList<>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                // The cast requires every element of data to be an object; a plain
                                // value throws ClassCastException, which the catch below handles.
                                JSONObject jsonObject = (JSONObject) dataArray.get(i);
                                PayoutHistoryModel payoutHistoryModel = new PayoutHistoryModel();
                                // All eight fields use getString, so one missing key aborts the
                                // loop. arrayList then holds only the earlier entries, and the
                                // method returns an empty string.
                                payoutHistoryModel.setAmount(jsonObject.getString(WSConstants.amount));
                                payoutHistoryModel.setId(jsonObject.getString(WSConstants.id));
                                payoutHistoryModel.setUser_id(jsonObject.getString(WSConstants.user_id));
                                payoutHistoryModel.setPaypal_email(jsonObject.getString(WSConstants.paypal_email));
                                payoutHistoryModel.setRedeem_points(jsonObject.getString(WSConstants.redeem_points));
                                payoutHistoryModel.setDate(jsonObject.getString(WSConstants.date));
                                payoutHistoryModel.setProcess_complete(jsonObject.getString(WSConstants.process_complete));
                                // The paymentType value is stored through setType; this is the
                                // same key WSRequestPayout sends.
                                payoutHistoryModel.setType(jsonObject.getString(WSConstants.paymentType));
                                arrayList.add(payoutHistoryModel);
                            }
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
