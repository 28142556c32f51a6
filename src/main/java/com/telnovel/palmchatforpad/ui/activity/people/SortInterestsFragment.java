/*
 * Collects people-search filters (sex, an age-bracket label and a picture-only flag) from a
 * sliding-menu panel and hands them on to a search screen. onActivityCreated binds the views,
 * reads the action from the fragment arguments, hides layout parts to suit that action, and
 * registers this instance with PalmchatController. Button and checkbox handlers write the shared
 * fields mSex, AgeText and mIsSelectedPicture. The Search text button reads those fields and
 * passes them to the registered MakeFriendFragment.
 */
package com.telnovel.palmchatforpad.ui.activity.people;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.logic.PalmchatController;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.ui.activity.social.LookAroundFragment;
import com.telnovel.palmchatforpad.ui.activity.social.MakeFriendFragment;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.core.AfPalmchat;

/**
 * 
 * @ClassName: SortInterestsFragment
 * @Description: sort by interest
 * 
 */
@SuppressLint({ "ValidFragment", "ResourceAsColor" })
public class SortInterestsFragment extends BaseFragment implements  View.OnClickListener,CompoundButton.OnCheckedChangeListener
{
	
	private String frompage ="frompage";
	// Sent under the "comePage" key when a LookAroundFragment is opened from search.
	private String COMEPAGE ="SortInterests_page";
	// Taken from the application object in onActivityCreated.
	private AfPalmchat mAfCorePalmchat;
	
	// Male/female toggles. onClick highlights one and greys the other, and the gender checkbox
	// enables or disables both.
	public  Button btn_female;
	public  Button 	btn_male;
	// Four mutually exclusive age buttons. Pressing one highlights it, greys the other three and
	// copies its string resource into AgeText.
	public  Button btn_01;
	public  Button btn_02;
	public  Button btn_03;
	public   Button btn_04;

	
	// Action value that keeps the age row visible and makes search forward the picture flag as
	// well.
	public static final String ACTION_INTERESTS = "action_interests";
	// Read from the KEY_ACTION argument. It stays null when the fragment has no arguments.
	private String action;
	// Starts at 2 and goes back to 2 whenever the gender checkbox is unchecked. Female sets 1 and
	// male sets 0.
	private byte mSex = 2;

	// Filled only by onActivityResult for request code 10.
	String CityText , RegionText,CountryText;
	String ProfessionText, HoppyText;
	// Label of the selected age button. It is null until a button or the age checkbox sets it, and
	// null again after the age checkbox is unchecked.
	String AgeText;
	
	// Looked up only for the "nearby" action, so it stays null for every other action.
	private LinearLayout ageLinear;
	private TextView btn_search;
	private CheckBox checkbox_pic,checkbox_gender,checkbox_age;
	// Flipped on each change event of checkbox_pic rather than copied from isChecked. It therefore
	// matches the box only while both start out unchecked.
	private boolean mIsSelectedPicture;

	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflated with a null parent, so layout parameters on the layout's root element are not
		// applied.
		View view = inflater.inflate(R.layout.sort_interest, null);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
	}

	@SuppressLint("ResourceAsColor") @Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		View parent = getView();
		mAfCorePalmchat = ((PalmchatApp) getActivity().getApplicationContext()).mAfCorePalmchat;
        Bundle bundle = getArguments();        
        if(bundle != null){
            action = bundle.getString(JsonConstant.KEY_ACTION);
        }
		
		LinearLayout l = (LinearLayout) parent.findViewById(R.id.linear_title);
		l.setBackgroundResource(R.drawable.mf_title_n);
		btn_female = (Button) parent.findViewById(R.id.btn_female);
		btn_male = (Button) parent.findViewById(R.id.btn_male);	

		btn_01 = (Button) parent.findViewById(R.id.btn_01);
		btn_02 = (Button) parent.findViewById(R.id.btn_02);
		btn_03 = (Button) parent.findViewById(R.id.btn_03);
		btn_04 = (Button) parent.findViewById(R.id.btn_04);	
		
		// The title bar's op_text view serves as the Search button, made visible with the search
		// label.
		btn_search = (TextView) parent.findViewById(R.id.op_text);
		btn_search.setVisibility(View.VISIBLE);
		btn_search.setText(R.string.search);
		btn_search.setTextColor(this.getResources().getColor(R.color.log_gray));
		btn_search.setOnClickListener(this);
		
		btn_female.setOnClickListener(this);
		btn_male.setOnClickListener(this);

		btn_01.setOnClickListener(this);
		btn_02.setOnClickListener(this);
		btn_03.setOnClickListener(this);
		btn_04.setOnClickListener(this);

		checkbox_pic = (CheckBox) parent.findViewById(R.id.checkbox_pic);
		checkbox_gender = (CheckBox) parent.findViewById(R.id.checkbox_gender);
		checkbox_age = (CheckBox) parent.findViewById(R.id.checkbox_age);
		checkbox_pic.setOnCheckedChangeListener(this);
		checkbox_gender.setOnCheckedChangeListener(this);
		checkbox_age.setOnCheckedChangeListener(this);
		
		ImageView back_button = (ImageView) parent.findViewById(R.id.back_button);
		// Back only returns the sliding menu to its content view, and does nothing when no menu is
		// set.
		back_button.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(menu!= null)
				menu.showContent();				
			}
		});
		
		// For "interests" only the title is hidden. For "nearby" the age row is hidden as well,
		// and updateSearchByInfoView can show it again later.
		if(ACTION_INTERESTS.equals(action)) {
			parent.findViewById(R.id.title_text).setVisibility(View.GONE);
		}else if("nearby".equals(action)){
			parent.findViewById(R.id.title_text).setVisibility(View.GONE);
			ageLinear = (LinearLayout) parent.findViewById(R.id.age_layout);
			ageLinear.setVisibility(View.GONE);
		} 
		
		ImageView vImageViewRight = (ImageView) parent.findViewById(R.id.op2);
		vImageViewRight.setVisibility(View.GONE);
		// Registers this instance so other screens can reach it, once all the views above are
		// bound.
		PalmchatController.getInstance().setSortInterestsFragment(this);
		
	}
	
	
	// Shows the age row again after "nearby" hid it. The null check covers actions for which the
	// row was never looked up.
	public void updateSearchByInfoView() {
		if(null != ageLinear)
			ageLinear.setVisibility(View.VISIBLE);
	}
	
	
	public void findViews()
	{
		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	protected boolean  scrolling =false;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		// With no registered MakeFriendFragment this does nothing. In look-around mode only the
		// sex is passed, followed by a refresh with the NERABY action. Otherwise search runs with
		// the current action.
		case R.id.op_text:
			MakeFriendFragment makeFriendFragment= PalmchatController.getInstance().getMakeFriendFragment();
			if(makeFriendFragment != null){
				Log.e("TAG", "isLookAround-"+makeFriendFragment.isLookAround);
				if(makeFriendFragment.isLookAround){
					makeFriendFragment.mSex = mSex;
					makeFriendFragment.refresh.setAction(MakeFriendFragment.NERABY);
					makeFriendFragment.openRefresh();
					if(menu != null)
						menu.showContent(true);
					return;
				}
				search(action);
			}
			break;

		// Female selection: mSex becomes 1. The male case below mirrors this with 0.
		case R.id.btn_female:
			btn_male.setBackgroundResource(R.drawable.mf_button_n);
			btn_male.setTextColor(this.getResources().getColor(R.color.log_gray));
			btn_female.setBackgroundResource(R.drawable.mf_button_p);
			btn_female.setTextColor(this.getResources().getColor(R.color.white));
			mSex = 1;
			break;

		case R.id.btn_male:
			btn_male.setBackgroundResource(R.drawable.mf_button_p);
			btn_male.setTextColor(this.getResources().getColor(R.color.white));
			btn_female.setBackgroundResource(R.drawable.mf_button_n);
			btn_female.setTextColor(this.getResources().getColor(R.color.log_gray));
			mSex = 0;
			break;

		// Same pattern in all four age cases: one highlighted button, three greyed, and AgeText
		// set to that button's string.
		case R.id.btn_01:
			btn_01.setBackgroundResource(R.drawable.mf_button_p);
			btn_01.setTextColor(this.getResources().getColor(R.color.white));
			btn_02.setBackgroundResource(R.drawable.mf_button_n);
			btn_02.setTextColor(this.getResources().getColor(R.color.log_gray));
			btn_03.setBackgroundResource(R.drawable.mf_button_n);
			btn_03.setTextColor(this.getResources().getColor(R.color.log_gray));
			btn_04.setBackgroundResource(R.drawable.mf_button_n);
			btn_04.setTextColor(this.getResources().getColor(R.color.log_gray));	
			AgeText= getResources().getString(R.string.btn_01);
			break;

		case R.id.btn_02:
			btn_01.setBackgroundResource(R.drawable.mf_button_n);
			btn_01.setTextColor(this.getResources().getColor(R.color.log_gray));
			btn_02.setBackgroundResource(R.drawable.mf_button_p);
			btn_02.setTextColor(this.getResources().getColor(R.color.white));
			btn_03.setBackgroundResource(R.drawable.mf_button_n);
			btn_03.setTextColor(this.getResources().getColor(R.color.log_gray));
			btn_04.setBackgroundResource(R.drawable.mf_button_n);
			btn_04.setTextColor(this.getResources().getColor(R.color.log_gray));
			AgeText= getResources().getString(R.string.btn_02);
			break;

		case R.id.btn_03:
			btn_01.setBackgroundResource(R.drawable.mf_button_n);
			btn_01.setTextColor(this.getResources().getColor(R.color.log_gray));
			btn_02.setBackgroundResource(R.drawable.mf_button_n);
			btn_02.setTextColor(this.getResources().getColor(R.color.log_gray));
			btn_03.setBackgroundResource(R.drawable.mf_button_p);
			btn_03.setTextColor(this.getResources().getColor(R.color.white));
			btn_04.setBackgroundResource(R.drawable.mf_button_n);
			btn_04.setTextColor(this.getResources().getColor(R.color.log_gray));
			AgeText= getResources().getString(R.string.btn_03);
			
			break;

		case R.id.btn_04:
			btn_01.setBackgroundResource(R.drawable.mf_button_n);
			btn_01.setTextColor(this.getResources().getColor(R.color.log_gray));
			btn_02.setBackgroundResource(R.drawable.mf_button_n);
			btn_02.setTextColor(this.getResources().getColor(R.color.log_gray));
			btn_03.setBackgroundResource(R.drawable.mf_button_n);
			btn_03.setTextColor(this.getResources().getColor(R.color.log_gray));
			btn_04.setBackgroundResource(R.drawable.mf_button_p);
			btn_04.setTextColor(this.getResources().getColor(R.color.white));	
			AgeText= getResources().getString(R.string.btn_04);
			break;
		default:
			break;
		}
	}


	// Stores the action, then sends sex, age label, a null hobby and the picture flag to the
	// registered MakeFriendFragment. When none is registered, it builds a LookAroundFragment whose
	// arguments carry the same filters and swaps it in.
	private void search(String mAction){
		action = mAction;
		MakeFriendFragment makeFriendFragment= PalmchatController.getInstance().getMakeFriendFragment();
		if(makeFriendFragment != null){
			makeFriendFragment.search(mSex,AgeText
					, null,mIsSelectedPicture);//byte sex,String AgeText,String HobbyText,boolean bPicSelected
			if(menu != null)
				menu.showContent(true);
		}else{
			LookAroundFragment lookAroundFragment = new LookAroundFragment();
			Bundle bundle = new Bundle();
			// The "interests" branch also passes mIsSelectedPicture. Any other action is sent on
			// as "nearby" without it.
			if ((action.equals(ACTION_INTERESTS))) {
				bundle.putString(JsonConstant.KEY_ACTION,
						ACTION_INTERESTS);
				bundle.putString("comePage", COMEPAGE);
				bundle.putBoolean("mIsSelectedPicture", mIsSelectedPicture);
				bundle.putByte("sex", mSex);
				bundle.putString("AgeText", AgeText);
				lookAroundFragment.setArguments(bundle);
				switchFlagment(lookAroundFragment);
			} else {
				bundle.putString(JsonConstant.KEY_ACTION,
						"nearby");
				bundle.putString("comePage", COMEPAGE);
				bundle.putByte("sex", mSex);
				bundle.putString("AgeText", AgeText);
				lookAroundFragment.setArguments(bundle);
				switchFlagment(lookAroundFragment);
			}
		}
	}

	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled or empty result carries no extras, so the method returns at once.
		if(null == data)
		{
			return;
		}
		// Request code 10 returns a location pick. The "state" extra is read as the region, and
		// the country key is read into CountryText.
		if(requestCode == 10)
		{
			
			CountryText=data.getStringExtra(JsonConstant.KEY_COUNTRY);
			RegionText=data.getStringExtra("state");
			CityText = data.getStringExtra(JsonConstant.KEY_CITY);
			// Built from country, then "-region", then "-city". For example "A", "B", "C" gives
			// "A-B-C". An empty city replaces the whole string with the "all" resource, even when
			// a country and region are set.
			String showRegion = "";
			if(!CommonUtils.isEmpty(CountryText)) {
				showRegion = CountryText;
			}
			if(!CommonUtils.isEmpty(RegionText)) {
				showRegion+="-"+RegionText;
			}
			if(!CommonUtils.isEmpty(CityText)) {
				showRegion+="-"+CityText;
			} else {
				showRegion = getFragString(R.string.all);
			}
		}
	}

	// Replaces whatever fills the slidingmenu_content container with the given fragment, then
	// shows the content pane if a menu is set.
	private void switchFlagment(BaseFragment fragment) {
		fragmentActivity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.slidingmenu_content, fragment).commit();
		if(menu != null)
			menu.showContent();
	}
	


	// Each of the three checkboxes enables or clears its filter group, and anything other than the
	// picture and gender boxes is treated as the age box.
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.getId() == R.id.checkbox_pic) {
			mIsSelectedPicture = !mIsSelectedPicture;
		}else if(buttonView.getId() == R.id.checkbox_gender) {
			// Checking gender enables both buttons and preselects female (mSex 1). Unchecking
			// disables and greys both buttons and resets mSex to 2.
			if(isChecked) {
				mSex = 1;
				btn_male.setEnabled(true);
				btn_female.setEnabled(true);
				btn_male.setBackgroundResource(R.drawable.mf_button_n);
				btn_female.setBackgroundResource(R.drawable.mf_button_p);
				btn_female.setTextColor(this.getResources().getColor(R.color.white));		
			}else {
				mSex = 2;
				btn_male.setEnabled(false);
				btn_female.setEnabled(false);
				btn_male.setBackgroundResource(R.drawable.mf_button_n);
				btn_female.setBackgroundResource(R.drawable.mf_button_n);
				btn_male.setTextColor(this.getResources().getColor(R.color.log_gray));
				btn_female.setTextColor(this.getResources().getColor(R.color.log_gray));
			}
		}else {
			// Checking age enables all four buttons and preselects btn_01, with its label as
			// AgeText. Unchecking disables and greys all four and sets AgeText to null, so no age
			// label is sent on search.
			if(isChecked) {
				btn_01.setEnabled(true);
				btn_01.setBackgroundResource(R.drawable.mf_button_p);
				btn_01.setTextColor(this.getResources().getColor(R.color.white));
				AgeText= getResources().getString(R.string.btn_01);

				btn_02.setEnabled(true);
				btn_03.setEnabled(true);
				btn_04.setEnabled(true);
			}else {
				btn_01.setEnabled(false);
				btn_02.setEnabled(false);
				btn_03.setEnabled(false);
				btn_04.setEnabled(false);
				btn_01.setBackgroundResource(R.drawable.mf_button_n);
				btn_02.setBackgroundResource(R.drawable.mf_button_n);
				btn_03.setBackgroundResource(R.drawable.mf_button_n);
				btn_04.setBackgroundResource(R.drawable.mf_button_n);
				btn_01.setTextColor(this.getResources().getColor(R.color.log_gray));
				btn_02.setTextColor(this.getResources().getColor(R.color.log_gray));
				btn_03.setTextColor(this.getResources().getColor(R.color.log_gray));
				btn_04.setTextColor(this.getResources().getColor(R.color.log_gray));
				AgeText= null;
			}
		}
	}
}
