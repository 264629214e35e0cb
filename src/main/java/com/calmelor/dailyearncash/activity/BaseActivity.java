/*
 * Runs the app's main signed-in screen: a navigation drawer whose header shows the stored user
 * name and profile picture, a container whose fragment is swapped by drawer choice, and a toolbar
 * coin total built from values in the Remember key-value store. On the first resume setCount
 * computes the total from stored values alone; on later resumes AsyncGetData fetches the user
 * record, copies it into the store, logs newly detected earnings to the history database, starts
 * AsyncSaveData to push the store back and then calls setCount. setCount may in turn start
 * AsyncAwardUser. Each task is started through a call* helper that reuses a pending task or makes
 * a new one only when none exists or the last has finished.
 */
package com.calmelor.dailyearncash.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.facebook.login.widget.ProfilePictureView;
import com.calmelor.dailyearncash.R;
import com.calmelor.dailyearncash.CalmeLor;
import com.calmelor.dailyearncash.adapter.NavDrawerListAdapter;
import com.calmelor.dailyearncash.fragment.HomeFragment;
import com.calmelor.dailyearncash.fragment.PayoutFragment;
import com.calmelor.dailyearncash.fragment.RewardHistoryFragment;
import com.calmelor.dailyearncash.model.HistoryModel;
import com.calmelor.dailyearncash.model.NavDrawerItem;
import com.calmelor.dailyearncash.utils.Utils;
import com.calmelor.dailyearncash.webservices.WSAwardUserInvite;
import com.calmelor.dailyearncash.webservices.WSGetData;
import com.calmelor.dailyearncash.webservices.WSUpdateUserData;
import com.tumblr.remember.Remember;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Hosts the drawer and the coin counters; the public counter fields and currecyList are recomputed
 * by setCount on every call, so other code should read them only after setCount has run.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Filled by setCount from the store; totalPoints is the signed sum of the others, so it can go
     * negative when withdrawedPoints exceeds the earnings.
     */
    public int currecyCountFyber = 0, currencyCountTapjoy = 0, appNext = 0, dailyAttendence = 0, minimob = 0, withdrawedPoints = 0, totalPoints = 0, inviteAwarded = 0, inviteEarned = 0;
    /**
     * Request code that onActivityResult matches to treat a result as a payout withdrawal.
     */
    public static int ACTIVITY_FOR_PAYMENT = 1;
    /**
     * Fixed five slots written by setCount: 0 is the tapjoy plus fyber sum, 1 the install bonus or
     * a regional default, 2 daily attendance, 3 the scaled minimob value, 4 invitation earnings.
     */
    public ArrayList<Integer> currecyList = new ArrayList();
    private DrawerLayout drawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] navMenuTitles;

    private TypedArray navMenuIcons;
    private Toolbar toolbar;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private NavDrawerListAdapter adapter;
    private ActionBar actionBar;
    private ProfilePictureView ivImage;
    private TextView tvName;
    private TextView tvCount;
    private Fragment fragment = null;
    private AsyncGetData asyncGetData;
    private AsyncSaveData asyncSaveData;
    private AsyncAwardUser asyncAwardUser;
    private View leftDrawerView;
    /**
     * Lets onResume skip the network fetch on the resume that directly follows onCreate.
     */
    private boolean isFirstLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        isFirstLoad = true;
        // currecyList.set(i, ...) in setCount needs all five indexes to exist, or it throws
        // IndexOutOfBoundsException.
        currecyList.add(0);
        currecyList.add(0);
        currecyList.add(0);
        currecyList.add(0);
        currecyList.add(0);

        leftDrawerView = findViewById(R.id.list_slidermenu);

        // Both titles start as the activity's own title until setTitle changes mTitle.
        mTitle = mDrawerTitle = getTitle();

        // load slide menu items
        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);

        // nav drawer icons from resources
        navMenuIcons = getResources()
                .obtainTypedArray(R.array.nav_drawer_icons);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

        navDrawerItems = new ArrayList<NavDrawerItem>();

        // adding nav drawer items to array
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons
                .getResourceId(0, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons
                .getResourceId(1, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons
                .getResourceId(2, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons
                .getResourceId(3, -1)));


        // Recycle the typed array
        navMenuIcons.recycle();

        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
        // The header is added as list row 0, so menu item k sits at list position k + 1;
        // SlideMenuClickListener and displayView compensate for this shift.
        View listHeaderView = layoutInflater.inflate(R.layout.row_drawer_header, null);
        mDrawerList.addHeaderView(listHeaderView);
        ivImage = (ProfilePictureView) listHeaderView.findViewById(R.id.image);
        tvName = (TextView) listHeaderView.findViewById(R.id.tvName);

        adapter = new NavDrawerListAdapter(getApplicationContext(),
                navDrawerItems);
        mDrawerList.setAdapter(adapter);

        // enabling action bar app icon and behaving it as toggle button
        actionBar = getSupportActionBar();
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        // Insets are in pixels, so the gap is not scaled by screen density.
        toolbar.setContentInsetsRelative(10, 10);
        setSupportActionBar(toolbar);
        // Showing the home-as-up button gives the toolbar a navigation icon, which the drawer
        // toggle below turns into the drawer indicator.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_color));


        // Both accessibility descriptions use the app name; the onDrawerSlide override only
        // forwards to super.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.app_name, // nav drawer open - description for
                // accessibility
                R.string.app_name // nav drawer close - description for
        // accessibility
        ) {
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

        };

        // Registering the toggle as the drawer listener keeps the indicator's animation in step
        // with the drawer's slide.
        drawerLayout.setDrawerListener(mDrawerToggle);

        // On a recreated activity the FragmentManager restores the shown fragment, but the
        // fragment field is only set by displayView, so it stays null until the user picks an
        // item.
        if (savedInstanceState == null) {
            // on first time display view for first nav item
            displayView(1);
        }

        // Replaces the toggle's default click so a right-side drawer, if open, is swapped for the
        // left one; otherwise the left drawer is toggled.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    drawerLayout.openDrawer(Gravity.LEFT);
                } else if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });

        // setCount writes into this view, so it must not be called before this line; onResume
        // always runs after onCreate.
        tvCount = (TextView) toolbar.findViewById(R.id.toolbar_count);
        String name = "";
        String id = "";
        // Missing entries come back as empty strings, giving a bare welcome line and an empty
        // profile id.
        name = Remember.getString(getString(R.string.name_shared_pref), "");
        id = Remember.getString(getString(R.string.id_shared_pref), "");
        setNameandImage(name, id);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stores the title and shows it on the support action bar, which exists only after
        // setSupportActionBar in onCreate.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);

    }

    /**
     * Adds amount to the stored withdrawn-points string and recomputes; a stored "150" with amount
     * 100 becomes "250" and the toolbar total drops by 100. The stored value must be a numeric
     * string, or Integer.valueOf throws NumberFormatException.
     */
    public void updateWithdrawal(int amount) {
        Remember.putString(getString(R.string.withdrawed_points_shared_pref), String.valueOf(Integer.valueOf(Remember.getString(getString(R.string.withdrawed_points_shared_pref), "")) + amount));
        setCount();
    }

    /**
     * Rebuilds every counter from the store, writes the toolbar total, refreshes a visible
     * HomeFragment and may start the invite award; it is the single place totalPoints is
     * recomputed.
     */
    public void setCount() {
        currencyCountTapjoy = Remember.getInt(getString(R.string.tapjoy_shared_pref), 0);
        currecyCountFyber = Remember.getInt(getString(R.string.fyber_shared_pref), 0);
        // Slot 0 combines the two offer-wall balances, which the fetch stores as ints.
        currecyList.set(0, currecyCountFyber + currencyCountTapjoy);
        // Empty entries count as zero; non-empty ones must parse as integers.
        if (!TextUtils.isEmpty(Remember.getString(getString(R.string.invitePointsSignup_shared_pref), ""))) {
            inviteAwarded = Integer.valueOf(Remember.getString(getString(R.string.invitePointsSignup_shared_pref), "0"));
        } else {
            inviteAwarded = 0;
        }
        if (!TextUtils.isEmpty(Remember.getString(getString(R.string.invitationCodeEarned_shared_pref), ""))) {
            inviteEarned = Integer.valueOf(Remember.getString(getString(R.string.invitationCodeEarned_shared_pref), "0"));
        } else {
            inviteEarned = 0;
        }
        // appNext is install count times the per-install bonus, e.g. 3 installs at a bonus of "50"
        // give 150; with no stored bonus it is 0.
        if (!TextUtils.isEmpty(Remember.getString(getString(R.string.app_install_bonus_shared_pref), ""))) {
            appNext = Remember.getInt(getString(R.string.appInstallCount_shared_pref), 0) * Integer.valueOf(Remember.getString(getString(R.string.app_install_bonus_shared_pref), ""));
        } else {
            appNext = 0;
        }

        // The minimob, daily attendance and withdrawn entries must hold numeric strings here,
        // since empty strings make valueOf throw. The minimob value is a decimal scaled by
        // point_multiplier and truncated by the int cast, so a scaled 2.7 becomes 2.
        minimob = (int) (Float.valueOf(Remember.getString(getString(R.string.minimob_shared_pref), "")) * getResources().getInteger(R.integer.point_multiplier));
        dailyAttendence = Integer.valueOf(Remember.getString(getString(R.string.daily_attendence_shared_pref), ""));
        withdrawedPoints = Integer.valueOf(Remember.getString(getString(R.string.withdrawed_points_shared_pref), ""));
        // When appWallInstalled is "0", slot 1 shows the regional default bonus instead of
        // appNext; this only changes the list, as totalPoints below adds appNext either way.
        if (Remember.getString(getString(R.string.appWallInstalled_shared_pref), "").equalsIgnoreCase("0")) {
            if (Utils.checkEuropeanCountry(Remember.getString(getString(R.string.countryCode_shared_pref), ""))) {
                currecyList.set(1, getResources().getInteger(R.integer.us_europe_points));
            } else {
                currecyList.set(1, getResources().getInteger(R.integer.rest_points));

            }
        } else {
            currecyList.set(1, appNext);
        }
        currecyList.set(2, dailyAttendence);
        currecyList.set(3, minimob);
        currecyList.set(4, inviteEarned);


        // Example: 100 tapjoy + 50 fyber + 150 appNext + 25 minimob + 10 attendance − 200
        // withdrawn + 0 awarded + 20 earned gives 155 coins.
        totalPoints = (currencyCountTapjoy) + (currecyCountFyber) + (appNext) + (minimob) + (dailyAttendence) - (withdrawedPoints) + inviteAwarded + inviteEarned;
        tvCount.setText(totalPoints + " coins");
        // Only a HomeFragment is refreshed; other fragments keep their content until they reload
        // themselves.
        if (fragment instanceof HomeFragment) {
            Log.e("refresh", "refreshList");
            ((HomeFragment) fragment).refreshList();
        }

        //Award User
        if (Remember.getString(getString(R.string.invitedUserAwarded_shared_pref), "").equalsIgnoreCase("0") && !Remember.getString(getString(R.string.invitationCodeUsed_shared_pref), "").equalsIgnoreCase("NOCODE") && (currencyCountTapjoy + currecyCountFyber + appNext + minimob >= 300)) {
            if (Utils.isConnectedToInternet(BaseActivity.this)) {
                callAwardUser(BaseActivity.this);
            } else {
                Utils.displayDialog(BaseActivity.this, getString(R.string.internet_not_connected));

            }
        }
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Slide menu item click listener
     */
    private class SlideMenuClickListener implements
            ListView.OnItemClickListener {
        /**
         * Turns the list position into a displayView case: header row 0 gives 1, the first menu
         * item gives 2, the last gives 5.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // display view for selected nav drawer item
            displayView(position + 1);
        }
    }

    /**
     * Clears the drawer's checked row with position -1 and shows the given title, as displayView
     * does for the home cases.
     */
    public void setTitleCustom(String title) {
        mDrawerList.setItemChecked(-1, true);
        mDrawerList.setSelection(-1);
        setTitle(title);
    }

    /**
     * Diplaying fragment view for selected nav drawer list item
     */
    public void displayView(int position) {
        // update the main content by replacing fragments
        Utils.hideSoftKeyboard(BaseActivity.this);
        switch (position) {
            case 1:
                fragment = new HomeFragment();
                invalidateOptionsMenu();
                break;
            case 2:
                fragment = new HomeFragment();
                invalidateOptionsMenu();
                break;
            case 3:
                fragment = new RewardHistoryFragment();
                invalidateOptionsMenu();
                break;
            case 4:
                fragment = new PayoutFragment();
                invalidateOptionsMenu();
                break;
            case 5:
                // Signs out of the Facebook login, opens MainActivity, finishes this activity and
                // clears every entry in the store; the fragment field is not reassigned in this
                // case.
                LoginManager.getInstance().logOut();
                startActivity(new Intent(BaseActivity.this, MainActivity.class));
                BaseActivity.this.finish();
                Remember.clear();
                invalidateOptionsMenu();
                break;
            default:
                break;
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Pops one back-stack entry before replacing; the replace itself is not added to the
            // back stack, so Back then leaves the activity.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment).commit();

            // update selected item and title, then close the drawer
            if (position != 1 && position != 2) {
                mDrawerList.setItemChecked(position - 2, true);
                mDrawerList.setSelection(position - 2);
                setTitle(navMenuTitles[position - 2]);
            } else {
                mDrawerList.setItemChecked(-1, true);
                mDrawerList.setSelection(-1);
                setTitle(getString(R.string.app_name));

            }
            // The list view is the drawer child, so closing it closes the left drawer.
            drawerLayout.closeDrawer(mDrawerList);


        } else {
            // error in creating fragment
            Log.e("BaseActivity", "Error in creating fragment");
        }
    }

    /**
     * The stored Facebook id goes straight to the profile picture view.
     */
    private void setNameandImage(String name, String id) {
        tvName.setText(getString(R.string.welcome) + "\n" + name);
        ivImage.setProfileId(id);

    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (Utils.isConnectedToInternet(BaseActivity.this)) {
                if (isFirstLoad) {
                    isFirstLoad = false;
                    setCount();
                } else {
                    callFetchData(Remember.getString(getString(R.string.email_shared_pref), ""), BaseActivity.this);
                }
            } else {
                Utils.displayDialog(BaseActivity.this, getString(R.string.internet_not_connected));

            }


        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the block above is only logged, and onResume
            // carries on to the payout reload.
            Log.d("TAG", e.getLocalizedMessage());
        }
        if (fragment instanceof PayoutFragment) {
            ((PayoutFragment) fragment).reload();
        }
    }

    /**
     * Posts to the UI thread, so it can be called from a background thread.
     */
    private void showPopupMessage(final String msg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(),
                        msg, Toast.LENGTH_SHORT);
                toast.show();

            }
        });

    }

    /**
     * An AsyncTask runs at most once: a pending task is started, a finished or absent one is
     * replaced by a new task, and a running one is left alone, so a save requested during a
     * running save is dropped.
     */
    private void callSaveData(Context context) {
        if (asyncSaveData != null && asyncSaveData.getStatus() == AsyncTask.Status.PENDING) {
            asyncSaveData.execute();

        } else if (asyncSaveData == null
                || asyncSaveData.getStatus() == AsyncTask.Status.FINISHED) {
            asyncSaveData = new AsyncSaveData(context);
            asyncSaveData.execute();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful payout result is applied; the withdrawn amount defaults to 0 when the
        // extra is absent, and data must be non-null when the result is RESULT_OK.
        if (requestCode == ACTIVITY_FOR_PAYMENT) {
            if (resultCode == RESULT_OK) {
                int points = data.getIntExtra("withdraw", 0);
                updateWithdrawal(points);
            }
        }
    }

    /**
     * Opens the store listing for packageName through the market scheme; when no app can handle
     * that, it falls back to the store's web page.
     */
    private void startActivity(String packageName) {

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Same reuse rule as callSaveData; the email becomes params[0] in doInBackground.
     */
    private void callFetchData(String email, Context context) {
        if (asyncGetData != null && asyncGetData.getStatus() == AsyncTask.Status.PENDING) {
            asyncGetData.execute(email);

        } else if (asyncGetData == null
                || asyncGetData.getStatus() == AsyncTask.Status.FINISHED) {
            asyncGetData = new AsyncGetData(context);
            asyncGetData.execute(email);
        }
    }

    private void callAwardUser(Context context) {
        if (asyncAwardUser != null && asyncAwardUser.getStatus() == AsyncTask.Status.PENDING) {
            asyncAwardUser.execute();

        } else if (asyncAwardUser == null
                || asyncAwardUser.getStatus() == AsyncTask.Status.FINISHED) {
            asyncAwardUser = new AsyncAwardUser(context);
            asyncAwardUser.execute();
        }


    }

    /**
     * Sends the stored email, the used invitation code and the referral bonus string to the award
     * service behind a blocking dialog.
     */
    private class AsyncAwardUser extends AsyncTask<String, Void, String> {
        private Context context;
        private ProgressDialog progressDialog;
        private WSAwardUserInvite wsAwardUserInvite;

        AsyncAwardUser(Context context) {

            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable dialog keeps the user from acting until onPostExecute dismisses
            // it.
            progressDialog = new ProgressDialog(BaseActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            wsAwardUserInvite = new WSAwardUserInvite();
            return wsAwardUserInvite.executeService(Remember.getString(getString(R.string.email_shared_pref), ""), Remember.getString(getString(R.string.invitationCodeUsed_shared_pref), ""), getString(R.string.referral_bonus));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!isCancelled()) {
                // A case-insensitive "1" means success; a failure shows the service message if it
                // has one, else the generic server error.
                if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("1")) {
                    Remember.putString(getString(R.string.invitedUserAwarded_shared_pref), "1");

                } else if (wsAwardUserInvite != null && !TextUtils.isEmpty(wsAwardUserInvite.getMessage())) {
                    Utils.displayDialog(BaseActivity.this, wsAwardUserInvite.getMessage());
                } else {
                    Utils.displayDialog(BaseActivity.this, getString(R.string.server_error));
                }
            }
        }
    }

    /**
     * Fetches the user record for an email and copies it into the store, logging any newly
     * detected earnings to the history database.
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
            progressDialog = new ProgressDialog(BaseActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            wsGetData = new WSGetData();
            return wsGetData.executeService(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!isCancelled()) {
                if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("1")) {
                    // Nothing is written unless the returned data has a non-empty text form;
                    // otherwise the server error dialog is shown.
                    if (!TextUtils.isEmpty(wsGetData.getData().toString())) {
                        Remember.putString(getString(R.string.userId_shared_pref), wsGetData.getData().optString("user_id"));
                        // Each balance is parsed as an int when present and reset to 0 when empty.
                        if (!TextUtils.isEmpty(wsGetData.getData().optString("fyberBalance"))) {
                            Remember.putInt(getString(R.string.fyber_shared_pref), Integer.valueOf(wsGetData.getData().optString("fyberBalance")));
                        } else {
                            Remember.putInt(getString(R.string.fyber_shared_pref), 0);

                        }

                        if (!TextUtils.isEmpty(wsGetData.getData().optString("tapjoyBalance"))) {
                            Remember.putInt(getString(R.string.tapjoy_shared_pref), Integer.valueOf(wsGetData.getData().optString("tapjoyBalance")));
                        } else {
                            Remember.putInt(getString(R.string.tapjoy_shared_pref), 0);

                        }

                        if (!TextUtils.isEmpty(wsGetData.getData().optString("totalBalance"))) {
                            Remember.putInt(getString(R.string.totalBalance_shared_pref), Integer.valueOf(wsGetData.getData().optString("totalBalance")));
                        } else {
                            Remember.putInt(getString(R.string.totalBalance_shared_pref), 0);

                        }
                        // Both an empty value and the literal text "null" clear the stored date.
                        if (!TextUtils.isEmpty(wsGetData.getData().optString("appnext_ad_date")) && !wsGetData.getData().optString("appnext_ad_date").equalsIgnoreCase("null")) {
                            Remember.putString(getString(R.string.appnext_ad_date_shared_pref), wsGetData.getData().optString("appnext_ad_date"));
                        } else {
                            Remember.putString(getString(R.string.appnext_ad_date_shared_pref), "");

                        }
                        // Copied raw: the branches below and setCount read these entries back from
                        // the store.
                        Remember.putString(getString(R.string.appWallInstalled_shared_pref), wsGetData.getData().optString("appWallInstalled"));
                        Remember.putString(getString(R.string.daily_attendence_shared_pref), wsGetData.getData().optString("daily_attendence"));
                        Remember.putString(getString(R.string.app_install_bonus_shared_pref), wsGetData.getData().optString("app_install_bonus"));
                        // When appWallInstalled is "1" and a non-zero bonus is stored, only growth
                        // in the install count is credited; otherwise the bonus is reset (to a
                        // regional default or to "0") and the count is copied from the server.
                        if (Remember.getString(getString(R.string.appWallInstalled_shared_pref), "").equalsIgnoreCase("1")) {
                            if (!TextUtils.isEmpty(Remember.getString(getString(R.string.app_install_bonus_shared_pref), "")) && !Remember.getString(getString(R.string.app_install_bonus_shared_pref), "").equalsIgnoreCase("0")) {
                                // Credits only the increase: stored count 2, server count 5 and
                                // bonus 50 give count 3 and a history amount of 150. When the
                                // server count is not larger, the stored count is left unchanged.
                                if (!TextUtils.isEmpty(wsGetData.getData().optString("app_install_count")) && !wsGetData.getData().optString("app_install_count").equalsIgnoreCase("null") && Remember.getInt(getString(R.string.appInstallCount_shared_pref), 0) < Integer.valueOf(wsGetData.getData().optString("app_install_count"))) {
                                    int count = Integer.valueOf(wsGetData.getData().optString("app_install_count")) - Remember.getInt(getString(R.string.appInstallCount_shared_pref), 0);
                                    HistoryModel historyModel = new HistoryModel();
                                    int amount = Integer.valueOf(Remember.getString(getString(R.string.app_install_bonus_shared_pref), "0"));
                                    historyModel.setAmount("" + amount * count);
                                    historyModel.setName(getString(R.string.letter_app_install));
                                    Calendar c = Calendar.getInstance();
                                    System.out.println("Current time => " + c.getTime());

                                    // The date uses the device's default locale for the month
                                    // abbreviation.
                                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                                    String formattedDate = df.format(c.getTime());
                                    historyModel.setDate(formattedDate);
                                    // The new count is stored before the history insert, so a
                                    // failed insert below still leaves the count updated.
                                    Remember.putInt(getString(R.string.appInstallCount_shared_pref), Integer.valueOf(wsGetData.getData().optString("app_install_count")));
                                    // An SQLException is only printed, so a missing history row
                                    // does not stop the rest of the update.
                                    try {
                                        ((CalmeLor) getApplicationContext()).getDbHelper().fillObject(HistoryModel.class, historyModel);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    Toast.makeText(BaseActivity.this, "You've just earned " + amount * count + " coins", Toast.LENGTH_SHORT).show();


                                }

                            } else {
                                // With no usable bonus, a regional default is chosen from the
                                // stored country code, which still holds the previous fetch's
                                // value because the new code is only stored further down.
                                if (Utils.checkEuropeanCountry(Remember.getString(getString(R.string.countryCode_shared_pref), ""))) {
                                    Remember.putString(getString(R.string.app_install_bonus_shared_pref), String.valueOf(getResources().getInteger(R.integer.us_europe_points)));
                                } else {
                                    Remember.putString(getString(R.string.app_install_bonus_shared_pref), String.valueOf(getResources().getInteger(R.integer.rest_points)));

                                }
                                if (!TextUtils.isEmpty(wsGetData.getData().optString("app_install_count")) && !wsGetData.getData().optString("app_install_count").equalsIgnoreCase("null")) {
                                    Remember.putInt(getString(R.string.appInstallCount_shared_pref), Integer.valueOf(wsGetData.getData().optString("app_install_count")));
                                } else {
                                    Remember.putInt(getString(R.string.appInstallCount_shared_pref), 0);
                                }
                                // This history entry credits the full install count, not an
                                // increase: 4 installs at bonus B record 4 × B.
                                HistoryModel historyModel = new HistoryModel();
                                int amount = Integer.valueOf(Remember.getString(getString(R.string.app_install_bonus_shared_pref), "0"));
                                historyModel.setAmount("" + (Remember.getInt(getString(R.string.appInstallCount_shared_pref), 0) * amount));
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
                                Toast.makeText(BaseActivity.this, "You've just earned " + (Remember.getInt(getString(R.string.appInstallCount_shared_pref), 0) * amount) + " coins", Toast.LENGTH_SHORT).show();

                            }

                        } else {
                            // Not installed: the bonus becomes "0", so setCount's appNext term is
                            // 0 while the count is kept.
                            Remember.putString(getString(R.string.app_install_bonus_shared_pref), "0");
                            if (!TextUtils.isEmpty(wsGetData.getData().optString("app_install_count")) && !wsGetData.getData().optString("app_install_count").equalsIgnoreCase("null")) {
                                Remember.putInt(getString(R.string.appInstallCount_shared_pref), Integer.valueOf(wsGetData.getData().optString("app_install_count")));
                            } else {
                                Remember.putInt(getString(R.string.appInstallCount_shared_pref), 0);

                            }

                        }
                        Remember.putString(getString(R.string.referralCode_shared_pref), wsGetData.getData().optString("referralCode"));
                        Remember.putString(getString(R.string.countryCode_shared_pref), wsGetData.getData().optString("countryCode"));
                        // A missing server minimobBalance resets the store to "0"; a first value
                        // is stored with no history entry.
                        if (!TextUtils.isEmpty(wsGetData.getData().optString("minimobBalance"))) {
                            if (!TextUtils.isEmpty(Remember.getString(getString(R.string.minimob_shared_pref), ""))) {
                                // Growth is scaled and truncated: stored "1.5" and server "2.0"
                                // give a 0.5 increase, recorded as (int)(point_multiplier × 0.5)
                                // coins.
                                if (Float.valueOf(Remember.getString(getString(R.string.minimob_shared_pref), "0")) < Float.valueOf(wsGetData.getData().optString("minimobBalance"))) {
                                    HistoryModel historyModel = new HistoryModel();
                                    float amount = Float.valueOf(wsGetData.getData().optString("minimobBalance")) - Float.valueOf(Remember.getString(getString(R.string.minimob_shared_pref), "0"));
                                    int amountConverted = (int) (getResources().getInteger(R.integer.point_multiplier) * amount);
                                    historyModel.setAmount("" + amountConverted);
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
                                    Toast.makeText(BaseActivity.this, "You've just earned " + amountConverted + " coins", Toast.LENGTH_SHORT).show();


                                } else {
                                    Remember.putString(getString(R.string.minimob_shared_pref), wsGetData.getData().optString("minimobBalance"));
                                }
                            } else {
                                Remember.putString(getString(R.string.minimob_shared_pref), wsGetData.getData().optString("minimobBalance"));

                            }
                        } else {
                            Remember.putString(getString(R.string.minimob_shared_pref), "0");

                        }
                        // Same pattern as minimobBalance, except that the increase is recorded
                        // unscaled as a float, so 10 to 30 shows as "20.0" in history and the
                        // toast.
                        if (!TextUtils.isEmpty(wsGetData.getData().optString("invitationCodeEarned"))) {
                            if (!TextUtils.isEmpty(Remember.getString(getString(R.string.invitationCodeEarned_shared_pref), ""))) {
                                if (Float.valueOf(Remember.getString(getString(R.string.invitationCodeEarned_shared_pref), "0")) < Float.valueOf(wsGetData.getData().optString("invitationCodeEarned"))) {
                                    HistoryModel historyModel = new HistoryModel();
                                    float amount = Float.valueOf(wsGetData.getData().optString("invitationCodeEarned")) - Float.valueOf(Remember.getString(getString(R.string.invitationCodeEarned_shared_pref), "0"));
                                    historyModel.setAmount("" + amount);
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
                                    Toast.makeText(BaseActivity.this, "You've just earned " + amount + " coins", Toast.LENGTH_SHORT).show();


                                } else {
                                    Remember.putString(getString(R.string.invitationCodeEarned_shared_pref), wsGetData.getData().optString("invitationCodeEarned"));
                                }
                            } else {
                                Remember.putString(getString(R.string.invitationCodeEarned_shared_pref), wsGetData.getData().optString("invitationCodeEarned"));

                            }
                        } else {
                            Remember.putString(getString(R.string.invitationCodeEarned_shared_pref), "0");

                        }
                        // daily_attendence is rewritten with the same server value stored earlier,
                        // and the server's invitedUserAwarded replaces the local award flag.
                        Remember.putString(getString(R.string.withdrawed_points_shared_pref), wsGetData.getData().optString("withdrawed_points"));
                        Remember.putString(getString(R.string.daily_attendence_shared_pref), wsGetData.getData().optString("daily_attendence"));
                        Remember.putString(getString(R.string.invitationCodeUsed_shared_pref), wsGetData.getData().optString("invitationCodeUsed"));
                        Remember.putString(getString(R.string.invitedUserAwarded_shared_pref), wsGetData.getData().optString("invitedUserAwarded"));
                        Remember.putString(getString(R.string.invitePointsSignup_shared_pref), wsGetData.getData().optString("invitePointsSignup"));
                        // The save runs in the background, so setCount below uses the store as
                        // just written and does not wait for the save.
                        if (Utils.isConnectedToInternet(BaseActivity.this)) {
                            callSaveData(BaseActivity.this);
                        } else {
                            Utils.displayDialog(BaseActivity.this, getString(R.string.internet_not_connected));
                        }
                        setCount();


                    } else {
                        Utils.displayDialog(BaseActivity.this, getString(R.string.server_error));
                    }
                } else if (wsGetData != null && !TextUtils.isEmpty(wsGetData.getMessage())) {
                    Utils.displayDialog(BaseActivity.this, wsGetData.getMessage());
                } else {
                    Utils.displayDialog(BaseActivity.this, getString(R.string.server_error));
                }
            }
        }
    }

    /**
     * Pushes the stored balances, codes and flags back to the server; success shows nothing,
     * failure shows a dialog.
     */
    private class AsyncSaveData extends AsyncTask<String, Void, String> {
        private Context context;
        private ProgressDialog progressDialog;
        private WSUpdateUserData wsUpdateUserData;

        AsyncSaveData(Context context) {

            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BaseActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            wsUpdateUserData = new WSUpdateUserData();
            // The int balances are sent as strings, and the entries read here are the ones the
            // fetch has just written, plus daily_checkin, which this class never writes.
            return wsUpdateUserData.executeService(Remember.getString(getString(R.string.email_shared_pref), ""), Remember.getString(getString(R.string.deviceId_shared_pref), ""), String.valueOf(Remember.getInt(getString(R.string.fyber_shared_pref), 0)), String.valueOf(Remember.getInt(getString(R.string.tapjoy_shared_pref), 0)), String.valueOf(Remember.getInt(getString(R.string.totalBalance_shared_pref), 0)), Remember.getString(getString(R.string.appWallInstalled_shared_pref), ""), Remember.getString(getString(R.string.referralCode_shared_pref), ""), Remember.getString(getString(R.string.countryCode_shared_pref), ""), Remember.getString(getString(R.string.app_install_bonus_shared_pref), ""), Remember.getString(getString(R.string.withdrawed_points_shared_pref), ""), Remember.getString(getString(R.string.daily_attendence_shared_pref), ""), Remember.getString(getString(R.string.daily_checkin_shared_pref), ""), Remember.getString(getString(R.string.minimob_shared_pref), ""), Remember.getString(getString(R.string.invitationCodeUsed_shared_pref), ""), Remember.getString(getString(R.string.invitePointsSignup_shared_pref), ""), false);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!isCancelled()) {
                // A case-insensitive "1" is success and needs no message.
                if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("1")) {
                    // saved successfully, nothing to show
                } else if (wsUpdateUserData != null && !TextUtils.isEmpty(wsUpdateUserData.getMessage())) {
                    Utils.displayDialog(BaseActivity.this, wsUpdateUserData.getMessage());
                } else {
                    Utils.displayDialog(BaseActivity.this, getString(R.string.server_error));
                }
            }
        }
    }

}
