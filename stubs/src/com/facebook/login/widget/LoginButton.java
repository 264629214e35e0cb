/*
 * Stand-in for the Facebook sign-in SDK (not served): a click signs in the user that the setting
 * dailyearncash.facebook.user names ("id,name,email") and calls the registered callback.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Facebook");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String user = System.getProperty(AccessToken.USER_SETTING, "").trim();
                if (callback == null) {
                    return;
                }
                if (user.isEmpty()) {
                    callback.onCancel();
                } else {
                    AccessToken token = new AccessToken(user.split(",", 3));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    /**
     * Ignores the permissions, unlike the Facebook SDK, which asks for them at sign-in.
     */
    public void setReadPermissions(List<String> permissions) {
    }

    /**
     * Ignores the manager and keeps only the callback.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
