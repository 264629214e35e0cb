/*
 * Exercises the signed-in home screen end to end. Each test seeds a returning user's fields on the
 * servers and signs in through the app. It then taps rows, pages or drawer items and checks the
 * texts, started screens, stored history and server fields that follow. Several tests change the
 * server's record between taps to move its clock-based checks. Small helpers find list rows,
 * titles and the current pager page, and fill the local history table directly.
 */
package com.calmelor.dailyearncash;

import android.content.ClipboardManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calmelor.dailyearncash.activity.AppNextInstallActivity;
import com.calmelor.dailyearncash.activity.BaseActivity;
import com.calmelor.dailyearncash.activity.InviteActivity;
import com.calmelor.dailyearncash.model.HistoryModel;
import com.calmelor.dailyearncash.standin.Screen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The home screen, attendance, tutorial, AppNext, invite, reward history, refresh.
 */
public class HomeScreenTest extends AppTestBase {

    /**
     * One hour in milliseconds, the unit of the offsets passed to servers.serverDate here.
     */
    private static final long HOUR = 60 * 60 * 1000;

    private static View row(BaseActivity home, int position) {
        // Looks the row up by child index, so it is only right while the five-row list is
        // unscrolled.
        return ((ListView) home.findViewById(R.id.listView)).getChildAt(position);
    }

    private static String rowText(BaseActivity home, int position, int viewId) {
        return rowText((ListView) home.findViewById(R.id.listView), position, viewId);
    }

    private static String title(BaseActivity home) {
        return home.getSupportActionBar().getTitle().toString();
    }

    // The pager's page for the given item, once the pager is on it (the pager lays page n out at n widths)
    private static View page(ViewPager pager, int item) throws Exception {
        // Waits for the current item and a laid-out page together, so a page that has not been
        // placed yet is never returned.
        runUntil(() -> pager.getCurrentItem() == item && pageAt(pager, item) != null);
        return pageAt(pager, item);
    }

    private static View pageAt(ViewPager pager, int item) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // For a pager 480 pixels wide, item 2 is the child whose left edge is at 960. The
            // method returns null while no child sits there.
            if (pager.getChildAt(i).getLeft() == item * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static void storeHistory(int entries) throws Exception {
        // Entries 1 to n get amount i and the same date, and they are stored in id order, so entry
        // n is the newest.
        for (int i = 1; i <= entries; i++) {
            HistoryModel entry = new HistoryModel();
            entry.setName("Entry " + i);
            entry.setAmount(String.valueOf(i));
            entry.setDate("17-Dec-2026");
            ((CalmeLor) RuntimeEnvironment.getApplication()).getDbHelper().fillObject(HistoryModel.class, entry);
        }
    }

    @Test
    public void homeScreenShowsTheCoinTotalTheFiveRowsAndTheDrawer() throws Exception {
        // Row 0's 35 coins matches fyberBalance 30 plus tapjoyBalance 5. The other seeded fields
        // feed the 305 total and the 100-coin rows.
        returningUser("ann@example.com", "fyberBalance", "30", "tapjoyBalance", "5", "minimobBalance", "0.2",
                "daily_attendence", "20", "invitationCodeEarned", "100", "withdrawed_points", "50", "invitePointsSignup", "100");
        BaseActivity home = signedInHome(ANN);
        assertEquals("305 coins", text(home, R.id.toolbar_count));

        assertEquals(5, ((ListView) home.findViewById(R.id.listView)).getCount());
        assertEquals(string(R.string.letter_word), rowText(home, 0, R.id.tvAdName));
        assertEquals("35 " + string(R.string.coins_earned), rowText(home, 0, R.id.tvAdpoints));
        assertEquals("Earn 100 coins", rowText(home, 1, R.id.tvAdpoints));
        assertEquals(string(R.string.daily_attendance), rowText(home, 2, R.id.tvAdName));
        assertEquals(string(R.string.minimob), rowText(home, 3, R.id.tvAdName));
        assertEquals("100 " + string(R.string.coins_earned), rowText(home, 4, R.id.tvAdpoints));

        assertEquals(string(R.string.welcome) + "\nAnn Lee", text(home, R.id.tvName));
        // Drawer positions 2, 3 and 1 switch the content to reward history, to payouts and back to
        // the main list, and each one sets the action bar title.
        openDrawerItem(home, 2);
        assertEquals("Reward history", title(home));
        openDrawerItem(home, 3);
        assertEquals("Payouts", title(home));
        openDrawerItem(home, 1);
        assertEquals(string(R.string.app_name), title(home));
    }

    @Test
    public void dailyAttendanceGivesTenCoinsOncePerDay() throws Exception {
        Map<String, String> ann = returningUser("ann@example.com");
        BaseActivity home = signedInHome(ANN);
        // Row 2 is daily attendance. The first tap of the day shows the win alert, adds 10 coins,
        // stores a history entry and sets daily_attendence and lastDailyCheckin on the server.
        tap(row(home, 2));
        waitForAlert();
        assertEquals(string(R.string.attendance_win), alert());
        runUntil(() -> "10 coins".equals(text(home, R.id.toolbar_count)));
        assertEquals("Daily Attendance Bonus", history().get(0).getName());
        assertEquals("10", ann.get("daily_attendence"));
        assertFalse(ann.get("lastDailyCheckin").isEmpty());
        Screen.shownDialog().dismiss();

        // A second tap on the same day gets the repeat alert and adds no history row, so the count
        // stays at 1.
        tap(row(home, 2));
        waitForAlert();
        assertEquals(string(R.string.attendance_win_repeat), alert());
        assertEquals(1, history().size());
    }

    @Test
    public void checkInCountsOnlyMoreThan24HoursAfterTheLastByTheServersClock() throws Exception {
        Map<String, String> ann = returningUser("ann@example.com", "daily_attendence", "10");
        BaseActivity home = signedInHome(ANN);
        // A check-in one minute short of 24 hours before the server's current time is still too
        // recent, so the tap is refused.
        ann.put("lastDailyCheckin", servers.serverDate(-24 * HOUR + 60000));
        tap(row(home, 2));
        waitForAlert();
        assertEquals(string(R.string.attendance_win_repeat), alert());
        Screen.shownDialog().dismiss();

        // A check-in one minute past 24 hours is old enough: attendance rises from 10 to 20, and
        // the server stores a new check-in time.
        String lastCheckin = servers.serverDate(-24 * HOUR - 60000);
        ann.put("lastDailyCheckin", lastCheckin);
        tap(row(home, 2));
        waitForAlert();
        assertEquals(string(R.string.attendance_win), alert());
        runUntil(() -> "20".equals(ann.get("daily_attendence")));
        assertNotEquals(lastCheckin, ann.get("lastDailyCheckin"));
    }

    // Signs a user in, taps the home row and builds the tutorial screen it starts
    private AppNextInstallActivity tutorialFromRow(int position) throws Exception {
        // Only the defaults are seeded, so appWallInstalled is 0 and the AppNext row counts as not
        // installed.
        returningUser("ann@example.com");
        tap(row(signedInHome(ANN), position));
        return started(AppNextInstallActivity.class);
    }

    // Taps Next on every page but the last, and gives the last page's button
    private static TextView pageThrough(ViewPager pager) throws Exception {
        // With 6 pages, Next is tapped on pages 0 to 4 and page 5's button is returned.
        int last = pager.getAdapter().getCount() - 1;
        for (int item = 0; item < last; item++) {
            TextView next = page(pager, item).findViewById(R.id.tvNext);
            assertEquals(string(R.string.next), next.getText().toString());
            tap(next);
        }
        return page(pager, last).findViewById(R.id.tvNext);
    }

    @Test
    public void letterWordTutorialPagesThroughAndIsMarkedSeen() throws Exception {
        AppNextInstallActivity tutorial = tutorialFromRow(0);
        ViewPager pager = tutorial.findViewById(R.id.viewPager);
        assertEquals(6, pager.getAdapter().getCount());
        // The tutorial pager shows on the first visit. Done hides it, and a screen rebuilt from
        // the same intent starts without it.
        assertTrue(visible(tutorial, R.id.llPager));
        assertEquals(string(R.string.earn_coins_letters), text(tutorial, R.id.tvAdDesc));
        TextView done = pageThrough(pager);
        assertEquals(string(R.string.done), done.getText().toString());
        tap(done);
        assertFalse(visible(tutorial, R.id.llPager));

        click(tutorial, R.id.llEarnPoints);
        // The earn button opens the store listing for the letters-and-words app by its package id.
        assertEquals("market://details?id=fr.meilleurlogiciel.wordandletters", nextStarted().getDataString());

        AppNextInstallActivity again = Robolectric.buildActivity(AppNextInstallActivity.class, tutorial.getIntent()).setup().get();
        assertFalse(visible(again, R.id.llPager));
        click(again, R.id.llTutorial);
        assertTrue(visible(again, R.id.llPager));
        // The first back press closes an open tutorial, and only a second one finishes the screen.
        again.onBackPressed();
        assertFalse(visible(again, R.id.llPager));
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void appNextRowOpensTheSevenPageTutorialWhileNotInstalled() throws Exception {
        // Row 1, AppNext, has a seven-page tutorial that ends on Done.
        ViewPager pager = tutorialFromRow(1).findViewById(R.id.viewPager);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(string(R.string.done), pageThrough(pager).getText().toString());
    }

    @Test
    public void installedAppNextOpensOnlyWhenTheServersDateIsPastTheAdDate() throws Exception {
        // With appWallInstalled at 1 the row shows 0 coins earned, and an ad date one hour ahead
        // of the server's clock blocks reopening.
        Map<String, String> ann = returningUser("ann@example.com", "appWallInstalled", "1", "appnext_ad_date", servers.serverDate(HOUR));
        BaseActivity home = signedInHome(ANN);
        assertEquals("0 " + string(R.string.coins_earned), rowText(home, 1, R.id.tvAdpoints));
        tap(row(home, 1));
        waitForAlert();
        assertEquals(string(R.string.appnext_repeat), alert());
        Screen.shownDialog().dismiss();

        // Moving the date one hour into the past lets the same tap start the AppNext screen again.
        ann.put("appnext_ad_date", servers.serverDate(-HOUR));
        tap(row(home, 1));
        runUntil(() -> org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        AppNextInstallActivity appNext = started(AppNextInstallActivity.class);
        assertEquals(7, ((ViewPager) appNext.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void inviteShowsTheCodeCopiesAndSharesIt() throws Exception {
        // The referral code seeded here is the one the invite screen shows, copies and shares.
        returningUser("ann@example.com", "referralCode", "QW1ER");
        BaseActivity home = signedInHome(ANN);
        tap(row(home, 4));
        InviteActivity invite = started(InviteActivity.class);
        assertEquals("QW1ER", text(invite, R.id.tvCode));
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // Both the icon and the text copy the code. The clipboard is cleared first, so each click
        // must set it again.
        for (int copy : new int[]{R.id.ivCopy, R.id.tvCopyCode}) {
            clipboard.setText("");
            click(invite, copy);
            assertEquals("QW1ER", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(string(R.string.invite_copied), ShadowToast.getTextOfLatestToast());
        }
        click(invite, R.id.tvShare);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is the two string resources around the code, sent through a chooser.
        assertEquals(string(R.string.share_text1) + " QW1ER " + string(R.string.share_text2), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rewardHistoryShowsTheTenNewestEntriesNewestFirst() throws Exception {
        returningUser("ann@example.com");
        BaseActivity home = signedInHome(ANN);
        // Twelve entries are written straight to the database after sign-in. The history page
        // lists only the newest ten, with entry 12 first and entry 3 last.
        storeHistory(12);
        openDrawerItem(home, 2);
        // The main looper is run so that anything the drawer click posted has finished before the
        // list is read.
        shadowIdle();
        ListView list = home.findViewById(R.id.listView);
        assertEquals(10, list.getCount());
        assertEquals("Entry 12", ((HistoryModel) list.getItemAtPosition(0)).getName());
        assertEquals("Entry 3", ((HistoryModel) list.getItemAtPosition(9)).getName());
        assertFalse(visible(home, R.id.tvEmpty));
    }

    @Test
    public void rewardHistoryWithNoEntriesShowsTheEmptyText() throws Exception {
        returningUser("ann@example.com");
        BaseActivity home = signedInHome(ANN);
        openDrawerItem(home, 2);
        shadowIdle();
        assertTrue(visible(home, R.id.tvEmpty));
        assertEquals(string(R.string.no_history), text(home, R.id.tvEmpty));
    }

    @Test
    public void comingBackRefetchesRecordsNewEarningsAndReloadsPayouts() throws Exception {
        Map<String, String> ann = returningUser("ann@example.com");
        BaseActivity home = signedInHome(ANN);
        // Counts the userdetail fetches so far, so the test can show that the resume adds exactly
        // one.
        long fetches = answered("userdetail");
        // Raising minimobBalance on the server from 0 to 0.1 is worth 50 coins once the app
        // refetches on resume.
        ann.put("minimobBalance", "0.1");
        homeController.pause().resume();
        runUntil(() -> "50 coins".equals(text(home, R.id.toolbar_count)) && Screen.shownDialog() == null);
        assertEquals(fetches + 1, answered("userdetail"));
        assertEquals("Minimob App Install", history().get(0).getName());
        assertEquals("You've just earned 50 coins", ShadowToast.getTextOfLatestToast());
        // The server's minimob balance keeps the value set above.
        assertEquals("0.1", ann.get("minimobBalance"));

        openDrawerItem(home, 3);
        // Opening payouts fetches the redeem history once, and pausing and resuming while on that
        // page fetches it again.
        runUntil(() -> answered("getuserredeemhistory") == 1 && Screen.shownDialog() == null);
        homeController.pause().resume();
        runUntil(() -> answered("getuserredeemhistory") == 2);
    }

    private static void shadowIdle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
