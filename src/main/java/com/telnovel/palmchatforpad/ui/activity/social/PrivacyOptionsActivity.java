/*
 * Lets the user switch two privacy settings, showing their dating phone number and showing them as
 * a nearby star, and saves them to the server. findViews loads the cached profile and sets both
 * checkboxes. Every checkbox change then recomputes isChange against the stored values. Saving,
 * from the button or from the back-key dialog, sends two update requests whose replies arrive in
 * AfOnResult. Each success writes its setting into the cached profile and the local database. The
 * screen closes only after both replies, success or failure, have cleared their wait flags.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.core.AfDatingInfo;
import com.core.AfPalmchat;
import com.core.AfProfileInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.umeng.analytics.MobclickAgent;

public class PrivacyOptionsActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, AfHttpResultListener {

    /**
     * The phone setting as last checked. It is sent on save and written to the cached profile when
     * request 93 succeeds.
     */
    private boolean isShowMyPhone;
    /**
     * The star setting as stored. It changes only when request 92 succeeds, and it is the baseline
     * that isChange compares showStarChecked against.
     */
    private boolean isShowStar;
    /**
     * Both are raised together by uploadProfile and cleared one at a time as each reply arrives;
     * when both are false, no request is outstanding.
     */
    private boolean mWaitUpdateShowProfile,mWaitUpdateShowStar;
    private TextView mTitleText;
    private ImageView mBackBtn;
    private Button mSaveBtn;
    /**
     * True while the checkboxes differ from the stored settings. It decides whether saving uploads
     * and whether going back asks for confirmation first.
     */
    private boolean isChange;
    private View mPrivacyOptions1,mPrivacyOptions2;
    private CheckBox mPrivacyOptions1Value,mPrivacyOptions2Value;
    private AfPalmchat mAfCorePalmchat;
    private AfProfileInfo afProfileInfo;
    private TextView mTextPhone;
    
    @Override
    protected void onResume(){    	
    	super.onResume();    	 
        MobclickAgent.onPageStart("PrivacyOptionsActivity");  
        MobclickAgent.onResume(this);
    }

	@Override
	protected void onPause() {
		super.onPause();  
        MobclickAgent.onPageEnd("PrivacyOptionsActivity");  
        MobclickAgent.onPause(this);
	}
	
    @Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Counts entry into this screen locally and reports the same event name to the analytics
		// service.
		new ReadyConfigXML().saveReadyInt("entry_po");
		MobclickAgent.onEvent(context, "entry_po"); //statistics 
	}
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_button:
            onBack();
            break;
        case R.id.rl1:
            // Tapping the row toggles its checkbox, which calls onCheckedChanged and so updates
            // isShowMyPhone and isChange.
            if (mPrivacyOptions1Value.isChecked()) {
                mPrivacyOptions1Value.setChecked(false);
            } else {
                mPrivacyOptions1Value.setChecked(true);
            }
            // The event is recorded on every tap, whichever way the box was switched.
            new ReadyConfigXML().saveReadyInt("set_pn_off");
            MobclickAgent.onEvent(context, "set_pn_off");
            break;
            
        case R.id.rl2:
            if (mPrivacyOptions2Value.isChecked()) {
                mPrivacyOptions2Value.setChecked(false);
            } else {
                mPrivacyOptions2Value.setChecked(true);
            }
            new ReadyConfigXML().saveReadyInt("set_nbs_off");
            MobclickAgent.onEvent(context, "set_nbs_off");
            
            break;
        case R.id.save_btn:
            if (isChange) {
                showProgressDialog(R.string.please_wait);
                uploadProfile();
            } else {
            	finish();
            }
            break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBack();
            return true;
        }
        // Only BACK is consumed; other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
    
    private void onBack() {
        // With unsaved changes, a confirm dialog offers two choices. Saving uploads just as the
        // save button does. Discarding sets result code 1 and closes without sending anything.
        if (isChange) {
        	AppDialog appDialog = new AppDialog(this);
			appDialog.createConfirmDialog(this, getString(R.string.information_changes_changes),
					new AppDialog.OnConfirmButtonDialogListener() {
						@Override
						public void onRightButtonClick() {
							showProgressDialog(R.string.please_wait);
							uploadProfile();
						}

						@Override
						public void onLeftButtonClick() {
							PrivacyOptionsActivity.this.setResult(1);
							finish();
						}
					});
			appDialog.show();
        } else {
            finish();
        }
    }
    
    // Sends both privacy settings; the activity finishes once both requests have answered.
    private void uploadProfile(){
        AfDatingInfo uploadDatingInfo = getUploadDatingInfo();
        // Both wait flags are raised before either request goes out, so a reply that arrives
        // before the second request is sent still finds the other flag raised.
        mWaitUpdateShowProfile = true ;
        mWaitUpdateShowStar = true ;
        // 93 and 92 come back as the flag in AfOnResult and clear mWaitUpdateShowProfile and
        // mWaitUpdateShowStar in that order. Both requests carry the same AfDatingInfo.
        mAfCorePalmchat.AfHttpUpdateDatingInfo(93, uploadDatingInfo, null, this) ;
        mAfCorePalmchat.AfHttpUpdateDatingInfo(92, uploadDatingInfo, null, this) ;
    }
    private AfDatingInfo getUploadDatingInfo() {

        AfDatingInfo datingInfo = new AfDatingInfo();

        // Both flags come from the current checkbox state. The phone number and its flower value
        // are copied from the cached profile, so the request carries them as stored.
        datingInfo.is_show_star = showStarChecked;
        datingInfo.is_show_dating_phone = isShowMyPhone;
        datingInfo.dating_phone_flower = (CacheManager.getInstance().getMyProfile().dating).dating_phone_flower;
        datingInfo.dating_phone = (CacheManager.getInstance().getMyProfile().dating).dating_phone;
        return datingInfo;
    }
    /**
     * The star setting as last checked. It differs from isShowStar until the server confirms the
     * change.
     */
    boolean showStarChecked;
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isChange holds while either option differs from its stored value. isShowMyPhone
        // follows the checkbox, while isShowStar keeps the loaded value until the server confirms.
        if (buttonView.getId() == R.id.c1_value) {
            isShowMyPhone = isChecked;
        } else if (buttonView.getId() == R.id.c2_value) {
            showStarChecked = isChecked;
        }
        // For example, with the phone stored as shown and the star stored as hidden, unchecking
        // the phone gives false != true, so isChange becomes true. Checking it again makes both
        // sides match, and isChange returns to false.
        isChange = isShowMyPhone != afProfileInfo.dating.is_show_dating_phone || showStarChecked != isShowStar;
    }

    @Override
    public void findViews() {
        setContentView(R.layout.lookaround_privacy_options);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleText.setText(R.string.privacy_options);
        mBackBtn = (ImageView) findViewById(R.id.back_button);
        mBackBtn.setOnClickListener(this);
        mSaveBtn = (Button) findViewById(R.id.save_btn);
        mSaveBtn.setOnClickListener(this);
        
        mPrivacyOptions1 = findViewById(R.id.rl1);
        mPrivacyOptions2 = findViewById(R.id.rl2);
        mPrivacyOptions1.setOnClickListener(this);
        mPrivacyOptions2.setOnClickListener(this);
        
        mTextPhone = (TextView)findViewById(R.id.p1_value);
        mPrivacyOptions1Value = (CheckBox)findViewById(R.id.c1_value);
        mPrivacyOptions2Value = (CheckBox)findViewById(R.id.c2_value);
        
        // Listeners are attached and afProfileInfo is loaded before the boxes are set. Whenever
        // the setChecked calls below change a box's state, onCheckedChanged therefore runs with
        // the stored profile already available.
        mPrivacyOptions1Value.setOnCheckedChangeListener(this);
        mPrivacyOptions2Value.setOnCheckedChangeListener(this);
        
        mAfCorePalmchat = ((PalmchatApp) getApplication()).mAfCorePalmchat;
        afProfileInfo = CacheManager.getInstance().getMyProfile();
        
        isShowMyPhone = afProfileInfo.dating.is_show_dating_phone;
        mPrivacyOptions1Value.setChecked(isShowMyPhone);

        isShowStar = afProfileInfo.dating.is_show_star;
        // If this call changes the box, onCheckedChanged copies the stored star value into
        // showStarChecked, so both sides of the star comparison match.
        mPrivacyOptions2Value.setChecked(isShowStar);
        
        mTextPhone.setText(afProfileInfo.dating.dating_phone);
    }

    @Override
    public void init() {
    }

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		PalmchatLogUtils.println("PrivacyOptionsActivity AfOnResult code= "+code+"  flag = "+flag) ;
		// On failure, only the wait flag for that request is cleared. The toast is shown for every
		// failed reply, whether or not the other request is still outstanding.
		if(code != 0){
			Consts.getInstance().showToast(context,code,flag,http_code) ;
			switch (flag) {
			case 93:
	            mWaitUpdateShowProfile = false ;
				break;
			case 92:
	            mWaitUpdateShowStar = false ;
				break;
			default:
				break;
			}
			// The isFinishing check keeps a late reply from calling finish again on a screen that
			// is already closing.
			if(!isFinishing() && !mWaitUpdateShowProfile && !mWaitUpdateShowStar){
				dismissProgressDialog() ;
				finish() ;
			}
		}else{
			// A reply with any flag other than 93 or 92 clears neither wait flag.
			switch (flag) {
			case 93:{
				// On success, the saved value is written into the cached profile object and
				// persisted with AfDbProfileSaveOrUpdate, so later reads of the cache reflect it.
				AfProfileInfo afProfileInfo = CacheManager.getInstance().getMyProfile();
				AfDatingInfo datingInfo = afProfileInfo.dating;
				datingInfo.is_show_dating_phone = isShowMyPhone;
				mWaitUpdateShowProfile = false ;
				mAfCorePalmchat.AfDbProfileSaveOrUpdate(2, afProfileInfo);
				}
				break;
			case 92:{
				AfProfileInfo afProfileInfo = CacheManager.getInstance().getMyProfile();
				AfDatingInfo datingInfo = afProfileInfo.dating;
				datingInfo.is_show_star = showStarChecked;
				mWaitUpdateShowStar = false  ;
				// Updating isShowStar makes the confirmed value the new baseline for isChange.
				isShowStar = showStarChecked;
				mAfCorePalmchat.AfDbProfileSaveOrUpdate(2, afProfileInfo);
				}
				break;
				
			}
			// A mixed outcome, one success and one failure, still closes the screen once both
			// replies are in, because the failure branch also clears its flag.
			if(!isFinishing() && !mWaitUpdateShowProfile && !mWaitUpdateShowStar){
				dismissProgressDialog() ;
				finish();
			}
			
		}
	}

}
