/*
 * Drives a two-group expandable side menu: group 0 holds menu rows built from HomeGroupItemInfo,
 * and the last group holds notification rows built from MainAfFriendInfo. Each group map stores
 * its HomeGroupInfo under the key "g". LeftHomeListView asks the adapter for pinned header and
 * footer states and has it fill those views with the notification group's title and count. Tapping
 * a notification's add control starts a friend request through AfPalmchat, and the replies come
 * back to AfOnResult. Background threads then remove or insert messages and post to mHandler,
 * which reloads the notification list, dismisses the progress dialog and broadcasts refresh
 * actions.
 */
package com.telnovel.palmchatforpad.ui.activity.main.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseFragmentActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.activity.main.model.HomeGroupInfo;
import com.telnovel.palmchatforpad.ui.activity.main.model.HomeGroupItemInfo;
import com.telnovel.palmchatforpad.ui.activity.main.model.MainAfFriendInfo;
import com.telnovel.palmchatforpad.ui.activity.profile.ProfileActivity;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.ui.customview.LeftHomeListView;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.MessagesUtils;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.telnovel.palmchatforpad.util.image.AvatarImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.core.AfFriendInfo;
import com.core.AfPalmchat;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * The Class LeftHomeListAdapter.
 */
public class LeftHomeListAdapter extends BaseExpandableListAdapter implements
        LeftHomeListView.HeaderAdapter,LeftHomeListView.FooterAdapter,
        LeftHomeListView.onScrollCallback, AfHttpResultListener {

    public static final String ACTION_INTERESTS = "interests";
    public static final String ACTION = "action";
    public static final String ACTION_CITY = "city";
    public static final String ACTION_NEARBY = "nearby";
    public static final String ACTION_SHAKE = "shake";

    /**
     * Click status per group position, shared by the header and footer accessors. A missing key
     * reads as 1 through the header getter but as 0 through the footer getter.
     */
    private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
    /**
     * Each entry maps "g" to its HomeGroupInfo. configureHeader and configureFooter read entry 1,
     * so at least two groups must exist.
     */
    private List<Map<String, HomeGroupInfo>> groups;
    /**
     * One child list per group, in group order. The notification list is read both as the last
     * element and as index 1, so both positions must name the same list, which holds when there
     * are exactly two groups.
     */
    private List<List<?>> childs;
    private Activity context;

    private LeftHomeListView listView;
    public LeftHomeListAdapter(Activity context, LeftHomeListView listView,List<? extends Map<String, ?>> groupData,
                               List<List<?>> childData) {
        this.context = context;
        this.listView = listView;
        // The unchecked raw cast narrows the wildcard maps to HomeGroupInfo values. A different
        // value type fails only later, at the casts where "g" is read.
        groups = (List<Map<String, HomeGroupInfo>>) (List) groupData;
        childs = childData;
        // The adapter registers itself as the list's scroll callback, and onScrollCb does nothing
        // with it.
        this.listView.setOnScrollCb(this);
    }

    /**
     * Sets the notification list.
     *
     * @param data the new notification list
     */
    public void setNotificationList(List<?> data) {
        // Replaces the notification list in place at the last slot, so childs must be non-empty.
        // Nothing redraws until notifyDataSetChanged is called, which refreshData does right
        // after.
        childs.set(childs.size() - 1, data);
    }

    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        // Returns 2 on a group's last child, 0 anywhere else in group 0, and 1 elsewhere. For
        // example, with 3 notifications, (1, 2) gives 2 and (1, 0) gives 1; for a 14-row menu, (0,
        // 5) gives 0 and (0, 13) gives 2.
        final int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return 2;
        } else if (groupPosition == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void configureHeader(View header, int groupPosition,
                                int childPosition, int alpha) {
        // Ignores the passed positions and alpha, and always renders group 1's title and count, so
        // the pinned header only ever shows the notification group.
        Map<String, HomeGroupInfo> m = (Map<String, HomeGroupInfo>) getGroup(1);
        HomeGroupInfo gInfo = m.get("g");
        int msgCount = childs.get(1).size();
        TextView msgTv = (TextView)header.findViewById(R.id.msgcnt);
        if (msgCount == 0) {
            msgTv.setVisibility(View.GONE);
        } else {
            msgTv.setVisibility(View.VISIBLE);
            // Caps the badge text. A count of 150 shows "99+", 7 shows "7", and 0 hides the badge.
            msgTv.setText(msgCount > 99 ? "99+" : ("" + msgCount));
        }
        ((TextView)header.findViewById(R.id.g_title)).setText(gInfo.title);
    }

    public void setHeaderGroupClickStatus(int groupPosition, int status) {
        // Writes to the same map that setFooterGroupClickStatus uses, so header and footer status
        // for a position overwrite each other.
        groupStatusMap.put(groupPosition, status);
    }

    public int getHeaderGroupClickStatus(int groupPosition) {
        if (groupStatusMap.containsKey(groupPosition)) {
            return groupStatusMap.get(groupPosition);
        } else {
            return 1;
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // Logs every call at error level together with the recycled view.
        PalmchatLogUtils.e("TAG", "----getGroupView----" + convertView);
            GroupViewHolder viewHolder;
            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.home_left_group_header, null);
                viewHolder = new GroupViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GroupViewHolder) convertView.getTag();
            }

            // Rebinds on every call, whether the row is fresh or recycled, so no earlier group's
            // text or visibility carries over.
            bindGroupView(viewHolder,groupPosition);
        return convertView;
    }

    /**
     * bind data to group views
     * @param viewHolder
     * @param groupPosition
     */
    private void bindGroupView(GroupViewHolder viewHolder,int groupPosition){
        Map<String, HomeGroupInfo> m = groups.get(groupPosition);
        HomeGroupInfo gInfo = m.get("g");

        viewHolder.tvTitle.setText(gInfo.title);
        // Every group header shows the notification count from the last child list, not the count
        // of its own children.
        int msgCount = childs.get(childs.size() - 1).size();

        if (msgCount == 0) {
            viewHolder.tvMsgCnt.setVisibility(View.GONE);
        } else {
            viewHolder.tvMsgCnt.setVisibility(View.VISIBLE);
            viewHolder.tvMsgCnt.setText(msgCount > 99 ? "99+" : ("" + msgCount));
        }

        // Group 0 uses the rl1 layout and every other group uses rl2. Both are set each time
        // because recycled headers can arrive with either one showing.
        if(groupPosition == 0){
            viewHolder.rl1.setVisibility(View.VISIBLE);
            viewHolder.rl2.setVisibility(View.GONE);
        } else {
            viewHolder.rl1.setVisibility(View.GONE);
            viewHolder.rl2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The caller casts the result by group: HomeGroupItemInfo for group 0 and MainAfFriendInfo
        // otherwise, so the child lists must hold those types.
        return childs.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions within their group, and group ids are plain group positions too.
        return childPosition;
    }



    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup groupView) {
        // Group 0 holds the menu rows, group 1 the notifications; a recycled row of the other
        // kind is not reused.
        if (groupPosition == 0) {
            if (convertView == null || !(convertView.getTag() instanceof ChildViewHolder)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.left_home_list_adapter_item, null);
                convertView.setTag(new ChildViewHolder(convertView));
            }
            // The menu binder switches on childPosition, so a row's layout depends on its index,
            // not on anything inside the item.
            bindChildView((ChildViewHolder) convertView.getTag(), (HomeGroupItemInfo) getChild(groupPosition, childPosition), childPosition);
        } else {
            if (convertView == null || !(convertView.getTag() instanceof HomeGroupItemViewHolder)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.left_home_list_adapter_notification, null);
                convertView.setTag(new HomeGroupItemViewHolder(convertView));
            }
            bindGroupItemView(convertView, (HomeGroupItemViewHolder) convertView.getTag(), (MainAfFriendInfo) getChild(groupPosition, childPosition));
        }
        return convertView;
    }

    /**
     * bind data to child views
     * @param childViewHolder
     * @param gItemInfo
     * @param childPosition
     */
    private void bindChildView(ChildViewHolder childViewHolder,HomeGroupItemInfo gItemInfo,int childPosition){
        // Type 1 marks the selected menu entry. The outer item is always updated, and l1 only for
        // positions 0 and 1.
        int type = gItemInfo.type;

        if (type == 1) {
            childViewHolder.item.setSelected(true);
        } else {
            childViewHolder.item.setSelected(false);
        }
        // Restores every toggled view to its default before the switch, because a recycled row may
        // still carry another position's hidden sections or "new" badges.
        childViewHolder.l1.setVisibility(View.VISIBLE);
        childViewHolder.l2.setVisibility(View.VISIBLE);
        childViewHolder.label.setVisibility(View.VISIBLE);
        childViewHolder.newViwe.setVisibility(View.GONE);
        childViewHolder.newViwe2.setVisibility(View.GONE);
        switch (childPosition) {
            case 0:
            case 1:
                // Positions 0 and 1 use the l1 row and hide the l2 section. Position 1 also shows
                // the first "new" badge when the app reports a newer version.
                childViewHolder.l2.setVisibility(View.GONE);
                childViewHolder.item_icon.setImageResource(gItemInfo.icon_id);
                childViewHolder.item_title.setText(gItemInfo.title);

                if(((PalmchatApp) context.getApplicationContext()).isHasNewVersion()&&childPosition==1){
                    childViewHolder.newViwe.setVisibility(View.VISIBLE);
                }

                if (type == 1) {
                    childViewHolder.l1.setSelected(true);
                } else {
                    childViewHolder.l1.setSelected(false);
                }
                break;
            case 2:
                // Position 2 keeps the label visible and sets the section title to the
                // make-friends string, so it starts a labelled section.
                childViewHolder.l1.setVisibility(View.GONE);
                childViewHolder.item_icon2.setImageResource(gItemInfo.icon_id);
                childViewHolder.item_title2.setText(gItemInfo.title);
                childViewHolder.g_tile.setText(R.string.make_friends);
                break;
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
                // These positions use the l2 row without a section label. Only position 9 can show
                // the second badge, and only when a cached profile exists with has_new_public set.
                childViewHolder.l1.setVisibility(View.GONE);
                childViewHolder.label.setVisibility(View.GONE);
                childViewHolder.item_icon2.setImageResource(gItemInfo.icon_id);
                childViewHolder.item_title2.setText(gItemInfo.title);

                AfProfileInfo myAfProfileInfo = CacheManager.getInstance().getMyProfile();

                if (myAfProfileInfo != null) {
                    if (myAfProfileInfo.has_new_public&&(childPosition==9)) {
                        childViewHolder.newViwe2.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case 10:
                childViewHolder.l1.setVisibility(View.GONE);
                childViewHolder.item_icon2.setImageResource(gItemInfo.icon_id);
                childViewHolder.item_title2.setText(gItemInfo.title);
                // Position 10 starts the entertainment section, and its badge depends on
                // CacheManager reporting new store product info.
                childViewHolder.g_tile.setText(R.string.entertainment_center);

                if (CacheManager.getInstance().hasNewStoreProInfo()) {
                    childViewHolder.newViwe2.setVisibility(View.VISIBLE);
                }
                break;

            case 11:
                childViewHolder.l1.setVisibility(View.GONE);
                childViewHolder.label.setVisibility(View.GONE);
                childViewHolder.item_icon2.setImageResource(gItemInfo.icon_id);
                childViewHolder.item_title2.setText(gItemInfo.title);
                break;

            // Position 12 hides l1, l2 and the label, so its row shows none of these sections.
            case 12:
                childViewHolder.l1.setVisibility(View.GONE);
                childViewHolder.l2.setVisibility(View.GONE);
                childViewHolder.label.setVisibility(View.GONE);
                break;

            case 13:
                childViewHolder.l1.setVisibility(View.GONE);
                childViewHolder.item_icon2.setImageResource(gItemInfo.icon_id);
                childViewHolder.item_title2.setText(gItemInfo.title);
                // Position 13 starts the invite-friends section with a labelled l2 row.
                childViewHolder.g_tile.setText(R.string.invite_friends);
                break;
            case 5:
                // Position 5 appears only when the cached profile's country is "Nigeria" and the
                // preference flag read by getMissNigeriaEnd is false. A null profile, any other
                // country, or a true flag hides every section.
                AfProfileInfo myProfile = CacheManager.getInstance().getMyProfile();
                String myCountry = myProfile == null ? null : myProfile.country;
                if ("Nigeria".equals(myCountry)) {
                    if (SharePreferenceUtils.getInstance(context)
                            .getMissNigeriaEnd()) {

                        childViewHolder.l1.setVisibility(View.GONE);
                        childViewHolder.l2.setVisibility(View.GONE);
                        childViewHolder.label.setVisibility(View.GONE);
                    } else {
                        childViewHolder.l1.setVisibility(View.GONE);
                        childViewHolder.label.setVisibility(View.GONE);
                        childViewHolder.item_icon2.setImageResource(gItemInfo.icon_id);
                        childViewHolder.item_title2.setText(gItemInfo.title);
                    }
                }else {
                    childViewHolder.l1.setVisibility(View.GONE);
                    childViewHolder.l2.setVisibility(View.GONE);
                    childViewHolder.label.setVisibility(View.GONE);
                }

                break;
            default:
                break;
        }

    }



    private void bindGroupItemView(View convertView,HomeGroupItemViewHolder groupItemViewHolder,MainAfFriendInfo mainInfo){
        AfFriendInfo info = mainInfo.afFriendInfo;
        // Sex 0 selects the male background and icon, and any other value selects the female ones.
        // The same view shows the age as text.
        groupItemViewHolder.gender.setBackgroundResource(info.sex == 0 ? R.drawable.bg_sexage_male : R.drawable.bg_sexage_female);
        groupItemViewHolder.gender.setCompoundDrawablesWithIntrinsicBounds(info.sex == 0 ? R.drawable.icon_sexage_boy : R.drawable.icon_sexage_girl, 0, 0, 0);
        groupItemViewHolder.gender.setText("" + info.age);
        groupItemViewHolder.title.setText(CommonUtils.getRealDisplayName(info));
        // Sets the title text and then hides the view, so only the avatar, age and message content
        // are visible.
        groupItemViewHolder.title.setVisibility(View.GONE);
        // Content is set only when a message is present. A row recycled for an item without one
        // keeps the previous item's content text.
        if(mainInfo.afMsgInfo != null){
            groupItemViewHolder.content.setText(mainInfo.afMsgInfo.msg);
        }

        // Picks the avatar's display name: the alias if non-null, otherwise the name, and if that
        // is null or empty, the afId with every "a" character removed.
        String name = info.alias == null ? info.name : info.alias;
        if(StringUtil.isNullOrEmpty(name)){
            name = (info.afId).replace("a", "");
        }
        // Hides the add button once the attached message type counts as a friend-request success
        // according to MessagesUtils, and shows it otherwise, including when there is no message.
        if(mainInfo.afMsgInfo != null && MessagesUtils.isFriendReqSucMessage(mainInfo.afMsgInfo.type)){
            groupItemViewHolder.add_btn.setVisibility(View.GONE);
        }else{
            groupItemViewHolder.add_btn.setVisibility(View.VISIBLE);
        }
        groupItemViewHolder.add_btn.setImageResource(R.drawable.invite_friend_add);


        // Requests a 160x160 avatar using the id and serial taken from the friend's head data, the
        // server URL and sex, with the name worked out above.
        AvatarImageInfo imageInfo = new AvatarImageInfo(info.getAfidFromHead(),info.getSerialFromHead(),name, "160x160",info.getServerUrl(),info.sex);
        ImageLoader.getInstance().displayImage(groupItemViewHolder.icon, imageInfo);
        // Listeners are reattached on every bind so that a recycled row acts on the item it now
        // shows, not on the one it was inflated for.
        addGroupItemViewListener(groupItemViewHolder,convertView,mainInfo);
    }

    private void addGroupItemViewListener(HomeGroupItemViewHolder groupItemViewHolder,View convertView,final MainAfFriendInfo mainInfo){
        final AfFriendInfo info = mainInfo.afFriendInfo;
        groupItemViewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar and tapping the whole row both open the same profile screen.
                LeftHomeListAdapter.this.toProfile(mainInfo);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                LeftHomeListAdapter.this.toProfile(mainInfo);
            }

        });
        groupItemViewHolder.addLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ((BaseFragmentActivity) context)
                        .showProgressDialog(R.string.please_wait);
                // Shows a progress dialog before the request. It is dismissed either by
                // refreshData after a successful flow or by the failure branch of AfOnResult.
                AfPalmchat mAfCorePalmchat = ((PalmchatApp) context
                        .getApplication()).mAfCorePalmchat;

                ReadyConfigXML config = new ReadyConfigXML();
                config.saveReadyInt("noti_plus");
                MobclickAgent.onEventEnd(context, "noti_plus");

                // Passes mainInfo as user data and this adapter as listener, so AfOnResult gets
                // the same row object back and casts user_data to MainAfFriendInfo.
                mAfCorePalmchat.AfHttpFriendOpr("all", info.afId,
                        (byte) 1, (byte) 1, (byte) 0,
                        null, mainInfo, LeftHomeListAdapter.this);
            }

        });
        // The add button repeats the add-layout action: it records the "noti_plus" event, shows
        // progress and sends the same friend operation.
        groupItemViewHolder.add_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReadyConfigXML config = new ReadyConfigXML();
                config.saveReadyInt("noti_plus");
                MobclickAgent.onEventEnd(context, "noti_plus");

                ((BaseFragmentActivity) context).showProgressDialog(R.string.please_wait);
                AfPalmchat mAfCorePalmchat = ((PalmchatApp) context.getApplication()).mAfCorePalmchat;
                mAfCorePalmchat.AfHttpFriendOpr("all", info.afId,
                        (byte) 1, (byte) 1, (byte) 0, null, mainInfo, LeftHomeListAdapter.this);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                AppDialog appDialog = new AppDialog(LeftHomeListAdapter.this.context);
                String content = LeftHomeListAdapter.this.context.getResources().getString(R.string.delete_friend_dialog_content);
                appDialog.createConfirmDialog(LeftHomeListAdapter.this.context, content, new AppDialog.OnConfirmButtonDialogListener() {

                    @Override
                    public void onRightButtonClick() {
                        new Thread() {
                            @Override
                            public void run() {
                                // Removes the request message off the UI thread, then posts code 2
                                // so the list reload and broadcast run on mHandler's thread.
                                MessagesUtils.removeFreqMsg(mainInfo.afMsgInfo, true,true);
                                mHandler.sendEmptyMessage(2);
                            }
                        }.start();
                    }

                    @Override
                    public void onLeftButtonClick() {

                    }
                });
                appDialog.show();

                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
    }

    private void toProfile(MainAfFriendInfo mainInfo){
        Intent intent = new Intent(context, ProfileActivity.class);
        AfFriendInfo info = mainInfo.afFriendInfo;
        // Converts the friend record into a profile, passes its afId and user_msisdn as separate
        // extras, and sets KEY_FLAG and "isAgree" to true.
        AfProfileInfo profileInfo = AfFriendInfo.friendToProfile(info);
        intent.putExtra(JsonConstant.KEY_PROFILE, profileInfo);
        intent.putExtra(JsonConstant.KEY_FLAG, true);
        intent.putExtra("isAgree", true);
        intent.putExtra(JsonConstant.KEY_AFID, profileInfo.afId);
        intent.putExtra(JsonConstant.KEY_USER_MSISDN, profileInfo.user_msisdn);
        context.startActivity(intent);
    }
    @Override
    public int getChildrenCount(int groupPosition) {

        // Reads the child list for the group directly, so a group position without a matching
        // childs entry throws.
        return childs.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {

        // Reports stable ids, and the ids handed out are the group and child positions.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }


    /*************Fixed ListView Groups*****************/
    @Override
    public int getFooterState(int groupPosition, int childPosition) {
        // Returns 2 for the first child, and 0 whenever the group is collapsed. In an expanded
        // group 1, any child other than -1 gives 0. Otherwise it gives 1 only while the
        // notification group has children. Example: an expanded group 0 at child 4 with 3
        // notifications gives 1, and with none gives 0.
        if (childPosition == 0) {
            return 2;
        } else if (listView.isGroupExpanded(groupPosition)) {

            if(groupPosition == 1 && childPosition != -1) {
                return 0;
            }

            int childrenCount = getChildrenCount(1);
            if (childrenCount==0) {
                return 0;
            }
            return 1;
        } else {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void configureFooter(View header, int groupPosition,
                                int childPosition, int alpha) {
        // Like configureHeader, this ignores its arguments and fills the footer from group 1's
        // title and its child count.
        Map<String, HomeGroupInfo> m = (Map<String, HomeGroupInfo>) getGroup(1);
        HomeGroupInfo gInfo = m.get("g");
        int msgCount = childs.get(1).size();
        TextView msgTv = (TextView)header.findViewById(R.id.msgcnt);
        if (msgCount == 0) {
            msgTv.setVisibility(View.GONE);
        } else {
            msgTv.setVisibility(View.VISIBLE);
            msgTv.setText(msgCount > 99 ? "99+" : ("" + msgCount));
        }
        ((TextView)header.findViewById(R.id.g_title)).setText(gInfo.title);
    }

    public void notifyDataSetChanged() {
        // After the base notification, also invalidates listView so the list view redraws.
        super.notifyDataSetChanged();
        listView.invalidate();
    }

    public void onScrollCb(int flag) {
    }

    public void setFooterGroupClickStatus(int groupPosition, int status) {
        groupStatusMap.put(groupPosition, status);
    }

    public int getFooterGroupClickStatus(int groupPosition) {
        // Falls back to 0 when no status was stored, unlike the header getter, which falls back to
        // 1.
        if (groupStatusMap.containsKey(groupPosition)) {
            return groupStatusMap.get(groupPosition);
        } else {
            return 0;
        }
    }

    @Override
    public void AfOnResult(int httpHandle, int flag, int code, int http_code,
                           Object result, Object user_data) {
        PalmchatLogUtils.println("LeftHomeListAdapter flag:" + flag +"  code  " + code);
        // Code 0 means success. Any other code dismisses the progress dialog and shows the
        // request-failed toast, whatever the flag.
        if (code == 0) {
            AfPalmchat mAfCorePalmchat = ((PalmchatApp) context
                    .getApplication()).mAfCorePalmchat;

            switch (flag) {
                case 28:
                    final MainAfFriendInfo aff = (MainAfFriendInfo) user_data;
                    // On flag 28, fills "{$targetName}" in the success text with the user's own
                    // profile name and sends it to the friend as a type 4 message. This adapter is
                    // the listener again, so that reply returns here with the same row as user
                    // data.
                    final String text = CommonUtils.replace(
                            "{$targetName}", CacheManager
                                    .getInstance().getMyProfile().name, context
                                    .getString(R.string.frame_toast_friend_req_success));
                    mAfCorePalmchat.AfHttpSendMsg(aff.afFriendInfo.afId,
                            System.currentTimeMillis(), text, (byte) 4, aff, this);
                    break;

                case 32:
                    final MainAfFriendInfo aff1 = (MainAfFriendInfo) user_data;
                    // On flag 32, the message work runs on a new thread: remove the request
                    // message, register the friend, reuse the row's message object with the
                    // success text naming the friend, insert it into the database and store the
                    // returned row id before caching it. Then code 8 is posted.
                    new Thread() {
                        @Override
                        public void run() {
                            MessagesUtils.removeFreqMsg(aff1.afMsgInfo, true,true);
                            {

                                MessagesUtils.onAddFriendSuc(aff1.afFriendInfo);
                                String text = CommonUtils.replace("{$targetName}", aff1.afFriendInfo.name,
                                        context.getString(R.string.frame_toast_friend_req_success));
                                aff1.afMsgInfo.msg = text;
                                int _id = mAfCorePalmchat.AfDbMsgInsert(aff1.afMsgInfo);
                                aff1.afMsgInfo._id = _id;
                                MessagesUtils.insertMsg(aff1.afMsgInfo, true, true);
                                mHandler.sendEmptyMessage(8);
                            }
                        };
                    }.start();
                    break;
                default:
                    break;
            }
        } else {
            ((BaseFragmentActivity) context).dismissProgressDialog();
            ToastManager.getInstance().show(context, context.getString(R.string.req_failed));
        }
    }

    // 2: a notification was removed; 8: a friend was added
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Code 2 reloads the list and broadcasts only the chats refresh. Code 8 also
                    // broadcasts the friend-list refresh first.
                    refreshData();
                    Intent i = new Intent();
                    i.setAction("com.telnovel.palmchat.refreshchats");
                    context.sendBroadcast(i);
                    break;
                case 8:
                    refreshData();
                    Intent refreshFriend = new Intent();
                    refreshFriend.setAction("com.telnovel.palmchat.refreshfriend");
                    context.sendBroadcast(refreshFriend);

                    Intent refreshChats = new Intent();
                    refreshChats.setAction("com.telnovel.palmchat.refreshchats");
                    context.sendBroadcast(refreshChats);
                    break;
            }
        }
    };

    private void refreshData(){
        // Fetches the cached sorted list of type 5, puts it into the notification slot, redraws,
        // and closes any progress dialog left by an add or delete action.
        setNotificationList(CacheManager.getInstance().getCacheSortListEx((byte) 5).getList());
        notifyDataSetChanged();
        ((BaseFragmentActivity) context).dismissProgressDialog();
    }

    /**
     * Caches the menu row's views once per inflated row. getChildView uses the tag type to tell
     * these rows apart from notification rows.
     */
    class ChildViewHolder {
        ImageView item_icon;
        TextView item_title;
        ImageView item_icon2;
        TextView item_title2;
        View item;
        View l1;
        View l2;
        View newViwe;
        View newViwe2;
        RelativeLayout label;
        TextView g_tile;

        ChildViewHolder(View convertView){
            item_icon = (ImageView) convertView.findViewById(R.id.group_item_icon);
            item_title = (TextView) convertView.findViewById(R.id.group_item_title);
            item_icon2 = (ImageView) convertView.findViewById(R.id.group_item_icon2);
            item_title2= (TextView) convertView.findViewById(R.id.group_item_title2);
            item = convertView.findViewById(R.id.sub);
            l1 = convertView.findViewById(R.id.l1);
            l2 = convertView.findViewById(R.id.l2);
            newViwe = convertView.findViewById(R.id.tv_new);
            newViwe2 = convertView.findViewById(R.id.tv_new2);
            label = (RelativeLayout) convertView.findViewById(R.id.label);
            g_tile = (TextView) convertView.findViewById(R.id.g_title);

        }
    }


    /**
     * Caches the group header's count badge, title and the two alternative layouts that
     * bindGroupView switches between.
     */
    class GroupViewHolder {
        TextView tvMsgCnt;
        TextView tvTitle;
        RelativeLayout rl1,rl2;

        GroupViewHolder(View convertView){
            tvMsgCnt = (TextView) convertView.findViewById(R.id.msgcnt);
            tvTitle = (TextView) convertView.findViewById(R.id.g_title);
            rl1 = (RelativeLayout) convertView.findViewById(R.id.rl1);
            rl2 = (RelativeLayout) convertView.findViewById(R.id.rl2);

        }
    }


    /**
     * Caches a notification row's views. The age badge lives in the gender field and is bound
     * together with the sex styling.
     */
    class HomeGroupItemViewHolder {
        ImageView add_btn,icon;
        TextView gender,title,content;
        RelativeLayout addLayout;

        HomeGroupItemViewHolder(View convertView){

            add_btn = (ImageView) convertView.findViewById(R.id.add_btn);
            addLayout = (RelativeLayout) convertView.findViewById(R.id.add_layout);
            icon = (ImageView) convertView.findViewById(R.id.icon);
            gender = (TextView) convertView.findViewById(R.id.text_age);
            title = (TextView) convertView.findViewById(R.id.title);
            content = (TextView) convertView.findViewById(R.id.content);
        }
    }



}
