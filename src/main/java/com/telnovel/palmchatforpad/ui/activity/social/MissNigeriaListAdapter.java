/*
 * Lists ranked profiles in a ListView, one row per profile showing rank, charm score, name,
 * signature, age badge and avatar. getView recycles rows through a ViewHolder and styles the first
 * three positions differently from the rest. The rank shown is the position plus one. getItem and
 * getItemId read the type field to decide whether positions map straight onto mList or are shifted
 * by one.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.EmojiParser;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.image.AvatarImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.core.AfPalmchat;
import com.core.AfProfileInfo;

import java.util.List;

public class MissNigeriaListAdapter extends BaseAdapter {
    /**
     * Values compared against type. LAST_ENTRY makes positions index mList directly, and any other
     * value shifts positions by one, so that position 0 maps to no item.
     */
    public static final int LAST_ENTRY = 0x01;
    public static final int COMMON_ENTRY = 0x02;
    private List<AfProfileInfo> mList;
    private LayoutInflater inflater;
    private Typeface mFontFace;
    private Context mContext;
    private AfPalmchat mAfCorePalmchat;
    /**
     * Selects the position mapping used in getItem and getItemId. As an int field it starts at 0,
     * which matches neither constant, so the shifted mapping applies until it changes.
     */
    private int type;

    public MissNigeriaListAdapter(Context context, List<AfProfileInfo> list, Typeface typeface) {
        this.mContext = context;
        this.mList = list;
        this.mFontFace = typeface;
        this.inflater = LayoutInflater.from(context);
        mAfCorePalmchat = PalmchatApp.getApplication().mAfCorePalmchat;
    }

    @Override
    public int getCount() {
        // Counts every profile. getView reads mList at the raw position, so every position from 0
        // to size-1 gets a row.
        return mList.size();
    }

    @Override
    public AfProfileInfo getItem(int position) {
        AfProfileInfo entry;
        if (LAST_ENTRY == type) {
            entry = mList.get(position);
        } else {
            // Under the shifted mapping, position 0 gives null and position 3 gives mList.get(2).
            // Callers of getItem must handle the null.
            int index = position - 1;
            entry = index < 0 ? null : mList.get(index);
        }
        return entry;
    }

    @Override
    public long getItemId(int position) {

        // Mirrors getItem. Under the shifted mapping, position 0 gives -1 and position 3 gives 2.
        return LAST_ENTRY == type ? position : position - 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Inflates the row without a parent and stores the looked-up child views as its tag, so a
        // recycled row skips the findViewById calls.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.miss_nigeria_list_item, null);
            holder = new ViewHolder();
            holder.age = (TextView) convertView.findViewById(R.id.text_age);
            holder.range = (TextView) convertView.findViewById(R.id.text_range);
            holder.head = (ImageView) convertView.findViewById(R.id.img_photo);
            holder.name = (TextView) convertView.findViewById(R.id.text_name);
            holder.sign = (TextView) convertView.findViewById(R.id.text_sign);
            holder.distance = (TextView) convertView.findViewById(R.id.text_distance);
            holder.time = (TextView) convertView.findViewById(R.id.text_time);
            holder.score = (TextView) convertView.findViewById(R.id.text_score);
            holder.fire = (ImageView) convertView.findViewById(R.id.img_fire);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Every branch sets text size, both colors and the icon, because a recycled row may still
        // carry top-three styling. Positions 0, 1 and 2 each get their own color and the colored
        // crown, while all later rows share the normal color and the grey crown.
        switch (position) {
            case 0:
                holder.range.setTextSize(14);
                holder.score.setTextSize(13);
                holder.range.setTextColor(mContext.getResources().getColor(R.color.look_around_range1));
                holder.score.setTextColor(mContext.getResources().getColor(R.color.look_around_range1));
                holder.fire.setBackgroundResource(R.drawable.crown_color);
                break;
            case 1:

                holder.range.setTextSize(14);
                holder.score.setTextSize(13);
                holder.range.setTextColor(mContext.getResources().getColor(R.color.look_around_range2));
                holder.score.setTextColor(mContext.getResources().getColor(R.color.look_around_range2));
                holder.fire.setBackgroundResource(R.drawable.crown_color);
                break;
            case 2:

                holder.range.setTextSize(14);
                holder.score.setTextSize(13);
                holder.range.setTextColor(mContext.getResources().getColor(R.color.look_around_range3));
                holder.score.setTextColor(mContext.getResources().getColor(R.color.look_around_range3));
                holder.fire.setBackgroundResource(R.drawable.crown_color);
                break;
            default:
                holder.range.setTextSize(13);
                holder.score.setTextSize(12);
                holder.range.setTextColor(mContext.getResources().getColor(R.color.look_around_range_normal));
                holder.score.setTextColor(mContext.getResources().getColor(R.color.look_around_range_normal));
                holder.fire.setBackgroundResource(R.drawable.crown_grey);
                break;

        }

        final AfProfileInfo model = mList.get(position);
        // Sets sex to 1 on the shared profile object before drawing. The sex checks below
        // therefore always pick the female badge and icon, and the avatar request receives 1.
        model.sex=1;

        // The rank is one-based, so position 0 shows 1 and position 9 shows 10.
        holder.range.setText(String.valueOf(position + 1));
        holder.score.setText(CommonUtils.getRealScoreString(model.dating.charm_level));
        holder.name.setText(model.name);
        // A null signature falls back to the default status string. The text is then parsed for
        // emoji, drawn at 13 dp converted to pixels.
        String signStr=model.signature == null ? mContext.getString(R.string.default_status) : model.signature;
        CharSequence realSign = EmojiParser.getInstance(mContext).parse(signStr, ImageUtil.dip2px(mContext, 13));
        holder.sign.setText(realSign);

        holder.age.setText(String.valueOf(model.age));

        holder.age.setBackgroundResource(model.sex == 0 ? R.drawable.bg_sexage_male : R.drawable.bg_sexage_female);
        holder.age.setCompoundDrawablesWithIntrinsicBounds(model.sex == 0 ? R.drawable.icon_sexage_boy : R.drawable.icon_sexage_girl, 0, 0, 0);
        // The custom typeface is applied on every bind, so recycled rows get it as well.
        holder.range.setTypeface(mFontFace);
        holder.score.setTypeface(mFontFace);

        AvatarImageInfo mAvatarImageInfo;
        {

            mAvatarImageInfo = new AvatarImageInfo(model.getAfidFromHead(), model.getSerialFromHead(), model.name, "160x160", model.getServerUrl(), model.sex);
        }
        ImageLoader.getInstance().displayImage(holder.head, mAvatarImageInfo);

        return convertView;
    }

    /**
     * Caches a row's child views, so that getView looks them up only once per inflated row.
     */
    private class ViewHolder {

        ImageView head;

        TextView age;
        TextView name;
        TextView sign;
        TextView distance;
        TextView time;
        TextView range;
        TextView score;
        ImageView fire;
    }

}
