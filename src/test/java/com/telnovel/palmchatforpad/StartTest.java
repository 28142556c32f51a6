package com.telnovel.palmchatforpad;

import android.content.Intent;

import com.telnovel.palmchatforpad.ui.activity.LaunchActivity;
import com.telnovel.palmchatforpad.ui.activity.MainTab;
import com.telnovel.palmchatforpad.ui.activity.guide.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A2: the first run goes from the launcher to the guide. */
    @Test
    public void firstRunOpensTheGuide() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The spine: a registered account logs in and the main screen opens with it. */
    @Test
    public void loginOpensTheMainScreen() {
        String afid = TestAccounts.register("Ada", (byte) 1, "Nigeria", "Lagos", "Ikeja");
        Intent main = TestAccounts.login(afid);
        assertEquals(MainTab.class.getName(), main.getComponent().getClassName());
        MainTab tab = Robolectric.buildActivity(MainTab.class, main).setup().get();
        TestAccounts.idle();
        assertEquals(afid, com.core.cache.CacheManager.getInstance().getMyProfile().afId);
        tab.finish();
    }
}
