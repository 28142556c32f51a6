/*
 * Lets the user top up predict-to-win points with a prepaid card number and password. On confirm
 * it sends a recharge request to the address taken from the cached CARD payment entry. It then
 * polls the points query until a balance arrives or the retries run out. Replies to both requests
 * come back through AfOnResult, told apart by flag. Each outcome closes the progress dialog, and a
 * timeout or success shows a tip whose dismissal finishes the activity.
 */
package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.core.AfLottery;
import com.core.AfPalmchat;
import com.core.AfProfileInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PrepaidCardRechargingActivity extends BaseActivity implements View.OnClickListener, AfHttpResultListener {
	private final static String TAG = PrepaidCardRechargingActivity.class.getSimpleName();
    private AfPalmchat mAfCorePalmchat;
    private EditText mEditNum;
	private EditText mEditPwd;
	private String mAfid;
	private Handler mTimer = new Handler();
	/**
	 * Retry budget for points polling. refreshPoints decrements it and resets it to 2 once it is
	 * used up.
	 */
	private int G_REFRESH_POINTS_TIMES = 2;
	private Map<Object,String> mPointsTypeMap = new HashMap<Object, String>();
	private String mPointsText = "";
	String mEndLine = "\r\n";
	public void generatePointsTypeMap() {
    	
    	AfLottery.LotteryInit li = CacheManager.getInstance().getLotteryInit();
    	if (li != null ) {
    		ArrayList<AfLottery.PayInfo> piList = li.payInfo_list;
        	if (piList != null) {
        		for(int i = 0; i < piList.size(); i++) {
        			if (piList.get(i).paytypename.equalsIgnoreCase("CARD")) {
        				ArrayList<AfLottery.PointsInfo> pointsInfosList = piList.get(i).pointsInfo_list;
        				for(int j = 0 ; j < pointsInfosList.size(); j++) {
        					AfLottery.PointsInfo piInfo = pointsInfosList.get(j);
        					String strTitle = getResources().getString(R.string.sms_recharge_option_stl);
        					// Fills the three placeholders with coins, points and bonus points.
        					// The bonus is points times the extra percentage, using integer
        					// division: 500 points with extra 20 give 100.
        					strTitle = strTitle.replace("{$xxx}",String.valueOf(piInfo.coins)).replace("{$yyy}", String.valueOf(piInfo.points)).replace("{$zzz}", String.valueOf(piInfo.points * piInfo.extra / 100L));
        					// The map is keyed by coins, so of two options with equal coins only
        					// the last title stays in the map, while both lines still reach the
        					// shown text.
        					mPointsTypeMap.put(piInfo.coins,strTitle);
        					mPointsText += (strTitle + mEndLine);
        				}
        			}
        		}
        		// drop the trailing line break
        		int len = mEndLine.length();
        		// Removes the final line break so the list ends without a blank line. Nothing is
        		// cut when the text is no longer than the separator.
        		if (!CommonUtils.isEmpty(mPointsText)) {
        			if (len < mPointsText.length()) {
        				mPointsText = mPointsText.subSequence(0, mPointsText.length() - len).toString();
        			}
        		}
        	}
    	}
    }

	@Override
	public void findViews() {
		mAfCorePalmchat = ((PalmchatApp)getApplication()).mAfCorePalmchat;
		setContentView(R.layout.payment_prepaid_recharging);
		((TextView) findViewById(R.id.title_text)).setText(R.string.recharging_prepaid_card);
		mEditNum = (EditText) findViewById(R.id.enter_card_num);
		mEditPwd = (EditText) findViewById(R.id.enter_card_pwd);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.btn_ok_prepaid).setOnClickListener(this);
		
		AfProfileInfo profile = CacheManager.getInstance().getMyProfile();
		mAfid = profile.afId;
		
		generatePointsTypeMap();
		((TextView)findViewById(R.id.points_map)).setText(mPointsText);
	}

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending delayed points query so it cannot fire after the activity is
        // destroyed.
        mTimer.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
	public void init() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is consumed; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void onBack() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			onBack();
			break;
		case R.id.btn_ok_prepaid:
			String cardNum = mEditNum.getText().toString();
			String pwd = mEditPwd.getText().toString();
			
			if (!TextUtils.isEmpty(cardNum) && !TextUtils.isEmpty(pwd)) {
				String frontURL = null;
				AfLottery.LotteryInit li = CacheManager.getInstance().getLotteryInit();
		    	if (li != null ) {
		    		ArrayList<AfLottery.PayInfo> piList = li.payInfo_list;
		        	if (piList != null) {
		        		for(int i = 0; i < piList.size(); i++) {
		        			// The first CARD entry supplies the recharge address. When none is
		        			// found, no request is sent and a network toast is shown instead.
		        			if (piList.get(i).paytypename.equalsIgnoreCase("CARD")) {
		        				frontURL = piList.get(i).front_url;
		        				break;
		        			}
		        		}
		        	}
		    	}
		    	
		    	if (!CommonUtils.isEmpty(frontURL)) {
		    		// 197 is the flag AfOnResult matches for the recharge reply. The progress
		    		// dialog shown next stays up through the whole polling sequence.
		    		mAfCorePalmchat.AfHttpPaymentRecharge(197, mAfid, cardNum, pwd, 0, "", frontURL, "PREDICT_WIN", this);
					showProgressDialog(R.string.please_wait);
		    	} else {
		    		ToastManager.getInstance().show(context,R.string.network_unavailable);
		    	}
				
			} else {
				ToastManager.getInstance().show(context,R.string.enter_card_pwd_note);
			}
			break;

		default:
			break;
		}
	}

	private void createTipsDialog(String tips) {
		// The dialog is skipped once the activity is finishing. Both confirming and cancelling it
		// close this activity.
		if(!isFinishing()) {
			AppDialog dialog = new AppDialog(context);
			dialog.createSuccessDialog(context,"",tips, new AppDialog.OnConfirmButtonDialogListener() {
				
				@Override
				public void onRightButtonClick() {
					back();
				}
				
				@Override
				public void onLeftButtonClick() {
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					back();
				}
			});
			dialog.show();
		}
	}
	
	private void back() {
		finish();
	}
	
	private void refreshPoints() {
		// Post-decrement trace: with 2 left, a query is posted and 1 remains, then a second is
		// posted and 0 remains. The third call fails the check, restores 2 and shows the timeout
		// tip.
		if (G_REFRESH_POINTS_TIMES-- > 0) {
			mTimer.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					refreshPointsInternal();
				}
			}, 5000);
		} else {
			G_REFRESH_POINTS_TIMES = 2;
			dismissProgressDialog();
			createTipsDialog(getResources().getString(R.string.sms_recharge_timeout));
		}
	}
	
	private void refreshPointsInternal() {

        mAfCorePalmchat.AfHttpPredictGetPoints(mAfid,this);
	}
	
	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,
			Object result, Object obj) {
		// Zero means success. A successful recharge starts polling, and a points reply without bet
		// info keeps polling.
		if (code == 0) {
			switch(flag) {
			case 185: // points query
				if (result != null) {
					AfLottery mAfLottery = (AfLottery) result;
					
					AfLottery.BetInfo betInfo = mAfLottery.betInfo;
					if (betInfo != null)
					{
						PalmchatApp.getApplication().setMyPoints(betInfo.points);
						dismissProgressDialog();
						createTipsDialog(getResources().getString(R.string.recharge_points_success_tips));
					} else {
						refreshPoints();
					}
				}
				
				break;
			
			case 197: // card recharge
				refreshPoints();
				break;
			}
		} else {
			// A failed points query is retried within the same budget. A failed recharge ends the
			// wait and shows a toast for the error code.
			switch(flag) {
			case 185:
				refreshPoints();
				break;
				
			case 197: 
				dismissProgressDialog();
				Consts.getInstance().showToast(context, code, flag, http_code);
				break;
			}
		}
	}
}
