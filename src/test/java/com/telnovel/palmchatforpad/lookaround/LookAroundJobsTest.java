/*
 * Drives the Look Around and nearby screens end to end against a live server, the way a user
 * would. Helper "devices" (extra AfPalmchat instances) sign in as other accounts to report
 * positions, upload heads, give flowers or accept friend requests. The device under test opens
 * MainTab and taps the left menu row, or starts a screen directly. It gets its own position from
 * Robolectric's shadow LocationManager. Screens started for a result are built by hand, and their
 * results are handed back with receiveResult. Each test uses its own latitude and usually its own
 * region so that data from other tests on the shared server stays out of its lists.
 */
package com.telnovel.palmchatforpad.lookaround;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.core.AfLoginInfo;
import com.core.AfProfileInfo;
import com.core.AfNearByGpsInfo;
import com.core.AfPalmchat;
import com.core.cache.CacheManager;
import com.core.param.AfNearByGpsParam;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.TestAccounts;
import com.telnovel.palmchatforpad.ui.activity.MainTab;
import com.telnovel.palmchatforpad.ui.activity.main.MainLeftFragment;
import com.telnovel.palmchatforpad.ui.activity.social.ActivitySendBroadcastMessage;
import com.telnovel.palmchatforpad.ui.activity.social.CompleteProfileLkActivity;
import com.telnovel.palmchatforpad.ui.activity.social.LookAroundFragment;
import com.telnovel.palmchatforpad.ui.activity.social.MakeFriendFragmentActivity;
import com.telnovel.palmchatforpad.ui.activity.main.adapter.LeftHomeListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.social.FarFarAwarResultActivity;
import com.telnovel.palmchatforpad.ui.activity.social.HomeAdapterData;
import com.telnovel.palmchatforpad.ui.activity.social.LookAroundSetPhoneActivity;
import com.telnovel.palmchatforpad.ui.activity.social.PrivacyOptionsActivity;

import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LookAroundJobsTest {
    /** A spot of this test's own, far from the positions other tests leave on the shared server. */
    private static int spots;
    /**
     * spots is static and gains one for each test instance; JUnit makes a new instance for every
     * test method. The first test gets LAT -57.5, the next -55.0, and so on. That 2.5-degree step
     * is far larger than the 0.2-degree offsets used inside a test.
     */
    private final double LAT = -60 + 2.5 * ++spots, LNG = 3.39;



    /** Another device: the account logs in there and sends its position, as its Look Around does. */
    private static AfPalmchat at(String afid, double lat, double lng) {
        // The returned device stays signed in as afid, so callers go on using it to upload a head,
        // give flowers or accept a friend request as that account.
        AfPalmchat dev = new AfPalmchat(PalmchatApp.getApplication());
        AfLoginInfo l = new AfLoginInfo();
        l.afid = afid;
        l.password = TestAccounts.PASSWORD;
        // The account is loaded from login info rather than through an HTTP login, and then the
        // position request is sent with the fields set below.
        dev.AfLoadAccount(l);
        AfNearByGpsParam p = new AfNearByGpsParam();
        p.req_type = 39;
        p.search_sex = 2;
        p.lat = lat;
        p.lng = lng;
        dev.AfHttpNearByGps(p, null, null);
        // idle() lets the position request finish before the next account reports its own position
        // or the main device searches.
        TestAccounts.idle();
        return dev;
    }

    private static MainTab mainTab(String me) {
        // TestAccounts.login returns the Intent that starts the main screen for the logged-in
        // account.
        Intent main = TestAccounts.login(me);
        MainTab tab = Robolectric.buildActivity(MainTab.class, main).setup().get();
        TestAccounts.idle();
        return tab;
    }

    /** The left menu's row 2, as the user taps it. */
    private static void tapLookAroundRow(MainTab tab) {
        MainLeftFragment left = (MainLeftFragment) tab.getSupportFragmentManager().findFragmentById(R.id.slidingmenu_menu_1);
        ExpandableListView rows = (ExpandableListView) left.getView().findViewById(R.id.home_expandable_listview);
        // performItemClick takes a flat list position, so child 2 of group 0 is first packed and
        // then converted to its flat index.
        int flat = rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 2));
        rows.performItemClick(rows, flat, 0);
        TestAccounts.idle();
    }

    private static LookAroundFragment fragment(MainTab tab) {
        // Tapping the row puts the Look Around fragment into the content slot; the cast fails if
        // some other fragment is there.
        return (LookAroundFragment) tab.getSupportFragmentManager().findFragmentById(R.id.slidingmenu_content);
    }

    private static LocationManager locationManager() {
        return (LocationManager) PalmchatApp.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Location on: the network provider, which the app asks, is switched on. */
    private static void locationOn() {
        // Only the network provider is enabled, which is enough for the app to go on without
        // showing the location-settings dialog.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private static void deviceAt(double lat, double lng) {
        Location loc = new Location(LocationManager.NETWORK_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setTime(System.currentTimeMillis());
        // The shadow delivers this fix to the listeners the app has registered. The fix carries
        // the current time, and the tests call this only after the screen is open.
        shadowOf(locationManager()).simulateLocation(loc);
    }

    private static List<String> people(View root) {
        ListView list = (ListView) root.findViewById(R.id.look_around_friend_list);
        ArrayList<String> l = new ArrayList<String>();
        ListAdapter a = list.getAdapter();
        // Before the first search result arrives the list may have no adapter, and the result is
        // then an empty list rather than an exception.
        if (a == null) return l;
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            // Only AfNearByGpsInfo items are people; any other item type in the adapter is
            // skipped.
            if (o instanceof AfNearByGpsInfo) l.add(((AfNearByGpsInfo) o).afid);
        }
        return l;
    }

    /** The first visit completes the profile, then the list shows me and the others nearest first. */
    @Test
    public void firstVisitCompletesProfileThenListsPeopleByDistance() throws Exception {
        String region = "R" + System.nanoTime();
        String far = TestAccounts.register("Far", (byte) 1, "Nigeria", region, "Ikeja");
        String near = TestAccounts.register("Near", (byte) 0, "Nigeria", region, "Ikeja");
        String me = TestAccounts.register("Me", (byte) 0, "Nigeria", region, "Ikeja");
        // Far is 0.2 degrees and near 0.01 degrees north of the spot where the device under test
        // will report itself, which fixes the expected order.
        at(far, LAT + 0.2, LNG);
        at(near, LAT + 0.01, LNG);
        locationOn();
        MainTab tab = mainTab(me);
        tapLookAroundRow(tab);

        // On a first visit the row tap starts the complete-profile screen instead of showing the
        // list.
        Intent complete = shadowOf(tab).getNextStartedActivity();
        assertEquals(CompleteProfileLkActivity.class.getName(), complete.getComponent().getClassName());
        CompleteProfileLkActivity lk = Robolectric.buildActivity(CompleteProfileLkActivity.class, complete).setup().get();
        lk.findViewById(R.id.next_btn).performClick();
        TestAccounts.idle();
        assertTrue(lk.isFinishing());
        // Robolectric does not route results between activities, so the code 100 that the profile
        // screen sets is handed back to the tab by hand on the next line.
        assertEquals(100, shadowOf(lk).getResultCode());
        shadowOf(tab).receiveResult(complete, 100, null);
        TestAccounts.idle();

        final View root = fragment(tab).getView();
        // The position is sent only after the fragment exists, so its location listener is
        // registered and receives it.
        deviceAt(LAT, LNG);
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return people(root).size() >= 3; } });
        List<String> shown = people(root);
        assertEquals(me, shown.get(0));
        // Me comes first, then near before far, as their distances require.
        assertTrue(shown.indexOf(near) > 0 && shown.indexOf(near) < shown.indexOf(far));
    }

    /** Look Around of an account whose Look-Around profile is complete (as CompleteProfileLkActivity marks it). */
    private static MainTab openLookAround(String me) {
        MainTab tab = mainTab(me);
        // Marking the profile complete in the local store makes the row tap open the fragment
        // directly, without the complete-profile screen.
        PalmchatApp.getApplication().mAfCorePalmchat.AfDbLookAroundOpr(me, false, true);
        tapLookAroundRow(tab);
        assertNotNull(fragment(tab));
        return tab;
    }

    private static void uploadHead(AfPalmchat dev) throws Exception {
        File f = File.createTempFile("head", ".jpg");
        FileOutputStream out = new FileOutputStream(f);
        // The three bytes are not a real image; the filter test only needs this account to count
        // as one with a photo.
        out.write(new byte[] { 1, 2, 3 });
        out.close();
        dev.AfHttpHeadUpload(f.getAbsolutePath(), null, "JPEG", null, null, null);
        TestAccounts.idle();
    }

    /** The filter dialog narrows the list to women, then to women with a photo. */
    @Test
    public void filterNarrowsTheList() throws Exception {
        String region = "R" + System.nanoTime();
        final String man = TestAccounts.register("Man", (byte) 0, "Nigeria", region, "Ikeja");
        final String woman = TestAccounts.register("Woman", (byte) 1, "Nigeria", region, "Ikeja");
        String withPhoto = TestAccounts.register("Photo", (byte) 1, "Nigeria", region, "Ikeja");
        String me = TestAccounts.register("Me", (byte) 0, "Nigeria", region, "Ikeja");
        at(man, LAT + 0.001, LNG);
        at(woman, LAT + 0.002, LNG);
        uploadHead(at(withPhoto, LAT + 0.003, LNG));
        locationOn();
        MainTab tab = openLookAround(me);
        final View root = fragment(tab).getView();
        deviceAt(LAT, LNG);
        // The list must hold me and the three other accounts before the filters are tried.
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return people(root).size() >= 4; } });

        root.findViewById(R.id.filter_btn).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.checkbox_gender).performClick(); // sex: women
        filter.findViewById(R.id.op_text).performClick();
        TestAccounts.idle();
        // A fresh position after the dialog closes is what triggers a new search with the filter
        // applied.
        deviceAt(LAT, LNG);
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return !people(root).contains(man); } });
        List<String> shown = people(root);
        // Woman is 0.002 degrees away and the photo account 0.003, so woman comes first. The man
        // and me are both sex 0 and drop out under the women filter.
        assertEquals(woman, shown.get(0));
        assertEquals(withPhoto, shown.get(1));
        assertFalse(shown.contains(man) || shown.contains(me));

        root.findViewById(R.id.filter_btn).performClick();
        filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.checkbox_pic).performClick(); // with photo only
        filter.findViewById(R.id.op_text).performClick();
        TestAccounts.idle();
        deviceAt(LAT, LNG);
        // The woman has no uploaded head, so the photo-only filter removes her and leaves only the
        // photo account.
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return !people(root).contains(woman); } });
        assertEquals(withPhoto, people(root).get(0));
        assertFalse(people(root).contains(woman));
    }

    /** Opening gives the day's flowers; the dating phone set from the note is saved and gives 20 more. */
    @Test
    public void flowersForOpeningAndForTheDatingPhone() throws Exception {
        String me = TestAccounts.register("Me", (byte) 0, "Nigeria", "R" + System.nanoTime(), "Ikeja");
        MainTab tab = openLookAround(me);
        View root = fragment(tab).getView();
        TextView banner = (TextView) root.findViewById(R.id.textview_message);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The flowers counted here are the ones opening Look Around gave; the +20 assertion at the
        // end is measured from this number.
        int daily = CacheManager.getInstance().getMyProfile().dating.gift_flower;
        assertTrue(daily > 0);

        root.findViewById(R.id.btn_go).performClick();
        Intent setPhone = shadowOf(tab).getNextStartedActivity();
        assertEquals(LookAroundSetPhoneActivity.class.getName(), setPhone.getComponent().getClassName());
        LookAroundSetPhoneActivity phone = Robolectric.buildActivity(LookAroundSetPhoneActivity.class, setPhone).setup().get();
        phone.findViewById(R.id.p1).performClick();
        Dialog number = ShadowDialog.getLatestDialog();
        ((EditText) number.findViewById(R.id.app_dialog_input)).setText("08031234567");
        // The number is typed into the dialog and confirmed with its right button; p2 then turns
        // on showing the phone.
        number.findViewById(R.id.app_dialog_right).performClick();
        phone.findViewById(R.id.p2).performClick(); // show it
        phone.findViewById(R.id.save_btn).performClick();
        TestAccounts.idle();
        assertTrue(phone.isFinishing());
        AfProfileInfo mine = CacheManager.getInstance().getMyProfile();
        assertEquals("08031234567", mine.dating.dating_phone);
        assertTrue(mine.dating.is_show_dating_phone);

        // The tab only adds the 20 flowers when it gets the result back, which is handed over by
        // hand here with code 0.
        shadowOf(tab).receiveResult(setPhone, 0, null);
        TestAccounts.idle();
        assertEquals(daily + 20, CacheManager.getInstance().getMyProfile().dating.gift_flower);
    }

    /** A changed but empty dating phone is refused and the screen stays. */
    @Test
    public void emptyDatingPhoneIsRefused() {
        TestAccounts.login(TestAccounts.register("Me", (byte) 0, "Nigeria", "R", "Ikeja"));
        LookAroundSetPhoneActivity phone = Robolectric.buildActivity(LookAroundSetPhoneActivity.class).setup().get();
        // Only the show option is toggled and no number is typed, so the phone counts as changed
        // but empty.
        phone.findViewById(R.id.p2).performClick();
        phone.findViewById(R.id.save_btn).performClick();
        TestAccounts.idle();
        assertFalse(phone.isFinishing());
        // The screen must stay open and the refusal is shown as a toast with the
        // please_enter_phone text.
        assertEquals(phone.getString(R.string.please_enter_phone), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** "show me among stars" is saved on the server (a new login reads it back). */
    @Test
    public void privacyOptionsSave() {
        String me = TestAccounts.register("Me", (byte) 0, "Nigeria", "R", "Ikeja");
        TestAccounts.login(me);
        PrivacyOptionsActivity privacy = Robolectric.buildActivity(PrivacyOptionsActivity.class).setup().get();
        // rl2 toggles the "show me among stars" option.
        privacy.findViewById(R.id.rl2).performClick();
        privacy.findViewById(R.id.save_btn).performClick();
        TestAccounts.idle();
        assertTrue(privacy.isFinishing());
        // Logging in again reloads the profile from the server, so the assertion checks the saved
        // value and not a local copy.
        TestAccounts.login(me);
        assertTrue(CacheManager.getInstance().getMyProfile().dating.is_show_star);
    }

    /** A phone option change is kept when the star option is toggled and toggled back. */
    @Test
    public void privacyPhoneChangeSurvivesAStarToggleBack() {
        String me = TestAccounts.register("Me", (byte) 0, "Nigeria", "R", "Ikeja");
        TestAccounts.login(me);
        PrivacyOptionsActivity privacy = Robolectric.buildActivity(PrivacyOptionsActivity.class).setup().get();
        privacy.findViewById(R.id.rl1).performClick();
        // Clicking rl2 twice leaves the star option as it was, while the phone option set by rl1
        // must still be saved.
        privacy.findViewById(R.id.rl2).performClick();
        privacy.findViewById(R.id.rl2).performClick();
        privacy.findViewById(R.id.save_btn).performClick();
        TestAccounts.idle();
        TestAccounts.login(me);
        assertTrue(CacheManager.getInstance().getMyProfile().dating.is_show_dating_phone);
    }

    /** Look Around of afid at (lat, LNG) as its own device shows it (the app saves the position). */
    private MainTab lookAroundAt(final String afid, double lat) throws Exception {
        locationOn();
        MainTab tab = openLookAround(afid);
        final View root = fragment(tab).getView();
        deviceAt(lat, LNG);
        // Waiting for the account's own row means its position was stored and a list came back.
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return people(root).contains(afid); } });
        return tab;
    }

    /** The composer that the broadcast tab's add button opens. */
    private ActivitySendBroadcastMessage composer(String afid, double lat) throws Exception {
        MainTab tab = lookAroundAt(afid, lat);
        View root = fragment(tab).getView();
        // options_two switches to the broadcast tab, where filter_btn starts the composer instead
        // of opening the filter dialog.
        root.findViewById(R.id.options_two).performClick();
        root.findViewById(R.id.filter_btn).performClick();
        Intent compose = shadowOf(tab).getNextStartedActivity();
        return Robolectric.buildActivity(ActivitySendBroadcastMessage.class, compose).setup().get();
    }

    /** Broadcasts sent from the composer (text, a picture, a tag) by two accounts show nearby, newest first. */
    @Test
    public void broadcastsFromTheComposerShowNearbyNewestFirst() throws Exception {
        String first = TestAccounts.register("First", (byte) 1, "Nigeria", "R", "Ikeja");
        String second = TestAccounts.register("Second", (byte) 0, "Nigeria", "R", "Ikeja");
        String me = TestAccounts.register("Me", (byte) 0, "Nigeria", "R", "Ikeja");

        ActivitySendBroadcastMessage a = composer(first, LAT + 0.01);
        ((EditText) a.findViewById(R.id.edit_message)).setText("Party at the beach");
        GridView pictures = (GridView) a.findViewById(R.id.gridview_images);
        // Clicking the add cell starts a picker for a result; the next lines answer it with an
        // empty temporary PNG file's URI.
        pictures.performItemClick(null, 0, 0); // the add cell
        File png = File.createTempFile("pick", ".png");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        // After one picked picture the grid has two cells, as asserted here.
        assertEquals(2, pictures.getAdapter().getCount());
        ((GridView) a.findViewById(R.id.gridview_tags)).getChildAt(0).findViewById(R.id.btn_tag).performClick();
        // The message carries the text, the picture and the first tag button's tag.
        a.findViewById(R.id.send_button).performClick();
        TestAccounts.idle();
        assertTrue(a.isFinishing());

        // The second account broadcasts later and from 0.02 degrees away, so it must come first in
        // a newest-first list.
        ActivitySendBroadcastMessage b = composer(second, LAT + 0.02);
        ((EditText) b.findViewById(R.id.edit_message)).setText("Anyone for football?");
        b.findViewById(R.id.send_button).performClick();
        TestAccounts.idle();
        assertTrue(b.isFinishing());

        View root = fragment(lookAroundAt(me, LAT)).getView();
        root.findViewById(R.id.options_two).performClick();
        TestAccounts.idle();
        ListView list = (ListView) root.findViewById(R.id.listview_for_broadcast);
        // Position 0 must be second's text and position 1 first's, which shows ordering by time
        // and not by distance, since first is nearer.
        AfNearByGpsInfo newest = (AfNearByGpsInfo) list.getItemAtPosition(0), older = (AfNearByGpsInfo) list.getItemAtPosition(1);
        assertEquals(second, newest.afid);
        assertEquals("Anyone for football?", newest.signature);
        assertEquals(first, older.afid);
        assertEquals("Party at the beach", older.signature);
    }

    /** An empty broadcast is not sent: the composer says so and stays. */
    @Test
    public void emptyBroadcastIsNotSent() {
        TestAccounts.login(TestAccounts.register("Me", (byte) 0, "Nigeria", "R", "Ikeja"));
        ActivitySendBroadcastMessage a = Robolectric.buildActivity(ActivitySendBroadcastMessage.class).setup().get();
        ((EditText) a.findViewById(R.id.edit_message)).setText("   ");
        // The text is whitespace only, so this send counts as empty.
        a.findViewById(R.id.send_button).performClick();
        TestAccounts.idle();
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.broadcast_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The stars tab shows the people the server ranks by flowers, most first. */
    @Test
    public void starsTabShowsTheStars() {
        String big = TestAccounts.register("Big", (byte) 1, "Nigeria", "R", "Ikeja");
        String small = TestAccounts.register("Small", (byte) 1, "Nigeria", "R", "Ikeja");
        String me = TestAccounts.register("Me", (byte) 0, "Nigeria", "R", "Ikeja");
        AfPalmchat bigDev = at(big, LAT, LNG);
        com.core.AfDatingInfo d = new com.core.AfDatingInfo();
        d.dating_phone = "0801";
        // Big first sets a dating phone; the gift calls that follow assume that phone for the
        // 20-flower gift.
        bigDev.AfHttpUpdateDatingInfo(93, d, null, null);
        bigDev.AfHttpGiveGifts((byte) 0, 0, null); // 20 for the dating phone
        bigDev.AfHttpGiveGifts((byte) 2, null, null); // and the day's 5
        at(small, LAT, LNG).AfHttpGiveGifts((byte) 2, null, null); // the day's 5
        // Expected totals: big 20 + 5 = 25 and small 5, so big must rank above small.
        TestAccounts.idle();

        MainTab tab = openLookAround(me);
        View root = fragment(tab).getView();
        root.findViewById(R.id.options_three).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.nearby_star_layout).getVisibility());
        // The pane splits stars between a top grid and a list below, so both are read to get the
        // full order.
        List<String> stars = shownStars(tab);
        assertTrue(stars.contains(big) && stars.contains(small));
        assertTrue(stars.indexOf(big) < stars.indexOf(small));
        assertEquals("25", starScore(tab, big)); // one point a flower
        assertEquals("5", starScore(tab, small));
    }

    /** A star's score on the stars pane: beside its row in the list, or in the grid's data (the grid shows heads only). */
    private static String starScore(MainTab tab, String afid) {
        ListView list = (ListView) fragment(tab).getView().findViewById(R.id.listview_nearby_star);
        // Rows in the list show the score as text. Stars that sit only in the grid fall through to
        // the cached top-stars data and its charm_level, and null means the star is in neither.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof AfProfileInfo && afid.equals(((AfProfileInfo) o).afId)) {
                // getView builds a fresh row view for the position, from which the score text is
                // read.
                return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_score)).getText().toString();
            }
        }
        for (AfProfileInfo p : CacheManager.getInstance().getTopStars()) if (afid.equals(p.afId)) return String.valueOf(p.dating.charm_level);
        return null;
    }

    /** The stars the pane shows: the top grid (as its pictures open them), then the list. */
    private static List<String> shownStars(MainTab tab) {
        View root = fragment(tab).getView();
        List<String> stars = new ArrayList<String>();
        android.widget.LinearLayout grid = (android.widget.LinearLayout) root.findViewById(R.id.pager_star);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The grid cells carry no afid directly, so each one is clicked and the afid is read
            // from the profile Intent it starts. A cell that starts nothing adds no entry.
            grid.getChildAt(i).performClick();
            Intent profile = shadowOf(tab).getNextStartedActivity();
            if (profile != null) stars.add(profile.getStringExtra(JsonConstant.KEY_AFID));
        }
        ListView list = (ListView) root.findViewById(R.id.listview_nearby_star);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof AfProfileInfo) stars.add(((AfProfileInfo) o).afId);
        }
        return stars;
    }

    /** Another device signed in as afid (its account is not loaded here) takes the day's flowers. */
    private static void dailyFlowers(String afid) {
        AfPalmchat dev = new AfPalmchat(PalmchatApp.getApplication());
        AfLoginInfo l = new AfLoginInfo();
        l.afid = afid;
        l.password = TestAccounts.PASSWORD;
        // The login info is only set, not loaded, before the gift request is made as that account.
        dev.AfSetLoginInfo(l);
        dev.AfHttpGiveGifts((byte) 2, null, null);
        TestAccounts.idle();
    }

    /** Pulls the list down, as the user refreshes it. */
    private static void pull(View refresh) {
        // A 390-pixel downward drag from y 10 to y 400 over 30 ms of event time, then release,
        // followed by idle() so the refresh request completes.
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 400, 0));
        TestAccounts.idle();
    }

    /** The stars pane shows my score, and a pull shows a star who got flowers since. */
    @Test
    public void starsPaneShowsTheScoreAndRefreshShowsANewStar() {
        MainTab tab = openLookAround(TestAccounts.register("Me", (byte) 0, "Nigeria", "R", "Ikeja"));
        View root = fragment(tab).getView();
        root.findViewById(R.id.options_three).performClick();
        // After options_three the stars pane is visible and its data has been loaded by idle().
        TestAccounts.idle();
        // my score: one point for each of the flowers the visit gave
        assertEquals(String.valueOf(CacheManager.getInstance().getMyProfile().dating.gift_flower), ((TextView) root.findViewById(R.id.text_score)).getText().toString());

        String star = TestAccounts.register("Star", (byte) 1, "Nigeria", "R", "Ikeja");
        dailyFlowers(star);
        // The new star got flowers after the pane loaded, so only a refresh can bring it in.
        assertFalse(shownStars(tab).contains(star));
        pull(root.findViewById(R.id.refresh_list2));
        assertTrue(shownStars(tab).contains(star));
    }

    /** Tapping a row of the star list (below its header) opens that row's star. */
    @Test
    public void starRowOpensThatStarsProfile() {
        dailyFlowers(TestAccounts.register("Star", (byte) 1, "Nigeria", "R", "Ikeja"));
        dailyFlowers(TestAccounts.register("Star", (byte) 1, "Nigeria", "R", "Ikeja"));
        MainTab tab = openLookAround(TestAccounts.register("Me", (byte) 0, "Nigeria", "R", "Ikeja"));
        View root = fragment(tab).getView();
        root.findViewById(R.id.options_three).performClick();
        TestAccounts.idle();
        ListView list = (ListView) root.findViewById(R.id.listview_nearby_star);
        // Nine stars fill the top grid; the list has rows from the tenth on.
        for (int i = 0; i < 2 && list.getCount() - list.getHeaderViewsCount() < 2; i++) {
            // Each pass adds one more star with flowers and refreshes, at most twice, until at
            // least two data rows sit below the list headers.
            dailyFlowers(TestAccounts.register("Star", (byte) 1, "Nigeria", "R", "Ikeja"));
            pull(root.findViewById(R.id.refresh_list2));
        }
        // Positions count header views, so the first data row's position equals the number of
        // headers; getItemAtPosition uses the same numbering.
        int row = list.getHeaderViewsCount();
        list.performItemClick(null, row, 0);
        Intent profile = shadowOf(tab).getNextStartedActivity();
        assertEquals(((AfProfileInfo) list.getItemAtPosition(row)).afId, profile.getStringExtra(JsonConstant.KEY_AFID));
    }

    /** The first-visit note with its text shows on the stars pane, not on the people pane. */
    @Test
    public void firstVisitNoteShowsOnTheStarsPane() {
        MainTab tab = openLookAround(TestAccounts.register("Me", (byte) 0, "Nigeria", "R", "Ikeja"));
        View root = fragment(tab).getView();
        View note = root.findViewById(R.id.first_enter_layout);
        // On the people pane the note is not shown; switching to the stars pane makes it shown.
        assertFalse(note.isShown());
        root.findViewById(R.id.options_three).performClick();
        assertTrue(note.isShown());
        assertEquals(tab.getString(R.string.nearby_star_first_note),
                ((TextView) ((android.view.ViewGroup) note).getChildAt(0)).getText().toString());
    }

    /** Location off: declining the settings dialog searches my region, which finds people without a position too. */
    @Test
    public void locationOffSearchesTheRegion() throws Exception {
        String region = "R" + System.nanoTime();
        final String pal = TestAccounts.register("Pal", (byte) 1, "Nigeria", region, "Ikeja");
        String me = TestAccounts.register("Me", (byte) 0, "Nigeria", region, "Ikeja");
        LocationManager lm = locationManager();
        // Both providers are off, so opening Look Around shows the location-settings dialog
        // checked below.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainTab tab = openLookAround(me);
        final View root = fragment(tab).getView();
        Dialog gps = ShadowDialog.getLatestDialog();
        assertTrue(gps.isShowing());
        // The left button declines the settings, which makes the screen search by region instead.
        gps.findViewById(R.id.app_dialog_left).performClick();
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return people(root).contains(pal); } });
        // Me still comes first, and pal, who never reported a position, is found through the
        // shared region.
        assertEquals(me, people(root).get(0));
        assertTrue(people(root).contains(pal));
    }

    /** Far far away lists the people around the given position, nearest first; with no broadcasts there, "no data". */
    @Test
    public void farFarAwayListsPeopleAroundThePosition() throws Exception {
        final String far = TestAccounts.register("Far", (byte) 1, "Nigeria", "R", "Ikeja");
        String near = TestAccounts.register("Near", (byte) 0, "Nigeria", "R", "Ikeja");
        at(far, LAT + 0.2, LNG);
        at(near, LAT + 0.01, LNG);
        TestAccounts.login(TestAccounts.register("Me", (byte) 0, "Nigeria", "R", "Ikeja"));
        Intent i = new Intent(PalmchatApp.getApplication(), FarFarAwarResultActivity.class);
        // The lat and lng extras give the position to search around; this device reports no
        // position of its own.
        i.putExtra("lat", LAT);
        i.putExtra("lng", LNG);
        final FarFarAwarResultActivity a = Robolectric.buildActivity(FarFarAwarResultActivity.class, i).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.people_list);
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return farPeople(list).contains(far); } });
        List<String> shown = farPeople(list);
        // Near, 0.01 degrees away, comes before far at 0.2 degrees.
        assertEquals(near, shown.get(0));
        assertEquals(far, shown.get(1));

        // op2 shows the broadcast list. Nobody broadcast at this spot, so the no-data view must be
        // visible.
        a.findViewById(R.id.op2).performClick();
        TestAccounts.idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.brd_list_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_no_data).getVisibility());
    }

    private static List<String> farPeople(ListView list) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // Only items holding people info count; any other HomeAdapterData is skipped.
            if (o instanceof HomeAdapterData && ((HomeAdapterData) o).mAfPeopleInfo != null) l.add(((HomeAdapterData) o).mAfPeopleInfo.afid);
        }
        return l;
    }

    /** The nearby list of "make friends", opened as the left menu opens it. */
    private static ListView nearbyList(String me) {
        TestAccounts.login(me);
        // The action and comePage extras match what the left menu passes when it opens the nearby
        // list.
        Intent i = new Intent(PalmchatApp.getApplication(), MakeFriendFragmentActivity.class)
                .putExtra(JsonConstant.KEY_ACTION, LeftHomeListAdapter.ACTION_NEARBY).putExtra("comePage", MainLeftFragment.COMEPAGE);
        return (ListView) Robolectric.buildActivity(MakeFriendFragmentActivity.class, i).setup().get().findViewById(R.id.make_friend_list);
    }

    private static int row(ListView list, String afid) {
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            Object o = list.getAdapter().getItem(p);
            if (o instanceof AfNearByGpsInfo && afid.equals(((AfNearByGpsInfo) o).afid)) return p;
        }
        // -1 means absent. Callers test for a row above 0, which rules out both -1 and row 0.
        return -1;
    }

    /** The nearby list fills as soon as the position arrives. */
    @Test
    public void nearbyListFillsWhenThePositionArrives() throws Exception {
        final String pal = TestAccounts.register("Pal", (byte) 0, "Nigeria", "R", "Ikeja");
        at(pal, LAT + 0.01, LNG);
        locationOn();
        final ListView list = nearbyList(TestAccounts.register("Me", (byte) 0, "Nigeria", "R", "Ikeja"));
        deviceAt(LAT, LNG);
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return row(list, pal) > 0; } });
        assertTrue(row(list, pal) > 0);
    }

    /** A nearby row's add button sends the request and adds that person: once they accept, the two are friends. */
    @Test
    public void nearbyAddBecomesAFriendshipWhenAccepted() throws Exception {
        final String pal = TestAccounts.register("Pal", (byte) 0, "Nigeria", "R", "Ikeja");
        AfPalmchat palDevice = at(pal, LAT + 0.01, LNG);
        String me = TestAccounts.register("Me", (byte) 0, "Nigeria", "R", "Ikeja");
        locationOn();
        final ListView list = nearbyList(me);
        deviceAt(LAT, LNG);
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return row(list, pal) > 0; } });
        // getView builds a fresh row for pal, and its add button sends the friend request.
        list.getAdapter().getView(row(list, pal), null, list).findViewById(R.id.friend_add_lookaround).performClick();
        TestAccounts.idle();
        // Pal's own device answers the request with the arguments shown, making the two accounts
        // friends on the server.
        palDevice.AfHttpFriendOpr("all", me, (byte) 1, (byte) 1, (byte) 0, null, null, null);
        TestAccounts.idle();
        // Opening the main screen again reloads the friend list into the cache, where pal must now
        // be found.
        mainTab(me);
        assertNotNull(CacheManager.getInstance().findAfFriendInfoByAfId(pal));
    }
}
