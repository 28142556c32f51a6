/*
 * Lets the user set search filters (a sex choice, a hobby, a profession and a region) and runs a
 * user search with them. Hobby and profession come from single-choice dialogs, and the region
 * comes from RegionOneActivity through onActivityResult. Each choice is kept in a string field
 * that stays null or empty until set. The search button packs the non-empty fields, the sex and a
 * limit of 50 into AfSearchUserParam, then sends it through the core's AfHttpSearchUser with this
 * activity as listener. AfOnResult then opens MakeFriendActivity with the users found, and the
 * click and resume handlers use the views and core that findViews binds.
 */
package com.telnovel.palmchatforpad.ui.activity.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.social.MakeFriendActivity;
import com.telnovel.palmchatforpad.ui.customview.BaseDialog;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.wheel.widget.WheelView;
import com.telnovel.palmchatforpad.wheel.widget.adapters.AbstractWheelTextAdapter;
import com.telnovel.palmchatforpad.wheel.widget.adapters.ArrayWheelAdapter;
import com.core.AfFriendInfo;
import com.core.AfPalmchat;
import com.core.Consts;
import com.core.listener.AfHttpResultListener;
import com.core.param.AfSearchUserParam;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class SortInterestsActivity extends BaseActivity implements
		View.OnClickListener, AfHttpResultListener {

	private AfPalmchat mAfCorePalmchat;

	private LayoutInflater mInflater;

	private ImageView vImageViewPicture;
	private ImageView vImageViewFemale;
	private ImageView vImageViewMale;
	private ImageView vImageViewAll;

	private TextView textInterests;
	private TextView textProfession;
	private TextView textRegion;

	private Button btnSearch;

	/**
	 * Picture checkbox state, flipped on each tap of the checkbox view along with its drawable.
	 */
	private boolean mIsSelectedPicture;
	private boolean mIsSelectedFemale;
	private boolean mIsSelectedMale;
	private boolean mIsSelectedAll;
	/**
	 * Sex filter sent with the search: 0 for male, 1 for female and 2 for all, which is also the
	 * start value.
	 */
	private byte mSex = 2;

	private BaseDialog baseDialog;
	/**
	 * Filter values from the region picker and the dialogs. Null or empty leaves that filter out
	 * of the search.
	 */
	String CountryText;
	String CityText;
	String RegionText;
	String HoppyText;
	String ProfessionText;

	protected boolean scrolling;

	/**
	 * Logs every key and returns false, so the event is never marked handled; the back-key release
	 * branch does nothing.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		Log.e("SortInterestsActivity", "onKey");

			if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){

			}
			return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void addValue(String key, String value) {
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Back finishes the screen. The method returns false for every key and never calls super, so
	 * other keys get no activity-level handling here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Builds "country,state,city" from the current items of three wheels. State and city are added
	 * only when the city text is non-empty. Country A, state B and an empty city give "A", while
	 * city C gives "A,B,C".
	 */
	private void setRegionTitle(TextView textView, WheelView countries,
			WheelView state, WheelView city) {

		AbstractWheelTextAdapter countriesTemp = (AbstractWheelTextAdapter) countries
				.getViewAdapter();
		AbstractWheelTextAdapter stateTemp = (AbstractWheelTextAdapter) state
				.getViewAdapter();

		AbstractWheelTextAdapter cityTemp = (AbstractWheelTextAdapter) city
				.getViewAdapter();

		StringBuilder stringBuilder = new StringBuilder(
				countriesTemp.getItemText(countries.getCurrentItem()));

		String stateStr = (String) stateTemp.getItemText(state
				.getCurrentItem());
		String cityStr = (String) cityTemp.getItemText(city.getCurrentItem());
		if (!TextUtils.isEmpty(cityStr)) {
			stringBuilder.append(",").append(stateStr);
			if (!TextUtils.isEmpty(cityStr)) {
				stringBuilder.append(",").append(cityStr);
			}
		}

		textView.setText(stringBuilder.toString());

	}

	/**
	 * Fills the wheel with the array at acitveIndex and selects its middle entry, for example
	 * index 3 for seven entries or 0 for one. An out-of-range index makes list.get throw.
	 */
	private void updateRegions(WheelView city, List<String[]> list,
			int acitveIndex) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				list.get(acitveIndex));
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);

		city.setCurrentItem(list.get(acitveIndex).length / 2);
	}

	/**
	 * Works like updateRegions, but logs the list size and index first and sets the text size
	 * after attaching the adapter.
	 */
	private void updateCities(WheelView city, List<String[]> list,
			int acitveIndex) {
		Log.e("city", list.size() + "->" + acitveIndex);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				list.get(acitveIndex));
		city.setViewAdapter(adapter);
		adapter.setTextSize(18);
		city.setCurrentItem(list.get(acitveIndex).length / 2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The region view is disabled when tapped and re-enabled here, so repeated taps cannot
		// start more pickers before this screen resumes.
		textRegion.setClickable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkbox:
			if (mIsSelectedPicture == false) {
				mIsSelectedPicture = true;
				vImageViewPicture
						.setBackgroundResource(R.drawable.checkbox_check);
			} else {
				mIsSelectedPicture = false;
				vImageViewPicture
						.setBackgroundResource(R.drawable.checkbox_normal);
			}
			break;

		case R.id.profile_region_value:
			textRegion.setClickable(false);

			// Request code 10 ties the picker's reply to the region case in onActivityResult.
			Intent intent = new Intent(this, RegionOneActivity.class);
			intent.putExtra(JsonConstant.KEY_FLAG, true);
			startActivityForResult(intent, 10);
			break;
		case R.id.profile_interests_value:
			createDialog(textInterests, R.array.hobby, R.string.hobby).show();
			break;
		case R.id.profile_profession_value:
			createDialog(textProfession, R.array.profession, R.string.profession)
					.show();
			break;

		case R.id.radio_button_male:
			mIsSelectedMale = true;
			mIsSelectedFemale = false;
			mIsSelectedAll = false;

			vImageViewMale.setBackgroundResource(R.drawable.radiobutton_press);
			vImageViewFemale
					.setBackgroundResource(R.drawable.radiobutton_normal);
			vImageViewAll.setBackgroundResource(R.drawable.radiobutton_normal);
			mSex = 0;
			break;

		case R.id.radio_button_female:
			mIsSelectedMale = false;
			mIsSelectedFemale = true;
			mIsSelectedAll = false;

			vImageViewMale.setBackgroundResource(R.drawable.radiobutton_normal);
			vImageViewFemale
					.setBackgroundResource(R.drawable.radiobutton_press);
			vImageViewAll.setBackgroundResource(R.drawable.radiobutton_normal);
			mSex = 1;
			break;

		case R.id.radio_button_all:
			mIsSelectedMale = false;
			mIsSelectedFemale = false;
			mIsSelectedAll = true;
			vImageViewMale.setBackgroundResource(R.drawable.radiobutton_normal);
			vImageViewFemale
					.setBackgroundResource(R.drawable.radiobutton_normal);
			vImageViewAll.setBackgroundResource(R.drawable.radiobutton_press);
			mSex = 2;
			break;

		case R.id.next_button:
			// The dialog stays up until AfOnResult dismisses it.
			showProgressDialog(R.string.searching);
			AfSearchUserParam param = new AfSearchUserParam();

			// Only non-empty filters are set; the others keep whatever default AfSearchUserParam
			// gives them.
			param.limit = 50;
			param.sex = mSex;

			if (!TextUtils.isEmpty(CountryText)) {
				param.country = CountryText;
			}
			if (!TextUtils.isEmpty(CityText)) {
				param.city = CityText;
			}
			if (!TextUtils.isEmpty(RegionText)) {
				param.region = RegionText;
			}
			if (!TextUtils.isEmpty(ProfessionText)) {
				param.profession = ProfessionText;
			}
			if (!TextUtils.isEmpty(HoppyText)) {
				param.hobby = HoppyText;
			}

			// The returned handle is kept in mHandler, and the reply comes back through AfOnResult
			// on this activity.
			mHandler = mAfCorePalmchat.AfHttpSearchUser(param, 0, this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A reply without data is ignored and keeps the earlier region. resultCode is not checked.
		if (data == null) {
			return;
		}

		switch (requestCode) {
		case 10:
			CountryText = data.getStringExtra(JsonConstant.KEY_COUNTRY);
			RegionText = data.getStringExtra("state");
			CityText = data.getStringExtra(JsonConstant.KEY_CITY);

			addValue(JsonConstant.KEY_REGION, RegionText);

			// Joins the non-empty parts with "-": country X, an empty region and city Z give
			// "X-Z".
			String showRegion = "";
			if (!CommonUtils.isEmpty(CountryText)) {
				showRegion = CountryText;
			}
			if (!CommonUtils.isEmpty(RegionText)) {
				showRegion = showRegion + "-" + RegionText;
			}
			if (!CommonUtils.isEmpty(CityText)) {
				showRegion = showRegion + "-" + CityText;
			}
			textRegion.setText(showRegion);

			break;

		default:
			break;
		}
	}

	private Dialog createDialog(final TextView view, final int arrayId,
			int titleId) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId);
		// A fresh dialog is built on every tap, so item 0 is preselected each time, whatever was
		// picked before.
		builder.setSingleChoiceItems(arrayId, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						String[] texts = getResources().getStringArray(arrayId);

						String text = texts[which];

						// The localized "all" entry becomes null, which blanks the view and drops
						// that filter from the search.
						if (getString(R.string.all).equals(text)) {
							text = null;
						}
						view.setText(text);

						// arrayId chooses which filter field gets the choice; any other array id
						// only changes the view's text.
						switch (arrayId) {
						case R.array.hobby:
							HoppyText = text;
							break;

						case R.array.profession:
							ProfessionText = text;
							break;
						}
						dialog.cancel();
					}
				});
		return builder.create();
	}

	@Override
	public void findViews() {
		setContentView(R.layout.activity_sort_interests);

		// The core is fetched from the application once here and later used for the search.
		mAfCorePalmchat = ((PalmchatApp) getApplication()).mAfCorePalmchat;

		TextView textTitle = (TextView) findViewById(R.id.title_text);
		textTitle.setText(R.string.search_by_info);

		vImageViewPicture = (ImageView) findViewById(R.id.checkbox);
		vImageViewPicture.setOnClickListener(this);

		vImageViewFemale = (ImageView) findViewById(R.id.radio_button_female);
		vImageViewFemale.setOnClickListener(this);

		vImageViewMale = (ImageView) findViewById(R.id.radio_button_male);
		vImageViewMale.setOnClickListener(this);

		vImageViewAll = (ImageView) findViewById(R.id.radio_button_all);
		vImageViewAll.setOnClickListener(this);

		mInflater = LayoutInflater.from(this);

		baseDialog = new BaseDialog(this);

		textInterests = (TextView) findViewById(R.id.profile_interests_value);
		textProfession = (TextView) findViewById(R.id.profile_profession_value);
		textRegion = (TextView) findViewById(R.id.profile_region_value);
		btnSearch = (Button) findViewById(R.id.next_button);

		textInterests.setOnClickListener(this);
		textProfession.setOnClickListener(this);
		textRegion.setOnClickListener(this);
		btnSearch.setOnClickListener(this);

		ImageView backButton = (ImageView) findViewById(R.id.back_button);
		// Wired only when the layout has a back_button view.
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		}
	}

	@Override
	public void init() {

	}

	/**
	 * Handles the search reply, dismissing the progress dialog for every result. Code 0 with flag
	 * 35 and at least one user opens MakeFriendActivity. A non-zero code shows a toast built from
	 * code, flag and http_code.
	 */
	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,
			Object result, Object user_data) {
		dismissProgressDialog();
		if (code == 0) {

			// 35: search user request
			if (35 == flag) {
				AfFriendInfo[] info = (AfFriendInfo[]) result;
				// A null or empty array opens nothing, so the user stays here with no further
				// message.
				if ((info != null) && (info.length > 0)) {
					System.out
							.println("qrs: AfOnResult: REQ_GET_BATCH_INFO  or REQ_SHAKE_AND_SHAKE OR REQ_SEARCH_USER "
									+ info);
					// The users go as a Serializable list under "list", along with the action
					// "action_interests" for MakeFriendActivity.
					List<AfFriendInfo> list = Arrays.asList(info);
					Intent intent = new Intent(SortInterestsActivity.this,
							MakeFriendActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString(JsonConstant.KEY_ACTION,
							"action_interests");
					bundle.putSerializable("list",
							(Serializable) list);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		} else {
			dismissProgressDialog();
			Consts.getInstance().showToast(context, code, flag, http_code);
		}
	}

}
