/*
 * Runs the launch screen of a rewards app. It checks the installed version against the server,
 * looks up the device's country once by IP, signs the user in with Facebook and fetches the server
 * record for the user's email. It then reconciles reward counters from that record into Remember
 * preferences and local history rows, and pushes the full preference state back to the server
 * before opening BaseActivity. Control passes through chained AsyncTasks: AsyncCheckVersion, then
 * IPCheck, then loadApp, the Graph request, AsyncGetData, and either AsyncSaveData or the
 * referral-code dialog followed by AsyncSaveData. The email, deviceId and country fields and the
 * Remember preferences are the state these steps share.
 */
package com.calmelor.dailyearncash.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.calmelor.dailyearncash.R;
import com.calmelor.dailyearncash.CalmeLor;
import com.calmelor.dailyearncash.model.HistoryModel;
import com.calmelor.dailyearncash.utils.Utils;
import com.calmelor.dailyearncash.webservices.WSCheckAppVersion;
import com.calmelor.dailyearncash.webservices.WSCheckReferralCode;
import com.calmelor.dailyearncash.webservices.WSGetData;
import com.calmelor.dailyearncash.webservices.WSUpdateUserData;
import com.calmelor.dailyearncash.webservices.WSUtil;
import com.tumblr.remember.Remember;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one reference per task kind so the call* helpers can reuse a task that has not started or
 * replace one that has finished, instead of starting duplicates while one is running.
 */
public class MainActivity extends AppCompatActivity {

    private AsyncGetData asyncGetData;
    private AsyncSaveData asyncSaveData;
    private AsyncCheckVersion asyncCheckVersion;
    private CallbackManager callbackManager;
    /**
     * Referral-code dialog for new users, kept in a field so AsyncCheckReferralCode can dismiss it
     * after a code is accepted; the email-prompt dialog in getDataFromAccessToekn is a separate
     * local that shadows this name.
     */
    private Dialog alerDialog;
    private LoginButton loginButton;
    /**
     * Filled from the Graph "me" response and also written to preferences before the server fetch
     * runs.
     */
    private String name;
    /**
     * Comes from Facebook, the stored preference, or the email dialog, in that order; AsyncGetData
     * reads this field when it stores the email for both existing and new users.
     */
    private String email = "";
    private String id;
    private ImageView ivLogo;
    /**
     * Stays empty until loadApp reads ANDROID_ID; it is stored next to the email whenever a server
     * record is restored or created.
     */
    private String deviceId = "";
    /**
     * Country code from the IP lookup; a new user's countryCode preference is seeded from it.
     */
    private String country = "";
    private AsyncCheckReferralCode asyncCheckReferralCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK has to be initialised before setContentView inflates the layout, because the
        // layout contains the Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_main);

        loginButton = (LoginButton) findViewById(R.id.login_button);


        // A cached token means the user is already signed in, so the button is hidden and loadApp
        // later uses that token directly without asking for a login.
        if (AccessToken.getCurrentAccessToken() != null) {
            loginButton.setVisibility(View.INVISIBLE);
        } else {
            loginButton.setVisibility(View.VISIBLE);
        }

        // The version check gates everything else; loadApp runs only from its result or from the
        // IP lookup it starts, so nothing more happens on this screen when the device is offline.
        if (Utils.isConnectedToInternet(this)) {
            callCheckVersion(this);
        } else {
            Utils.displayDialog(this, getString(R.string.internet_not_connected));
        }


    }

    /**
     * Wires the Facebook login button and reads the device id and stored country. It is reached
     * from AsyncCheckVersion when the versions match, from its "Later" button, or from IPCheck
     * after the country is stored. If a token already exists it starts the profile fetch at once.
     */
    private void loadApp() {

        // The email permission is requested because the email is the key the server record is
        // fetched and saved under.
        loginButton.setReadPermissions(Arrays.asList(
                "public_profile", "email"));

        // Created here rather than in onCreate, which is why onActivityResult null-checks it
        // before forwarding results.
        callbackManager = CallbackManager.Factory.create();

        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();

                // A fresh login goes through the same profile fetch as a cached token, and the
                // button is hidden so it cannot be tapped again while the fetch runs.
                getDataFromAccessToekn(accessToken);
                loginButton.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onCancel() {
                // Cancel and error both leave the button visible so the user can retry the login.
                loginButton.setVisibility(View.VISIBLE);
                Toast.makeText(MainActivity.this,
                        "Facebook login cancelled",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                loginButton.setVisibility(View.VISIBLE);
                Toast.makeText(MainActivity.this,
                        exception.toString(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        ivLogo = (ImageView) findViewById(R.id.ivLogo);

        // ANDROID_ID is a per-device identifier; AsyncSaveData sends it to the server together
        // with the email.
        deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Empty if IPCheck never stored a code, which can happen when loadApp is reached through
        // the "Later" button before any lookup.
        country = Remember.getString(getString(R.string.ip_country_code_shared_pref), "");


        // Returning users skip the login tap: the cached token goes straight into the profile
        // fetch.
        if (AccessToken.getCurrentAccessToken() != null) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();

            getDataFromAccessToekn(accessToken);
        }

    }

    private void getDataFromAccessToekn(AccessToken accessToken) {
        Bundle params = new Bundle();
        // The fields parameter limits the response to these three values; the email is absent when
        // the account has none or the permission was declined, and optString then returns an empty
        // string.
        params.putString("fields", "id,name,email");


        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject user,
                            GraphResponse response) {

                        // A null user object means the request produced no profile, so the
                        // server-error dialog is shown and nothing else starts.
                        if (user != null) {
                            email = user.optString("email");
                            name = user.optString("name");
                            id = user.optString("id");
                            // Name and id are stored before the server fetch, so they persist even
                            // if the fetch later fails.
                            Remember.putString(getString(R.string.name_shared_pref), name);
                            Remember.putString(getString(R.string.id_shared_pref), id);
                            // The prompt appears only when neither Facebook nor an earlier session
                            // supplied an email.
                            if (TextUtils.isEmpty(email) && TextUtils.isEmpty(Remember.getString(getString(R.string.email_shared_pref), ""))) {
                                final Dialog alerDialog = new Dialog(MainActivity.this, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
                                alerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                alerDialog.setContentView(R.layout.dialog_add_email);
                                final EditText edtEmail = (EditText) alerDialog.findViewById(R.id.edtEmail);
                                final TextView tvOk = (TextView) alerDialog.findViewById(R.id.dialog_close);

                                tvOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {


                                        // The field is assigned before validation, so an invalid
                                        // entry sits in it until a later valid tap overwrites it;
                                        // the fetch only runs on a valid entry.
                                        email = edtEmail.getText().toString();

                                        // On invalid input the dialog stays open and an error
                                        // dialog is shown on top, letting the user correct the
                                        // address.
                                        if (Utils.isEmailAddressValid(edtEmail.getText().toString())) {
                                            alerDialog.dismiss();

                                            if (Utils.isConnectedToInternet(MainActivity.this)) {
                                                callFetchData(email, MainActivity.this);
                                            } else {
                                                Utils.displayDialog(MainActivity.this, getString(R.string.internet_not_connected));
                                            }
                                        } else {
                                            Utils.displayDialog(MainActivity.this, getString(R.string.valid_email));
                                        }
                                    }
                                });

                                alerDialog.show();
                            } else {
                                // Reached when at least one source has an email; the stored value
                                // fills in only when Facebook gave none.
                                if (TextUtils.isEmpty(email)) {
                                    email = Remember.getString(getString(R.string.email_shared_pref), "");
                                }

                                if (Utils.isConnectedToInternet(MainActivity.this)) {
                                    callFetchData(email, MainActivity.this);
                                } else {
                                    Utils.displayDialog(MainActivity.this, getString(R.string.internet_not_connected));
                                }

                            }

                        } else {
                            Utils.displayDialog(MainActivity.this, getString(R.string.server_error));
                        }
                    }
                });
        request.setParameters(params);
        // Runs asynchronously; all of the email handling above happens in the callback once the
        // response arrives.
        request.executeAsync();

    }

    /**
     * Executes a task that has not started yet, or creates a new one when none exists or the last
     * one has finished. An AsyncTask can run only once, so finished tasks are replaced. While a
     * task is RUNNING the call does nothing, so repeated taps during a fetch start no second
     * request. The three helpers below follow the same pattern.
     */
    private void callFetchData(String email, Context context) {
        if (asyncGetData != null && asyncGetData.getStatus() == AsyncTask.Status.PENDING) {
            asyncGetData.execute(email);
        } else if (asyncGetData == null || asyncGetData.getStatus() == AsyncTask.Status.FINISHED) {
            asyncGetData = new AsyncGetData(context);
            asyncGetData.execute(email);
        }
    }

    /**
     * fromCreate is true after a new user's referral step and false for an existing-user sync and
     * for the follow-up save that uploads a generated referral code.
     */
    private void callSaveData(Context context, boolean fromCreate) {
        if (asyncSaveData != null && asyncSaveData.getStatus() == AsyncTask.Status.PENDING) {
            asyncSaveData.execute(fromCreate);
        } else if (asyncSaveData == null || asyncSaveData.getStatus() == AsyncTask.Status.FINISHED) {
            asyncSaveData = new AsyncSaveData(context);
            asyncSaveData.execute(fromCreate);
        }
    }

    private void callCheckVersion(Context context) {
        if (asyncCheckVersion != null && asyncCheckVersion.getStatus() == AsyncTask.Status.PENDING) {
            asyncCheckVersion.execute();
        } else if (asyncCheckVersion == null || asyncCheckVersion.getStatus() == AsyncTask.Status.FINISHED) {
            asyncCheckVersion = new AsyncCheckVersion(context);
            asyncCheckVersion.execute();
        }
    }

    private void callCheckReferralCode(Context context, String code) {
        if (asyncCheckReferralCode != null && asyncCheckReferralCode.getStatus() == AsyncTask.Status.PENDING) {
            asyncCheckReferralCode.execute(code);
        } else if (asyncCheckReferralCode == null || asyncCheckReferralCode.getStatus() == AsyncTask.Status.FINISHED) {
            asyncCheckReferralCode = new AsyncCheckReferralCode(context);
            asyncCheckReferralCode.execute(code);
        }
    }


    /**
     * Fetches the server record for an email. A "1" flag with data means an existing user, whose
     * counters are reconciled into preferences and history before saving back. The specific "No
     * details found" message means a new user, whose preferences are reset before the referral
     * dialog opens.
     */
    private class AsyncGetData extends AsyncTask<String, Void, String> {
        private Context context;
        private ProgressDialog progressDialog;
        private WSGetData wsGetData;

        AsyncGetData(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot interact with the screen until onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(MainActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            wsGetData = new WSGetData();

            // params[0] is the email handed to execute by callFetchData.
            return wsGetData.executeService(params[0]);
        }

        @Override
        protected void onPostExecute(String responseFlag) {
            super.onPostExecute(responseFlag);
            // The dialog is dismissed before the cancellation check so it never stays on screen.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!isCancelled()) {
                // Only the exact flag "1", ignoring case, counts as success; null, empty or any
                // other value goes to the message branch.
                if (!TextUtils.isEmpty(responseFlag) && responseFlag.equalsIgnoreCase("1")) {
                    // A success flag with empty data is treated as a server error instead of a
                    // found record.
                    if (!TextUtils.isEmpty(wsGetData.getData().toString())) {
                        // Existing user: restore stored data from the server

                        Remember.putString(getString(R.string.email_shared_pref), email);
                        Remember.putString(getString(R.string.deviceId_shared_pref), deviceId);
                        // The server's user_id is stored so AsyncSaveData's later uploads refer to
                        // the same record.
                        Remember.putString(getString(R.string.userId_shared_pref), wsGetData.getData().optString("user_id"));


                        if (!TextUtils.isEmpty(wsGetData.getData().optString("totalBalance"))) {
                            // Integer.valueOf needs plain integer text here; a missing balance
                            // becomes 0.
                            Remember.putInt(getString(R.string.totalBalance_shared_pref), Integer.valueOf(wsGetData.getData().optString("totalBalance")));
                        } else {
                            Remember.putInt(getString(R.string.totalBalance_shared_pref), 0);
                        }

                        // optString renders a JSON null as the text "null", so that text is
                        // treated as absent, the same as an empty value.
                        if (!TextUtils.isEmpty(wsGetData.getData().optString("appnext_ad_date")) && !wsGetData.getData().optString("appnext_ad_date").equalsIgnoreCase("null")) {
                            Remember.putString(getString(R.string.appnext_ad_date_shared_pref), wsGetData.getData().optString("appnext_ad_date"));
                        } else {
                            Remember.putString(getString(R.string.appnext_ad_date_shared_pref), "");
                        }
                        Remember.putString(getString(R.string.appWallInstalled_shared_pref), wsGetData.getData().optString("appWallInstalled"));
                        Remember.putString(getString(R.string.daily_attendence_shared_pref), wsGetData.getData().optString("daily_attendence"));
                        Remember.putString(getString(R.string.app_install_bonus_shared_pref), wsGetData.getData().optString("app_install_bonus"));


                        // Install bonuses are computed only when the server reports the app wall
                        // as installed ("1"); otherwise the else branch zeroes the bonus and
                        // mirrors the count.
                        if (Remember.getString(getString(R.string.appWallInstalled_shared_pref), "").equalsIgnoreCase("1")) {

                            // A non-zero stored bonus means a per-install rate is already known,
                            // so only installs beyond the stored count are credited.
                            if (!TextUtils.isEmpty(Remember.getString(getString(R.string.app_install_bonus_shared_pref), ""))
                                    && !Remember.getString(getString(R.string.app_install_bonus_shared_pref), "").equalsIgnoreCase("0")) {

                                // Credits only when the server count exceeds the stored count, so
                                // an equal or lower count adds no history and leaves the stored
                                // count unchanged.
                                if (!TextUtils.isEmpty(wsGetData.getData().optString("app_install_count")) && !wsGetData.getData().optString("app_install_count").equalsIgnoreCase("null")
                                        && Remember.getInt(getString(R.string.appInstallCount_shared_pref), 0) < Integer.valueOf(wsGetData.getData().optString("app_install_count"))) {

                                    // Example: stored count 3, server count 5 and bonus "10" give
                                    // a difference of 2, a history amount of 20, and a stored
                                    // count of 5.
                                    int difference = Integer.valueOf(wsGetData.getData().optString("app_install_count")) - Remember.getInt(getString(R.string.appInstallCount_shared_pref), 0);

                                    HistoryModel historyModel = new HistoryModel();
                                    // The bonus preference is parsed as an integer; the default
                                    // "0" is never used here because the enclosing check already
                                    // requires a non-empty value.
                                    int amount = Integer.valueOf(Remember.getString(getString(R.string.app_install_bonus_shared_pref), "0"));
                                    historyModel.setAmount(amount * difference + "");
                                    historyModel.setName(getString(R.string.letter_app_install));


                                    Calendar c = Calendar.getInstance();
                                    System.out.println("Current time => " + c.getTime());

                                    // Dates use the day, abbreviated month and four-digit year in
                                    // the device's default locale.
                                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                                    String formattedDate = df.format(c.getTime());
                                    historyModel.setDate(formattedDate);

                                    // Storing the server count right away means the same installs
                                    // are not credited again on the next sync.
                                    Remember.putInt(getString(R.string.appInstallCount_shared_pref), Integer.valueOf
                                            (wsGetData.getData().optString("app_install_count")));
                                    // The insert happens after the preference update, so a
                                    // SQLException is only logged and the count still advances
                                    // without a history row.
                                    try {
                                        ((CalmeLor) getApplicationContext()).getDbHelper().fillObject(HistoryModel.class, historyModel);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    Toast.makeText(MainActivity.this, "You've just earned " + amount * difference + " coins", Toast.LENGTH_SHORT).show();

                                }

                            } else {

                                // With no known rate, the rate is chosen from integer resources by
                                // the stored country code: one value for codes that
                                // Utils.checkEuropeanCountry accepts and another for the rest.
                                if (Utils.checkEuropeanCountry(Remember.getString(getString(R.string.countryCode_shared_pref), ""))) {
                                    Remember.putString(getString(R.string.app_install_bonus_shared_pref), String.valueOf(getResources().getInteger(R.integer.us_europe_points)));

                                } else {
                                    Remember.putString(getString(R.string.app_install_bonus_shared_pref), String.valueOf(getResources().getInteger(R.integer.rest_points)));
                                }


                                // Every install the server reports is credited at once here,
                                // because no earlier count exists to subtract.
                                if (!TextUtils.isEmpty(wsGetData.getData().optString("app_install_count")) && !wsGetData.getData().optString("app_install_count").equalsIgnoreCase("null")) {
                                    Remember.putInt(getString(R.string.appInstallCount_shared_pref), Integer.valueOf
                                            (wsGetData.getData().optString("app_install_count")));
                                } else {
                                    Remember.putInt(getString(R.string.appInstallCount_shared_pref), 0);
                                }
                                HistoryModel historyModel = new HistoryModel();
                                int amount = Integer.valueOf(Remember.getString(getString(R.string.app_install_bonus_shared_pref), "0"));
                                // Example: a count of 4 at rate r records 4*r; a count of 0 still
                                // writes a history row of 0 and shows a 0-coin toast.
                                historyModel.setAmount(Remember.getInt(getString(R.string.appInstallCount_shared_pref), 0) * amount + "");
                                historyModel.setName(getString(R.string.letter_app_install));


                                Calendar c = Calendar.getInstance();
                                System.out.println("Current time => " + c.getTime());

                                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                                String formattedDate = df.format(c.getTime());
                                historyModel.setDate(formattedDate);
                                try {
                                    ((CalmeLor) getApplicationContext()).getDbHelper().fillObject(HistoryModel.class, historyModel);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                Toast.makeText(MainActivity.this, "You've just earned " +
                                        (Remember.getInt(getString(R.string.appInstallCount_shared_pref), 0) * amount) + " coins", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // Without the app wall the bonus rate is reset to "0" and the count is
                            // mirrored, so no history is written.
                            Remember.putString(getString(R.string.app_install_bonus_shared_pref), "0");
                            if (!TextUtils.isEmpty(wsGetData.getData().optString("app_install_count")) && !wsGetData.getData().optString("app_install_count").equalsIgnoreCase("null")) {
                                Remember.putInt(getString(R.string.appInstallCount_shared_pref), Integer.valueOf(wsGetData.getData().optString("app_install_count")));
                            } else {
                                Remember.putInt(getString(R.string.appInstallCount_shared_pref), 0);
                            }
                        }


                        // An empty referral code from the server is what later makes AsyncSaveData
                        // generate one.
                        Remember.putString(getString(R.string.referralCode_shared_pref), wsGetData.getData().optString("referralCode"));
                        Remember.putString(getString(R.string.countryCode_shared_pref), wsGetData.getData().optString("countryCode"));


                        // The minimob balance is a float that is compared against the stored
                        // value; only an increase is credited.
                        if (!TextUtils.isEmpty(wsGetData.getData().optString("minimobBalance"))) {
                            // With no stored value this sync just records the server balance as
                            // the baseline, with no credit.
                            if (!TextUtils.isEmpty(Remember.getString(getString(R.string.minimob_shared_pref), ""))) {
                                if (Float.valueOf(Remember.getString(getString(R.string.minimob_shared_pref), "0"))
                                        < Float.valueOf(wsGetData.getData().optString("minimobBalance"))) {
                                    HistoryModel historyModel = new HistoryModel();
                                    float amount = (Float.valueOf(wsGetData.getData().optString("minimobBalance")) -
                                            Float.valueOf(Remember.getString(getString(R.string.minimob_shared_pref), "0")));
                                    // The float gain is scaled by the point_multiplier resource
                                    // and truncated by the int cast; for example, a gain of 0.5
                                    // with multiplier m records (int)(0.5*m) coins.
                                    int appInstallRevenue = (int) (amount * getResources().getInteger(R.integer.point_multiplier));
                                    historyModel.setAmount(appInstallRevenue + "");
                                    historyModel.setName("Minimob App Install");

                                    Calendar c = Calendar.getInstance();
                                    System.out.println("Current time => " + c.getTime());

                                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                                    String formattedDate = df.format(c.getTime());
                                    historyModel.setDate(formattedDate);
                                    try {
                                        ((CalmeLor) getApplicationContext()).getDbHelper().fillObject(HistoryModel.class, historyModel);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    Remember.putString(getString(R.string.minimob_shared_pref), wsGetData.getData().optString("minimobBalance"));
                                    Toast.makeText(MainActivity.this, "You've just earned " + appInstallRevenue + " coins", Toast.LENGTH_SHORT).show();
                                } else {
                                    // A server value that is equal or lower still becomes the new
                                    // baseline, so the next gain is measured from it.
                                    Remember.putString(getString(R.string.minimob_shared_pref), wsGetData.getData().optString("minimobBalance"));
                                }
                            } else {
                                Remember.putString(getString(R.string.minimob_shared_pref), wsGetData.getData().optString("minimobBalance"));
                            }
                        } else {
                            // A missing server balance resets the baseline to "0".
                            Remember.putString(getString(R.string.minimob_shared_pref), "0");
                        }


                        // Fyber and Tapjoy are reconciled as one combined total, and both server
                        // values must be present; otherwise both stored values become 0.
                        if (!TextUtils.isEmpty(wsGetData.getData().optString("fyberBalance")) && !TextUtils.isEmpty(wsGetData.getData().optString("tapjoyBalance"))) {
                            // If either stored value is empty, the server values are stored as the
                            // baseline without a credit.
                            if (!TextUtils.isEmpty(Remember.getString(getString(R.string.fyber_shared_pref), ""))
                                    && !TextUtils.isEmpty(Remember.getString(getString(R.string.tapjoy_shared_pref), ""))) {
                                if ((Float.valueOf(Remember.getString(getString(R.string.fyber_shared_pref), "0")) +
                                        Float.valueOf(Remember.getString(getString(R.string.tapjoy_shared_pref), "0"))) <
                                        (Float.valueOf(wsGetData.getData().optString("fyberBalance")) + Float
                                                .valueOf(wsGetData.getData().optString("tapjoyBalance")))) {

                                    HistoryModel historyModel = new HistoryModel();
                                    // Example: stored 10 and 5, server 12 and 8 give 20 - 15 =
                                    // 5.0; because the amount is a float, the history row and
                                    // toast show "5.0".
                                    float amount = (Float.valueOf(wsGetData.getData().optString("fyberBalance")) + Float
                                            .valueOf(wsGetData.getData().optString("tapjoyBalance"))) - (Float.valueOf(Remember.getString(getString(R.string.fyber_shared_pref), "0")) +
                                            Float.valueOf(Remember.getString(getString(R.string.tapjoy_shared_pref), "0")));
                                    historyModel.setAmount(amount + "");
                                    historyModel.setName(getString(R.string.letter_word));

                                    Calendar c = Calendar.getInstance();
                                    System.out.println("Current time => " + c.getTime());

                                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                                    String formattedDate = df.format(c.getTime());
                                    historyModel.setDate(formattedDate);
                                    try {
                                        ((CalmeLor) getApplicationContext()).getDbHelper().fillObject(HistoryModel.class, historyModel);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    // Integer.valueOf needs integer text from the server for both
                                    // balances, even though the comparison above parsed them as
                                    // floats.
                                    Remember.putInt(getString(R.string.fyber_shared_pref), Integer.valueOf(wsGetData.getData().optString("fyberBalance")));

                                    Remember.putInt(getString(R.string.tapjoy_shared_pref), Integer.valueOf
                                            (wsGetData.getData().optString("tapjoyBalance")));
                                    Toast.makeText(MainActivity.this, "You've just earned " + amount + " coins", Toast.LENGTH_SHORT).show();
                                } else {

                                    Remember.putInt(getString(R.string.fyber_shared_pref), Integer.valueOf(wsGetData.getData().optString("fyberBalance")));
                                    Remember.putInt(getString(R.string.tapjoy_shared_pref), Integer.valueOf
                                            (wsGetData.getData().optString("tapjoyBalance")));
                                }

                            } else {
                                Remember.putInt(getString(R.string.fyber_shared_pref), Integer.valueOf(wsGetData.getData().optString("fyberBalance")));
                                Remember.putInt(getString(R.string.tapjoy_shared_pref), Integer.valueOf
                                        (wsGetData.getData().optString("tapjoyBalance")));
                            }

                        } else {
                            Remember.putInt(getString(R.string.fyber_shared_pref), 0);
                            Remember.putInt(getString(R.string.tapjoy_shared_pref), 0);
                        }

                        // Referral and invite earnings follow the same baseline rule: the first
                        // sync stores the value, and later syncs credit only increases. For
                        // example, stored "5" and server "15" record 10.0.
                        if (!TextUtils.isEmpty(wsGetData.getData().optString("invitationCodeEarned"))) {
                            if (!TextUtils.isEmpty(Remember.getString(getString(R.string.invitationCodeEarned_shared_pref), ""))) {
                                if (Float.valueOf(Remember.getString(getString(R.string.invitationCodeEarned_shared_pref), "0")) <
                                        Float.valueOf(wsGetData.getData().optString("invitationCodeEarned"))) {

                                    HistoryModel historyModel = new HistoryModel();
                                    float amount = Float.valueOf(wsGetData.getData().optString("invitationCodeEarned")) - Float
                                            .valueOf(Remember.getString(getString(R.string.invitationCodeEarned_shared_pref), "0"));
                                    historyModel.setAmount(amount + "");
                                    historyModel.setName("Referral and Invite Bonus");

                                    Calendar c = Calendar.getInstance();
                                    System.out.println("Current time => " + c.getTime());

                                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                                    String formattedDate = df.format(c.getTime());
                                    historyModel.setDate(formattedDate);
                                    try {
                                        ((CalmeLor) getApplicationContext()).getDbHelper().fillObject(HistoryModel.class, historyModel);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    Remember.putString(getString(R.string.invitationCodeEarned_shared_pref), wsGetData.getData().optString("invitationCodeEarned"));
                                    Toast.makeText(MainActivity.this, "You've just earned " + amount + " coins", Toast.LENGTH_SHORT).show();
                                } else {
                                    // A value that has not grown still replaces the stored one.
                                    Remember.putString(getString(R.string.invitationCodeEarned_shared_pref), wsGetData.getData().optString("invitationCodeEarned"));
                                }
                            } else {
                                Remember.putString(getString(R.string.invitationCodeEarned_shared_pref), wsGetData.getData().optString("invitationCodeEarned"));
                            }


                        } else {
                            // A missing server value resets the baseline to "0".
                            Remember.putString(getString(R.string.invitationCodeEarned_shared_pref), "0");
                        }


                        // These values are copied as they arrive, with no comparison and no
                        // history entry.
                        Remember.putString(getString(R.string.withdrawed_points_shared_pref), wsGetData.getData().optString("withdrawed_points"));
                        Remember.putString(getString(R.string.daily_attendence_shared_pref), wsGetData.getData().optString("daily_attendence"));
                        Remember.putString(getString(R.string.invitationCodeUsed_shared_pref), wsGetData.getData().optString("invitationCodeUsed"));
                        Remember.putString(getString(R.string.invitedUserAwarded_shared_pref), wsGetData.getData().optString("invitedUserAwarded"));
                        Remember.putString(getString(R.string.invitePointsSignup_shared_pref), wsGetData.getData().optString("invitePointsSignup"));


                        // After reconciling, the merged local state is sent back with fromCreate
                        // false; AsyncSaveData then opens BaseActivity if a referral code is
                        // stored.
                        if (Utils.isConnectedToInternet(MainActivity.this)) {
                            callSaveData(MainActivity.this, false);
                        } else {
                            Utils.displayDialog(MainActivity.this, getString(R.string.internet_not_connected));
                        }
                    } else {
                        Utils.displayDialog(MainActivity.this, getString(R.string.server_error));
                    }
                } else {
                    // The server's message text tells the cases apart; only the exact "No details
                    // found" message, ignoring case, is treated as a new user.
                    if (wsGetData != null && !TextUtils.isEmpty(wsGetData.getMessage())) {
                        if (wsGetData.getMessage().equalsIgnoreCase("No details found for entered email.")) {
                            // A new user starts from default preference values, with the country
                            // seeded from the IP lookup, before being asked for a referral code.
                            Remember.putString(getString(R.string.email_shared_pref), email);
                            Remember.putString(getString(R.string.deviceId_shared_pref), deviceId);
                            Remember.putInt(getString(R.string.fyber_shared_pref), 0);
                            Remember.putInt(getString(R.string.tapjoy_shared_pref), 0);
                            Remember.putInt(getString(R.string.totalBalance_shared_pref), 0);
                            Remember.putString(getString(R.string.appWallInstalled_shared_pref), "0");
                            Remember.putString(getString(R.string.referralCode_shared_pref), "");
                            Remember.putString(getString(R.string.minimob_shared_pref), "0");
                            Remember.putString(getString(R.string.countryCode_shared_pref), country);
                            Remember.putString(getString(R.string.countryCode_shared_pref), country);
                            Remember.putString(getString(R.string.daily_attendence_shared_pref), "0");
                            Remember.putInt(getString(R.string.appInstallCount_shared_pref), 0);
                            Remember.putString(getString(R.string.appnext_ad_date_shared_pref), "");
                            Remember.putString(getString(R.string.invitationCodeUsed_shared_pref), "");
                            Remember.putString(getString(R.string.invitationCodeEarned_shared_pref), "0");
                            Remember.putString(getString(R.string.invitedUserAwarded_shared_pref), "0");
                            Remember.putString(getString(R.string.invitePointsSignup_shared_pref), "0");
                            Remember.putString(getString(R.string.revenue_shared_pref), "0");
                            Remember.putString(getString(R.string.withdrawed_points_shared_pref), "0");
                            Remember.putString(getString(R.string.app_install_bonus_shared_pref), "0");

                            // The save for a new user happens only after the referral dialog
                            // resolves, through either a valid code or the "no code" choice.
                            showCodeDialog();


                        } else {
                            // Any other server message is shown to the user exactly as it arrived.
                            Utils.displayDialog(MainActivity.this, wsGetData.getMessage());
                        }

                    } else {
                        Utils.displayDialog(MainActivity.this, getString(R.string.server_error));
                    }
                }
            }
        }
    }

    /**
     * Uploads the whole local reward state from Remember, plus the fromCreate flag, to the server.
     * On success, an empty stored referral code means the record is new: the code is built from
     * the returned userId and a second save is scheduled. Otherwise the user moves on to
     * BaseActivity.
     */
    private class AsyncSaveData extends AsyncTask<Boolean, Void, String> {
        private Context context;
        private ProgressDialog progressDialog;
        private WSUpdateUserData wsUpdateUserData;

        AsyncSaveData(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Boolean... params) {
            wsUpdateUserData = new WSUpdateUserData();

            // Preferences are read on the background thread at send time, so values written just
            // before execute are included. Arguments are positional and must stay in the order
            // WSUpdateUserData.executeService expects; int counters are sent as decimal strings.
            return wsUpdateUserData.executeService(Remember.getString(getString(R.string.email_shared_pref), ""),
                    Remember.getString(getString(R.string.deviceId_shared_pref), ""),
                    String.valueOf(Remember.getInt(getString(R.string.fyber_shared_pref), 0)),
                    String.valueOf(Remember.getInt(getString(R.string.tapjoy_shared_pref), 0)),
                    String.valueOf(Remember.getInt(getString(R.string.totalBalance_shared_pref), 0)),
                    Remember.getString(getString(R.string.appWallInstalled_shared_pref), ""),
                    Remember.getString(getString(R.string.referralCode_shared_pref), ""),
                    Remember.getString(getString(R.string.countryCode_shared_pref), ""),
                    Remember.getString(getString(R.string.app_install_bonus_shared_pref), ""),
                    Remember.getString(getString(R.string.withdrawed_points_shared_pref), ""),
                    Remember.getString(getString(R.string.daily_attendence_shared_pref), ""),
                    Remember.getString(getString(R.string.daily_checkin_shared_pref), ""),
                    Remember.getString(getString(R.string.minimob_shared_pref), ""),
                    Remember.getString(getString(R.string.invitationCodeUsed_shared_pref), ""),
                    Remember.getString(getString(R.string.invitePointsSignup_shared_pref), ""),
                    params[0]);
        }

        @Override
        protected void onPostExecute(String responseFlag) {
            super.onPostExecute(responseFlag);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!isCancelled()) {
                if (!TextUtils.isEmpty(responseFlag) && responseFlag.equalsIgnoreCase("1")) {
                    // This check decides between the two outcomes: no code yet means generate one
                    // and save again, and a code means the sync is complete.
                    if (TextUtils.isEmpty(Remember.getString(getString(R.string.referralCode_shared_pref), ""))) {
                        if (!TextUtils.isEmpty(wsUpdateUserData.getJsonData().toString()) &&
                                !TextUtils.isEmpty(wsUpdateUserData.getJsonData().optString("userId"))) {
                            // The userId from this response is stored before the code is built
                            // from it.
                            Remember.putString(getString(R.string.userId_shared_pref), wsUpdateUserData.getJsonData().optString("userId"));
                            // Referral code: two random letters, the user id, two random letters
                            char char1 = generateRandomChar();
                            char char2 = generateRandomChar();
                            String Id = wsUpdateUserData.getJsonData().optString("userId");
                            char char3 = generateRandomChar();
                            char char4 = generateRandomChar();
                            String code = "" + char1 + char2 + Id + char3 + char4;
                            // Example: random letters q, r, x, y around user id 42 give "qr42xy",
                            // which is stored as "QR42XY".
                            Remember.putString(getString(R.string.referralCode_shared_pref), code.toUpperCase());
                            // The save is posted instead of called here because this task is still
                            // inside onPostExecute and its status has not reached FINISHED yet, so
                            // callSaveData would see it RUNNING and do nothing.
                            callSaveDataDelayed();
                        } else {
                            Utils.displayDialog(MainActivity.this, getString(R.string.server_error));
                        }
                    } else {
                        // Finishing removes this screen, so pressing back from BaseActivity does
                        // not return to the login flow.
                        startActivity(new Intent(MainActivity.this, BaseActivity.class));
                        finish();
                    }
                } else {
                    // A server message is shown exactly as it arrived; without one a generic
                    // server error is shown.
                    if (wsUpdateUserData != null && !TextUtils.isEmpty(wsUpdateUserData.getMessage())) {
                        Utils.displayDialog(MainActivity.this, wsUpdateUserData.getMessage());
                    } else {
                        Utils.displayDialog(MainActivity.this, getString(R.string.server_error));
                    }
                }
            }
        }

    }

    /**
     * Checks a user-entered referral code with the server. On success it records the code, credits
     * the referral bonus to history and starts the new user's first save.
     */
    private class AsyncCheckReferralCode extends AsyncTask<String, Void, String> {
        private Context context;
        private ProgressDialog progressDialog;
        private WSCheckReferralCode wsCheckReferralCode;
        private String code = "";

        AsyncCheckReferralCode(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            wsCheckReferralCode = new WSCheckReferralCode();
            // The code is kept in a field because onPostExecute receives only the response flag
            // and needs the code to store it.
            code = params[0];
            return wsCheckReferralCode.executeService(params[0]);
        }

        @Override
        protected void onPostExecute(String responseFlag) {
            super.onPostExecute(responseFlag);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!isCancelled()) {
                if (!TextUtils.isEmpty(responseFlag) && responseFlag.equalsIgnoreCase("1")) {
                    // The field was set by showCodeDialog, which is the only place this task is
                    // started from.
                    alerDialog.dismiss();
                    Remember.putString(getString(R.string.invitationCodeUsed_shared_pref), code);
                    // The same string resource serves as the signup points value sent to the
                    // server and as the history amount.
                    Remember.putString(getString(R.string.invitePointsSignup_shared_pref), getString(R.string.referral_bonus));
                    HistoryModel historyModel = new HistoryModel();
                    historyModel.setAmount(getString(R.string.referral_bonus));
                    historyModel.setName("Referral and Invite Bonus");

                    Calendar c = Calendar.getInstance();
                    System.out.println("Current time => " + c.getTime());

                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                    String formattedDate = df.format(c.getTime());
                    historyModel.setDate(formattedDate);
                    try {
                        ((CalmeLor) getApplicationContext()).getDbHelper().fillObject(HistoryModel.class, historyModel);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    Toast.makeText(MainActivity.this, "You've just earned " + getString(R.string.referral_bonus) + " coins", Toast.LENGTH_SHORT).show();


                    if (Utils.isConnectedToInternet(MainActivity.this)) {
                        // fromCreate is true because this is the first save for a user with no
                        // server record.
                        callSaveData(MainActivity.this, true);
                    } else {
                        Utils.displayDialog(MainActivity.this, getString(R.string.internet_not_connected));
                    }
                } else {
                    if (wsCheckReferralCode != null && !TextUtils.isEmpty(wsCheckReferralCode.getMessage())) {
                        // This exact server message is replaced with a localized prompt; the
                        // referral dialog stays open so the user can try another code.
                        if (wsCheckReferralCode.getMessage().equalsIgnoreCase("Referral Code Not Existed in Database.")) {
                            Utils.displayDialog(MainActivity.this, getString(R.string.valid_referral_code));
                        } else {
                            Utils.displayDialog(MainActivity.this, wsCheckReferralCode.getMessage());
                        }
                    } else {
                        Utils.displayDialog(MainActivity.this, getString(R.string.server_error));
                    }
                }
            }
        }
    }

    /**
     * Compares the server's app version with the installed versionCode. A match continues to the
     * country lookup or to loadApp; a mismatch shows an update prompt. Both outcomes of the prompt
     * either leave the app or continue to loadApp.
     */
    private class AsyncCheckVersion extends AsyncTask<String, Void, String> {
        private Context context;
        private ProgressDialog progressDialog;
        private WSCheckAppVersion wsCheckAppVersion;

        AsyncCheckVersion(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.loading));
            // This dialog is the only one here without setCancelable(false), so back can dismiss
            // it while the check runs; the task itself keeps running and still handles the result.
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            wsCheckAppVersion = new WSCheckAppVersion();

            return wsCheckAppVersion.executeService();
        }

        @Override
        protected void onPostExecute(String responseFlag) {
            super.onPostExecute(responseFlag);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!isCancelled()) {
                if (!TextUtils.isEmpty(responseFlag) && responseFlag.equalsIgnoreCase("1")) {
                    try {
                        // versionCode is compared as text; for example, a server value "12"
                        // matches an installed versionCode of 12.
                        int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                        if (wsCheckAppVersion.getApp_version().equalsIgnoreCase(String.valueOf(version))) {


                            // The IP lookup runs only while no country is stored; after IPCheck
                            // stores one, later launches go straight to loadApp.
                            if (TextUtils.isEmpty(Remember.getString(getString(R.string.ip_country_code_shared_pref), ""))) {
                                if (Utils.isConnectedToInternet(MainActivity.this)) {
                                    new IPCheck().execute();
                                } else {
                                    Utils.displayDialog(MainActivity.this, getString(R.string.internet_not_connected));
                                }
                            } else {
                                // Being up to date resets the "Later" counter, so a future update
                                // prompt again allows it.
                                Remember.putInt(getString(R.string.update_shared_pref), 0);
                                loadApp();
                            }


                        } else {
                            // The prompt cannot be dismissed by back or an outside tap; the user
                            // must choose one of its buttons.
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                            builder.setTitle(getString(R.string.app_name));
                            builder.setMessage(getString(R.string.update_message));
                            builder.setCancelable(false);
                            builder.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // This calls the String overload declared below, which opens
                                    // the store listing for this package, and then closes the
                                    // screen.
                                    startActivity(getPackageName());
                                    finish();
                                }
                            });

                            // "Later" is offered only a limited number of times
                            if (Remember.getInt(getString(R.string.update_shared_pref), 0) <= 2) {
                                // The counter starts at 0 and each "Later" tap adds 1, so the
                                // button appears while the count is 0, 1 or 2. After the third
                                // "Later" the count is 3 and only the update button remains until
                                // a matching version resets it.
                                builder.setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int i) {
                                        Remember.putInt(getString(R.string.update_shared_pref), Remember.getInt
                                                (getString(R.string.update_shared_pref), 0) + 1);
                                        dialog.dismiss();
                                        loadApp();
                                    }
                                });
                            }

                            builder.show();
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        Utils.displayDialog(MainActivity.this, getString(R.string.server_error));
                    }
                } else {
                    // A failed check stops the flow at an error dialog; the user has to relaunch
                    // to try again.
                    if (wsCheckAppVersion != null && !TextUtils.isEmpty(wsCheckAppVersion.getMessage())) {
                        Utils.displayDialog(MainActivity.this, wsCheckAppVersion.getMessage());
                    } else {
                        Utils.displayDialog(MainActivity.this, getString(R.string.server_error));
                    }
                }
            }


        }


    }

    /**
     * Overloads startActivity with a package name. It tries the market: scheme first; when no
     * installed app handles it, ActivityNotFoundException triggers the web store URL instead.
     */
    private void startActivity(String appPackageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }


    /**
     * The Facebook login result comes back through this callback and has to be forwarded for
     * LoginButton's registered callback to fire. callbackManager is null until loadApp runs, hence
     * the check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the non-cancelable referral dialog for a new user. The user either submits a code,
     * which goes to AsyncCheckReferralCode, or chooses "no code", which saves straight away.
     * Either path ends in AsyncSaveData with fromCreate true.
     */
    private void showCodeDialog() {

        alerDialog = new Dialog(MainActivity.this, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
        alerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alerDialog.setContentView(R.layout.dialog_referral_code);
        alerDialog.setCancelable(false);
        final EditText edtCode = (EditText) alerDialog.findViewById(R.id.edtCode);
        final TextView tvOk = (TextView) alerDialog.findViewById(R.id.tvOk);
        final TextView tvNoCode = (TextView) alerDialog.findViewById(R.id.tvNoCode);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding whitespace is trimmed before the emptiness check and before the code
                // is sent, so a blank entry shows an error and starts no request.
                if (!TextUtils.isEmpty(edtCode.getText().toString().trim())) {
                    if (Utils.isConnectedToInternet(MainActivity.this)) {
                        callCheckReferralCode(MainActivity.this, edtCode.getText().toString().trim());
                    } else {
                        Utils.displayDialog(MainActivity.this, getString(R.string.internet_not_connected));
                    }
                } else {
                    Utils.displayDialog(MainActivity.this, getString(R.string.valid_code));
                }
            }
        });

        tvNoCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerDialog.dismiss();
                // "NOCODE" is stored as the used code so the server receives an explicit no-code
                // value, and the signup points are set to "0".
                Remember.putString(getString(R.string.invitationCodeUsed_shared_pref), "NOCODE");
                Remember.putString(getString(R.string.invitePointsSignup_shared_pref), "0");

                if (Utils.isConnectedToInternet(MainActivity.this)) {
                    callSaveData(MainActivity.this, true);
                } else {
                    Utils.displayDialog(MainActivity.this, getString(R.string.internet_not_connected));
                }

            }
        });
        alerDialog.show();
    }

    /**
     * nextInt(26) gives 0 to 25, which is added to 'a' to yield a lowercase letter; for example, 3
     * becomes 'd'. A new Random is created on each call.
     */
    private char generateRandomChar() {
        Random random = new Random();
        return (char) (random.nextInt(26) + 'a');
    }

    /**
     * The Handler is created on the main thread inside onPostExecute, so the save runs on the main
     * thread 100 ms later, after the current AsyncSaveData has moved to FINISHED and can be
     * replaced.
     */
    private void callSaveDataDelayed() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (Utils.isConnectedToInternet(MainActivity.this)) {

                    callSaveData(MainActivity.this, false);
                } else {
                    Utils.displayDialog(MainActivity.this, getString(R.string.internet_not_connected));

                }
            }
        }, 100);
    }

    /**
     * Looks up the device's country from its IP address with a public geolocation JSON service. It
     * stores the code in the field and in preferences, then calls loadApp.
     */
    private class IPCheck extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String response = "";
            try {
                WSUtil wsUtil = new WSUtil();
                // Any exception leaves the response as an empty string, which onPostExecute turns
                // into the server-error dialog.
                response = wsUtil.callServiceHttp("https://freegeoip.net/json/");
                Log.e("response", response);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when country_code is absent; the catch below
                    // turns that into the server-error dialog, and loadApp is not called.
                    String country_code = jsonObject.getString("country_code");

                    if (!TextUtils.isEmpty(country_code)) {
                        // The field is set as well as the preference so loadApp and a new user's
                        // reset see the same code in this session.
                        country = country_code;
                        Remember.putString(getString(R.string.ip_country_code_shared_pref), country_code);
                        // The "Later" counter is reset here as well as on a version match, since
                        // this path is reached only after a matching version.
                        Remember.putInt(getString(R.string.update_shared_pref), 0);
                        loadApp();
                    } else {
                        Utils.displayDialog(MainActivity.this, getString(R.string.server_error));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.displayDialog(MainActivity.this, getString(R.string.server_error));
                }


            } else {
                Utils.displayDialog(MainActivity.this, getString(R.string.server_error));
            }
        }
    }
}
