/*
 * Robolectric tests that drive the pad app's main screen (MainTab) end to end against a live
 * account service. Each test registers fresh accounts through TestAccounts and builds the other
 * side of the scenario from "other devices": separate AfPalmchat cores signed in as other afids,
 * whose requests answer() runs to completion. Only then does the test log in through open() and
 * read the left menu, the contacts pane and the home grid through their adapters. State that
 * arrives asynchronously is waited for with TestAccounts.await, and posted UI work is run by
 * advancing the main looper with later().
 */
package com.telnovel.palmchatforpad.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.AfFriendInfo;
import com.core.AfGrpProfileInfo;
import com.core.AfLoginInfo;
import com.core.AfMessageInfo;
import com.core.AfPalmchat;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.TestAccounts;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.MainTab;
import com.telnovel.palmchatforpad.ui.activity.chats.Chatting;
import com.telnovel.palmchatforpad.ui.activity.groupchat.EditGroupActivity;
import com.telnovel.palmchatforpad.ui.activity.groupchat.GroupChatActivity;
import com.telnovel.palmchatforpad.ui.activity.login.LoginActivity;
import com.telnovel.palmchatforpad.ui.activity.main.MainFragment;
import com.telnovel.palmchatforpad.ui.activity.main.model.Col2MainAfFriendInfo;
import com.telnovel.palmchatforpad.ui.activity.main.model.MainAfFriendInfo;
import com.telnovel.palmchatforpad.ui.activity.profile.MyProfileFragment;
import com.telnovel.palmchatforpad.ui.activity.social.CompleteProfileLkActivity;
import com.telnovel.palmchatforpad.ui.activity.social.SearchByInfoFragment;
import com.telnovel.palmchatforpad.ui.activity.store.AccountCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen (MainTab) with the home hub, the left menu and the contacts pane. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    // ------------------------------------------------------------ set-up

    private static void later(long ms) {
        // Advances the paused main looper's clock by ms, running every task posted to run within
        // that span, such as delayed animations, menu closes and fragment transactions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The core of another device, signed in as afid. */
    private static AfPalmchat device(String afid) {
        // A new core is built on every call and never cached, so each request of another device
        // runs on a fresh core bound to the shared application.
        AfPalmchat core = new AfPalmchat(PalmchatApp.getApplication());
        AfLoginInfo l = new AfLoginInfo();
        l.afid = afid;
        // Every test account is registered with the same password, so any afid can be signed in
        // here without a lookup.
        l.password = TestAccounts.PASSWORD;
        core.AfSetLoginInfo(l);
        return core;
    }

    /** Runs a request of another device; returns {code, result}. */
    private static Object[] answer(Req r) {
        // Slot 0 receives the result code and slot 1 the result object; both stay null if the
        // callback has not run by the time TestAccounts.idle() returns.
        final Object[] out = new Object[2];
        r.send(new AfHttpResultListener() {
            @Override
            public void AfOnResult(int h, int flag, int code, int httpCode, Object result, Object userData) {
                out[0] = code;
                out[1] = result;
            }
        });
        TestAccounts.idle();
        return out;
    }

    /**
     * Lets each caller choose which core request to send while answer() supplies the listener that
     * captures its outcome.
     */
    private interface Req {
        void send(AfHttpResultListener l);
    }

    private static String register(String name) {
        // Every test account gets the same fixed gender byte and location, so tests differ only in
        // the display name, which the screens then show.
        return TestAccounts.register(name, (byte) 1, "Ghana", "Accra", "Accra");
    }

    /** from asks to to be friends, as the profile screen of another device does. */
    private static void requestFriend(final String from, final String to) {
        // The greeting message goes first and the friend operation second; the left menu later
        // shows this greeting as the request text.
        answer(new Req() { public void send(AfHttpResultListener l) {
            device(from).AfHttpSendMsg(to, System.currentTimeMillis(), "Hi, I want to be your friend", (byte) 3, null, l); } });
        answer(new Req() { public void send(AfHttpResultListener l) {
            device(from).AfHttpFriendOpr("all", to, (byte) 1, (byte) 1, (byte) 0, null, null, l); } });
    }

    private static void befriend(String a, String b) {
        // Two crossing requests make a and b friends on both sides before either logs in on the
        // main screen.
        requestFriend(a, b);
        requestFriend(b, a);
    }

    /** owner creates a group with the members, as its group screen would. */
    private static AfGrpProfileInfo createGroup(final String owner, final String name, final String members) {
        Object[] r = answer(new Req() { public void send(AfHttpResultListener l) {
            device(owner).AfHttpGrpOpr(members, name, null, 43, null, l); } });
        // A non-zero code fails the test here, before the cast, so callers can rely on the
        // returned profile's afid.
        assertEquals(0, r[0]);
        return (AfGrpProfileInfo) r[1];
    }

    /** Logs in through the login screen and opens the main screen it starts. */
    private static MainTab open(String afid) {
        // TestAccounts.login passes through the login screen and returns the intent it would
        // start; setup() then runs the activity through create, start and resume.
        Intent main = TestAccounts.login(afid);
        MainTab tab = Robolectric.buildActivity(MainTab.class, main).setup().get();
        TestAccounts.idle();
        return tab;
    }

    private static View pane(MainTab tab, int id) {
        // Finds the fragment placed in the container with this id; it throws a
        // NullPointerException if no fragment sits there yet.
        return tab.getSupportFragmentManager().findFragmentById(id).getView();
    }

    private static Fragment content(MainTab tab) {
        return tab.getSupportFragmentManager().findFragmentById(R.id.slidingmenu_content);
    }

    private static ExpandableListView leftList(MainTab tab) {
        // Both drawers use the same list id, so the lookup has to be scoped to the pane's own view
        // or it could return the other drawer's list.
        return (ExpandableListView) pane(tab, R.id.slidingmenu_menu_1).findViewById(R.id.home_expandable_listview);
    }

    private static ExpandableListView rightList(MainTab tab) {
        return (ExpandableListView) pane(tab, R.id.slidingmenu_menu_2).findViewById(R.id.home_expandable_listview);
    }

    private static View child(ExpandableListView list, int group, int child) {
        // Builds a fresh row view from the adapter with no view to recycle; it is not the row on
        // screen, but it carries the listeners the adapter attaches.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    private static void tapRow(ExpandableListView list, int group, int child) {
        // Converts (group, child) into a flat list position; for example, with group 0 expanded
        // and first, group 0's child 7 sits at flat position 8, after the header at 0.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(child(list, group, child), flat, child);
        // Item clicks here may close the sliding menu or swap fragments through posted work, so
        // the clock is advanced before callers assert.
        later(100);
    }

    /** The afids (or group afids) of a group of the contacts pane. */
    private static List<String> rightRows(MainTab tab, int group) {
        // Rows that are neither a friend nor a group, or that have a null id, are skipped, such as
        // the fixed "group chat" row. Indices in the returned list therefore need not match child
        // indices.
        ExpandableListAdapter a = rightList(tab).getExpandableListAdapter();
        ArrayList<String> l = new ArrayList<String>();
        for (int i = 0; i < a.getChildrenCount(group); i++) {
            Object o = a.getChild(group, i);
            if (o instanceof AfFriendInfo && ((AfFriendInfo) o).afId != null) l.add(((AfFriendInfo) o).afId);
            if (o instanceof AfGrpProfileInfo && ((AfGrpProfileInfo) o).afid != null) l.add(((AfGrpProfileInfo) o).afid);
        }
        return l;
    }

    /** The home grid's cells with a chat. */
    private static List<MainAfFriendInfo> homeChats(MainTab tab) {
        // The home grid packs two cells into each Col2MainAfFriendInfo row; other item types are
        // skipped.
        ListView grid = (ListView) pane(tab, R.id.slidingmenu_content).findViewById(R.id.grid);
        ArrayList<MainAfFriendInfo> l = new ArrayList<MainAfFriendInfo>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object o = grid.getAdapter().getItem(i);
            if (!(o instanceof Col2MainAfFriendInfo)) continue;
            Col2MainAfFriendInfo row = (Col2MainAfFriendInfo) o;
            // Only cells carrying message info count as chats; a row with one chat in mCol1 and an
            // empty mCol2 adds one entry.
            if (row.mCol1 != null && row.mCol1.afMsgInfo != null) l.add(row.mCol1);
            if (row.mCol2 != null && row.mCol2.afMsgInfo != null) l.add(row.mCol2);
        }
        return l;
    }

    /** The first chat cell of the home grid, drawn. */
    private static View homeCell(MainTab tab) {
        ListView grid = (ListView) pane(tab, R.id.slidingmenu_content).findViewById(R.id.grid);
        // Returns the col1 view of the first two-cell row, even when that cell has no chat, or
        // null if the grid has no such row; the view is built fresh by the adapter.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) instanceof Col2MainAfFriendInfo) {
                return grid.getAdapter().getView(i, null, grid).findViewById(R.id.col1);
            }
        }
        return null;
    }

    private static void confirmDialog() {
        // Takes the most recent dialog Robolectric recorded, so the dialog must be shown before
        // this is called; its right button is the one these tests treat as confirm.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a confirm dialog", d);
        d.findViewById(R.id.app_dialog_right).performClick();
    }

    // ------------------------------------------------------------ home, drawers, contacts and groups

    private static void send(final String from, final String to, final String text) {
        answer(new Req() { public void send(AfHttpResultListener l) {
            // Plain text messages go out with message-type byte 0, unlike the request and
            // acceptance messages sent elsewhere in this class.
            device(from).AfHttpSendMsg(to, System.currentTimeMillis(), text, (byte) 0, null, l); } });
    }

    /** After login the home grid and list show the chat another user started, its text and its unread count. */
    @Test
    public void homeShowsTheChats() throws Exception {
        String a = register("Ama"), b = register("Kofi");
        // The message is sent before a logs in, so the home grid can only show it if it is fetched
        // during or after login.
        send(b, a, "Hello Ama");
        final MainTab tab = open(a);
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return !homeChats(tab).isEmpty(); } });
        assertEquals(1, homeChats(tab).size());
        View cell = homeCell(tab);
        assertEquals("Kofi", ((TextView) cell.findViewById(R.id.itemtext)).getText().toString());
        assertEquals("Hello Ama", ((TextView) cell.findViewById(R.id.item_content)).getText().toString());
        assertEquals("1", ((TextView) cell.findViewById(R.id.unread)).getText().toString());
        // Row 0 of the list view holds the same chat, drawn with the same item ids as the grid
        // cell.
        ListView list = (ListView) tab.findViewById(R.id.listview); // the same chats in list mode
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Kofi", ((TextView) row.findViewById(R.id.itemtext)).getText().toString());
        assertEquals("Hello Ama", ((TextView) row.findViewById(R.id.item_content)).getText().toString());
    }

    /** On the first run the home hub points at the slide gesture; tapping the mark opens the left menu. */
    @Test
    public void firstRunCoachMarksOpenTheMenu() throws Exception {
        final MainTab tab = open(register("Ama"));
        final View slide = tab.findViewById(R.id.relativelayout_slide);
        // Moves the clock six seconds ahead so that any delayed reveal of the slide hint has run
        // before polling starts.
        later(6000);
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return slide.getVisibility() == View.VISIBLE; } });
        assertEquals(View.VISIBLE, slide.getVisibility());
        slide.performClick();
        later(1000);
        assertTrue(tab.getSlidingMenu().isMenuShowing());
    }

    /** Tapping a chat cell opens the chat and clears its unread count; a long press, confirmed, deletes it. */
    @Test
    public void homeOpensAndDeletesAChat() throws Exception {
        final String a = register("Ama"), b = register("Kofi");
        send(b, a, "Hello Ama");
        final MainTab tab = open(a);
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return !homeChats(tab).isEmpty(); } });

        // The click target is the cell's viewparent child, not the cell itself; it must start
        // Chatting with the sender's afid and reset the model's unread count.
        homeCell(tab).findViewById(R.id.viewparent).performClick();
        Intent chat = shadowOf(tab).getNextStartedActivity();
        assertEquals(Chatting.class.getName(), chat.getComponent().getClassName());
        assertEquals(b, chat.getStringExtra(JsonConstant.KEY_FROM_UUID));
        assertEquals(0, homeChats(tab).get(0).afMsgInfo.unReadNum);

        // true means the long press was consumed, so releasing it cannot also fire the click and
        // open the chat behind the dialog.
        assertTrue(homeCell(tab).findViewById(R.id.viewparent).performLongClick()); // consumed: no click behind the dialog
        confirmDialog();
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return homeChats(tab).isEmpty(); } });
        assertTrue(homeChats(tab).isEmpty());
        // The chat must be gone from the local store too, not only from the grid: the query for
        // b's recent records returns an empty array.
        assertEquals(0, PalmchatApp.getApplication().mAfCorePalmchat.AfDbRecentMsgGetRecord(512, b, 0, 10).length);
    }

    /** Each row of the left menu puts its screen in the content pane and closes the menu. */
    @Test
    public void leftMenuOpensEachRowsScreen() throws Exception {
        MainTab tab = open(register("Ama"));
        ExpandableListView left = leftList(tab);
        // A new account starts with the new-items flag on the menu's first group header hidden.
        assertEquals(View.GONE, left.getExpandableListAdapter().getGroupView(0, true, null, left)
                .findViewById(R.id.new_flag).getVisibility());
        // Pairs of (child index in group 0, fragment class expected in the content pane); row 0
        // comes last so the loop ends back on home.
        Object[][] rows = { { 1, MyProfileFragment.class }, { 7, SearchByInfoFragment.class },
                { 11, AccountCenterFragment.class }, { 0, MainFragment.class } };
        for (Object[] row : rows) {
            // Each tap closes the menu, so it is reopened before every row; otherwise the "menu
            // closed" check would pass without the row doing anything.
            tab.getSlidingMenu().showMenu();
            tapRow(left, 0, (Integer) row[0]);
            assertEquals("row " + row[0], row[1], content(tab).getClass());
            assertFalse("menu closed after row " + row[0], tab.getSlidingMenu().isMenuShowing());
        }
        // Look Around asks a first-time user to complete the profile first.
        tapRow(left, 0, 2);
        assertEquals(CompleteProfileLkActivity.class.getName(),
                shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
    }

    /** A friend request of another account shows in the left menu; "+" accepts it: a friend on both sides, and a chat on home. */
    @Test
    public void friendRequestIsAcceptedFromTheLeftMenu() throws Exception {
        final String a = register("Ama"), b = register("Kofi");
        requestFriend(b, a);
        final MainTab tab = open(a);
        ExpandableListView left = leftList(tab);
        // Group 1 of the left menu holds friend requests; the single request from b arrived before
        // login.
        assertEquals(1, left.getExpandableListAdapter().getChildrenCount(1));
        View row = child(left, 1, 0);
        assertEquals("Hi, I want to be your friend", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.add_btn).getVisibility());

        // The tap target is add_layout, the row's container, while add_btn is only checked for
        // visibility.
        row.findViewById(R.id.add_layout).performClick();
        // Both effects are polled together: b appears among the friends in contacts group 2, and a
        // chat appears on home.
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return rightRows(tab, 2).contains(b) && !homeChats(tab).isEmpty(); } });
        assertEquals(0, leftList(tab).getExpandableListAdapter().getChildrenCount(1));
        assertTrue(rightRows(tab, 2).contains(b));
        assertEquals(b, homeChats(tab).get(0).afFriendInfo.afId);
        assertEquals(homeChats(tab).get(0).afMsgInfo.msg,
                ((TextView) homeCell(tab).findViewById(R.id.item_content)).getText().toString());
        Object[] seen = answer(new Req() { public void send(AfHttpResultListener l) {
            // Reads a's info as b's device sees it, to check the acceptance reached the server and
            // not only a's screen.
            device(b).AfHttpGetInfo(new String[] { a }, 70, null, null, l); } });
        assertEquals(1, ((AfFriendInfo) seen[1]).type);
    }

    /** The contacts pane lists my friends and my groups after login. */
    @Test
    public void contactsPaneListsFriendsAndGroups() throws Exception {
        final String a = register("Ama"), b = register("Kofi"), c = register("Efua");
        befriend(a, b);
        // a is only a member of this group, which c owns, so the pane must list groups a belongs
        // to as well as groups a owns.
        AfGrpProfileInfo g = createGroup(c, "Choir", a + "," + b);
        final MainTab tab = open(a);
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return rightRows(tab, 1).size() == 1 && rightRows(tab, 2).size() == 1; } });
        assertEquals(java.util.Collections.singletonList(b), rightRows(tab, 2));
        assertEquals(java.util.Collections.singletonList(g.afid), rightRows(tab, 1));
        // Child 1 is the first real group, because child 0 is the fixed "group chat" row.
        View groupRow = child(rightList(tab), 1, 1);
        assertEquals("Choir", ((TextView) groupRow.findViewById(R.id.title)).getText().toString());
    }

    /** A friend who accepts my request on another device shows in my contacts pane at once, without a new login. */
    @Test
    public void friendAcceptedElsewhereShowsAtOnce() throws Exception {
        final String a = register("Abena"), b = register("Kofi");
        // The screen is open before the friendship exists, so b's arrival must come through a live
        // update rather than the login load.
        final MainTab tab = open(a);
        requestFriend(a, b);
        answer(new Req() { public void send(AfHttpResultListener l) {
            device(b).AfHttpFriendOpr("all", a, (byte) 1, (byte) 1, (byte) 0, null, null, l); } });
        answer(new Req() { public void send(AfHttpResultListener l) {
            device(b).AfHttpSendMsg(a, System.currentTimeMillis(), "Kofi accepted", (byte) 4, null, l); } });
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return rightRows(tab, 2).contains(b); } });
        assertEquals(java.util.Collections.singletonList(b), rightRows(tab, 2));
    }

    /** The search box filters my contacts; a Palm ID that is no contact is looked up on the server. */
    @Test
    public void contactsSearchFindsAContactAndAPalmId() throws Exception {
        final String a = register("Ama"), b = register("Kofi"), c = register("Efua");
        befriend(a, b);
        final MainTab tab = open(a);
        View right = pane(tab, R.id.slidingmenu_menu_2);
        EditText search = (EditText) right.findViewById(R.id.search_et);
        final View enter = right.findViewById(R.id.enter_btn);
        final ListView net = (ListView) right.findViewById(R.id.net_search_result);

        // The lowercase query matching "Kofi" shows the filter ignores case; the enter button
        // stays hidden while a local contact matches.
        search.setText("kof");
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return rightRows(tab, 2).size() == 1 && enter.getVisibility() == View.GONE; } });
        assertEquals(java.util.Collections.singletonList(b), rightRows(tab, 2));

        // The afid without its first character, which the contact list does not match, so the
        // enter button appears to search the server.
        search.setText(c.substring(1)); // the Palm ID as the user types it
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return enter.getVisibility() == View.VISIBLE; } });
        enter.performClick();
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return net.getAdapter().getCount() == 1; } });
        // The server result holds the full afid, first character included.
        assertEquals(c, ((AfFriendInfo) net.getAdapter().getItem(0)).afId);

        // An ID expected to match no account; the toast is read after idling because the lookup
        // answers asynchronously.
        search.setText("999999999");
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return enter.getVisibility() == View.VISIBLE; } });
        enter.performClick();
        TestAccounts.idle();
        assertEquals(tab.getString(R.string.afid_not_found), ShadowToast.getTextOfLatestToast());
    }

    /** A member leaves a group from the contacts pane (long press, confirm): gone from the pane and from the group. */
    @Test
    public void memberLeavesAGroup() throws Exception {
        final String a = register("Ama"), c = register("Efua");
        final AfGrpProfileInfo g = createGroup(c, "Choir", a);
        final MainTab tab = open(a);
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return rightRows(tab, 1).contains(g.afid); } });

        // Child 1 is the only real group here; a is a member, not the owner, so the leave prompt
        // is expected rather than the dissolve prompt.
        child(rightList(tab), 1, 1).performLongClick();
        TestAccounts.idle();
        assertEquals(tab.getString(R.string.member_leave_chat_dialog_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.app_dialog_message)).getText().toString());
        confirmDialog();
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return !rightRows(tab, 1).contains(g.afid); } });
        assertFalse(rightRows(tab, 1).contains(g.afid));
        assertEquals(tab.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        Object[] left = answer(new Req() { public void send(AfHttpResultListener l) {
            device(c).AfHttpGrpOpr(null, null, g.afid, 44, null, l); } });
        // From the owner's device the group is read back with only one member left, so a left on
        // the server as well as on screen.
        assertEquals(1, ((AfGrpProfileInfo) left[1]).members.size());
    }

    /** A saved account without its password cannot be loaded: the session ends and the login screen opens. */
    @Test
    public void incompleteLoginGoesBackToTheLoginScreen() throws Exception {
        String a = register("Ama");
        Intent main = TestAccounts.login(a);
        // The cached password is cleared between login and the main screen's creation, leaving a
        // saved account that cannot be loaded.
        CacheManager.getInstance().getMyProfile().password = null;
        MainTab tab = Robolectric.buildActivity(MainTab.class, main).setup().get();
        TestAccounts.idle();
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The cached profile's afId is cleared and the app's load-account flag is reset, so the
        // session is ended and not just hidden behind the login screen.
        assertNull(CacheManager.getInstance().getMyProfile().afId);
        assertFalse(PalmchatApp.getIsLoadAccount());
    }

    // ------------------------------------------------------------ branches

    /** Back closes an open menu first, then returns from another screen to home, and only then leaves. */
    @Test
    public void backClosesTheMenuThenGoesHome() throws Exception {
        MainTab tab = open(register("Ama"));
        tab.getSlidingMenu().showMenu();
        // Moves content to the profile screen first, so the second back press has somewhere to
        // return from.
        tapRow(leftList(tab), 0, 1);
        tab.getSlidingMenu().showSecondaryMenu();
        // With the secondary menu open, the first back only closes the menu and leaves the profile
        // screen in place.
        tab.onBackPressed();
        assertFalse(tab.getSlidingMenu().isMenuShowing());
        assertEquals(MyProfileFragment.class, content(tab).getClass());
        tab.onBackPressed();
        later(100);
        assertEquals(MainFragment.class, content(tab).getClass());
        // From home with no menu open, only the third back press finishes the activity.
        assertFalse(tab.isFinishing());
        tab.onBackPressed();
        assertTrue(tab.isFinishing());
    }

    /** Friend requests: an accepted request shows without "+"; a long press, confirmed, dismisses a request without befriending. */
    @Test
    public void notificationsShowAcceptedRequestsAndCanBeDismissed() throws Exception {
        final String a = register("Ama"), b = register("Kofi"), c = register("Efua");
        // c asks a, then a's device accepts and sends an acceptance message, so c sees an accepted
        // entry as well as b's pending request.
        requestFriend(c, a); // c asked a, a's device accepts
        answer(new Req() { public void send(AfHttpResultListener l) {
            device(a).AfHttpFriendOpr("all", c, (byte) 1, (byte) 1, (byte) 0, null, null, l); } });
        answer(new Req() { public void send(AfHttpResultListener l) {
            device(a).AfHttpSendMsg(c, System.currentTimeMillis(), "Ama accepted", (byte) 4, null, l); } });
        requestFriend(b, c);
        final MainTab tab = open(c);
        final ExpandableListView left = leftList(tab);
        assertEquals(2, left.getExpandableListAdapter().getChildrenCount(1));
        View fromB = null;
        // The order of the two entries is not assumed; each row is told apart by its afId, and the
        // accepted one must have no "+" button.
        for (int i = 0; i < 2; i++) {
            MainAfFriendInfo n = (MainAfFriendInfo) left.getExpandableListAdapter().getChild(1, i);
            View row = child(left, 1, i);
            if (n.afFriendInfo.afId.equals(a)) assertEquals(View.GONE, row.findViewById(R.id.add_btn).getVisibility());
            else fromB = row;
        }
        assertTrue(rightRows(tab, 2).contains(a));

        // Gives the detached row a parent, as a row inside the list has, before its long press is
        // performed.
        new android.widget.FrameLayout(tab).addView(fromB); // as in the list
        assertTrue(fromB.performLongClick()); // consumed: the row's click does not open the profile too
        confirmDialog();
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return left.getExpandableListAdapter().getChildrenCount(1) == 1; } });
        assertEquals(1, left.getExpandableListAdapter().getChildrenCount(1));
        assertFalse(rightRows(tab, 2).contains(b));
    }

    private static int groupRow(MainTab tab, String gid) {
        // Shifts an index from rightRows by one for the fixed row; an afid that is absent gives
        // indexOf -1 and so row 0, the fixed row itself.
        return rightRows(tab, 1).indexOf(gid) + 1; // row 0 is the fixed "group chat" row
    }

    /** Dissolving a group: the admin dissolves a group (its own prompt); a group already gone on the server is removed as if left. */
    @Test
    public void adminDissolvesAndAGoneGroupIsRemoved() throws Exception {
        final String a = register("Ama"), c = register("Efua");
        // a owns "Choir" and is only a member of "Band", so the two long presses take the admin
        // path and the member path.
        final AfGrpProfileInfo mine = createGroup(a, "Choir", c), theirs = createGroup(c, "Band", a);
        final MainTab tab = open(a);
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return rightRows(tab, 1).size() == 2; } });

        child(rightList(tab), 1, groupRow(tab, mine.afid)).performLongClick();
        TestAccounts.idle();
        assertEquals(tab.getString(R.string.editmygroup_destroy_prompt),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.app_dialog_message)).getText().toString());
        confirmDialog();
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return !rightRows(tab, 1).contains(mine.afid); } });
        Object[] gone = answer(new Req() { public void send(AfHttpResultListener l) {
            device(c).AfHttpGrpOpr(null, null, mine.afid, 44, null, l); } });
        // After dissolving, the owner-side read of the group by c's device must fail with this
        // exact code instead of returning the group.
        assertEquals(-62, gone[0]);

        answer(new Req() { public void send(AfHttpResultListener l) {
            // c's device changes "Band" on the server before a acts, so a's later long press meets
            // a group that is already gone there.
            device(c).AfHttpGrpOpr(null, null, theirs.afid, 50, null, l); } });
        child(rightList(tab), 1, groupRow(tab, theirs.afid)).performLongClick();
        TestAccounts.idle();
        confirmDialog();
        // Confirming on the gone group still removes it locally and shows the success toast,
        // leaving no groups in the pane.
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return rightRows(tab, 1).isEmpty(); } });
        assertTrue(rightRows(tab, 1).isEmpty());
        assertEquals(tab.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------ chats while logged in, groups

    /** The last row of a chat screen's message list. */
    private static String lastRow(android.app.Activity chat) {
        ListView list = (ListView) chat.findViewById(R.id.screens_list);
        // Relies on the message items' string form, which these tests expect as "sender: text".
        return String.valueOf(list.getAdapter().getItem(list.getAdapter().getCount() - 1));
    }

    /** Messages sent to the logged-in account show at once on home with their count, and in the open chat. */
    @Test
    public void messagesArriveWhileLoggedIn() throws Exception {
        final String a = register("Ama"), b = register("Kofi");
        final MainTab tab = open(a);
        send(b, a, "Hello Ama");
        send(b, a, "Are you there?");
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return !homeChats(tab).isEmpty(); } });
        View cell = homeCell(tab);
        assertEquals("Are you there?", ((TextView) cell.findViewById(R.id.item_content)).getText().toString());
        // Both messages arrived after login: the cell shows the newer text and counts both as
        // unread.
        assertEquals("2", ((TextView) cell.findViewById(R.id.unread)).getText().toString());

        cell.findViewById(R.id.viewparent).performClick();
        // The started intent is built into a real Chatting activity, so later messages are
        // delivered to a chat that is open.
        Chatting chat = Robolectric.buildActivity(Chatting.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        send(b, a, "Hi again");
        // Checked right after send() with no await, because answer() has already idled the looper.
        assertEquals("Kofi: Hi again", lastRow(chat));
        // While the chat is open, the new message must not raise the home cell's unread count
        // above zero.
        assertEquals(0, homeChats(tab).get(0).afMsgInfo.unReadNum);
    }

    /** A friend request dismissed in the left menu stays gone after the next login. */
    @Test
    public void dismissedRequestStaysGone() throws Exception {
        final String a = register("Ama"), b = register("Kofi");
        requestFriend(b, a);
        MainTab tab = open(a);
        final ExpandableListView left = leftList(tab);
        View row = child(left, 1, 0);
        // The row needs a parent for its long press, as in
        // notificationsShowAcceptedRequestsAndCanBeDismissed.
        new android.widget.FrameLayout(tab).addView(row);
        row.performLongClick();
        confirmDialog();
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return left.getExpandableListAdapter().getChildrenCount(1) == 0; } });
        // open(a) logs in again and builds a fresh MainTab, so the empty request group proves the
        // dismissal was stored beyond the first screen.
        assertEquals(0, leftList(open(a)).getExpandableListAdapter().getChildrenCount(1));
    }

    /** "Create a group chat" in the contacts pane: two friends and a name make a group for all three; its chat opens. */
    @Test
    public void createsAGroupOfTwoFriends() throws Exception {
        final String a = register("Ama"), b = register("Kofi"), c = register("Efua");
        befriend(a, b);
        befriend(a, c);
        final MainTab tab = open(a);
        // Child 0 of contacts group 1 is the fixed create row, whose click starts
        // EditGroupActivity.
        child(rightList(tab), 1, 0).performClick();
        Intent it = shadowOf(tab).getNextStartedActivity();
        assertEquals(EditGroupActivity.class.getName(), it.getComponent().getClassName());
        EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class, it).setup().get();
        ((EditText) edit.findViewById(R.id.edit_group_name_input)).setText("Choir");
        ListView friends = (ListView) edit.findViewById(R.id.screens_list);
        assertEquals(2, friends.getAdapter().getCount());
        // Item clicks with a null view pick both listed friends by position and id.
        friends.performItemClick(null, 0, 0);
        friends.performItemClick(null, 1, 1);
        edit.findViewById(R.id.edit_group_create).performClick();
        TestAccounts.idle();

        Intent chat = shadowOf(edit).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        // The new group's afid arrives in the intent extra "room_id" and is then awaited in the
        // contacts pane.
        final String gid = chat.getStringExtra("room_id");
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return rightRows(tab, 1).contains(gid); } });
        assertTrue(rightRows(tab, 1).contains(gid));
        Object[] g = answer(new Req() { public void send(AfHttpResultListener l) {
            device(b).AfHttpGrpOpr(null, null, gid, 44, null, l); } });
        assertEquals("Choir", ((AfGrpProfileInfo) g[1]).name);
        // Read from b's device: the group carries the name typed here and three members, the
        // creator and both friends.
        assertEquals(3, ((AfGrpProfileInfo) g[1]).members.size());
    }

    /** A group message shows on home; its cell opens the group chat, which shows what arrives and sends to every member. */
    @Test
    public void groupChatSendsToEveryMember() throws Exception {
        final String a = register("Ama"), b = register("Kofi"), c = register("Efua");
        final AfGrpProfileInfo g = createGroup(c, "Choir", a + "," + b);
        final MainTab tab = open(a);
        // Messages to a group are sent to the group's afid, using the same send helper as direct
        // chats.
        send(c, g.afid, "Welcome");
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return !homeChats(tab).isEmpty(); } });
        // A group chat cell shows the group's name, not the sender's.
        assertEquals("Choir", ((TextView) homeCell(tab).findViewById(R.id.itemtext)).getText().toString());

        homeCell(tab).findViewById(R.id.viewparent).performClick();
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        assertEquals("Efua: Welcome", lastRow(chat));
        send(b, g.afid, "Hello all");
        assertEquals("Kofi: Hello all", lastRow(chat));
        ((EditText) chat.findViewById(R.id.chatting_input)).setText("Thanks");
        chat.findViewById(R.id.chatting_send).performClick();
        TestAccounts.idle();
        // The user's own messages are prefixed with the localized screens_me string instead of a
        // name.
        assertEquals(chat.getString(R.string.screens_me) + ": Thanks", lastRow(chat));

        for (String member : new String[] { b, c }) {
            // Logging in as each other member replaces the app's core data, so the query below
            // reads that member's own store.
            open(member);
            assertEquals("Thanks", PalmchatApp.getApplication().mAfCorePalmchat.AfDbRecentMsgGetRecord(256, g.afid, 0, 1)[0].msg);
        }
    }

    /** Unread counts: messages waiting at login are counted per chat. */
    @Test
    public void unreadCountsPerChatAtLogin() throws Exception {
        final String a = register("Ama"), b = register("Kofi"), c = register("Efua");
        send(b, a, "one");
        send(b, a, "two");
        send(c, a, "hi");
        final MainTab tab = open(a);
        // Three messages from two senders must yield two chats, not three.
        TestAccounts.await(new TestAccounts.Cond() { public boolean ok() { return homeChats(tab).size() == 2; } });
        for (MainAfFriendInfo chat : homeChats(tab)) {
            // b sent two messages and c sent one, so b's cell counts 2 and c's counts 1.
            assertEquals(chat.afFriendInfo.afId.equals(b) ? 2 : 1, chat.afMsgInfo.unReadNum);
        }
    }
}
