/*
 * Groups stateless static helpers for screens: a connectivity check, a one-button alert, input
 * checks for email addresses and country codes, and hiding the keyboard. The fixed country list is
 * the only shared data.
 */
package com.calmelor.dailyearncash.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calmelor.dailyearncash.R;

import java.util.Arrays;
import java.util.List;

public class Utils {

    // The US and the countries of Europe, which share the higher install reward
    private static final List<String> US_EUROPE_COUNTRIES = Arrays.asList("US",
            "AD", "AL", "AT", "BA", "BE", "BG", "BY", "CH", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR",
            "GB", "GR", "HR", "HU", "IE", "IS", "IT", "LI", "LT", "LU", "LV", "MC", "MD", "ME", "MK", "MT",
            "NL", "NO", "PL", "PT", "RO", "RS", "RU", "SE", "SI", "SK", "SM", "UA", "VA");

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline. A network that exists but is not
        // yet connected also returns false.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void displayDialog(Context context, String message) {
        // The OK button has no listener, so tapping it only closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), null)
                .show();
    }

    public static boolean isEmailAddressValid(String email) {
        // A null address is invalid rather than throwing. Otherwise the whole string must match
        // the platform's email pattern, so "ann@" fails.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean checkEuropeanCountry(String countryCode) {
        // The code is upper-cased first, so "fr" matches like "FR". The list also holds "US", so
        // the method returns true for it. Null gives false.
        return countryCode != null && US_EUROPE_COUNTRIES.contains(countryCode.toUpperCase());
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to hand to the input manager, so the call
        // is skipped.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
