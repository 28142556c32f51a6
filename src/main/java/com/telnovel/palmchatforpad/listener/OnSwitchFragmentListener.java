/*
 * Single no-argument callback, OnSwitchFragment, for implementers to react to.
 */
package com.telnovel.palmchatforpad.listener;

public interface OnSwitchFragmentListener {
   public void OnSwitchFragment();
}
