package com.telnovel.palmchatforpad.entry;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.widget.TextView;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.TestAccounts;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.register.CompleteProfileActivity;
import com.telnovel.palmchatforpad.ui.activity.register.SignUpActivity;
import com.telnovel.palmchatforpad.ui.activity.register.SmsVarificationActivity;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.concurrent.TimeUnit;

import static com.telnovel.palmchatforpad.entry.EntryJobsTest.clickText;
import static com.telnovel.palmchatforpad.entry.EntryJobsTest.set;
import static com.telnovel.palmchatforpad.entry.EntryJobsTest.str;
import static com.telnovel.palmchatforpad.entry.EntryJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone sign-up by a self-sent SMS code, its send report and its arrival. */
@RunWith(RobolectricTestRunner.class)
public class SmsJobsTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** SignUpActivity as SmsVarificationActivity opens it after the automatic check (KEY_FLAG = verified). */
    private static SignUpActivity signUp(String phone, boolean verified) throws Exception {
        Intent i = new Intent(app(), SignUpActivity.class);
        i.putExtra(JsonConstant.KEY_COUNTRY_CODE, "+234");
        i.putExtra(JsonConstant.KEY_PHONE, phone);
        i.putExtra(JsonConstant.KEY_FLAG, verified);
        i.putExtra(JsonConstant.KEY_ACTION, "1");
        return EntryJobsTest.start(i);
    }

    /** "Resend": the dialog's resend asks the server for a code and texts it to the user's own number. */
    private static ShadowSmsManager.TextSmsParams resend(SignUpActivity s) {
        s.findViewById(R.id.resend_button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(clickText(d.getWindow().getDecorView(), str(R.string.resend_code)));
        TestAccounts.idle();
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /** The radio's report on a sent SMS: the PendingIntent's broadcast with the send result as its result code. */
    private static void report(PendingIntent pi, int resultCode) {
        app().sendOrderedBroadcast(shadowOf(pi).getSavedIntent(), null, null, null, resultCode, null, null);
        TestAccounts.idle();
    }

    /** An SMS arriving on the phone, as the system broadcasts it (ordered, "pdus" with one PDU). */
    private static void receive(String from, String body) {
        SmsMessage.SubmitPdu p = SmsMessage.getSubmitPdu(null, from, body, false);
        byte[] pdu = new byte[p.encodedMessage.length + 1]; // no service-centre address: length byte 0
        System.arraycopy(p.encodedMessage, 0, pdu, 1, p.encodedMessage.length);
        Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED");
        i.putExtra("pdus", new Object[] { pdu });
        i.putExtra("format", "3gpp");
        app().sendOrderedBroadcast(i, null);
        TestAccounts.idle();
    }

    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** Resend texts a code to my number; its "sent" report opens the SMS wait; the SMS arriving verifies; a password registers and opens the profile. */
    @Test
    public void selfSentCodeVerifiesAndRegisters() throws Exception {
        String phone = EntryJobsTest.freshPhone();
        SignUpActivity s = signUp(phone, false);
        ShadowSmsManager.TextSmsParams sms = resend(s);
        assertEquals("+234" + phone, sms.getDestinationAddress());
        assertTrue(sms.getText(), sms.getText().startsWith(str(R.string.recovery_verify).replace("{$targetSMSRandomCode}", "")));

        report(sms.getSentIntent(), Activity.RESULT_OK);
        Intent wait = shadowOf(s).getNextStartedActivity();
        assertEquals(SmsVarificationActivity.class.getName(), wait.getComponent().getClassName());
        assertEquals(sms.getText(), SharePreferenceUtils.getInstance(app()).getSendContent());
        SmsVarificationActivity v = EntryJobsTest.start(wait);

        receive(sms.getDestinationAddress(), sms.getText());
        assertTrue(PalmchatApp.recoveryVerify, PalmchatApp.recoveryVerify.contains(sms.getText()));
        wait(2);
        Intent next = shadowOf(v).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(JsonConstant.KEY_FLAG, false));

        SignUpActivity done = EntryJobsTest.start(next);
        set(done, R.id.edit_password, "secret1");
        done.findViewById(R.id.next_button).performClick();
        TestAccounts.idle();
        Intent complete = shadowOf(done).getNextStartedActivity();
        assertEquals(CompleteProfileActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals(phone, com.core.cache.CacheManager.getInstance().getMyProfile().phone);
    }

    /** A failed send report says "invalid number" and stays; with no SMS the wait ends after its countdown as a failure, and an SMS arriving later opens nothing more. */
    @Test
    public void failedSendAndNoSmsAreFailures() throws Exception {
        String phone = EntryJobsTest.freshPhone();
        SignUpActivity s = signUp(phone, false);
        ShadowSmsManager.TextSmsParams sms = resend(s);
        report(sms.getSentIntent(), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals(str(R.string.invalid_number), toast());
        assertNull(shadowOf(s).getNextStartedActivity());

        report(sms.getSentIntent(), Activity.RESULT_OK);
        SmsVarificationActivity v = EntryJobsTest.start(shadowOf(s).getNextStartedActivity());
        wait(9);
        assertNull(shadowOf(v).getNextStartedActivity());
        wait(2);
        Intent next = shadowOf(v).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra(JsonConstant.KEY_FLAG, true));

        receive(sms.getDestinationAddress(), sms.getText());
        wait(2);
        assertNull(shadowOf(v).getNextStartedActivity());
    }

    /** Phone sign-up checks when the automatic check failed: password, then the typed code, which must be the one texted. */
    @Test
    public void typedCodeMustMatchTheTextedOne() throws Exception {
        String phone = EntryJobsTest.freshPhone();
        SignUpActivity first = signUp(phone, false);
        ShadowSmsManager.TextSmsParams sms = resend(first);
        report(sms.getSentIntent(), Activity.RESULT_OK);
        String code = sms.getText().replaceAll("\\D", "");

        SignUpActivity s = signUp(phone, false);
        s.findViewById(R.id.next_button).performClick();
        assertEquals(str(R.string.enter_password), toast());
        set(s, R.id.edit_password, "secret1");
        s.findViewById(R.id.next_button).performClick();
        assertEquals(str(R.string.verification_code_not_empty), toast());
        set(s, R.id.edit_code, code.equals("1000") ? "1001" : "1000");
        s.findViewById(R.id.next_button).performClick();
        assertEquals(str(R.string.verification_code_not_correct), toast());
        set(s, R.id.edit_code, code);
        s.findViewById(R.id.next_button).performClick();
        TestAccounts.idle();
        assertEquals(CompleteProfileActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertEquals(phone, ((TextView) s.findViewById(R.id.edit_phone)).getText().toString());
    }
}
