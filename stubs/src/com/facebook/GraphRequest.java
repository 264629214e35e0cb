/*
 * Stand-in for the Facebook sign-in SDK (not served): the me-request answers the signed-in
 * user's id, name and e-mail, on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * Ignores the fields asked for, unlike the Facebook SDK, which sends them with the request.
     */
    public void setParameters(Bundle parameters) {
    }

    /**
     * Answers from the token's stored profile without any network call.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject user = new JSONObject();
                String[] profile = accessToken.profile;
                try {
                    user.put("id", profile[0]);
                    user.put("name", profile.length > 1 ? profile[1] : "");
                    if (profile.length > 2 && !profile[2].isEmpty()) {
                        user.put("email", profile[2]);
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                callback.onCompleted(user, new GraphResponse());
            }
        });
    }
}
