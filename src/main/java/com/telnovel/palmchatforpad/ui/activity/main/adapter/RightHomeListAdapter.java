/*
 * Feeds an expandable list with three groups. Each header comes from the map under key "g" in the
 * groups entry, and each group's rows come from childs at the same index. The setters replace a
 * group's child list or its count text but don't refresh; the caller then calls
 * notifyDataSetChanged, which here also invalidates the list view. getChildView resets each
 * recycled row, then bindGroup or bindFriend fills it and attaches the click that opens a chat, a
 * group, a profile or the own-profile callback. Friends must come in letter order, since a letter
 * header is drawn by comparing a row with the one above it.
 */
package com.telnovel.palmchatforpad.ui.activity.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.AfFriendInfo;
import com.core.AfGrpProfileInfo;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.chats.Chatting;
import com.telnovel.palmchatforpad.ui.activity.groupchat.GroupChatActivity;
import com.telnovel.palmchatforpad.ui.activity.invitefriends.ActivityPublicAccountDetails;
import com.telnovel.palmchatforpad.ui.activity.main.MainRightFragment;
import com.telnovel.palmchatforpad.ui.activity.main.cb.RefreshFriendListListener;
import com.telnovel.palmchatforpad.ui.activity.main.helper.HelpManager;
import com.telnovel.palmchatforpad.ui.activity.main.model.HomeGroupInfo;
import com.telnovel.palmchatforpad.ui.activity.profile.ProfileActivity;
import com.telnovel.palmchatforpad.ui.customview.RightHomeListView;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.HandlerManager;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.image.AvatarImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contacts pane: group 0 public accounts, group 1 group chats (row 0 is the fixed "group chat /
 * add group" row), group 2 friends with their A-Z letters. A group row's long press asks the pane
 * (HandlerManager id 29) to leave or dissolve the group.
 */
public class RightHomeListAdapter extends BaseExpandableListAdapter implements RightHomeListView.HeaderAdapter,
		RightHomeListView.FooterAdapter {

	/**
	 * These group indices also index childs, which must already hold at least three lists before
	 * any setter runs, because List.set fails on a missing index.
	 */
	private static final int GROUP_PUBLIC = 0;
	private static final int GROUP_GROUPS = 1;
	private static final int GROUP_FRIENDS = 2;

	private Context context;
	private RightHomeListView listView;
	private List<Map<String, HomeGroupInfo>> groups;
	private List<List<?>> childs;
	private ListViewAddOn listViewAddOn;
	/**
	 * Click status per group, written by both the header and the footer setters, so the two share
	 * one value per group.
	 */
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
	private boolean newFlag;
	private CharSequence searchText;
	private toMeListener meListener;
	private RefreshFriendListListener refreshFriendListListener;

	public RightHomeListAdapter(Context context, RightHomeListView listView, List<Map<String, HomeGroupInfo>> groups,
			List<List<?>> childs, ListViewAddOn listViewAddOn) {
		this.context = context;
		this.listView = listView;
		this.groups = groups;
		this.childs = childs;
		this.listViewAddOn = listViewAddOn;
	}

	public void setFriendsList(List<AfFriendInfo> list) {
		// A null from the caller is stored as an empty list, so getChildrenCount is not handed
		// null from here.
		childs.set(GROUP_FRIENDS, list == null ? new ArrayList<AfFriendInfo>() : list);
	}

	@SuppressWarnings("unchecked")
	public List<AfFriendInfo> getFriendsList() {
		return (List<AfFriendInfo>) childs.get(GROUP_FRIENDS);
	}

	public void setFriendsCount(String count) {
		setCount(GROUP_FRIENDS, count);
	}

	public void setGroupList(List<AfGrpProfileInfo> list) {
		childs.set(GROUP_GROUPS, list == null ? new ArrayList<AfGrpProfileInfo>() : list);
	}

	public void setGroupsCount(String count) {
		setCount(GROUP_GROUPS, count);
	}

	public void setPublicAccountList(List<AfFriendInfo> list) {
		childs.set(GROUP_PUBLIC, list == null ? new ArrayList<AfFriendInfo>() : list);
	}

	public void setPublicAccountCount(String count) {
		setCount(GROUP_PUBLIC, count);
	}

	private void setCount(int group, String count) {
		// A group beyond the size of groups is ignored, so a count can be set before all headers
		// exist.
		if (group < groups.size()) {
			groups.get(group).get("g").msgCount = count;
		}
	}

	/**
	 * Marks the public accounts as having something new.
	 */
	public void setNewFlag(boolean flag) {
		newFlag = flag;
	}

	/**
	 * While a search text is set the friends show without their A-Z letters.
	 */
	public void setSearchText(CharSequence text) {
		searchText = text;
	}

	public void setOntoMeListener(toMeListener listener) {
		meListener = listener;
	}

	public void setOnFreshFriendListListener(RefreshFriendListListener listener) {
		refreshFriendListListener = listener;
	}

	/**
	 * The list position of the first friend under the letter, counted with the public accounts
	 * and group chats collapsed (as the side bar leaves them), or -1.
	 */
	public int getPositionForSection(char section) {
		List<AfFriendInfo> friends = getFriendsList();
		for (int i = 0; i < friends.size(); i++) {
			if (sortLetter(friends.get(i)) == Character.toUpperCase(section)) {
				// Each collapsed group takes one position, so friend i sits at 3 + i: the first
				// 'C' friend at index 4 gives 7. A lowercase section is uppercased first, and '#'
				// finds the first friend whose name doesn't start with A-Z.
				return GROUP_FRIENDS + 1 + i;
			}
		}
		return -1;
	}

	/**
	 * A-Z from the shown name, '#' for anything else.
	 */
	private static char sortLetter(AfFriendInfo info) {
		String name = info == null ? null : CommonUtils.getRealDisplayName(info);
		if (TextUtils.isEmpty(name)) {
			return '#';
		}
		// Only Latin A-Z counts: "bob" gives 'B', while "3x" or a name starting with an accented
		// letter gives '#'.
		char c = Character.toUpperCase(name.charAt(0));
		return c >= 'A' && c <= 'Z' ? c : '#';
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childs.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are child positions and are not stable, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.right_home_list_adapter_group, null);
		}
		HomeGroupInfo info = groups.get(groupPosition).get("g");
		((TextView) convertView.findViewById(R.id.g_title)).setText(info.title);
		TextView count = (TextView) convertView.findViewById(R.id.msgcnt);
		// A null count shows as empty text rather than the word null.
		count.setText(info.msgCount == null ? "" : info.msgCount);
		// The marker appears only on the public accounts header, and only while newFlag is set.
		convertView.findViewById(R.id.new_flag).setVisibility(
				groupPosition == GROUP_PUBLIC && newFlag ? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.right_home_list_adapter_item, null);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled across groups, so the letter, both row listeners and the icon listener
		// are cleared first. Otherwise a friend row could keep a group's long press or a public
		// account's icon tap.
		holder.catalog.setVisibility(View.GONE);
		convertView.setOnClickListener(null);
		convertView.setOnLongClickListener(null);
		holder.icon.setOnClickListener(null);
		holder.icon.setClickable(false);
		if (groupPosition == GROUP_GROUPS) {
			bindGroup(convertView, holder, (AfGrpProfileInfo) getChild(groupPosition, childPosition));
		} else {
			AfFriendInfo info = (AfFriendInfo) getChild(groupPosition, childPosition);
			if (groupPosition == GROUP_FRIENDS && TextUtils.isEmpty(searchText)) {
				char letter = sortLetter(info);
				// A letter shows on the first friend and wherever the letter changes from the row
				// above: for Anna, Alex, Ben, an A appears over Anna and a B over Ben.
				if (childPosition == 0 || sortLetter((AfFriendInfo) getChild(groupPosition, childPosition - 1)) != letter) {
					holder.catalog.setVisibility(View.VISIBLE);
					holder.catalog.setText(String.valueOf(letter));
				}
			}
			bindFriend(convertView, holder, info, groupPosition == GROUP_PUBLIC);
		}
		return convertView;
	}

	private void bindGroup(View convertView, ViewHolder holder, final AfGrpProfileInfo info) {
		holder.icon.setImageResource(R.drawable.right_home_group_icon);
		holder.title.setText(info.name);
		// A null afid marks the fixed first row. That row gets no long press, because getChildView
		// already cleared the listeners.
		if (info.afid == null) {
			// the fixed first row: create a group
			holder.content.setText(info.sig);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new HelpManager(context).createGroup();
				}
			});
			return;
		}
		holder.content.setText(info.sig == null ? "" : info.sig);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the group chat with the extras GroupChatActivity builds from this group,
				// without finishing the host and without asking for a result.
				HelpManager.getInstance(context).jumpToPage(GroupChatActivity.class, GroupChatActivity.extras(info), false, 0, false);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the row's click doesn't also open the
				// chat.
				HandlerManager.notifyMessage(29, MainRightFragment.DEL_GROUP_ITEM, info);
				return true;
			}
		});
	}

	private void bindFriend(View convertView, ViewHolder holder, final AfFriendInfo info, final boolean isPublic) {
		// A row that returns early gets no click listener, so tapping it does nothing.
		if (info == null || info.afId == null) {
			// a public account row still waiting for its data
			holder.icon.setImageResource(R.drawable.head_male);
			holder.title.setText("");
			holder.content.setText("");
			return;
		}
		holder.title.setText(CommonUtils.getRealDisplayName(info));
		holder.content.setText(info.signature == null ? "" : info.signature);
		String name = info.alias == null ? info.name : info.alias;
		// Unlike the search adapter, this fallback needs no afId check, because the guard above
		// has already ensured one.
		if (StringUtil.isNullOrEmpty(name)) {
			name = info.afId.replace("a", "");
		}
		AvatarImageInfo imageInfo = new AvatarImageInfo(info.getAfidFromHead(), info.getSerialFromHead(), name,
				"160x160", info.getServerUrl(), info.sex);
		ImageLoader.getInstance().displayImage(holder.icon, imageInfo, listViewAddOn.isSlipping());
		// Public accounts split the row: the avatar opens the account details and the rest of the
		// row opens a chat, while friends open their profile.
		if (isPublic) {
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ActivityPublicAccountDetails.class);
					intent.putExtra("Info", info);
					context.startActivity(intent);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, Chatting.class);
					intent.putExtra(JsonConstant.KEY_FROM_UUID, info.afId);
					intent.putExtra(JsonConstant.KEY_FROM_NAME, info.name);
					intent.putExtra("from_alias", info.alias);
					intent.putExtra("friend", info);
					// CLEAR_TOP clears the screens above an existing Chatting in the task rather
					// than stacking a second Chatting on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
			});
		} else {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toProfile(info);
				}
			});
		}
	}

	private void toProfile(AfFriendInfo info) {
		// info.afId is non-null here, because bindFriend attaches this only to rows that passed
		// its null check.
		if (info.afId.equals(CacheManager.getInstance().getMyProfile().afId)) {
			if (meListener != null) {
				meListener.OntoMeListener();
			}
			return;
		}
		Intent intent = new Intent(context, ProfileActivity.class);
		AfProfileInfo profile = AfFriendInfo.friendToProfile(info);
		intent.putExtra(JsonConstant.KEY_PROFILE, profile);
		intent.putExtra(JsonConstant.KEY_FLAG, true);
		intent.putExtra(JsonConstant.KEY_AFID, profile.afId);
		intent.putExtra(JsonConstant.KEY_USER_MSISDN, profile.user_msisdn);
		context.startActivity(intent);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Also invalidates RightHomeListView, so the view redraws along with the data change.
		listView.invalidate();
	}

	/* The pinned header and footer are not drawn by RightHomeListView; these keep its contract. */

	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
	}

	@Override
	public void setHeaderGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getHeaderGroupClickStatus(int groupPosition) {
		Integer status = groupStatusMap.get(groupPosition);
		// A group whose status was never set reads as 0.
		return status == null ? 0 : status;
	}

	@Override
	public void setShowNewFriendFlag(boolean isShow) {
		// Shares newFlag with setNewFlag, so the list view and the pane switch the same public
		// accounts marker.
		newFlag = isShow;
	}

	@Override
	public boolean getShowNewFriendFlag() {
		return newFlag;
	}

	@Override
	public int getFooterState(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public void configureFooter(View footer, int groupPosition, int childPosition, int alpha) {
	}

	@Override
	public void setFooterGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getFooterGroupClickStatus(int groupPosition) {
		// Reads the same map as the header, so header and footer always agree.
		return getHeaderGroupClickStatus(groupPosition);
	}

	private static class ViewHolder {
		TextView catalog;
		ImageView icon;
		TextView title;
		TextView content;
	}
}
