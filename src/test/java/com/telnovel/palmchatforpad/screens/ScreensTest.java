/*
 * Robolectric tests that register real accounts through the app's core, load one with main(), then
 * open a screen from the main menu or from a built Intent. Each test taps views and checks the
 * result: the started Intent, the audio mode, a toast, a dialog, or the core's cache. as()
 * switches the core's login, so later core requests act for another account; befriend() and
 * registerPhone() build on it. row() and content() drive the left menu and read the fragment in
 * the content pane, while position() and pickMenu() find a list row by its text and tap a menu
 * cell. Order matters: load the account with main(), save any data a screen lists, then build that
 * screen.
 */
package com.telnovel.palmchatforpad.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.telephony.TelephonyManager;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.AfGrpProfileInfo;
import com.core.AfLoginInfo;
import com.core.AfMessageInfo;
import com.core.AfPalmchat;
import com.core.cache.CacheManager;
import com.core.param.AfRegInfoParam;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.TestAccounts;
import com.telnovel.palmchatforpad.broadcasts.BroadcastNotificationReceiver;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.services.AppStatusService;
import com.telnovel.palmchatforpad.ui.activity.MainTab;
import com.telnovel.palmchatforpad.ui.activity.TabBroadcastActivity;
import com.telnovel.palmchatforpad.ui.activity.TabChatActivity;
import com.telnovel.palmchatforpad.ui.activity.TabExploreActivity;
import com.telnovel.palmchatforpad.ui.activity.TabHomeActivity;
import com.telnovel.palmchatforpad.ui.activity.groupchat.EditGroupActivity;
import com.telnovel.palmchatforpad.ui.activity.login.LoginActivity;
import com.telnovel.palmchatforpad.ui.activity.profile.MyProfileActivity;
import com.telnovel.palmchatforpad.ui.activity.setting.BackupActivity;
import com.telnovel.palmchatforpad.ui.activity.setting.MyAccountActivity;
import com.telnovel.palmchatforpad.ui.activity.setting.MyAccountInfoActivity;
import com.telnovel.palmchatforpad.ui.activity.setting.SettingsActivity;
import com.telnovel.palmchatforpad.ui.activity.chats.Chatting;
import com.telnovel.palmchatforpad.ui.activity.chattingroom.ChattingRoomListFragment;
import com.telnovel.palmchatforpad.ui.activity.friends.ContactsActivity;
import com.telnovel.palmchatforpad.ui.activity.groupchat.GroupChatActivity;
import com.telnovel.palmchatforpad.ui.activity.invitefriends.InviteFriendsFragment;
import com.telnovel.palmchatforpad.ui.activity.main.MainFragment;
import com.telnovel.palmchatforpad.ui.activity.main.model.MainAfFriendInfo;
import com.telnovel.palmchatforpad.ui.activity.people.PeopleYouMayKnowOneFragment;
import com.telnovel.palmchatforpad.ui.activity.profile.ProfileActivity;
import com.telnovel.palmchatforpad.ui.activity.social.ActivityBroadcastNotification;
import com.telnovel.palmchatforpad.ui.activity.social.BroadcastFragment;
import com.telnovel.palmchatforpad.ui.activity.social.ShakeFrag;
import com.telnovel.palmchatforpad.ui.activity.social.ShakeFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.telnovel.palmchatforpad.TestAccounts.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens that the main screen and its lists open: the left-menu rows and home tiles open their screens
 * with the right person or group, the chat menus switch speaker / handset, friend requests and SMS invites go out,
 * and the background receivers reach the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    // ------------------------------------------------------------------ jobs

    /** Left row "Chat rooms": the account's group is listed; it opens the group chat, whose menu switches to handset. */
    @Test
    public void chatRoomRowOpensTheGroupWhoseMenuSwitchesToHandset() {
        String me = TestAccounts.register("Ada", (byte) 1, "Nigeria", "Lagos", "Ikeja");
        MainTab tab = main(me);
        AfGrpProfileInfo g = new AfGrpProfileInfo();
        // The id gets a nanoTime suffix so each run saves a new group rather than updating one
        // left by an earlier test.
        g.afid = "g" + System.nanoTime();
        g.name = "Book club";
        g.members.add(member(me, "Ada"));
        // The group is saved into the cache before the row is tapped, so the list fragment that
        // row creates can already find it.
        CacheManager.getInstance().getGrpCacheSortList((byte) 3).saveOrUpdate(g, true, true);

        Fragment f = row(tab, 6);
        assertTrue(f instanceof ChattingRoomListFragment);
        ListView list = (ListView) f.getView().findViewById(R.id.screens_list);
        int pos = position(list, "Book club");
        // Passing the position as the id as well means a click handler that reads either value
        // gets the same row.
        list.performItemClick(null, pos, pos);
        Intent it = shadowOf(tab).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(g.afid, it.getStringExtra("room_id"));

        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, it).setup().get();
        assertEquals("Book club", text(chat, R.id.title_text));
        chat.findViewById(R.id.group_chat_menu_button).performClick();
        // Menu cell 1 is expected to select the handset: communication mode with the speaker off.
        pickMenu(1);
        AudioManager am = (AudioManager) chat.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        assertFalse(am.isSpeakerphoneOn());
    }

    /** Contacts list: a friend opens the chat with that friend; the chat's menu switches handset and back to speaker. */
    @Test
    public void contactOpensTheChatWhoseMenuSwitchesSpeakerAndHandset() {
        String me = TestAccounts.register("Ada", (byte) 1, "Nigeria", "Lagos", "Ikeja");
        String bola = TestAccounts.register("Bola", (byte) 0, "Nigeria", "Lagos", "Ikeja");
        befriend(me, bola);
        main(me);
        // main() runs first because the contacts screen reads the loaded account's friends from
        // the cache.
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.screens_list);
        int pos = position(list, "Bola");
        list.performItemClick(null, pos, pos);
        Intent it = shadowOf(contacts).getNextStartedActivity();
        assertEquals(bola, it.getStringExtra(JsonConstant.KEY_FROM_UUID));

        Chatting chat = Robolectric.buildActivity(Chatting.class, it).setup().get();
        assertEquals("Bola", text(chat, R.id.title_text));
        AudioManager am = (AudioManager) chat.getSystemService(Context.AUDIO_SERVICE);
        chat.findViewById(R.id.chatting_menu_button).performClick();
        // The returned dialog is kept so the test can check that choosing a cell also dismissed
        // it.
        Dialog menu = pickMenu(1);
        assertFalse("the action closes the menu", menu.isShowing());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        assertFalse(am.isSpeakerphoneOn());
        // The menu button is tapped again because pickMenu reads the latest dialog, and the first
        // one has already closed.
        chat.findViewById(R.id.chatting_menu_button).performClick();
        // Cell 0 is expected to undo cell 1: normal mode with the speaker back on.
        pickMenu(0);
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        assertTrue(am.isSpeakerphoneOn());
    }

    /** A text sent in the chat is shown and reaches the friend's account. */
    @Test
    public void chatTextReachesTheFriend() {
        String me = TestAccounts.register("Ada", (byte) 1, "Nigeria", "Lagos", "Ikeja");
        String bola = TestAccounts.register("Bola", (byte) 0, "Nigeria", "Lagos", "Ikeja");
        befriend(me, bola);
        main(me);
        // The Intent carries only the friend's id and display name, the same extras the contacts
        // tap supplies.
        Intent it = new Intent().putExtra(JsonConstant.KEY_FROM_UUID, bola).putExtra(JsonConstant.KEY_FROM_NAME, "Bola");
        Chatting chat = Robolectric.buildActivity(Chatting.class, it).setup().get();
        ((EditText) chat.findViewById(R.id.chatting_input)).setText("see you at 6");
        chat.findViewById(R.id.chatting_send).performClick();
        // Sending is asynchronous, so idle() runs before the list is read.
        idle();
        ListView list = (ListView) chat.findViewById(R.id.screens_list);
        // The last adapter item should be the message just sent; its string form is compared by
        // suffix only, because whatever precedes the text is not checked.
        assertTrue(String.valueOf(list.getAdapter().getItem(list.getCount() - 1)).endsWith("see you at 6"));

        // Logging in as the receiver reloads the core under that account, so the record read next
        // comes from the friend's side.
        main(bola);
        AfMessageInfo[] got = core().AfDbRecentMsgGetRecord(0x200, me, 0, 10);
        assertEquals("see you at 6", got[0].msg);
    }

    /** ProfileActivity by K_AFID alone fetches and shows the user; its add-friend request reaches that user. */
    @Test
    public void profileByAfidShowsTheUserAndTheFriendRequestReachesThem() {
        String me = TestAccounts.register("Ada", (byte) 1, "Nigeria", "Lagos", "Ikeja");
        String bola = TestAccounts.register("Bola", (byte) 0, "Nigeria", "Lagos", "Ikeja");
        main(me);
        // Only the afid is passed, so the profile has to fetch the user itself; idle() lets that
        // fetch finish before the name is read.
        Intent it = new Intent().putExtra(JsonConstant.KEY_AFID, bola);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, it).setup().get();
        idle();
        assertEquals("Bola", text(profile, R.id.profile_text_name));
        // The two accounts are not friends, so the profile hides the send-message button.
        assertEquals(View.GONE, profile.findViewById(R.id.profile_send_message).getVisibility());
        profile.findViewById(R.id.profile_add_friend).performClick();
        idle();
        assertEquals(profile.getString(R.string.add_friend_req), ShadowToast.getTextOfLatestToast());
        // After the request has been sent, the add button is hidden so it cannot be sent twice.
        assertEquals(View.GONE, profile.findViewById(R.id.profile_add_friend).getVisibility());

        main(bola);
        boolean notified = false;
        // Each cached entry is scanned, and |= keeps the flag true once any entry's message came
        // from the sender; entries whose afMsgInfo is null are skipped.
        for (Object o : CacheManager.getInstance().getCacheSortListEx((byte) 5).getList()) {
            MainAfFriendInfo n = (MainAfFriendInfo) o;
            notified |= n.afMsgInfo != null && me.equals(n.afMsgInfo.fromAfid);
        }
        assertTrue("Bola has Ada's friend request", notified);
    }

    /** Tapping the broadcast notification opens the notifications screen in a new task. */
    @Test
    public void notificationClickOpensBroadcastNotifications() {
        String me = TestAccounts.register("Ada", (byte) 1, "Nigeria", "Lagos", "Ikeja");
        main(me);
        PalmchatApp app = PalmchatApp.getApplication();
        // The receiver is called directly with an empty Intent and the application context, so no
        // broadcast delivery is involved.
        new BroadcastNotificationReceiver().onReceive(app, new Intent());
        Intent it = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityBroadcastNotification.class.getName(), it.getComponent().getClassName());
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK; both
        // flags are tested as bits because other flags may also be set.
        assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Building the activity from the same Intent checks that the notifications screen starts
        // with exactly what the receiver sent.
        Robolectric.buildActivity(ActivityBroadcastNotification.class, it).setup();
    }

    /** A message the server pushes reaches the app's receiver, which has the chats list reloaded. */
    @Test
    public void pushedMessageReachesTheApp() {
        PalmchatApp app = PalmchatApp.getApplication();
        AfMessageInfo m = new AfMessageInfo();
        m.msg = "hello";
        // setPackage keeps the broadcast inside the app's own package. No account is loaded, so
        // only the receiver's reaction is tested.
        app.sendBroadcast(new Intent(PalmchatApp.ACTION_MESSAGE).setPackage(app.getPackageName()).putExtra("af_message", m));
        idle();
        boolean refreshed = false;
        // The shadow records every broadcast sent, so the loop looks for the refresh action among
        // them rather than assuming it was the last one.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            refreshed |= "com.telnovel.palmchat.refreshchats".equals(i.getAction());
        }
        assertTrue(refreshed);
    }

    /** Left row "Invite phone friends" lists a phone contact; an empty name sends nothing, a name opens the SMS. */
    @Test
    public void inviteFriendsSendsAnSmsInviteToAPhoneContact() {
        // Registering under the contacts authority sends the app's phone-book queries to the
        // nested Contacts provider, which always returns the fixed row first.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        String me = registerPhone("Ada");
        MainTab tab = main(me);
        Fragment f = row(tab, 13);
        assertTrue(f instanceof InviteFriendsFragment);
        ExpandableListView list = (ExpandableListView) f.getView().findViewById(R.id.invite_friends_list);
        // Child 0 of group 1 is built fresh from the adapter; here the account-holder group is
        // empty, so the fixed contact lands in the SMS group.
        View contact = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
        assertEquals("Kemi", ((TextView) contact.findViewById(R.id.title)).getText().toString());

        contact.findViewById(R.id.add_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.app_dialog_input)).setText("");
        // With an empty name, the right button is expected to show the note toast and start
        // nothing.
        d.findViewById(R.id.app_dialog_right).performClick();
        assertEquals(tab.getString(R.string.input_name_note), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tab).getNextStartedActivity());

        // The add button is tapped again because the first dialog's empty input was rejected; the
        // second dialog is read anew.
        contact.findViewById(R.id.add_btn).performClick();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.app_dialog_input)).setText("Ada O.");
        d.findViewById(R.id.app_dialog_right).performClick();
        Intent sms = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes to the fixed contact's number in smsto: form.
        assertEquals("smsto:+2348011112222", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        // The body must contain both the typed name and the account id without its first
        // character; the body is the assertion message, so a failure prints it.
        assertTrue(body, body.contains("Ada O.") && body.contains(me.substring(1)));
    }

    /** Left row "Invite phone friends" of a new account in Nigeria whose phone book also has Tolu at the number. */
    private static ExpandableListView inviteList(String me, String toluNumber) {
        // setupContentProvider returns the provider it created, so the extra row is added to the
        // instance the app will query. The row is added before main(), so the list built then
        // includes it.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts").more.add(new Object[] { "Tolu", toluNumber });
        return (ExpandableListView) row(main(me), 13).getView().findViewById(R.id.invite_friends_list);
    }

    /** A phone contact whose number has an account is offered with the add button; the other contacts stay in the SMS group. */
    @Test
    public void inviteListOffersTheContactWithAnAccount() {
        // The phone number is "80" plus the last eight digits of nanoTime; for example
        // 123456789012 % 100000000 = 56789012 gives "8056789012". Leading zeros of the remainder
        // are dropped, so the number can be shorter.
        String phone = "80" + (System.nanoTime() % 100000000L);
        registerPhone("Tolu", phone);
        // A SIM country is set so the phone book's "+234 " number can be matched against the
        // registered number.
        shadowOf((TelephonyManager) PalmchatApp.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("ng");
        ExpandableListView list = inviteList(registerPhone("Ada"), "+234 " + phone);
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        // Group 0 should hold exactly the one contact whose number has an account, with its add
        // button visible.
        assertEquals(1, ad.getChildrenCount(0));
        View tolu = ad.getChildView(0, 0, true, null, list);
        assertEquals("Tolu", ((TextView) tolu.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, tolu.findViewById(R.id.add_btn).getVisibility());
        // The fixed contact has no account here, so it stays alone in group 1.
        assertEquals(1, ad.getChildrenCount(1));
        assertEquals("Kemi", ((TextView) ad.getChildView(1, 0, true, null, list).findViewById(R.id.title)).getText().toString());
    }

    /** The add button of a contact with an account sends the request and adds that person: once accepted, the two are friends.
     * Without a SIM, the numbers are read in the country of my own bound phone (+234). */
    @Test
    public void inviteListAddBecomesAFriendshipWhenAccepted() {
        String phone = "80" + (System.nanoTime() % 100000000L);
        String tolu = registerPhone("Tolu", phone);
        String me = registerPhone("Ada");
        // No SIM country is set in this test, and the number is written with a leading 0 in
        // national form; a match then depends on the bound phone's country.
        ExpandableListView list = inviteList(me, "0" + phone);
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.add_btn).performClick();
        idle();
        // The core switches to the other account, which accepts by sending the same friend
        // operation back.
        as(tolu);
        core().AfHttpFriendOpr("all", me, (byte) 1, (byte) 1, (byte) 0, null, null, null);
        idle();
        // Reloading the first account refreshes its cache, where the new friend must now appear.
        main(me);
        assertNotNull(CacheManager.getInstance().findAfFriendInfoByAfId(tolu));
    }

    /** Left row "People you may know" lists the users the core returns, without me and my friends; a head opens the profile. */
    @Test
    public void peopleYouMayKnowListsStrangersFromTheCore() {
        String me = TestAccounts.register("Ada", (byte) 1, "Nigeria", "Lagos", "Ikeja");
        String bola = TestAccounts.register("Bola", (byte) 0, "Nigeria", "Lagos", "Ikeja");
        befriend(me, bola);
        MainTab tab = main(me);
        // befriend() and main() run before the tap, so the list should already leave out both the
        // user and the friend.
        Fragment f = row(tab, 8);
        assertTrue(f instanceof PeopleYouMayKnowOneFragment);
        ListView list = (ListView) f.getView().findViewById(R.id.screens_list);
        assertTrue(list.getCount() > 0);
        // Every row is checked, not just the first, so no entry in the list may be the user or the
        // friend.
        for (int i = 0; i < list.getCount(); i++) {
            String afid = ((com.core.AfFriendInfo) list.getAdapter().getItem(i)).afId;
            assertFalse(afid.equals(me) || afid.equals(bola));
        }
        String first = ((com.core.AfFriendInfo) list.getAdapter().getItem(0)).afId;
        // The photo is clicked on a view built fresh for row 0, so this checks the click handler
        // the adapter attaches to that view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.friend_photo).performClick();
        Intent it = shadowOf(tab).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(first, it.getStringExtra(JsonConstant.KEY_AFID));
    }

    /** Shake: a shake finds a stranger who opens in the profile; Back stops the shake listener. */
    @Test
    public void shakeFindsSomeoneAndBackStopsListening() {
        String me = TestAccounts.register("Ada", (byte) 1, "Nigeria", "Lagos", "Ikeja");
        TestAccounts.register("Bola", (byte) 0, "Nigeria", "Lagos", "Ikeja");
        main(me);
        // The controller stops after start so an accelerometer can be added to the shadow sensor
        // manager before resume.
        ActivityController<ShakeFragmentActivity> c = Robolectric.buildActivity(ShakeFragmentActivity.class).create().start();
        ShakeFragmentActivity host = c.get();
        SensorManager sm = (SensorManager) host.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        // resume() comes after the sensor is added, so the sensor is already present when the
        // activity resumes; the next check expects the fragment to be listening.
        c.resume().visible();
        ShakeFrag frag = (ShakeFrag) host.getSupportFragmentManager().findFragmentById(R.id.slidingmenu_content);
        assertTrue(shadowOf(sm).hasListener(frag));

        // One reading is sent to every registered listener: 20 on x, 0 on y and 9.8 on z.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 20f, 0f, 9.8f }).build());
        idle();
        assertEquals(View.VISIBLE, frag.getView().findViewById(R.id.shake_result).getVisibility());
        frag.getView().findViewById(R.id.shake_result).performClick();
        Intent it = shadowOf(host).getNextStartedActivity();
        String found = it.getStringExtra(JsonConstant.KEY_AFID);
        // The second account was registered before the shake, so the match found can be someone
        // other than the user.
        assertFalse(me.equals(found));
        assertEquals(ProfileActivity.class.getName(), it.getComponent().getClassName());

        // Back is sent straight to onKeyDown; afterwards the fragment must no longer be a listener
        // and the activity must be finishing.
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(shadowOf(sm).hasListener(frag));
        assertTrue(host.isFinishing());
    }

    /** Left row "Broadcast": the broadcasts sent in my city are listed by sender; one opens their profile (from K_PROFILE). */
    @Test
    public void broadcastRowListsPeopleInMyCityAndOpensTheirProfile() {
        // The nanoTime suffix makes the city unique, so only this test's two accounts share it and
        // the list cannot pick up broadcasts from other runs.
        String city = "Town" + System.nanoTime();
        String me = TestAccounts.register("Ada", (byte) 1, "Nigeria", "Lagos", city);
        String bola = TestAccounts.register("Bola", (byte) 0, "Nigeria", "Lagos", city);
        as(bola);
        // The broadcast is sent as the second account before the first one loads, so it already
        // exists when the list is fetched.
        core().AfHttpBcSend("Hello Lagos", "", new java.util.ArrayList<String>(), 6.6, 3.3, null, null);
        MainTab tab = main(me);
        Fragment f = row(tab, 3);
        assertTrue(f instanceof BroadcastFragment);
        // idle() comes after the fragment is shown because the broadcast list loads
        // asynchronously.
        idle();
        ListView list = (ListView) f.getView().findViewById(R.id.screens_list);
        int pos = position(list, "Bola");
        list.performItemClick(null, pos, pos);
        Intent it = shadowOf(tab).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(bola, it.getStringExtra(JsonConstant.KEY_AFID));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, it).setup().get();
        assertEquals("Bola", text(profile, R.id.profile_text_name));
    }

    /** Home tiles: Backup, Settings and the "not verified" banner open their screens; Shake and People tiles switch the content. */
    @Test
    public void homeTilesOpenTheirScreens() {
        String me = TestAccounts.register("Ada", (byte) 1, "Nigeria", "Lagos", "Ikeja");
        MainTab tab = main(me);
        ((ViewGroup) tab.findViewById(R.id.vf2)).getChildAt(1).performClick();
        // Each tile is the child at a fixed index inside its container; each check reads the next
        // started activity, so tiles are checked one at a time in this order.
        assertEquals(BackupActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        ((ViewGroup) tab.findViewById(R.id.vf3)).getChildAt(1).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        // The user registered without a phone, so the not-verified banner is shown; its button
        // opens My account.
        tab.findViewById(R.id.btn_ok).performClick();
        assertEquals(MyAccountActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

        ((ViewGroup) tab.findViewById(R.id.vf4)).getChildAt(0).performClick();
        idle();
        assertTrue(content(tab) instanceof ShakeFrag);
        // row 0 puts the home content back in the pane before the next tile is tapped, because the
        // shake tile replaced it.
        row(tab, 0);
        ((ViewGroup) tab.findViewById(R.id.vf1)).getChildAt(0).performClick();
        idle();
        assertTrue(content(tab) instanceof PeopleYouMayKnowOneFragment);
    }

    /** Settings lead to My account, which shows the bound phone; its rows open the account info for the phone or the e-mail. */
    @Test
    public void settingsLeadToMyAccountAndItsRows() {
        String me = registerPhone("Ada");
        main(me);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_my_account).performClick();
        Intent it = shadowOf(settings).getNextStartedActivity();
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class, it).setup().get();
        // The expected phone is read from the cached profile, so the check does not depend on how
        // registerPhone built the number.
        String phone = CacheManager.getInstance().getMyProfile().phone;
        assertEquals(phone, text(account, R.id.my_account_phone));
        account.findViewById(R.id.my_account_phone_row).performClick();
        it = shadowOf(account).getNextStartedActivity();
        // getByteExtra falls back to 0 when the extra is missing, so a missing type fails against
        // the expected constant.
        assertEquals(MyAccountInfoActivity.TYPE_PHONE_VIEW, it.getByteExtra(MyAccountInfoActivity.PARAM_TYPE, (byte) 0));
        assertEquals(phone, it.getStringExtra(MyAccountInfoActivity.PARAM_INFO));
        account.findViewById(R.id.my_account_email_row).performClick();
        it = shadowOf(account).getNextStartedActivity();
        // The account was registered with a phone only, so the e-mail row is expected to report an
        // unlinked e-mail.
        assertEquals(MyAccountInfoActivity.TYPE_EMAIL_UNLINKED, it.getByteExtra(MyAccountInfoActivity.PARAM_TYPE, (byte) 0));
    }

    /** Tab screens and the status service: the tab screens are declared; the service starts with the loaded account and stops when the session goes back to login. */
    @Test
    public void tabScreensDeclaredAndStatusServiceFollowsTheSession() {
        PalmchatApp app = PalmchatApp.getApplication();
        for (Class<?> c : new Class<?>[] { TabHomeActivity.class, TabChatActivity.class, TabBroadcastActivity.class, TabExploreActivity.class }) {
            // resolveActivity returns null for an activity the manifest does not declare; the
            // class's simple name is the failure message.
            assertNotNull(c.getSimpleName(), app.getPackageManager().resolveActivity(new Intent(app, c), 0));
        }
        String me = TestAccounts.register("Ada", (byte) 1, "Nigeria", "Lagos", "Ikeja");
        MainTab tab = main(me);
        // Loading the account through main() is expected to start the status service.
        assertEquals(AppStatusService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A session without a password is incomplete: the contacts pane sends the user back to login.
        PalmchatApp.setIsLoadAccount(false);
        CacheManager.getInstance().getMyProfile().password = null;
        // The new MainTab is built from the old screen's Intent, after the account flag and
        // password were cleared.
        MainTab again = Robolectric.buildActivity(MainTab.class, tab.getIntent()).setup().get();
        idle();
        assertEquals(AppStatusService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** Group head: the group's members are listed; another member opens that member's profile, I open nothing. */
    @Test
    public void editGroupListsMembersAndOpensTheirProfile() {
        String me = TestAccounts.register("Ada", (byte) 1, "Nigeria", "Lagos", "Ikeja");
        String bola = TestAccounts.register("Bola", (byte) 0, "Nigeria", "Lagos", "Ikeja");
        main(me);
        AfGrpProfileInfo g = new AfGrpProfileInfo();
        g.afid = "g" + System.nanoTime();
        g.name = "Book club";
        g.members.add(member(me, "Ada"));
        g.members.add(member(bola, "Bola"));
        CacheManager.getInstance().getGrpCacheSortList((byte) 3).saveOrUpdate(g, true, true);
        // The extras give the screen the page it was opened from plus the group's id and name; the
        // group was saved to the cache above, before this screen reads it.
        Intent it = new Intent().putExtra("come_page", "multichat_page").putExtra("room_id", g.afid).putExtra("room_name", g.name);
        EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class, it).setup().get();
        assertEquals("Book club", text(edit, R.id.edit_group_name));
        ListView list = (ListView) edit.findViewById(R.id.screens_list);
        int mine = position(list, "Ada");
        list.performItemClick(null, mine, mine);
        // Tapping the user's own row must start nothing, so the queue of started activities stays
        // empty.
        assertNull(shadowOf(edit).getNextStartedActivity());
        int pos = position(list, "Bola");
        list.performItemClick(null, pos, pos);
        Intent profile = shadowOf(edit).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bola, profile.getStringExtra(JsonConstant.KEY_AFID));
    }

    /** A friend's profile offers the chat instead of a request; my own profile offers neither. MyProfileActivity shows me and Back finishes. */
    @Test
    public void profileOffersChatToFriendsAndNothingToMe() {
        String me = TestAccounts.register("Ada", (byte) 1, "Nigeria", "Lagos", "Ikeja");
        String bola = TestAccounts.register("Bola", (byte) 0, "Nigeria", "Lagos", "Ikeja");
        befriend(me, bola);
        main(me);
        ProfileActivity friend = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra(JsonConstant.KEY_AFID, bola)).setup().get();
        idle();
        // Because the two are friends, the profile hides the request button and offers the chat
        // instead.
        assertEquals(View.GONE, friend.findViewById(R.id.profile_add_friend).getVisibility());
        friend.findViewById(R.id.profile_send_message).performClick();
        Intent chat = shadowOf(friend).getNextStartedActivity();
        assertEquals(Chatting.class.getName(), chat.getComponent().getClassName());
        assertEquals(bola, chat.getStringExtra(JsonConstant.KEY_FROM_UUID));

        ProfileActivity mine = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra(JsonConstant.KEY_AFID, me)).setup().get();
        idle();
        // On the user's own profile both buttons are hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.profile_add_friend).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.profile_send_message).getVisibility());

        MyProfileActivity my = Robolectric.buildActivity(MyProfileActivity.class, new Intent().putExtra(JsonConstant.KEY_AFID, me)).setup().get();
        idle();
        my.findViewById(R.id.back_button).performClick();
        assertTrue(my.isFinishing());
    }

    /** Gated rows: without a Facebook sign-in the Facebook row keeps the home content; without a bound phone the invite row asks to bind one. */
    @Test
    public void gatedRowsKeepHomeWithoutFacebookOrBoundPhone() {
        String me = TestAccounts.register("Ada", (byte) 1, "Nigeria", "Lagos", "Ikeja");
        MainTab tab = main(me);
        // Row 14 is gated: without the sign-in, tapping it leaves the home fragment in the content
        // pane.
        assertTrue(row(tab, 14) instanceof MainFragment);
        assertTrue(row(tab, 13) instanceof MainFragment);
        // Row 13 also keeps home, but it shows a dialog; its right button leads to binding a
        // phone.
        ShadowDialog.getLatestDialog().findViewById(R.id.app_dialog_right).performClick();
        Intent it = shadowOf(tab).getNextStartedActivity();
        assertEquals(MyAccountInfoActivity.class.getName(), it.getComponent().getClassName());
        // The account info screen is opened with a byte extra "state" equal to 1.
        assertEquals(1, it.getByteExtra("state", (byte) 0));
    }

    // ------------------------------------------------------------------ helpers

    /** Phone contacts for the invite list: one person, and the rows a test adds. */
    public static class Contacts extends ContentProvider {
        /**
         * Rows a test adds are kept in this instance and returned after the fixed row on every
         * query, in the order they were added.
         */
        final List<Object[]> more = new ArrayList<Object[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection as its columns. Each row holds two values,
            // a name then a number, so MatrixCursor.addRow throws IllegalArgumentException if the
            // projection does not have exactly two columns.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] { "Kemi", "+2348011112222" });
            // The uri, selection, arguments and sort order are ignored, so every query returns the
            // same rows.
            for (Object[] row : more) c.addRow(row);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static AfPalmchat core() {
        // Every helper reaches the core through this field, so as() affects all later core calls
        // until the next as() or main().
        return PalmchatApp.getApplication().mAfCorePalmchat;
    }

    /** Logs in on LoginActivity and opens the main screen it starts, as in a fresh app process (no account loaded yet). */
    private static MainTab main(String afid) {
        // TestAccounts.login supplies the Intent MainTab starts with. idle() runs after setup so
        // the screen is returned only once work posted during startup has been run.
        MainTab tab = Robolectric.buildActivity(MainTab.class, TestAccounts.login(afid)).setup().get();
        idle();
        return tab;
    }

    /** Core requests as another device signed in with afid would make them. */
    private static void as(String afid) {
        // Only the login info is changed; the cache and any open screen keep the account main()
        // loaded.
        AfLoginInfo l = new AfLoginInfo();
        l.afid = afid;
        l.password = TestAccounts.PASSWORD;
        core().AfSetLoginInfo(l);
    }

    /**
     * Each account sends the friend operation for the other, first as a and then as b, and a
     * single idle() then lets both requests finish.
     */
    private static void befriend(String a, String b) {
        as(a);
        core().AfHttpFriendOpr("all", b, (byte) 1, (byte) 1, (byte) 0, null, null, null);
        as(b);
        core().AfHttpFriendOpr("all", a, (byte) 1, (byte) 1, (byte) 0, null, null, null);
        idle();
    }

    /** An account registered with a checked phone number (bound phone). */
    private static String registerPhone(String name) {
        // The default phone gets the same nanoTime-based form as in the invite tests, so each call
        // registers a new number.
        return registerPhone(name, "80" + (System.nanoTime() % 100000000L));
    }

    private static String registerPhone(String name, String phone) {
        // A registration random code is requested for the phone before registering, with the same
        // country code "234" used for the registration.
        core().AfHttpGetRegRandom(phone, "234", 1, null, null);
        AfRegInfoParam p = new AfRegInfoParam();
        p.phone_or_email = phone;
        p.cc = "234";
        p.password = TestAccounts.PASSWORD;
        p.name = name;
        p.sex = 1;
        p.birth = "1990-01-05";
        p.country = "Nigeria";
        p.region = "Lagos";
        p.city = "Ikeja";
        // A one-element array carries the listener's result out of the anonymous class, whose
        // captured locals must be effectively final.
        final Object[] out = new Object[1];
        core().AfHttpRegister(p, 7, null, new com.core.listener.AfHttpResultListener() {
            @Override
            public void AfOnResult(int h, int flag, int code, int http, Object result, Object data) {
                out[0] = result;
            }
        });
        idle();
        // Registration completes asynchronously; if no result arrives by the time idle() returns,
        // this assertion fails the test. The result is then cast to the new account's id.
        assertNotNull(out[0]);
        return (String) out[0];
    }

    private static AfGrpProfileInfo.AfGrpProfileItemInfo member(String afid, String name) {
        AfGrpProfileInfo.AfGrpProfileItemInfo m = new AfGrpProfileInfo.AfGrpProfileItemInfo();
        m.afid = afid;
        m.name = name;
        return m;
    }

    /** Taps row n of the left menu; returns the fragment then in the content pane. */
    private static Fragment row(MainTab tab, int n) {
        // Child n of group 0 is packed into a position and turned into its flat list position,
        // which is the index performItemClick expects.
        ExpandableListView list = (ExpandableListView) tab.findViewById(R.id.home_expandable_listview);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, n)), 0);
        idle();
        // The fragment is read only after idle(), so the one returned is whatever the tap left in
        // the pane.
        return content(tab);
    }

    private static Fragment content(MainTab tab) {
        // Pending fragment transactions are run first; otherwise a commit queued by a tap would
        // not be applied yet and the previous fragment would be returned.
        tab.getSupportFragmentManager().executePendingTransactions();
        return tab.getSupportFragmentManager().findFragmentById(R.id.slidingmenu_content);
    }

    /** The list position whose row shows the text. */
    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh with no recycled view, so the text read is the one the
            // adapter binds for that position.
            View v = list.getAdapter().getView(i, null, list);
            // Rows without an android.R.id.text1 view are skipped rather than failing the cast.
            if (v.findViewById(android.R.id.text1) != null
                    && text.equals(((TextView) v.findViewById(android.R.id.text1)).getText().toString())) {
                return i;
            }
        }
        // Throwing AssertionError fails the test with the missing text instead of returning an
        // invalid position.
        throw new AssertionError("no row " + text);
    }

    /** Taps cell n of the MenuDialog that shows; returns the dialog. */
    private static Dialog pickMenu(int n) {
        // The dialog opened most recently is used, so the menu button must be tapped just before
        // this call.
        Dialog d = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) d.findViewById(R.id.menu_grid);
        // The cell's view is built by the grid's adapter, and n is passed as both position and id.
        grid.performItemClick(grid.getAdapter().getView(n, null, grid), n, n);
        return d;
    }

    private static String text(Activity a, int id) {
        // The view must be a TextView; its text is returned as a String so it can be compared with
        // equals.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
