/*
 * Shows nearby people in a list whose row fields depend on the layout. With social_nearby_items a
 * row gets time, range, signature and an add icon. Any other layout gets a region field, which is
 * filled with the range. For each row, getView looks the person up in the friend cache and hides
 * the add icon if they are already a friend. Tapping the icon posts message 29 with
 * ADD_NEAR_BY_Friend and the row's entry through HandlerManager.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.content.Context;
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
import com.core.AfNearByGpsInfo;
import com.core.cache.CacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakeLookAroundAdapter extends BaseAdapter {
    private static final String TAG = MakeLookAroundAdapter.class.getCanonicalName();
    private Context mContext;

    private List<AfNearByGpsInfo> list = new ArrayList<AfNearByGpsInfo>();
    private Map<Integer, View> viewMap = new HashMap<Integer, View>();

    private ListViewAddOn listViewAddOn;

    private int layout;

    public MakeLookAroundAdapter(Context context, List<AfNearByGpsInfo> list, int layout, ListViewAddOn listViewAddOn) {
        this.mContext = context;
        // A null list leaves the adapter empty rather than failing.
        if (list != null) {
            this.list.clear();
            this.list.addAll(list);
        }
        this.layout = layout;
        this.listViewAddOn = listViewAddOn;

    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getLayout() {
        return layout;
    }

    public List<AfNearByGpsInfo> getList() {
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
     * Unlike MakeFriendAdapter, a null argument keeps the current rows.
     */
    public void reflashData(List<AfNearByGpsInfo> data) {
        if (data != null) {
            list.clear();
            list.addAll(data);
        }
    }

    public void addData(List<AfNearByGpsInfo> data) {
        if (data != null) {
            list.addAll(data);
        }
    }

    /**
     * Scratch fields overwritten on each getView call; they hold only the row currently being
     * bound.
     */
    AfNearByGpsInfo dataItem = null;
    AfFriendInfo mFriendInfo = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions outside the list return the given view unchanged, e.g. a list of 3 asked for
        // position 3 returns convertView as is.
        if (list == null || list.size() == 0 || (list.size() > 0 && list.size() <= position)) {
            return convertView;
        }
        dataItem = list.get(position);
        if (dataItem == null) {
            return convertView;
        }
        // A non-null result means the person is already a friend, which hides the add icon below.
        mFriendInfo = CacheManager.getInstance().getFriendInfoByAfid(dataItem.afid);

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(layout, null);
            viewHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.friend_photo);
            // Holder fields not found for the chosen layout stay null, which is why the binding
            // code below checks each one.
            switch (layout) {
                case R.layout.social_nearby_items:
                    viewHolder.textTime = (TextView) convertView.findViewById(R.id.friend_time);
                    viewHolder.textRange = (TextView) convertView.findViewById(R.id.friend_range);
                    viewHolder.textSig = (TextView) convertView.findViewById(R.id.friend_sign);
                    viewHolder.imgFriendAdd = (ImageView) convertView.findViewById(R.id.friend_add_lookaround);
                    viewHolder.textTime.setText(dataItem.time);
                    viewHolder.textRange.setText(dataItem.range);
                    break;

                default:
                    viewHolder.textRegion = (TextView) convertView.findViewById(R.id.friend_region);
                    viewHolder.textRegion.setText(dataItem.range);
                    break;
            }
            viewHolder.textName = (TextView) convertView.findViewById(R.id.friend_name);
            viewHolder.textAge = (TextView) convertView.findViewById(R.id.friend_sex_age);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        boolean type = false;
        if (type) {
            if (viewHolder.imgFriendAdd != null) {
                viewHolder.imgFriendAdd.setVisibility(View.VISIBLE);
            }
        }

        // Range, time and region are set again here because a recycled view still shows the texts of the
        // row it was inflated for.
        if (viewHolder.textRange != null) {
            viewHolder.textRange.setText(dataItem.range);
        }
        if (viewHolder.textTime != null) {
            viewHolder.textTime.setText(dataItem.time);
        }
        if (viewHolder.textRegion != null) {
            viewHolder.textRegion.setText(dataItem.range);
        }

        // Both branches are needed because a recycled row keeps the visibility set for its
        // previous person.
        if (viewHolder.imgFriendAdd != null && mFriendInfo != null) {
            viewHolder.imgFriendAdd.setVisibility(View.GONE);
        } else if (viewHolder.imgFriendAdd != null) {
            viewHolder.imgFriendAdd.setVisibility(View.VISIBLE);
        }

        String sig = dataItem.signature;

        if (viewHolder.textSig != null) {
            viewHolder.textSig
                    .setText(((sig == null) || ("".equals(sig))) ? mContext
                            .getString(R.string.default_signature) : sig);
        }

        if (viewHolder.textAge != null) {
            setGender(viewHolder.textAge, dataItem.sex);
        }

        // Nearby entries have no alias, so the name falls back directly to the afid with every "a"
        // removed.
        String name = dataItem.name;
        if (StringUtil.isNullOrEmpty(name)) {
            name = dataItem.afid.replace("a", "");
        }
        AvatarImageInfo imageInfo = new AvatarImageInfo(dataItem.getAfidFromHead(), dataItem.getSerialFromHead(),
                name, "160x160", dataItem.getServerUrl(), dataItem.sex);

        ImageLoader.getInstance().displayImage(viewHolder.imgPhoto, imageInfo, listViewAddOn.isSlipping());

        if (viewHolder.textName != null) {
            viewHolder.textName.setText(name);
        }
        if (viewHolder.textAge != null) {
            viewHolder.textAge.setText(dataItem.age + "");
        }
        // The listener is set again on every bind so that a recycled row posts its current person,
        // not the one it was created for.
        if (viewHolder.imgFriendAdd != null) {
            // 绑定当前行的数据，避免点击时取到最后加载的条目
            final AfNearByGpsInfo item = dataItem;
            viewHolder.imgFriendAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    HandlerManager.notifyMessage(29,
                            MakeFriendFragment.ADD_NEAR_BY_Friend, item);
                }
            });
        }

        return convertView;
    }

    /**
     * The caller must pass a TextView; the cast is applied to set the icon.
     */
    private void setGender(View v, byte sex) {
        v.setBackgroundResource((sex == 0) ? R.drawable.bg_sexage_male : R.drawable.bg_sexage_female);
        ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
                (sex == 0) ? R.drawable.icon_sexage_boy : R.drawable.icon_sexage_girl, 0, 0, 0);
    }

    /**
     * Only the fields found for the inflated layout are set; textCity and textInterests are never
     * set by getView.
     */
    class ViewHolder {
        ImageView imgPhoto;
        TextView textRegion;
        TextView textSig;
        TextView textName;
        TextView textAge;
        TextView textRange; // 距离
        TextView textCity; // 城市
        TextView textInterests; // 兴趣
        TextView textTime; // 时间
        ImageView imgFriendAdd;

    }
}
