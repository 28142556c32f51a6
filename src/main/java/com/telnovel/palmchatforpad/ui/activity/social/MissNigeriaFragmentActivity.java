/*
 * Hosts the Miss Nigeria screen: onCreate sets the sliding-menu content layout and places a newly
 * created MissNigeriaFragment in its container every time it runs.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.os.Bundle;

import com.telnovel.palmchatforpad.BaseFragmentActivity;
import com.telnovel.palmchatforpad.R;

public class MissNigeriaFragmentActivity extends BaseFragmentActivity {
    private MissNigeriaFragment mMissNigeriaFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slidingmenu_content);
        mMissNigeriaFragment = new MissNigeriaFragment();
        replaceFragment(R.id.slidingmenu_content, mMissNigeriaFragment);
    }

}
