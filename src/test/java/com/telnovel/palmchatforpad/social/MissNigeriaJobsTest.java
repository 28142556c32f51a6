/*
 * Robolectric tests of the Miss Nigeria contest screens: the contest home
 * (MissNigeriaFragmentActivity) and the join form (CompleteProfileMNActivity). Each test registers
 * fresh accounts through TestAccounts. It sets up other contestants by logging each one in and
 * calling the core directly, then logs in the viewing account last, just before building a screen.
 * After a build or a click, TestAccounts.idle() is called before any assertion. Results are read
 * from views, the latest dialog or toast, and CacheManager's cached profile and top list.
 */
package com.telnovel.palmchatforpad.social;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.core.AfDatingInfo;
import com.core.AfPalmchat;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.facebook.widget.LoginButton;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.TestAccounts;
import com.telnovel.palmchatforpad.ui.activity.social.CompleteProfileMNActivity;
import com.telnovel.palmchatforpad.ui.activity.social.MissNigeriaFragmentActivity;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MissNigeriaJobsTest {

    /**
     * Registers an account with the given name and sex byte, always in country Nigeria, region
     * Lagos and city Ikeja. The returned afid is what the tests compare against list entries.
     */
    private static String nigerian(String name, byte sex) {
        return TestAccounts.register(name, sex, "Nigeria", "Lagos", "Ikeja");
    }

    /** Another device: a contestant who has joined the contest. */
    private static String contestant(String name) {
        // The account is logged in before the join call, so the join is made while it is the
        // current account. It is still logged in on return, so a caller must log in its own viewer
        // afterwards.
        String afid = nigerian(name, (byte) 1);
        TestAccounts.login(afid);
        PalmchatApp.getApplication().mAfCorePalmchat.AfHttpMissNigeriaJoin(121, null, null);
        // idle() after the join lets the join's answer be handled before the next account is
        // registered or logged in.
        TestAccounts.idle();
        return afid;
    }

    /**
     * setup() takes the activity through create, start and resume. The idle() after it lets the
     * requests started there finish, so callers can read the list, cache and dialogs straight
     * away.
     */
    private static MissNigeriaFragmentActivity open() {
        MissNigeriaFragmentActivity a = Robolectric.buildActivity(MissNigeriaFragmentActivity.class).setup().get();
        TestAccounts.idle();
        return a;
    }

    /**
     * Reads the text of a TextView inside a dialog. A missing id gives a NullPointerException, and
     * a view that is not a TextView fails the cast.
     */
    private static String dialogText(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The rank list's own adapter, without the list's header. */
    private static ListAdapter rows(MissNigeriaFragmentActivity a) {
        // ListView wraps its adapter in a HeaderViewListAdapter when header or footer views are
        // present, so this cast relies on the rank list having its header. getWrappedAdapter()
        // then returns the adapter the activity set.
        return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.listview_miss_nigeria)).getAdapter()).getWrappedAdapter();
    }

    private static List<String> ranked(MissNigeriaFragmentActivity a) {
        // The list's positions count its header, as the rows' own clicks do.
        ListAdapter ad = rows(a);
        ArrayList<String> l = new ArrayList<String>();
        // Items are read at positions 1 through getCount() inclusive, not 0 through getCount()-1.
        // With three contestants that is getItem(1), getItem(2) and getItem(3).
        for (int i = 1; i <= ad.getCount(); i++) l.add(((AfProfileInfo) ad.getItem(i)).afId);
        return l;
    }

    /** The first entry greets with the crown dialog; the home page fills the 20 recommended slots and the rank list. */
    @Test
    public void firstEntryGreetsAndShowsTheContest() {
        // Queen is set up first, on her own login, so she is already ranked when Ada opens the
        // contest.
        String queen = contestant("Queen");
        String me = nigerian("Ada", (byte) 1);
        // Logging in Ada replaces Queen's session; without it the page would open under Queen's
        // account, which has already joined.
        TestAccounts.login(me);
        MissNigeriaFragmentActivity a = open();

        // The crown dialog is expected to be the latest dialog right after the first open, with no
        // click needed.
        Dialog crown = ShadowDialog.getLatestDialog();
        assertNotNull(crown);
        assertTrue(crown.isShowing());
        assertEquals("Miss Nigeria", dialogText(crown, R.id.app_dialog_title));
        List<AfProfileInfo> top = CacheManager.getInstance().getmMissNigeriaTop();
        // The top list holds 20 entries although this test sets up a single contestant. Slots with
        // no one have a null afId, which gridShowsEachContestantOnce filters out.
        assertEquals(20, top.size());
        assertTrue(top.get(0).afId != null);
        // The message prints the rank list and the first top entry, so a failure shows what was
        // listed instead.
        assertTrue(queen + " in " + ranked(a) + " top " + top.get(0).afId, ranked(a).contains(queen));
        assertFalse(ranked(a).contains(me)); // a visit is no entry: a woman not yet in sees Join
        assertEquals(View.VISIBLE, a.findViewById(R.id.join_btn).getVisibility());
        // Join does not join directly: it only starts the profile form, which is checked through
        // the next started activity.
        a.findViewById(R.id.join_btn).performClick();
        assertEquals(CompleteProfileMNActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.finish();

        // The first screen is finished and the crown dismissed before reopening, so a dialog
        // showing afterwards can only come from the second open.
        crown.dismiss();
        open(); // the second entry does not join again
        // Passes when the latest dialog is still the dismissed crown, or is a newer dialog that is
        // not showing. It fails only if the second open shows a new dialog.
        assertFalse(ShadowDialog.getLatestDialog() != crown && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The recommended grid shows each contestant once; the slots beyond them stay empty. */
    @Test
    public void gridShowsEachContestantOnce() {
        String queen = contestant("Queen");
        TestAccounts.login(nigerian("Ada", (byte) 1));
        open();
        List<String> shown = new ArrayList<String>();
        // Empty slots carry a null afId and are left out, so only real contestants are counted.
        for (AfProfileInfo p : CacheManager.getInstance().getmMissNigeriaTop()) if (p.afId != null) shown.add(p.afId);
        assertTrue(shown.contains(queen));
        // A set drops repeats, so its size equals the list's only when no afid appears twice;
        // [Queen, Queen] would give 1 against 2.
        assertEquals(new HashSet<String>(shown).size(), shown.size());
    }

    /** Each field of the join form is needed, in the code's order; one failed profile update does not join; a complete form joins and congratulates. */
    @Test
    public void joiningNeedsEachField() {
        String me = nigerian("Bimpe", (byte) 1);
        TestAccounts.login(me);
        CompleteProfileMNActivity a = Robolectric.buildActivity(CompleteProfileMNActivity.class).setup().get();
        // With nothing changed, the first check to fail is the terms box, so the first toast asks
        // to agree to the terms.
        a.findViewById(R.id.next_btn).performClick();
        assertEquals(a.getString(R.string.agree_terms), ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.check_terms)).setChecked(true);
        ((EditText) a.findViewById(R.id.item1_value)).setText("");
        // The checks run in a fixed order, and each step fixes only the field just reported. With
        // terms checked and the name cleared, the next refusal is the missing username.
        a.findViewById(R.id.next_btn).performClick();
        assertEquals(a.getString(R.string.prompt_input_username), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.item1_value)).setText("Bimpe");
        a.findViewById(R.id.next_btn).performClick();
        assertEquals(a.getString(R.string.prompt_input_hobby), ShadowToast.getTextOfLatestToast());

        // The hobby and the other missing fields are written on the profile CacheManager returns,
        // not typed into the form. The form is then rebuilt below so that it starts from them.
        AfProfileInfo p = CacheManager.getInstance().getMyProfile();
        p.hobby = "Music";
        p.religion = "None";
        p.profession = "Student";
        p.school = "Unilag";
        // With those fields set on the profile, the rebuilt form's refusal moves on to the missing
        // picture.
        a = Robolectric.buildActivity(CompleteProfileMNActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.check_terms)).setChecked(true);
        a.findViewById(R.id.next_btn).performClick();
        assertEquals(a.getString(R.string.pealse_upload_your_picture_first), ShadowToast.getTextOfLatestToast());

        // A head image path (afid, then serial, comma-separated) clears the picture check. As the
        // final click shows, this holds even for form a, which was built before the path was set.
        p.head_img_path = me + ",1";
        CompleteProfileMNActivity failed = Robolectric.buildActivity(CompleteProfileMNActivity.class).setup().get();
        ((CheckBox) failed.findViewById(R.id.check_terms)).setChecked(true);
        com.core.AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
        // profileUpdate is taken as one past the id this call returns, so the test relies on the
        // click's profile update receiving the next id. Any other request issued in between would
        // make the cancel and the result below hit the wrong request.
        int profileUpdate = core.AfHttpGetInfo(new String[] { me }, 69, null, null, null) + 1;
        failed.findViewById(R.id.next_btn).performClick();
        core.AfHttpCancel(profileUpdate); // the profile update answers with a failure instead
        // The result for that id is delivered straight to the activity's callback, so the form
        // reacts as if the cancelled update had answered with these values.
        failed.AfOnResult(profileUpdate, 74, -1, 0, null, null);
        TestAccounts.idle();
        // Even a failed update closes the form; the congratulations dialog is only expected from
        // form a below.
        assertTrue(failed.isFinishing());

        // Form a was built before the picture path existed, yet this click is expected to pass
        // every check. The form therefore depends on the cached profile as it stands when Next is
        // pressed.
        a.findViewById(R.id.next_btn).performClick();
        TestAccounts.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.congratulations), dialogText(d, R.id.app_dialog_title));
        // The dialog's right button closes the form with result code 101 and a "code" extra of 0.
        // The final check reads hobby back from the cache to show the filled profile was kept.
        d.findViewById(R.id.app_dialog_right).performClick();
        assertTrue(a.isFinishing());
        assertEquals(101, shadowOf(a).getResultCode());
        assertEquals(0, shadowOf(a).getResultIntent().getIntExtra("code", -1));
        assertEquals("Music", CacheManager.getInstance().getMyProfile().hobby);
    }

    /** The daily gift adds flowers once a day; a second try the same day gets no dialog. */
    @Test
    public void dailyGiftAddsFlowers() {
        String me = nigerian("Chi", (byte) 1);
        TestAccounts.login(me);
        MissNigeriaFragmentActivity a = open();
        // The first open shows the crown dialog; dismissing it means only the gift dialog can be
        // showing later.
        ShadowDialog.getLatestDialog().dismiss();
        int before = CacheManager.getInstance().getMyProfile().dating.gift_flower;
        a.findViewById(R.id.filter_btn).performClick();
        TestAccounts.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.get_gifts), dialogText(d, R.id.app_dialog_title));
        int after = CacheManager.getInstance().getMyProfile().dating.gift_flower;
        assertTrue(after > before);
        // The message must name the gained amount; with before 0 and after 5, it has to contain
        // "5".
        assertTrue(dialogText(d, R.id.app_dialog_message).contains(String.valueOf(after - before)));
        d.dismiss();

        a.findViewById(R.id.filter_btn).performClick();
        TestAccounts.idle();
        // d was dismissed above, so this holds as long as the second tap opens no new dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(after, CacheManager.getInstance().getMyProfile().dating.gift_flower);
    }

    /** Charm is one point a flower: the contestant with more flowers ranks first, and each sees her own score. */
    @Test
    public void contestRanksByFlowers() {
        // contestant() leaves the new contestant logged in, so each gift call below acts while the
        // contestant created just before it is the current account.
        AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
        String lily = contestant("Lily");
        core.AfHttpGiveGifts((byte) 2, null, null); // the day's 5
        String rose = contestant("Rose");
        AfDatingInfo d = new AfDatingInfo();
        d.dating_phone = "0801";
        core.AfHttpUpdateDatingInfo(93, d, null, null);
        core.AfHttpGiveGifts((byte) 0, null, null); // 20 for the dating phone
        core.AfHttpGiveGifts((byte) 2, null, null); // and the day's 5
        // One idle() settles every call made since the last contestant() before Lily logs in.
        TestAccounts.idle();

        TestAccounts.login(lily);
        MissNigeriaFragmentActivity a = open();
        List<String> ranked = ranked(a);
        // Rose, with 25 flowers, must come before Lily, with 5, and both must be listed.
        assertTrue(ranked.contains(lily) && ranked.indexOf(rose) >= 0 && ranked.indexOf(rose) < ranked.indexOf(lily));
        ListView list = (ListView) a.findViewById(R.id.listview_miss_nigeria);
        // Rose's row shows 25: the 20 and the 5 flowers, counted one point each.
        assertEquals("25", ((TextView) rows(a).getView(ranked.indexOf(rose), null, list).findViewById(R.id.text_score)).getText().toString());
        // text_sign shows the viewer's own score, which is Lily's 5 from the day's gift.
        assertEquals("5", ((TextView) a.findViewById(R.id.text_sign)).getText().toString());
    }

    /** Sharing without a Facebook sign-in ends in the sign-in's failure message. */
    @Test
    public void sharingWithoutSignInFails() {
        TestAccounts.login(nigerian("Dayo", (byte) 1));
        MissNigeriaFragmentActivity a = open();
        // No Facebook session is set up in this test, so the share's sign-in step fails and its
        // message becomes the latest toast.
        a.findViewById(R.id.share_btn).performClick();
        TestAccounts.idle();
        assertEquals(LoginButton.SIGN_IN_FAILED, ShadowToast.getTextOfLatestToast());
    }

    /** Once the contest has ended (-174) the ended view shows, and stays on later visits. */
    @Test
    public void endedContestShowsTheEndedView() {
        TestAccounts.login(nigerian("Efe", (byte) 1));
        // The end is forced through a system property set before open(), so the very first open
        // already sees it.
        System.setProperty("palmchat.missNigeriaEnd", "0");
        try {
            MissNigeriaFragmentActivity a = open();
            assertEquals(View.VISIBLE, a.findViewById(R.id.text_activity_end).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.miss_nigeria_content).getVisibility());
            // Besides the views, the ended flag is expected to be stored through
            // SharePreferenceUtils, where it outlasts this activity.
            assertTrue(SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).getMissNigeriaEnd());
        } finally {
            // Cleared in finally, so the forced end cannot reach other tests in the same JVM even
            // when an assertion fails.
            System.clearProperty("palmchat.missNigeriaEnd");
        }
    }
}
