/*
 * Supplies an expandable list with group rows and child rows for a purchase-history screen, and
 * also answers the pinned header and pinned footer queries of RightHomeListView. Each group is a
 * map whose "g" entry holds a HomeGroupInfo with the title and count. Children come from a list of
 * lists indexed by group, and the setters touch only slot 0 and slot LAST_INDEX. The group row,
 * the header and the footer all read expansion from the attached list view, so their open or
 * closed icons follow its state rather than anything stored here. Click status set through either
 * the header or the footer goes into one map keyed by group position.
 */
package com.telnovel.palmchatforpad.ui.activity.store;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.ui.activity.main.model.HomeGroupInfo;
import com.telnovel.palmchatforpad.ui.customview.RightHomeListView;
import com.telnovel.palmchatforpad.util.SearchFactory;
import com.telnovel.palmchatforpad.util.SearchFilter;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorePurchaseHistoryAdapter extends BaseExpandableListAdapter implements RightHomeListView.HeaderAdapter,RightHomeListView.FooterAdapter{
    private Activity context;
    /**
     * The constructor copies the caller's entries into this list, so adding or removing groups in
     * the caller's list later does not reach the adapter, but the maps themselves are shared.
     */
    private ArrayList<Map<String, HomeGroupInfo>> groups = new ArrayList<Map<String, HomeGroupInfo>>();
    private static final String TAG = StorePurchaseHistoryAdapter.class
            .getCanonicalName();

    private SearchFilter searchFilter = SearchFactory.getSearchFilter(0);

    private ListViewAddOn listViewAddOn = new ListViewAddOn();
    private RightHomeListView listView;
    /**
     * Held by reference from the constructor, with the group position as the outer index, so
     * setList1 and setList2 replace slots inside the caller's own list.
     */
    List<List<?>> childs;
    /**
     * Index of the second group; the footer always describes this group.
     */
    private static final int LAST_INDEX = 1;

    /**
     * The group list is cast unchecked to maps of HomeGroupInfo, so values of another type fail
     * only later, when a "g" entry is read. The listViewAddOn argument replaces the default
     * instance created at the field.
     */
    public StorePurchaseHistoryAdapter(Activity act,RightHomeListView exListView,
                                       List<? extends Map<String, ?>> groups,
                                       List<List<?>> childs,
                                       ListViewAddOn listViewAddOn) {
        this.context = act;
        listView = exListView;
        this.groups.addAll((List<Map<String, HomeGroupInfo>>) groups);
        this.childs = childs;
        this.listViewAddOn = listViewAddOn;
    }

    /**
     * Throws IndexOutOfBoundsException if fewer than two child lists were supplied.
     */
    public List<?> getList2() {
        return childs.get(LAST_INDEX);
    }

    /**
     * Uses set rather than add, so the slot must already exist.
     */
    public void setList2(List<?> childs) {
        this.childs.set(LAST_INDEX, childs);
    }

    public void setList1(List<?> childs) {
        this.childs.set(0, childs);
    }


    /**
     * Writes into the HomeGroupInfo it shares with the caller; a group map without a "g" entry
     * makes this throw NullPointerException.
     */
    public void setList1Count(String count){
        groups.get(0).get("g").msgCount = count;
    }

    public void setList2Count(String count){
        groups.get(1).get("g").msgCount = count;
    }

    /**
     * The header and footer setters both write here, so each sees the other's updates; a missing
     * key falls back to a different default in each of the two getters.
     */
    private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        final int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return 2;
        } else if (childPosition == -1
                && !listView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    // 配置
    @Override
    public void configureHeader(View header, int groupPosition,
                                int childPosition, int alpha) {
        // Fills the pinned header with the title and expand icon of the group at groupPosition, in
        // the same way as getGroupView; childPosition and alpha are not used.
        Map<String, HomeGroupInfo> map = (Map<String, HomeGroupInfo>) getGroup(groupPosition);
        HomeGroupInfo gInfo = map.get("g");

        ((TextView) header.findViewById(R.id.g_title)).setText(gInfo.title);
        ImageView expandIcon = (ImageView) header.findViewById(R.id.msgcnt);
        if(listView.isGroupExpanded(groupPosition)){
        	expandIcon.setBackgroundResource(R.drawable.icn__purchaseslist_open);
        }else{
        	expandIcon.setBackgroundResource(R.drawable.icn__purchaseslist_close);
        }
    }

    @Override
    public void setHeaderGroupClickStatus(int groupPosition, int status) {
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getHeaderGroupClickStatus(int groupPosition) {
        // A group with no stored status reads as 1 here, while the footer getter defaults to 0.
        return groupStatusMap.containsKey(groupPosition) ? groupStatusMap
                .get(groupPosition) : 1;
    }

    /**
     * Recycles convertView through its GroupViewHolder tag and inflates only when none is given.
     * The icon comes from listView.isGroupExpanded rather than from the isExpanded argument.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.store_history_header, null);

            holder = new GroupViewHolder();
            holder.mExpandIcon = (ImageView) convertView.findViewById(R.id.msgcnt);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.g_title);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        HomeGroupInfo gInfo = groups.get(groupPosition).get("g");
        holder.mTvTitle.setText(gInfo.title);
        if(listView.isGroupExpanded(groupPosition)){
            holder.mExpandIcon.setBackgroundResource(R.drawable.icn__purchaseslist_open);
        }else{
            holder.mExpandIcon.setBackgroundResource(R.drawable.icn__purchaseslist_close);
        }
        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Both indices go straight into the child lists, so an out-of-range position throws.
        return childs.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the group, so an id names a slot rather than a particular
        // record.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates store_history_item only when no view is recycled; the holder stored as the tag
        // is read back from recycled views.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.store_history_item  , null);

            holder = new ViewHolder();


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (groupPosition == 0) {
            childs.get(groupPosition).get(childPosition);
        } else if (groupPosition == 1) {
            childs.get(groupPosition).get(childPosition);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if childs has no entry for groupPosition, so the child lists must cover every
        // group.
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
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getFooterState(int groupPosition, int childPosition) {
        int footerState = 1;
        PalmchatLogUtils.println("--ssddff groupPosition:"+groupPosition+"  childPosition:"+childPosition);
        if (childPosition == 0) {
            footerState = 2;
        } else if (
                listView.isGroupExpanded(groupPosition)
                        && (groupPosition != 1 || childPosition == -1)
                        && getChildrenCount(1) != 0

                ) {
            PalmchatLogUtils.println("--ssddff PINNED_FOOTER_VISIBLE");
            footerState = 1;
        } else {
            PalmchatLogUtils.println("--ssddff PINNED_FOOTER_GONE");
            footerState = 0;
        }
        return footerState;
    }

    @Override
    public void configureFooter(View header, int footerGroupPosition,
                                int childPosition, int alpha) {
        // The footer always shows group LAST_INDEX whatever footerGroupPosition says;
        // childPosition and alpha are not used.
        final int footerPosition = LAST_INDEX;
        Map<String, HomeGroupInfo> map = (Map<String, HomeGroupInfo>) getGroup(footerPosition);
        HomeGroupInfo gInfo = map.get("g");

        ((TextView) header.findViewById(R.id.g_title)).setText(gInfo.title);

        ImageView expandIcon = (ImageView) header.findViewById(R.id.msgcnt);
        if(listView.isGroupExpanded(footerPosition)){
        	expandIcon.setBackgroundResource(R.drawable.icn__purchaseslist_open);
        }else{
        	expandIcon.setBackgroundResource(R.drawable.icn__purchaseslist_close);
        }

    }

    @Override
    public void setFooterGroupClickStatus(int groupPosition, int status) {
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getFooterGroupClickStatus(int groupPosition) {
        // Defaults to 0 for a group with no stored status, unlike the header getter's 1.
        return groupStatusMap.containsKey(groupPosition) ? groupStatusMap
                .get(groupPosition) : 0;
    }

    @Override
    public void notifyDataSetChanged() {
        // Also invalidates the list view, so it redraws after the data changes.
        super.notifyDataSetChanged();
        listView.invalidate();
    }

    /**
     * Required by an implemented interface; this adapter keeps no such flag, and the getter always
     * reports false.
     */
    @Override
    public void setShowNewFriendFlag(boolean isShow) {

    }

    @Override
    public boolean getShowNewFriendFlag() {
        return false;
    }


    private class ViewHolder {
        ImageView gender;
        TextView content;
        TextView group_num;
        ImageView icon;
        TextView textSort;
        TextView title;
        View viewParent;
        TextView newFlag;
    }

    /**
     * Caches the title and expand icon of a group row, so recycled views skip findViewById.
     */
    class GroupViewHolder {
        ImageView mExpandIcon;
        TextView mTvTitle;
    }
}
