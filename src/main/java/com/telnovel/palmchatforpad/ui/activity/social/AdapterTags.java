/*
 * Shows tag strings as a grid of checkboxes and tracks the checked ones in tag_hashmap, keyed by
 * position. getView restores each box from the map, then installs a listener that adds or removes
 * its position. When there is exactly one tag, that box is forced checked and disabled.
 * getSelectedTag joins the checked values with commas and empties the map, so a second call with
 * no new check events returns "".
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AdapterTags extends BaseAdapter {
	private Context mContext;
	private List<String> arrayList = null;
    /**
     * Keyed by list position, so the selection follows positions rather than tag values.
     */
    private  HashMap<Integer, String> tag_hashmap = new HashMap<Integer, String>();
	
	public AdapterTags() {
		
	}

	public AdapterTags(Context c,List<String> arrayList ) { 
		mContext = c;
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final String tagText = arrayList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_gridview_tag, null);
			viewHolder.btn_tag = (CheckBox) convertView.findViewById(R.id.btn_tag);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A lone tag is always selected and cannot be unchecked.
		if(getCount() == 1){
			viewHolder.btn_tag.setChecked(true);
			tag_hashmap.put(position, tagText);  
			viewHolder.btn_tag.setEnabled(false);//不允许取消
		}else{
			// The old listener is detached before setChecked, so restoring a recycled box does not
			// fire a listener bound to a different position.
			viewHolder.btn_tag.setOnCheckedChangeListener(null);
			viewHolder.btn_tag.setChecked(tag_hashmap.containsKey(position));
			viewHolder.btn_tag.setEnabled(true);//允许取消
		}
		viewHolder.btn_tag.setText(arrayList.get(position));
		// Bound to this position, so toggling updates only this position's map entry.
		viewHolder.btn_tag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					tag_hashmap.put(position, tagText);  
					PalmchatLogUtils.e("TAG", "Tags="+ arrayList.get(position));
				}else {
					if(tag_hashmap.containsKey(position)){
						tag_hashmap.remove(position);
					}
				}
			}
		});
		return convertView;
	}

    public String getSelectedTag() {
        String temp_tag = "";
        if (tag_hashmap.size() > 0) {
            // HashMap order is not list order. For example, positions 0 "a" and 2 "c" build "a,c,"
            // (possibly "c,a,"), which is trimmed to "a,c".
            Iterator<Integer> iter = tag_hashmap.keySet().iterator();
            while (iter.hasNext()) {
                Integer key = iter.next();
                String val = tag_hashmap.get(key);
                temp_tag = temp_tag + val + ",";
            }
            // Cuts the trailing comma.
            if (!TextUtils.isEmpty(temp_tag)) {
                int end = temp_tag.lastIndexOf(",");
                temp_tag = temp_tag.substring(0, end);
            }
        }
        // Cleared even when nothing was selected, and in that case "" is returned.
        tag_hashmap.clear();
        PalmchatLogUtils.e("Tags", "Tags="+ temp_tag);
        return temp_tag;
    }

	class ViewHolder {
		CheckBox btn_tag;
	}

	
}
