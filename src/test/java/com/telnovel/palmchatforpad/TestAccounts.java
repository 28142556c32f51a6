package com.telnovel.palmchatforpad;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.core.param.AfRegInfoParam;
import com.telnovel.palmchatforpad.ui.activity.login.LoginActivity;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test set-up shared by the job tests: accounts made on the core's server as another device would make them,
 * and a login through the app's own login screen. The server lives for the whole test JVM, so every account
 * gets a fresh e-mail address.
 */
public final class TestAccounts {
    public static final String PASSWORD = "secret12";
    private static int count;

    private TestAccounts() {
    }

    /** Registers an e-mail account with the given profile; returns its afid. */
    public static String register(String name, byte sex, String country, String region, String city) {
        AfRegInfoParam p = new AfRegInfoParam();
        p.phone_or_email = "user" + (++count) + "." + System.nanoTime() + "@example.com";
        p.password = PASSWORD;
        p.name = name;
        p.sex = sex;
        p.birth = "1990-01-05";
        p.country = country;
        p.region = region;
        p.city = city;
        final Object[] out = new Object[1];
        PalmchatApp.getApplication().mAfCorePalmchat.AfHttpRegister(p, 8, null, new AfHttpResultListener() {
            @Override
            public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
                out[0] = result;
            }
        });
        idle();
        assertNotNull("registered", out[0]);
        return (String) out[0];
    }

    /** Logs in with the Palm ID on LoginActivity; returns the intent it starts (MainTab). */
    public static Intent login(String afid) {
        // A new process starts with no account loaded and empty caches; the test JVM keeps the app's
        // statics between tests.
        PalmchatApp.setIsLoadAccount(false);
        CacheManager.getInstance().clearCache();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_account)).setText(afid);
        ((EditText) login.findViewById(R.id.edit_password)).setText(PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        idle();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull("login started the main screen", next);
        return next;
    }

    /** A condition a test waits for. */
    public interface Cond {
        boolean ok();
    }

    /** Runs the main thread until cond holds (work passes through worker threads), for up to about 3 s. */
    public static void await(Cond c) throws InterruptedException {
        await(c, 300);
    }

    /** The same, for up to tries rounds of 10 ms. */
    public static void await(Cond c, int tries) throws InterruptedException {
        for (int i = 0; i < tries && !c.ok(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    /** Runs what the main thread has queued (the core's answers among it). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
