/*
 * Robolectric tests that start the app's MainActivity with chosen server state (app version, IP
 * country, seeded users) on the inherited servers object. They tap through the sign-in, e-mail and
 * referral-code dialogs, then check shared preferences, the server's user records, the earning
 * history and the toolbar balance. Replies arrive off the main thread, so the tests use runUntil
 * or waitForAlert to run the main looper until the expected dialog or alert shows. The servers'
 * answered list records each request path or backend action, which lets a test show that a request
 * was never sent.
 */
package com.calmelor.dailyearncash;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.calmelor.dailyearncash.activity.BaseActivity;
import com.calmelor.dailyearncash.activity.MainActivity;
import com.calmelor.dailyearncash.model.HistoryModel;
import com.calmelor.dailyearncash.standin.Screen;
import com.facebook.AccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, country, sign in, sign-up, returning user, logout, no connection.
 */
public class SignInTest extends AppTestBase {

    @Test
    public void startWithAnotherVersionOffersTheUpdateAndOpensTheStorePage() throws Exception {
        // Version 2 differs from the running app's, so the start shows the update alert rather
        // than going on to sign-in.
        servers.appVersion = "2";
        MainActivity main = launch();
        assertEquals(string(R.string.update_message), alert());
        tap(((AlertDialog) Screen.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        Intent store = nextStarted();
        assertEquals("market://details?id=com.calmelor.dailyearncash", store.getDataString());
        // Accepting the update both opens the store link and finishes the start activity.
        assertTrue(main.isFinishing());
        // The IP lookup path was never answered, so the update alert stops the start before the
        // country lookup.
        assertFalse(servers.answered.contains("/json/"));
    }

    @Test
    public void laterIsOfferedWhileTheLaterCountIsAtMostTwo() throws Exception {
        servers.appVersion = "2";
        // Three launches (later = 0, 1, 2) still offer Later; the fourth launch, after three taps,
        // must hide it.
        for (int later = 0; later <= 2; later++) {
            launch();
            AlertDialog update = (AlertDialog) Screen.shownDialog();
            assertTrue(update.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
            tap(update.getButton(AlertDialog.BUTTON_NEGATIVE));
            // Later closes the alert and leaves no other dialog in its place.
            assertNull(Screen.shownDialog());
        }
        launch();
        assertFalse(((AlertDialog) Screen.shownDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void firstStartStoresTheIpCountryAndShowsSignIn() throws Exception {
        servers.countryCode = "FR";
        MainActivity main = launch();
        // The country code from the IP lookup is saved to preferences on the first start.
        assertEquals("FR", pref(R.string.ip_country_code_shared_pref));
        assertTrue(visible(main, R.id.login_button));
        // With a matching version and no signed-in user, the start shows the sign-in button and no
        // dialog.
        assertNull(Screen.shownDialog());
    }

    @Test
    public void signInWithoutEmailAsksForOneAndChecksItsForm() throws Exception {
        MainActivity main = launch();
        // This profile has id 1002 and name Bob Ray but no e-mail, which is what makes the app ask
        // for one.
        signIn(main, "1002,Bob Ray");
        // The e-mail dialog appears only after the background sign-in work, so the looper runs
        // until it shows.
        runUntil(() -> dialogWith(R.id.edtEmail) != null);
        assertEquals("Bob Ray", pref(R.string.name_shared_pref));
        assertEquals("1002", pref(R.string.id_shared_pref));
        Dialog addEmail = dialogWith(R.id.edtEmail);
        ((EditText) addEmail.findViewById(R.id.edtEmail)).setText("bob@");
        // "bob@" has no domain, so closing is refused locally with the valid_email alert and no
        // userdetail request goes out.
        tap(addEmail.findViewById(R.id.dialog_close));
        assertEquals(string(R.string.valid_email), alert());
        assertFalse(servers.answered.contains("userdetail"));
        // The alert is dismissed so that later alert() reads see only a new alert.
        Screen.shownDialog().dismiss();

        ((EditText) addEmail.findViewById(R.id.edtEmail)).setText("bob@example.com");
        tap(addEmail.findViewById(R.id.dialog_close));
        // A well-formed address closes the dialog, saves the e-mail and moves on to the
        // referral-code dialog.
        runUntil(() -> dialogWith(R.id.edtCode) != null);
        assertFalse(addEmail.isShowing());
        assertEquals("bob@example.com", pref(R.string.email_shared_pref));
    }

    @Test
    public void newUserWithAKnownReferralCodeEarnsTheBonusAndGetsACode() throws Exception {
        servers.user("zoe@example.com").put("referralCode", "ZO1EA");
        MainActivity main = launch();
        signIn(main, ANN);
        runUntil(() -> dialogWith(R.id.edtCode) != null);
        Dialog codeDialog = dialogWith(R.id.edtCode);
        ((EditText) codeDialog.findViewById(R.id.edtCode)).setText("zo1ea");
        // The code is typed in lower case and is still accepted, because the seeded ZO1EA is
        // matched without regard to case.
        tap(codeDialog.findViewById(R.id.tvOk));
        BaseActivity home = openHome();

        assertFalse(codeDialog.isShowing());
        assertEquals("You've just earned " + string(R.string.referral_bonus) + " coins", ShadowToast.getTextOfLatestToast());
        List<HistoryModel> history = history();
        assertEquals("Referral and Invite Bonus", history.get(0).getName());
        assertEquals(string(R.string.referral_bonus), history.get(0).getAmount());
        Map<String, String> ann = servers.users.get("ann@example.com");
        String code = pref(R.string.referralCode_shared_pref);
        // The generated code is two capitals, the new user's id, then two capitals; with zoe
        // seeded first, ann is user 2, giving a code shaped like XY2QZ.
        assertTrue(code, code.matches("[A-Z]{2}" + ann.get("user_id") + "[A-Z]{2}"));
        assertEquals(code, ann.get("referralCode"));
        // The code used is stored as typed, not in the inviter's case.
        assertEquals("zo1ea", ann.get("invitationCodeUsed"));
        assertEquals(string(R.string.referral_bonus), ann.get("invitePointsSignup"));
        // A new user's whole balance is just the referral bonus.
        assertEquals(string(R.string.referral_bonus) + " coins", text(home, R.id.toolbar_count));
    }

    @Test
    public void referralCodeFormRefusesEmptyAndUnknownCodesAndNoCodeSkips() throws Exception {
        MainActivity main = launch();
        signIn(main, ANN);
        runUntil(() -> dialogWith(R.id.edtCode) != null);
        Dialog codeDialog = dialogWith(R.id.edtCode);

        // An empty field is refused with valid_code before any server check.
        tap(codeDialog.findViewById(R.id.tvOk));
        assertEquals(string(R.string.valid_code), alert());
        Screen.shownDialog().dismiss();

        ((EditText) codeDialog.findViewById(R.id.edtCode)).setText("NOPE1");
        tap(codeDialog.findViewById(R.id.tvOk));
        // An unknown code is refused only after a server round trip, so the test waits for the
        // alert.
        waitForAlert();
        assertEquals(string(R.string.valid_referral_code), alert());
        Screen.shownDialog().dismiss();
        // A refused code leaves the dialog open so the user can try again.
        assertTrue(codeDialog.isShowing());

        tap(codeDialog.findViewById(R.id.tvNoCode));
        openHome();
        // Skipping stores NOCODE as the code used and earns no history entry.
        assertEquals("NOCODE", servers.users.get("ann@example.com").get("invitationCodeUsed"));
        assertTrue(history().isEmpty());
    }

    @Test
    public void returningUserRestoresBalancesAndRecordsNewEarnings() throws Exception {
        Map<String, String> ann = returningUser("ann@example.com", "fyberBalance", "40", "tapjoyBalance", "20",
                "appWallInstalled", "1", "app_install_bonus", "100", "app_install_count", "2", "daily_attendence", "10");
        // The install bonus is 100 × 2 installs = 200, and the balance is 40 + 20 + 200 + 10 =
        // 270.
        BaseActivity home = signedInHome(ANN);
        assertEquals("Letter Word App Install", history().get(0).getName());
        assertEquals("200", history().get(0).getAmount());
        assertEquals("270 coins", text(home, R.id.toolbar_count));

        // the app starts again, still signed in, after the offer networks paid more
        ann.put("fyberBalance", "50");
        ann.put("minimobBalance", "0.5");
        ann.put("invitationCodeEarned", "100");
        // A fresh MainActivity stands for a restart; the preferences still hold the signed-in
        // user.
        Robolectric.buildActivity(MainActivity.class).setup();
        home = openHome();
        List<HistoryModel> history = history();
        // The restart adds three entries to the install entry already recorded.
        assertEquals(4, history.size());
        assertEquals("250", history.get(1).getAmount());
        assertEquals(string(R.string.letter_word), history.get(2).getName());
        assertEquals("10.0", history.get(2).getAmount());
        assertEquals("Referral and Invite Bonus", history.get(3).getName());
        assertEquals("You've just earned 100.0 coins", ShadowToast.getTextOfLatestToast());
        // The looper runs until every non-progress dialog is gone, so the toolbar is read after
        // the updates.
        runUntil(() -> Screen.shownDialog() == null);
        // 270 + 250 + 10.0 + 100 = 630, the old balance plus the three new entries.
        assertEquals("630 coins", text(home, R.id.toolbar_count));
    }

    @Test
    public void logoutSignsOutClearsPreferencesAndReturnsToSignIn() throws Exception {
        returningUser("ann@example.com");
        BaseActivity home = signedInHome(ANN);
        Intent signIn = logout(home);
        // Logout also ends the Facebook session, not only the app's own preferences.
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", pref(R.string.email_shared_pref));
        assertTrue(home.isFinishing());
        assertEquals(MainActivity.class.getName(), signIn.getComponent().getClassName());
    }

    @Test
    public void withoutConnectionTheStartShowsInternetNotConnected() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network is how the test makes the device offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForAlert();
        assertEquals(string(R.string.internet_not_connected), alert());
        // Nothing reached the servers, so the connection check comes before every request.
        assertTrue(servers.answered.isEmpty());
        assertNotNull(Screen.shownDialog());
    }
}
