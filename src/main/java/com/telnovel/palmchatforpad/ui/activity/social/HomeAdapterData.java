package com.telnovel.palmchatforpad.ui.activity.social;

import com.core.AfResponseComm.AfChapterInfo;
import com.core.AfResponseComm.AfPeopleInfo;

/**
 * One row of HomeListAdapter: a person or a broadcast chapter.
 */
public class HomeAdapterData {
	public AfPeopleInfo mAfPeopleInfo;
	public AfChapterInfo mAfChapterInfo;
}
