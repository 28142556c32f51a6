/*
 * Shows a saved or passed-in delivery address and sends it to the server for a prize on
 * confirmation. init takes the address from the "address" intent extra or, failing that, from the
 * "predict_address" shared preferences, reads an optional giftId, and fills the labels that
 * findViews looked up. The edit link opens MyAddressActivity for a result whose record replaces
 * the one shown. OK sends the record with the user's afId and giftId through
 * AfHttpPredictSetAddress. On success AfOnResult pops every MyAddressActivity from the stack and
 * returns RESULT_OK with "isConfirm" set to true.
 */
package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.MyActivityManager;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.ui.activity.predictwin.Model.AddressRecord;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.core.AfPalmchat;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Confirm the address
 *
 */
public class PredictAddressConfirmActivity extends BaseActivity implements View.OnClickListener,AfHttpResultListener {
	protected AfPalmchat mAfCorePalmchat;
	private TextView mTitleTxt;
	private ImageView mBackImg;
	private Button mOkbtn;
	AddressRecord addressRecord;
	private TextView mName, mPhone, mAddress, mCity, mMobileCarrier, mEdit;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
	AfProfileInfo afProfileInfo;
	/**
	 * Stays 0 when the intent has no "giftId" extra, and 0 is then sent to the server.
	 */
	private int giftId;
	/**
	 * Request code matched in onActivityResult to recognise the return from MyAddressActivity.
	 */
	public final static int EDIT_ADDRESS = 1002;// Edit address request code
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void findViews() {
		setContentView(R.layout.activity_predict_address_confirm);
		mTitleTxt = (TextView) findViewById(R.id.title_text);
		mTitleTxt.setText(R.string.predict_ConfirmAddress);
		mBackImg = (ImageView) findViewById(R.id.back_button);
		mBackImg.setOnClickListener(this);
		mOkbtn = (Button) findViewById(R.id.btn_ok);
		mOkbtn.setOnClickListener(this);
		mOkbtn.setText(R.string.who_recommend_confirm);
		mOkbtn.setVisibility(View.VISIBLE);

		mName = (TextView) findViewById(R.id.predice_consignee_Name);
		mPhone = (TextView) findViewById(R.id.predice_Telephone);
		mAddress = (TextView) findViewById(R.id.predice_Address);
		mCity = (TextView) findViewById(R.id.predice_City);
		mEdit = (TextView) findViewById(R.id.predict_edit);
		mEdit.setOnClickListener(this);
	}
	@Override
	public void init() {
		Intent intent = getIntent();
		// An address passed by the caller wins over the one stored in preferences.
		if (intent.hasExtra("address")) {
			addressRecord = (AddressRecord) intent.getSerializableExtra("address");
		} else {
			addressRecord = SharePreferenceUtils
					.getInstance(this, "predict_address").getObject(
							JsonConstant.KEY_PREDICT_ADDRESS, AddressRecord.class);
		}
		if (intent.hasExtra("giftId")) {
			giftId = intent.getIntExtra("giftId", 0);
		}
		// With no record the labels stay empty, and the OK button later sends nothing.
		if (addressRecord != null) {
			mName.setText(addressRecord.firstName + " " + addressRecord.lastName);
			mCity.setText(addressRecord.city + "," + addressRecord.province);
			mAddress.setText(addressRecord.address + " " + addressRecord.landmark);
			mPhone.setText(getResources().getString(R.string.telephonehint) + ":" + addressRecord.phone);

		}
		// Both are kept in fields because onClick needs the core handle and the user's afId to
		// submit.
		mAfCorePalmchat = PalmchatApp.getApplication().mAfCorePalmchat;
		afProfileInfo = CacheManager.getInstance().getMyProfile();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled edit or any other request code keeps the current record and labels.
		if (resultCode == RESULT_OK && requestCode == EDIT_ADDRESS) {
			// If the returned extra is absent the record becomes null, so the old labels stay on
			// screen but OK no longer sends anything.
			addressRecord = (AddressRecord) data.getSerializableExtra("address");
			if (addressRecord != null) {
				mName.setText(addressRecord.firstName + " " + addressRecord.lastName);
				mCity.setText(addressRecord.city + "," + addressRecord.province);
				mAddress.setText(addressRecord.address + " " + addressRecord.landmark);
				mPhone.setText(getResources().getString(R.string.telephonehint) + ":" + addressRecord.phone);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.btn_ok:
			// No request and no feedback when there is no record; the progress dialog shown next
			// is dismissed in AfOnResult.
			if (addressRecord != null) {
				showProgressDialog(R.string.please_wait);
				mAfCorePalmchat.AfHttpPredictSetAddress(afProfileInfo.afId, giftId, addressRecord.country,
						addressRecord.province, addressRecord.city, addressRecord.consignee, addressRecord.phone,
						addressRecord.firstName, addressRecord.lastName, addressRecord.address, addressRecord.landmark,
						this);
			}
			break;
		case R.id.predict_edit:
			Intent intent = new Intent(this, MyAddressActivity.class);
			intent.putExtra("address", addressRecord);
			startActivityForResult(intent, EDIT_ADDRESS);
			break;
		default:
			break;
		}
	}
	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		// Always true, so a failure toast is suppressed only while the activity is finishing.
		boolean isShow = true;
		dismissProgressDialog();
		if (code == 0) {
			switch (flag) {
			// Any other successful flag just dismisses the progress dialog and stays on screen.
			case 196:// set address
				List<Activity> activityList = MyActivityManager.getActivityStack();
				for (Activity act : activityList) {
					PalmchatLogUtils.e("getActivityStack", act.getClass().getName());
					if (act instanceof MyAddressActivity) {
						MyActivityManager.getScreenManager().popActivity(act);
					}
				}
				// The caller reads "isConfirm" from this result to learn that the address was
				// accepted.
				Intent i = new Intent();
				i.putExtra("isConfirm", true);
				setResult(RESULT_OK, i);
				finish();
				break;
			default:
				break;
			}
		} else if (code == 4096) {// no network
			ToastManager.getInstance().show(context, isFinishing() ? false : isShow, R.string.network_unavailable);
		} else {
			ToastManager.getInstance()
					.show(context, isFinishing() ? false : isShow, R.string.failure);
		}
	}
}
