/*
 * Hosts the home list of earning options and runs the daily attendance bonus. callFetchData
 * records whether this is the AppNext check, then runs AsyncGetData with the stored email. Its
 * onPostExecute compares server dates and takes one of three outcomes: it opens the AppNext
 * offerwall, shows a repeat or error dialog, or credits 10 points in the Remember store, adds a
 * HistoryModel row and sets needToUpdate. With that flag set, callSaveData runs AsyncSaveData,
 * which uploads the stored user values, including the new points and check-in date, and then calls
 * BaseActivity.setCount. Other public methods launch offerwall, invite, MiniMob or external app
 * screens, and the list adapter is given this fragment.
 */
package com.calmelor.dailyearncash.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.facebook.FacebookSdk;
import com.calmelor.dailyearncash.R;
import com.calmelor.dailyearncash.CalmeLor;
import com.calmelor.dailyearncash.activity.AppNextInstallActivity;
import com.calmelor.dailyearncash.activity.BaseActivity;
import com.calmelor.dailyearncash.activity.InviteActivity;
import com.calmelor.dailyearncash.activity.MiniMobActivity;
import com.calmelor.dailyearncash.adapter.NativeAdListAdapter;
import com.calmelor.dailyearncash.model.HistoryModel;
import com.calmelor.dailyearncash.utils.Utils;
import com.calmelor.dailyearncash.webservices.WSGetData;
import com.calmelor.dailyearncash.webservices.WSUpdateUserData;
import com.tumblr.remember.Remember;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Retained across configuration changes (see onCreate), so the task fields and isAppnext outlive
 * each recreated view.
 */
public class HomeFragment extends Fragment {

    private View view;
    private ListView listView;
    /**
     * Kept so that a repeated callFetchData does not start a second fetch while one is still
     * running.
     */
    private AsyncGetData asyncGetData;
    /**
     * Set by callFetchData and read in AsyncGetData.onPostExecute to pick the AppNext date check
     * over the daily check-in. It is a fragment field, so a later call changes it even for a task
     * already running.
     */
    private boolean isAppnext;
    private AsyncSaveData asyncSaveData;
    private NativeAdListAdapter nativeAdListAdapter;
    private boolean updateToServer = false;
    private ProgressDialog progressBar;
    private WebView webView;
    /**
     * Request code for both offerwall launches; read through getRequestCode so a subclass can
     * supply another.
     */
    protected static final int OFFERWALL_REQUEST_CODE = 8795;

    protected int getRequestCode() {
        return OFFERWALL_REQUEST_CODE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it any AsyncGetData or AsyncSaveData reference, when the
        // host activity is recreated; only the view is rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(
                R.layout.fragment_home, container,
                false);

        listView = (ListView) view.findViewById(R.id.listView);
        // The casts require the host to be a BaseActivity. The adapter also receives this
        // fragment, and refreshList only works after this line has run. Right after this, the
        // activity's currencyCountTapjoy is seeded from the stored total balance, or 0 when none
        // is stored.
        nativeAdListAdapter = new NativeAdListAdapter(getActivity(), this, ((BaseActivity) getActivity()).currecyList);
        listView.setAdapter(nativeAdListAdapter);
        Log.e("set", "setadapter");
        ((BaseActivity) getActivity()).currencyCountTapjoy = Remember.getInt(getString(R.string.totalBalance_shared_pref), 0);
        return view;
    }

    // Calling and executing webservice for fetching user data from server
    public void callFetchData(boolean isAppnext) {
        // Stored before the task starts so that onPostExecute knows which check to run.
        this.isAppnext = isAppnext;
        if (Utils.isConnectedToInternet(getActivity())) {
            // A PENDING task was created but never executed, so it can still be started. A
            // FINISHED task cannot be re-executed, so a fresh one is made. A RUNNING task matches
            // neither branch, so the call is ignored and no second dialog appears.
            if (asyncGetData != null
                    && asyncGetData.getStatus() == AsyncTask.Status.PENDING) {
                asyncGetData.execute(Remember.getString(
                        getString(R.string.email_shared_pref), ""));
            } else if (asyncGetData == null
                    || asyncGetData.getStatus() == AsyncTask.Status.FINISHED) {
                asyncGetData = new AsyncGetData(getActivity());
                asyncGetData.execute(Remember.getString(
                        getString(R.string.email_shared_pref), ""));
            }
        } else {
            // Offline, only a dialog is shown and no task is created.
            Utils.displayDialog(getActivity(),
                    getString(R.string.internet_not_connected));
        }
    }

    // Method to open AppNext Offerwall screen
    public void openAppNext() {
        // Both offerwalls go through AppNextInstallActivity, and the key_is_fyber extra (false
        // here, true in openFyber) selects which one. The result comes back to this fragment under
        // getRequestCode().
        Intent intent = new Intent(getActivity(), AppNextInstallActivity.class);
        intent.putExtra(getString(R.string.key_is_fyber), false);
        startActivityForResult(intent, getRequestCode());
    }

    // Method to open Invites screen
    public void openInvites() {
        Intent intent = new Intent(getActivity(), InviteActivity.class);
        startActivity(intent);
    }

    // Method to open Fyber Offerwall Screen
    public void openFyber() {
        Intent intent = new Intent(getActivity(), AppNextInstallActivity.class);
        intent.putExtra(getString(R.string.key_is_fyber), true);
        startActivityForResult(intent, getRequestCode());
    }

    // Method to open MiniMob screen
    public void openMiniMob() {
        Intent intent = new Intent(getActivity(), MiniMobActivity.class);
        startActivity(intent);
    }

    // Launches the given app, or opens its store page if it isn't installed
    public void startNewActivity(Context context, String packageName) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launchable activity, which sends control to the store fallback.
        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i != null) {
            // Needed because context need not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            try {
                // Tries the market scheme first. If no installed app handles it,
                // ActivityNotFoundException falls back to the same details page as a web URL. Both
                // fallbacks use the fragment's own startActivity, so the fragment must be
                // attached.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                        + packageName)));
            }
        }
    }

    public void checkAndOpen() {
        // Chooses between two fixed package names by passing the stored country code (empty when
        // none is saved) to Utils.checkEuropeanCountry.
        if (Utils.checkEuropeanCountry(Remember.getString(getString(R.string.countryCode_shared_pref), ""))) {
            startNewActivity(getActivity(), "fr.meilleurlogiciel.wordandletters");
        } else {
            startNewActivity(getActivity(), "fr.meilleurlogiciel.quatrelettresunmot");
        }
    }

    public void refreshList() {
        // Redraws the list from the adapter's current data; nativeAdListAdapter is null until
        // onCreateView has run.
        nativeAdListAdapter.notifyDataSetChanged();
    }


    // Class for fetching user data from server for daily attendance and AppNext check
    private class AsyncGetData extends AsyncTask<String, Void, String> {
        private WSGetData wsGetData;
        private ProgressDialog progressDialog;
        private Context context;
        /**
         * Becomes true only when a daily bonus was credited locally; onPostExecute then uploads
         * the new values through callSaveData.
         */
        private boolean needToUpdate = false;

        AsyncGetData(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            needToUpdate = false;
            // Not cancelable, so Back cannot close it; it stays up until onPostExecute dismisses
            // it.
            progressDialog = new ProgressDialog(getActivity(),
                    android.R.style.Theme_DeviceDefault_Light_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread. The WSGetData instance is kept in a field so onPostExecute
            // can read its data and message.
            wsGetData = new WSGetData();
            return wsGetData.executeService(params[0]);
        }

        @Override
        protected void onPostExecute(String responseFlag) {
            super.onPostExecute(responseFlag);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!isCancelled()) {
                // Only a response flag equal to "1", ignoring case, counts as success. Anything
                // else, including null, shows server_error.
                if (!TextUtils.isEmpty(responseFlag)
                        && responseFlag.equalsIgnoreCase("1")) {
                    // A success flag with empty data shows the service's own message instead of
                    // running either check.
                    if (!TextUtils.isEmpty(wsGetData.getData().toString())) {
                        if (isAppnext) {
                            // validate Appnext server date and last date from server
                            try {
                                // Proceeds only when appnext_ad_date is non-empty and not the
                                // literal text "null", and current_server_date is non-empty;
                                // otherwise server_error is shown.
                                if (!TextUtils.isEmpty(wsGetData.getData()
                                        .optString("appnext_ad_date"))
                                        && !wsGetData
                                        .getData()
                                        .optString("appnext_ad_date")
                                        .equalsIgnoreCase("null")
                                        && !TextUtils.isEmpty(wsGetData
                                        .getData()
                                        .optString("current_server_date"))) {

                                    long diff = 0;
                                    // Both server dates are parsed with this pattern in GMT, so
                                    // their millisecond difference is consistent. A malformed
                                    // value throws ParseException, which is only logged, and then
                                    // no dialog appears.
                                    DateFormat df = new SimpleDateFormat(
                                            "yyyy-MM-dd HH:mm:ss");
                                    df.setTimeZone(TimeZone.getTimeZone("gmt"));
                                    Date currentServer = df.parse(wsGetData
                                            .getData().optString(
                                                    "current_server_date"));
                                    Date appNextAdDate = df.parse(wsGetData
                                            .getData().optString("appnext_ad_date"));
                                    diff = currentServer.getTime()
                                            - appNextAdDate.getTime();
                                    // Any positive gap means the server time is past
                                    // appnext_ad_date, and the offerwall opens. For example,
                                    // 10:00:01 against 10:00:00 gives 1000 ms and opens it. Equal
                                    // times or an earlier server time show appnext_repeat.
                                    if (diff > 0) {
                                        openAppNext();
                                    } else {
                                        Utils.displayDialog(
                                                getActivity(),
                                                getString(R.string.appnext_repeat));
                                    }
                                } else {
                                    Utils.displayDialog(getActivity(),
                                            getString(R.string.server_error));
                                }
                            } catch (ParseException pe) {
                                pe.printStackTrace();
                            }

                        } else {
                            // validating server date and last date from server
                            if (!TextUtils.isEmpty(wsGetData.getData()
                                    .optString("lastDailyCheckin"))) {
                                if (!TextUtils.isEmpty(wsGetData.getData()
                                        .optString("current_server_date"))) {
                                    long diff = 0;
                                    DateFormat df = new SimpleDateFormat(
                                            "yyyy-MM-dd HH:mm:ss");
                                    df.setTimeZone(TimeZone.getTimeZone("gmt"));
                                    try {
                                        Date lastCheckin = df.parse(wsGetData
                                                .getData().optString(
                                                        "lastDailyCheckin"));
                                        Date currentServer = df.parse(wsGetData
                                                .getData().optString(
                                                        "current_server_date"));
                                        diff = currentServer.getTime()
                                                - lastCheckin.getTime();
                                        // 24 h is 86,400,000 ms, and the gap must exceed it
                                        // strictly. A last check-in at 08:00:00 and a server time
                                        // of 09:00:00 the next day gives 90,000,000 ms, so the
                                        // bonus is paid. A server time of 07:00:00 the next day
                                        // gives 82,800,000 ms and shows attendance_win_repeat.
                                        if (diff > 24 * 60 * 60 * 1000) {
                                            // The stored total is a decimal string, "0" when
                                            // absent, so "30" becomes "40". A non-numeric value
                                            // throws NumberFormatException, caught by the outer
                                            // catch, and nothing is credited or saved.
                                            String oldPoints = Remember
                                                    .getString(getString(R.string.daily_attendence_shared_pref),
                                                            "0");
                                            String newPoints = String
                                                    .valueOf(Integer
                                                            .valueOf(oldPoints) + 10);
                                            Remember.putString(
                                                    getString(R.string.daily_attendence_shared_pref),
                                                    newPoints);
                                            // Stores the server time, not the device time, as the
                                            // new check-in date; AsyncSaveData uploads it with the
                                            // other values.
                                            Remember.putString(
                                                    getString(R.string.daily_checkin_shared_pref),
                                                    wsGetData.getData()
                                                            .optString(
                                                                    "current_server_date"));


                                            HistoryModel historyModel = new HistoryModel();
                                            historyModel.setAmount("10");
                                            historyModel.setName("Daily Attendance Bonus");
                                            Calendar c = Calendar.getInstance();
                                            System.out.println("Current time => " + c.getTime());

                                            // The history entry's date comes from the device clock
                                            // in dd-MMM-yyyy with the default zone and locale,
                                            // unlike the GMT server times used for the check.
                                            SimpleDateFormat df1 = new SimpleDateFormat("dd-MMM-yyyy");
                                            String formattedDate = df1.format(c.getTime());
                                            historyModel.setDate(formattedDate);
                                            Utils.displayDialog(
                                                    getActivity(),
                                                    getString(R.string.attendance_win));
                                            // Set only after the preferences are written, so the
                                            // save that follows sends the updated points and
                                            // check-in date.
                                            needToUpdate = true;

                                            // The history row is inserted through the
                                            // application's database helper, reached by casting
                                            // the Facebook SDK's application context to CalmeLor.
                                            // An SQLException is only logged, and the points stay
                                            // credited and still get uploaded.
                                            try {
                                                ((CalmeLor) FacebookSdk
                                                        .getApplicationContext()).getDbHelper().fillObject(HistoryModel.class, historyModel);

                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            Utils.displayDialog(
                                                    getActivity(),
                                                    getString(R.string.attendance_win_repeat));
                                        }
                                    } catch (Exception e) {
                                        // Catches parse errors and bad stored numbers alike; it
                                        // only logs, and no dialog is shown.
                                        e.printStackTrace();
                                    }
                                } else {
                                    Utils.displayDialog(getActivity(),
                                            getString(R.string.server_error));
                                }
                            } else {
                                // First check-in: no previous check-in date on server
                                if (!TextUtils.isEmpty(wsGetData.getData()
                                        .optString("current_server_date"))) {
                                    // A first check-in sets the attendance total to exactly "10",
                                    // replacing any stored value rather than adding to it.
                                    Remember.putString(
                                            getString(R.string.daily_attendence_shared_pref),
                                            "10");
                                    HistoryModel historyModel = new HistoryModel();
                                    historyModel.setAmount("10");
                                    historyModel.setName("Daily Attendance Bonus");
                                    Calendar c = Calendar.getInstance();
                                    System.out.println("Current time => " + c.getTime());

                                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                                    String formattedDate = df.format(c.getTime());
                                    historyModel.setDate(formattedDate);
                                    Remember.putString(
                                            getString(R.string.daily_checkin_shared_pref),
                                            wsGetData.getData().optString(
                                                    "current_server_date"));
                                    Utils.displayDialog(
                                            getActivity(),
                                            getString(R.string.attendance_win));
                                    needToUpdate = true;

                                    try {
                                        ((CalmeLor) FacebookSdk
                                                .getApplicationContext()).getDbHelper().fillObject(HistoryModel.class, historyModel);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Utils.displayDialog(getActivity(),
                                            getString(R.string.server_error));
                                }
                            }
                        }
                        // Only the daily check-in paths set this flag; the AppNext path never
                        // does. Offline, the credited values stay stored locally, only a dialog is
                        // shown, and nothing is uploaded here.
                        if (needToUpdate) {
                            if (Utils.isConnectedToInternet(getActivity())) {
                                callSaveData(getActivity());
                            } else {
                                Utils.displayDialog(
                                        getActivity(),
                                        getString(R.string.internet_not_connected));
                            }
                        }
                    } else {
                        Utils.displayDialog(getActivity(),
                                wsGetData.getMessage());
                    }
                } else {
                    Utils.displayDialog(getActivity(),
                            getString(R.string.server_error));
                }
            }
        }
    }

    // Class for updating data to server
    private class AsyncSaveData extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;
        private WSUpdateUserData wsUpdateUserData;
        private Context context;

        AsyncSaveData(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity(),
                    android.R.style.Theme_DeviceDefault_Light_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            wsUpdateUserData = new WSUpdateUserData();
            // Reads every value from Remember at execution time, so preferences written just
            // before callSaveData are included. Integer preferences default to 0 and are sent as
            // strings, and string ones default to empty.
            return wsUpdateUserData
                    .executeService(
                            Remember.getString(
                                    getString(R.string.email_shared_pref), ""),
                            Remember.getString(
                                    getString(R.string.deviceId_shared_pref),
                                    ""),
                            String.valueOf(Remember.getInt(
                                    getString(R.string.fyber_shared_pref), 0)),
                            String.valueOf(Remember.getInt(
                                    getString(R.string.tapjoy_shared_pref), 0)),
                            String.valueOf(Remember
                                    .getInt(getString(R.string.totalBalance_shared_pref),
                                            0)),
                            Remember.getString(
                                    getString(R.string.appWallInstalled_shared_pref),
                                    ""),
                            Remember.getString(
                                    getString(R.string.referralCode_shared_pref),
                                    ""),
                            Remember.getString(
                                    getString(R.string.countryCode_shared_pref),
                                    ""),
                            Remember.getString(
                                    getString(R.string.app_install_bonus_shared_pref),
                                    ""),
                            Remember.getString(
                                    getString(R.string.withdrawed_points_shared_pref),
                                    ""),
                            Remember.getString(
                                    getString(R.string.daily_attendence_shared_pref),
                                    ""),
                            Remember.getString(
                                    getString(R.string.daily_checkin_shared_pref),
                                    ""),
                            Remember.getString(
                                    getString(R.string.minimob_shared_pref),
                                    ""),
                            Remember.getString(
                                    getString(R.string.invitationCodeUsed_shared_pref),
                                    ""),
                            Remember.getString(
                                    getString(R.string.invitePointsSignup_shared_pref),
                                    ""), false);
        }

        @Override
        protected void onPostExecute(String responseFlag) {
            // Next, setCount on the host BaseActivity runs for every outcome, before the dialog
            // closes; this needs the fragment still attached to a BaseActivity.
            super.onPostExecute(responseFlag);
            ((BaseActivity) getActivity()).setCount();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!isCancelled()) {
                // Success needs no further UI. A failure shows the service's own message when
                // there is one, otherwise server_error.
                if (!TextUtils.isEmpty(responseFlag)
                        && responseFlag.equalsIgnoreCase("1")) {

                } else {
                    if (wsUpdateUserData != null
                            && !TextUtils.isEmpty(wsUpdateUserData.getMessage())) {
                        Utils.displayDialog(getActivity(),
                                wsUpdateUserData.getMessage());
                    } else {
                        Utils.displayDialog(getActivity(),
                                getString(R.string.server_error));
                    }
                }
            }
        }
    }

    // Starts the task that updates user data to server,
    // unless one is already running
    private void callSaveData(Context context) {
        // Same guard as callFetchData. While a save is RUNNING, this request is dropped, so values
        // written in the meantime are not sent by it.
        if (asyncSaveData != null
                && asyncSaveData.getStatus() == AsyncTask.Status.PENDING) {
            asyncSaveData.execute();
        } else if (asyncSaveData == null
                || asyncSaveData.getStatus() == AsyncTask.Status.FINISHED) {
            asyncSaveData = new AsyncSaveData(context);
            asyncSaveData.execute();
        }
    }
}
