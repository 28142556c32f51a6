/*
 * Shows and edits the current user's own profile in a fragment. Fields come from the profile
 * cached in CacheManager, or from a network fetch when nothing is cached, and setContent draws
 * them. Clicks open a background picker, settings, the detail editor, the gift page, the head
 * image enlarged, or a camera/gallery menu. A chosen image is cropped or compressed, then
 * uploaded, and AfOnResult routes each server reply. Upload replies go through copy, which caches
 * the image and posts to the inner handler that updates the photo wall or the head view. The
 * pending file and the current action are mirrored in CacheManager and in the saved instance
 * state, so a result can still be handled after the fragment is recreated.
 */
package com.telnovel.palmchatforpad.ui.activity.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.DefaultValueConstant;
import com.telnovel.palmchatforpad.constant.RequestConstant;
import com.telnovel.palmchatforpad.db.SharePreferenceService;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.PalmchatController;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.ui.activity.main.model.DialogItem;
import com.telnovel.palmchatforpad.ui.activity.setting.BackGroundActivity;
import com.telnovel.palmchatforpad.ui.activity.setting.SettingsActivity;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.ui.customview.ListDialog;
import com.telnovel.palmchatforpad.ui.customview.PhotoWallView;
import com.telnovel.palmchatforpad.ui.customview.photos.WallEntity;
import com.telnovel.palmchatforpad.util.BitmapUtils;
import com.telnovel.palmchatforpad.util.ClippingPicture;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.DialogUtils;
import com.telnovel.palmchatforpad.util.EmojiParser;
import com.telnovel.palmchatforpad.util.FileUtils;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.telnovel.palmchatforpad.util.image.AvatarImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.core.AfProfileInfo;
import com.core.AfRespAvatarInfo;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpProgressListener;
import com.core.listener.AfHttpResultListener;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own click listener, list-dialog item listener and HTTP result and progress listener,
 * so every dialog click and every network reply started here comes back to this same instance.
 */
@SuppressLint("ValidFragment")
public class MyProfileFragment extends BaseFragment implements View.OnClickListener, ListDialog.OnItemClick, AfHttpResultListener, AfHttpProgressListener {
	private static String TAG = MyProfileActivity.class.getSimpleName();
	
	private ImageView vImageViewRight;
	private UiLifecycleHelper uiHelper;
	private String action;
	/**
	 * Message code for mHandler, which shows the uploading progress dialog; AfOnResult dismisses
	 * that dialog when the reply arrives.
	 */
	private static final int  SHOW_DIALOG = 9000;
	/**
	 * Kept in currentAction to say where the next picked image goes. It is also the message code
	 * the inner handler uses to update the head view.
	 */
	private static final int  AF_ACTION_HEAD = 20;
	/**
	 * Kept in currentAction for a photo-wall upload. It is also the message code the inner handler
	 * uses to add the new serial to the wall.
	 */
	public static final int  AF_ACTION_PHOTO_WALL=10;
	/**
	 * Request codes passed to startActivityForResult and matched case by case in onActivityResult.
	 */
	private static final int AF_INTENT_ACTION_CAMERA = 1;
	private static final int AF_INTENT_ACTION_PICTURE = 2;
	private static final int AF_INTENT_ACTION_CUT = 3;
	private static final int AF_INTENT_LARGE_IMAGE =4;
	private static final int AF_INTENT_ALBUM =5;
	private static final int AF_INTENT_DETAIL =6;
	public static final String OWNER = "owner";
	public static final String FRIENDS = "friends";
	public static final String STRANGER = "stranger";
	public static final String BLOCK = "block";

	/**
	 * Signature held before an edit is sent. AfOnResult puts it back in the view and the caches
	 * when the flag 74 reply reports any failure code.
	 */
	private String oldSign;

	private Button imgOptionOne, imgOptionTwo, imgOptionThree, imgOptionFour;  //按钮

	// dialog
	private LargeImageDialog largeImageDialog;
	/**
	 * Set from the cached profile in initViews. It is used as the owner id for the large-image
	 * dialog and in the file names copy writes.
	 */
	private String afid;
	public AfProfileInfo afProfileInfo;
	/**
	 * File name and file of the image being captured or cropped. The crop result is written to
	 * fCurrentFile and uploaded from there, and copy deletes it afterwards.
	 */
	private String sCameraFilename;
	private File fCurrentFile;
	PalmchatApp app;

	private View viewProfileDetail;
	private LinearLayout set_opr_layout;
	private View viewSettings;
	private TextView textNameValue, profileNameValue, profilePhoneValue, textWhatsupValue, textAfidValue, textLevelValue,
			textAgeValue, textReligionValue, textRegionValue, textBrithValue, textGenderValue, textHobbyValue,textStatusValue,
			profilePresentValue, profileFireValue;

	private RelativeLayout profilePhoneLayout;
	private Button imageSetBG, imageSetHead;
	private ImageView imageHeadValue;
	private View avatarLayout;
	private LinearLayout profileLayout;
	private TextView albumTitle;
	private View profileCharmLayout;


	private View viewBirth;
	private TextView textEducationValue, textProfessionValue;

	private TextView viewWhatsupValue;

	DialogUtils  mDialog;
	/**
	 * Serials of the profile's wall photos, with one WallEntity per serial in entities. While
	 * fewer than 8 entries exist, one extra placeholder entity is added for adding a photo.
	 */
	private List<String> serials;
	private List<WallEntity> entities;
	private PhotoWallView photoWallView;
	/**
	 * Chooses whether camera, gallery and crop results feed the head upload or the photo-wall
	 * upload. It is mirrored in CacheManager so onCreate can restore it.
	 */
	public int currentAction;
	/**
	 * Badge view that onResume makes visible when the app reports a newer version.
	 */
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registers this fragment with the controller for the life of the view; onDestroy clears
		// it again.
		PalmchatController.getInstance().setFragment(this);
		new ReadyConfigXML().saveReadyInt("entry_me");
		MobclickAgent.onEvent(context, "entry_me");
		super.onCreateView(inflater, container, savedInstanceState);
		// initViews looks up every view by id, so the layout must be set before it runs.
		setContentView(R.layout.activity_my_profile);
		initViews();
		return mMainView;
	}
	//初始化控件
	private void initViews() {
		// Looks up and wires every view, then fills them from the cached profile. If no profile is
		// cached, it asks the network instead and leaves the fields empty until the reply arrives.
		mDialog = new DialogUtils();
		((TextView) findViewById(R.id.title_text)).setText(R.string.me);
		viewProfileDetail = findViewById(R.id.profile_detail_layout);
		set_opr_layout = (LinearLayout) findViewById(R.id.set_opr_layout);
		// The operation row and the right-hand image button stay hidden in this screen.
		set_opr_layout.setVisibility(LinearLayout.GONE);
		viewSettings = findViewById(R.id.profile_settings_layout);

		vImageViewRight= (ImageView) findViewById(R.id.op2);
		vImageViewRight.setVisibility(View.GONE);
		vImageViewRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// menu is null when no sliding menu is attached; then the click does nothing.
				if (menu!=null) {
					menu.showSecondaryMenu();
				}

			}
		});
		viewProfileDetail.setOnClickListener(this);
		viewSettings.setOnClickListener(this);

		textNameValue = (TextView) findViewById(R.id.profile_text_name);
		profileNameValue = (TextView) findViewById(R.id.profile_name_value);
		profilePhoneValue = (TextView) findViewById(R.id.profile_phone_value);
		profilePhoneLayout = (RelativeLayout) findViewById(R.id.profile_phone_layout);
		profilePresentValue = (TextView) findViewById(R.id.profile_present_value);
		profileCharmLayout = findViewById(R.id.profile_charm_layout);
		profileCharmLayout.setOnClickListener(this);
		profileFireValue = (TextView) findViewById(R.id.profile_fire_value);
		textAfidValue = (TextView) findViewById(R.id.profile_text_afid);
		textLevelValue = (TextView) findViewById(R.id.profile_text_lv);
		textAgeValue = (TextView) findViewById(R.id.text_age);
		viewWhatsupValue = (TextView) findViewById(R.id.profile_whatsup_value);
		viewWhatsupValue.setOnClickListener(this);
		
		
		imageHeadValue = (ImageView) findViewById(R.id.img_photo);
		imageSetBG = (Button)   findViewById(R.id.profile_set_bg);
		imageSetHead = (Button)   findViewById(R.id.profile_set_head);
		imageSetBG.setOnClickListener(this);
		imageSetHead.setOnClickListener(this);
		imageHeadValue.setOnClickListener(this);
		avatarLayout = findViewById(R.id.attr_layout);
		textReligionValue = (TextView) findViewById(R.id.profile_religion_value);
		textRegionValue = (TextView) findViewById(R.id.profile_region_value);
		textBrithValue = (TextView) findViewById(R.id.profile_brith_value);
		textWhatsupValue = (TextView) findViewById(R.id.profile_whatsup_value);
		textGenderValue = (TextView) findViewById(R.id.profile_sex_value);
		textHobbyValue = (TextView) findViewById(R.id.profile_hobby_value);
		textProfessionValue = (TextView) findViewById(R.id.profile_profession_value);
		textStatusValue = (TextView) findViewById(R.id.profile_status_value);
		textEducationValue = (TextView) findViewById(R.id.profile_school_value);

		View backView = findViewById(R.id.back_button);
		backView.setBackgroundResource(R.drawable.t_home);
		if (backView != null) {
			// The back button shows a home icon. onClick opens the side menu when there is one,
			// and otherwise finishes the activity.
			backView.setOnClickListener(this);
		}

		// A cached profile is drawn right away; afid is only taken from it here.
		afProfileInfo = CacheManager.getInstance().getMyProfile();
		if(afProfileInfo!=null){
			afid=afProfileInfo.afId;
			setContent(afProfileInfo);

		}else {
			// 当没有数据的时候去网络获取
			if (mAfCorePalmchat != null && afid != null) {
				// The reply comes back to AfOnResult with flag 69. There it is drawn, stored as
				// the cached profile and saved to the database.
				mAfCorePalmchat.AfHttpGetInfo(new String[]{afid}, 69, null, null, MyProfileFragment.this);
			}
		}

		profileLayout=(LinearLayout)findViewById(R.id.profile_layout);
		albumTitle = (TextView)findViewById(R.id.attr_title);
		//set  profile详情bacground
		Drawable drawable = FileUtils.getImageFromAssetsFile(getActivity(),SharePreferenceUtils.getInstance(getActivity()).getProfileAblum());
		// The background comes from an asset whose name is kept in preferences; the
		// AF_INTENT_ALBUM result writes that same preference.
		profileLayout.setBackgroundDrawable(drawable);

		PalmchatLogUtils.i(TAG, "sign = " + (afProfileInfo != null ? afProfileInfo.signature : null));
		PalmchatLogUtils.i(TAG, "serials = " + (afProfileInfo != null ? afProfileInfo.getSerials() : null));
		// The photo wall is filled later by initSerials, called from onActivityCreated once the
		// activity exists.
		photoWallView = (PhotoWallView) findViewById(R.id.photo_wall_view);

		view = findViewById(R.id.tv_new);

		// Each option exists as a profile_options_* view and as an options_* button; onClick maps
		// both ids, and a third layout id, to the same action.
		profile_options_one  = findViewById(R.id.profile_options_one);
		profile_options_two  = findViewById(R.id.profile_options_two);
		profile_options_three  = findViewById(R.id.profile_options_three);
		profile_options_four  = findViewById(R.id.profile_options_four);

		imgOptionOne  = (Button) findViewById(R.id.options_one);
		imgOptionTwo  = (Button) findViewById(R.id.options_two);
		imgOptionFour = (Button) findViewById(R.id.options_four);
		imgOptionThree = (Button) findViewById(R.id.options_three);

		imgOptionOne.setOnClickListener(this);
		imgOptionTwo.setOnClickListener(this);
		imgOptionFour.setOnClickListener(this);
		imgOptionThree.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera file and action from CacheManager, so a camera or crop
		// result delivered after the fragment was recreated still finds its target file and flow.
		fCurrentFile = CacheManager.getInstance().getCurFile();
		if (fCurrentFile != null) {
			sCameraFilename = fCurrentFile.getName();
		}
		currentAction = CacheManager.getInstance().getCurAction();
		app=(PalmchatApp)getActivity().getApplicationContext();
		// The Facebook UI helper is created here and then fed every lifecycle step: onResume,
		// onPause, onDestroy, onActivityResult and onSaveInstanceState.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);

	}

	/**
	 * Facebook session callback. On OPENED it sends message 8000 to the handler registered in the
	 * controller under LargeImageDialog's canonical name, if one is registered. On
	 * OPENED_TOKEN_UPDATED it asks the photo wall's open large-image dialog to post its photo.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
						 Exception exception) {
			PalmchatLogUtils.e(TAG, "----Facebook:"+state);
			if(state == SessionState.OPENED){
				Handler handler = PalmchatController.getInstance().getHandlerMap().get(LargeImageDialog.class.getCanonicalName());
				if(handler!=null){
					handler.sendEmptyMessage(8000);
				}
			}else if(state == SessionState.OPENED_TOKEN_UPDATED){
				if(photoWallView!=null&&photoWallView.largeImageDialog!=null){
					photoWallView.largeImageDialog.postPhoto();
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
		AppEventsLogger.activateApp(getActivity());
		MobclickAgent.onPageStart("MyProfileFragment");
		// The badge is only ever switched on here and is never hidden again.
		if(view!=null && app.isHasNewVersion()){
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyProfileFragment");
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		PalmchatController.getInstance().setFragment(null);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the activity exists, because initSerials passes getActivity() to the photo
		// wall.
		initSerials();
	}

	public void deleteAvatar(String afid){
		// The delete request's reply is delivered to AfOnResult like the other requests started
		// here.
		mAfCorePalmchat.AfHttpAvatarDelete(afid, null, 1,null, MyProfileFragment.this);
	}
	
	public void initSerials() {
		// Rebuilds the wall from the cached profile each time. It reuses the same entities list,
		// clearing it instead of replacing it.
		afProfileInfo = CacheManager.getInstance().getMyProfile();
		if(entities!=null){
			entities.clear();
		}else{
			entities = new ArrayList<WallEntity>();
		}
		// With no cached profile, serials is an empty list. The loop then adds nothing and the
		// wall shows only the placeholder.
		serials = afProfileInfo!=null?afProfileInfo.getSerials():new ArrayList<String>();

		for(String sn : serials){
			entities.add(new WallEntity(afProfileInfo.afId, sn, afProfileInfo.getServerUrl()));
		}
		// Example: 3 serials give 3 photo entities plus the add placeholder, 4 in all; 8 serials
		// give 8 entities and no placeholder.
		if(entities.size()<8){
			// placeholder entry for adding a new photo
			entities.add(new WallEntity(null, null, null, 1));
		}
		// getString needs an attached fragment, so the album count title is only updated while
		// this fragment is added.
		if (isAdded()) {
			albumTitle.setText(getString(R.string.gallary)+"("+serials.size()+")");
		}
		photoWallView.setData(getActivity(), entities, afProfileInfo);
		photoWallView.setMyProfileFragment(this);
	}

	public void displayRegion(TextView viewRegion,String country,String state,String city){
		// Joins city, state and country in that order with commas. Empty parts and the resource
		// strings for other, others and oversea are skipped. Example: city "A", state "B" and the
		// oversea string as country give "A,B". A part that comes after skipped ones gets no
		// leading comma.
		StringBuilder sb = new StringBuilder();
		if(!TextUtils.isEmpty(city) && !getString(R.string.other).equals(city)){
			sb.append(city);
		}
		if(TextUtils.isEmpty(state) == false){
			if(sb.length()==0){
				if(!getString(R.string.others).equals(state)){
					sb.append(state);
				}
			}else if(!getString(R.string.others).equals(state)){
				sb.append(",").append(state);
			}
		}
		if(TextUtils.isEmpty(country) == false){
			if(sb.length()==0){
				if(!getString(R.string.oversea).equals(country)){
					sb.append(country);
				}
			}else if(!getString(R.string.oversea).equals(country)){
				sb.append(",").append(country);
			}
		}
		viewRegion.setText(sb.toString());
	}
	public void setContent(AfProfileInfo profileInfo) {
		// A null profile leaves every view unchanged. Otherwise the profile replaces afProfileInfo
		// and every field is redrawn.
		if(profileInfo!=null){
			afProfileInfo = profileInfo;
			// An empty signature shows the default status text. Emoji codes are turned into images
			// 18dp high.
			String sign = CommonUtils.isEmpty(profileInfo.signature)?getFragString(R.string.default_status):profileInfo.signature;
			
			CharSequence text = EmojiParser.getInstance(context).parse(sign, ImageUtil.dip2px(context, 18));	
			viewWhatsupValue.setText(text);
			textAfidValue.setText(getAfid(profileInfo.showAfid()));
			
			textNameValue.setText(profileInfo.name);
			profileNameValue.setText(profileInfo.name);
			// The phone number is fixed to an empty string, so this method always hides the phone
			// row and gives the charm row the default button background.
			String phoneNum = "";
			profilePhoneValue.setText(phoneNum);
			if(TextUtils.isEmpty(phoneNum)){
				profilePhoneLayout.setVisibility(View.GONE);
				profileCharmLayout.setBackgroundResource(R.drawable.button_default_selector);
			}
			textLevelValue.setText("LV:"+String.valueOf(profileInfo.level));
			textLevelValue.setVisibility(View.GONE);
			textAgeValue.setText(""+profileInfo.age);
			// sex 0 picks the male icon and background; any other value picks the female ones.
			// Gender text further down follows the same rule.
			textAgeValue.setCompoundDrawablesWithIntrinsicBounds(afProfileInfo.sex==0?R.drawable.icon_sexage_boy:R.drawable.icon_sexage_girl, 0, 0, 0);
			textAgeValue.setBackgroundResource(afProfileInfo.sex==0?R.drawable.bg_sexage_male:R.drawable.bg_sexage_female);
			imageHeadValue.setBackgroundResource(R.drawable.normal_head_android);
			PalmchatLogUtils.i(TAG, "head_img_path = " + profileInfo.head_img_path);
			PalmchatLogUtils.i(TAG, "local_img_path = " + profileInfo.local_img_path);
			
			displayRegion(textRegionValue, profileInfo.country,profileInfo.region,profileInfo.city);
			
			String hobby = profileInfo.getShowHobby(context);
			textHobbyValue.setText(hobby);
			textStatusValue.setText(CommonUtils.isEmpty(profileInfo.signature)? getString(R.string.default_status) : profileInfo.signature);
			
			profilePresentValue.setText(""+profileInfo.dating.wealth_flower);
			profileFireValue.setText(""+profileInfo.dating.charm_level);
			
			String profession = profileInfo.getShowProfession(context);
			textProfessionValue.setText(profession);
			textEducationValue.setText(profileInfo.school);
			
			String brith = profileInfo.getBirthNew(context);
			textBrithValue.setText(brith);
			
			textGenderValue.setText(profileInfo.sex == 0?R.string.male:R.string.female);
			String religion = profileInfo.getShowReligion(context);
			textReligionValue.setText(religion);
			// Nick is the alias, or the name when the alias is null. If that is empty and an afId
			// exists, the afId with every "a" removed is used, e.g. "a123" becomes "123".
			String nick = profileInfo.alias == null? profileInfo.name : profileInfo.alias;
			if(StringUtil.isNullOrEmpty(nick) && !StringUtil.isNullOrEmpty(profileInfo.afId)){
				nick = profileInfo.afId.replace("a", "");
			}
			// The head image is requested at the 160x160 size, the same size copy uses for its
			// cached file names.
			AvatarImageInfo info = new AvatarImageInfo(profileInfo.getAfidFromHead(), profileInfo.getSerialFromHead(), nick, "160x160",
					profileInfo.getServerUrl(), profileInfo.sex);
			ImageLoader.getInstance().displayImage(imageHeadValue, info);
		}
	}
	/**
	 * These helpers return an empty string for null or empty input rather than a bare label.
	 */
	String getLevel(String lv){
		return !TextUtils.isEmpty(lv)?"LV:"+lv:"";
	}
	
	String getAfid(String afid){
		return !TextUtils.isEmpty(afid)?"Palm ID:"+afid:"";
	}
	
	String getCion(String cion){
		return !TextUtils.isEmpty(cion)?"CION:"+cion:"";
	}
	/**
	 * 使用系统相机拍照
	 */
	private void startCamearPicCut() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// Creates a new target file first, since the next line puts fCurrentFile into the capture
		// intent as the output location.
		createLocalFile();
		// 指定调用相机拍照后照片的储存路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fCurrentFile));
		// startActivityForResult throws when no activity handles the capture intent; that case
		// only shows the no-camera toast.
		try{
			startActivityForResult(intent, AF_INTENT_ACTION_CAMERA);
		}catch (Exception e) {
			ToastManager.getInstance().show(context, R.string.no_camera);
		}
	}
	private void startImageCaptrue(){
		// A target file is made even for a gallery pick. The gallery result branch requires
		// fCurrentFile to be non-null, and the crop result is written into it.
		createLocalFile();
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
		startActivityForResult(intent, AF_INTENT_ACTION_PICTURE);
	}
	/**
	 * 调用图片剪辑程序
	 */
	private void startPhotoZoom(Uri uri,int size) {
		// Pictures that CommonUtils treats as internet pictures are not cropped; only a toast is
		// shown.
		boolean is_internet_pic = CommonUtils.isInternetPicture(uri);
		if(is_internet_pic){
			ToastManager.getInstance().show(getActivity(),R.string.picture_no_found);
		}else{
			// Asks for a square crop of size by size pixels, returned as a bitmap in the result
			// extras under "data", which the AF_INTENT_ACTION_CUT case reads.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", size);
			intent.putExtra("outputY", size);
			intent.putExtra("return-data", true);
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);
			startActivityForResult(intent, AF_INTENT_ACTION_CUT);
		}
	}

	/**
	 * 上传相册
	 */
	private void uploadPhotoWall(String path, String sCameraFilename, int index){
		// Shows the progress dialog through mHandler, then starts the upload. index is passed in
		// two argument positions, and AfOnResult reads user_data as this index: a positive value
		// means a wall photo.
		mHandler.sendEmptyMessage(SHOW_DIALOG);
		mAfCorePalmchat.AfHttpAvatarUpload(path, sCameraFilename, "JPEG", index, index, this, this);
	}

	/**
	 * 上传头像
	 */
	private void uploadHead(String path, String sCameraFilename){
		// Shows the progress dialog before the head upload. Its reply also arrives with flag 153,
		// where a user_data index that is not positive is handled as a head upload.
		mHandler.sendEmptyMessage(SHOW_DIALOG);
		mAfCorePalmchat.AfHttpHeadUpload(path, sCameraFilename, "JPEG", 0, this, this);

	}

	@Override
	public void onItemClick(DialogItem Item) {
		// The camera and gallery entries start their flows; the cancel entry falls to default and
		// does nothing here.
		switch (Item.getTextId()) {
		case R.string.camera:
			startCamearPicCut();
			break;
		case R.string.gallary:
			startImageCaptrue();
			break;
		default:
			break;
		}
	}
	public void alertMenu() {
		// Offers camera, gallery and cancel. The dialog is only built when the context is alive
		// and the fragment is added, so it cannot show over a finishing activity.
		List<DialogItem> list = new ArrayList<DialogItem>();
		DialogItem itemCamera = new DialogItem(R.string.camera, R.layout.custom_dialog_normal);
		DialogItem itemGallery = new DialogItem(R.string.gallary, R.layout.custom_dialog_normal);
		DialogItem itemCancel = new DialogItem(R.string.cancel, R.layout.custom_dialog_cancel);
		list.add(itemCamera);
		list.add(itemGallery);
		list.add(itemCancel);
		ListDialog dialog = null;
		if(context!=null&&!context.isFinishing()&&isAdded()){
			dialog = new ListDialog(context, list);
			dialog.setItemClick(this);
			dialog.show();
		}
	}

	public void showSetPhotoWallDialog() {
		// Asks the user to upload a picture first. Confirming switches to the head action, saves
		// it in CacheManager and opens the camera/gallery menu.
		if(context!=null&&(context==null?false:!context.isFinishing())&&isAdded()){
			AppDialog dialog = new AppDialog(context);
			dialog.createConfirmDialog(context, getFragString(R.string.pealse_upload_your_picture_first), new AppDialog.OnConfirmButtonDialogListener() {
				@Override
				public void onRightButtonClick() {
					currentAction = AF_ACTION_HEAD;
					CacheManager.getInstance().setCurAction(currentAction);
					alertMenu();	
				}
				@Override
				public void onLeftButtonClick() {	
				}
			});
			dialog.show();
		}
	}
	private View profile_options_one, profile_options_two, profile_options_three, profile_options_four ;
						//按钮1，2,设置
	@Override
	public void onClick(View v) {
		// Several ids lead to each action because the same options appear in more than one layout.
		switch (v.getId()) {
		case R.id.profile_options_one:      //设置背景  ,
		case R.id.options_one:      //设置背景  ,
		case R.id.profile_set_bg:      //设置背景  ,
			// The background picker reports its choice through the result code, which the
			// AF_INTENT_ALBUM case turns into an asset name.
			Intent intent = new Intent(context, BackGroundActivity.class);
			startActivityForResult(intent, AF_INTENT_ALBUM);
			break;
		case R.id.profile_options_two:  //设置头像
		case R.id.options_two:  //设置头像
		case R.id.profile_set_head:  //设置头像
			currentAction = AF_ACTION_HEAD;
			// The action is stored in CacheManager too, so onCreate can restore it if the fragment
			// is recreated before the image result arrives.
			CacheManager.getInstance().setCurAction(currentAction);
			alertMenu();
			break;
		case R.id.profile_options_three:  //设置
		case R.id.options_three:  //设置
		case R.id.profile_settings_layout:  //设置

            new ReadyConfigXML().saveReadyInt("entry_setting");
			MobclickAgent.onEvent(context, "entry_setting");
			Intent intent1 = new Intent(context, SettingsActivity.class);
			startActivity(intent1);
			break;
		case R.id.profile_detail_layout:  //资料字段
		case R.id.profile_options_four:  //资料
		case R.id.options_four:  //资料

			new ReadyConfigXML().saveReadyInt("entry_mpf");
			MobclickAgent.onEvent(context, "entry_mpf");
			Intent intent2 = new Intent(context, MyProfileDetailActivity.class);
			// Opened for a result so the AF_INTENT_DETAIL case can redraw the fields from the
			// cache after editing.
			startActivityForResult(intent2, AF_INTENT_DETAIL);

			break;
		case R.id.back_button:
			if (menu!=null) {
				menu.showMenu();
			} else {
				getActivity().finish();
			}
			break;
		case R.id.img_photo:
			// The large view opens only when the head has a serial; it shows that single serial as
			// the head type.
			if (afProfileInfo!=null && !StringUtil.isNullOrEmpty(afProfileInfo.getSerialFromHead())) {
				largeImageDialog = new LargeImageDialog(getActivity(),
						Arrays.asList(afProfileInfo != null?afProfileInfo.getSerialFromHead():null), afProfileInfo.getServerUrl(), afid, 0, LargeImageDialog.TYPE_HEAD);
				largeImageDialog.setFragment(this);
				largeImageDialog.show();
			}
			break;

		case R.id.profile_whatsup_value:  //签名
			if(afProfileInfo != null){
				AppDialog dialog = new AppDialog(fragmentActivity);
				String raw = afProfileInfo.signature == null ? "" : afProfileInfo.signature;
				dialog.createEditpEmotionDialog(fragmentActivity, getFragString(R.string.whatsup), raw, new AppDialog.OnInputDialogListener() {

					@Override
					public void onRightButtonClick(String inputStr) {
						// Optimistic edit: the old signature is kept, the new text is set on the
						// profile, and the update is sent. AfOnResult dismisses the progress
						// dialog and, on failure, restores oldSign.
						if(mAfCorePalmchat != null && afProfileInfo != null){
							fragmentActivity.showProgressDialog(R.string.loading);
							oldSign = afProfileInfo.signature;
							afProfileInfo.signature = inputStr;
							
							new ReadyConfigXML().saveReadyInt("mpf_set_wup");
							MobclickAgent.onEvent(context, "mpf_set_wup");
							mAfCorePalmchat.AfHttpUpdateInfo(afProfileInfo, null, MyProfileFragment.this);
						}
						
					}
					
					@Override
					public void onLeftButtonClick() {
						
					}
				}); 
				dialog.show();
			}
			break;
			
		case R.id.profile_charm_layout:
			toGiftDetailActivity();
			break;
		default:
			break;
		}
	}

	private void toGiftDetailActivity() {
		new ReadyConfigXML().saveReadyInt("mpf_t_gr");
		MobclickAgent.onEvent(context, "mpf_t_gr");

		Intent intent2 = new Intent(context, GiftDetailActivity.class);
		startActivity(intent2);
	}

	/**
	 * Encodes the bitmap as PNG. PNG is lossless, so the quality value 60 has no effect on the
	 * output.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 60, baos);
		return baos.toByteArray();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The Facebook helper sees every result first, whatever the request code.
		uiHelper.onActivityResult(requestCode, resultCode, intent,null);
		switch (requestCode) {
		case AF_INTENT_ACTION_CAMERA:
			// For a wall photo, the camera file is compressed into the image cache under the same
			// name and uploaded at once. For a head image it goes to a 300x300 crop first.
			if(fCurrentFile != null && resultCode == Activity.RESULT_OK){
				if(currentAction == AF_ACTION_PHOTO_WALL){
					//相册图片缩放并保存
					String newFilepath = RequestConstant.IMAGE_CACHE+fCurrentFile.getName();
					BitmapUtils.imageCompressionAndSavePhotowall(fCurrentFile.getAbsolutePath(), newFilepath);
					fCurrentFile = new File(newFilepath);
					uploadToService(newFilepath);
					
				}else if(currentAction == AF_ACTION_HEAD){
					startPhotoZoom(Uri.fromFile(fCurrentFile),300);
				}
			}
			break;
		case AF_INTENT_ACTION_PICTURE:
			// Resolves a file path from the picked Uri. A file-manager scheme uses the encoded
			// path directly. Otherwise the first row of a content query is read, column 0 when the
			// authority contains the file-manager tag and column 1 otherwise. An empty query ends
			// the case without uploading.
			if (intent != null && resultCode==Activity.RESULT_OK && fCurrentFile != null) {
				if(currentAction == AF_ACTION_PHOTO_WALL){
					Uri uri = intent.getData();
					Cursor cursor = null;
					if(uri != null){
						String filepath = null;
						String scheme = uri.getScheme(); 
						if(DefaultValueConstant.FILEMANAGER.equals(scheme)){
							filepath = uri.getEncodedPath();  
						}else{
							cursor = context.getContentResolver().query(uri, null, null, null, null);
							if(cursor != null && cursor.moveToFirst()){
								String authority = uri.getAuthority();   
								if(!CommonUtils.isEmpty(authority)&&authority.contains(DefaultValueConstant.FILEMANAGER))  
								{  
									filepath = cursor.getString(0);   
								}else{
									filepath = cursor.getString(1);
								}
							}else{
								if(cursor != null) cursor.close();
								break;
							}
						}
						if(cursor != null){
							cursor.close();
						}
						fCurrentFile = new File(filepath);
						String newFilepath = RequestConstant.IMAGE_CACHE+fCurrentFile.getName();
						BitmapUtils.imageCompressionAndSavePhotowall(fCurrentFile.getAbsolutePath(), newFilepath);
						fCurrentFile = new File(newFilepath);
						uploadToService(newFilepath);	
					}
				}else if(currentAction == AF_ACTION_HEAD){
					// For the head, the picked Uri goes to the same 300x300 crop as a camera shot.
					startPhotoZoom(intent.getData(),300);
				}
			}
			break;



		case AF_INTENT_ACTION_CUT:
			// The cropped bitmap is written as JPEG quality 90 over fCurrentFile, then uploaded by
			// action. A wall upload uses index serials.size()+1, e.g. 3 existing photos give index
			// 4. Write errors are only printed, and the upload is still started.
			if (intent != null) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					if (photo != null) {
						File myCaptureFile = new File(fCurrentFile.getAbsolutePath());
						
						BufferedOutputStream bos = null;
						try {
							bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
							photo.compress(Bitmap.CompressFormat.JPEG, 90, bos);
							bos.flush();
						}catch (Exception e) {
							e.printStackTrace();
						}finally {
							if(bos != null){
								try {
									bos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						String path = myCaptureFile.getAbsolutePath();
						PalmchatLogUtils.i(TAG, "path = " + path + ",currentAction = " + currentAction);
						if (currentAction == AF_ACTION_PHOTO_WALL) {
							uploadPhotoWall(path,sCameraFilename,serials.size()+1);
							PalmchatLogUtils.e(TAG, "----uploadAvatar----");
						} else{
							if(currentAction == AF_ACTION_HEAD){
								uploadHead(path,sCameraFilename);
								PalmchatLogUtils.e(TAG, "----uploadHead----");	
							}
						}

					}
				}
			}
			break;
			case AF_INTENT_LARGE_IMAGE:
				// On Activity.RESULT_CANCELED the wall is reloaded from the cache.
				if(resultCode==Activity.RESULT_CANCELED){
					initSerials();
				}
				break;
			case AF_INTENT_ALBUM:
				// resultCode 0 is Activity.RESULT_CANCELED and keeps the current background. Any
				// other code is read as a drawable id, mapped to an asset name, applied and saved.
				if(resultCode==0){
					//do Nothing
				}else{
					new ReadyConfigXML().saveReadyInt("set_b_succ");
					MobclickAgent.onEvent(context, "set_b_succ");
					String profileAblum = getNameFromRes(resultCode);
					Drawable drawable = FileUtils
							.getImageFromAssetsFile(context, profileAblum);
					profileLayout.setBackgroundDrawable(drawable);
					SharePreferenceUtils.getInstance(context).setProfileAblum(
							profileAblum);
				}
				break;
			case AF_INTENT_DETAIL:
				// Re-reads the cached profile after the detail screen, updates the header fields
				// and head image, then calls setContent to redraw everything from the same
				// profile.
				AfProfileInfo info = CacheManager.getInstance().getMyProfile();
				textAgeValue.setText(""+info.age);
				textNameValue.setText(info.name == null ? "" : info.name);
				String sign = CommonUtils.isEmpty(info.signature) ? getFragString(R.string.default_status) : info.signature;
				CharSequence text = EmojiParser.getInstance(context).parse(sign, ImageUtil.dip2px(context, 18));
				viewWhatsupValue.setText(text);
				textAgeValue.setBackgroundResource(info.sex==0?R.drawable.bg_sexage_male:R.drawable.bg_sexage_female);
				textAgeValue.setCompoundDrawablesWithIntrinsicBounds(info.sex==0?R.drawable.icon_sexage_boy:R.drawable.icon_sexage_girl, 0, 0, 0);
				if(!TextUtils.isEmpty(info.dating.dating_phone)){
					profilePhoneLayout.setVisibility(View.VISIBLE);
				}
				profilePresentValue.setText(""+info.dating.gift_flower);
				profileFireValue.setText(""+info.dating.charm_level);

				// Same nick fallback as setContent, but here the afId is used without a null
				// check.
				String nick = info.alias == null ? info.name : info.alias;
				if(StringUtil.isNullOrEmpty(nick)){
					nick = info.afId.replace("a", "");
				}
				AvatarImageInfo imageInfo = new AvatarImageInfo(info.getAfidFromHead(), info.
						getSerialFromHead(), nick, "160x160", info.getServerUrl(), info.sex);
				ImageLoader.getInstance().displayImage(imageHeadValue, imageInfo);

				setContent(info);
				break;
		default:

			break;
		}
	}
	
	/**
	 * Lets uploads request the progress dialog through a message; SHOW_DIALOG is its only handled
	 * code.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_DIALOG:
				fragmentActivity.showProgressDialog(getFragString(R.string.uploading));
				break;

			default:
				break;
			}
		};
	};
	
	private void uploadToService(String path){
		// Same routing as the crop branch. An action that is neither wall nor head starts no
		// upload.
		if (currentAction == AF_ACTION_PHOTO_WALL) {
			uploadPhotoWall(path,sCameraFilename,serials.size()+1);
			PalmchatLogUtils.e(TAG, "----uploadAvatar----");
		} else if(currentAction == AF_ACTION_HEAD){
			uploadHead(path,sCameraFilename);
			PalmchatLogUtils.e(TAG, "----uploadHead----");
		}
	}
	private String getNameFromRes(int resultCode){
		// Maps the eight background drawables to asset names "01" to "08", e.g. pic_store03 gives
		// "03". Any other id returns the name already saved in preferences, so the background
		// stays as it was.
		String profileAblum = "";
		switch (resultCode) {
		case R.drawable.pic_store01:
			profileAblum = "01";
			break;
		case R.drawable.pic_store02:
			profileAblum = "02";
			break;
		case R.drawable.pic_store03:
			profileAblum = "03";
			break;
		case R.drawable.pic_store04:
			profileAblum = "04";
			break;
		case R.drawable.pic_store05:
			profileAblum = "05";
			break;
		case R.drawable.pic_store06:
			profileAblum = "06";
			break;
		case R.drawable.pic_store07:
			profileAblum = "07";
			break;
		case R.drawable.pic_store08:
			profileAblum = "08";
			break;

		default:
			profileAblum = SharePreferenceUtils.getInstance(context).getProfileAblum();
			break;
		}
		return profileAblum;
	}
	public void onCallback() {
		// Lets another component ask for the photo wall to be rebuilt from the cached profile.
		initSerials();
	}

	/**
	 * Receives the posts made by copy after a successful upload. The message code is the action,
	 * and obj is the server's avatar reply.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Object result = msg.obj;
			switch (msg.what) {
			case AF_ACTION_PHOTO_WALL:
				if (photoWallView != null) {
					//更新数据
					try {
						PalmchatLogUtils.i(TAG, "serials->size = " + serials.size() + " entities->size = " + entities.size());
						// Appends the new serial and inserts its entity before the placeholder.
						// Example: 3 serials give 4 entities; after the add, serials has 4 and the
						// entity goes in at index 3. Past 8 entities the add tile is removed. Any
						// exception is only printed.
						serials.add(((AfRespAvatarInfo)result).serial);
						entities.add(serials.size() - 1, 
								new WallEntity("", serials.get(serials.size() - 1), afid, 0));
						if(entities.size()>8){
							photoWallView.removeAddPhoto();
						}
						// Rebuilds both lists from the cached profile. The profile then has
						// serialToAttr1 applied, is saved to the database, and the title shows the
						// new count.
						initSerials();
						CacheManager.getInstance().getMyProfile().serialToAttr1();
						mAfCorePalmchat.AfDbProfileSaveOrUpdate(2, CacheManager.getInstance().getMyProfile());
						albumTitle.setText("Album("+serials.size()+")");
						PalmchatLogUtils.i(TAG, "serials->size = " + serials.size() + " entities->size = " + entities.size());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
				break;
			case AF_ACTION_HEAD:
				// Builds the head path as afid, serial and host joined by commas, skipping null
				// parts. Example: afid "a1", serial "s", host null give "a1,s".
				StringBuffer head_image_path = new StringBuffer();
				if(((AfRespAvatarInfo)result).afid != null){
					head_image_path.append(((AfRespAvatarInfo)result).afid);
				}
				if(((AfRespAvatarInfo)result).serial != null){
					head_image_path.append(",").append(((AfRespAvatarInfo)result).serial);
				}
				if(((AfRespAvatarInfo)result).host != null){
					head_image_path.append(",").append(((AfRespAvatarInfo)result).host);
				}
				AfProfileInfo profileInfo =  CacheManager.getInstance().getMyProfile();
				if(profileInfo != null){
					profileInfo.head_img_path = head_image_path.toString();
				}
				// The nick fallback reads profileInfo even when the cached profile is null.
				String nick = profileInfo.alias == null? profileInfo.name : profileInfo.alias;
				if(StringUtil.isNullOrEmpty(nick) ){
					nick = profileInfo.afId.replace("a", "");
				}
				AvatarImageInfo info = new AvatarImageInfo(afid, ((
						AfRespAvatarInfo)result).serial, nick, "160x160", profileInfo.getServerUrl
						(), profileInfo.sex);
				ImageLoader.getInstance().displayImage(imageHeadValue, info);
				PalmchatLogUtils.i(TAG, "head_image_path = " + head_image_path.toString());
				// The updated head path is saved to the database with the cached profile.
				mAfCorePalmchat.AfDbProfileSaveOrUpdate(2, profileInfo);
				break;
			default:
				break;
			}
		};
	};
	
	private void createLocalFile(){
		// Makes a new file name, keeps it in preferences, and places the file in the camera cache.
		// The File is mirrored in CacheManager for onCreate to restore.
		sCameraFilename = ClippingPicture.getCurrentFilename();
		PalmchatLogUtils.e("camera->", sCameraFilename);
		SharePreferenceService.getInstance(getActivity()).savaFilename(sCameraFilename);
		fCurrentFile = new File(RequestConstant.CAMERA_CACHE, sCameraFilename);
		CacheManager.getInstance().setCurFile(fCurrentFile);
	}
	
	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		// Every reply dismisses the progress dialog first. code 0 is handled by flag; code 4096
		// shows the network-unavailable toast; any other code shows the failure toast.
		PalmchatLogUtils.e(TAG, "----AfOnResult----"+"Flag:"+flag+"----code:"+code);
		fragmentActivity.dismissProgressDialog();
		if (code==0) {
			if(flag==69){
				// Flag 69 is the profile fetch from initViews. The result is drawn, made the
				// cached profile and saved to the database.
				if (result!=null && result instanceof AfProfileInfo) {
					setContent((AfProfileInfo)result);
					CacheManager.getInstance().setMyProfile((AfProfileInfo)result);
					mAfCorePalmchat.AfDbProfileSaveOrUpdate(2, (AfProfileInfo)result);
				}
			}else if (flag==153) {
				fragmentActivity.dismissProgressDialog();
				PalmchatLogUtils.i(TAG, "avatar upload success!!!" + user_data + "->result = " + result);
				// user_data is cast to Integer. A positive index means a wall photo, which is
				// processed only when the reply has a serial. Any other index is a head upload.
				final int index = ((Integer)user_data).intValue();
				if (index > 0) {
					if(((AfRespAvatarInfo)result).serial != null)
					{
						new ReadyConfigXML()
								.saveReadyInt("add_pwall");
						MobclickAgent.onEvent(context, "add_pwall");
						copy(AF_ACTION_PHOTO_WALL, result);
					}
				} else {
					new ReadyConfigXML().saveReadyInt("set_h_succ");
					MobclickAgent.onEvent(context, "set_h_succ");
					PalmchatLogUtils.i(TAG, "AfRespAvatarInfo = " + ((AfRespAvatarInfo)result).afid);
					
					copy(AF_ACTION_HEAD, result);
				}
			}else if(flag==74){
				PalmchatLogUtils.e(TAG, "----AfOnResult----"+"result:"+result);
				// Flag 74 success shows the returned signature and copies it into the cached
				// profile.
				if (result!=null && result instanceof AfProfileInfo) {
					String sign = ((AfProfileInfo)result).signature;
					CharSequence text = EmojiParser.getInstance(context).parse(sign, ImageUtil.dip2px(context, 18));
					viewWhatsupValue.setText(text);
					CacheManager.getInstance().getMyProfile().signature = sign;
				}
			}
		}else if(code == 4096){
			// On a network failure for flag 74, the signature from before the edit is shown again
			// and restored in both profile objects, as long as one was recorded.
			if(flag == 74 && !StringUtil.isNullOrEmpty(oldSign)){
				CharSequence text = EmojiParser.getInstance(context).parse(oldSign, ImageUtil.dip2px(context, 18));
				viewWhatsupValue.setText(text);
				CacheManager.getInstance().getMyProfile().signature = oldSign;
				afProfileInfo.signature = oldSign;
			}
			Toast.makeText(fragmentActivity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
		}
		else{
			if(flag == 74 && !StringUtil.isNullOrEmpty(oldSign)){
				CharSequence text = EmojiParser.getInstance(context).parse(oldSign, ImageUtil.dip2px(context, 18));
				viewWhatsupValue.setText(text);
				CacheManager.getInstance().getMyProfile().signature = oldSign;
				afProfileInfo.signature = oldSign;
			}
			Toast.makeText(fragmentActivity, R.string.failure, Toast.LENGTH_SHORT).show();
		}
		
	}


	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if(savedInstanceState != null){
			sCameraFilename = savedInstanceState.getString("sCameraFilename");	
			String file = savedInstanceState.getString("fCurrentFile");
			if(file != null){
				fCurrentFile = new File(file);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the pending file name and path, so a camera or crop result that arrives after
		// recreation still has its file.
		if(outState != null){
			if(sCameraFilename != null){
				outState.putString("sCameraFilename", sCameraFilename);
			}
			if(fCurrentFile != null){
				outState.putString("fCurrentFile", fCurrentFile.getAbsolutePath());
			}
		}
		uiHelper.onSaveInstanceState(outState);
	}
	private void copy(int action, Object result){          
		// Copies the uploaded file into the 160x160 avatar cache as afid + "160x160" + serial,
		// e.g. afid "a1" and serial "s9" give "a1160x160s9". It then posts the action to the
		// handler and deletes the local upload file.
		String oldFilePath = fCurrentFile.getAbsolutePath();          
		AfRespAvatarInfo info = (AfRespAvatarInfo)result;
		String newName = afid + "160x160" + info.serial;
		File newFile = new File(RequestConstant.AVATAR_CACHE+"160x160", newName);
		FileUtils.copyToImg(oldFilePath, newFile.getAbsolutePath());  
		// The handler message runs later on the main thread, after this method has already deleted
		// fCurrentFile.
		handler.obtainMessage(action, result).sendToTarget();
		if(fCurrentFile != null){
			fCurrentFile.delete();
		}
	}
	/**
	 * Upload progress is ignored. The only sign of a running upload is the dialog shown through
	 * SHOW_DIALOG.
	 */
	@Override
	public void AfOnProgress(int httpHandle, int flag, int progress,
			Object user_data) {
		
	}

}
