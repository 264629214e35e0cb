/*
 * Loads one page of offers from a caller-supplied URL and turns the offers that match the device
 * into MinimobModel objects. Unlike the other service classes, it reads no settings object: it
 * records nextPageUrl from the top level and walks the offers array. An offer is kept only when
 * three things hold. Its targetPlatform must be Android, in any case. One of its targetedCountries
 * entries must have a countryCode equal, ignoring case, to the code passed to executeService. Its
 * runningStatus must be Running.
 */
package com.calmelor.dailyearncash.webservices;

import android.content.Context;
import android.text.TextUtils;

import com.calmelor.dailyearncash.model.MinimobModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSGetMinimob {

    private String message;
    /**
     * Overwritten by each parse that gets past the JSON parse; optString gives an empty string
     * when the key is absent.
     */
    private String nextPageUrl = "";
    private JSONObject jsonData;
    /**
     * Created only when the offers array is non-empty. executeService therefore returns null on a
     * first call that gets a blank reply, an empty array, or a parse that throws before the array
     * is reached. A later call on the same instance that stops at any of these points returns the
     * list built earlier.
     */
    private ArrayList<MinimobModel> minimobModelArrayList;
    private String countryCode;

    public WSGetMinimob(Context context) {}

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return jsonData;
    }

    /**
     * The url is used as given, not built from BASE_URL. countryCode is stored in the field so
     * parseResponse can compare against it.
     */
    public ArrayList<MinimobModel> executeService(String url, String countryCode) {
        this.countryCode = countryCode;
        String response = new WSUtil().callServiceHttpGet(url);
        return parseResponse(response);
    }

    private ArrayList<MinimobModel> parseResponse(String response) {
        if (response != null && response.toString().trim().length() > 0) {
            try {

                JSONObject mainObject = new JSONObject(response);

                nextPageUrl    = mainObject.optString(WSConstants.nextPageUrl);

                JSONArray jsonArrayOffers = mainObject.getJSONArray(WSConstants.offers);

                if (!TextUtils.isEmpty(jsonArrayOffers.toString()) && jsonArrayOffers.length() > 0) {
                    minimobModelArrayList = new ArrayList<>();

                    for (int i = 0; i < jsonArrayOffers.length(); i++) {
                        MinimobModel minimobModel = new MinimobModel();
                        JSONObject jsonObject = (JSONObject) jsonArrayOffers.get(i);

                        if (!TextUtils.isEmpty(jsonObject.optString(WSConstants.targetPlatform)) && jsonObject.optString(WSConstants.targetPlatform).equalsIgnoreCase("Android")) {
                            // optString returns the array's text form here, so this only checks
                            // that targetedCountries is present and non-empty before it is read as
                            // an array.
                            if (!TextUtils.isEmpty(jsonObject.optString(WSConstants.targetedCountries))) {
                                JSONArray jsonArrayCountry = jsonObject.getJSONArray(WSConstants.targetedCountries);
                                // Example: for an offer with countryCode entries US and IN, called
                                // with "in", the second entry matches and the model is added once.
                                for (int j = 0; j < jsonArrayCountry.length(); j++) {
                                    JSONObject jsonObjectCountry = (JSONObject) jsonArrayCountry.get(j);
                                    // A null or empty countryCode argument matches no entry, so no
                                    // offers are kept.
                                    if (!TextUtils.isEmpty(jsonObjectCountry.optString(WSConstants.countryCode)) && countryCode != null && !TextUtils.isEmpty(countryCode) && jsonObjectCountry.optString(WSConstants.countryCode).equalsIgnoreCase(countryCode)) {
                                        if (jsonObject.optString(WSConstants.runningStatus).equalsIgnoreCase("Running")) {
                                            // getString throws on any missing field. The catch
                                            // then ends the whole parse and returns the offers
                                            // added so far.
                                            minimobModel.setId(jsonObject.getString(WSConstants.id));
                                            minimobModel.setName(jsonObject.getString(WSConstants.name));
                                            minimobModel.setPayout(jsonObject.getString(WSConstants.payout));
                                            minimobModel.setAppIconLink(jsonObject.getString(WSConstants.appIconLink));
                                            minimobModel.setAppTitle(jsonObject.getString(WSConstants.appTitle));
                                            minimobModel.setAppId(jsonObject.getString(WSConstants.appId));
                                            minimobModel.setAppPreviewLink(jsonObject.getString(WSConstants.appPreviewLink));
                                            minimobModel.setObjectiveUrl(jsonObject.getString(WSConstants.objectiveUrl));
                                            minimobModelArrayList.add(minimobModel);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return minimobModelArrayList;
    }
}
