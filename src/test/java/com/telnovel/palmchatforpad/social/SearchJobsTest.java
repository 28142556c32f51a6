/*
 * Robolectric tests of finding people: the search-by-info form, the make-friends list and the
 * friend request sent from a result row. Each test registers its accounts in a region named after
 * System.nanoTime(), so accounts made by other tests do not match. The searching account is logged
 * in last. Results arrive through a worker thread, so the tests poll with await() rather than a
 * single idle(), then read the afIds the list's adapter holds. hasRequestFrom checks delivery by
 * logging in as the receiver, which leaves that account logged in.
 */
package com.telnovel.palmchatforpad.social;

import android.view.View;
import android.widget.ListView;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.TestAccounts;
import com.telnovel.palmchatforpad.ui.activity.MainTab;
import com.telnovel.palmchatforpad.ui.activity.social.SearchByInfoFragmentActivity;
import com.core.AfFriendInfo;
import com.core.cache.CacheManager;
import com.telnovel.palmchatforpad.ui.activity.main.MainLeftFragment;
import com.telnovel.palmchatforpad.ui.activity.main.model.MainAfFriendInfo;
import com.telnovel.palmchatforpad.ui.activity.social.MakeFriendActivity;
import com.telnovel.palmchatforpad.ui.activity.social.MakeFriendFragmentActivity;
import android.content.Intent;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /** Runs the main thread until cond holds (the search result passes through a worker thread). */
    private static void await(TestAccounts.Cond c) throws InterruptedException {
        TestAccounts.await(c, 200);
    }

    /**
     * Returns an empty list while the list has no adapter yet, so await conditions can run before
     * the first result arrives. Every item is cast to AfFriendInfo, so unlike rows() this suits
     * only lists without a header item.
     */
    private static List<String> shown(ListView list) {
        ArrayList<String> l = new ArrayList<String>();
        if (list.getAdapter() == null) return l;
        for (int i = 0; i < list.getAdapter().getCount(); i++) l.add(((AfFriendInfo) list.getAdapter().getItem(i)).afId);
        return l;
    }

    /** The form, filled in and confirmed, lists the people of my region that match; criteria nobody meets show "no people". */
    @Test
    public void searchByInfoFindsMatchingPeople() throws Exception {
        // A name such as "R123456789" is new on every run, so only the three accounts below share
        // this region.
        String region = "R" + System.nanoTime();
        String ada = TestAccounts.register("Ada", (byte) 1, "Nigeria", region, "Ikeja");
        String bola = TestAccounts.register("Bola", (byte) 0, "Nigeria", region, "Ikeja");
        // Me never appears in its own results: with three accounts in the region, the all-genders
        // search below expects exactly two.
        String me = TestAccounts.register("Me", (byte) 0, "Nigeria", region, "Ikeja");
        TestAccounts.login(me);
        final SearchByInfoFragmentActivity a = Robolectric.buildActivity(SearchByInfoFragmentActivity.class).setup().get();
        TestAccounts.idle();

        // Ada is the only account here registered with sex 1, so the female filter is expected to
        // return her alone.
        a.findViewById(R.id.gender_female).performClick();
        a.findViewById(R.id.ok_btn).performClick();
        final ListView list = (ListView) a.findViewById(R.id.search_by_info_list);
        await(new TestAccounts.Cond() { public boolean ok() { return !shown(list).isEmpty(); } });
        assertEquals(java.util.Collections.singletonList(ada), shown(list));
        assertEquals(View.VISIBLE, list.getVisibility());

        // The result list is the same view after going back, so each later wait checks for the new
        // content rather than for any content.
        a.findViewById(R.id.back_button).performClick(); // back to the form
        a.findViewById(R.id.gender_all).performClick();
        a.findViewById(R.id.ok_btn).performClick();
        // Waiting for exactly two rows keeps the wait from passing on the single row left over
        // from the female search.
        await(new TestAccounts.Cond() { public boolean ok() { return shown(list).size() == 2; } });
        assertTrue(shown(list).contains(ada) && shown(list).contains(bola));

        a.findViewById(R.id.back_button).performClick();
        // No account made here is expected to match this age range, so the no-people layout must
        // become visible instead of rows.
        a.findViewById(R.id.age_18_22).performClick();
        a.findViewById(R.id.ok_btn).performClick();
        final View none = a.findViewById(R.id.no_people_layout);
        await(new TestAccounts.Cond() { public boolean ok() { return none.getVisibility() == View.VISIBLE; } });
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    /** The people shown in a list with a pull header (its positions count the header, as its clicks do). */
    private static List<String> rows(ListView list) {
        ArrayList<String> l = new ArrayList<String>();
        android.widget.ListAdapter ad = list.getAdapter();
        if (ad == null) return l;
        for (int i = 0; i < ad.getCount(); i++) {
            Object o = ad.getItem(i);
            if (o instanceof AfFriendInfo) l.add(((AfFriendInfo) o).afId);
        }
        return l;
    }

    /** Whether afid's notifications (list 5, filled when the main screen loads the account) hold a friend request from 'from'. */
    private static boolean hasRequestFrom(String afid, String from) {
        // Logging in afid switches the current account, so callers end up logged in as the
        // receiver.
        Intent main = TestAccounts.login(afid);
        // Building MainTab with the login intent loads the account; idle() then lets its
        // notification list fill.
        Robolectric.buildActivity(MainTab.class, main).setup();
        TestAccounts.idle();
        for (Object o : CacheManager.getInstance().getCacheSortListEx((byte) 5).getList()) {
            MainAfFriendInfo m = (MainAfFriendInfo) o;
            // Entries without a message are skipped; a match needs the sender afid to equal from.
            if (m.afMsgInfo != null && from.equals(m.afMsgInfo.fromAfid)) return true;
        }
        return false;
    }

    /** The add button of a search result sends a friend request that reaches the other account. */
    @Test
    public void friendRequestFromResultsReachesTheOtherAccount() throws Exception {
        String region = "R" + System.nanoTime();
        String ada = TestAccounts.register("Ada", (byte) 1, "Nigeria", region, "Ikeja");
        String me = TestAccounts.register("Me", (byte) 0, "Nigeria", region, "Ikeja");
        TestAccounts.login(me);
        SearchByInfoFragmentActivity a = Robolectric.buildActivity(SearchByInfoFragmentActivity.class).setup().get();
        // The search is confirmed with the form's defaults. In this fresh region the only other
        // account is Ada, so row 0 is hers.
        a.findViewById(R.id.ok_btn).performClick();
        final ListView list = (ListView) a.findViewById(R.id.search_by_info_list);
        await(new TestAccounts.Cond() { public boolean ok() { return !shown(list).isEmpty(); } });
        // getView(0, null, list) inflates a detached row, which is enough to click its add button.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.friend_add_lookaround).performClick();
        TestAccounts.idle();
        assertEquals(a.getString(R.string.add_friend_req), ShadowToast.getTextOfLatestToast());
        // A row rebuilt after the request hides its add button, so the adapter keeps track of the
        // request.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.friend_add_lookaround).getVisibility());
        // hasRequestFrom logs in as Ada, so this check has to come last.
        assertTrue(hasRequestFrom(ada, me));
    }

    /** "make friends" lists everyone; its filter menu (SortInterests) narrows the list to the sex chosen, and a row's add button sends the request. */
    @Test
    public void makeFriendsListFiltersAndAdds() throws Exception {
        String region = "R" + System.nanoTime();
        String ada = TestAccounts.register("Ada", (byte) 1, "Nigeria", region, "Ikeja");
        String bola = TestAccounts.register("Bola", (byte) 0, "Nigeria", region, "Ikeja");
        String me = TestAccounts.register("Me", (byte) 0, "Nigeria", region, "Ikeja");
        TestAccounts.login(me);
        // The make-friends screen is opened with the ACTION_INTERESTS action and the left menu's
        // comePage extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MakeFriendFragmentActivity.class)
                .putExtra(JsonConstant.KEY_ACTION, MakeFriendActivity.ACTION_INTERESTS).putExtra("comePage", MainLeftFragment.COMEPAGE);
        MakeFriendFragmentActivity a = Robolectric.buildActivity(MakeFriendFragmentActivity.class, i).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.make_friend_list);
        await(new TestAccounts.Cond() { public boolean ok() { return !rows(list).isEmpty(); } });
        assertTrue(rows(list).contains(ada) && rows(list).contains(bola));
        // With people listed, the prompt view stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.make_friend_prompt).getVisibility());

        // Female is chosen in the filter menu and applied through op_text. The wait then holds
        // until Bola, registered with sex 0, leaves the list.
        a.findViewById(R.id.btn_female).performClick();
        a.findViewById(R.id.op_text).performClick();
        await(new TestAccounts.Cond() { public boolean ok() { return !rows(list).contains(bola); } });
        assertTrue(rows(list).contains(ada));
        assertFalse(rows(list).contains(bola));

        View row = null;
        // The adapter also holds items that are not people, so Ada's row is found by afId. row
        // would stay null if she were missing, but the earlier assertion already requires her.
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            Object o = list.getAdapter().getItem(p);
            if (o instanceof AfFriendInfo && ada.equals(((AfFriendInfo) o).afId)) row = list.getAdapter().getView(p, null, list);
        }
        row.findViewById(R.id.friend_add_lookaround).performClick();
        TestAccounts.idle();
        assertEquals(a.getString(R.string.add_friend_req), ShadowToast.getTextOfLatestToast());
        assertTrue(hasRequestFrom(ada, me));
    }
}
