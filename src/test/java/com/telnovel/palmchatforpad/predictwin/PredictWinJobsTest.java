package com.telnovel.palmchatforpad.predictwin;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.TestAccounts;
import com.telnovel.palmchatforpad.ui.activity.predictwin.PredictWinTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PredictWinJobsTest {

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), PredictWinTab.class.getName());
    }

    private PredictWinTab open() {
        String afid = TestAccounts.register("Bola", (byte) 1, "Nigeria", "Lagos", "Ikeja");
        TestAccounts.login(afid);
        PredictWinTab tab = Robolectric.buildActivity(PredictWinTab.class, launcher()).setup().get();
        TestAccounts.idle();
        return tab;
    }

    @Test
    public void explore() {
        PredictWinTab tab = open();
        System.out.println("points title: " + ((TextView) tab.findViewById(R.id.tv_mypoints)).getText());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(10, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("dialog: " + ShadowDialog.getLatestDialog());
        System.out.println("points title: " + ((TextView) tab.findViewById(R.id.tv_mypoints)).getText());
        ListView list = (ListView) tab.findViewById(R.id.listview);
        System.out.println("list count " + list.getAdapter().getCount());
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
    }
}
