/*
 * Runs the Predict & Win screens under Robolectric, one job per test, each starting from a login.
 * open() logs an account in, builds PredictWinTab from a launcher intent, and closes the daily
 * draw's dialog after parsing its points into win. tapOdds, stake and bet drive the bet screen
 * from the list held in tab, so open must run first. settledMatch places three players' bets once
 * per JVM in a static array, then backdates the predictStart system property so the match counts
 * as over. Later tests read rankings, records, results and prize claims from that settled match,
 * and the property is reset around every test.
 */
package com.telnovel.palmchatforpad.predictwin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.TestAccounts;
import com.telnovel.palmchatforpad.ui.activity.LaunchActivity;
import com.telnovel.palmchatforpad.ui.activity.chattingroom.widget.XListView;
import com.telnovel.palmchatforpad.ui.activity.predictwin.MyAddressActivity;
import com.telnovel.palmchatforpad.ui.activity.predictwin.PredictAddressConfirmActivity;
import com.telnovel.palmchatforpad.ui.activity.predictwin.PredictDialogActivity;
import com.telnovel.palmchatforpad.ui.activity.predictwin.PredictRechargingActivity;
import com.telnovel.palmchatforpad.ui.activity.predictwin.PredictRecordsTab;
import com.telnovel.palmchatforpad.ui.activity.predictwin.PredictResultActivity;
import com.telnovel.palmchatforpad.ui.activity.predictwin.PredictWinHelpActivity;
import com.telnovel.palmchatforpad.ui.activity.predictwin.PredictWinTab;
import com.telnovel.palmchatforpad.ui.activity.predictwin.PrepaidCardRechargingActivity;
import com.telnovel.palmchatforpad.ui.activity.predictwin.RechargeByCoinsActivity;
import com.telnovel.palmchatforpad.ui.activity.setting.MyAccountInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Predict & Win, each job started from PredictWinTab's launcher entry after a login. */
@RunWith(RobolectricTestRunner.class)
public class PredictWinJobsTest {

    /** The stop of the match that settles ("Friendly", Jos Warriors - Benin Kings), after the server's start. */
    private static final long STOP_AFTER_START = 5 * 60 * 1000L;
    /** Ada, Ben and Cyd, who bet on that match once per test JVM (the server keeps the bets). */
    private static String[] players;

    /**
     * The activity under test; each call to open replaces it, and tapOdds and the tests read their
     * views from it.
     */
    private PredictWinTab tab;
    /**
     * Points from the last daily draw dialog. JUnit makes a new instance per test, so win stays 0
     * when no dialog showed; balances are checked as 1000 + win.
     */
    private long win;

    /** Each test starts with the match that settles still open. */
    @Before
    public void openTheMatchThatSettles() {
        // Setting the start to now before every test stops a start that settledMatch backdated in
        // an earlier test from carrying over, so the match is open again.
        System.setProperty("palmchat.predictStart", String.valueOf(System.currentTimeMillis()));
    }

    @After
    public void clearStart() {
        // Removes the property so no start time outlives the test that set it.
        System.clearProperty("palmchat.predictStart");
    }

    /** Logs in a fresh account (with a bound phone when asked), opens PredictWinTab and lets the daily draw run. */
    private PredictWinTab open(boolean boundPhone) {
        // Every call registers a new account under the same name, so each test starts with a
        // player who has no bets and an untouched balance.
        return open(account("Bola", boundPhone));
    }

    private static String account(String name, boolean boundPhone) {
        // The account is registered with fixed profile fields; only the returned id is used
        // afterwards, to log in.
        String afid = TestAccounts.register(name, (byte) 1, "Nigeria", "Lagos", "Ikeja");
        if (boundPhone) {
            // nanoTime modulo 100000000 gives 0 to 99999999, so each call very likely gets a new
            // number. For example, ...123456789 becomes "8023456789". The value isn't zero-padded,
            // so its length can vary.
            String phone = "80" + (System.nanoTime() % 100000000L);
            // The call is made with a null listener, so nothing here waits for or checks its
            // outcome.
            PalmchatApp.getApplication().mAfCorePalmchat.AfHttpAccountOpr(6, phone, "234", afid, null, null, null,
                    (AfHttpResultListener) null);
        }
        return afid;
    }

    /** Logs in afid, opens PredictWinTab and lets the day's draw run (its congratulation shows once a day). */
    private PredictWinTab open(String afid) {
        // Login must come before the activity is built; otherwise its launcher guard sends the
        // user to LaunchActivity, as withoutLoginGoesToLaunch checks.
        TestAccounts.login(afid);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), PredictWinTab.class.getName());
        // setup() takes the activity through create, start and resume, so its views and first
        // requests exist when this returns.
        tab = Robolectric.buildActivity(PredictWinTab.class, launcher).setup().get();
        // Advances the main looper's clock so delayed work, such as the draw's dialog, runs before
        // the dialog is looked for.
        wait(6);
        // The dialog is optional: when no draw dialog shows, win keeps its previous value.
        Dialog congratulation = ShadowDialog.getLatestDialog();
        if (congratulation != null && congratulation.isShowing()) {
            String text = ((TextView) congratulation.findViewById(R.id.app_dialog_message)).getText().toString();
            // Every non-digit is stripped and the remaining digits are read as the points won. A
            // message showing 50 points gives win = 50.
            win = Long.parseLong(text.replaceAll("\\D", ""));
            congratulation.findViewById(R.id.app_dialog_right).performClick();
        }
        return tab;
    }

    /**
     * Ada (bound phone) stakes 800 and Ben 400 on "Jos Warriors win" (the result, odds 2.0), Ben 100 more on
     * "Draw", Cyd 300 on "Benin Kings win"; then the match's stop time passes. Returns {Ada, Ben, Cyd}.
     */
    private String[] settledMatch() throws InterruptedException {
        // Only the first test that needs the match places the bets, since the server keeps them;
        // later calls just backdate the start again.
        if (players == null) {
            String ada = account("Ada", true), ben = account("Ben", false), cyd = account("Cyd", false);
            open(ada);
            // Each bet(...) call acts on the tab opened by the open(...) just before it, so each
            // stake is placed by the player logged in at that moment.
            bet(0, 800);
            open(ben);
            bet(0, 400);
            Thread.sleep(1000); // the server takes one bet a second from a player
            bet(1, 100);
            open(cyd);
            bet(2, 300);
            players = new String[] {ada, ben, cyd};
        }
        // Moving the start back by STOP_AFTER_START puts the current time at the match's stop, so
        // the screens treat it as settled.
        System.setProperty("palmchat.predictStart", String.valueOf(System.currentTimeMillis() - STOP_AFTER_START));
        return players;
    }

    /** Bets points on the item-th choice of the first match listed. */
    private void bet(int item, long points) {
        // Bets always go on the first match listed, the one that settles.
        PredictDialogActivity bet = tapOdds(0, item);
        stake(bet, points);
        bet.findViewById(R.id.btn_comfirm).performClick();
        TestAccounts.idle();
        // The bet screen finishing is the sign that the confirm went through. A refused stake
        // leaves it open.
        assertTrue(bet.isFinishing());
    }

    private static void wait(int seconds) {
        // idleFor runs every main-looper task that falls due within the given span, advancing the
        // looper clock by that much.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // A null intent means the expected screen was never started, so the test fails here with a
        // clear message, not later.
        assertNotNull("a screen was started", intent);
        // Checks that the started intent targets cls before the activity is built from it.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        TestAccounts.idle();
        return a;
    }

    private static View findText(View v, String text) {
        // Walks the tree depth first and returns the first TextView whose text equals text
        // exactly, or null when none does.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the item-th odds button of the row-th match in the list; returns the bet screen it opens. */
    private PredictDialogActivity tapOdds(int row, int item) {
        ListView list = (ListView) tab.findViewById(R.id.listview);
        // Passing a null convertView makes the adapter inflate a fresh row, so rows that are off
        // screen can be reached too. The header count is added because the row index counts
        // matches only.
        View match = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
        ((ViewGroup) match.findViewById(R.id.ll_odds)).getChildAt(item).performClick();
        // The bet screen is started for a result, so it is read from the for-result queue. Its
        // intent also serves as the request intent when the result is fed back.
        Intent bet = shadowOf(tab).getNextStartedActivityForResult().intent;
        return start(PredictDialogActivity.class, bet);
    }

    private void stake(PredictDialogActivity bet, long points) {
        ((EditText) bet.findViewById(R.id.tv_stake_value)).setText(String.valueOf(points));
        bet.findViewById(R.id.btn_pre_next).performClick();
        TestAccounts.idle();
    }

    /** Launcher guard: with no one logged in, the launcher entry goes to LaunchActivity. */
    @Test
    public void withoutLoginGoesToLaunch() {
        // An empty profile means no one is logged in, which the launcher guard checks.
        CacheManager.getInstance().setMyProfile(new AfProfileInfo());
        // Only create() is run, which is enough to observe the redirect and finish.
        PredictWinTab t = Robolectric.buildActivity(PredictWinTab.class).create().get();
        assertEquals(LaunchActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        assertTrue(t.isFinishing());
    }

    /** The daily draw credits its points to the balance in the title, then the open matches are listed (with no
     * maintenance notice); "My predictions" of a new player says No data. */
    @Test
    public void dailyDrawThenMatchList() {
        open(false);
        // The title shows the balance with US grouping. With win = 50, that is "1,050".
        assertEquals(String.format(java.util.Locale.US, "%,d", 1000 + win), text(tab, R.id.tv_mypoints));
        assertEquals(View.GONE, tab.findViewById(R.id.ll_system_undergoing).getVisibility());
        ListView list = (ListView) tab.findViewById(R.id.listview);
        // Header and footer rows are removed from the adapter count, which leaves exactly the four
        // open matches.
        assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Unlike tapOdds, this reads a row already laid out in the list, so the first match must
        // be on screen.
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("Jos Warriors", ((TextView) row.findViewById(R.id.tv_team_name_1)).getText().toString());
        assertEquals(3, ((ViewGroup) row.findViewById(R.id.ll_odds)).getChildCount());
        tab.findViewById(R.id.layout_mypredict).performClick();
        TestAccounts.idle();
        // A new player has no bets, so rows returns null once it has checked that the No data text
        // is visible.
        assertNull("no bets yet: No data", rows(tab));
    }

    /** A bet of 100 points is prepared, confirmed, counted on its choice and taken from my points. */
    @Test
    public void betOfHundredPoints() {
        open(false);
        // The second match's first choice is used, not the first match, so no bet lands on the
        // match that settles.
        PredictDialogActivity bet = tapOdds(1, 0);
        // 210 is 100 × 2.1, the stake and the latest odds asserted below.
        assertEquals("210", text(bet, R.id.tv_pre_potential_win_value));
        stake(bet, 100);
        assertEquals(View.VISIBLE, bet.findViewById(R.id.ll_surebet).getVisibility());
        assertEquals("2.1", text(bet, R.id.tv_sure_latest_odds_value));
        bet.findViewById(R.id.btn_comfirm).performClick();
        TestAccounts.idle();
        assertEquals(bet.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertTrue(bet.isFinishing());
        // Result code 2 is what the tab receives next; Robolectric doesn't pass it back on its
        // own.
        assertEquals(2, shadowOf(bet).getResultCode());

        // Feeding the result to the tab by hand makes it refresh the list, so the choice's count
        // of bets reads 1.
        shadowOf(tab).receiveResult(bet.getIntent(), 2, shadowOf(bet).getResultIntent());
        ListView list = (ListView) tab.findViewById(R.id.listview);
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        View odds = ((ViewGroup) row.findViewById(R.id.ll_odds)).getChildAt(0);
        assertEquals("1", ((TextView) odds.findViewById(R.id.tv_odds_number)).getText().toString());

        tab.findViewById(R.id.layout_mypoints).performClick();
        TestAccounts.idle();
        // The 100 staked is gone from the balance: with win = 50, it reads 1000 + 50 − 100 =
        // "950".
        assertEquals(String.format(java.util.Locale.US, "%,d", 900 + win), text(tab, R.id.tv_mypoints_num));
    }

    /** A stake over the maximum shows the limit inline and sends nothing. */
    @Test
    public void stakeOverTheMaximumIsRefused() {
        open(false);
        PredictDialogActivity bet = tapOdds(0, 0);
        // 5100 is 100 above the 5000 upper limit named in the notice, so the range check fires
        // before anything is sent.
        stake(bet, 5100);
        assertEquals(View.VISIBLE, bet.findViewById(R.id.tv_prebet_notice).getVisibility());
        assertEquals("Stake must be between 100 and 5000 points", text(bet, R.id.tv_prebet_notice));
        // The prepare step stays visible, which shows the screen never moved on to the confirm
        // step.
        assertEquals(View.VISIBLE, bet.findViewById(R.id.ll_prebet).getVisibility());
    }

    /** A stake above my points offers a recharge; card and coin recharges end unpaid. */
    @Test
    public void notEnoughPointsLeadsToRechargesThatEndUnpaid() {
        open(false);
        PredictDialogActivity bet = tapOdds(0, 0);
        // 5000 is inside the allowed range. A fresh balance of 1000 + win is lower whenever win is
        // under 4000, so the not-enough-points dialog shows instead of the range notice.
        stake(bet, 5000);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(bet.getString(R.string.predict_points_not_enough),
                ((TextView) confirm.findViewById(R.id.app_dialog_message)).getText().toString());
        confirm.findViewById(R.id.app_dialog_right).performClick();
        PredictRechargingActivity choice = start(PredictRechargingActivity.class, shadowOf(bet).getNextStartedActivity());

        choice.findViewById(R.id.btn_recharge_card).performClick();
        PrepaidCardRechargingActivity card = start(PrepaidCardRechargingActivity.class, shadowOf(choice).getNextStartedActivity());
        // Pressed with both fields empty, this only shows the prompt to enter the card number and
        // password.
        card.findViewById(R.id.btn_ok_prepaid).performClick();
        assertEquals(card.getString(R.string.enter_card_pwd_note), ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.enter_card_num)).setText("123456789");
        ((EditText) card.findViewById(R.id.enter_card_pwd)).setText("4321");
        // With both fields filled, the request goes out; after a second the toast must differ from
        // the empty-field prompt and the screen must stay open, meaning no payment went through.
        card.findViewById(R.id.btn_ok_prepaid).performClick();
        wait(1);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNotEquals(card.getString(R.string.enter_card_pwd_note), ShadowToast.getTextOfLatestToast());
        assertFalse(card.isFinishing());

        choice.findViewById(R.id.btn_recharge_coins).performClick();
        RechargeByCoinsActivity coins = start(RechargeByCoinsActivity.class, shadowOf(choice).getNextStartedActivity());
        coins.findViewById(R.id.btn_ok_coins).performClick();
        wait(1);
        // The coin recharge fails on an empty coin balance, and the tab's balance still reads 1000
        // + win.
        assertEquals("Recharge failed, balance 0 coins", ShadowToast.getTextOfLatestToast());
        assertEquals(String.format(java.util.Locale.US, "%,d", 1000 + win), text(tab, R.id.tv_mypoints));
    }

    /** Once the match has settled, the week and month rankings list its players by points won, with win rates. */
    @Test
    public void rankingListsPlayersByPointsWon() throws Exception {
        open(settledMatch()[2]);
        tab.findViewById(R.id.layout_ranking).performClick();
        TestAccounts.idle();
        // The expected rows follow from the bets in settledMatch at odds 2.0. The first player won
        // 800 × 2.0 = 1,600 with 1 of 1 bets, 100%. The second won 400 × 2.0 = 800 with 1 of 2,
        // 50%. The third won nothing with 0 of 1.
        List<String> expected = Arrays.asList("Ada 1,600 100%", "Ben 800 50%", "Cyd 0 0%");
        // Index 2 is the fragment the ranking tab shows. Its child pages are the week ranking at 0
        // and the month ranking at 1.
        List<Fragment> pages = tab.listFragments.get(2).getChildFragmentManager().getFragments();
        assertEquals(expected, ranking(pages.get(0)));
        tab.findViewById(R.id.tab_month).performClick();
        TestAccounts.idle();
        assertEquals(expected, ranking(pages.get(1)));
        // A load-more pulled while a refresh is pending waits for it, so no row shows twice.
        for (Fragment page : pages.subList(0, 2)) {
            XListView list = (XListView) page.getView().findViewById(R.id.ranking_listview);
            // The refresh starts first and the load-more is called at once, so both are pending
            // together when the looper is idled.
            list.performRefresh(60);
            ((XListView.IXListViewListener) page).onLoadMore(list);
            TestAccounts.idle();
            assertEquals(expected, ranking(page));
        }
    }

    /** The rows of a ranking page: "name points win-rate". */
    private static List<String> ranking(Fragment page) {
        ListView list = (ListView) page.getView().findViewById(R.id.ranking_listview);
        List<String> rows = new ArrayList<String>();
        // The loop skips header and footer rows. With 1 header, 3 players and 1 footer, the count
        // is 5 and i runs from 1 to 3.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row reads name, points and win rate, joined by single spaces, as in the
            // expected list.
            rows.add(text(row, R.id.text_user_name) + " " + text(row, R.id.text_amount) + " " + text(row, R.id.text_win));
        }
        return rows;
    }

    /** "My predictions" lists one's bets, newest first, with their outcome. */
    @Test
    public void myPredictionsListOwnBetsWithOutcome() throws Exception {
        open(settledMatch()[1]);
        tab.findViewById(R.id.layout_mypredict).performClick();
        TestAccounts.idle();
        // The Draw bet comes first because it was placed a second after the winning 400-point bet,
        // and the list is newest first.
        assertEquals(Arrays.asList("Friendly: Jos Warriors - Benin Kings\nDraw, 100 points, Lost",
                "Friendly: Jos Warriors - Benin Kings\nJos Warriors win, 400 points, Won"), rows(tab));
    }

    /** The rows of the record list (my predictions, results), or null when it says "No data". */
    private static List<String> rows(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.predict_record_list);
        // A hidden list must come with a visible No data text. Any other state fails the assertion
        // here rather than returning an empty list.
        if (list.getVisibility() != View.VISIBLE) {
            assertEquals(View.VISIBLE, a.findViewById(R.id.no_data_text).getVisibility());
            return null;
        }
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is cast to a TextView whose text holds the whole row, such as the match
            // line and the outcome line.
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    /** The results page, from "My predictions", lists the finished matches with their results. */
    @Test
    public void resultsPageListsFinishedMatches() throws Exception {
        open(settledMatch()[2]);
        tab.findViewById(R.id.layout_mypredict).performClick();
        tab.findViewById(R.id.op1).performClick();
        PredictResultActivity results = start(PredictResultActivity.class, shadowOf(tab).getNextStartedActivity());
        // The second match listed has no bets from these players, so the results page lists
        // finished matches whether or not anyone bet on them.
        assertEquals(Arrays.asList("Friendly: Jos Warriors - Benin Kings\nJos Warriors win",
                "League opener: Lagos Lions - Abuja Eagles\nAbuja Eagles win"), rows(results));
    }

    /** The top player's prize is claimed with a delivery address; every empty field is named first. */
    @Test
    public void claimPrizeWithDeliveryAddress() throws Exception {
        // The first player ranks top and registered with a bound phone, so the claim goes straight
        // to the address form.
        open(settledMatch()[0]);
        tab.findViewById(R.id.layout_mypoints).performClick();
        TestAccounts.idle();
        tab.findViewById(R.id.btn_points_record).performClick();
        PredictRecordsTab records = start(PredictRecordsTab.class, shadowOf(tab).getNextStartedActivity());
        assertEquals("Predict & Win T-shirt", text(records, R.id.txt_gift_Name));
        View confirm = records.findViewById(R.id.awarded_confirm);
        // The claim button shows only for a prize not yet claimed; the end of this test checks
        // that it goes away.
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        MyAddressActivity address = start(MyAddressActivity.class, shadowOf(records).getNextStartedActivityForResult().intent);

        // Each pair holds a field and the toast expected while that field is the first empty one.
        // The loop presses OK, checks the toast, then fills that field, so the next press names
        // the next field in this order.
        int[][] steps = {
                {R.id.edit_first_name, R.string.prompt_input_first_name},
                {R.id.edit_last_name, R.string.prompt_input_last_name},
                {R.id.edit_my_telephone, R.string.prompt_input_telephone},
                {R.id.edit_my_address, R.string.prompt_input_address},
                {R.id.edit_landmark, R.string.prompt_input_landmark},
                {R.id.edit_city, R.string.prompt_input_city},
                {R.id.edit_telephone_carrier, R.string.prompt_input_mobile_carrier}};
        for (int[] step : steps) {
            address.findViewById(R.id.btn_ok).performClick();
            assertEquals(address.getString(step[1]), ShadowToast.getTextOfLatestToast());
            // City and mobile carrier are filled through pickers, not by typing, so they are
            // clicked and their dialog answered.
            if (step[0] == R.id.edit_city || step[0] == R.id.edit_telephone_carrier) {
                address.findViewById(step[0]).performClick();
                Dialog picker = ShadowDialog.getLatestDialog();
                if (step[0] == R.id.edit_city) {
                    ListView l = findList(picker.getWindow().getDecorView());
                    // Picking the first row of the city list fills the city field.
                    l.performItemClick(null, 0, 0);
                } else {
                    // The carrier dialog is confirmed with its right button, which keeps its
                    // current choice.
                    picker.findViewById(R.id.app_dialog_right).performClick();
                }
            } else {
                ((EditText) address.findViewById(step[0])).setText("x" + step[0]);
            }
        }
        // With all seven fields filled, OK moves on to the confirm page rather than showing a
        // toast.
        address.findViewById(R.id.btn_ok).performClick();
        PredictAddressConfirmActivity confirmPage = start(PredictAddressConfirmActivity.class, shadowOf(address).getNextStartedActivity());
        confirmPage.findViewById(R.id.btn_ok).performClick();
        TestAccounts.idle();
        assertTrue(confirmPage.isFinishing());
        // RESULT_OK tells the records screen that the address was sent.
        assertEquals(Activity.RESULT_OK, shadowOf(confirmPage).getResultCode());

        // A new records screen loads the prize's state again: the claim button is gone and the
        // prize is shown as waiting for delivery.
        PredictRecordsTab again = Robolectric.buildActivity(PredictRecordsTab.class).setup().get();
        TestAccounts.idle();
        assertEquals(View.GONE, again.findViewById(R.id.awarded_confirm).getVisibility());
        assertEquals(again.getString(R.string.predict_wating_for_deliver), text(again, R.id.txt_result));
    }

    private static ListView findList(View v) {
        // Same depth-first walk as findText; it returns the first ListView, or null when the tree
        // has none.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** The second player's prize; claiming it without a bound phone asks to bind one first. */
    @Test
    public void claimWithoutBoundPhoneAsksToBind() throws Exception {
        // The second player registered without a bound phone, so the claim stops at the bind-phone
        // dialog.
        open(settledMatch()[1]);
        tab.findViewById(R.id.layout_mypoints).performClick();
        tab.findViewById(R.id.btn_points_record).performClick();
        PredictRecordsTab records = start(PredictRecordsTab.class, shadowOf(tab).getNextStartedActivity());
        assertEquals("Predict & Win cap", text(records, R.id.txt_gift_Name));
        records.findViewById(R.id.awarded_confirm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(records.getString(R.string.predict_verify_phone),
                ((TextView) dialog.findViewById(R.id.app_dialog_message)).getText().toString());
        // Accepting the dialog opens the account info screen, where a phone can be bound.
        dialog.findViewById(R.id.app_dialog_right).performClick();
        assertEquals(MyAccountInfoActivity.class.getName(),
                shadowOf(records).getNextStartedActivity().getComponent().getClassName());
    }

    /** Feedback from the points page's menu; empty text is refused, a message is thanked for. */
    @Test
    public void feedbackFromTheMenu() {
        open(false);
        tab.findViewById(R.id.layout_mypoints).performClick();
        TestAccounts.idle();
        tab.findViewById(R.id.op2).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu's entries are found by their visible text, since only the dialog's decor view
        // is at hand.
        findText(menu.getWindow().getDecorView(), tab.getString(R.string.help)).performClick();
        PredictWinHelpActivity help = start(PredictWinHelpActivity.class, shadowOf(tab).getNextStartedActivity());
        // With the text empty, OK only shows the enter-text tip and the screen stays open.
        help.findViewById(R.id.ok_button).performClick();
        assertEquals(help.getString(R.string.fd_tip_enter), ShadowToast.getTextOfLatestToast());
        assertFalse(help.isFinishing());
        ((EditText) help.findViewById(R.id.feedback_edit)).setText("More matches, please");
        help.findViewById(R.id.ok_button).performClick();
        TestAccounts.idle();
        assertEquals(help.getString(R.string.thanks_for_feedback), ShadowToast.getTextOfLatestToast());
        // After a non-empty message is sent, the thanks toast shows and the screen finishes.
        assertTrue(help.isFinishing());
    }
}
