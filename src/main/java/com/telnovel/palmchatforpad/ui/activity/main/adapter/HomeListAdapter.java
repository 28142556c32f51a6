/*
 * Backs a two-group expandable list: group 0 shows the people in mBlock_list, each with a button
 * that sends a friend request, and group 1 shows contacts, each with a button that asks for a name
 * and then opens an SMS invite. Group titles come from maps that hold a HomeGroupInfo under the
 * key "g". The same titles fill the pinned header and footer that HomeListView draws from the
 * state and click-status methods. A friend request is answered in AfOnResult, which adds the
 * friend, drops the row from group 0, refreshes the list and closes the progress dialog opened by
 * the click.
 */
package com.telnovel.palmchatforpad.ui.activity.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.BaseFragmentActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.activity.main.model.HomeGroupInfo;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.ui.customview.HomeListView;
import com.telnovel.palmchatforpad.util.DialogUtils;
import com.telnovel.palmchatforpad.util.MessagesUtils;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;
import com.core.AfFriendInfo;
import com.core.AfPalmchat;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeListAdapter extends BaseExpandableListAdapter implements HomeListView.HeaderAdapter, HomeListView.FooterAdapter, AfHttpResultListener {
	private Context context;
	private HomeListView	 listView;
	
	/**
	 * Each map holds its HomeGroupInfo under "g"; getGroupCount uses this list's size, but childs
	 * only has two lists, so more than two groups here would make getChildrenCount fail.
	 */
	List<Map<String, HomeGroupInfo>> groups = new ArrayList<Map<String, HomeGroupInfo>>();
	/**
	 * Indexed by group position: 0 is mBlock_list and 1 is mContactList, in the order the
	 * constructor adds them; the setters refill these same list objects so these references stay
	 * valid.
	 */
	List<List<?>> childs = new ArrayList<List<?>>();

	ArrayList<AfFriendInfo> mBlock_list = new ArrayList<AfFriendInfo>();
	ArrayList<AfFriendInfo> mContactList = new ArrayList<AfFriendInfo>();
	
	private static final int DB_INSERT = 1;
	private ListViewAddOn listViewAddOn;
	/**
	 * Shared by the header and footer click-status methods, keyed by group position, so a status
	 * set through one is read back by the other.
	 */
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

	private AfPalmchat mAfCorePalmchat;

	DialogUtils mDialog;

	public HomeListAdapter(Context context, HomeListView listView, List<? extends Map<String, ?>> groupData, ListViewAddOn listViewAddOn) {
		this.context = context;

		this.listView = listView;
		this.listViewAddOn = listViewAddOn;
		// A null groupData leaves groups empty; otherwise the maps are copied in with an unchecked
		// cast.
		if (groupData != null) {
			groups.clear();
			groups.addAll((List<Map<String, HomeGroupInfo>>) groupData);
		}
		mAfCorePalmchat = PalmchatApp.getApplication().mAfCorePalmchat;
		childs.add(mBlock_list);
		childs.add(mContactList);
		
		mDialog = new DialogUtils();
	}

	/**
	 * A null argument keeps the old rows; this does not call notifyDataSetChanged, so the caller
	 * must refresh the view.
	 */
	public void setBlockList(List<AfFriendInfo> data) {
		if(data != null) {
			mBlock_list.clear();
			mBlock_list.addAll(data);
		}
	}

	public void setContactList(List<AfFriendInfo> data) {
		if(data != null) {
			mContactList.clear();
			mContactList.addAll(data);
		}
	}

	/**
	 * Returns the live list backing group 1, not a copy.
	 */
	public List<AfFriendInfo> getContactList(){		
		return mContactList;
	}

	/**
	 * The progress dialog is chosen by context type, with BaseFragmentActivity tested first;
	 * dismissDialog tests in the same order so it closes the same dialog.
	 */
	private void showDialog(Context context) {

		if (context instanceof BaseFragmentActivity) {
			BaseFragmentActivity baseFragmentActivity = ((BaseFragmentActivity) context);
			baseFragmentActivity.showProgressDialog(R.string.Sending);
		} else if (context instanceof BaseActivity) {
			BaseActivity baseActivity = ((BaseActivity) context);
			baseActivity.showProgressDialog(R.string.Sending);
		} else {
			mDialog.showCustomProgressDialog(context, context.getString(R.string.Sending));
		}
	}

	private void dismissDialog(Context context) {

		if (context instanceof BaseFragmentActivity) {
			BaseFragmentActivity baseFragmentActivity = ((BaseFragmentActivity) context);
			baseFragmentActivity.dismissProgressDialog();
		} else if (context instanceof BaseActivity) {
			BaseActivity baseActivity = ((BaseActivity) context);
			baseActivity.dismissProgressDialog();
		} else {
			mDialog.dismissCustomProgressDialog();
		}
	}

	
	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		// Traced: group 0 with 3 children gives 2 at child 2 and 0 at child 1; group 1 gives 1 for
		// any child but its last.
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (groupPosition == 0) {
			return 0;
		}
		else{
			return 1;
		}
	}

	@Override
	public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
		
		// The pinned header takes its title and count from the group's "g" entry, unlike the list
		// row, which hides the count.
		HomeGroupInfo gInfo = ((Map<String, HomeGroupInfo>) getGroup(groupPosition)).get("g");
		
		header.setBackgroundResource(R.drawable.list_label);
		((TextView)header.findViewById(R.id.msgcnt)).setText(gInfo.msgCount);
		((TextView)header.findViewById(R.id.g_title)).setText(gInfo.title);
		header.findViewById(R.id.new_flag).setVisibility(View.GONE);

	}

	@Override
	public void setHeaderGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getHeaderGroupClickStatus(int groupPosition) {
		// An unset group reads as 1 here, while the footer's getter returns 0 for the same case.
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 1;
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_left_group_header, null);
		}

		TextView tvTitle = (TextView) convertView.findViewById(R.id.g_title);
		TextView tvMsgCnt = (TextView) convertView.findViewById(R.id.msgcnt);

		
		HomeGroupInfo gInfo = groups.get(groupPosition).get("g");
		
		// Opaque white title; the message count is hidden in list rows.
		tvTitle.setTextColor(0xffffffff);
		tvTitle.setText(gInfo.title);
		tvMsgCnt.setVisibility(View.GONE);
		
		RelativeLayout rl1 = (RelativeLayout) convertView.findViewById(R.id.rl1);
		RelativeLayout rl2 = (RelativeLayout) convertView.findViewById(R.id.rl2);

		// Only positions 0 and 1 are handled; other positions keep the visibility left by a
		// recycled view.
		switch( groupPosition ){
		case 0:
			rl1.setVisibility(View.VISIBLE);
			rl2.setVisibility(View.GONE);
			break;
		case 1:{
			rl1.setVisibility(View.GONE);
			rl2.setVisibility(View.VISIBLE);
			rl2.setBackgroundResource(R.drawable.list_label);
			
		}
			break;
		}
		
		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	/**
	 * Caches the row's views; addBg keeps the button's inflated background so group 0 rows can
	 * restore it.
	 */
	private class ViewHolder1 {//blacked list share items
        TextView title;
        TextView content;
        ImageView add_btn;
        Drawable addBg;
    }

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder1 holder1;
        if (convertView == null) {
            holder1 = new ViewHolder1();
            convertView = LayoutInflater.from(context).inflate(R.layout.invite_friends_item, null);
            holder1.title = (TextView) convertView.findViewById(R.id.title);
			holder1.content = (TextView) convertView.findViewById(R.id.content);
			holder1.add_btn = (ImageView) convertView.findViewById(R.id.add_btn);
			// Captured once per inflated row, before any group 1 binding replaces it with the SMS
			// background.
			holder1.addBg = holder1.add_btn.getBackground();
            convertView.setTag(holder1);
        } else {
            holder1 = (ViewHolder1) convertView.getTag();
        }
        
        if(groupPosition == 0) {
			final AfFriendInfo afBlock = (AfFriendInfo) childs.get(groupPosition).get(childPosition);
			holder1.title.setText(afBlock.name);
			holder1.content.setText(afBlock.user_msisdn);
			// Needed because a recycled row from group 1 may still carry the SMS background.
			holder1.add_btn.setBackgroundDrawable(holder1.addBg);
			// Once a request succeeded, AfOnResult sets isAddFriend, so the button stays hidden.
			if(afBlock.isAddFriend) {
				holder1.add_btn.setVisibility(View.GONE);
			}else{
				holder1.add_btn.setVisibility(View.VISIBLE);
			} 
			holder1.add_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog stays open until AfOnResult handles the reply.
					showDialog(context);
					MessagesUtils.addStranger2Db(afBlock);
					// The afId is passed as user_data so AfOnResult can find the row; the
					// {$targetName} placeholder becomes the user's own profile name.
					mAfCorePalmchat.AfHttpSendMsg(afBlock.afId, System.currentTimeMillis(), context.getString(R.string.want_to_be_friend).replace("{$targetName}", CacheManager.getInstance().getMyProfile().name), (byte) 3, afBlock.afId, HomeListAdapter.this);
				}
			});
		} else if( groupPosition == 1 ){
			final AfFriendInfo contacts = (AfFriendInfo) childs.get(groupPosition).get(childPosition);
			holder1.title.setText(contacts.name);
			holder1.content.setText(contacts.user_msisdn);
			holder1.add_btn.setBackgroundResource(R.drawable.invite_friend_sendsms);
			holder1.add_btn.setVisibility(View.VISIBLE);
			holder1.add_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The name field is prefilled with the user's own profile name.
					AppDialog appDialog = new AppDialog(context);
					String title = context.getString(R.string.input_name);
					String inputMsg = CacheManager.getInstance().getMyProfile().name;
					appDialog.createEditDialog(context, title, inputMsg, new AppDialog.OnInputDialogListener() {

						@Override
						public void onRightButtonClick(String inputStr) {
							// A null or empty name shows a hint and sends nothing.
							if (inputStr == null || "".equals(inputStr)) {
								ToastManager.getInstance().show(context, context.getString(R.string.input_name_note));
								return;
					        }

							// The invite is recorded both in the local config and as a
							// MobclickAgent event.
							new ReadyConfigXML().saveReadyInt(  "pb_t_invite" );
				        	MobclickAgent.onEvent(context, "pb_t_invite");

							Uri smsUri = Uri.parse("smsto:" + contacts.user_msisdn);
							Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
							// Every "*" in the template becomes the entered name and every "-"
							// becomes the user's own afid, so those characters cannot appear
							// literally in the template.
							smsIntent.putExtra("sms_body", context.getString(R.string.default_invite_sms).replace("*", inputStr).replace("-", CacheManager.getInstance().getMyProfile().showAfid()));
							context.startActivity(smsIntent);
						}

						@Override
						public void onLeftButtonClick() {
							
						}
					});
					appDialog.show();
				}
			});
			
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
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
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getFooterState(int groupPosition, int childPosition) {
		int groupCount = getChildrenCount(groupPosition);
		// Traced: child 0 gives 2; group 0 expanded at child 3 with 5 contacts gives 1; group 1 at
		// child 3 gives 0; any group gives 0 when the contact list is empty.
		if (childPosition == 0) {
			return 2;
		} else if (listView.isGroupExpanded(groupPosition) && !(groupPosition == 1 && childPosition != -1) && !(( getChildrenCount(1) == 0 ))) {
			return 1;
		}
		return 0;
	}

	@Override
	public void configureFooter(View header, int groupPosition, int childPosition, int alpha) {

		// The footer always shows group 1's title and count, whatever groupPosition is passed.
		HomeGroupInfo gInfo = ((Map<String, HomeGroupInfo>) getGroup(1)).get("g");
		
		header.setBackgroundResource(R.drawable.list_label);
		((TextView)header.findViewById(R.id.msgcnt)).setText(gInfo.msgCount);
		((TextView)header.findViewById(R.id.g_title)).setText(gInfo.title);
		header.findViewById(R.id.new_flag).setVisibility(View.GONE);

	}

	@Override
	public void setFooterGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getFooterGroupClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			// Unset groups read as 0 here, unlike the header getter's 1.
			return 0;
		}
	}
	@Override
	public void AfOnResult(final int httpHandle, final int flag, final int code, final int http_code, final Object result, Object user_data) {
		// Only flag 32, the reply to the request sent from a group 0 row, is handled; other flags
		// are ignored.
		switch (flag) {
			case 32:
				// A code of 0 is treated as success; any other code closes the dialog and shows a
				// failure toast.
				if (code == 0) {
					// user_data is the afId passed by the onClick in getChildView.
					String afid = (String) user_data;
					if(!StringUtil.isNullOrEmpty(afid)) {
						// The request went out, so the friend operation adds that person (its
						// answer, 28, needs nothing more here).
						mAfCorePalmchat.AfHttpFriendOpr("all", afid, (byte) 1, (byte) 1, (byte) 0, null, afid, this);
						// Adds a chat entry for that afId.
						MessagesUtils.addMsg2Chats(mAfCorePalmchat, afid, 0);
						if(mBlock_list != null) {
							int size = mBlock_list.size();
							// Only the first matching row is removed, and the loop breaks right
							// after, so removing by index inside the loop does not skip or overrun
							// entries.
							for(int i = 0; i < size; i++) {
								AfFriendInfo info = mBlock_list.get(i);
								if(afid.equals(info.afId)) {
									info.isAddFriend = true;
									// The person is also removed from the cached sorted friends
									// list for type 1.
									CacheManager.getInstance().getFriendsCacheSortListEx((byte) 1).remove(info, false, true);
									mBlock_list.remove(i);
									break;
								}
							}
						}
					}
					ToastManager.getInstance().show(context, context.getString(R.string.add_friend_req));
					// The list is refreshed before the dialog closes so the removed row is gone
					// when the dialog disappears.
					notifyDataSetChanged();
					dismissDialog(context);
				} else {
					dismissDialog(context);
					ToastManager.getInstance().show(context, context.getString(R.string.req_failed));
				}
			break;
		}
		
	}
	
}
