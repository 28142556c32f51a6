/*
 * Builds one of two top-aligned, full-width dialogs on the same Dialog.
 * createLookAroundFilterDialog turns the sort_interest layout into a sex and avatar filter;
 * createLookAroundMoreDialog shows a layout with a gift button. One of the two must be called
 * before show, since each sets the content view and wires the clicks. Search posts the filter to
 * the handler registered under LookAroundFragment.TAG, if there is one, and dismisses. The gift
 * button dismisses and then reports ACTION_GET_GIFT.
 */
package com.telnovel.palmchatforpad.ui.customview;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.listener.OnItemClick;
import com.telnovel.palmchatforpad.logic.PalmchatController;
import com.telnovel.palmchatforpad.ui.activity.social.LookAroundFragment;

/**
 * Dialog shown at the top of the Look Around screen: the sex / "with photo" filter, or the "more"
 * menu. The filter goes back to LookAroundFragment as message SELECT_CRITERIA with "mSex" (0 male,
 * 1 female, 2 both) and "isSelectedHead".
 */
public class TopDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private OnItemClick onItemClick;
	private byte mSex;
	private Button mFemaleBtn;
	private Button mMaleBtn;
	private CheckBox mHeadChe;

	public TopDialog(Activity activity) {
		super(activity);
		// Window features must be requested before any content view is set, so this runs in the
		// constructor, ahead of the create methods.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setGravity(Gravity.TOP);
	}

	public void setOnItemClick(OnItemClick onItemClick) {
		this.onItemClick = onItemClick;
	}

	public void createLookAroundFilterDialog(byte sex, boolean onlyWithHead) {
		setContentView(R.layout.sort_interest);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The shared layout holds views this filter does not use. Each of these ids must exist in
		// it, because findViewById's result is used directly.
		int[] unused = { R.id.age_layout, R.id.btn_01, R.id.btn_02, R.id.btn_03, R.id.btn_04, R.id.checkbox_age, R.id.op2,
				R.id.title_text };
		for (int id : unused) {
			findViewById(id).setVisibility(View.GONE);
		}
		mSex = sex;
		mHeadChe = (CheckBox) findViewById(R.id.checkbox_pic);
		mHeadChe.setChecked(onlyWithHead);
		CheckBox genderChe = (CheckBox) findViewById(R.id.checkbox_gender);
		mFemaleBtn = (Button) findViewById(R.id.btn_female);
		mMaleBtn = (Button) findViewById(R.id.btn_male);
		mFemaleBtn.setOnClickListener(this);
		mMaleBtn.setOnClickListener(this);
		// The box is checked whenever a single sex is chosen. It is set before its listener is
		// attached, so that setting it does not run onCheckedChanged and replace the given sex
		// with 1.
		genderChe.setChecked(sex != 2);
		genderChe.setOnCheckedChangeListener(this);
		showSex();
		findViewById(R.id.back_button).setOnClickListener(this);
		TextView searchTxt = (TextView) findViewById(R.id.op_text);
		searchTxt.setVisibility(View.VISIBLE);
		searchTxt.setText(R.string.search);
		searchTxt.setOnClickListener(this);
	}

	public void createLookAroundMoreDialog() {
		setContentView(R.layout.top_dialog_more);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.btn_get_gift).setOnClickListener(this);
	}

	private void showSex() {
		mFemaleBtn.setEnabled(mSex != 2);
		mMaleBtn.setEnabled(mSex != 2);
		mFemaleBtn.setBackgroundResource(mSex == 1 ? R.drawable.mf_button_p : R.drawable.mf_button_n);
		mMaleBtn.setBackgroundResource(mSex == 0 ? R.drawable.mf_button_p : R.drawable.mf_button_n);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking means both sexes (2) and disables the sex buttons. Checking starts again at
		// female (1).
		mSex = isChecked ? (byte) 1 : (byte) 2;
		showSex();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_female:
			mSex = 1;
			showSex();
			break;
		case R.id.btn_male:
			mSex = 0;
			showSex();
			break;
		case R.id.op_text:
			Handler handler = PalmchatController.getInstance().getHandlerMap().get(LookAroundFragment.TAG);
			if (handler != null) {
				Message msg = handler.obtainMessage(LookAroundFragment.SELECT_CRITERIA);
				Bundle bundle = new Bundle();
				bundle.putByte("mSex", mSex);
				bundle.putBoolean("isSelectedHead", mHeadChe.isChecked());
				msg.setData(bundle);
				msg.sendToTarget();
			}
			dismiss();
			break;
		case R.id.btn_get_gift:
			dismiss();
			if (onItemClick != null) {
				onItemClick.onItemClick(LookAroundFragment.ACTION_GET_GIFT);
			}
			break;
		case R.id.back_button:
			dismiss();
			break;
		default:
			break;
		}
	}
}
