/*
 * Stand-in for the Facebook sign-in SDK (not served): fetches no picture; it shows a plain
 * placeholder for the profile it is given.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class ProfilePictureView extends View {
    private String profileId;

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }
}
