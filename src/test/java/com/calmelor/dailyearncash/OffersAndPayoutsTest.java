/*
 * Covers the Minimob offer list, the payout screen, payment requests and the invite reward against
 * the servers' offers, redeem requests, mail inbox and user records. Tests seed those collections,
 * sign in and open the screen through the home list or the drawer. They then check rows, started
 * intents, web view loads, alerts and what the servers stored or sent. Some tests use Robolectric
 * shadows to fake an installed app, make activity starts fail or hold back background tasks.
 */
package com.calmelor.dailyearncash;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmelor.dailyearncash.activity.BaseActivity;
import com.calmelor.dailyearncash.activity.MiniMobActivity;
import com.calmelor.dailyearncash.activity.RequestPaymentActivity;
import com.calmelor.dailyearncash.standin.Screen;
import com.icegreen.greenmail.util.GreenMailUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Minimob offers, payouts, payment request with its mail, invite award.
 */
public class OffersAndPayoutsTest extends AppTestBase {

    /**
     * Builds one offer in the server's JSON shape. objectiveUrl holds {click_id} and {revenue}
     * placeholders that the app fills in, and each country becomes a {countryCode} object in a
     * list.
     */
    private static JSONObject offer(String appId, String payout, String platform, String status, String... countries) throws Exception {
        JSONArray targeted = new JSONArray();
        for (String country : countries) {
            targeted.put(new JSONObject().put("countryCode", country));
        }
        return new JSONObject().put("id", appId).put("name", appId).put("payout", payout).put("appIconLink", "")
                .put("appTitle", "Title of " + appId).put("appId", appId).put("appPreviewLink", "")
                .put("objectiveUrl", "http://offers.example/click?id={click_id}&rev={revenue}")
                .put("targetPlatform", platform).put("runningStatus", status).put("targetedCountries", targeted);
    }

    private MiniMobActivity openMinimob(BaseActivity home) throws Exception {
        // Home row 3 opens the Minimob screen.
        tap(((ListView) home.findViewById(R.id.listView)).getChildAt(3));
        MiniMobActivity minimob = started(MiniMobActivity.class);
        // Waits either for the offers request plus a filled list with no dialog, or for any dialog
        // such as an error alert. && binds tighter than ||, so either whole side ends the wait.
        runUntil(() -> servers.answered.contains("/api/v1.1/myoffers/") && Screen.shownDialog() == null
                && ((ListView) minimob.findViewById(R.id.listView)).getAdapter() != null || Screen.shownDialog() != null);
        return minimob;
    }

    private static int icon(ListView list, int position, int viewId) {
        // Returns the resource id the image was loaded from, so rows can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) list.getChildAt(position).findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    private BaseActivity openPayouts(String... userFields) throws Exception {
        returningUser("ann@example.com", userFields);
        BaseActivity home = signedInHome(ANN);
        openDrawerItem(home, 3);
        // The redeem history request, no dialog and at least one laid-out row, all together, mean
        // the payouts page has loaded.
        runUntil(() -> servers.answered.contains("getuserredeemhistory") && Screen.shownDialog() == null
                && ((ListView) home.findViewById(R.id.listView)).getChildCount() > 0);
        return home;
    }

    private void storeRequest(String id, String points, String type, String complete) {
        Map<String, String> request = new LinkedHashMap<>();
        // One redeem request as the server keeps it. process_complete "1" means done and "0" means
        // pending, as the icon checks below show.
        String[] fields = {"id", id, "user_id", "1", "email", "ann@example.com", "paypal_email", "ann@pay.example",
                "redeem_points", points, "amount", "1", "date", "0" + id + "-Dec-2026", "paymentType", type, "process_complete", complete};
        for (int i = 0; i < fields.length; i += 2) {
            request.put(fields[i], fields[i + 1]);
        }
        servers.redeemRequests.add(request);
    }

    @Test
    public void minimobListsTheOffersAndLoadsTheChosenOnesUrl() throws Exception {
        // A payout of 0.25 shows as 125 coins, which is 500 coins per unit of payout.
        servers.offers.put(offer("com.example.puzzle", "0.25", "Android", "Running", "US"));
        returningUser("ann@example.com");
        MiniMobActivity minimob = openMinimob(signedInHome(ANN));
        ListView list = minimob.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        assertEquals("Title of com.example.puzzle", rowText(list, 0, R.id.tvName));
        assertEquals("Earn 125 coins", rowText(list, 0, R.id.tvPoints));
        tap(list.getChildAt(0));
        WebView webView = minimob.findViewById(R.id.webView);
        // The offer's placeholders are filled with the stored user id and the payout, so the URL
        // ends in rev=0.25.
        assertEquals("http://offers.example/click?id=" + pref(R.string.userId_shared_pref) + "&rev=0.25",
                shadowOf(webView).getLastLoadedUrl());
        // Finishing the page load must close the progress dialog.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertNull(Screen.shownDialog(dialog -> dialog instanceof ProgressDialog));
    }

    @Test
    public void minimobListsOnlyRunningAndroidOffersForTheIpCountry() throws Exception {
        // With the IP country set to FR, the iOS, US-only and paused offers are dropped. Only
        // fr.app remains, at 0.5 × 500 = 250 coins.
        servers.countryCode = "FR";
        servers.offers.put(offer("ios.app", "1", "iOS", "Running", "FR"))
                .put(offer("us.only", "1", "Android", "Running", "US"))
                .put(offer("paused.app", "1", "Android", "Paused", "FR"))
                .put(offer("fr.app", "0.5", "Android", "Running", "US", "FR"));
        returningUser("ann@example.com");
        MiniMobActivity minimob = openMinimob(signedInHome(ANN));
        ListView list = minimob.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        assertEquals("Earn 250 coins", rowText(list, 0, R.id.tvPoints));
    }

    @Test
    public void minimobLaunchesAnInstalledAppAndReportsNoOffers() throws Exception {
        servers.offers.put(offer("com.example.installed", "1", "Android", "Running", "US"));
        // Registering a launcher activity for the package makes the app treat this offer as
        // already installed.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.installed");
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = "com.example.installed";
        resolveInfo.activityInfo.name = "com.example.installed.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo);
        returningUser("ann@example.com");
        BaseActivity home = signedInHome(ANN);
        MiniMobActivity minimob = openMinimob(home);
        tap(((ListView) minimob.findViewById(R.id.listView)).getChildAt(0));
        // Tapping an installed offer shows a toast and launches that app instead of loading the
        // offer.
        assertEquals(string(R.string.app_already_installed), ShadowToast.getTextOfLatestToast());
        assertEquals("com.example.installed", nextStarted().getComponent().getPackageName());

        // Reopening the screen with an empty offer array gives the server error alert.
        servers.offers = new JSONArray();
        openMinimob(home);
        assertEquals(string(R.string.server_error), alert());
    }

    @Test
    public void minimobHandsStoreLinksToTheStoreAndReportsLoadErrors() throws Exception {
        servers.offers.put(offer("com.example.puzzle", "0.25", "Android", "Running", "US"));
        returningUser("ann@example.com");
        MiniMobActivity minimob = openMinimob(signedInHome(ANN));
        tap(((ListView) minimob.findViewById(R.id.listView)).getChildAt(0));
        WebView webView = minimob.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps/details?hl=en&id=com.example.puzzle"));
        assertEquals("market://details?id=com.example.puzzle", nextStarted().getDataString());
        // A load error appears as an alert carrying the error's own description.
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "http://offers.example/click");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", alert());

        // No store app: the store's web page loads instead
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes Robolectric fail any start that no activity resolves, so the
        // market intent fails and the fallback path runs.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps/details?id=com.example.puzzle"));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.puzzle", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void payoutsListTheOptionsAndOpenThePaymentScreenWithinTheBalance() throws Exception {
        BaseActivity home = openPayouts("fyberBalance", "1500");
        ListView list = home.findViewById(R.id.listView);
        // There are 23 payout options, and row 0, a single PayPal credit, costs 1000 coins.
        assertEquals(23, list.getCount());
        assertEquals(string(R.string.one_paypal), rowText(list, 0, R.id.tvName));
        assertEquals(string(R.string.one_credit), rowText(list, 0, R.id.tvCredits));
        assertEquals(R.drawable.ic_paypal, icon(list, 0, R.id.imageView));

        // Row 1 costs more than the 1500 coins held, so it only shows an alert. Row 0 fits and
        // starts the payment screen with 1000 points and the PayPal type.
        tap(list.getChildAt(1));
        assertEquals(string(R.string.redeem_greater), alert());
        Screen.shownDialog().dismiss();
        tap(list.getChildAt(0));
        Intent payment = nextStarted();
        assertEquals(RequestPaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(1000, payment.getIntExtra("redeemPoints", 0));
        assertEquals(string(R.string.type_paypal), payment.getStringExtra("type"));
    }

    @Test
    public void payoutHistoryIsNewestFirstAndAPendingRequestBlocksPayments() throws Exception {
        // Request 2 is newer and still pending, so it heads the list with the pending icon.
        storeRequest("1", "1000", "PayPal", "1");
        storeRequest("2", "2000", "Amazon US", "0");
        BaseActivity home = openPayouts();
        ListView list = home.findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        assertEquals("Amazon US", rowText(list, 0, R.id.tvAdName));
        assertEquals("2000", rowText(list, 0, R.id.tvAdpoints));
        assertEquals(R.drawable.ic_pending, icon(list, 0, R.id.ivAdIcon));
        assertEquals(R.drawable.ic_complete, icon(list, 1, R.id.ivAdIcon));

        // While a request is pending, the Payments tab shows an in-process message instead of the
        // options.
        click(home, R.id.tvPayments);
        assertTrue(visible(home, R.id.tvEmpty));
        assertEquals(string(R.string.redeem_in_process), text(home, R.id.tvEmpty));
    }

    @Test
    public void payoutHistoryTabWithoutRequestsSaysSo() throws Exception {
        BaseActivity home = openPayouts();
        click(home, R.id.tvHistory);
        assertEquals(string(R.string.no_payment_history), text(home, R.id.tvEmpty));
    }

    @Test
    public void paymentRequestIsRecordedDeductedAndMailed() throws Exception {
        BaseActivity home = openPayouts("fyberBalance", "2500");
        ListView list = home.findViewById(R.id.listView);
        // Scrolls until position 7 is the first visible row, so child 0 is then the Amazon FR
        // option, priced at 1000 coins.
        list.setSelection(7);
        runUntil(() -> list.getFirstVisiblePosition() == 7);
        tap(list.getChildAt(0));
        Intent request = nextStarted();
        RequestPaymentActivity payment = Robolectric.buildActivity(RequestPaymentActivity.class, request).setup().get();
        assertEquals(string(R.string.amazon_details), text(payment, R.id.tvHeading));
        assertEquals(string(R.string.amazon_email), text(payment, R.id.tvEmail));
        assertEquals(string(R.string.amazon_text_fr), text(payment, R.id.amazon_text));

        ((TextView) payment.findViewById(R.id.edtEmail)).setText("ann+gift@example.com");
        ((TextView) payment.findViewById(R.id.edtConfirmEmail)).setText("ann+gift@example.com");
        // An address with a plus sign passes the email check.
        click(payment, R.id.btnRedeem);
        waitForAlert();
        assertEquals(string(R.string.redeem_request_successful), alert());
        // The server adds 1000 to withdrawed_points and records the request with the Amazon FR
        // type and the entered email.
        assertEquals("1000", servers.users.get("ann@example.com").get("withdrawed_points"));
        assertEquals("Amazon FR", servers.redeemRequests.get(0).get("paymentType"));
        assertEquals("ann+gift@example.com", servers.redeemRequests.get(0).get("paypal_email"));
        // The mail carries the payment id, account email, gift email, coins and type.
        String mail = GreenMailUtil.getBody(servers.smtp.getReceivedMessages()[0]);
        for (String part : new String[]{"Payment Id: 1", "Account Email: ann@example.com", "Amazon FR Email: ann+gift@example.com",
                "coins: 1000", "Type: Amazon FR"}) {
            assertTrue(mail, mail.contains(part));
        }

        // Confirming the success alert finishes the screen with RESULT_OK. Passing that result to
        // home drops the toolbar from 2500 to 1500 coins, and a later refetch agrees.
        tap(((android.app.AlertDialog) Screen.shownDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(payment).getResultIntent());
        assertEquals("1500 coins", text(home, R.id.toolbar_count));
        homeController.pause().resume();
        runUntil(() -> answered("userdetail") == 2 && Screen.shownDialog() == null);
        assertEquals("1500 coins", text(home, R.id.toolbar_count));
    }

    @Test
    public void aPaymentRecordedWithoutItsMailCannotBeRequestedAgain() throws Exception {
        BaseActivity home = openPayouts("fyberBalance", "1500");
        tap(((ListView) home.findViewById(R.id.listView)).getChildAt(0));
        RequestPaymentActivity payment = started(RequestPaymentActivity.class);
        // With the mail server stopped, the mail fails, yet the request itself is still stored.
        servers.smtp.stop();
        ((TextView) payment.findViewById(R.id.edtEmail)).setText("ann@pay.example");
        ((TextView) payment.findViewById(R.id.edtConfirmEmail)).setText("ann@pay.example");
        click(payment, R.id.btnRedeem);
        waitForAlert();
        assertEquals(string(R.string.server_error), alert());
        // The request is stored once and the redeem button stays disabled, so it cannot be sent a
        // second time.
        assertEquals(1, servers.redeemRequests.size());
        assertFalse(payment.findViewById(R.id.btnRedeem).isEnabled());
    }

    @Test
    public void payoutsLoadingOutlivesARotationAndIsDroppedWhenTheScreenIsLeft() throws Exception {
        returningUser("ann@example.com");
        signedInHome(ANN);
        List<Runnable> queued = new ArrayList<>();
        // Background tasks are queued instead of run, so the payouts fetch can be held across the
        // rotation.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        openDrawerItem(homeController.get(), 3);
        Configuration landscape = new Configuration(homeController.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        homeController.configurationChange(landscape);
        // After the rotation, no progress dialog is left showing.
        assertNull(Screen.shownDialog(dialog -> dialog instanceof ProgressDialog));
        BaseActivity rotated = homeController.get();
        // Running the held fetch updates the rotated activity, and its Payments tab turns white.
        queued.remove(0).run();
        runUntil(() -> ((TextView) rotated.findViewById(R.id.tvPayments)).getCurrentTextColor() == Color.WHITE);

        openDrawerItem(rotated, 3);
        shadowOf(getMainLooper()).idle();
        // The user leaves payouts before the second fetch runs, so its result is dropped and the
        // title stays the app name.
        openDrawerItem(rotated, 1);
        shadowOf(getMainLooper()).idle();
        queued.remove(0).run();
        runUntil(() -> answered("getuserredeemhistory") == 2);
        assertEquals(string(R.string.app_name), rotated.getSupportActionBar().getTitle());
    }

    @Test
    public void paymentRequestChecksTheEmails() throws Exception {
        Intent request = new Intent(RuntimeEnvironment.getApplication(), RequestPaymentActivity.class)
                .putExtra("redeemPoints", 1000).putExtra("type", string(R.string.type_paypal));
        RequestPaymentActivity payment = Robolectric.buildActivity(RequestPaymentActivity.class, request).setup().get();
        assertEquals(string(R.string.paypal_details), text(payment, R.id.tvHeading));
        assertEquals(string(R.string.conirm_paypal_email), text(payment, R.id.tvConfirmEmail));
        // The cases are empty fields, an address with no domain, and a confirmation that differs
        // by one letter. Each shows its own alert, and none reaches the server.
        String[][] cases = {{"", "", string(R.string.enter_email_paypal)}, {"ann@", "ann@", string(R.string.enter_valid_email)},
                {"ann@pay.example", "ann@pay.exampel", string(R.string.mail_not_match)}};
        for (String[] each : cases) {
            ((TextView) payment.findViewById(R.id.edtEmail)).setText(each[0]);
            ((TextView) payment.findViewById(R.id.edtConfirmEmail)).setText(each[1]);
            click(payment, R.id.btnRedeem);
            assertEquals(each[2], alert());
            Screen.shownDialog().dismiss();
        }
        assertTrue(servers.redeemRequests.isEmpty());
    }

    @Test
    public void inviterIsAwardedOnceWhenTheInvitedUserReaches300CoinsFromOffers() throws Exception {
        returningUser("zoe@example.com", "referralCode", "ZO1EA");
        // Bob used Zoe's code and has 300 offer coins, exactly the threshold, so his sign-in
        // awards Zoe.
        Map<String, String> bob = returningUser("bob@example.com", "invitationCodeUsed", "ZO1EA", "fyberBalance", "300");
        BaseActivity home = signedInHome("1002,Bob Ray,bob@example.com");
        runUntil(() -> "1".equals(bob.get("invitedUserAwarded")) && Screen.shownDialog() == null);
        // Zoe's invitationCodeEarned becomes the value of the referral_bonus string.
        assertEquals(string(R.string.referral_bonus), servers.users.get("zoe@example.com").get("invitationCodeEarned"));
        homeController.pause().resume();
        runUntil(() -> answered("userdetail") == 2 && Screen.shownDialog() == null);
        // The refetch on resume must not award a second time.
        assertEquals(1, answered("awardUserInvite"));

        logout(home);
        signIn(launch(), "1003,Zoe Ash,zoe@example.com");
        BaseActivity zoeHome = openHome();
        runUntil(() -> Screen.shownDialog() == null);
        // Zoe then sees exactly the bonus as her total.
        assertEquals(string(R.string.referral_bonus) + " coins", text(zoeHome, R.id.toolbar_count));
    }

    @Test
    public void noAwardBelow300CoinsOrWithoutACode() throws Exception {
        returningUser("zoe@example.com", "referralCode", "ZO1EA");
        // Bob has 299 offer coins plus 50 from attendance, so attendance does not count toward the
        // 300. Cy has 400 coins but used no code.
        returningUser("bob@example.com", "invitationCodeUsed", "ZO1EA", "fyberBalance", "299", "daily_attendence", "50");
        returningUser("cy@example.com", "invitationCodeUsed", "NOCODE", "fyberBalance", "400");
        BaseActivity bobHome = signedInHome("1002,Bob Ray,bob@example.com");
        logout(bobHome);
        signIn(launch(), "1004,Cy Dee,cy@example.com");
        openHome();
        runUntil(() -> Screen.shownDialog() == null);
        assertTrue(!servers.answered.contains("awardUserInvite"));
        // Neither sign-in gives an award, so Zoe stays at 0.
        assertEquals("0", servers.users.get("zoe@example.com").get("invitationCodeEarned"));
    }
}
