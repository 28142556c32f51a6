// Stand-in for the Facebook Android SDK (com.facebook.widget.FriendPickerFragment): picks Facebook friends (none without a sign-in).
package com.facebook.widget;

public class FriendPickerFragment extends PickerFragment<Object> {
}
