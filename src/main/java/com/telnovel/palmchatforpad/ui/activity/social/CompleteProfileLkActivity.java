/*
 * Runs a profile-completion screen where the user sets a relationship status and a profile photo;
 * the phone row is hidden but still usable as an anchor. The photo path goes alertMenu, then
 * camera or gallery via startActivityForResult, then onActivityResult shrinks the image and shows
 * a clip view, whose callback calls uploadHead. Results flagged 153 in AfOnResult go through
 * copy(), which posts to the handler, which builds the head path and saves the profile. Next and
 * Back both call uploadProfile; a flag-91 success saves the status, sets result 100 and finishes.
 * fCurrentFile and sCameraFilename are mirrored in CacheManager so they survive recreation.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.RequestConstant;
import com.telnovel.palmchatforpad.db.SharePreferenceService;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.activity.main.model.DialogItem;
import com.telnovel.palmchatforpad.ui.activity.profile.MyProfileFragment;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.ui.customview.ListDialog;
import com.telnovel.palmchatforpad.util.ClippingPicture;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.FileUtils;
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

public class CompleteProfileLkActivity extends BaseActivity implements View.OnClickListener, ListDialog.OnItemClick, AfHttpResultListener, AfHttpProgressListener {
	

	
	/**
	 * Phone row. findViews hides it, but onActivityResult still passes it to showClipPhoto as the
	 * anchor view.
	 */
	private View mSetPhone;
	private View mSetRelationship;
	private View mSetProfilePhoto;
	private TextView mPhoneText;
	private TextView mRelationshipText;
	/**
	 * Status code: 1 married, 2 single, 3 in relationship, 9 engaged. It is loaded from the cached
	 * profile, changed by the dialog, uploaded, and written back to the profile only after the
	 * server accepts it.
	 */
	private byte mMaritalStatus;
	private ImageView mBackBtn;
	private TextView mTitleText;
	private Button mBtnNext;
	/**
	 * Taken from the "LookAround" extra in onCreate; it is false when the extra or the bundle is
	 * absent.
	 */
	private boolean isLookAround;
	private AfPalmchat mAfCorePalmchat;
	private AfProfileInfo afProfileInfo;
	/**
	 * Name of fCurrentFile. It is passed to the clip view and the upload, and it is also saved in
	 * shared preferences.
	 */
	private String sCameraFilename;
	/**
	 * Target file for the camera output and for cropped bytes. It is set by createLocalFile and
	 * must be non-null for the camera, gallery and crop branches to proceed.
	 */
	private File fCurrentFile;
	private ImageView mProfilePhoto;
	private static final int AF_INTENT_ACTION_CAMERA = 0x00000001;// Camera/截图
	private static final int AF_INTENT_ACTION_PICTURE = 0x00000002;// 选择本地图片
	private static final int AF_INTENT_ACTION_CUT = 0x00000003;// 剪切回来的图片
	/**
	 * Request code for the phone screen. Its result is handled by re-reading the phone from the
	 * cached profile.
	 */
	private static final int AF_INTENT_UPLOAD_DATING_INFO = 0x00000006;// uplaodDatingInfo
	
	 /**
	  * Receives AF_ACTION_HEAD messages that copy() posts after an avatar upload is accepted, and
	  * updates the profile on the thread that created this activity.
	  */
	 Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Object result = msg.obj;
				switch (msg.what) {
				case AF_ACTION_HEAD:
					dismissProgressDialog();
					// Parts are joined with commas and null parts are skipped. For example, afid
					// "a12", serial "7" and host null give "a12,7".
					StringBuffer head_image_path = new StringBuffer();// afid,srl,host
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
						afProfileInfo.head_img_path = head_image_path.toString();// --->afid,srl,host

						String name = null;
						// The alias takes precedence over the name.
						if (null == afProfileInfo.alias) {
							name = afProfileInfo.name;
						} else {
							name = afProfileInfo.alias;
						}
						if (StringUtil.isNullOrEmpty(name)) {
							// With no usable name, the afId with every "a" removed is used. For
							// example, "a1234" becomes "1234".
							name = afProfileInfo.afId.replace("a", "");
						}
						// The serial comes from the upload response, so the new avatar is
						// requested.
						AvatarImageInfo mAvatarImageInfo = new AvatarImageInfo(afProfileInfo.afId, ((AfRespAvatarInfo) result).serial, name, "160x160", afProfileInfo.getServerUrl(), (byte) 0);
						ImageLoader.getInstance().displayImage(mProfilePhoto, mAvatarImageInfo);
					}

					PalmchatLogUtils.i(TAG, "head_image_path = " + head_image_path.toString());
					// Persists the new head path with the same mode 2 that AfOnResult uses after a
					// dating update.
					mAfCorePalmchat.AfDbProfileSaveOrUpdate(2, afProfileInfo);//存入数据库

					break;

				default:
					break;
				}
			}
			 
		 };


	private static final String TAG =CompleteProfileLkActivity.class.getCanonicalName();
	/**
	 * Message code for the handler. It is separate from the activity request codes.
	 */
	private static final int AF_ACTION_HEAD = 20;
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CompleteProfileLkActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CompleteProfileLkActivity");
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the activity was recreated while the camera was open, this restores the file the
		// camera writes into.
		fCurrentFile = CacheManager.getInstance().getCurFile();
		if (fCurrentFile != null) {
			sCameraFilename = fCurrentFile.getName();
		}
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				isLookAround = bundle.getBoolean("LookAround", false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			// Back does not finish the screen directly; it runs the same upload as Next.
			onBack();
			break;
        case R.id.setphoto:
			alertMenu();
			break;
        case R.id.next_btn:
     	   this.uploadProfile();
     	   break;   
		case R.id.lk_set_phone_layout:
			toSetPhoneLayout();
			break;
		case R.id.lk_set_relationship_layout:
			//Marital Status 1-Married 2-Single 3-Relationship
			String curMarriage = getMarriageStatusString(mMaritalStatus);
			// The current label is passed so the dialog preselects the matching radio entry.
			createDialog(mRelationshipText, R.array.relations, R.string.relationship, curMarriage);
			break;
		}
	}
	
	/**
	 * Maps a status code to its label. Codes 1, 2, 3 and 9 have their own labels; any other code,
	 * such as 0, shows "single". The labels must equal entries of R.array.relations for indexOf to
	 * find them.
	 */
	private String getMarriageStatusString(byte marriage){
		String marString;
		switch (marriage) {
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
	
	private void alertMenu()
	{

			// The cancel entry has no case in onItemClick, so choosing it starts nothing.
			DialogItem[] items=new DialogItem[]{
					new DialogItem(R.string.camera, R.layout.custom_dialog_normal),
					new DialogItem(R.string.gallary, R.layout.custom_dialog_normal),
					new DialogItem(R.string.cancel, R.layout.custom_dialog_cancel),
			};
			ListDialog dialog=new ListDialog(context, Arrays.asList(items));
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
			startImageCaptrue();// 打开本地图库等
			break;
		}
	}
	/**
	 * Creates a fresh target file under CAMERA_CACHE and stores its name in shared preferences and
	 * in CacheManager. This lets onCreate recover it if the activity is recreated.
	 */
	private void createLocalFile() {
		 sCameraFilename = ClippingPicture.getCurrentFilename();
			PalmchatLogUtils.e("camera->", sCameraFilename);
			SharePreferenceService.getInstance(this).savaFilename(sCameraFilename);

			fCurrentFile = new File(RequestConstant.CAMERA_CACHE, sCameraFilename);
			 CacheManager.getInstance().setCurFile(fCurrentFile);
	}
	private void startCamearPicCut() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		createLocalFile();
		// The camera writes the full image into fCurrentFile. The result intent's data is not used
		// for this request.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fCurrentFile));
		try {
			startActivityForResult(intent, AF_INTENT_ACTION_CAMERA);

		} catch (Exception e) {
			// startActivityForResult throws when no activity can handle the capture intent; in
			// that case a toast is shown instead.
			ToastManager.getInstance().show(context, R.string.no_camera);
		}
	}
	private void startImageCaptrue() {
		// The file is created before picking even though the result is a URI. The gallery branch
		// requires fCurrentFile to be non-null, and the clipped image is named with
		// sCameraFilename.
		createLocalFile();
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, AF_INTENT_ACTION_PICTURE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		PalmchatLogUtils.println("onActivityResult");

		switch (requestCode) {
		case AF_INTENT_ACTION_CAMERA:
			// The photo is read from fCurrentFile because it was written there through
			// EXTRA_OUTPUT.
			if (fCurrentFile != null && resultCode == RESULT_OK) {
				Bitmap bm = UploadPictureUtils.getInit().smallImage(fCurrentFile);

				UploadPictureUtils.getInit().showClipPhoto(bm, mSetPhone, this, sCameraFilename,
						new UploadPictureUtils.IUploadHead() {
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
		case AF_INTENT_ACTION_PICTURE:
			if (data != null && resultCode == RESULT_OK && fCurrentFile != null) {
				Bitmap bm = null;
				// When the result carries no URI, bm stays null and is still handed to
				// showClipPhoto.
				if (data.getData() != null) {
					File file =UploadPictureUtils.getInit().getFileFromUri(data.getData(), this);
					bm =UploadPictureUtils.getInit().smallImage(file);
				}
				UploadPictureUtils.getInit().showClipPhoto(bm, mSetPhone, this, sCameraFilename, new UploadPictureUtils.IUploadHead() {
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
		// Crop result from startPhotoZoom. Because return-data is true, the bitmap arrives in the
		// "data" extra; it is written over fCurrentFile and then uploaded.
		case AF_INTENT_ACTION_CUT:
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Bitmap photo = bundle.getParcelable("data");
					if (photo == null || fCurrentFile == null) {
						ToastManager.getInstance().show(this, R.string.fail_to_update);
						return;
					}
					byte[] bytes = MyProfileFragment.Bitmap2Bytes(photo);
					String path = FileUtils.writeBytes(fCurrentFile.getAbsolutePath(), bytes);
					uploadHead(path, sCameraFilename);
				}
			}
			break;
		case AF_INTENT_UPLOAD_DATING_INFO:
			AfProfileInfo profile = CacheManager.getInstance().getMyProfile();
			// The phone is read back from the cached profile whatever resultCode the phone screen
			// returned.
			PalmchatLogUtils.println("onActivityResult dating.dating_phone:"+profile.dating.dating_phone);
			mPhoneText.setText(profile.dating.dating_phone);
			break;
		default:
			break;
		}

	}



	/**
	 * Network images are refused. Otherwise a 1:1 crop of size by size pixels is requested, with
	 * the bitmap returned in the result.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		boolean is_internet_pic = CommonUtils.isInternetPicture(uri);
		if (is_internet_pic) {// 网络不能访问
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
    
	/**
	 * The progress dialog shown here is dismissed by the handler on success or by the error branch
	 * of AfOnResult.
	 */
	private void uploadHead(String path, String filename) {
		showProgressDialog(R.string.uploading);
		mAfCorePalmchat.AfHttpHeadUpload(path, filename, "JPEG", null, this, this);
	}
	/**
	 * Copies the uploaded image into AVATAR_CACHE plus "160x160", named afId + "160x160" + serial.
	 * For example, afId "a12" and serial "7" give "a12160x1607". It then notifies the handler and
	 * deletes the source file.
	 */
	private void copy(int type, Object result) {

		// 拷贝传输成功的buf到 avatar对应的目录里
		if (fCurrentFile != null) {
			String path = fCurrentFile.getAbsolutePath();
			AfRespAvatarInfo info = (AfRespAvatarInfo) result;

			String fileName = afProfileInfo.afId + "160x160" + info.serial;

			File outFile = new File(RequestConstant.AVATAR_CACHE + "160x160",fileName);
			FileUtils.copyToImg(path, outFile.getAbsolutePath());
			
			// The result is passed on as msg.obj; the handler casts it back to AfRespAvatarInfo.
			handler.obtainMessage(type, result).sendToTarget();

			// 删除已经拷贝的图片
			if (fCurrentFile != null) {
				fCurrentFile.delete();
			}
		} else {
			// No local file to copy, so the handler is never notified.
			ToastManager.getInstance().show(this, R.string.fail_to_update);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			// Back is consumed. It never closes the screen directly but triggers the upload.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void toSetPhoneLayout() {
		Intent intent = new Intent(this, LookAroundSetPhoneActivity.class);
		// Result handled under AF_INTENT_UPLOAD_DATING_INFO.
		startActivityForResult(intent, AF_INTENT_UPLOAD_DATING_INFO);
	}

	private void onBack() {
		this.uploadProfile();
	}

	/**
	 * Shows a radio dialog over arrayId, preselecting defaultText or the first entry if it is not
	 * found. On confirm it shows the chosen text, and for the relations array it maps the index to
	 * a status code.
	 */
	private void createDialog(final TextView view, final int arrayId, final int titleId, String defaultText) {
		
		String[] ch = getResources().getStringArray(arrayId);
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

				if (arrayId == R.array.relations) {
					// This mapping assumes R.array.relations is ordered single, in relationship,
					// married, engaged. For example, index 2 gives code 1.
					switch (selectIndex) {
					case 0:// single
						mMaritalStatus = 2;
						break;
					case 1:// in relationship
						mMaritalStatus = 3;
						break;
					case 2:// married
						mMaritalStatus = 1;
						break;
                    case 3:// engaged
						mMaritalStatus = 9;
						break;
					default:
						mMaritalStatus = 2;
						break;
					}
				}
			}

			@Override
			public void onLeftButtonClick() {

			}
		});
		appDialog.show();
	}

	/**
	 * Linear search that returns the first exact match. A null target or no match returns -1.
	 */
	static int indexOf(String[] ch, String target) {
		if (target != null) {
			for (int i = 0; i < ch.length; i++) {
				if (target.equals(ch[i])) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public void findViews() {
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.lookaround_complete_profile);

		((TextView) findViewById(R.id.title_text)).setText(R.string.complete_profile);
		
		mProfilePhoto = (ImageView) findViewById(R.id.profile_photo);
		
		mSetPhone = findViewById(R.id.lk_set_phone_layout);
		mSetPhone.setVisibility(View.GONE);
		mSetRelationship = findViewById(R.id.lk_set_relationship_layout);

		mSetPhone.setOnClickListener(this);
		mSetRelationship.setOnClickListener(this);

		mPhoneText = (TextView) findViewById(R.id.profile_phone_value);
		mRelationshipText = (TextView) findViewById(R.id.profile_relationship_value);

		mBackBtn = (ImageView) findViewById(R.id.back_button);
		mBackBtn.setOnClickListener(this);

		mTitleText = (TextView) findViewById(R.id.title_text);
		
		mBtnNext = (Button) findViewById(R.id.next_btn);
		mBtnNext.setOnClickListener(this);
		mSetProfilePhoto=findViewById(R.id.setphoto);
		mSetProfilePhoto.setOnClickListener(this);
		
		mAfCorePalmchat = ((PalmchatApp) getApplication()).mAfCorePalmchat;
		// The cached profile and its dating object must exist, because both are dereferenced here
		// and in setContent.
		afProfileInfo =CacheManager.getInstance().getMyProfile();
		mMaritalStatus = afProfileInfo.dating.marital_status;
		setContent();
	}
	
    /**
     * Fills the avatar, phone and status views from the cached profile, using the same
     * code-to-label mapping as getMarriageStatusString.
     */
    private void setContent(){
    	String name ;
    	if(afProfileInfo.alias == null) {
    		name = afProfileInfo.name;
    	} else {
    	    name = afProfileInfo.alias;
    	}
        AvatarImageInfo mAvatarImageInfo = new AvatarImageInfo(afProfileInfo.getAfidFromHead(), afProfileInfo.getSerialFromHead(), name, "160x160", afProfileInfo.getServerUrl(), afProfileInfo.sex);
        ImageLoader.getInstance().displayImage(mProfilePhoto, mAvatarImageInfo);
        mPhoneText.setText(afProfileInfo.dating.dating_phone);
        switch (mMaritalStatus) {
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
    }

	@Override
	public void init() {

	}

	/**
	 * Only marital_status is set; every other field keeps its default value in the new
	 * AfDatingInfo.
	 */
	private AfDatingInfo getUploadDatingInfo() {
		AfDatingInfo info = new AfDatingInfo();
		info.marital_status = mMaritalStatus;

		return info;
	}

	private void uploadProfile() {
		showProgressDialog(R.string.please_wait);
		AfDatingInfo datingInfo = getUploadDatingInfo();
		// Flag 91 is the value AfOnResult matches to finish the screen.
		mAfCorePalmchat.AfHttpUpdateDatingInfo(91, datingInfo, null, this);
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		PalmchatLogUtils.println("CompleteProfileLkActivity AfOnResult code= " + code+"  flag = "+flag);
		// Any non-zero code dismisses the progress dialog and shows an error toast, whichever
		// request it came from.
		if (code == 0) {
			switch (flag) {
			case 91:
				
				AfProfileInfo profile = CacheManager.getInstance().getMyProfile();
				AfDatingInfo datingInfo = profile.dating;
				// The local profile is changed only after the server accepts the update, so a
				// failed upload leaves the cached status untouched.
				datingInfo.marital_status = mMaritalStatus;
				mAfCorePalmchat.AfDbProfileSaveOrUpdate(2, profile);
				mAfCorePalmchat.AfDbLookAroundOpr(profile.afId, false, true);
				// Back and Next can each send an update. Once the first success has finished the
				// screen, later successes still save the profile but skip the finish.
				if (!isFinishing()) {
					dismissProgressDialog();
					CacheManager.getInstance().setFirstEnterNearbyStar(true);
					// Result code 100 signals the caller that the profile was completed.
					setResult(100);
					finish();
				}
				break;
			case 153:
				PalmchatLogUtils.i(TAG, "avatar upload success!!!" + user_data+"->result = "+result);
				// The progress dialog stays open until the handler processes the posted message.
				copy(AF_ACTION_HEAD, result);
				/** 完成完善个人信息 */
				new ReadyConfigXML().saveReadyInt("set_lh_succ");
				MobclickAgent.onEvent(context, "set_lh_succ");
				break;
			default:
				break;
			}
		} else {
			dismissProgressDialog();
			Consts.getInstance().showToast(context, code, flag, http_code);
			
		}
	}

	@Override
	public void AfOnProgress(int httpHandle, int flag, int progress, Object user_data) {

	}
}
