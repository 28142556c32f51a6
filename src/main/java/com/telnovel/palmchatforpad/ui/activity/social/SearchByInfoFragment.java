/*
 * Lets the user filter people by sex, photo, age band and country/region/city, runs a paged user
 * search through the core, and shows the results in a pull-to-refresh list. The filter's OK button
 * posts a SELECT_CRITERIA message through HandlerManager id 31 to mHandler, which stores the
 * criteria and calls searchByInfo. AfOnResult hands a non-empty result array to a background
 * LooperThread, which filters and caches it and posts UPDATE_AF_FRIEND back to mHandler, which
 * fills the adapter or shows the empty layout. Three panels (search options, result list,
 * no-people layout) are switched by showSearch, showData and showNoPeopleLayout. mSex and
 * isSelectHead are written by mHandler and read by the background thread.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.ui.activity.profile.ProfileActivity;
import com.telnovel.palmchatforpad.ui.activity.register.RegionOneActivity;
import com.telnovel.palmchatforpad.ui.activity.register.RegionThreeActivity;
import com.telnovel.palmchatforpad.ui.activity.register.RegionTwoActivity;
import com.telnovel.palmchatforpad.ui.customview.CustoRadioGroup;
import com.telnovel.palmchatforpad.ui.customview.RefreshableView;
import com.telnovel.palmchatforpad.util.HandlerManager;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;
import com.core.AfFriendInfo;
import com.core.AfPalmchat;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.core.param.AfSearchUserParam;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchByInfoFragment extends BaseFragment implements AfHttpResultListener,RefreshableView.RefreshListener,View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Bundle keys shared by the OK-button sender in initSearchByInfoFilter and the SELECT_CRITERIA
	 * case of mHandler; both sides must use the same key.
	 */
	public static final String IS_SELECTED_HEAD = "isSelectedHead";
	public static final String M_SEX = "mSex";
	public static final String M_AGE = "mAge";
	/**
	 * Message what-codes; SELECT_CRITERIA and UPDATE_AF_FRIEND are both handled by mHandler, so
	 * their values must stay distinct.
	 */
	public static final int SELECT_CRITERIA = 8001;
	public static final int SELECT_REGION = 8002;
	public static final int SELECT_CITY = 8003;
	private static final int UPDATE_AF_FRIEND = 8000;
	private static final String TAG = SearchByInfoFragment.class.getCanonicalName();
	private AfPalmchat mAfCorePalmchat;
	private ListViewAddOn mListViewAddOn = new ListViewAddOn();
	private List<AfFriendInfo> searchByInfoList;
	private RefreshableView mRefrshView;
	private ListView mListView;
	private SearchByInfoAdapter mAdapter;
	private LinearLayout mNoPeopleLayout;
	private Button mTryAgainBtn;
	/**
	 * Sex filter as produced by getSelectSex: 2 is any sex, 0 male, 1 female.
	 */
	private byte mSex = 2;
	/**
	 * Age band such as "18-22"; it is null until a filter is applied, and the empty string means
	 * all ages.
	 */
	private String mAge;
	private boolean isSelectHead;
	private LinearLayout search_option;
	private RelativeLayout content_layout;
	private LooperThread looperThread;
	private RelativeLayout r_country;
	private RelativeLayout r_region;
	private RelativeLayout r_city;
	private TextView text_country;
	private TextView text_region;
	private TextView text_city;
	CacheManager.Region region_list;
	/**
	 * Receives criteria from the filter (through HandlerManager id 31) and result lists from
	 * LooperThread, so UI updates happen on this handler's thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
				case SELECT_CRITERIA:
					PalmchatLogUtils.e(TAG, "----SELECT_CRITERIA----");
					Bundle bundleInfo = msg.getData();
					if(bundleInfo != null){
						// Criteria are stored in fields before searching, so later refreshes and
						// the background filter see the same values.
						isSelectHead = bundleInfo.getBoolean(IS_SELECTED_HEAD);
						mSex = bundleInfo.getByte(M_SEX);
						mAge = bundleInfo.getString(M_AGE);
						PalmchatLogUtils.e(TAG, "----isSelectHead----"+isSelectHead);
						PalmchatLogUtils.e(TAG, "----mSex----"+mSex);
						PalmchatLogUtils.e(TAG, "----mAge----"+mAge);
						searchByInfo(mSex,mAge,isSelectHead);
					}
					break;
				case UPDATE_AF_FRIEND:
					// Both a null object and an empty list end in the no-people layout; for
					// example, when every result is removed by the sex or photo filter, the list
					// is empty.
					if(msg.obj!=null){
						List<AfFriendInfo> list = (List<AfFriendInfo>)msg.obj;
						if(list==null||list.isEmpty()){
							showNoPeopleLayout();
							return;
						}
						setAdapter(list);
					}else {
						showNoPeopleLayout();
						return;
					}
					break;
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		PalmchatLogUtils.e(TAG, "----onResume----");
		// Refreshes the shown entries from the friend cache, for example after a profile was
		// viewed. Only cached entries with a nonzero age are copied, so a cached entry with age 0
		// leaves the item unchanged.
		if(mAdapter!=null){
			List<AfFriendInfo> list = mAdapter.getSearchByInfoList();
			if(list!=null){
				int length = list.size();
				for(int i = 0;i < length; i++){
					AfFriendInfo afFriendInfo = list.get(i);
					AfFriendInfo afFriendInfoCache = CacheManager.getInstance().searchAllFriendInfo(afFriendInfo.afId);
					if(afFriendInfoCache!=null && afFriendInfoCache.age!=0){
						afFriendInfo.name = afFriendInfoCache.name;
						afFriendInfo.sex = afFriendInfoCache.sex;
						afFriendInfo.age = afFriendInfoCache.age;
						afFriendInfo.head_img_path = afFriendInfoCache.head_img_path;
						afFriendInfo.signature = afFriendInfoCache.signature;
					}
				}
				mAdapter.notifyDataSetChanged();
			}

		}
		MobclickAgent.onPageStart("SearchByInfoFragment");


	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchByInfoFragment");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.activity_search_by_info);
		// Started once per fragment. onDestroy quits its looper.
		if(looperThread == null){
			looperThread = new LooperThread();
			looperThread.setName(TAG);
			looperThread.start();
		}
		// Order matters: initViews finds the views that setAdapter (via initData) and
		// initSearchByInfoFilter use through search_option, mListView and content_layout.
		initViews();
		initData();
		initSearchByInfoFilter(content_layout,mSex, isSelectHead, mAge);
		return mMainView;
	}

	private void initData() {
		// The core instance is needed by searchByInfo, which can only run after this assignment.
		mAfCorePalmchat = ((PalmchatApp)getActivity().getApplication()).mAfCorePalmchat;
		loadCacheData();
		// handler id for the search-by-info screen
		HandlerManager.registerHandler(31, mHandler);
	}
	
	/**
	 * Creates the adapter on the first call and only swaps its list afterwards. A non-empty list
	 * switches to the result panel only if the options panel is hidden. A null or empty list shows
	 * the options panel, which is what a first visit with no cached results shows.
	 */
	private void setAdapter(List<AfFriendInfo> list){
		if(mAdapter==null){
			mAdapter = new SearchByInfoAdapter(context, list, mListViewAddOn);
			mListView.setAdapter(mAdapter);
		}else {
			mAdapter.setSearchByInfoList(list);
			mAdapter.notifyDataSetChanged();
		}
		if(list !=null && list.size() >0){
			if(search_option.getVisibility() == View.GONE)
				showData();
		}else {
			showSearch();
		}
	}

	/**
	 * 加载缓存数据
	 */
	private void loadCacheData() {
		// Restores the last result list kept in CacheManager, so reopening the screen shows the
		// previous search until a new one runs.
		searchByInfoList = CacheManager.getInstance().getSearchByInfoList();
		setAdapter(searchByInfoList);
	}

	@Override
	public void onRefresh(RefreshableView refreshableView) {
		PalmchatLogUtils.e(TAG,"----onRefresh----");
		// pageid is advanced here and again inside searchByInfo, so each pull moves it by two; for
		// example, 6 becomes 8.
		pageid++;
		searchByInfo(mSex,mAge,isSelectHead);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_button:
				back();
				break;
			case R.id.op:
				showSearch();
				break;
			case R.id.nearby_try_again:
				// Clears the cached and shown results before searching again. mAdapter is not null
				// here because loadCacheData always calls setAdapter.
				CacheManager.getInstance().setSearchByInfoList(null);
				mAdapter.setSearchByInfoList(new ArrayList<AfFriendInfo>());
				mAdapter.notifyDataSetChanged();
				searchByInfo(mSex,mAge,isSelectHead);
				break;
			case R.id.r_country:
				Intent intent_country = new Intent(getActivity(),RegionOneActivity.class);
				intent_country.putExtra(JsonConstant.KEY_FLAG,false);
				// All three region pickers use request code 10; onActivityResult fills the text
				// fields from their result.
				startActivityForResult(intent_country,10);
				break;
			case R.id.r_state: {
				CharSequence country = text_country.getText();
				// The state picker opens only after a country has been chosen, since it is given
				// that country.
				if(!TextUtils.isEmpty(country)){
					Intent intent = new Intent(getActivity(),RegionTwoActivity.class);
					intent.putExtra("country",country.toString());
					intent.putExtra(JsonConstant.KEY_FLAG,false);
					startActivityForResult(intent,10);
				}
				break;
			}

			case R.id.r_city: {
				CharSequence countryText = text_country.getText();
				CharSequence region = text_region.getText();
				// The city picker needs both a country and a region, and also receives region_list
				// from the last picker result.
				if(!TextUtils.isEmpty(countryText)&&!TextUtils.isEmpty(region)){
					Intent intent = new Intent(getActivity(),RegionThreeActivity.class);
					intent.putExtra(JsonConstant.KEY_REGION,region_list);
					intent.putExtra(JsonConstant.KEY_COUNTRY,countryText.toString());
					intent.putExtra("state",region.toString());
					intent.putExtra(JsonConstant.KEY_FLAG,false);
					startActivityForResult(intent,10);
				}
				break;
			}

		}
	}
	
	public void back(){
		// From the options panel, back closes the activity and drops the cached results; from the
		// list or the empty panel, it returns to the options.
		if(search_option.getVisibility() == View.VISIBLE){
			if(getActivity()!=null){
				getActivity().finish();
				CacheManager.getInstance().setSearchByInfoList(null);
			}
		}else {
			showSearch();
		}
	}

	private void initViews() {
		content_layout = (RelativeLayout)findViewById(R.id.content_layout);
		search_option = (LinearLayout)findViewById(R.id.search_option);
		mRefrshView = (RefreshableView)findViewById(R.id.refresh_list);
		mRefrshView.setRefreshListener(this);
		mListView = (ListView)findViewById(R.id.search_by_info_list);
		mListView.setOnItemClickListener(this);
		findViewById(R.id.op).setVisibility(View.GONE);
		findViewById(R.id.back_button).setOnClickListener(this);
		((TextView)findViewById(R.id.title_text)).setText(R.string.search_by_info);
		mNoPeopleLayout = (LinearLayout)findViewById(R.id.no_people_layout);
		mTryAgainBtn = (Button)findViewById(R.id.nearby_try_again);
		mTryAgainBtn.setOnClickListener(this);

		//------country-------
		r_country = (RelativeLayout)findViewById(R.id.r_country);
		r_region = (RelativeLayout)findViewById(R.id.r_state);
		r_city = (RelativeLayout)findViewById(R.id.r_city);

		text_country = (TextView)findViewById(R.id.text_country);
		text_region = (TextView)findViewById(R.id.text_state);
		text_city = (TextView)findViewById(R.id.text_city);

		r_country.setOnClickListener(this);
		r_region.setOnClickListener(this);
		r_city.setOnClickListener(this);

		// Prefills the location from the user's profile. If the country is empty or "oversea", all
		// three fields are blank. If the region or city is empty or an "other(s)" value, only the
		// country is kept. Otherwise all three are used.
		AfProfileInfo afProfileInfo = CacheManager.getInstance().getMyProfile();
		if(afProfileInfo!=null){
			String country = afProfileInfo.country;
			String region = afProfileInfo.region;
			String city = afProfileInfo.city;
			if(getString(R.string.oversea).equals(country)||TextUtils.isEmpty(country)||getString(R.string.others).equals(region)||TextUtils.isEmpty(region)
					||getString(R.string.other).equals(city)||TextUtils.isEmpty(city)){
				if(getString(R.string.oversea).equals(country) || TextUtils.isEmpty(country)){
					text_country.setText("");
					text_region.setText("");
					text_city.setText("");
				}else {
					text_country.setText(country);
					text_region.setText("");
					text_city.setText("");
				}

			}else {
				text_country.setText(country);
				text_region.setText(region);
				text_city.setText(city);
			}

		}



	}

	/**
	 * Criteria of the previous search, compared on the next call to detect a change; null until
	 * the first search.
	 */
	SearchParam searchParam;

	/**
	 * Advances pageid on every call, and a second time when any criterion differs from
	 * searchParam. For example, from 5 the first search sends 6; a repeat with the same criteria
	 * sends 7; a changed sex then sends 9. A null age is not counted as a change.
	 */
	public void searchByInfo(byte sex,String age,boolean mIsSelectedPicture){
		pageid++;
		showData();
		mRefrshView.showRefresh();
		String country = text_country.getText().toString();
		String region = text_region.getText().toString();
		String city = text_city.getText().toString();
		if(searchParam == null){
			searchParam = new SearchParam(sex,age,mIsSelectedPicture,country,region,city);
		}else {
			if(searchParam.sex != sex
					|| (age != null && !age.equals(searchParam.age))
					|| mIsSelectedPicture != searchParam.hasPic
					|| !country.equals(searchParam.countryText)
					|| !region.equals(searchParam.regionText)
					|| !city.equals(searchParam.cityText)){
				pageid++;
				searchParam.age = age;
				searchParam.sex = sex;
				searchParam.hasPic = mIsSelectedPicture;
				searchParam.countryText = country;
				searchParam.regionText = region;
				searchParam.cityText = city;
			}
		}
		PalmchatLogUtils.e(TAG, "----search----pageid:"+pageid);
		AfSearchUserParam param = new AfSearchUserParam();
		// Up to 50 users per page; empty location fields are left out of the request rather than
		// sent as empty strings.
		param.limit=50;
		param.sex = sex;
		if(age!=null){
			param.age_range = age;
		}
		param.head_image_path = mIsSelectedPicture;
		param.pageid = pageid;
		if(!TextUtils.isEmpty(country)){
			param.country = country;
		}
		if (!TextUtils.isEmpty(region)){
			param.region = region;
		}
		if (!TextUtils.isEmpty(city)){
			param.city = city;
		}
		// The reply arrives in AfOnResult with flag 35.
		mAfCorePalmchat.AfHttpSearchUser(param, 0, this);
	}
	
	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,Object result, Object user_data) {
		PalmchatLogUtils.e(TAG, "----AfOnResult:Success--flag:"+flag+"----code:"+code);
		switch (code){
			case 0:
				PalmchatLogUtils.e(TAG, "----AfOnResult:Success--flag:"+flag);
				switch (flag) {
					case 35://搜索好友
						mRefrshView.finishRefresh();
						AfFriendInfo[] afFriendInfos = (AfFriendInfo[])result;
						if(afFriendInfos!=null&&afFriendInfos.length>0){
							// looperHandler is set only once LooperThread.run has prepared its
							// looper; until then it is null and the array is not posted.
							Handler looperHandler = looperThread.looperHandler;
							if(looperHandler!=null){
								Message msg1 = new Message();
								msg1.what = LooperThread.UPDATE_CACHE;
								msg1.obj = afFriendInfos;
								looperHandler.sendMessage(msg1);
							}
						}else {
							Message msg1 = new Message();
							msg1.what = UPDATE_AF_FRIEND;
							msg1.obj = null;
							searchByInfoList = null;
							CacheManager.getInstance().setSearchByInfoList(null);
							mHandler.sendMessage(msg1);
						}
						break;
					default:
						break;
				}
				break;
			default:
				PalmchatLogUtils.e(TAG, "----AfOnResult:No Success");
				switch (flag) {
					case 35://搜索好友
						mRefrshView.finishRefresh();
						showNoPeopleLayout();
						break;
					default:
						break;
				}
				break;
		}
	}
	
	/**
	 * Also clears the cached list, so reopening the screen after an empty search starts from the
	 * options panel.
	 */
	private void showNoPeopleLayout(){
		CacheManager.getInstance().setSearchByInfoList(null);
		mRefrshView.finishRefresh();
		mRefrshView.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		search_option.setVisibility(View.GONE);
		mNoPeopleLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the options panel and hides the list and empty panels, stopping any refresh indicator
	 * first.
	 */
	private void showSearch(){
		mRefrshView.finishRefresh();
		mRefrshView.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		search_option.setVisibility(View.VISIBLE);
		mNoPeopleLayout.setVisibility(View.GONE);
	}

	/**
	 * Shows the result list and hides the other two panels; used before a search so the refresh
	 * indicator is visible.
	 */
	private void showData(){
		mRefrshView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.VISIBLE);
		search_option.setVisibility(View.GONE);
		mNoPeopleLayout.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		// Unregisters id 31 so later filter messages no longer reach this handler, counts the
		// entry for analytics, and quits the looper so LooperThread's run returns.
		HandlerManager.unregisterHandler(31, mHandler);
		ReadyConfigXML readyConfigXML = new ReadyConfigXML();
		readyConfigXML.saveReadyInt("entry_sbi_num");
		MobclickAgent.onEvent(context,"entry_sbi_num");
		if(looperThread!=null&&looperThread.looper!=null){
			looperThread.looper.quit();
		}
		super.onDestroy();
	}

	/**
	 * Starting page id; every search increases it before sending.
	 */
	int pageid = 5;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the tapped user's profile, passing it converted to a profile object plus its afId,
		// and counts the tap.
		if(mAdapter!=null){
			AfFriendInfo friend = mAdapter.getItem(position);
			Intent intent = new Intent(context,ProfileActivity.class);
			intent.putExtra(JsonConstant.KEY_PROFILE, AfFriendInfo.friendToProfile(friend));
			intent.putExtra(JsonConstant.KEY_FLAG, true);
			intent.putExtra(JsonConstant.KEY_AFID, friend.afId);
			startActivity(intent);//查看陌生人的详细资料
			ReadyConfigXML readyConfigXML = new ReadyConfigXML();
			readyConfigXML.saveReadyInt("sbi_t_pf");
			MobclickAgent.onEvent(context,"sbi_t_pf");
		}
	}
	
	/**
	 * 初始化过滤菜单
	 */
	private void initSearchByInfoFilter(View view,byte sex,boolean isSelectHead,String age){
		// Presets the three radio groups from the current criteria; on first creation mSex is 2
		// and mAge is null, so the "all" options are checked.
		final SearchByInfoFilterDialogViewHolder holder = new SearchByInfoFilterDialogViewHolder();

		//性别 radio group
		holder.mGenderRadio = (RadioGroup) view.findViewById(R.id.gender_radio_g);
		if(sex==2){
			holder.mGenderRadio.check(R.id.gender_all);
		}else if(sex==0){
			holder.mGenderRadio.check(R.id.gender_male);
		}else {
			holder.mGenderRadio.check(R.id.gender_female);
		}
		
		//图片radio group
		holder.mPhotoRadio = (RadioGroup) view.findViewById(R.id.photo_radio_g);
		
		if(isSelectHead){
			holder.mPhotoRadio.check(R.id.photo_with);
		}else{
			holder.mPhotoRadio.check(R.id.photo_all);
		}

		//显示年龄阶段
		Button dateBtn = (Button) view.findViewById(R.id.age_above_40);
		// The above-40 button's label is set from a string resource.
		dateBtn.setText(R.string.btn_04);

		//年龄阶段 radio group
		holder.mAgeRadio = (CustoRadioGroup) view.findViewById(R.id.age_radio_g);
		// The strings here must match those returned by getSelectAge. Any other string leaves no
		// age button checked by this code.
		if(age==null||age.equals("")){
			holder.mAgeRadio.check(R.id.age_all);
		}else if(age.equals("18-22")){
			holder.mAgeRadio.check(R.id.age_18_22);
		}else if(age.equals("23-30")){
			holder.mAgeRadio.check(R.id.age_23_30);
		}else if(age.equals("31-40")){
			holder.mAgeRadio.check(R.id.age_31_40);
		}else if(age.equals("41-120")){
			holder.mAgeRadio.check(R.id.age_above_40);
		}

		//确定按钮
		holder.mOkBtn = (RelativeLayout)view.findViewById(R.id.ok_btn);
		holder.mOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int genderCheckId = holder.mGenderRadio.getCheckedRadioButtonId();
				byte selectedSex = getSelectSex(genderCheckId);
				
				int photoCheckId = holder.mPhotoRadio.getCheckedRadioButtonId();
				boolean selectPhoto = getSelectPhoto(photoCheckId);

				int ageCheckId = holder.mAgeRadio.getCheckedRadioButtonId();
				String age = getSelectAge(ageCheckId);
				
				Log.e("TAG", "----ageCheckId----"+ageCheckId);
				
				Message msg = new Message();
				msg.what  = SELECT_CRITERIA;
				Bundle bundle = new Bundle();
				bundle.putBoolean(IS_SELECTED_HEAD, selectPhoto);
				bundle.putByte(M_SEX, selectedSex);
				bundle.putString(M_AGE, age);
				msg.setData(bundle);
				
				// Delivered only while mHandler is registered under id 31, between initData and
				// onDestroy.
				HandlerManager.notifyMessage(31, msg);
			}
		});
		
	}
	
	/**
	 * 获取图片
	 */
	private boolean getSelectPhoto(int id) {
		// Any id other than the two photo buttons, including -1 for no selection, gives false (no
		// photo filter).
		boolean isSelectPhoto = false;
		switch (id) {
		case R.id.photo_all://普通选择
			isSelectPhoto = false;
			break;
		case R.id.photo_with://仅带图片
			isSelectPhoto = true;
			break;

		default:
			break;
		}
		return isSelectPhoto;
	}

	
	/**
	 * 获取性别
	 */
	private byte getSelectSex(int id) {
		// An unknown or unchecked id falls back to 2, any sex.
		byte sex = 2;
		switch (id) {
		case R.id.gender_all://普通选择
			sex = 2;
			break;
		case R.id.gender_male://男
			sex = 0;
			break;
		case R.id.gender_female://女
			sex = 1;
			break;

		default:
			break;
		}
		
		return sex;
	}

	
	/**
	 * 获取年龄
	 */
	private String getSelectAge(int id) {
		// An unknown or unchecked id gives "", which the filter treats as all ages.
		String age = "";
		switch (id) {
		case R.id.age_all:
			age = "";
			break;

		case R.id.age_18_22://18-22
			age = "18-22";
			break;

		case R.id.age_23_30://23-30
			age = "23-30";
			break;

		case R.id.age_31_40://31-40
			age = "31-40";
			break;

		case R.id.age_above_40://41-120
			age = "41-120";
			break;

		default:
			break;
		}
		
		return age;
	}
	
	class SearchByInfoFilterDialogViewHolder {
		RadioGroup mGenderRadio;
		RadioGroup mPhotoRadio;
		CustoRadioGroup mAgeRadio;
		RelativeLayout mOkBtn;
	}
	
	/**
	 * Snapshot of the last sent criteria. The location fields default to "", so the equals checks
	 * in searchByInfo compare against text instead of null.
	 */
	class SearchParam{
		byte sex;
		String age;
		boolean hasPic;
		String countryText = "";
		String regionText = "";
		String cityText = "";
		SearchParam(){

		}
		SearchParam(byte sex,String age,boolean hasPic,String countryText,String regionText,String cityText){
			this.sex = sex;
			this.age = age;
			this.hasPic = hasPic;
			this.countryText = countryText;
			this.regionText = regionText;
			this.cityText = cityText;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PalmchatLogUtils.println("requestCode:"+ requestCode +"  data:"+ data);
		if(requestCode == 10){
			if(data == null){
				return;
			}
			String country = data.getStringExtra("country");
			String region = data.getStringExtra("state");
			String city = data.getStringExtra("city");
			region_list = (CacheManager.Region)data.getSerializableExtra("key_region_list");
			PalmchatLogUtils.println("country:" + country + "  region:" + region + "  city:" + city + "  region_list:" + region_list);
			text_country.setText(country);
			text_region.setText(region);
			text_city.setText(city);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Background thread with its own Looper that filters search results off the handler thread.
	 * looper and looperHandler are null until run has executed.
	 */
	class LooperThread extends Thread{
		Handler looperHandler;
		Looper looper;
		private static final int UPDATE_CACHE = 7000;
		@Override
		public void run() {
			// A Looper must be prepared on this thread before a Handler can be created here.
			Looper.prepare();
			looper = Looper.myLooper();
			looperHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what){
						case UPDATE_CACHE:
							Object obj = msg.obj;
							// Anything other than an AfFriendInfo array is treated as no results.
							if(obj instanceof AfFriendInfo[]){
								AfFriendInfo[] afFriendAry = (AfFriendInfo[])obj;
								List<AfFriendInfo> list = new ArrayList<>();
								int size = afFriendAry.length;
								for(int i = 0; i< size;i++){
									AfFriendInfo afFriendInfo = afFriendAry[i];
									// sex 2 means any sex
									if(mSex == 2 || mSex == afFriendInfo.sex){
										// When a photo is required, only entries whose
										// head_img_path is non-empty and contains a comma are
										// kept; for example, "a,b" passes and "a" does not. mSex
										// and isSelectHead are read when the message is processed,
										// not when the search was sent.
										if(!isSelectHead
												||(!StringUtil.isNullOrEmpty(afFriendInfo.head_img_path)
												&&afFriendInfo.head_img_path.contains(","))){
											// Users already found in the friend cache are flagged
											// with isAddFriend.
											AfFriendInfo mFriendInfo = CacheManager.getInstance().findAfFriendInfoByAfId(afFriendInfo.afId);
											if(mFriendInfo!=null){
												afFriendInfo.isAddFriend = true;
											}
											list.add(afFriendInfo);
										}
									}
								}
								Message msg1 = new Message();
								msg1.what = UPDATE_AF_FRIEND;
								msg1.obj = list;
								// Publishes the filtered list to the field and the cache before
								// notifying mHandler; an empty list here still ends in the
								// no-people layout.
								searchByInfoList = list;
								CacheManager.getInstance().setSearchByInfoList(list);
								mHandler.sendMessage(msg1);
							}else {
								Message msg1 = new Message();
								msg1.what = UPDATE_AF_FRIEND;
								msg1.obj = null;
								searchByInfoList = null;
								CacheManager.getInstance().setSearchByInfoList(null);
								mHandler.sendMessage(msg1);
							}
							break;
					}
				}
			};
			// Blocks, processing messages, until onDestroy quits this looper.
			Looper.loop();
		}
	}
}
