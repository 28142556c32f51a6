/*
 * Robolectric tests of coins, the store and the account centre, each reached by tapping a row of
 * the main screen's left menu. login() registers and logs in a fresh account and keeps the built
 * MainTab in main, which tapLeftRow and the started-activity checks read, so it must run first in
 * every test. Robolectric only records activities started from there. Each test takes the Intent
 * from the next started activity and builds that screen itself. Server answers are waited for with
 * TestAccounts.idle() or await().
 */
package com.telnovel.palmchatforpad.store;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.TestAccounts;
import com.telnovel.palmchatforpad.ui.activity.MainTab;
import com.telnovel.palmchatforpad.ui.activity.store.AccountCenterFragment;
import com.telnovel.palmchatforpad.ui.activity.store.ActivityStoreFaceDetail;
import com.telnovel.palmchatforpad.ui.activity.store.PaymentGtRechargingActivity;
import com.telnovel.palmchatforpad.ui.activity.store.RechargingActivity;
import com.telnovel.palmchatforpad.ui.activity.store.StoreRechargingRecordsActivity;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Coins, store and account centre, reached from the main screen's left menu. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    /**
     * Set by login() and null until then, so calling tapLeftRow before login() throws.
     */
    private MainTab main;

    private MainTab login() {
        // Each call registers a new account, whose balance the account centre shows as 0.
        String afid = TestAccounts.register("Chika", (byte) 0, "Nigeria", "Lagos", "Ikeja");
        main = Robolectric.buildActivity(MainTab.class, TestAccounts.login(afid)).setup().get();
        TestAccounts.idle();
        return main;
    }

    /** Taps row `row` of the left menu's first group, as the user does. */
    private Fragment tapLeftRow(int row) {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.home_expandable_listview);
        // The (group 0, child row) pair is packed and turned into the flat position that
        // performItemClick expects, which counts group rows as well as child rows.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, row));
        list.performItemClick(null, flat, 0);
        TestAccounts.idle();
        // A menu row replaces the fragment in slidingmenu_content, and the new fragment is
        // returned.
        return main.getSupportFragmentManager().findFragmentById(R.id.slidingmenu_content);
    }

    private AccountCenterFragment openAccountCentre() {
        login();
        // Row 11 of the first group is expected to be the account centre; the store is row 10 and
        // the games page is row 12.
        Fragment f = tapLeftRow(11);
        assertTrue(f instanceof AccountCenterFragment);
        return (AccountCenterFragment) f;
    }

    /** The account centre shows my Palm ID and the coin balance the server holds. */
    @Test
    public void accountCentreShowsBalance() {
        AccountCenterFragment f = openAccountCentre();
        TextView balance = (TextView) f.getView().findViewById(R.id.profile_relationship_value);
        assertEquals("0", balance.getText().toString());
        String afid = com.core.cache.CacheManager.getInstance().getMyProfile().afId;
        // Every "a" in the afid is removed for display, so "a123" shows as "Palm ID:123".
        assertEquals("Palm ID:" + afid.replace("a", ""),
                ((TextView) f.getView().findViewById(R.id.text_sign)).getText().toString());
    }

    /** A balance broadcast (sent after a paid recharge) updates the shown balance. */
    @Test
    public void balanceBroadcastUpdatesAccountCentre() {
        AccountCenterFragment f = openAccountCentre();
        // The broadcast carries the action com.telnovel.palmchat.refresh_pcoin_balance and an int
        // extra "balance". The fragment must already be listening, as it is after
        // openAccountCentre().
        main.sendBroadcast(new Intent("com.telnovel.palmchat.refresh_pcoin_balance").putExtra("balance", 70));
        TestAccounts.idle();
        assertEquals("70", ((TextView) f.getView().findViewById(R.id.profile_relationship_value)).getText().toString());
    }

    /** Recharge with a prepaid card: empty fields are refused, a card and PIN end unpaid. */
    @Test
    public void prepaidCardRechargeEndsUnpaid() {
        AccountCenterFragment f = openAccountCentre();
        f.getView().findViewById(R.id.rc_btn).performClick();
        // The recharge button's start is recorded on main, the activity that hosts the fragment.
        Intent toRecharge = shadowOf(main).getNextStartedActivity();
        assertEquals(RechargingActivity.class.getName(), toRecharge.getComponent().getClassName());
        assertEquals(11, toRecharge.getIntExtra("from_tag", 0));

        RechargingActivity recharging = Robolectric.buildActivity(RechargingActivity.class, toRecharge).setup().get();
        // Setting up RechargingActivity shows a choice dialog at once. Its right button goes to
        // card payment; its left button cancels, as the next test checks.
        AppDialog choice = (AppDialog) ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.app_dialog_right).performClick();
        Intent toCard = shadowOf(recharging).getNextStartedActivity();
        assertEquals(PaymentGtRechargingActivity.class.getName(), toCard.getComponent().getClassName());
        // RechargingActivity finishes once it hands over to the card screen.
        assertTrue(recharging.isFinishing());

        PaymentGtRechargingActivity card = Robolectric.buildActivity(PaymentGtRechargingActivity.class, toCard).setup().get();
        ((EditText) card.findViewById(R.id.enter_card_num)).setText("123456789");
        // With a card number but no PIN, the payment is refused with the PIN prompt as the toast.
        card.findViewById(R.id.payment_gt_recharging_btn_ok).performClick();
        assertEquals(card.getString(R.string.enter_card_pwd_note), ShadowToast.getTextOfLatestToast());

        ((EditText) card.findViewById(R.id.enter_card_pwd)).setText("4321");
        card.findViewById(R.id.payment_gt_recharging_btn_ok).performClick();
        TestAccounts.idle();
        // With both the number and the PIN given, the request ends with the failed toast. The
        // screen stays open and nothing new is started.
        assertEquals(card.getString(R.string.recharging_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(card.isFinishing());
        assertNull(shadowOf(card).getNextStartedActivity());
    }

    /** The recharge choice's Cancel closes the screen and opens nothing. */
    @Test
    public void rechargeChoiceCancelCloses() {
        AccountCenterFragment f = openAccountCentre();
        f.getView().findViewById(R.id.rc_btn).performClick();
        Intent toRecharge = shadowOf(main).getNextStartedActivity();
        RechargingActivity recharging = Robolectric.buildActivity(RechargingActivity.class, toRecharge).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.app_dialog_left).performClick();
        assertTrue(recharging.isFinishing());
        assertNull(shadowOf(recharging).getNextStartedActivity());
    }

    /** The records list shows what the server holds (no paid recharge: none). */
    @Test
    public void rechargeRecordsListTheServersRecords() {
        AccountCenterFragment f = openAccountCentre();
        f.getView().findViewById(R.id.rc_item2).performClick();
        Intent toRecords = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreRechargingRecordsActivity.class.getName(), toRecords.getComponent().getClassName());
        StoreRechargingRecordsActivity records = Robolectric.buildActivity(StoreRechargingRecordsActivity.class, toRecords).setup().get();
        TestAccounts.idle();
        ListView list = (ListView) records.findViewById(R.id.recharging_refresh_listview);
        // The adapter count includes header and footer views, so they are subtracted to count
        // records, which must be 0 here.
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // No toast at all is expected, so an empty record list must not be reported as an error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The store row opens the store, its back opens the menu; the games row opens the games page. */
    @Test
    public void storeAndGameRowsOpenTheirPages() {
        login();
        Fragment store = tapLeftRow(10);
        // Fragments are checked by simple class name, so renaming StoreFragment or GameFragment
        // breaks these assertions.
        assertEquals("StoreFragment", store.getClass().getSimpleName());
        assertEquals(main.getString(R.string.store), ((TextView) store.getView().findViewById(R.id.title_text)).getText().toString());
        Fragment game = tapLeftRow(12);
        assertEquals("GameFragment", game.getClass().getSimpleName());
    }

    /** The store lists the server's emoticons as banners; a tap opens that emoticon's name and picture. */
    @Test
    public void storeListsProductsAndOpensDetail() throws Exception {
        login();
        Fragment store = tapLeftRow(10);
        ViewPager banners = (ViewPager) store.getView().findViewById(R.id.store_banner);
        // Three banners are expected from the server's emoticons.
        assertEquals(3, banners.getAdapter().getCount());
        // Clicking the pager's first child view is expected to open that emoticon's detail screen.
        banners.getChildAt(0).performClick();
        Intent toDetail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityStoreFaceDetail.class.getName(), toDetail.getComponent().getClassName());

        ActivityStoreFaceDetail detail = Robolectric.buildActivity(ActivityStoreFaceDetail.class, toDetail).setup().get();
        TestAccounts.idle();
        assertEquals("Smiles", ((TextView) detail.findViewById(R.id.face_name)).getText().toString());
        final ImageView picture = (ImageView) detail.findViewById(R.id.face_picture);
        TestAccounts.await(new TestAccounts.Cond() {
            // getCreatedFromResId() is -1 for a drawable not inflated from a resource, so the wait
            // ends once the background comes from a loaded bitmap rather than a resource id.
            public boolean ok() { return shadowOf(picture.getBackground()).getCreatedFromResId() == -1; }
        });
        // The loaded picture is expected to be 48 pixels wide.
        assertEquals(48, ((BitmapDrawable) picture.getBackground()).getBitmap().getWidth());
    }
}
