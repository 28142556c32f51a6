package com.telnovel.palmchatforpad.entry;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.AfFriendInfo;
import com.core.AfLoginInfo;
import com.core.AfPalmchat;
import com.core.cache.CacheManager;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.TestAccounts;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.LaunchActivity;
import com.telnovel.palmchatforpad.ui.activity.MainTab;
import com.telnovel.palmchatforpad.ui.activity.TransitActivity;
import com.telnovel.palmchatforpad.ui.activity.chats.Chatting;
import com.telnovel.palmchatforpad.ui.activity.guide.DirectionalViewPager;
import com.telnovel.palmchatforpad.ui.activity.guide.GuideActivity;
import com.telnovel.palmchatforpad.ui.activity.guide.GuideFragment;
import com.telnovel.palmchatforpad.ui.activity.login.LoginActivity;
import com.telnovel.palmchatforpad.ui.activity.register.RegistrationActivity;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.telnovel.palmchatforpad.entry.EntryJobsTest.clickText;
import static com.telnovel.palmchatforpad.entry.EntryJobsTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run guide, its shortcut offer, and the "smsto:" entry. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {

    /** A fresh install: first run, no shortcut offered yet, no stored account (the app's statics outlive a test). */
    @Before
    public void freshInstall() {
        SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setIsFirstTimeEnter(true);
        SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setShortCutFlag(false);
        CacheManager.getInstance().setMyProfile(null);
    }

    private static GuideActivity guideFromLauncher() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        return EntryJobsTest.start(shadowOf(launch).getNextStartedActivity());
    }

    private static String dialogText(Dialog d) {
        return ((TextView) d.findViewById(R.id.app_dialog_message)).getText().toString();
    }

    /** The guide's sign-up opens registration (action REG) and ends the first run; its login opens login. */
    @Test
    public void guideSignUpAndLoginOpenTheirScreens() throws Exception {
        GuideActivity g = guideFromLauncher();
        g.findViewById(R.id.signup).performClick();
        Intent reg = shadowOf(g).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), reg.getComponent().getClassName());
        assertEquals(RegistrationActivity.REG, reg.getStringExtra(JsonConstant.KEY_ACTION));
        EntryJobsTest.start(reg);
        assertTrue(g.isFinishing());

        SharePreferenceUtils.getInstance(g).setIsFirstTimeEnter(true);
        g = guideFromLauncher();
        g.findViewById(R.id.login).performClick();
        Intent login = shadowOf(g).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        EntryJobsTest.start(login);
        // The guide is not shown again: the launcher routes to login.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }

    /** Five vertical pages; the arrow advances one page at a time and is hidden on the last. */
    @Test
    public void arrowPagesThroughTheGuide() throws Exception {
        GuideActivity g = guideFromLauncher();
        DirectionalViewPager pager = (DirectionalViewPager) g.findViewById(R.id.pager);
        // The guide's own arrow (each page has an arrow of its own with the same id).
        ViewGroup screen = (ViewGroup) pager.getParent();
        View arrow = screen.getChildAt(screen.indexOfChild(pager) + 1);
        assertEquals(R.id.direction, arrow.getId());
        assertEquals(5, pager.getAdapter().getCount());
        for (int page = 1; page <= 4; page++) {
            assertEquals(View.VISIBLE, arrow.getVisibility());
            arrow.performClick();
            TestAccounts.idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(View.GONE, arrow.getVisibility());
        pager.setCurrentItem(2);
        TestAccounts.idle();
        assertEquals(View.VISIBLE, arrow.getVisibility());
    }

    /** A recreated guide (a rotation) keeps its pages' pictures, and paging still reveals the next page's picture. */
    @Test
    public void recreatedGuideKeepsItsPages() throws Exception {
        GuideActivity g = Robolectric.buildActivity(GuideActivity.class).setup().recreate().get();
        ((DirectionalViewPager) g.findViewById(R.id.pager)).setCurrentItem(1);
        TestAccounts.idle();
        GuideFragment page = (GuideFragment) g.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        ImageView img = (ImageView) page.getView().findViewById(R.id.img);
        assertNotNull(img.getDrawable());
        assertEquals(View.VISIBLE, img.getVisibility());
    }

    /** The first guide offers a shortcut; OK sends the launcher's install broadcast for the launch screen; the offer is made once. */
    @Test
    public void shortcutOfferedOnce() throws Exception {
        guideFromLauncher();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.shortcut_content), dialogText(d));
        assertTrue(clickText(d.getWindow().getDecorView(), str(R.string.ok)));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals(str(R.string.app_name), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(LaunchActivity.class.getName(), target.getComponent().getClassName());

        ShadowDialog.reset();
        Robolectric.buildActivity(GuideActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static TransitActivity smsto(String number) throws Exception {
        Intent t = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        t.setClass(RuntimeEnvironment.getApplication(), TransitActivity.class);
        return EntryJobsTest.start(t);
    }

    /** An "smsto:" link routes as TransitActivity says: first run to the launcher, signed out to login, a friend's number to the chat, another number to a prompt whose OK opens the main screen. */
    @Test
    public void smstoLinkRoutes() throws Exception {
        TransitActivity t = smsto("8031234567");
        assertEquals(LaunchActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());

        SharePreferenceUtils.getInstance(t).setIsFirstTimeEnter(false);
        CacheManager.getInstance().setMyProfile(null);
        t = smsto("8031234567");
        assertEquals(LoginActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());

        String afid = TestAccounts.register("Ada", (byte) 1, "Nigeria", "Lagos", "Ikeja");
        TestAccounts.login(afid);
        t = smsto("8031234567");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.transit_hint_main), dialogText(d));
        assertTrue(clickText(d.getWindow().getDecorView(), str(R.string.ok)));
        Intent main = shadowOf(t).getNextStartedActivity();
        assertEquals(MainTab.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("is_login", false));

        // A friend's number (the friend list as the core loaded it) opens the chat with that friend.
        AfFriendInfo friend = new AfFriendInfo();
        friend.afId = TestAccounts.register("Bola", (byte) 0, "Nigeria", "Lagos", "Ikeja");
        friend.name = "Bola";
        friend.user_msisdn = "8037654321";
        CacheManager.getInstance().getFriendsCacheSortListEx((byte) 0).saveOrUpdate(friend, true, true);
        t = smsto("803%207654321");
        Intent chat = shadowOf(t).getNextStartedActivity();
        assertEquals(Chatting.class.getName(), chat.getComponent().getClassName());
        assertEquals(friend.afId, chat.getStringExtra(JsonConstant.KEY_FROM_UUID));
        CacheManager.getInstance().getFriendsCacheSortListEx((byte) 0).remove(friend, true, true);
    }

    /** afid adds other as a friend, from its own device. */
    private static void adds(String afid, String other) {
        AfPalmchat dev = new AfPalmchat(RuntimeEnvironment.getApplication());
        AfLoginInfo l = new AfLoginInfo();
        l.afid = afid;
        l.password = TestAccounts.PASSWORD;
        dev.AfSetLoginInfo(l);
        dev.AfHttpFriendOpr("all", other, (byte) 1, (byte) 1, (byte) 0, null, null, null);
        TestAccounts.idle();
    }

    /** The number of a friend, as the core loads the friends, opens the chat with that friend. */
    @Test
    public void smstoAFriendsNumberOpensTheChat() throws Exception {
        SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setIsFirstTimeEnter(false);
        String me = TestAccounts.register("Ada", (byte) 1, "Nigeria", "Lagos", "Ikeja");
        String bola = TestAccounts.register("Bola", (byte) 0, "Nigeria", "Lagos", "Ikeja");
        String phone = EntryJobsTest.freshPhone();
        PalmchatApp.getApplication().mAfCorePalmchat.AfHttpAccountOpr(6, phone, "234", bola, null, null, null, null);
        adds(me, bola);
        adds(bola, me);
        Robolectric.buildActivity(MainTab.class, TestAccounts.login(me)).setup();
        TestAccounts.idle();
        Intent chat = shadowOf(smsto(phone)).getNextStartedActivity();
        assertEquals(Chatting.class.getName(), chat.getComponent().getClassName());
        assertEquals(bola, chat.getStringExtra(JsonConstant.KEY_FROM_UUID));
    }
}
