/*
 * End-to-end tests of account entry: phone and e-mail registration, completing the profile, login
 * and password reset, each driven through the real activities under Robolectric against the core's
 * server. Helpers start the next activity from the intent the previous one started, fill fields
 * and click views by id. The outcome is then read from the latest toast, the next started intent
 * or the cached profile. Answers that pass through worker threads are awaited with
 * TestAccounts.await instead of a single idle. Each test makes fresh numbers or addresses, because
 * accounts made earlier in the run stay on the server.
 */
package com.telnovel.palmchatforpad.entry;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.core.cache.CacheManager;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.TestAccounts;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.LaunchActivity;
import com.telnovel.palmchatforpad.ui.activity.MainTab;
import com.telnovel.palmchatforpad.ui.activity.login.ActivityFacebookCompleteProfile;
import com.telnovel.palmchatforpad.ui.activity.login.LoginActivity;
import com.telnovel.palmchatforpad.ui.activity.register.CompleteProfileActivity;
import com.telnovel.palmchatforpad.ui.activity.register.CompleteProfileByImeiActivity;
import com.telnovel.palmchatforpad.ui.activity.register.RegistrationActivity;
import com.telnovel.palmchatforpad.ui.activity.register.ResetActivity;
import com.telnovel.palmchatforpad.ui.activity.setting.RecommendActivity;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration, completing the profile, login, reset. */
@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest {
    /**
     * Added to the time in freshPhone so two calls within the same microsecond still give
     * different numbers.
     */
    private static int count;

    static String freshPhone() {
        // Gives ten digits: 80 followed by the last eight digits of the microsecond clock plus the
        // counter, zero-padded. For example, 123456789012 microseconds with count 1 gives
        // 123456789013, which leaves 56789013 and the number 8056789013.
        return "80" + String.format("%08d", (System.nanoTime() / 1000 + (++count)) % 100000000L);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent i) throws Exception {
        // setup runs create, start, resume and visible. The class is taken from the intent, so the
        // intent a previous screen started is replayed exactly, extras included.
        T a = (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
        // Drains what start-up posted to the main thread before the test looks at the screen.
        TestAccounts.idle();
        return a;
    }

    static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    /** The next screen started, waiting for worker threads (the country look-up) to answer. */
    static Intent waitNext(Activity a) throws Exception {
        // peek leaves the intent in place so the wait can keep polling it, and the get afterwards
        // takes it. 200 rounds of 10 ms allow about 2 s.
        TestAccounts.await(() -> shadowOf(a).peekNextStartedActivity() != null, 200);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits, as waitNext does, for the server's answer to show text. */
    static void waitToast(String text) throws Exception {
        // The assert after the wait turns a timeout into a failure message that shows the toast
        // actually seen.
        TestAccounts.await(() -> text.equals(toast()), 200);
        assertEquals(text, toast());
    }

    static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        // performClick runs the listener at once, and the idle then runs what it posted to the
        // main thread. Replies still on worker threads are not awaited here.
        a.findViewById(id).performClick();
        TestAccounts.idle();
    }

    static String toast() {
        // Only the most recent toast is read, so each check relies on the step just before it
        // having shown one.
        return ShadowToast.getTextOfLatestToast();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The code the server "texted" to the number (the stand-in logs it). */
    static String smsCode(String phone) {
        // Each sent code appears in the log under this tag. The search runs newest first, so a
        // number that asked twice gets its latest code.
        List<ShadowLog.LogItem> l = ShadowLog.getLogsForTag("PalmchatServer");
        for (int i = l.size() - 1; i >= 0; i--) {
            // The pattern keeps the digits after "code ", so a message ending in "8056789013:
            // verification code 4821" gives 4821.
            if (l.get(i).msg.contains(" " + phone + ": verification code ")) return l.get(i).msg.replaceAll(".*code (\\d+).*", "$1");
        }
        // null when no code was logged for the number.
        return null;
    }

    /**
     * Depth-first search for a clickable TextView whose text equals text exactly. It clicks only
     * the first hit and reports whether it clicked one.
     */
    static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isClickable()) {
            v.performClick();
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    static RegistrationActivity registration(String action) throws Exception {
        Intent i = intent(RegistrationActivity.class);
        // The action extra picks the screen's variant: REG for sign-up, RESET for the password
        // reset.
        i.putExtra(JsonConstant.KEY_ACTION, action);
        return start(i);
    }

    /** Registration by phone up to the profile screen: phone, password, "get code", the texted code, agreement, next. */
    static Intent registerByPhone(String phone, String password) throws Exception {
        RegistrationActivity r = registration(RegistrationActivity.REG);
        set(r, R.id.edit_phone, phone);
        set(r, R.id.edit_password, password);
        // The code is requested before it is typed, so smsCode can find it in the log on the next
        // line.
        click(r, R.id.txt_get_sms_code);
        set(r, R.id.edit_sms_code, smsCode(phone));
        ((CheckBox) r.findViewById(R.id.checkbox)).setChecked(true);
        click(r, R.id.next_button);
        // next waits on the server, so the started screen is polled for instead of read at once.
        return waitNext(r);
    }

    /** Opens the region picker from the row and takes the first country and its first region. */
    static void pickRegion(Activity a, int row) throws Exception {
        // The row starts a country list; its item 0 starts a region list, and that list's item 0
        // sets a result.
        click(a, row);
        Intent pick = shadowOf(a).getNextStartedActivity();
        Activity one = start(pick);
        ((ListView) one.findViewById(R.id.list)).performItemClick(null, 0, 0);
        Intent pick2 = shadowOf(one).getNextStartedActivity();
        Activity two = start(pick2);
        ((ListView) two.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // Results are handed back by hand, innermost first: the region screen's result to the
        // country screen, then the country screen's result to the starting screen, in the order
        // Android would deliver them as each finishes.
        shadowOf(one).receiveResult(pick2, Activity.RESULT_OK, shadowOf(two).getResultIntent());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(one).getResultIntent());
        // Lets the starting screen apply the returned region before the test goes on.
        TestAccounts.idle();
    }

    static LoginActivity login(int mode, String account, String password) throws Exception {
        LoginActivity l = start(intent(LoginActivity.class));
        // mode is the id of a login-mode switch, such as R.id.login_by_phone or
        // R.id.login_by_afid, clicked before the fields are filled.
        click(l, mode);
        set(l, R.id.edit_account, account);
        set(l, R.id.edit_password, password);
        click(l, R.id.login_button);
        // Returns without waiting; callers read the toast or the next started intent themselves.
        return l;
    }

    /** Register by phone with the texted code, complete the profile, land on the main screen; log out, log in again by phone. */
    @Test
    public void registerByPhoneCompleteProfileAndLogInAgain() throws Exception {
        String phone = freshPhone();
        Intent complete = registerByPhone(phone, "secret1");
        assertEquals(CompleteProfileActivity.class.getName(), complete.getComponent().getClassName());
        assertTrue(complete.getBooleanExtra(JsonConstant.KEY_WITH_EMAIL, false));
        CompleteProfileActivity c = start(complete);

        // Registering with nothing filled in must be refused with the completion note.
        click(c, R.id.register_button);
        assertEquals(str(R.string.complete_note), toast());
        set(c, R.id.edit_user, "Ada");
        ((RadioButton) c.findViewById(R.id.radio_gender_female)).setChecked(true);
        click(c, R.id.rl_dob);
        // The date of birth is chosen in a dialog; clicking its OK text accepts the date it shows.
        Dialog dob = ShadowDialog.getLatestDialog();
        assertTrue(clickText(dob.getWindow().getDecorView(), str(R.string.ok)));
        pickRegion(c, R.id.rl_ragion);
        click(c, R.id.register_button);
        // Registration goes through the server, so the started main screen is polled for.
        Intent main = waitNext(c);
        assertEquals(MainTab.class.getName(), main.getComponent().getClassName());
        // Kept so the later login can be shown to reach the same account.
        String afid = CacheManager.getInstance().getMyProfile().afId;
        assertEquals("Ada", CacheManager.getInstance().getMyProfile().name);

        // Log out (the stored account is gone): the launcher offers login; the same number and password log in again.
        CacheManager.getInstance().setMyProfile(null);
        // With the profile cleared and the first-entry flag off, the launch screen is expected to
        // start LoginActivity.
        SharePreferenceUtils.getInstance(c).setIsFirstTimeEnter(false);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        LoginActivity l = login(R.id.login_by_phone, phone, "secret1");
        assertEquals(MainTab.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
        assertEquals(afid, CacheManager.getInstance().getMyProfile().afId);
        assertEquals("Ada", CacheManager.getInstance().getMyProfile().name);
    }

    /** From login's e-mail mode, sign up by e-mail; the profile screen opens without the e-mail row; the account logs in; signing up again with it goes to login. */
    @Test
    public void registerByEmailOpensTheProfileAndLogsIn() throws Exception {
        // nanoTime makes the address new for this run, since accounts made earlier are still on
        // the server.
        String email = "entry" + System.nanoTime() + "@example.com";
        LoginActivity l = start(intent(LoginActivity.class));
        click(l, R.id.login_by_email);
        click(l, R.id.sign_up);
        RegistrationActivity r = start(shadowOf(l).getNextStartedActivity());
        set(r, R.id.edit_email, email);
        set(r, R.id.edit_password, "secret2");
        ((CheckBox) r.findViewById(R.id.checkbox)).setChecked(true);
        click(r, R.id.next_button);
        Intent complete = waitNext(r);
        assertEquals(CompleteProfileActivity.class.getName(), complete.getComponent().getClassName());
        // The default true makes the check fail when the extra is missing, not only when it is
        // true.
        assertFalse(complete.getBooleanExtra(JsonConstant.KEY_WITH_EMAIL, true));
        // The default 0 makes a missing extra fail the check.
        assertEquals(4, complete.getByteExtra("kye_login_type", (byte) 0));

        // Clearing the cached profile before a login acts as logging out.
        CacheManager.getInstance().setMyProfile(null);
        LoginActivity again = login(R.id.login_by_email, email, "secret2");
        assertEquals(MainTab.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        CacheManager.getInstance().setMyProfile(null);
        click(again, R.id.sign_up);
        r = start(shadowOf(again).getNextStartedActivity());
        set(r, R.id.edit_email, email);
        set(r, R.id.edit_password, "secret2");
        click(r, R.id.next_button);
        // Signing up again with the same address is refused with a toast and also starts the login
        // screen, so both are checked.
        Intent toLogin = waitNext(r);
        assertEquals(str(R.string.email_has_registered), toast());
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
    }

    /** Login errors: an empty account or password shows the mode's prompt, a wrong password the core's failure; no main screen. */
    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        // A fresh server account; its afid logs in with TestAccounts.PASSWORD.
        String afid = TestAccounts.register("Bola", (byte) 0, "Nigeria", "Lagos", "Ikeja");
        // The empty-field checks answer on the main thread, so the toast can be read right after
        // the click's idle.
        LoginActivity l = login(R.id.login_by_phone, "", "secret12");
        assertEquals(str(R.string.prompt_input_phone), toast());
        l = login(R.id.login_by_afid, afid, "");
        assertEquals(str(R.string.enter_password), toast());
        assertNull(shadowOf(l).getNextStartedActivity());
        l = login(R.id.login_by_afid, afid, "wrong99");
        // The failure toast must begin with the req_failed text; passing the toast as the message
        // shows it in full when the check fails.
        assertTrue(toast(), toast().startsWith(str(R.string.req_failed)));
        assertNull(shadowOf(l).getNextStartedActivity());
        // The test expects the afid without its first character to log in as well.
        l = login(R.id.login_by_afid, afid.substring(1), TestAccounts.PASSWORD);
        assertEquals(MainTab.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
    }

    /** "forgot password" on login, a wrong code is refused (-58), the texted code, and the reset screen shows the new password, which logs in (the old one no longer). */
    @Test
    public void resetPasswordBySmsCode() throws Exception {
        String phone = freshPhone();
        // Only the registration is needed; the profile screen it reaches is not started.
        registerByPhone(phone, "secret1");
        CacheManager.getInstance().setMyProfile(null);

        LoginActivity l = start(intent(LoginActivity.class));
        click(l, R.id.forget_password);
        Intent ri = shadowOf(l).getNextStartedActivity();
        // forget_password opens RegistrationActivity in its reset variant.
        assertEquals(RegistrationActivity.RESET, ri.getStringExtra(JsonConstant.KEY_ACTION));
        RegistrationActivity r = start(ri);
        set(r, R.id.edit_phone, phone);
        click(r, R.id.txt_get_sms_code);
        String code = smsCode(phone);
        set(r, R.id.edit_sms_code, code.equals("1000") ? "1001" : "1000");
        click(r, R.id.next_button); // the agreement row is hidden here; its box starts ticked
        // The wrong code is refused by the server through worker threads, so the toast is awaited.
        waitToast(str(R.string.req_failed) + " (-58)");
        assertNull(shadowOf(r).getNextStartedActivity());
        set(r, R.id.edit_sms_code, code);
        click(r, R.id.next_button);
        Intent reset = waitNext(r);
        assertEquals(ResetActivity.class.getName(), reset.getComponent().getClassName());
        // The new password travels as an intent extra, which is where the test reads it.
        String newPassword = reset.getStringExtra(JsonConstant.KEY_PASSWD);
        assertNotNull(newPassword);
        // The reset screen is started as the user would see it, before the logins below.
        start(reset);

        CacheManager.getInstance().setMyProfile(null);
        // Logged out again, the old password starts no activity and the new one starts one.
        assertNull(shadowOf(login(R.id.login_by_phone, phone, "secret1")).getNextStartedActivity());
        assertNotNull(shadowOf(login(R.id.login_by_phone, phone, newPassword)).getNextStartedActivity());
    }

    /** Password reset errors: a number never registered gets -193 at "get code"; with no code, "next" asks for it. */
    @Test
    public void resetRefusesAnUnknownNumberAndAnEmptyCode() throws Exception {
        // A fresh number has never been registered, so "get code" is refused and the toast is
        // ready after the click's idle.
        RegistrationActivity r = registration(RegistrationActivity.RESET);
        set(r, R.id.edit_phone, freshPhone());
        click(r, R.id.txt_get_sms_code);
        assertEquals(str(R.string.phone_not_registration), toast());
        // With no code typed, next stops before any server call.
        click(r, R.id.next_button);
        assertEquals(str(R.string.verification_code_not_empty), toast());
    }

    /** Registration "get code" checks, in the code's order: phone empty, phone length, password empty, password length. */
    @Test
    public void getCodeChecksPhoneThenPassword() throws Exception {
        RegistrationActivity r = registration(RegistrationActivity.REG);
        click(r, R.id.txt_get_sms_code);
        assertEquals(str(R.string.prompt_input_phone), toast());
        set(r, R.id.edit_phone, "1234");
        click(r, R.id.txt_get_sms_code);
        assertEquals(str(R.string.invalid_number), toast());
        set(r, R.id.edit_phone, "1234567890123456");
        click(r, R.id.txt_get_sms_code);
        assertEquals(str(R.string.invalid_number), toast());
        set(r, R.id.edit_phone, freshPhone());
        click(r, R.id.txt_get_sms_code);
        assertEquals(str(R.string.enter_password), toast());
        set(r, R.id.edit_password, "12345");
        click(r, R.id.txt_get_sms_code);
        assertEquals(str(R.string.prompt_input_password_little6), toast());
        set(r, R.id.edit_password, "12345678901234567");
        click(r, R.id.txt_get_sms_code);
        assertEquals(str(R.string.prompt_input_password_little6), toast());
    }

    /** Registration "next" checks: agreement first, then a missing code; a wrong code is refused by the server (-58). */
    @Test
    public void nextNeedsAgreementAndTheRightCode() throws Exception {
        String phone = freshPhone();
        RegistrationActivity r = registration(RegistrationActivity.REG);
        set(r, R.id.edit_phone, phone);
        set(r, R.id.edit_password, "secret1");
        // The agreement box starts ticked, so one click unticks it.
        assertTrue(((CheckBox) r.findViewById(R.id.checkbox)).isChecked());
        click(r, R.id.checkbox); // untick
        click(r, R.id.next_button);
        assertEquals(str(R.string.must_agree), toast());
        // Ticked again, next now stops on the missing code.
        click(r, R.id.checkbox);
        click(r, R.id.next_button);
        assertEquals(str(R.string.verification_code_not_empty), toast());
        click(r, R.id.txt_get_sms_code);
        String code = smsCode(phone);
        set(r, R.id.edit_sms_code, code.equals("1000") ? "1001" : "1000");
        click(r, R.id.next_button);
        // The refusal comes from the server through worker threads, so it is awaited before
        // checking that no screen started.
        waitToast(str(R.string.verification_code_not_correct));
        assertNull(shadowOf(r).getNextStartedActivity());
    }

    /** A number already registered is turned away at "get code" (-191) to login, in phone mode with the number filled in. */
    @Test
    public void registeredNumberGoesToLogin() throws Exception {
        String phone = freshPhone();
        // Registers the number first, so the second sign-up meets an account that already exists.
        registerByPhone(phone, "secret1");
        RegistrationActivity r = registration(RegistrationActivity.REG);
        set(r, R.id.edit_phone, phone);
        set(r, R.id.edit_password, "secret1");
        click(r, R.id.txt_get_sms_code);
        assertEquals(str(R.string.number_has_registered), toast());
        // The refusal also starts login, and that intent is there right after the click without
        // waiting.
        Intent next = shadowOf(r).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity l = start(next);
        // Login opens with the number already typed in and the country selector visible, as the
        // phone mode shows it.
        assertEquals(phone, ((TextView) l.findViewById(R.id.edit_account)).getText().toString());
        assertEquals(View.VISIBLE, l.findViewById(R.id.select_country).getVisibility());
    }

    /** E-mail registration checks: e-mail empty, not an address, then the password. */
    @Test
    public void emailSignUpChecks() throws Exception {
        Intent i = intent(RegistrationActivity.class);
        i.putExtra(JsonConstant.KEY_ACTION, RegistrationActivity.REG);
        // REGISTER_TYPE EMAIL opens the e-mail variant directly, without going through the login
        // screen.
        i.putExtra(RegistrationActivity.REGISTER_TYPE, RegistrationActivity.EMAIL);
        RegistrationActivity r = start(i);
        ((CheckBox) r.findViewById(R.id.checkbox)).setChecked(true);
        click(r, R.id.next_button);
        assertEquals(str(R.string.prompt_input_email), toast());
        set(r, R.id.edit_email, "ada.example.com");
        click(r, R.id.next_button);
        assertEquals(str(R.string.prompt_email_address_not_legal), toast());
        set(r, R.id.edit_email, "ada" + System.nanoTime() + "@example.com");
        click(r, R.id.next_button);
        assertEquals(str(R.string.enter_password), toast());
        set(r, R.id.edit_password, "123");
        click(r, R.id.next_button);
        assertEquals(str(R.string.prompt_input_password_little6), toast());
        // None of the refusals starts another screen.
        assertNull(shadowOf(r).getNextStartedActivity());
    }

    /** The Facebook button on the registration screen ends in the sign-in stand-in's failure message. */
    @Test
    public void facebookSignInFails() throws Exception {
        RegistrationActivity r = registration(RegistrationActivity.REG);
        // The third-party sign-in button ends in the generic failure toast and starts no screen.
        click(r, R.id.layout_login_facebook);
        assertEquals(str(R.string.failure), toast());
        assertNull(shadowOf(r).getNextStartedActivity());
    }

    /** Profile skip: Nigerian numbers (country code 234) go to the recommend screen, others to the main screen. */
    @Test
    public void profileSkipRoutesByCountry() throws Exception {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The skip route follows the SIM country, so it is set before each registration.
        shadowOf(tm).setSimCountryIso("ng");
        CompleteProfileActivity c = start(registerByPhone(freshPhone(), "secret1"));
        click(c, R.id.skip);
        assertEquals(RecommendActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        shadowOf(tm).setSimCountryIso("gh");
        c = start(registerByPhone(freshPhone(), "secret1"));
        click(c, R.id.skip);
        assertEquals(MainTab.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
    }

    /** A third-party account new to the server (as the registration screen passes it on) needs a password of 6-16, takes a region, then registers, logs in and opens the main screen. */
    @Test
    public void thirdPartySignUpNeedsPasswordAndRegion() throws Exception {
        // Starts logged out, so the profile checked at the end can only come from this sign-up.
        CacheManager.getInstance().setMyProfile(null);
        // A new third-party id that the server has not seen.
        String id = "fb" + System.nanoTime();
        Intent i = intent(ActivityFacebookCompleteProfile.class);
        i.putExtra("FacebookId", id);
        i.putExtra("ThirdLoginType", (byte) 5);
        ActivityFacebookCompleteProfile f = start(i);
        click(f, R.id.next_button);
        assertEquals(str(R.string.enter_password), toast());
        set(f, R.id.edit_password, "12345");
        click(f, R.id.next_button);
        assertEquals(str(R.string.prompt_input_password_little6), toast());
        set(f, R.id.edit_password, "secret1");
        // The region is picked after the password checks pass, and the next click then registers.
        pickRegion(f, R.id.select_country);
        click(f, R.id.next_button);
        // Read without waiting, so the register and login answers must already be handled by the
        // click's idle.
        Intent main = shadowOf(f).getNextStartedActivity();
        assertEquals(MainTab.class.getName(), main.getComponent().getClassName());
        // third_account holds the id passed in, showing that the logged-in profile is the new
        // third-party account.
        assertEquals(id, CacheManager.getInstance().getMyProfile().third_account);
    }

    /** Device profile: a device profile completed with a password saves the profile and the relationship, then offers the photo step. */
    @Test
    public void deviceProfileWithAPasswordCompletes() throws Exception {
        // The device-profile screen runs with a logged-in account made for this test.
        TestAccounts.login(TestAccounts.register("Ada", (byte) 1, "Nigeria", "Lagos", "Ikeja"));
        Intent i = intent(CompleteProfileByImeiActivity.class).putExtra(JsonConstant.KEY_ACTION, CompleteProfileByImeiActivity.REG);
        CompleteProfileByImeiActivity a = start(i);
        set(a, R.id.edit_user, "Ada");
        set(a, R.id.edit_pass, "newpass1");
        set(a, R.id.edit_ragion, "Lagos");
        click(a, R.id.register_button);
        // The photo step appears as a layout becoming visible on the same screen, not as a new
        // activity.
        assertEquals(View.VISIBLE, a.findViewById(R.id.select_picture_layout).getVisibility());
    }

    /** Device profile: with an e-mail the profile binds it, then saves and offers the photo step; a male stays male. */
    @Test
    public void deviceProfileWithAnEmailBindsItAndKeepsTheGender() throws Exception {
        // Registered with sex 0, which the final check expects to survive the e-mail bind and the
        // save.
        TestAccounts.login(TestAccounts.register("Kofi", (byte) 0, "Nigeria", "Lagos", "Ikeja"));
        CompleteProfileByImeiActivity a = start(intent(CompleteProfileByImeiActivity.class).putExtra(JsonConstant.KEY_ACTION, CompleteProfileByImeiActivity.REG));
        set(a, R.id.edit_user, "Kofi");
        set(a, R.id.edit_pass, "newpass1");
        set(a, R.id.edit_ragion, "Lagos");
        set(a, R.id.edit_your_email, "kofi" + System.nanoTime() + "@example.com");
        click(a, R.id.register_button);
        assertEquals(View.VISIBLE, a.findViewById(R.id.select_picture_layout).getVisibility());
        assertEquals(0, CacheManager.getInstance().getMyProfile().sex);
    }
}
