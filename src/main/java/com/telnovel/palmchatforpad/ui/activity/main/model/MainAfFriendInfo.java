package com.telnovel.palmchatforpad.ui.activity.main.model;

import com.core.AfFriendInfo;
import com.core.AfGrpProfileInfo;
import com.core.AfMessageInfo;

/**
 * One entry of the chat list (cache list 4) or of the notifications (cache list 5): the last
 * message and the friend or the group it belongs to.
 */
public class MainAfFriendInfo {
	public AfFriendInfo afFriendInfo;
	public AfGrpProfileInfo afGrpInfo;
	public AfMessageInfo afMsgInfo;
}
