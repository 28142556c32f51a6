/*
 * Binds recent chats to a grid in which each row shows two cells, one for each half of a
 * Col2MainAfFriendInfo. getView inflates one row layout, stores both cells' views in a
 * RowViewHolder kept as the view's tag, and hands each cell with its MainAfFriendInfo to
 * getColView. getColView shows each cell in one of three forms: hidden, an empty placeholder, or a
 * chat. For a chat it installs click handlers that clear the unread count through the core
 * AfPalmchat object and then open a chat, profile, public account or group screen through the
 * private to* helpers. A long click deletes the conversation on a worker thread and posts
 * MSG_REFRESH_FRIEND to mHandler, which calls the RefreshStateListener given to
 * setOnFreshListener.
 */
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.activity.chats.Chatting;
import com.telnovel.palmchatforpad.ui.activity.groupchat.EditGroupActivity;
import com.telnovel.palmchatforpad.ui.activity.groupchat.GroupChatActivity;
import com.telnovel.palmchatforpad.ui.activity.invitefriends.ActivityPublicAccountDetails;
import com.telnovel.palmchatforpad.ui.activity.main.cb.RefreshStateListener;
import com.telnovel.palmchatforpad.ui.activity.main.helper.HelpManager;
import com.telnovel.palmchatforpad.ui.activity.main.model.Col2MainAfFriendInfo;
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
import com.core.AfFriendInfo;
import com.core.AfGrpProfileInfo;
import com.core.AfMessageInfo;
import com.core.AfPalmchat;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat") 
public class MyGridViewHeaderAdapter extends BaseAdapter {
    
	public static final int V_GRID_VIEW = 1;
    public static final int V_LIST_VIEW = 2;
 
    private  Context context;
    private LayoutInflater inflater;
    /**
     * The adapter's own copy of the rows. setAdapterData refills it, so later changes to the
     * caller's list do not reach the grid until setAdapterData is called again.
     */
    private ArrayList<Col2MainAfFriendInfo> list = new ArrayList<Col2MainAfFriendInfo>();
   private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM HH:mm:ss"); 	   
    private boolean isAnim = false; 
   /**
    * Queried in setGroupAvatar, so group avatar loading can depend on whether the list is
    * currently slipping. The constructor replaces this default instance with the caller's.
    */
   private ListViewAddOn listViewAddOn = new ListViewAddOn();
    
    public MyGridViewHeaderAdapter(Context context,List<Col2MainAfFriendInfo>  list,ListViewAddOn listViewAddOn)
    {
        this.context = context;
        this.listViewAddOn = listViewAddOn;
        // The data is copied before the inflater is obtained; setAdapterData does not need the
        // inflater.
        setAdapterData(list);  
        inflater = LayoutInflater.from(context);
    }

    /**
     * Clears the rows and copies in the new ones, so a null argument leaves the adapter empty. It
     * does not call notifyDataSetChanged, so the caller must trigger the redraw.
     */
    public void setAdapterData(List<Col2MainAfFriendInfo>  mList){
    	
    	this.list.clear();
    	if (mList != null) {
    		this.list.addAll(mList);
		}
    	
    }
  
    /**
     * Set through setOnFreshListener and called by mHandler after a long-click delete finishes. If
     * it is null, nothing is refreshed.
     */
    RefreshStateListener listener ;
    public void setOnFreshListener(RefreshStateListener mlistener){
    	this.listener = mlistener;
    }
    
    public void setIsAnim(boolean isAnim){
    	this.isAnim = isAnim;
    }
    
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Col2MainAfFriendInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the id, so ids are not stable when the data changes.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	 RowViewHolder rowHolder;  
    	
        // A new row view gets holders for both columns, which are stored as its tag. A recycled
        // row reuses them, so findViewById runs only once per row view.
        if (convertView == null) {
        	 rowHolder = new RowViewHolder(); 
        	 convertView = inflater.inflate(R.layout.chatgriditem, null);  
             
        	 ViewHolder Columm1 = newColumnHolder(convertView.findViewById(R.id.col1));
        	 ViewHolder Columm2 = newColumnHolder(convertView.findViewById(R.id.col2));
       
			 rowHolder.viewColumn1 =  Columm1;
			 rowHolder.viewColumn2 =  Columm2;
        	 convertView.setTag(rowHolder);
        } else {
        	 rowHolder = (RowViewHolder) convertView.getTag();
        }
    
        ViewHolder Columm1 = rowHolder.viewColumn1;
        ViewHolder Columm2 = rowHolder.viewColumn2;
         
        Col2MainAfFriendInfo col2Info = list.get(position);
         
         // Either column may be null, for example the right cell of a last row with an odd item
         // count. getColView then hides that cell.
         getColView(Columm1, col2Info.mCol1);
         getColView(Columm2, col2Info.mCol2);
           
         
        return convertView;
    }
 
    /**
     * Finds the views of one cell: a column of the grid row, or a whole row of the list mode
     * (MyGridViewAdapter), which uses the same ids.
     */
    ViewHolder newColumnHolder(View col) {
        ViewHolder column = new ViewHolder();
        column.colView = col;
        column.vImageViewPhoto = (ImageView) col.findViewById(R.id.itemimage);
        column.vTextViewName = (TextView) col.findViewById(R.id.itemtext);
        column.vTextViewLastMessage = (TextView) col.findViewById(R.id.item_content);
        column.progress = (ProgressBar) col.findViewById(R.id.progress);
        column.count = (TextView) col.findViewById(R.id.count);
        column.unread = (TextView) col.findViewById(R.id.unread);
        column.time = (TextView) col.findViewById(R.id.tv_time);
        column.group_heads = col.findViewById(R.id.group_heads);
        column.group_head_1 = (ImageView) col.findViewById(R.id.group_head_1);
        column.group_head_2 = (ImageView) col.findViewById(R.id.group_head_2);
        column.group_head_3 = (ImageView) col.findViewById(R.id.group_head_3);
        column.group_head_4 = (ImageView) col.findViewById(R.id.group_head_4);
        column.viewParent = col.findViewById(R.id.viewparent);
        column.noChats = col.findViewById(R.id.nochat);
        return column;
    }

    /**
     * Recycled cells keep earlier state, so this first makes the cell visible again. A null item
     * becomes INVISIBLE rather than GONE, which keeps the cell's space in the row. An item without
     * a message shows the noChats placeholder and has its click handlers removed. Any other item
     * is drawn as a private or system chat, or as a group chat, followed by the shared
     * last-message, time and badge rendering.
     */
    void getColView(ViewHolder vColumn, MainAfFriendInfo item)  {
    
    	vColumn.colView.setVisibility(View.VISIBLE);
    	if (item == null) {
    		vColumn.colView.setVisibility(View.INVISIBLE);
    	} else if(item != null && item.afMsgInfo == null){
    		 
    		vColumn.viewParent.setVisibility(View.GONE);
    		vColumn.time.setVisibility(View.GONE);
    		vColumn.noChats.setVisibility(View.VISIBLE);
    		vColumn.colView.setOnClickListener(null);
    		vColumn.colView.setOnLongClickListener(null);
    	}else {
    		
    		vColumn.viewParent.setVisibility(View.VISIBLE);
    		vColumn.time.setVisibility(View.VISIBLE);
    		vColumn.noChats.setVisibility(View.GONE);
    		
    		// Private and system messages share the single-avatar layout. The group heads are
    		// hidden here because a recycled cell may have been showing a group before.
    		if (MessagesUtils.isPrivateMessage(item.afMsgInfo.type) || MessagesUtils.isSystemMessage(item.afMsgInfo.type)) {
    			 final AfFriendInfo affFriendInfo = item.afFriendInfo;
    			vColumn.vImageViewPhoto.setVisibility(View.VISIBLE);
                vColumn.group_heads.setVisibility(View.GONE);
                
    			
    			 if(affFriendInfo != null){
					 
					 
					 // When showHeadImage does not display an avatar, one is loaded at 160x160.
					 // Its label falls back from alias to name to the afId with every "a" removed;
					 // for example, "a123" becomes "123".
					 if( !CommonUtils.showHeadImage(affFriendInfo.afId, vColumn.vImageViewPhoto, affFriendInfo.sex)){
						 
						 String name=affFriendInfo.alias;
						 if (null == name) {
							 name = affFriendInfo.name;
						 }
						 String str = name;
						 if(StringUtil.isNullOrEmpty(name)){
							 str = affFriendInfo.afId.replace("a", "");
						 }
						
						AvatarImageInfo imageInfo = new AvatarImageInfo(affFriendInfo.getAfidFromHead(),
								affFriendInfo.getSerialFromHead(), 
								str,
								"160x160", affFriendInfo.getServerUrl(),
								  affFriendInfo.sex);
						
						 ImageLoader.getInstance().displayImage(vColumn.vImageViewPhoto, imageInfo); 				 
					 }
					 
					 
				 }
    			 
    			vColumn.vTextViewName.setText(CommonUtils.getRealDisplayName(affFriendInfo));
    			
    			// Tapping the photo opens the public-account page for afIds starting with "r" that
    			// are not system accounts. Other "r" ids do nothing. Any other non-null afId opens
    			// the profile.
    			vColumn.vImageViewPhoto.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(affFriendInfo != null && affFriendInfo.afId != null && affFriendInfo.afId.startsWith("r")){					 

									//公共号
									if (!CommonUtils.isSystemAccount(affFriendInfo.afId)) {
										toPublicAccountDetail(affFriendInfo);
									}
									
								 }else{
									 if(affFriendInfo != null && affFriendInfo.afId != null ){
										
										 toProfile(affFriendInfo);										
									 }
									
								 }						
					}
				});
                
    			vColumn.viewParent.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {   
						
						// Before opening the chat, this re-reads the recent record for the message
						// key and clears its unread count in the core and in memory. The in-memory
						// reset means a redraw shows no badge without reloading the data. The
						// value 512 is the same one the delete handler passes to AfDbMsgClear for
						// private messages.
						AfPalmchat mAfCorePalmchat = 	((PalmchatApp)context.getApplicationContext()).mAfCorePalmchat;
						if (item.afMsgInfo != null) {
						    
							AfMessageInfo[] recentDataArray = mAfCorePalmchat.AfDbRecentMsgGetRecord(
									512,
									item.afMsgInfo.getKey(), 0, 1);

						
							if (recentDataArray != null && recentDataArray.length > 0) {
								item.afMsgInfo = recentDataArray[0];//保证消息完整性
							}
							mAfCorePalmchat.AfRecentMsgSetUnread(item.afMsgInfo.getKey(), 0);
							item.afMsgInfo.unReadNum = 0;
						}
						
						if (affFriendInfo != null) {
							toChatting(affFriendInfo,affFriendInfo.afId,affFriendInfo.name);
						}
						// Cancels the app's notifications once a conversation is opened from the
						// list.
						CommonUtils.cancelNoticefacation(context.getApplicationContext());
					}
				});
    			
    		}else if(MessagesUtils.isGroupChatMessage(item.afMsgInfo.type)){
    			final AfGrpProfileInfo afGrpInfo = item.afGrpInfo;
    			if (afGrpInfo != null) {

    				vColumn.vTextViewName.setText(afGrpInfo.name);
					ImageView[] imageviews ={vColumn.group_head_1,vColumn.group_head_2,vColumn.group_head_3,vColumn.group_head_4};
					// The name and group avatar are set only when group info exists. Otherwise the
					// recycled cell keeps its previous text.
					setGroupAvatar(imageviews, afGrpInfo, vColumn);
				}
    		
    			vColumn.vImageViewPhoto.setVisibility(View.GONE);
    			vColumn.group_heads.setVisibility(View.VISIBLE);

    			String myAfid = CacheManager.getInstance().getMyProfile().afId;
				// The background of the group heads depends on whether the current user's afId
				// matches the group's admin.
				if (myAfid != null && afGrpInfo != null && myAfid.equals(afGrpInfo.admin)) {
					vColumn.group_heads.setBackgroundResource(R.drawable.groupbg_add);
					 
				}else {
					vColumn.group_heads.setBackgroundResource(R.drawable.groupbg_addother);
					 
				}
							
				vColumn.group_heads.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {	
							//群聊已解散
						if (afGrpInfo != null && 1 != afGrpInfo.status) {
							Intent intent = new Intent();
							intent.setClass(context, EditGroupActivity.class);
							Bundle b = new Bundle();
							b.putString("come_page", "multichat_page");
							b.putString("room_id", afGrpInfo.afid);
							if( ! StringUtil.isEmpty(afGrpInfo.name,true) ) {
								b.putString("room_name",afGrpInfo.name);
							}else {
								b.putString("room_name",afGrpInfo.afid);
							}
							intent.putExtras(b);
							try {
								context.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					}
				});
				
				vColumn.viewParent.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {   
						
                        AfPalmchat mAfCorePalmchat = 	((PalmchatApp)context.getApplicationContext()).mAfCorePalmchat;
						if (item.afMsgInfo != null) {
							 
							// Mirrors the private-chat handler but passes 256. That value matches
							// the AfDbMsgClear call for group messages in the delete handler.
							AfMessageInfo[] recentDataArray = mAfCorePalmchat.AfDbRecentMsgGetRecord(
									256,
									item.afMsgInfo.getKey(), 0, 1);

						
							if (recentDataArray != null && recentDataArray.length > 0) {
								item.afMsgInfo = recentDataArray[0];
								PalmchatLogUtils.println("--- ddd MyGridViewHeaderAdapter-- recentDataArray:"+recentDataArray[0].msg);
							}
							
							mAfCorePalmchat.AfRecentMsgSetUnread(item.afMsgInfo.getKey(), 0);
							item.afMsgInfo.unReadNum = 0;
							 
						}
						if (item.afGrpInfo != null) {
							toGroupChat(item.afGrpInfo);
						}
						CommonUtils.cancelNoticefacation(context.getApplicationContext());
					}
				});
    		}
    		
    		if (item.afMsgInfo != null) {
    			
    			// Message text is converted to emoji spans sized at 13dp. Special message types
    			// are replaced by a label from chatsDisplayMsg.
    			CharSequence passingValue = EmojiParser.getInstance(context).parse(chatsDisplayMsg(item.afMsgInfo), ImageUtil.dip2px(context, 13));
				
				vColumn.vTextViewLastMessage.setText(passingValue);
    			
    			vColumn.time.setText(DateUtil.dateChangeStr(new Date(item.afMsgInfo.client_time),PalmchatApp.getApplication()));
    			
    			// The count view always stays visible as the badge background. The number appears
    			// only in unread and is capped, so 150 unread shows "99+" and 7 shows "7".
    			if (item.afMsgInfo.unReadNum > 0) {
    				vColumn.count.setVisibility(View.VISIBLE);
    				vColumn.count.setBackgroundResource(R.drawable.msgico_receive);
    				
    				vColumn.unread.setVisibility(View.VISIBLE);
    				vColumn.unread.setText(item.afMsgInfo.unReadNum>99 ? "99+" : ""+ item.afMsgInfo.unReadNum);
				}else {
					vColumn.count.setVisibility(View.VISIBLE);
					vColumn.count.setBackgroundResource(R.drawable.msgico_none);
					
					vColumn.unread.setVisibility(View.GONE);
					vColumn.unread.setText("");
				}
    			int status = item.afMsgInfo.status;
    			// For messages that are not received, the send status overrides the badge
    			// background chosen above. Statuses not listed keep that choice.
    			if (!MessagesUtils.isReceivedMessage(status)) {
    				
							switch (status) {							 
								case 256:
								case 2048:
									vColumn.count.setBackgroundResource(R.drawable.msgico_none);
									break;							 
								case 1024:
									vColumn.count.setBackgroundResource(R.drawable.msgico_sending);
									break;
								case 512:
									vColumn.count.setBackgroundResource(R.drawable.msgico_failed);
									break;
								default:
									break;
							}
    			}
    		}
			// Long-pressing asks for confirmation and then deletes on a new thread to keep
			// database work off the UI thread. The message is removed with MessagesUtils and then
			// its table is cleared using the private (512) or group (256) value.
			vColumn.viewParent.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					AppDialog appDialog = new AppDialog(context);
					String content = context.getResources().getString(R.string.delete_friend_dialog_content);
					appDialog.createConfirmDialog(context, content, new AppDialog.OnConfirmButtonDialogListener() {
						@Override
						public void onRightButtonClick() {
							new Thread(){
								@Override
								public void run() {
									AfMessageInfo afMessageInfo = item.afMsgInfo;
									MessagesUtils.removeMsg(afMessageInfo, true,true);                //清除数据库里面的讯息和recentchat
								
									AfPalmchat mAfCorePalmchat = 	((PalmchatApp)context.getApplicationContext()).mAfCorePalmchat;
									if (MessagesUtils.isPrivateMessage(afMessageInfo.type)) {
										mAfCorePalmchat.AfDbMsgClear(512, afMessageInfo.getKey());
									}else if (MessagesUtils.isGroupChatMessage(afMessageInfo.type)) {
										mAfCorePalmchat.AfDbMsgClear(256, afMessageInfo.getKey());
									}
									
						            // Views must be updated on the handler's thread, so the worker
						            // only posts a message and mHandler calls the listener.
						            mHandler.sendEmptyMessage(MSG_REFRESH_FRIEND);	
								};
							}.start();
						}
						
						@Override
						public void onLeftButtonClick() {
						}
					});
					appDialog.show();
					// Returning true reports the long click as consumed.
					return true;
				}
			});
    	}
    	
    	
    }
    
    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that built the adapter. Only MSG_REFRESH_FRIEND has an effect.
     */
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			 
			case MSG_REFRESH_FRIEND:
				if (listener != null) {
					listener.onRefreshState();
				}
				break;
			default:
				break;
			}
		}
    };
    
    private static final int MSG_REFRESH_FRIEND = 2;
	
/**
 * Views of one cell. In getColView, count is used only as a badge background, while unread holds
 * the number.
 */
class ViewHolder{
	View colView;
	ImageView vImageViewPhoto;
	TextView vTextViewName;
	TextView vTextViewLastMessage;
	ProgressBar progress;
	TextView count;
	TextView unread;
	TextView time;
	public View group_heads;
	public ImageView group_head_1;
	public ImageView group_head_2;
	public ImageView group_head_3;
	public ImageView group_head_4;
	 
	View viewParent;
	View noChats;
	char name_tag;
}

/**
 * Holds the two column holders of one inflated row. It is stored as the row view's tag.
 */
private static class RowViewHolder {	
	
	ViewHolder viewColumn1;
	ViewHolder viewColumn2;	

}


/**
 * Resets the first three heads to the default male image so a recycled cell does not show another
 * group's faces while loading. All four views are then passed to ImageLoader together with the
 * scroll state.
 */
private void setGroupAvatar(ImageView[] imageviews,AfGrpProfileInfo infos,ViewHolder vColumn) {
	vColumn.group_head_1.setImageResource(R.drawable.head_male);
	vColumn.group_head_2.setImageResource(R.drawable.head_male);
	vColumn.group_head_3.setImageResource(R.drawable.head_male);
	
	ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	imageViews.add(vColumn.group_head_1);
	imageViews.add(vColumn.group_head_2);
	imageViews.add(vColumn.group_head_3);
	imageViews.add(vColumn.group_head_4);
	ImageLoader.getInstance().displayImage(imageViews, infos,listViewAddOn.isSlipping());
}

/**
 * Passes the group status, id and name in a bundle and opens GroupChatActivity through
 * HelpManager.jumpToPage.
 */
private void toGroupChat(AfGrpProfileInfo groupListItem) {
	Bundle bundle = new Bundle();
	bundle.putInt(JsonConstant.KEY_STATUS, groupListItem.status);
	
	if(!"".equals(groupListItem.afid) || groupListItem.afid != null) {
		bundle.putString("room_id", groupListItem.afid);
	}
	if(!"".equals(groupListItem.name) || groupListItem.name != null) {
		bundle.putString("room_name", groupListItem.name);
	}
	
	HelpManager.getInstance(context).jumpToPage(GroupChatActivity.class, bundle, false, 0, false);
}


/**
 * Converts the friend to an AfProfileInfo and passes it along with its afId, MSISDN and a true
 * flag to ProfileActivity.
 */
private void toProfile(AfFriendInfo afFriendInfo) {
	Intent intent = new Intent(context, ProfileActivity.class);
	AfProfileInfo info = AfFriendInfo.friendToProfile(afFriendInfo);
	intent.putExtra(JsonConstant.KEY_PROFILE, info);
	intent.putExtra(JsonConstant.KEY_FLAG, true);	
	intent.putExtra(JsonConstant.KEY_AFID, info.afId);
	intent.putExtra(JsonConstant.KEY_USER_MSISDN, info.user_msisdn);
	context.startActivity(intent);
}

private String chatsDisplayMsg(AfMessageInfo msg){
		
		// Only the low 8 bits of type select the label. For example, type 0x105 masks to 5 and
		// shows the image string. Types 0 and unknown types show the raw text.
		int msgType = (msg.type & 0xff);
		String displayMsg = "";
		switch (msgType) {
		case 0:
			displayMsg = msg.msg;
			break;
		case 6:
			displayMsg = context.getString(R.string.msg_voice);
			break;
		case 5:
			displayMsg = context.getString(R.string.msg_image);
			break;

		case 3:
			displayMsg = context.getString(R.string.name_card);
			break;

		case 2:
		case 11:
			displayMsg = context.getString(R.string.msg_custom_emoticons);
			break;
		default:
			displayMsg = msg.msg;
			break;
		}
		return displayMsg;
	}

/**
 * Logs one of two analytics events, both locally and through MobclickAgent. A non-system afId
 * starting with "r" counts as a public-account entry.
 */
private void toChatting(AfFriendInfo affFriendInfo,String afid,String name) {
	
     if(afid.startsWith("r") && !CommonUtils.isSystemAccount(affFriendInfo.afId)){
	        	
        	 new ReadyConfigXML().saveReadyInt("entry_p_pbl");
    	     MobclickAgent.onEvent(context, "entry_p_pbl");
	     }else {
	    	 new ReadyConfigXML().saveReadyInt("list_t_p");
		     MobclickAgent.onEvent(context, "list_t_p");
	     }

		Intent intent = new Intent(context, Chatting.class);
		intent.putExtra(JsonConstant.KEY_FROM_UUID, afid);// AFID
		intent.putExtra(JsonConstant.KEY_FROM_NAME, name);// 姓名
		intent.putExtra("from_alias", affFriendInfo.alias);// 别名
		intent.putExtra("friend", affFriendInfo);
		// CLEAR_TOP makes an existing Chatting activity in the task come to the front with the
		// screens above it removed, instead of being stacked again.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		
}

/**
 * Logs the public-account entry event, then opens the detail screen with the friend passed under
 * "Info".
 */
private void toPublicAccountDetail(AfFriendInfo  afFriendInfo) {
	
	new ReadyConfigXML().saveReadyInt("entry_pbl_pf");
    MobclickAgent.onEvent(context, "entry_pbl_pf");
	
	Intent intent = new Intent(context, ActivityPublicAccountDetails.class);
	intent.putExtra("Info", afFriendInfo);
	context.startActivity(intent);
	
}
    
}
