/*
 * Adapts a list of payment transaction items into rows that show the coin amount with a leading
 * plus sign, the transaction date, and a description chosen from the trans_desc code. The list is
 * held by reference, so changes made by its owner appear after notifyDataSetChanged. Each row
 * shows one of two bottom separators: a full line on the last row and the default line on all
 * others.
 */
package com.telnovel.palmchatforpad.ui.activity.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.core.AfPalmchat;
import com.core.AfPaymentTransRecord.AfPaymentTransItem;

import java.util.List;

public class StoreRechargingRecordsAdapter extends BaseAdapter {
    private Context mContext;
    private List<AfPaymentTransItem> mList;
    private AfPalmchat mAfCorePalmchat;

    /**
     * Codes compared against trans_desc; any other value, including null, falls through to the
     * other-recharge text.
     */
    private static final String RECHARGE_TYPE_GT_CARD = "1";
    private static final String RECHARGE_TYPE_SMS = "2";
    private static final String RECHARGE_TYPE_GOOGLE = "3";
    private static final String RECHARGE_TYPE_APPLE = "4";
    private static final String RECHARGE_TYPE_WINPHONE = "5";
    private static final String RECHARGE_TYPE_OTHER = "6";
    private LayoutInflater inflater;

    public StoreRechargingRecordsAdapter(Context context, List<AfPaymentTransItem> list) {
        this.mContext = context;
        this.mList = list;
        this.inflater = LayoutInflater.from(context);
        mAfCorePalmchat = PalmchatApp.getApplication().mAfCorePalmchat;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AfPaymentTransItem getItem(int position) {
        // type starts as LAST_ENTRY and nothing in this class changes it, so positions map
        // straight to indices. Under COMMON_ENTRY, position 0 would give null and position 3 would
        // read index 2, as if one row sat before the data.
        if (1 == type) {
            return mList.get(position);
        } else {
            int index = position - 1;
            return index < 0 ? null : mList.get(index);
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the same offset as getItem: the position under LAST_ENTRY, the position minus 1
        // otherwise.
        return 1 == type ? position : position - 1;
    }

    private int type = LAST_ENTRY;
    public static final int LAST_ENTRY = 1;
    public static final int COMMON_ENTRY = 2;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates only when nothing is recycled; the holder tag lets a recycled row skip the
        // findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.store_recharging_records_item, null);
            holder = new ViewHolder();
            holder.desc = (TextView) convertView.findViewById(R.id.text_desc);
            holder.time = (TextView) convertView.findViewById(R.id.text_date);
            holder.coin = (TextView) convertView.findViewById(R.id.text_coin);
            holder.linefault_view = convertView.findViewById(R.id.linefault_view);
            holder.linefull_view = convertView.findViewById(R.id.linefull_view);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置每项底部的分割线
        bintSetLine(holder, position);

        // Reads mList directly rather than through getItem, so the type offset does not apply
        // here.
        AfPaymentTransItem itemInfo = mList.get(position);
        holder.coin.setText(new StringBuilder("+").append(itemInfo.afcoin));
        holder.time.setText(itemInfo.trans_date);
        // Calling equals on the constant keeps a null trans_desc from throwing.
        if (RECHARGE_TYPE_GT_CARD.equals(itemInfo.trans_desc)) {
            holder.desc.setText(R.string.recharging_prepaid_card);
        } else if (RECHARGE_TYPE_SMS.equals(itemInfo.trans_desc)) {
            holder.desc.setText(R.string.recharging_sms);
        } else if (RECHARGE_TYPE_GOOGLE.equals(itemInfo.trans_desc)) {
            holder.desc.setText(R.string.recharging_google);
        } else if (RECHARGE_TYPE_APPLE.equals(itemInfo.trans_desc)) {
            holder.desc.setText(R.string.recharging_apple);
        } else if (RECHARGE_TYPE_WINPHONE.equals(itemInfo.trans_desc)) {
            holder.desc.setText(R.string.recharging_winphone);
        } else {
            holder.desc.setText(R.string.recharging_other);
        }

        return convertView;
    }

    private class ViewHolder {
        View viewParent;
        ImageView head;
        TextView name;
        TextView desc;
        TextView time;
        TextView sign;
        TextView coin;
        View rightBtn;
        View linefault_view;
        View linefull_view;
        TextView newFlag;
    }
    /**
     * With 4 items, position 3 shows linefull_view and positions 0 to 2 show linefault_view;
     * exactly one of the two is visible on each row.
     */
    private void bintSetLine(ViewHolder viewHolder, int position) {

        if (position == getCount() - 1) {
            viewHolder.linefault_view.setVisibility(View.GONE);
            viewHolder.linefull_view.setVisibility(View.VISIBLE);
        } else {
            viewHolder.linefault_view.setVisibility(View.VISIBLE);
            viewHolder.linefull_view.setVisibility(View.GONE);
        }

    }
}
