/*
 * Builds a filter panel as this fragment's view. The filter_layout root gets its title, then one
 * row per DialogItem is inflated from that item's own layout and appended beneath it, so the list
 * order sets the display order.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.ui.activity.main.model.DialogItem;

import java.util.ArrayList;
import java.util.List;

public class ShowDialogFragment extends BaseFragment implements AdapterView.OnItemClickListener{


	
	private List<DialogItem> items;
	private LinearLayout dialogView;
	private TextView title_text;
	private ShowDialogFragment mShowDialogFragment;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}





	

	/**
	 * Needs items to be non-null, so it runs only after onCreateView creates the list; the first
	 * row uses the normal layout and the other two the special one.
	 */
	private void baseListItem() {
		items.add(new DialogItem(R.string.view_female_only,
				R.layout.custom_dialog_normal));
		items.add(new DialogItem(R.string.view_male_only,
				R.layout.custom_dialog_special));
		items.add(new DialogItem(R.string.view_all,
				R.layout.custom_dialog_special));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		


		
		dialogView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.filter_layout, null);
		 title_text = (TextView) dialogView.findViewById(R.id.title_text);
		 title_text.setText(R.string.filter_social);
		// A fresh list on each view creation keeps repeated onCreateView calls from adding the
		// rows twice.
		items = new ArrayList<DialogItem>();
		
		
		baseListItem();
		
		
		for (final DialogItem item : items) {
			// Inflating with a null parent leaves the row root's layout_ attributes unapplied;
			// each item layout must hold a popup_text TextView.
			final LinearLayout itemView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(item.getViewId(), null);
			TextView textView = (TextView) itemView.findViewById(R.id.popup_text);
			textView.setText(item.getTextId());
			textView.setClickable(true);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			dialogView.addView(itemView);
		}
		
		return dialogView;

	}
	
	

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	
		
		
	}

	@Override
	public void onClick(View v) {
		
		
	}



	
	


}
