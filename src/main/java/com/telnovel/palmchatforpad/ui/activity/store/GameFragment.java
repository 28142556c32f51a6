/*
 * A BaseFragment subclass with only a default constructor and an empty click handler.
 */
package com.telnovel.palmchatforpad.ui.activity.store;

import android.view.View;

import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;

public class GameFragment extends BaseFragment {

    public GameFragment() {
        super();
    }

    @Override
    public void onClick(View v) {

    }

}
