/*
 * Collects a delivery address, phone number and mobile carrier, either prefilled from an
 * AddressRecord passed as the "address" extra or entered fresh. findViews looks up the fields and
 * caches the profile, and init then fills those fields, so init relies on findViews having run
 * first. The city text comes from CityDialog, from a result under ACTION_STATE_CITY, or from the
 * prefilled record, and the carrier comes from a radio dialog over R.array.carrier. saveData
 * checks every field and stores the record in the "predict_address" preferences. When editing it
 * then returns the record to the caller; when adding it opens PredictAddressConfirmActivity with
 * the giftId.
 */
package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.predictwin.Model.AddressRecord;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.ui.customview.CityDialog;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;

public class MyAddressActivity extends BaseActivity implements View.OnClickListener , CityDialog.OnItemSelected {
	/**
	 * Request code that onActivityResult must see, together with non-null data, before it reads
	 * the state and city extras.
	 */
	public static final int ACTION_STATE_CITY = 2000; 
	private ImageView mBackImg;
	private TextView mTitleTxt;
	private Button mOkbtn;
	private EditText mFirstName;
	private EditText mLastName;
	private EditText mTelephone;
	private EditText mAddress;
	private EditText mlandmark;
	private TextView mCity;
	private TextView mMobileCarrier;
	private ImageView mSaveImage;
	/**
	 * Read once in findViews; the city dialog opens only when this profile and its country are
	 * present.
	 */
	AfProfileInfo afProfileInfo;
	/**
	 * Set by onActivityResult; city is later overwritten in saveData with the whole text of the
	 * city field.
	 */
	String state;
	String city;
	/**
	 * Passed on to the confirm screen; stays 0 when the "giftId" extra is absent.
	 */
	private int giftId;
	@Override
	public void init() {
		Intent intent = getIntent();
		// A present record switches the screen into edit mode, which decides where saveData sends
		// the result. The city field is shown as city and province joined by a comma, the form
		// that saveData later splits.
		if(intent.hasExtra("address")){
			addressRecord = (AddressRecord) intent.getSerializableExtra("address");
			if(addressRecord != null){
				mFirstName.setText(addressRecord.firstName);
				mLastName.setText(addressRecord.lastName);
				mTelephone.setText(addressRecord.phone);
				mAddress.setText(addressRecord.address);
				mlandmark.setText(addressRecord.landmark);
				mCity.setText(addressRecord.city + "," +addressRecord.province);
				mMobileCarrier.setText(addressRecord.mobileCarrier);
				isEdit = true;
				
			}
		
			
			
		}
		if(intent.hasExtra("giftId")){
			giftId = intent.getIntExtra("giftId", 0);
		}			
	}

	@Override
	public void findViews() {
		setContentView(R.layout.activity_my_address);
		mTitleTxt = (TextView) findViewById(R.id.title_text);
		mTitleTxt.setText(R.string.myaddress);
		mBackImg = (ImageView) findViewById(R.id.back_button);
		mBackImg.setOnClickListener(this);
		mOkbtn = (Button) findViewById(R.id.btn_ok);
		mOkbtn.setOnClickListener(this);
		mOkbtn.setVisibility(View.VISIBLE);
		
		mFirstName = (EditText) findViewById(R.id.edit_first_name);
		mLastName = (EditText) findViewById(R.id.edit_last_name);
		mTelephone = (EditText) findViewById(R.id.edit_my_telephone);
		mAddress = (EditText) findViewById(R.id.edit_my_address);
		mlandmark = (EditText) findViewById(R.id.edit_landmark);
		mCity = (TextView) findViewById(R.id.edit_city);
		mCity.setOnClickListener(this);
		mMobileCarrier = (TextView) findViewById(R.id.edit_telephone_carrier);
		mMobileCarrier.setOnClickListener(this);
		afProfileInfo = CacheManager.getInstance().getMyProfile();
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){

			case R.id.back_button:
				closeSoftKeyBoard();
				finish();
				break;
			case R.id.btn_ok:
				saveData();
				break;
			case R.id.edit_city:
				closeSoftKeyBoard();
				if(afProfileInfo != null && afProfileInfo.country != null){
					CityDialog cityDialog = new CityDialog(context, afProfileInfo.country);
					cityDialog.setItemClick(this);
					cityDialog.show();
				}
				break;
			case R.id.edit_telephone_carrier:
				closeSoftKeyBoard();
				createDialog(mMobileCarrier);

				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Empty values are first replaced by the "other" and "others" strings, so they can be left
		// out below. Example: city "A" with no state gives "A"; no city with state "B" gives "B";
		// both give "A,B".
		if(requestCode == ACTION_STATE_CITY&& data != null){
			//给省份、城市 设值
			state = data.getStringExtra("state");
			city = data.getStringExtra(JsonConstant.KEY_CITY);
			if(TextUtils.isEmpty(city)){
				city = getString(R.string.other);
			}
			if(TextUtils.isEmpty(state)){
				state = getString(R.string.others);
			}
			
			StringBuilder sb= new StringBuilder();
			if(!getString(R.string.other).equals(city)){
				sb.append(city);
			}
			// The comma is written only when the city is already in the builder, so a lone state
			// never starts with one.
			if(sb.length() == 0 && !getString(R.string.others).equals(state)){
				sb.append(state);
			}else if(!getString(R.string.others).equals(state)){
				sb.append(",").append(state);
			}
			mCity.setText(sb.toString());
		}
		
		
		
		
	}
	
	String firstName, lastName, telephone, address, landmark, mobileCarrier;
	AddressRecord addressRecord;
	boolean isEdit;/*false 为新增收货地址 ture 为修改地址*/
	/**
	 * Fields are checked in this order, and only the first empty one is reported.
	 */
	private void saveData(){
		firstName = mFirstName.getText().toString().trim();
		lastName = mLastName.getText().toString().trim();
		telephone = mTelephone.getText().toString().trim();
		address = mAddress.getText().toString().trim();
		landmark = mlandmark.getText().toString().trim();
		city = mCity.getText().toString().trim();
		mobileCarrier = mMobileCarrier.getText().toString();
		if (firstName.trim().length() <= 0) {
			showToast(R.string.prompt_input_first_name);
		} else if (lastName.trim().length() <= 0) {
			showToast(R.string.prompt_input_last_name);
		} else if (telephone.trim().length() <= 0) {
			showToast(R.string.prompt_input_telephone);
		} else if (address.trim().length() <= 0) {
			showToast(R.string.prompt_input_address);
		} else if (landmark.trim().length() <= 0) {
			showToast(R.string.prompt_input_landmark);
		} else if (city.length() <= 0) {
			showToast(R.string.prompt_input_city);
		} else if (mobileCarrier.trim().length() <= 0) {
			showToast(R.string.prompt_input_mobile_carrier);
		} else {
			// The city text is split at commas, and the second and first pieces are passed in that
			// order ahead of the name and contact fields. The country argument is fixed to
			// "Nigeria".
			String[] arr = city.split(",");
			final AddressRecord addressRecord = new AddressRecord("Nigeria",arr[1], arr[0], firstName +" "+ lastName,telephone, address, landmark, mobileCarrier,firstName, lastName);
			
			// Saved before the branch, so both the edit path and the add path leave the latest
			// record in preferences.
			SharePreferenceUtils.getInstance(this, "predict_address").setObject(JsonConstant.KEY_PREDICT_ADDRESS, addressRecord);
			closeSoftKeyBoard();
			// Editing hands the record back through setResult and closes. Adding opens the confirm
			// screen with the record and giftId, and this activity is not finished.
			if(isEdit){
				Intent intent = new Intent();
				intent.putExtra("address", addressRecord);
				setResult(BaseActivity.RESULT_OK, intent);
				finish();
			}else{
				Intent intent = new Intent(MyAddressActivity.this, PredictAddressConfirmActivity.class);
				intent.putExtra("address", addressRecord);
				intent.putExtra("giftId", giftId);
				startActivity(intent);	
			}
		
		}
	}
	@Override
	public void onItemClick(String item) {
		// An empty selection leaves the current city text unchanged.
		if(!TextUtils.isEmpty(item)){
			mCity.setText(item);
		}
		
	}
	/** 关闭软键盘 */
	private void closeSoftKeyBoard() {
		// Only the five EditTexts are listed; the city and carrier views just open dialogs.
		CommonUtils.closeSoftKeyBoard(mFirstName);
		CommonUtils.closeSoftKeyBoard(mLastName);
		CommonUtils.closeSoftKeyBoard(mTelephone);
		CommonUtils.closeSoftKeyBoard(mAddress);
		CommonUtils.closeSoftKeyBoard(mlandmark);
	}

	/**
	 * Preselects the carrier matching the current text, or the first carrier when none matches
	 * (for example, an empty field). Confirming writes the chosen entry into the given view, and
	 * the left button leaves it unchanged.
	 */
	private void createDialog(final TextView view) {
		final String ch[] = this.getResources().getStringArray(R.array.carrier);
		int index = indexOf(ch, view.getText().toString());
		if(index == -1){
			index = 0;
		}
		AppDialog appDialog = new AppDialog(this);
		appDialog.createRadioButtonDialog(this, getString(R.string.telephone_carroer_hint), index, ch, new AppDialog.OnRadioButtonDialogListener() {

			@Override
			public void onRightButtonClick(int selectIndex) {

				view.setText(ch[selectIndex]);

			}

			@Override
			public void onLeftButtonClick() {

			}
		});
		appDialog.show();

	}
	
	/**
	 * Uses an exact, case-sensitive match. Returns -1 for a null target or when no entry is equal,
	 * and the first index when entries repeat.
	 */
	private int indexOf(String[] ch, String target){
		if(target != null){
			for(int i = 0; i < ch.length; i++){
				
				if(target.equals(ch[i])){
					return i;
				}
			}
		}
		return -1;
		
	}
	

	

	
}
