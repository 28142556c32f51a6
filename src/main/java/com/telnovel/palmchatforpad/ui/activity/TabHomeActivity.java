/*
 * Tab screen that sets the tab_home layout in findViews and does no further setup in init.
 */
package com.telnovel.palmchatforpad.ui.activity;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;

public class TabHomeActivity extends BaseActivity {

    @Override
    public void findViews() {
        setContentView(R.layout.tab_home);
    }

    @Override
    public void init() {

    }

}
