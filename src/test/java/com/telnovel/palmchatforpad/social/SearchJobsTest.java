package com.telnovel.palmchatforpad.social;

import android.view.View;
import android.widget.ListView;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.TestAccounts;
import com.telnovel.palmchatforpad.ui.activity.MainTab;
import com.telnovel.palmchatforpad.ui.activity.social.SearchByInfoFragmentActivity;
import com.core.AfFriendInfo;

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
    private static void await(Cond c) throws InterruptedException {
        for (int i = 0; i < 200 && !c.ok(); i++) {
            TestAccounts.idle();
            Thread.sleep(10);
        }
        TestAccounts.idle();
    }

    private interface Cond {
        boolean ok();
    }

    private static List<String> shown(ListView list) {
        ArrayList<String> l = new ArrayList<String>();
        if (list.getAdapter() == null) return l;
        for (int i = 0; i < list.getAdapter().getCount(); i++) l.add(((AfFriendInfo) list.getAdapter().getItem(i)).afId);
        return l;
    }

    /** F9: the form, filled in and confirmed, lists the people of my region that match; criteria nobody meets show "no people". */
    @Test
    public void searchByInfoFindsMatchingPeople() throws Exception {
        String region = "R" + System.nanoTime();
        String ada = TestAccounts.register("Ada", (byte) 1, "Nigeria", region, "Ikeja");
        String bola = TestAccounts.register("Bola", (byte) 0, "Nigeria", region, "Ikeja");
        String me = TestAccounts.register("Me", (byte) 0, "Nigeria", region, "Ikeja");
        TestAccounts.login(me);
        final SearchByInfoFragmentActivity a = Robolectric.buildActivity(SearchByInfoFragmentActivity.class).setup().get();
        TestAccounts.idle();

        a.findViewById(R.id.gender_female).performClick();
        a.findViewById(R.id.ok_btn).performClick();
        final ListView list = (ListView) a.findViewById(R.id.search_by_info_list);
        await(new Cond() { public boolean ok() { return !shown(list).isEmpty(); } });
        assertEquals(java.util.Collections.singletonList(ada), shown(list));
        assertEquals(View.VISIBLE, list.getVisibility());

        a.findViewById(R.id.back_button).performClick(); // back to the form
        a.findViewById(R.id.gender_all).performClick();
        a.findViewById(R.id.ok_btn).performClick();
        await(new Cond() { public boolean ok() { return shown(list).size() == 2; } });
        assertTrue(shown(list).contains(ada) && shown(list).contains(bola));

        a.findViewById(R.id.back_button).performClick();
        a.findViewById(R.id.age_18_22).performClick();
        a.findViewById(R.id.ok_btn).performClick();
        final View none = a.findViewById(R.id.no_people_layout);
        await(new Cond() { public boolean ok() { return none.getVisibility() == View.VISIBLE; } });
        assertEquals(View.VISIBLE, none.getVisibility());
    }
}
