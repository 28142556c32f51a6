/*
 * Lets the user complete a profile (name, hobby, relationship, region, religion, profession,
 * education and avatar) and then submits it and sends a join request. findViews loads the layout,
 * copies the cached profile with deepClone and fills the views through setContent. Taps open
 * dialogs or other screens, and their answers come back through onActivityResult or the dialog
 * callbacks, which edit the copy and set isChange. Next validates the form, sends the info and
 * dating updates together, and AfOnResult counts the replies so that joinMissNigeria sends the
 * join request only after both succeed. Avatar uploads go from camera or gallery through the clip
 * view to AfHttpHeadUpload, and their replies go through copy and the Handler.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.constant.RequestConstant;
import com.telnovel.palmchatforpad.db.SharePreferenceService;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.activity.main.model.DialogItem;
import com.telnovel.palmchatforpad.ui.activity.profile.MyProfileFragment;
import com.telnovel.palmchatforpad.ui.activity.register.RegionOneActivity;
import com.telnovel.palmchatforpad.ui.activity.register.RegionTwoActivity;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.ui.customview.ListDialog;
import com.telnovel.palmchatforpad.util.ClippingPicture;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.FileUtils;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.telnovel.palmchatforpad.util.UploadPictureUtils;
import com.telnovel.palmchatforpad.util.image.AvatarImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.core.AfDatingInfo;
import com.core.AfPalmchat;
import com.core.AfProfileInfo;
import com.core.AfRespAvatarInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpProgressListener;
import com.core.listener.AfHttpResultListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;

public class CompleteProfileMNActivity extends BaseActivity implements
		View.OnClickListener, ListDialog.OnItemClick, AfHttpResultListener, AfHttpProgressListener {

	/**
	 * Used as the analytics page name and the log tag.
	 */
	private static final String TAG ="CompleteProfileMNActivity";

	/**
	 * Request codes for the camera, gallery, crop and phone screens (1, 2, 3 and 6); the region
	 * screens use the literal 10.
	 */
	private static final int AF_INTENT_ACTION_CAMERA = 1;
	private static final int AF_INTENT_ACTION_PICTURE = AF_INTENT_ACTION_CAMERA + 1;
	private static final int AF_INTENT_ACTION_CUT = AF_INTENT_ACTION_CAMERA + 2;
	private static final int AF_INTENT_UPLOAD_DATING_INFO = AF_INTENT_ACTION_CAMERA + 5;
	/**
	 * Message type that copy posts to the Handler once an avatar upload succeeds.
	 */
	private static final int AF_ACTION_HEAD = 20;

	private EditText mNameText;
	private ImageView mProfilePhoto;
	private ImageView mBackBtn;
	private View mSetProfilePhoto;

	private TextView mPhoneText;
	private TextView mHobbyText;
	private TextView mRelationshipText;
	private View mItem2;
	private View mItem4;

	private View mBtnNext;

	private CheckBox mCheckAgreement;

	/**
	 * Name of the local capture file; onActivityResult passes it to the clip view and the crop
	 * branch uploads under it.
	 */
	private String sCameraFilename;

	/**
	 * Relationship code as the server stores it: 0 or 2 single, 1 married, 3 in a relationship, 9
	 * engaged.
	 */
	private byte mMaritalStatus;

	private TextView mTermsText;

	/**
	 * Deep copy of the cached profile that every edit goes to; it replaces the cached profile only
	 * after the info update succeeds.
	 */
	private AfProfileInfo afProfileInfo;

	/**
	 * Local file that the camera writes to and the crop result is saved to, shared with
	 * CacheManager so that it survives recreation.
	 */
	private File fCurrentFile;

	/**
	 * Both are set true before the two profile updates are sent, and each is cleared by its own
	 * reply, success or failure.
	 */
	private boolean mWaitDatingUpdate;
	private boolean mWaitInfoUpdate;
	/** Set when either profile update fails, so that the other one's success does not join. */
	private boolean mUpdateFailed;

	private AfPalmchat mAfCorePalmchat;

	private View viewRegion;
	private View viewReligion;
	private View viewProfession;
	private View viewEducation;

	private TextView textRegionValue;
	private TextView textReligionValue;
	private TextView textProfessionValue;
	private TextView textEducationValue;

	/**
	 * Result code handed back by finish; it stays -1 unless the join request succeeds, and then it
	 * becomes 0.
	 */
	private int mCode = -1;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		// The region row is disabled before RegionOneActivity starts and is enabled again here
		// when the screen returns.
		viewRegion.setClickable(true);
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Recovers the capture file from CacheManager, so a camera result delivered after the
		// activity was recreated still finds the file and its name.
		fCurrentFile = CacheManager.getInstance().getCurFile();
		if (fCurrentFile != null) {
			sCameraFilename = fCurrentFile.getName();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			onBack();
			break;
		case R.id.profile_school_layout:
			AppDialog appDialog = new AppDialog(this);
			String title = getString(R.string.set_education);
			// The edit dialog starts from the current school, or from an empty string when no
			// profile is loaded.
			appDialog.createEditDialog(this, title, afProfileInfo == null ? "" : afProfileInfo.school,
					new AppDialog.OnInputDialogListener() {

						@Override
						public void onRightButtonClick(String inputStr) {
							if (afProfileInfo != null) {
								// The change is flagged before the assignment because notSame
								// compares the old value with the new one.
								if (notSame(afProfileInfo.school, inputStr)) {

									afProfileInfo.isChange = true;
								}
								afProfileInfo.school = inputStr;
								textEducationValue.setText(inputStr);
							}
						}

						@Override
						public void onLeftButtonClick() {

						}
					});
			appDialog.show();
			break;
		case R.id.profile_religion_layout:
			// The religion, profession and hobby rows read afProfileInfo without a null check, so
			// they rely on findViews having set it.
			createDialog(textReligionValue, R.array.religion, R.string.religion, afProfileInfo.religion);
			break;
		case R.id.profile_profession_layout:
			createDialog(textProfessionValue, R.array.profession, R.string.profession, afProfileInfo.profession);
			break;
		case R.id.profile_region_layout:
			// Users with a bound phone go to RegionTwoActivity with their current country; others
			// start at RegionOneActivity. Both reply on request code 10.
			if (CacheManager.getInstance().getMyProfile().is_bind_phone == true) {
				Intent intent = new Intent(this, RegionTwoActivity.class);
				intent.putExtra("country", afProfileInfo.country);
				intent.putExtra(JsonConstant.KEY_FLAG, false);
				startActivityForResult(intent, 10);
			} else {
				viewRegion.setClickable(false);
				Intent intent = new Intent(this, RegionOneActivity.class);
				intent.putExtra(JsonConstant.KEY_FLAG, false);
				startActivityForResult(intent, 10);
			}
			break;
		case R.id.setphoto:
			alertMenu();
			break;
		case R.id.info_item2:
			toSetPhoneLayout();
			break;
		case R.id.info_item4:

			createDialog(mHobbyText, R.array.hobby, R.string.hobbys, afProfileInfo.hobby);
			break;
		case R.id.info_item5:
			// The current status is turned into its label so the radio dialog can preselect it
			// through indexOf.
			String curMarriage = getMarriageStatusString(mMaritalStatus);
			createDialog(mRelationshipText, R.array.relations, R.string.relationship, curMarriage);
			break;
			
		case R.id.next_btn:
			uploadProfile();
			break;
		}

	}

	/**
	 * Maps a status code to its label: 1 married, 3 in a relationship, 9 engaged, and 0, 2 or any
	 * other code single. setContent uses the same mapping.
	 */
	private String getMarriageStatusString(byte marriage) {
		String marString;
		switch (marriage) {
		case 0:
			marString = getString(R.string.single);
			break;
		case 1:
			marString = getString(R.string.married);
			break;
		case 2:
			marString = getString(R.string.single);
			break;
		case 3:
			marString = getString(R.string.in_relationship);
			break;
		case 9:
			marString = getString(R.string.engaged);
			break;
		default:
			marString = getString(R.string.single);
			break;
		}
		return marString;
	}

	// =======================================================================
	private void alertMenu() // 弹出照相对话框
	{
		// Offers camera, gallery and cancel; onItemClick has no case for cancel, so that item
		// starts nothing.
		DialogItem[] items = null;
		{
			items = new DialogItem[] {
					new DialogItem(R.string.camera, R.layout.custom_dialog_normal),
					new DialogItem(R.string.gallary,
							R.layout.custom_dialog_normal),
					new DialogItem(R.string.cancel, R.layout.custom_dialog_cancel) };
		}
		ListDialog dialog = new ListDialog(context, Arrays.asList(items));
		dialog.setItemClick(this);
		dialog.show();
	}

	@Override
	public void onItemClick(DialogItem item) {
		switch (item.getTextId()) {
		case R.string.camera:
			startCamearPicCut();
			break;
		case R.string.gallary:
			startImageCaptrue();
			break;
		}
	}

	private void createLocalFile() {
		// Each new capture gets a fresh name, which is stored in preferences and in CacheManager
		// so it can be restored later.
		sCameraFilename = ClippingPicture.getCurrentFilename();
		
		PalmchatLogUtils.e("camera->", sCameraFilename);

		SharePreferenceService.getInstance(this).savaFilename(sCameraFilename);

		fCurrentFile = new File(RequestConstant.CAMERA_CACHE, sCameraFilename);
		CacheManager.getInstance().setCurFile(fCurrentFile);

	}

	private void startCamearPicCut() // 使用照相机拍照获取图片
	{
		// EXTRA_OUTPUT makes the camera write the full image into fCurrentFile instead of
		// returning a thumbnail.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		createLocalFile();

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fCurrentFile));

		// If no camera activity can handle the intent, the exception is caught and a no-camera
		// message is shown.
		try {
			startActivityForResult(intent, AF_INTENT_ACTION_CAMERA);
		} catch (Exception e) {
			ToastManager.getInstance().show(context, R.string.no_camera);
		}

	}

	private void startImageCaptrue() // 使用相册中的图片
	{
		// A local file is also created for gallery picks, because the result branch needs a
		// non-null fCurrentFile and uses sCameraFilename as the clip name.
		createLocalFile();

		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");

		startActivityForResult(intent, AF_INTENT_ACTION_PICTURE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PalmchatLogUtils.println("onActivityResult");
		switch (requestCode) {
		case AF_INTENT_ACTION_CAMERA:
			// The photo is read back from fCurrentFile and shrunk for the clip view; when the clip
			// is confirmed it is uploaded and the capture file is deleted.
			if (fCurrentFile != null && resultCode == RESULT_OK) {
				Bitmap bm = UploadPictureUtils.getInit().smallImage(
						fCurrentFile);
				UploadPictureUtils.getInit().showClipPhoto(bm, mSetProfilePhoto,
						this, sCameraFilename, new UploadPictureUtils.IUploadHead() {

							@Override
							public void onUploadHead(String path, String filename) {
								uploadHead(path, filename);
								if (fCurrentFile != null) {
									fCurrentFile.delete();
								}
							}

							@Override
							public void onCancelUpload() {
								
							}

						});
			}
			break;
		case AF_INTENT_ACTION_PICTURE:
			if (data != null && resultCode == RESULT_OK && fCurrentFile != null) {

				Bitmap bm = null;
				// The chosen image is found by resolving the returned content URI to a file before
				// it is shrunk.
				if (data.getData() != null) {
					File file = UploadPictureUtils.getInit().getFileFromUri(
							data.getData(), this);
					bm = UploadPictureUtils.getInit().smallImage(file);
				}
				UploadPictureUtils.getInit().showClipPhoto(bm, mSetProfilePhoto,
						this, sCameraFilename, new UploadPictureUtils.IUploadHead() {

							@Override
							public void onUploadHead(String path, String filename) {
								uploadHead(path, filename);
							}

							@Override
							public void onCancelUpload() {
								
							}

						});
			}

			break;

		// The cropped bitmap comes back in the "data" extra, is written over fCurrentFile and is
		// uploaded under the capture name.
		case AF_INTENT_ACTION_CUT:
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Bitmap photo = bundle.getParcelable("data");
					if (photo != null && fCurrentFile != null) {
						byte[] bytes = MyProfileFragment.Bitmap2Bytes(photo);
						String path = FileUtils.writeBytes(
								fCurrentFile.getAbsolutePath(), bytes);
						uploadHead(path, sCameraFilename);

					} else {
						ToastManager.getInstance().show(this,
                                R.string.fail_to_update);
					}
				}
			}

			break;

		// The phone screen changes the cached profile, so the phone number is read from there
		// instead of from the local copy.
		case AF_INTENT_UPLOAD_DATING_INFO: {
			AfProfileInfo profile = CacheManager.getInstance().getMyProfile();

			PalmchatLogUtils.println("onActivityResult dating.dating_phone:" + profile.dating.dating_phone);
			mPhoneText.setText(profile.dating.dating_phone);
		}
			break;
		// Changes are detected on the raw values first, and empty values are then replaced with
		// placeholder labels that displayRegion leaves out. For example, an empty city with state
		// S and country C is stored with the "other" label as its city and shown as "S,C".
		case 10:
			if (data != null) {
				String country = data.getStringExtra("country");
				String region = data.getStringExtra("state");
				String city = data.getStringExtra("city");
				if(notSame(afProfileInfo.city, city)){
					afProfileInfo.isChange = true;
				}
				if(notSame(afProfileInfo.region, region)){
					afProfileInfo.isChange = true;
				}
				if (TextUtils.isEmpty(city)) {
					city = getString(R.string.other);
				}
				if (TextUtils.isEmpty(region)) {
					region = getString(R.string.others);
				}
				if (TextUtils.isEmpty(country)) {
					country = getString(R.string.oversea);
				}
				afProfileInfo.country = country;
				afProfileInfo.city = city;
				afProfileInfo.region = region;
				displayRegion(textRegionValue, afProfileInfo.country, region, city);
			}
			break;
		}
	}

	/**
	 * Joins city, state and country with commas, skipping empty parts and the placeholder labels
	 * that case 10 stores for missing values.
	 */
	public void displayRegion(TextView view, String country, String state, String city) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(city) && !getString(R.string.other).equals(city)) {
			sb.append(city);
		}
		if (!TextUtils.isEmpty(state)) {
			// A part that comes first gets no leading comma, so a missing city and state give just
			// the country.
			if (sb.length() == 0 && !getString(R.string.others).equals(state)) {
				sb.append(state);
			} else if (!getString(R.string.others).equals(state)) {
				sb.append(",").append(state);
			}
		}
		if (!TextUtils.isEmpty(country)) {
			if (sb.length() == 0 && !getString(R.string.oversea).equals(country)) {
				sb.append(country);
			} else if (!getString(R.string.oversea).equals(country)) {
				sb.append(",").append(country);
			}
		}
		view.setText(sb.toString());
	}

	/**
	 * True when the old value is null or differs from the new one, so notSame(null, null) is true
	 * and counts as a change.
	 */
	private boolean notSame(String t, String s) {
		return t == null || t.equals(s) == false;
	}

	// ===== starts crop intent dialog
	private void startPhotoZoom(Uri uri, int size) {
		// Internet pictures are refused with a message; local ones go to the system crop screen
		// with a 1:1 aspect and a square output of the given size, returned inline as the "data"
		// extra that the crop branch reads.
		boolean is_internet_pic = CommonUtils.isInternetPicture(uri);
		if (is_internet_pic == true) {
			ToastManager.getInstance().show(this, R.string.picture_no_found);
		} else {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", size);
			intent.putExtra("outputY", size);
			intent.putExtra("return-data", true);

			startActivityForResult(intent, AF_INTENT_ACTION_CUT);
		}

	}

	private void uploadHead(String path, String filename) {
		showProgressDialog(R.string.uploading);
		// This activity is both the result and the progress listener, so the reply arrives in
		// AfOnResult. The progress dialog is dismissed by the Handler on success or by the failure
		// branch.
		mAfCorePalmchat.AfHttpHeadUpload(path, filename, "JPEG", null, this, this);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For AF_ACTION_HEAD the message object is the AfRespAvatarInfo that copy passed in.
			Object result = msg.obj;
			switch (msg.what) {
			case AF_ACTION_HEAD:
				dismissProgressDialog();

				// Builds "afid,serial,host" and skips null parts; for example afid a1, serial s
				// and a null host give "a1,s".
				StringBuffer head_image_path = new StringBuffer();

				if (((AfRespAvatarInfo) result).afid != null) {
					head_image_path.append(((AfRespAvatarInfo) result).afid);
				}
				if (((AfRespAvatarInfo) result).serial != null) {
					head_image_path.append(",");
					head_image_path.append(((AfRespAvatarInfo) result).serial);
				}
				if (((AfRespAvatarInfo) result).host != null) {
					head_image_path.append(",");
					head_image_path.append(((AfRespAvatarInfo) result).host);
				}

				if (afProfileInfo != null) {
					afProfileInfo.head_img_path = head_image_path.toString();

					// The cached profile gets the path too, because uploadProfile checks the
					// cached head_img_path before it submits.
					CacheManager.getInstance().getMyProfile().head_img_path = head_image_path.toString();

					String name;
					if (afProfileInfo.alias == null) {
						name = afProfileInfo.name;
					} else {
						name = afProfileInfo.alias;
					}
					// Without an alias or a name, the afId with every "a" removed is used as the
					// display name.
					if (StringUtil.isNullOrEmpty(name)) {
						name = afProfileInfo.afId.replace("a", "");
					}
					AvatarImageInfo imageInfo = new AvatarImageInfo(afProfileInfo.afId,
							((AfRespAvatarInfo) result).serial, name, "160x160", afProfileInfo.getServerUrl(), (byte) 0);
					ImageLoader.getInstance().displayImage(mProfilePhoto, imageInfo);
				}
				PalmchatLogUtils.i(TAG, "head_image_path = " + head_image_path.toString());
				
				// refresh profile
				mAfCorePalmchat.AfDbProfileSaveOrUpdate(2, afProfileInfo);

				break;
			default:
				break;
			}

		}

	};

	/**
	 * On a successful upload, copies the local capture into the avatar cache under afId +
	 * "160x160" + serial, then posts the result to the Handler. Without a local file it shows a
	 * failure message and posts nothing.
	 */
	private void copy(int type, Object result) {
		if (fCurrentFile != null) {
			String path = fCurrentFile.getAbsolutePath();
			AfRespAvatarInfo info = (AfRespAvatarInfo) result;

			String fileName = afProfileInfo.afId + "160x160" + info.serial;
			File outFile = new File(RequestConstant.AVATAR_CACHE + "160x160", fileName);
			FileUtils.copyToImg(path, outFile.getAbsolutePath());
			handler.obtainMessage(type, result).sendToTarget();

		} else {
			ToastManager.getInstance().show(this, R.string.fail_to_update);
		}

	}

	/**
	 * Back closes the screen and is consumed; other keys keep their default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void toSetPhoneLayout() {
		// Its reply comes back on AF_INTENT_UPLOAD_DATING_INFO, where the phone number is read
		// from the cached profile.
		Intent intent = new Intent(this, LookAroundSetPhoneActivity.class);
		startActivityForResult(intent, AF_INTENT_UPLOAD_DATING_INFO);
	}

	private void onBack() {
		// The soft keyboard is closed on the name field before the screen finishes.
		CommonUtils.closeSoftKeyBoard(mNameText);
		finish();
	}

	/**
	 * Shows a single-choice dialog for the given string array and stores the
	 * chosen value in the profile.
	 */
	private void createDialog(final TextView view, final int arrayId, int titleId, final String defaultText) {

		String[] ch = getResources().getStringArray(arrayId);
		// A null or unknown current value makes indexOf return -1, and the dialog then preselects
		// the first entry.
		int index = indexOf(ch, defaultText);
		if (index == -1) {
			index = 0;
		}
		AppDialog appDialog = new AppDialog(this);
		appDialog.createRadioButtonDialog(this, getString(titleId), index, ch, new AppDialog.OnRadioButtonDialogListener() {

			@Override
			public void onRightButtonClick(int selectIndex) {
				String text = getResources().getStringArray(arrayId)[selectIndex];
				view.setText(text);

				// Dialog positions map to status codes as 0 to 2, 1 to 3, 2 to 1 and 3 to 9, with
				// 2 as the fallback. The copy's dating status is written only when the dating
				// update succeeds.
				if (arrayId == R.array.relations) {
					switch (selectIndex) {
					case 0:
						mMaritalStatus = 2;
						break;
					case 1:
						mMaritalStatus = 3;
						break;
					case 2:
						mMaritalStatus = 1;
						break;
					case 3:
						mMaritalStatus = 9;
						break;

					default:
						mMaritalStatus = 2;
						break;
					}

					if (mMaritalStatus != afProfileInfo.dating.marital_status) {
						afProfileInfo.isChange = true;
					}
				} else if (arrayId == R.array.hobby) {
					if (notSame(afProfileInfo.hobby, text)) {
						afProfileInfo.isChange = true;
					}
					afProfileInfo.hobby = text;
				} else if (arrayId == R.array.profession) {
					if (notSame(afProfileInfo.profession, text)) {
						afProfileInfo.isChange = true;
					}
					afProfileInfo.profession = text;
				} else if (arrayId == R.array.religion) {
					if (notSame(afProfileInfo.religion, text)) {
						afProfileInfo.isChange = true;
					}
					afProfileInfo.religion = text;
				} else if (arrayId == R.array.school) {
					if (notSame(afProfileInfo.school, text)) {
						afProfileInfo.isChange = true;
					}
					afProfileInfo.school = text;
				}

			}

			@Override
			public void onLeftButtonClick() {

			}
		});
		appDialog.show();
	}

	/**
	 * Returns the first index where target equals an entry; with a null target the loop never runs
	 * and the result is -1.
	 */
	static int indexOf(String[] ch, String target) {
		for (int i = 0; target != null && i < ch.length; i++) {
			if (target.equals(ch[i])) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void findViews() {
		setContentView(R.layout.miss_nigeria_complete_profile);
		TextView tv = (TextView) findViewById(R.id.title_text);
		tv.setText(R.string.complete_profile);
		mItem2 = findViewById(R.id.info_item2);
		mItem4 = findViewById(R.id.info_item4);
		mItem2.setOnClickListener(this);
		// The phone row keeps its click listener but is hidden, so it cannot be tapped.
		mItem2.setVisibility(View.GONE);
		mItem4.setOnClickListener(this);

		findViewById(R.id.info_item5).setOnClickListener(this);
		mProfilePhoto = (ImageView) findViewById(R.id.profile_photo);
		mTermsText = (TextView) findViewById(R.id.terms_text);
		String termsStr = getString(R.string.complete_note1);
		String replaceStr = getString(R.string.terms);
		// The note must contain the terms text after replacement. Otherwise index is -1 and
		// setSpan throws.
		termsStr = termsStr.replace("{$targetName}", replaceStr);
		int index = termsStr.indexOf(replaceStr);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.invite_friend_phonenum));

		SpannableString realStr = new SpannableString(termsStr);
		realStr.setSpan(redSpan, index, index + replaceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTermsText.setText(realStr);

		mNameText = (EditText) findViewById(R.id.item1_value);
		mPhoneText = (TextView) findViewById(R.id.item2_value);
		mHobbyText = (TextView) findViewById(R.id.item4_value);
		mRelationshipText = (TextView) findViewById(R.id.item5_value);
		
		viewRegion = findViewById(R.id.profile_region_layout);
		viewReligion = findViewById(R.id.profile_religion_layout);
		viewProfession = findViewById(R.id.profile_profession_layout);
		viewEducation = findViewById(R.id.profile_school_layout);
		
		viewRegion.setOnClickListener(this);
		viewReligion.setOnClickListener(this);
		viewProfession.setOnClickListener(this);
		viewEducation.setOnClickListener(this);
		
		textReligionValue = (TextView) findViewById(R.id.profile_religion_value);
		textRegionValue = (TextView) findViewById(R.id.profile_region_value);
		textProfessionValue = (TextView) findViewById(R.id.profile_profession_value);
		textEducationValue = (TextView) findViewById(R.id.profile_school_value);

		mBackBtn = (ImageView) findViewById(R.id.back_button);
		mBackBtn.setOnClickListener(this);

		mCheckAgreement = (CheckBox) findViewById(R.id.check_terms);
		mBtnNext = findViewById(R.id.next_btn);
		mBtnNext.setOnClickListener(this);
		mSetProfilePhoto = findViewById(R.id.setphoto);
		mSetProfilePhoto.setOnClickListener(this);

		// The shared core object from the application sends every HTTP request and profile save on
		// this screen.
		mAfCorePalmchat = ((PalmchatApp) getApplication()).mAfCorePalmchat;
		afProfileInfo = CacheManager.getInstance().getMyProfile();
		// Edits go to a deep copy so the cached profile stays as it was until the server accepts
		// the update.
		afProfileInfo = afProfileInfo.deepClone();

		// The relationship code is taken from the copy's dating info before setContent turns it
		// into a label.
		mMaritalStatus = afProfileInfo.dating.marital_status;
		setContent();
	}

	private void setContent() {
		String name;
		// The avatar label prefers the alias, while the name field always shows the real name.
		if (afProfileInfo.alias == null) {
			name = afProfileInfo.name;
		} else {
			name = afProfileInfo.alias;
		}
		// The avatar is drawn from the afid and serial stored in the head image path, with the
		// profile's sex passed along.
		AvatarImageInfo imageInfo = new AvatarImageInfo(afProfileInfo.getAfidFromHead(),
				afProfileInfo.getSerialFromHead(), name, "160x160", afProfileInfo.getServerUrl(), afProfileInfo.sex);
		ImageLoader.getInstance().displayImage(mProfilePhoto, imageInfo);

		mNameText.setText(afProfileInfo.name);
		mPhoneText.setText(afProfileInfo.dating.dating_phone);
		mHobbyText.setText(afProfileInfo.hobby);

		switch (mMaritalStatus) {
		case 0:
			mRelationshipText.setText(R.string.single);
			break;
		case 1:
			mRelationshipText.setText(R.string.married);
			break;
		case 2:
			mRelationshipText.setText(R.string.single);
			break;
		case 3:
			mRelationshipText.setText(R.string.in_relationship);
			break;
		case 9:
			mRelationshipText.setText(R.string.engaged);
			break;
		default:
			mRelationshipText.setText(R.string.single);
			break;
		}

		displayRegion(textRegionValue, afProfileInfo.country, afProfileInfo.region, afProfileInfo.city);
		textProfessionValue.setText(afProfileInfo.profession);
		textEducationValue.setText(afProfileInfo.school);
		textReligionValue.setText(afProfileInfo.religion);
	}

	@Override
	public void init() {

	}

	private AfDatingInfo getUploadDatingInfo() {
		// Only marital_status is filled in; every other dating field keeps the default of a new
		// AfDatingInfo.
		AfDatingInfo info = new AfDatingInfo();
		info.marital_status = mMaritalStatus;

		return info;
	}

	private void uploadProfile() {
		// The checks run in order and stop at the first one that fails, showing its prompt:
		// agreement, name, hobby, religion, profession, education and then avatar.
		if (!mCheckAgreement.isChecked()) {
			ToastManager.getInstance().show(this, getString(R.string.agree_terms));
		} else if (TextUtils.isEmpty(mNameText.getText().toString())) {
			ToastManager.getInstance().show(context, R.string.prompt_input_username);
		}
		else if (TextUtils.isEmpty(afProfileInfo.hobby)) {
			ToastManager.getInstance().show(context, R.string.prompt_input_hobby);
		} else if (TextUtils.isEmpty(afProfileInfo.religion)) {
			ToastManager.getInstance().show(context, R.string.prompt_input_religion);
		} else if (TextUtils.isEmpty(afProfileInfo.profession)) {
			ToastManager.getInstance().show(context, R.string.prompt_input_your_profession);
		}
		else if (TextUtils.isEmpty(afProfileInfo.school)) {
			ToastManager.getInstance().show(context, R.string.prompt_input_school);
		}
		else {
			// The avatar check reads the cached profile, which the Handler updates after each
			// successful upload.
			String head_img_path = CacheManager.getInstance().getMyProfile().head_img_path;
			if (TextUtils.isEmpty(head_img_path)) {
				ToastManager.getInstance().show(context, R.string.pealse_upload_your_picture_first);
			} else {
				// Both wait flags are set before either request is sent, so joinMissNigeria sees
				// both updates pending until their replies arrive.
				mWaitDatingUpdate = true;
				mWaitInfoUpdate = true;

				showProgressDialog(R.string.please_wait);

				AfDatingInfo info = getUploadDatingInfo();
				// name
				String name = mNameText.getText().toString();
				// The typed name reaches the profile copy only here, just before it is sent.
				afProfileInfo.name = name;

				// upload the information to server
				mAfCorePalmchat.AfHttpUpdateInfo(afProfileInfo, null, this);
				mAfCorePalmchat.AfHttpUpdateDatingInfo(91, info, null, this);

			}
		}
	}

	private void showCongratulations() {
		AppDialog appDialog = new AppDialog(this);
		appDialog.createMissNigeriaDialog(this, R.drawable.pinktitle_crown, getString(R.string.congratulations),
				getString(R.string.congratulations_content), new AppDialog.OnConfirmButtonDialogListener() {

					@Override
					public void onRightButtonClick() {
						// Confirming the congratulations dialog closes the screen, and finish
						// returns the code that the join success stored.
						finish();
					}

					@Override
					public void onLeftButtonClick() {

					}
				}, false);
		appDialog.show();
	}

	private void joinMissNigeria() {
		// join only after both profile updates have answered, and only if neither failed; after a
		// failure the screen closes, as when the failure is the last answer
		if (mWaitDatingUpdate == false && mWaitInfoUpdate == false) {
			if (!mUpdateFailed) {
				// The join reply comes back with flag 121 and ends in either the congratulations
				// dialog or the screen closing.
				mAfCorePalmchat.AfHttpMissNigeriaJoin(121, null, this);
			} else if (!isFinishing()) {
				dismissProgressDialog();
				finish();
			}
		}
	}

	@Override
	public void finish() {
		// Every exit returns result 101 with the code extra: 0 after a successful join and -1
		// otherwise.
		Intent intent = new Intent();
		intent.putExtra("code", mCode);
		setResult(101, intent);

		super.finish();
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		PalmchatLogUtils.println("CompleteProfileLkActivity AfOnResult code= " + code + "  flag = " + flag);
		// A code of 0 means success; any other code goes to the failure branch.
		if (code == 0) {
			switch (flag) {
			case 74:
				// The copy is marked unchanged and becomes the cached profile, which is also saved
				// to the database.
				afProfileInfo.isChange = false;
				mWaitInfoUpdate = false;

				if (result != null && result instanceof AfProfileInfo) {

					// the server answers with the updated profile, including the age
                    AfProfileInfo profileInfo = (AfProfileInfo) result;
					afProfileInfo.age = profileInfo.age;

					CacheManager.getInstance().setMyProfile(afProfileInfo);
					mAfCorePalmchat.AfDbProfileSaveOrUpdate(2, afProfileInfo);
				}

				joinMissNigeria();

				break;
			case 91:
				mWaitDatingUpdate = false;
				// The status is written to both the cached profile and the copy, so whichever one
				// is cached later carries it.
				AfProfileInfo profile = CacheManager.getInstance().getMyProfile();
				AfDatingInfo info = profile.dating;
				info.marital_status = mMaritalStatus;
				mAfCorePalmchat.AfDbProfileSaveOrUpdate(2, profile);

				afProfileInfo.dating.marital_status = mMaritalStatus;

				joinMissNigeria();

				break;
			case 121:
				// A successful join records the event in local config and in analytics, stores
				// code 0 for finish and replaces the open dialogs with the congratulations dialog.
				new ReadyConfigXML().saveReadyInt("joined_miss");
				MobclickAgent.onEvent(context, "joined_miss");

				mCode = code;
				if (!isFinishing()) {
					dismissAllDialog();
					showCongratulations();
				}
				break;
			case 153:
				// After an avatar upload succeeds, the event is recorded and the result goes
				// through copy to the Handler.
				new ReadyConfigXML().saveReadyInt("set_mh_succ");
				MobclickAgent.onEvent(context, "set_mh_succ");
				PalmchatLogUtils.i(TAG, "avatar upload success!!!" + user_data + "->result = " + result);
				copy(AF_ACTION_HEAD, result);

				break;

			default:
				break;
			}
		} else {
			switch (flag) {
			case 74:
				// A failed update clears its wait flag and records the failure, then falls through
				// to the shared message and close below.
				mWaitInfoUpdate = false;
				mUpdateFailed = true;
				break;
			case 91:
				mWaitDatingUpdate = false;
				mUpdateFailed = true;
				break;
			case 121:
				// Code -174 stores in preferences that the event has ended instead of showing the
				// error message; either way the screen closes, and the return skips the shared
				// message below.
				if (code == -174) {
					SharePreferenceUtils.getInstance(context).setMissNigeriaEnd(true);
				} else {
					Consts.getInstance().showToast(context, code, flag, http_code);
				}
				dismissProgressDialog();
				if (!isFinishing()) {
					finish();
				}
				return;
			case 153:
				// A failed avatar upload only shows the error, and the screen stays open so the
				// user can try again.
				dismissProgressDialog();
				Consts.getInstance().showToast(context, code, flag, http_code);
				return;

			default:
				break;
			}
			// Every failed reply is shown. On failure the screen closes only after both profile
			// updates have answered. That way a late success or failure is not lost to an early
			// finish.
			Consts.getInstance().showToast(context, code, flag, http_code);
			if (!isFinishing() && mWaitDatingUpdate == false && mWaitInfoUpdate == false) {
				dismissProgressDialog();
				finish();
			}
		}
	}

	@Override
	public void AfOnProgress(int httpHandle, int flag, int progress, Object user_data) {

	}

}
