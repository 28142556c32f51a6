package com.telnovel.palmchatforpad.ui.activity.main.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.AfFriendInfo;
import com.core.AfGrpProfileInfo;
import com.core.AfMessageInfo;
import com.core.AfPalmchat;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.chats.Chatting;
import com.telnovel.palmchatforpad.ui.activity.groupchat.EditGroupActivity;
import com.telnovel.palmchatforpad.ui.activity.groupchat.GroupChatActivity;
import com.telnovel.palmchatforpad.ui.activity.invitefriends.ActivityPublicAccountDetails;
import com.telnovel.palmchatforpad.ui.activity.main.cb.RefreshStateListener;
import com.telnovel.palmchatforpad.ui.activity.main.helper.HelpManager;
import com.telnovel.palmchatforpad.ui.activity.main.model.MainAfFriendInfo;
import com.telnovel.palmchatforpad.ui.activity.profile.ProfileActivity;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.DateUtil;
import com.telnovel.palmchatforpad.util.EmojiParser;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.MessagesUtils;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.image.AvatarImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The chat list of the home hub in list mode: one chat per row. An entry without a message (the
 * list ends with one) shows the "no chats" row.
 */
public class MyGridViewAdapter extends BaseAdapter {

	private static final int MSG_REFRESH_FRIEND = 2;

	private Context context;
	private LayoutInflater inflater;
	private ListViewAddOn listViewAddOn;
	private ArrayList<MainAfFriendInfo> list = new ArrayList<MainAfFriendInfo>();
	private RefreshStateListener listener;

	public MyGridViewAdapter(Context context, ListViewAddOn listViewAddOn) {
		this.context = context;
		this.listViewAddOn = listViewAddOn;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Copies the entries; null leaves the list empty.
	 */
	public void setAdapterData(List<MainAfFriendInfo> data) {
		list.clear();
		if (data != null) {
			list.addAll(data);
		}
	}

	public void setOnFreshListener(RefreshStateListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MainAfFriendInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_grid_view_adapter_item, null);
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.itemimage);
			holder.name = (TextView) convertView.findViewById(R.id.itemtext);
			holder.lastMessage = (TextView) convertView.findViewById(R.id.item_content);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.unread = (TextView) convertView.findViewById(R.id.unread);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.groupHeads = convertView.findViewById(R.id.group_heads);
			holder.groupHead1 = (ImageView) convertView.findViewById(R.id.group_head_1);
			holder.groupHead2 = (ImageView) convertView.findViewById(R.id.group_head_2);
			holder.groupHead3 = (ImageView) convertView.findViewById(R.id.group_head_3);
			holder.groupHead4 = (ImageView) convertView.findViewById(R.id.group_head_4);
			holder.viewParent = convertView.findViewById(R.id.viewparent);
			holder.noChats = convertView.findViewById(R.id.nochat);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(holder, list.get(position));
		return convertView;
	}

	private void bindView(ViewHolder holder, final MainAfFriendInfo item) {
		if (item.afMsgInfo == null) {
			holder.viewParent.setVisibility(View.GONE);
			holder.time.setVisibility(View.GONE);
			holder.noChats.setVisibility(View.VISIBLE);
			holder.viewParent.setOnClickListener(null);
			holder.viewParent.setOnLongClickListener(null);
			return;
		}
		holder.viewParent.setVisibility(View.VISIBLE);
		holder.time.setVisibility(View.VISIBLE);
		holder.noChats.setVisibility(View.GONE);

		if (MessagesUtils.isGroupChatMessage(item.afMsgInfo.type)) {
			final AfGrpProfileInfo afGrpInfo = item.afGrpInfo;
			holder.photo.setVisibility(View.GONE);
			holder.groupHeads.setVisibility(View.VISIBLE);
			if (afGrpInfo != null) {
				holder.name.setText(afGrpInfo.name);
				setGroupAvatar(holder, afGrpInfo);
			}
			holder.groupHeads.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (afGrpInfo != null && 1 != afGrpInfo.status) {
						Intent intent = new Intent(context, EditGroupActivity.class);
						Bundle b = new Bundle();
						b.putString("come_page", "multichat_page");
						b.putString("room_id", afGrpInfo.afid);
						b.putString("room_name", StringUtil.isEmpty(afGrpInfo.name, true) ? afGrpInfo.afid : afGrpInfo.name);
						intent.putExtras(b);
						context.startActivity(intent);
					}
				}
			});
			holder.viewParent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearUnread(item, 256);
					if (item.afGrpInfo != null) {
						toGroupChat(item.afGrpInfo);
					}
					CommonUtils.cancelNoticefacation(context.getApplicationContext());
				}
			});
		} else {
			final AfFriendInfo friend = item.afFriendInfo;
			holder.photo.setVisibility(View.VISIBLE);
			holder.groupHeads.setVisibility(View.GONE);
			if (friend != null) {
				if (!CommonUtils.showHeadImage(friend.afId, holder.photo, friend.sex)) {
					String name = friend.alias == null ? friend.name : friend.alias;
					if (StringUtil.isNullOrEmpty(name)) {
						name = friend.afId.replace("a", "");
					}
					AvatarImageInfo imageInfo = new AvatarImageInfo(friend.getAfidFromHead(), friend.getSerialFromHead(),
							name, "160x160", friend.getServerUrl(), friend.sex);
					ImageLoader.getInstance().displayImage(holder.photo, imageInfo);
				}
				holder.name.setText(CommonUtils.getRealDisplayName(friend));
			}
			holder.photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (friend == null || friend.afId == null) {
						return;
					}
					if (friend.afId.startsWith("r")) {
						if (!CommonUtils.isSystemAccount(friend.afId)) {
							Intent intent = new Intent(context, ActivityPublicAccountDetails.class);
							intent.putExtra("Info", friend);
							context.startActivity(intent);
						}
					} else {
						toProfile(friend);
					}
				}
			});
			holder.viewParent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearUnread(item, 512);
					if (friend != null) {
						toChatting(friend);
					}
					CommonUtils.cancelNoticefacation(context.getApplicationContext());
				}
			});
		}

		holder.lastMessage.setText(EmojiParser.getInstance(context).parse(displayMsg(item.afMsgInfo),
				ImageUtil.dip2px(context, 13)));
		holder.time.setText(DateUtil.dateChangeStr(new Date(item.afMsgInfo.client_time), PalmchatApp.getApplication()));
		holder.count.setVisibility(View.VISIBLE);
		if (item.afMsgInfo.unReadNum > 0) {
			holder.count.setBackgroundResource(R.drawable.msgico_receive);
			holder.unread.setVisibility(View.VISIBLE);
			holder.unread.setText(item.afMsgInfo.unReadNum > 99 ? "99+" : "" + item.afMsgInfo.unReadNum);
		} else {
			holder.count.setBackgroundResource(R.drawable.msgico_none);
			holder.unread.setVisibility(View.GONE);
			holder.unread.setText("");
		}
		int status = item.afMsgInfo.status;
		if (!MessagesUtils.isReceivedMessage(status)) {
			if (status == 1024) {
				holder.count.setBackgroundResource(R.drawable.msgico_sending);
			} else if (status == 512) {
				holder.count.setBackgroundResource(R.drawable.msgico_failed);
			} else {
				holder.count.setBackgroundResource(R.drawable.msgico_none);
			}
		}

		holder.viewParent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				AppDialog appDialog = new AppDialog(context);
				String content = context.getString(R.string.delete_friend_dialog_content);
				appDialog.createConfirmDialog(context, content, new AppDialog.OnConfirmButtonDialogListener() {
					@Override
					public void onRightButtonClick() {
						new Thread() {
							@Override
							public void run() {
								AfMessageInfo afMessageInfo = item.afMsgInfo;
								MessagesUtils.removeMsg(afMessageInfo, true, true);
								AfPalmchat core = ((PalmchatApp) context.getApplicationContext()).mAfCorePalmchat;
								if (MessagesUtils.isPrivateMessage(afMessageInfo.type)) {
									core.AfDbMsgClear(512, afMessageInfo.getKey());
								} else if (MessagesUtils.isGroupChatMessage(afMessageInfo.type)) {
									core.AfDbMsgClear(256, afMessageInfo.getKey());
								}
								mHandler.sendEmptyMessage(MSG_REFRESH_FRIEND);
							}
						}.start();
					}

					@Override
					public void onLeftButtonClick() {
					}
				});
				appDialog.show();
				return true;
			}
		});
	}

	/**
	 * Reloads the newest stored record of the chat (512 private, 256 group) and marks it read.
	 */
	private void clearUnread(MainAfFriendInfo item, int recordType) {
		AfPalmchat core = ((PalmchatApp) context.getApplicationContext()).mAfCorePalmchat;
		AfMessageInfo[] records = core.AfDbRecentMsgGetRecord(recordType, item.afMsgInfo.getKey(), 0, 1);
		if (records != null && records.length > 0) {
			item.afMsgInfo = records[0];
		}
		core.AfRecentMsgSetUnread(item.afMsgInfo.getKey(), 0);
		item.afMsgInfo.unReadNum = 0;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH_FRIEND && listener != null) {
				listener.onRefreshState();
			}
		}
	};

	private void setGroupAvatar(ViewHolder holder, AfGrpProfileInfo info) {
		holder.groupHead1.setImageResource(R.drawable.head_male);
		holder.groupHead2.setImageResource(R.drawable.head_male);
		holder.groupHead3.setImageResource(R.drawable.head_male);
		ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
		imageViews.add(holder.groupHead1);
		imageViews.add(holder.groupHead2);
		imageViews.add(holder.groupHead3);
		imageViews.add(holder.groupHead4);
		ImageLoader.getInstance().displayImage(imageViews, info, listViewAddOn.isSlipping());
	}

	private void toGroupChat(AfGrpProfileInfo group) {
		Bundle bundle = new Bundle();
		bundle.putInt(JsonConstant.KEY_STATUS, group.status);
		bundle.putString("room_id", group.afid);
		bundle.putString("room_name", group.name);
		HelpManager.getInstance(context).jumpToPage(GroupChatActivity.class, bundle, false, 0, false);
	}

	private void toProfile(AfFriendInfo friend) {
		Intent intent = new Intent(context, ProfileActivity.class);
		AfProfileInfo info = AfFriendInfo.friendToProfile(friend);
		intent.putExtra(JsonConstant.KEY_PROFILE, info);
		intent.putExtra(JsonConstant.KEY_FLAG, true);
		intent.putExtra(JsonConstant.KEY_AFID, info.afId);
		intent.putExtra(JsonConstant.KEY_USER_MSISDN, info.user_msisdn);
		context.startActivity(intent);
	}

	private void toChatting(AfFriendInfo friend) {
		Intent intent = new Intent(context, Chatting.class);
		intent.putExtra(JsonConstant.KEY_FROM_UUID, friend.afId);
		intent.putExtra(JsonConstant.KEY_FROM_NAME, friend.name);
		intent.putExtra("from_alias", friend.alias);
		intent.putExtra("friend", friend);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * The preview text by content type (low byte of the type); other types show the text.
	 */
	private String displayMsg(AfMessageInfo msg) {
		switch (msg.type & 0xff) {
		case 6:
			return context.getString(R.string.msg_voice);
		case 5:
			return context.getString(R.string.msg_image);
		case 3:
			return context.getString(R.string.name_card);
		case 2:
		case 11:
			return context.getString(R.string.msg_custom_emoticons);
		default:
			return msg.msg;
		}
	}

	private static class ViewHolder {
		ImageView photo;
		TextView name;
		TextView lastMessage;
		TextView count;
		TextView unread;
		TextView time;
		View groupHeads;
		ImageView groupHead1;
		ImageView groupHead2;
		ImageView groupHead3;
		ImageView groupHead4;
		View viewParent;
		View noChats;
	}
}
