/*
 * Shows suggested friends in a list, using an internal list that reflashData replaces and addData
 * appends to. getView reuses rows through ViewHolder, and loadViewData fills in gender, age,
 * region, signature, name and avatar. Each row's add icon posts message 29 with ADD_Friend and
 * that row's friend through HandlerManager. Neither data method notifies the view, so the list
 * only redraws when the caller triggers it.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.util.HandlerManager;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.image.AvatarImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;
import com.core.AfFriendInfo;

import java.util.ArrayList;
import java.util.List;

public class MakeFriendAdapter extends BaseAdapter {
    private static final String TAG = MakeFriendAdapter.class.getCanonicalName();
    private Activity mContext;
    /**
     * The adapter owns this list and copies incoming entries into it, so later changes to the
     * caller's list do not affect the rows.
     */
    private List<AfFriendInfo> list = new ArrayList<AfFriendInfo>();
    private ListViewAddOn listViewAddOn;
    private int layout;
    /**
     * Holds the row being bound; loadViewData sets it and addListener reads it, so the two must
     * run in that order for each row.
     */
    private AfFriendInfo dataItem = null;

    public MakeFriendAdapter(Activity context, List<AfFriendInfo> list, int layout, ListViewAddOn listViewAddOn) {
        this.mContext = context;
        this.reflashData(list);
        this.layout = layout;
        this.listViewAddOn = listViewAddOn;

    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getLayout() {
        return layout;
    }

    public List<AfFriendInfo> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null argument empties the list; MakeLookAroundAdapter's version keeps the old rows
     * instead.
     */
    public void reflashData(List<AfFriendInfo> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
    }

    public void addData(List<AfFriendInfo> data) {
        if (data != null) {
            list.addAll(data);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layout, null);
            holder = new ViewHolder();
            initView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        loadViewData(holder, position);
        return convertView;
    }

    private void loadViewData(ViewHolder holder, int position) {
        dataItem = list.get(position);
        // The add icon appears only for entries whose isAddFriend is false.
        if (!dataItem.isAddFriend) {
            holder.textFriendAdd.setVisibility(View.VISIBLE);
        } else {
            holder.textFriendAdd.setVisibility(View.GONE);
        }

        setGender(holder.textAge, dataItem.sex);
        holder.textAge.setText("" + dataItem.age);
        holder.textRegion.setText(dataItem.region);
        String sig = dataItem.status;

        if (sig == null || "".equals(sig)) {
            sig = mContext.getString(R.string.default_signature);
        }
        holder.textSig.setText(sig);

        String name = null;
        // A non-null alias wins even if empty; the empty name then falls through to the afId
        // fallback.
        if (dataItem.alias == null) {
            name = dataItem.name;
        } else {
            name = dataItem.alias;
        }
        if (StringUtil.isNullOrEmpty(name)) {
            // Every "a" is removed from the afId, e.g. "a123" becomes "123".
            name = dataItem.afId.replace("a", "");
        }
        holder.textName.setText(name);

        AvatarImageInfo imageInfo = new AvatarImageInfo(dataItem.getAfidFromHead(), dataItem.getSerialFromHead(),
                name, "160x160", dataItem.getServerUrl(), dataItem.sex);
        // The avatar is requested at 160x160 from the head-derived afid, serial and server URL.
        ImageLoader.getInstance().displayImage(holder.imgPhoto, imageInfo, listViewAddOn.isSlipping());
        addListener(holder);

    }

    private void addListener(ViewHolder holder) {
        // 绑定当前行的数据，避免点击时取到最后加载的条目
        final AfFriendInfo item = dataItem;
        holder.textFriendAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandlerManager.notifyMessage(29, MakeFriendFragment.ADD_Friend,
                        item);
            }
        });

    }

    private void initView(ViewHolder holder, View convertView) {
        holder.imgPhoto = (ImageView) convertView.findViewById(R.id.friend_photo);
        holder.textName = (TextView) convertView.findViewById(R.id.friend_name);
        holder.textAge = (TextView) convertView.findViewById(R.id.friend_sex_age);
        holder.textRegion = (TextView) convertView.findViewById(R.id.friend_range);
        holder.textSig = (TextView) convertView.findViewById(R.id.friend_sign);

        holder.textFriendAdd = (ImageView) convertView.findViewById(R.id.friend_add_lookaround);
    }

    private void setGender(TextView v, byte sex) {
        // A sex of 0 gives the male background and boy icon; any other value gives the female
        // ones.
        v.setBackgroundResource((sex == 0) ? R.drawable.bg_sexage_male : R.drawable.bg_sexage_female);
        v.setCompoundDrawablesWithIntrinsicBounds(
                (sex == 0) ? R.drawable.icon_sexage_boy : R.drawable.icon_sexage_girl, 0, 0, 0);
    }

    class ViewHolder {
        ImageView imgPhoto;
        TextView textName;
        TextView textAge;
        TextView textRegion;
        TextView textSig;

        ImageView textFriendAdd;
    }

}
