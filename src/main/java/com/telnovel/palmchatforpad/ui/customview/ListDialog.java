/*
 * Builds a vertical list of inflated item views in the constructor, places the window at the
 * bottom, and reports the tapped DialogItem to the callback set with setItemClick.
 */
package com.telnovel.palmchatforpad.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.ui.activity.main.model.DialogItem;

import java.util.List;

/**
 * A bottom-aligned list of choices. Each DialogItem is inflated from its layout, whose
 * popup_text shows the item's text; a tap closes the dialog and reports the item.
 */
public class ListDialog extends Dialog {

	public interface OnItemClick {
		public void onItemClick(DialogItem item);
	}

	private OnItemClick itemClick;

	public ListDialog(Context context, List<DialogItem> items) {
		super(context, R.style.LoginDialogTheme);
		LinearLayout dialogView = new LinearLayout(context);
		dialogView.setOrientation(LinearLayout.VERTICAL);
		for (final DialogItem item : items) {
			// Inflating with the parent but without attaching gives the item LinearLayout params
			// built from its root layout attributes.
			View itemView = LayoutInflater.from(context).inflate(item.getViewId(), dialogView, false);
			TextView textView = (TextView) itemView.findViewById(R.id.popup_text);
			textView.setText(item.getTextId());
			itemView.setClickable(true);
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed even when no callback is set.
					dismiss();
					if (itemClick != null) {
						itemClick.onItemClick(item);
					}
				}
			};
			itemView.setOnClickListener(listener);
			// The text view gets the same listener, so a tap that lands on it still picks the
			// item.
			textView.setOnClickListener(listener);
			dialogView.addView(itemView);
		}
		dialogView.setMinimumWidth(10000);
		setContentView(dialogView);

		// The gravity is changed on the window attributes and applied through
		// onWindowAttributesChanged, so the dialog sits at the bottom of the screen.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		onWindowAttributesChanged(params);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

	public void setItemClick(OnItemClick itemClick) {
		this.itemClick = itemClick;
	}
}
