package com.telnovel.palmchatforpad.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose buttons may also sit inside nested layouts (rows of buttons); one button in
 * the whole tree is checked at a time. The group's own children are kept exclusive by RadioGroup;
 * the nested ones by this class.
 */
public class CustoRadioGroup extends RadioGroup {
	private int mCheckedId = -1;
	private boolean mProtect;

	/** A nested button was checked by the user. */
	private CompoundButton.OnCheckedChangeListener mNestedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mProtect || !isChecked) {
				return;
			}
			check(buttonView.getId());
		}
	};

	public CustoRadioGroup(Context context) {
		super(context);
		init();
	}

	public CustoRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// A direct child was checked by the user: RadioGroup has unchecked the other direct
		// children, the nested ones are unchecked here.
		super.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (mProtect || checkedId == -1) {
					return;
				}
				mProtect = true;
				uncheckNested(CustoRadioGroup.this, checkedId);
				mProtect = false;
				mCheckedId = checkedId;
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mCheckedId = super.getCheckedRadioButtonId();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ViewGroup) {
				attachNested((ViewGroup) child);
			}
		}
	}

	private void attachNested(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton button = (RadioButton) child;
				button.setOnCheckedChangeListener(mNestedListener);
				if (button.isChecked() && mCheckedId == -1) {
					mCheckedId = button.getId();
				}
			} else if (child instanceof ViewGroup) {
				attachNested((ViewGroup) child);
			}
		}
	}

	/** Unchecks the nested buttons (not the group's own children) other than id. */
	private void uncheckNested(ViewGroup group, int id) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				if (group != this && child.getId() != id) {
					((RadioButton) child).setChecked(false);
				}
			} else if (child instanceof ViewGroup) {
				uncheckNested((ViewGroup) child, id);
			}
		}
	}

	@Override
	public void check(int id) {
		View view = id == -1 ? null : findViewById(id);
		boolean direct = view != null && view.getParent() == this;
		mProtect = true;
		uncheckNested(this, id);
		if (direct) {
			super.check(id);
		} else {
			super.check(-1);
			if (view instanceof RadioButton) {
				((RadioButton) view).setChecked(true);
			}
		}
		mProtect = false;
		mCheckedId = id;
	}

	@Override
	public int getCheckedRadioButtonId() {
		return mCheckedId;
	}
}
