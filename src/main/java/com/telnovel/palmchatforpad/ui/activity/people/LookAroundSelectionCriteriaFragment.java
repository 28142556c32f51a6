/*
 * Lets the user set look-around search filters, whether a head photo is required and which gender,
 * and hands them to the look-around list. Checkbox and button events update isSelectedHead and
 * mSex. Tapping the search text packs both into a Bundle on a SELECT_CRITERIA message and sends it
 * to the Handler that PalmchatController holds under LookAroundFragment.TAG. Search and back both
 * then call menu.showContent when a menu is set.
 */
package com.telnovel.palmchatforpad.ui.activity.people;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.logic.PalmchatController;
import com.telnovel.palmchatforpad.ui.activity.social.LookAroundFragment;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;

/**
 * look around sort by condition
 */
public class LookAroundSelectionCriteriaFragment extends BaseFragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	private static final String TAG = LookAroundSelectionCriteriaFragment.class.getCanonicalName();
	private CheckBox mHeadChe;
	private CheckBox mGenderChe;

	private boolean isSelectedHead;
	// 0 = male, 1 = female, 2 = both
	private byte mSex = 2;
	private Button mFemaleBtn;
	private Button mMaleBtn;
	/**
	 * Bundle keys the receiving handler must use to read the criteria back.
	 */
	public static final String IS_SELECTED_HEAD = "isSelectedHead";
	public static final String M_SEX = "mSex";

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.sort_interest);
		// Runs after setContentView so the lookups have the sort_interest layout to search.
		initView();
		return mMainView;
	}
	

	private void initView() {
		mHeadChe = (CheckBox) findViewById(R.id.checkbox_pic);
		mHeadChe.setOnCheckedChangeListener(this);
		mGenderChe = (CheckBox) findViewById(R.id.checkbox_gender);
		mGenderChe.setOnCheckedChangeListener(this);
		mFemaleBtn = (Button) findViewById(R.id.btn_female);
		mFemaleBtn.setOnClickListener( this);
		mMaleBtn = (Button) findViewById(R.id.btn_male);
		mMaleBtn.setOnClickListener( this);	
		findViewById(R.id.back_button).setOnClickListener( this);
		// The title bar's op_text slot becomes the search action, and the title text is hidden.
		TextView searchTxt = (TextView) findViewById(R.id.op_text);
		searchTxt.setVisibility(View.VISIBLE);
		searchTxt.setText(R.string.search);
		searchTxt.setTextColor(getResources().getColor(R.color.log_gray));
		searchTxt.setOnClickListener(this);
		findViewById(R.id.title_text).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			if (menu != null) {
				menu.showContent();
			}
			break;

		case R.id.op_text: // search

			Message msg = new Message();
			msg.what = LookAroundFragment.SELECT_CRITERIA;

			Bundle bundle = new Bundle();
			bundle.putBoolean(IS_SELECTED_HEAD, isSelectedHead);
			bundle.putByte(M_SEX, mSex);
			msg.setData(bundle);
			// If LookAroundFragment has no handler registered, the criteria are dropped but the
			// panel still closes.
			Handler handler = PalmchatController.getInstance().getHandlerMap().get(LookAroundFragment.TAG);
			if (handler != null) {
				handler.sendMessage(msg);
			}

			if (menu != null) {
				menu.showContent();
			}
			break;
			
		case R.id.btn_female:
			// Picking a gender restyles both buttons so only the chosen one looks pressed.
			mSex = 1;
			mMaleBtn.setBackgroundResource(R.drawable.mf_button_n);
			mFemaleBtn.setBackgroundResource(R.drawable.mf_button_p);
			mFemaleBtn.setTextColor(getResources().getColor(R.color.white));
			mMaleBtn.setTextColor(getResources().getColor(R.color.log_gray));
			break;
		case R.id.btn_male:
			mSex = 0;
			mFemaleBtn.setBackgroundResource(R.drawable.mf_button_n);
			mMaleBtn.setBackgroundResource(R.drawable.mf_button_p);
			mMaleBtn.setTextColor(getResources().getColor(R.color.white));
			mFemaleBtn.setTextColor(getResources().getColor(R.color.log_gray));
			break;
		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.checkbox_pic) {
			// Flips the flag on every change event instead of copying isChecked, so it mirrors the
			// box only while the two start out matching.
			isSelectedHead = !isSelectedHead;
			
		} else if (buttonView.getId() == R.id.checkbox_gender) {
			if (isChecked) {
				// Turning the gender filter on defaults to female and enables both buttons; for
				// example, check then tap male gives 0, and unchecking gives 2 again.
				mSex = 1;
				mMaleBtn.setEnabled(true);
				mFemaleBtn.setEnabled(true);
				mMaleBtn.setBackgroundResource(R.drawable.mf_button_n);
				mFemaleBtn.setBackgroundResource(R.drawable.mf_button_p);
				mFemaleBtn.setTextColor(getResources().getColor(R.color.white));
				
			} else {
				// Turning it off resets to 2 and disables and greys both buttons, so they cannot
				// change mSex until the box is checked again.
				mSex = 2;
				mMaleBtn.setEnabled(false);
				mFemaleBtn.setEnabled(false);
				mMaleBtn.setBackgroundResource(R.drawable.mf_button_n);
				mFemaleBtn.setBackgroundResource(R.drawable.mf_button_n);
				mMaleBtn.setTextColor(getResources().getColor(R.color.log_gray));
				mFemaleBtn.setTextColor(getResources().getColor(R.color.log_gray));
				
			}
		}
	}


}
