/*
 * Tests for the account-security screens, each driving real activities under Robolectric and
 * checking the outcome in three places: the screen, the cached profile from CacheManager, and the
 * server's copy fetched by serverProfile. Every test starts by registering and logging in a fresh
 * account through newMe, so tests do not share an account. newPhone and unique nanoTime-based
 * addresses keep numbers and e-mails from colliding across tests. SMS codes are never typed by
 * hand: smsCodeFor scrapes them from the "PalmchatServer" log lines. The dialog helpers act on
 * whichever dialog was shown last, so steps must run in the order the screens raise their dialogs.
 * TestAccounts.idle() follows each click that sends a request.
 */
package com.telnovel.palmchatforpad.profile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.TestAccounts;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.register.SmsVarificationActivity;
import com.telnovel.palmchatforpad.ui.activity.setting.ChangePhoneActivity;
import com.telnovel.palmchatforpad.ui.activity.setting.MyAccountActivity;
import com.telnovel.palmchatforpad.ui.activity.setting.MyAccountInfoActivity;
import com.telnovel.palmchatforpad.ui.activity.setting.MyAccountInfoBindPhoneFailureActivity;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
import com.telnovel.palmchatforpad.util.accountcenter.SleepyAccountAuthenticatorActivity;
import com.telnovel.palmchatforpad.util.accountcenter.db.AccountDB;
import com.telnovel.palmchatforpad.util.accountcenter.db.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bind a phone with the SMS code, link and change an e-mail, view and change the phone, retry binding, the system account. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityJobsTest {

    /**
     * Registers a new user with fixed profile fields and logs in as that user, so the screens
     * under test see it as the current account; returns its afid for server lookups.
     */
    private static String newMe() {
        String afid = TestAccounts.register("Sam", (byte) 0, "Nigeria", "Lagos", "Ikeja");
        TestAccounts.login(afid);
        return afid;
    }

    /**
     * Shared counter across all tests in the class; it is bumped on every newPhone call so two
     * numbers made within the same nanosecond window still differ.
     */
    private static int phones;

    /** A fresh number that does not start with the device's country digits ("1" under the test locale). */
    private static String newPhone() {
        // The result is "8", then the counter, then the last eight digits of nanoTime. For
        // example, with phones becoming 1 and a nanoTime ending in 89012345, the number is
        // "8189012345". Its length grows by one once the counter reaches 10.
        String t = String.valueOf(System.nanoTime());
        return "8" + (++phones) + t.substring(t.length() - 8);
    }

    private static String smsCodeFor(String phone) {
        String code = null;
        // Scans every log line under the "PalmchatServer" tag rather than only the newest one.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PalmchatServer");
        for (ShadowLog.LogItem item : logs) {
            // Matches the number framed by a space and ": verification code ", so a number that
            // merely contains this one as a suffix does not match. The loop keeps going, so the
            // last code sent to that number wins.
            if (item.msg.contains(" " + phone + ": verification code ")) {
                // Takes the text after the last space as the code. For example, "... 8189012345:
                // verification code 4821" gives "4821".
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            }
        }
        // Fails the test here with the number in the message if no matching log line was found,
        // instead of returning null to the caller.
        assertNotNull("SMS code sent to " + phone, code);
        return code;
    }

    private static AfProfileInfo serverProfile(String afid) {
        // A one-slot array lets the anonymous listener hand its result out, since it can only
        // capture final locals.
        final Object[] out = new Object[1];
        PalmchatApp.getApplication().mAfCorePalmchat.AfHttpGetInfo(new String[] { afid }, 69, null, null,
                new AfHttpResultListener() {
                    public void AfOnResult(int h, int flag, int code, int http, Object result, Object ud) {
                        out[0] = result;
                    }
                });
        // out[0] is read only after idle returns; if the listener has not run by then, the cast
        // below yields null.
        TestAccounts.idle();
        return (AfProfileInfo) out[0];
    }

    /** Opens MyAccountActivity and taps a row; returns the MyAccountInfoActivity it starts. */
    private static MyAccountInfoActivity openFromMyAccount(int row) {
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // The row id picks which info screen opens, for example the phone row or the e-mail row.
        account.findViewById(row).performClick();
        Intent it = shadowOf(account).getNextStartedActivity();
        // Fails at once if the row starts some other screen, rather than later on a missing view.
        assertEquals(MyAccountInfoActivity.class.getName(), it.getComponent().getClassName());
        // Builds the info screen from the very intent the account screen started, so its extras
        // decide which mode it shows.
        return Robolectric.buildActivity(MyAccountInfoActivity.class, it).setup().get();
    }

    private static Dialog dialog() {
        // Always the most recently shown dialog, so callers must read or confirm it before another
        // one appears.
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.app_dialog_message)).getText().toString();
    }

    private static void confirm() {
        // The right-hand button is the dialog's confirm action. The idle afterwards lets any
        // request it starts finish before the next assertion.
        dialog().findViewById(R.id.app_dialog_right).performClick();
        TestAccounts.idle();
    }

    /** Types the number, confirms it and asks for the code; returns the code the server sent. */
    private static String requestCode(Activity a, String phone) {
        ((EditText) a.findViewById(R.id.et_account_info)).setText(phone);
        // The first send asks to confirm the number in a dialog; confirming it is what requests
        // the code.
        a.findViewById(R.id.bt_send).performClick();
        confirm();
        // The verification-code panel becomes visible only after the request goes through; this
        // assertion guards that step before reading the code.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_verification).getVisibility());
        return smsCodeFor(phone);
    }

    private static void submitCode(Activity a, String code) {
        ((EditText) a.findViewById(R.id.edt_veri_code)).setText(code);
        // The same send button now submits the code, because the screen is in its verification
        // step.
        a.findViewById(R.id.bt_send).performClick();
        TestAccounts.idle();
    }

    /** From My account, the phone is bound with the code the server texted. */
    @Test
    public void bindPhoneWithSmsCode() {
        String afid = newMe();
        MyAccountInfoActivity a = openFromMyAccount(R.id.my_account_phone_row);
        String phone = newPhone();
        // Requests a code for the new number and submits it unchanged.
        submitCode(a, requestCode(a, phone));

        // The success dialog is checked before it is confirmed, because confirming it finishes the
        // activity.
        assertEquals(a.getString(R.string.verify_success), message(dialog()));
        assertTrue(CacheManager.getInstance().getMyProfile().is_bind_phone);
        assertEquals(phone, CacheManager.getInstance().getMyProfile().phone);
        assertEquals(phone, serverProfile(afid).phone);
        confirm();
        assertTrue(a.isFinishing());
    }

    /** Binding from the left menu's "bind" dialog ("state" 1): a wrong code shows the server's message and binds nothing. */
    @Test
    public void wrongSmsCodeShowsItsMessage() {
        String afid = newMe();
        Intent it = new Intent(PalmchatApp.getApplication(), MyAccountInfoActivity.class);
        // These extras reproduce what the left menu's bind dialog passes: state 1 plus the
        // device's country code with a leading "+" and its country name.
        it.putExtra("state", (byte) 1);
        it.putExtra("code", "+" + PalmchatApp.getOsInfo().getCountryCode());
        it.putExtra("name", PalmchatApp.getOsInfo().getCountry(PalmchatApp.getApplication()));
        MyAccountInfoActivity a = Robolectric.buildActivity(MyAccountInfoActivity.class, it).setup().get();
        String phone = newPhone();
        // Appending "9" makes the code one digit longer, so it can never equal the code that was
        // sent.
        submitCode(a, requestCode(a, phone) + "9");

        assertEquals(a.getString(R.string.sms_code_not_register_or_bind), message(dialog()));
        assertFalse(CacheManager.getInstance().getMyProfile().is_bind_phone);
        // Checks the server as well as the cache, so a local-only rollback is not enough to pass.
        assertFalse(serverProfile(afid).is_bind_phone);
        confirm(); // back to the number
        // Confirming the error dialog hides the code panel again, returning the screen to number
        // entry.
        assertEquals(View.GONE, a.findViewById(R.id.ll_verification).getVisibility());
    }

    /** From the e-mail row, an account without e-mail links one (mail sent, unverified view), then changes it. */
    @Test
    public void linkThenChangeEmail() {
        String afid = newMe();
        CacheManager.getInstance().getMyProfile().email = null; // as after a phone sign-up
        MyAccountInfoActivity a = openFromMyAccount(R.id.my_account_email_row);
        EditText field = (EditText) a.findViewById(R.id.et_account_info);
        String first = "link" + System.nanoTime() + "@example.com";
        field.setText(first);
        // Linking sends the request straight away, without a confirmation dialog, hence the idle
        // right after the click.
        a.findViewById(R.id.bt_send).performClick();
        TestAccounts.idle();
        // The dialog text must mention the address the mail was sent to.
        assertTrue(message(dialog()).contains(first));
        assertEquals(first, serverProfile(afid).email);
        confirm();
        // After confirming, the info screen switches to its bound view showing the linked address.
        assertEquals(first, ((TextView) a.findViewById(R.id.text_bind_number)).getText().toString());

        // The edit button reopens the input field on the same screen, and the same EditText is
        // reused.
        a.findViewById(R.id.bt_edit_email).performClick();
        String second = "new" + System.nanoTime() + "@example.com";
        field.setText(second);
        a.findViewById(R.id.bt_send).performClick();
        // No idle is needed here: on an existing address the screen first asks to confirm the
        // change, and only the confirm sends the request.
        assertEquals(a.getString(R.string.tips_changed_email), message(dialog()));
        confirm();
        assertTrue(message(dialog()).contains(second));
        assertEquals(second, serverProfile(afid).email);
        assertEquals(second, CacheManager.getInstance().getMyProfile().email);
        // The changed address is stored but marked unverified in the cache.
        assertFalse(CacheManager.getInstance().getMyProfile().is_bind_email);
        confirm();
        assertEquals(second, ((TextView) a.findViewById(R.id.text_bind_number)).getText().toString());
    }

    /** An address another account holds gets the screen's own message (code -69) and links nothing; a free one links. */
    @Test
    public void emailOfAnotherAccountIsRefused() {
        newMe();
        String taken = CacheManager.getInstance().getMyProfile().email; // the address that account signed up with
        // Logging in as a second new user makes the first user's address belong to another
        // account.
        String afid = newMe();
        CacheManager.getInstance().getMyProfile().email = null; // as after a phone sign-up
        MyAccountInfoActivity a = openFromMyAccount(R.id.my_account_email_row);
        EditText field = (EditText) a.findViewById(R.id.et_account_info);
        field.setText(taken);
        a.findViewById(R.id.bt_send).performClick();
        TestAccounts.idle();
        // A taken address is reported as a toast with the screen's own text, not as a dialog.
        assertEquals(a.getString(R.string.email_binded), ShadowToast.getTextOfLatestToast());
        // Compared ignoring case, so a differently cased copy of the taken address also counts as
        // wrongly linked.
        assertFalse(taken.equalsIgnoreCase(serverProfile(afid).email));

        String free = "free" + System.nanoTime() + "@example.com";
        field.setText(free);
        // The same screen stays usable after the refusal; a free address then links normally.
        a.findViewById(R.id.bt_send).performClick();
        TestAccounts.idle();
        assertTrue(message(dialog()).contains(free));
        assertEquals(free, serverProfile(afid).email);
    }

    /** E-mail change checks: an empty, malformed or unchanged address is refused before any request. */
    @Test
    public void emailChecksRefuseBadInput() {
        newMe();
        String old = CacheManager.getInstance().getMyProfile().email;
        MyAccountInfoActivity a = openFromMyAccount(R.id.my_account_email_row);
        a.findViewById(R.id.bt_edit_email).performClick();
        EditText field = (EditText) a.findViewById(R.id.et_account_info);
        // All three inputs are checked without idling, since each is refused locally before any
        // request is sent.
        field.setText("");
        a.findViewById(R.id.bt_send).performClick();
        assertEquals(a.getString(R.string.prompt_input_email), ShadowToast.getTextOfLatestToast());
        field.setText("not-an-address");
        a.findViewById(R.id.bt_send).performClick();
        assertEquals(a.getString(R.string.invalid_email_address), ShadowToast.getTextOfLatestToast());
        // Upper-casing the current address still counts as unchanged, so this comparison ignores
        // case.
        field.setText(old.toUpperCase());
        a.findViewById(R.id.bt_send).performClick();
        assertEquals(a.getString(R.string.same_email_address), ShadowToast.getTextOfLatestToast());
    }

    /** A bound phone is shown read-only and "change" leads through ChangePhoneActivity to the verify step. */
    @Test
    public void boundPhoneIsShownAndCanBeChanged() {
        String afid = newMe();
        String phone = newPhone();
        com.core.AfPalmchat core = PalmchatApp.getApplication().mAfCorePalmchat;
        // Gets a code and binds the number directly through the core calls, skipping the screens,
        // to set up an already bound account.
        core.AfHttpGetSMSCode(18, "1", phone, (byte) 2, null, null);
        TestAccounts.idle();
        core.AfHttpAccountOpr(25, phone, "1", afid, null, smsCodeFor(phone), null, null);
        TestAccounts.idle();
        // Logs in again so the cached profile picks up the bound phone before the screen reads it.
        TestAccounts.login(afid);

        MyAccountInfoActivity a = openFromMyAccount(R.id.my_account_phone_row);
        // The screen fills the number into the "XXXX" placeholder of the linked-phone text.
        assertEquals(a.getString(R.string.linked_phone).replace("XXXX", phone),
                ((TextView) a.findViewById(R.id.text_bind_number)).getText().toString());
        a.findViewById(R.id.bt_change).performClick();
        // The change screen is started for a result, so it is read from the for-result queue
        // rather than the plain one.
        Intent change = shadowOf(a).getNextStartedActivityForResult().intent;
        ChangePhoneActivity c = Robolectric.buildActivity(ChangePhoneActivity.class, change).setup().get();
        c.findViewById(R.id.bt_send).performClick();
        Intent verify = shadowOf(c).getNextStartedActivity();
        // The intent ChangePhoneActivity starts must carry the phone-verify type; 0 is the
        // fallback when the extra is missing.
        assertEquals(MyAccountInfoActivity.TYPE_PHONE_VERIFY,
                verify.getByteExtra(MyAccountInfoActivity.PARAM_TYPE, (byte) 0));
    }

    /** An auto-verified bind keeps its success dialog on screen; its OK goes back to the account screen. */
    @Test
    public void autoVerifiedBindShowsSuccessUntilConfirmed() {
        newMe();
        String phone = newPhone();
        PalmchatApp app = PalmchatApp.getApplication();
        // The expected SMS text is built by putting "5678" into the recovery-verify template. That
        // same text goes into preferences, the intent extra and the app, so all of them agree.
        String content = app.getString(R.string.recovery_verify).replace("{$targetSMSRandomCode}", "5678");
        SharePreferenceUtils.getInstance(app).setSendContent(content);
        Intent it = new Intent(app, SmsVarificationActivity.class);
        it.putExtra(JsonConstant.KEY_COUNTRY_CODE, "+234");
        it.putExtra(JsonConstant.KEY_PHONE, phone);
        it.putExtra("send_content", content);
        // Action "3" is the value this bind path passes to the verification screens.
        it.putExtra(JsonConstant.KEY_ACTION, "3");
        app.setRecoveryVerify(content);
        SmsVarificationActivity v = Robolectric.buildActivity(SmsVarificationActivity.class, it).setup().get();
        // The bind request started during setup completes in this idle.
        TestAccounts.idle();

        assertTrue(CacheManager.getInstance().getMyProfile().is_bind_phone);
        // A successful bind must not close the screen on its own; it waits for the dialog's
        // confirm.
        assertFalse(v.isFinishing());
        assertTrue(dialog().isShowing());
        assertEquals(v.getString(R.string.verify_success), message(dialog()));
        confirm();
        assertTrue(v.isFinishing());
        // Confirming both finishes this screen and starts the account info screen.
        assertEquals(MyAccountInfoActivity.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
    }

    /** After a failed auto-verification, only the code I was texted binds the number, in the country shown. */
    @Test
    public void bindAfterFailedAutoVerification() {
        String afid = newMe();
        String phone = newPhone();
        PalmchatApp app = PalmchatApp.getApplication();
        // The code the screen accepts comes from the stored SMS text, here with "4321" placed into
        // the template.
        SharePreferenceUtils.getInstance(app).setSendContent(app.getString(R.string.recovery_verify)
                .replace("{$targetSMSRandomCode}", "4321"));
        Intent it = new Intent(app, MyAccountInfoBindPhoneFailureActivity.class);
        it.putExtra(JsonConstant.KEY_COUNTRY_CODE, "+234");
        it.putExtra(JsonConstant.KEY_PHONE, phone);
        // The flag extra is false, matching the failed-auto-verification case this screen handles.
        it.putExtra(JsonConstant.KEY_FLAG, false);
        it.putExtra(JsonConstant.KEY_ACTION, "3");
        MyAccountInfoBindPhoneFailureActivity a = Robolectric.buildActivity(MyAccountInfoBindPhoneFailureActivity.class, it).setup().get();
        EditText code = (EditText) a.findViewById(R.id.edit_code);

        // "1111" differs from the stored "4321", so the screen must refuse it with a toast and
        // stay open.
        code.setText("1111");
        a.findViewById(R.id.next_button).performClick();
        assertEquals(a.getString(R.string.verification_code_not_correct), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        code.setText("4321");
        // The correct code sends the bind request; the idle lets it finish before the checks.
        a.findViewById(R.id.next_button).performClick();
        TestAccounts.idle();
        assertTrue(a.isFinishing());
        assertTrue(CacheManager.getInstance().getMyProfile().is_bind_phone);
        assertEquals(phone, serverProfile(afid).phone);
        // The country code reaches the server as "234", without the "+" given in the intent.
        assertEquals("234", serverProfile(afid).phone_cc);
    }

    /** The system account "Palm" is stored with my Palm ID and follows a changed e-mail. */
    @Test
    public void systemAccountIsStoredAndReadBack() {
        String afid = newMe();
        // Setting up the authenticator activity is what creates the "Palm" system account checked
        // below.
        Robolectric.buildActivity(SleepyAccountAuthenticatorActivity.class).setup();
        AccountManager am = AccountManager.get(PalmchatApp.getApplication());
        Account[] accounts = am.getAccountsByType(SleepyAccountAuthenticatorActivity.ACCOUNT_TYPE);
        // Exactly one account of this type must exist, so a duplicate registration would fail
        // here.
        assertEquals(1, accounts.length);
        assertEquals(SleepyAccountAuthenticatorActivity.ACCOUNT_NAME_PALM, accounts[0].name);
        assertEquals(afid, am.getUserData(accounts[0], SleepyAccountAuthenticatorActivity.KEY_PALM_ID));
        assertEquals(SleepyAccountAuthenticatorActivity.ACCOUNT_PASSWORD, am.getPassword(accounts[0]));

        // Changing one key through the app must update that key's user data on the existing
        // account.
        PalmchatApp.getApplication().changeAccountKeyValue(SleepyAccountAuthenticatorActivity.KEY_EMAIL, "x@example.com");
        assertEquals("x@example.com", am.getUserData(accounts[0], SleepyAccountAuthenticatorActivity.KEY_EMAIL));
    }

    /** The account database stores each value enciphered and reads it back plain, also after one key changes. */
    @Test
    public void accountDbRoundTrip() {
        AccountDB db = AccountDB.getInit();
        AccountInfo in = new AccountInfo();
        in.afid = "a12345";
        in.password = "secret";
        in.type = 2;
        in.gpsn = 7;
        in.email = "me@example.com";
        in.phone = "8030000000";
        in.cc = "234";
        // Saves every field of the account, then reads the afid back on its own through
        // selectPalmId.
        db.savePalmAccount(in);
        assertEquals("a12345", db.selectPalmId());

        // Only the e-mail key is rewritten; the full read below checks that the other fields
        // survive that update unchanged.
        db.updateByKey(AccountDB.KEY_EMAIL, "other@example.com");
        AccountInfo out = db.selecAfLoginInfoData();
        assertEquals("a12345", out.afid);
        assertEquals("secret", out.password);
        assertEquals(2, out.type);
        assertEquals(7, out.gpsn);
        assertEquals("8030000000", out.phone);
        assertEquals("other@example.com", out.email);
    }
}
