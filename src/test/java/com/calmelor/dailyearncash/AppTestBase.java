/*
 * Base for Robolectric tests that drive the app as a user would, against the local servers of
 * StandInServers. Before each test it starts the servers, points WSUtil at them through a system
 * property and logs out of Facebook; afterwards it stops the servers and clears both settings. The
 * helpers chain in order: returningUser seeds an account, launch waits for the first screen,
 * signIn chooses the Facebook user, and openHome builds the home activity and keeps its
 * controller. The remaining helpers tap, wait and read screens, preferences, the local history and
 * the servers' request log.
 */
package com.calmelor.dailyearncash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmelor.dailyearncash.activity.BaseActivity;
import com.calmelor.dailyearncash.activity.MainActivity;
import com.calmelor.dailyearncash.model.HistoryModel;
import com.calmelor.dailyearncash.standin.Screen;
import com.calmelor.dailyearncash.standin.StandInServers;
import com.calmelor.dailyearncash.webservices.WSUtil;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.tumblr.remember.Remember;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under its host against the stand-in servers, as a user does: launch, tap, wait.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * User id, name and email in one comma-separated string, the form signIn sets as the Facebook
     * user.
     */
    protected static final String ANN = "1001,Ann Lee,ann@example.com";
    protected StandInServers servers;
    /**
     * Set by openHome so tests can pause, resume or rotate the home screen. It is null until then.
     */
    protected ActivityController<BaseActivity> homeController;

    @Before
    public void startServers() throws Exception {
        servers = new StandInServers("{}");
        // WSUtil rewrites each URL it calls to this address, so the app's web service calls reach
        // these servers.
        System.setProperty(WSUtil.SERVER_SETTING, servers.address());
        // Clears any Facebook session left by an earlier test, so each test starts signed out.
        LoginManager.getInstance().logOut();
    }

    @After
    public void stopServers() {
        servers.stop();
        // Both settings are system properties, which outlive a test unless they are cleared.
        System.clearProperty(WSUtil.SERVER_SETTING);
        System.clearProperty(AccessToken.USER_SETTING);
    }

    protected static void runUntil(Callable<Boolean> condition) throws Exception {
        // Waits up to 15000 ms for the condition and fails the test with "timed out" if it never
        // holds.
        assertTrue("timed out", Screen.runUntil(condition, 15000));
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static String pref(int key) {
        // Reads a preference whose key is a string resource. An absent preference gives "", so an
        // empty result means unset.
        return Remember.getString(string(key), "");
    }

    // The message of the alert on top
    protected static String alert() {
        // Returns null when no dialog is showing. A dialog without the standard message view would
        // throw here, which is why waitForAlert also checks for that view.
        Dialog dialog = Screen.shownDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void waitForAlert() throws Exception {
        runUntil(() -> Screen.shownDialog() != null && Screen.shownDialog().findViewById(android.R.id.message) != null);
    }

    protected static Dialog dialogWith(int viewId) {
        // Returns the shown dialog that contains the view, such as one with a custom layout.
        return Screen.shownDialog(dialog -> dialog.findViewById(viewId) != null);
    }

    protected static void click(Activity activity, int viewId) {
        tap(activity.findViewById(viewId));
    }

    // A tap, and what the main looper has to run for it (dialog buttons post their listener)
    protected static void tap(View view) {
        // performClick returns false when the view has no click listener, so tapping an inert view
        // fails the test.
        assertTrue(view.performClick());
        shadowOf(getMainLooper()).idle();
    }

    protected static Intent nextStarted() {
        // Takes the intent off Robolectric's queue of started activities, so each call returns the
        // next one, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static List<HistoryModel> history() throws Exception {
        // Reads the database through the app's own DBHelper, so rows come sorted by id with the
        // oldest first.
        return ((CalmeLor) RuntimeEnvironment.getApplication()).getDbHelper().getAll(HistoryModel.class);
    }

    // A user the backend holds, as the app's sign-up leaves it, with the given fields changed
    protected Map<String, String> returningUser(String email, String... fieldsAndValues) {
        // The map is the servers' own record for the account, and the tests later put fields into
        // it to change what the app receives.
        Map<String, String> user = servers.user(email);
        String[] signUp = {"fyberBalance", "0", "tapjoyBalance", "0", "totalBalance", "0", "appWallInstalled", "0",
                "daily_attendence", "0", "app_install_bonus", "0", "referralCode", "AB" + user.get("user_id") + "CD",
                "countryCode", "US", "minimobBalance", "0", "invitationCodeEarned", "0", "withdrawed_points", "0",
                "invitationCodeUsed", "NOCODE", "invitedUserAwarded", "0", "invitePointsSignup", "0"};
        // Defaults go in first and the caller's pairs second, so "fyberBalance", "30" overrides
        // the 0 default. An odd number of arguments throws ArrayIndexOutOfBoundsException. The
        // referral code wraps the account's user_id between "AB" and "CD".
        for (int i = 0; i < signUp.length; i += 2) {
            user.put(signUp[i], signUp[i + 1]);
        }
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            user.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return user;
    }

    // The launcher's activity, once the version check (and, on a first start, the IP lookup) is done
    protected MainActivity launch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The country preference is filled once the IP lookup answers. A shown dialog also ends
        // the wait, so a launch that fails or prompts still returns.
        runUntil(() -> !pref(R.string.ip_country_code_shared_pref).isEmpty() || Screen.shownDialog() != null);
        return main;
    }

    protected static void signIn(MainActivity main, String user) {
        // Set before the click, so the login that the click starts sees this user.
        System.setProperty(AccessToken.USER_SETTING, user);
        click(main, R.id.login_button);
    }

    protected BaseActivity openHome() throws Exception {
        // Sign-in starts the home screen asynchronously, so this waits for the intent and checks
        // that it targets BaseActivity before building it.
        runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = nextStarted();
        assertEquals(BaseActivity.class.getName(), intent.getComponent().getClassName());
        homeController = Robolectric.buildActivity(BaseActivity.class, intent).setup();
        return homeController.get();
    }

    // A returning user's home screen, reached through sign-in
    protected BaseActivity signedInHome(String user) throws Exception {
        signIn(launch(), user);
        BaseActivity home = openHome();
        // Waits until no dialog is on screen, so the test starts from a settled home screen.
        runUntil(() -> Screen.shownDialog() == null);
        return home;
    }

    protected static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /**
     * Clicks the drawer row at that position with no view, which runs the list's item click
     * listener just as a tap would.
     */
    protected static void openDrawerItem(BaseActivity home, int position) {
        ((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(null, position, position);
    }

    // Logout from the drawer; the sign-in screen it starts
    protected static Intent logout(BaseActivity home) {
        openDrawerItem(home, 4);
        return nextStarted();
    }

    protected static String rowText(ListView list, int position, int viewId) {
        // Position indexes the visible children, not the adapter's items, so it means the adapter
        // position only while the list is scrolled to the top.
        return ((TextView) list.getChildAt(position).findViewById(viewId)).getText().toString();
    }

    // The started screen of the given class, built by the host from the app's intent
    protected static <T extends Activity> T started(Class<T> activityClass) {
        Intent intent = nextStarted();
        // Fails if the app started a different screen than expected, then builds that screen and
        // takes it through creation to resumed.
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    // How often the stand-in servers have answered the action
    protected long answered(String action) {
        // Counts exact matches in the servers' log, so one refetch after the first load makes
        // "userdetail" count 2.
        return servers.answered.stream().filter(action::equals).count();
    }

    protected static boolean visible(Activity activity, int viewId) {
        // INVISIBLE and GONE both count as not visible.
        return activity.findViewById(viewId).getVisibility() == View.VISIBLE;
    }
}
