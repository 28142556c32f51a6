/*
 * Fragment that collects search filters: whether a head photo is required, an optional sex and,
 * only for the search-by-info type, an optional age band. The three check boxes turn each filter
 * on or off, and the male/female and four age buttons pick a value while they are enabled. Choices
 * live in isSelectedHead, mSex and mAge until the search text is tapped. That tap packs them into
 * a Message's Bundle and sends it to the look-around handler taken from the controller's handler
 * map, or through HandlerManager for any other type, then closes the menu. A fragment built with
 * the no-argument constructor keeps type 0, so it hides the age row and takes the HandlerManager
 * path.
 */
package com.telnovel.palmchatforpad.ui.activity.people;

import android.annotation.SuppressLint;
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
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.ui.activity.social.LookAroundFragment;
import com.telnovel.palmchatforpad.ui.activity.social.SearchByInfoFragment;
import com.telnovel.palmchatforpad.util.HandlerManager;

/*
 * func: Looking around query criteria schematic
 */
@SuppressLint("ValidFragment")
public class SelectionCriteriaFragment extends BaseFragment implements
		View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	
	private static final String TAG = SelectionCriteriaFragment.class
			.getCanonicalName();
	private CheckBox mHeadChe;
	private CheckBox mGenderChe;
	private CheckBox mAgeChe;
	private boolean isSelectedHead;
	/**
	 * Keys under which onClick stores the chosen filters in the outgoing Bundle.
	 */
	public static final String M_SEX="mSex";
	public static final String IS_SELECTED_HEAD = "isSelectedHead";
	public static final String M_AGE = "mAge";
	private Button mFemaleBtn,mMaleBtn;//female button, male button
	public Button btn_01,btn_02,btn_03,btn_04;//age button
	/**
	 * Text of the selected age button's string resource; null while the age filter is off or
	 * before any band is chosen.
	 */
	private String mAge;
	/**
	 * 2 while the gender filter is off, 1 after picking female and 0 after picking male.
	 */
	private byte mSex = 2;
	
	public static final int TYPE_LOOK_AROUND = 7000;
	public static final int TYPE_SEARCH_BY_INFO = 7001;
	/**
	 * Set only by the one-argument constructor; it decides whether the age row is shown and where
	 * the search message goes.
	 */
	private int type;
	
	public SelectionCriteriaFragment() {
	}

	public SelectionCriteriaFragment(int type) {
		this.type = type;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The layout must be set before initView, because initView looks up every control in it.
		setContentView(R.layout.sort_interest);
		initView();
		return mMainView;
	}
	
	private void initView() {
		mHeadChe = (CheckBox) findViewById(R.id.checkbox_pic);//whether have head photo
		mHeadChe.setOnCheckedChangeListener(this);
	
		mGenderChe = (CheckBox) findViewById(R.id.checkbox_gender);//choose sex
		mGenderChe.setOnCheckedChangeListener(this);
		
		mAgeChe = (CheckBox) findViewById(R.id.checkbox_age);//choose age
		mAgeChe.setOnCheckedChangeListener(this);
		
		mFemaleBtn = (Button) findViewById(R.id.btn_female);
		mFemaleBtn.setOnClickListener(this);
		mMaleBtn = (Button) findViewById(R.id.btn_male);
		mMaleBtn.setOnClickListener(this);
		
		btn_01=(Button) findViewById(R.id.btn_01);
		btn_02=(Button) findViewById(R.id.btn_02);
		btn_03=(Button) findViewById(R.id.btn_03);
		btn_04=(Button) findViewById(R.id.btn_04);
		btn_01.setOnClickListener(this);
		btn_02.setOnClickListener(this);
		btn_03.setOnClickListener(this);
		btn_04.setOnClickListener(this);
		findViewById(R.id.back_button).setOnClickListener(this);
		// The age row is visible only for the search-by-info type.
		if(type == TYPE_SEARCH_BY_INFO) {
			findViewById(R.id.age_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.age_layout).setVisibility(View.GONE);
		}
		
		// Turns the title bar's op_text into the search trigger and hides the title.
		TextView searchTxt = (TextView) findViewById(R.id.op_text);
		searchTxt.setVisibility(View.VISIBLE);
		searchTxt.setText(R.string.search);
		searchTxt.setTextColor(getResources().getColor(R.color.log_gray));
		searchTxt.setOnClickListener(this);
		findViewById(R.id.title_text).setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		Message msg;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.back_button:
			// menu comes from BaseFragment and may be null, so it is checked before the content is
			// shown again.
			if(menu!=null)menu.showContent();
			break;
			
		case R.id.op_text:
			// The look-around bundle carries only the photo flag and the sex, never the age.
			if(type == TYPE_LOOK_AROUND) {//look around page
				msg = new Message();
				msg.what = LookAroundFragment.SELECT_CRITERIA;
				bundle = new Bundle();
				bundle.putBoolean(IS_SELECTED_HEAD, isSelectedHead);
				bundle.putByte(M_SEX, mSex);
				msg.setData(bundle);
				// Delivered to the look-around page's handler, registered under its TAG.
				Handler handler = PalmchatController.getInstance().getHandlerMap().get(LookAroundFragment.TAG);
				if (handler != null) {
					handler.sendMessage(msg);
				}
			} else {//People you may know page
				msg = new Message();
				msg.what = SearchByInfoFragment.SELECT_CRITERIA;
				bundle = new Bundle();
				bundle.putBoolean(IS_SELECTED_HEAD, isSelectedHead);
				bundle.putByte(M_SEX, mSex);
				bundle.putString(M_AGE, mAge);
				msg.setData(bundle);
				// Every type other than look-around, including the default 0, posts through
				// HandlerManager and also sends the age.
				HandlerManager.notifyMessage(31, msg);
			}
			if(menu!=null)menu.showContent();
			break;
		// Picking female stores 1 and swaps the highlight so only one sex button looks pressed.
		case R.id.btn_female:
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
		// Each age button highlights itself, greys the other three and stores its own label as
		// mAge.
		case R.id.btn_01:
			btn_01.setBackgroundResource(R.drawable.mf_button_p);
			btn_01.setTextColor(getResources().getColor(R.color.white));
			btn_02.setBackgroundResource(R.drawable.mf_button_n);
			btn_02.setTextColor(getResources().getColor(R.color.log_gray));
			btn_03.setBackgroundResource(R.drawable.mf_button_n);
			btn_03.setTextColor(getResources().getColor(R.color.log_gray));
			btn_04.setBackgroundResource(R.drawable.mf_button_n);
			btn_04.setTextColor(getResources().getColor(R.color.log_gray));
			mAge = getResources().getString(R.string.btn_01);
			break;
		case R.id.btn_02:
			btn_01.setBackgroundResource(R.drawable.mf_button_n);
			btn_01.setTextColor(getResources().getColor(R.color.log_gray));
			btn_02.setBackgroundResource(R.drawable.mf_button_p);
			btn_02.setTextColor(getResources().getColor(R.color.white));
			btn_03.setBackgroundResource(R.drawable.mf_button_n);
			btn_03.setTextColor(getResources().getColor(R.color.log_gray));
			btn_04.setBackgroundResource(R.drawable.mf_button_n);
			btn_04.setTextColor(getResources().getColor(R.color.log_gray));
			mAge = getResources().getString(R.string.btn_02);
			break;
		case R.id.btn_03:
			btn_01.setBackgroundResource(R.drawable.mf_button_n);
			btn_01.setTextColor(getResources().getColor(R.color.log_gray));
			btn_02.setBackgroundResource(R.drawable.mf_button_n);
			btn_02.setTextColor(getResources().getColor(R.color.log_gray));
			btn_03.setBackgroundResource(R.drawable.mf_button_p);
			btn_03.setTextColor(getResources().getColor(R.color.white));
			btn_04.setBackgroundResource(R.drawable.mf_button_n);
			btn_04.setTextColor(getResources().getColor(R.color.log_gray));
			mAge = getResources().getString(R.string.btn_03);
			break;
		case R.id.btn_04:
			btn_01.setBackgroundResource(R.drawable.mf_button_n);
			btn_01.setTextColor(getResources().getColor(R.color.log_gray));
			btn_02.setBackgroundResource(R.drawable.mf_button_n);
			btn_02.setTextColor(getResources().getColor(R.color.log_gray));
			btn_03.setBackgroundResource(R.drawable.mf_button_n);
			btn_03.setTextColor(getResources().getColor(R.color.log_gray));
			btn_04.setBackgroundResource(R.drawable.mf_button_p);
			btn_04.setTextColor(getResources().getColor(R.color.white));
			mAge = getResources().getString(R.string.btn_04);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The flag is flipped on every change of the photo box instead of being read from
		// isChecked.
		if(buttonView.getId() == R.id.checkbox_pic){
			isSelectedHead = isSelectedHead ? false : true;
		}else if(buttonView.getId() == R.id.checkbox_gender){
			// Turning the gender filter on enables both buttons and preselects female (1).
			if(isChecked){
				mSex = 1;
				mMaleBtn.setEnabled(true);
				mFemaleBtn.setEnabled(true);
				mMaleBtn.setBackgroundResource(R.drawable.mf_button_n);
				mFemaleBtn.setBackgroundResource(R.drawable.mf_button_p);
				mFemaleBtn.setTextColor(getResources().getColor(R.color.white));
			}else{
				// Turning it off resets mSex to 2 and greys and disables both buttons.
				mSex = 2;
				mMaleBtn.setEnabled(false);
				mFemaleBtn.setEnabled(false);
				mMaleBtn.setBackgroundResource(R.drawable.mf_button_n);
				mFemaleBtn.setBackgroundResource(R.drawable.mf_button_n);
				mMaleBtn.setTextColor(getResources().getColor(R.color.log_gray));
				mFemaleBtn.setTextColor(getResources().getColor(R.color.log_gray));
			}
		}else{
			// The age box turned on enables the four bands and preselects the first, so mAge is
			// never null while it is on.
			if(isChecked){
				btn_01.setEnabled(true);
				btn_01.setBackgroundResource(R.drawable.mf_button_p);
				btn_01.setTextColor(getResources().getColor(R.color.white));
				mAge = getResources().getString(R.string.btn_01);
				btn_02.setEnabled(true);
				btn_03.setEnabled(true);
				btn_04.setEnabled(true);
			}else{
				btn_01.setEnabled(false);
				btn_02.setEnabled(false);
				btn_03.setEnabled(false);
				btn_04.setEnabled(false);
				btn_01.setBackgroundResource(R.drawable.mf_button_n);
				btn_02.setBackgroundResource(R.drawable.mf_button_n);
				btn_03.setBackgroundResource(R.drawable.mf_button_n);
				btn_04.setBackgroundResource(R.drawable.mf_button_n);
				btn_01.setTextColor(getResources().getColor(R.color.log_gray));
				btn_02.setTextColor(getResources().getColor(R.color.log_gray));
				btn_03.setTextColor(getResources().getColor(R.color.log_gray));
				btn_04.setTextColor(getResources().getColor(R.color.log_gray));
				// Clearing mAge means a later search sends a null age.
				mAge = null;
			}
		}
	}
}
