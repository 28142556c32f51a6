/*
 * Lets the user buy points through the PAGA pay type. findViews builds one radio option per PAGA
 * package from the cached lottery setup and keeps that pay type's two URLs. The recharge button
 * asks the server for an order id for the chosen coin amount, and AfOnResult appends the returned
 * id to the second URL and opens it in RechargePagaWebViewActivity. findViews must run before any
 * click, because the click reads the map and frontURL that it fills.
 */
package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.core.AfLottery.LotteryInit;
import com.core.AfLottery.PayInfo;
import com.core.AfLottery.PointsInfo;
import com.core.AfPalmchat;
import com.core.AfProfileInfo;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RechargeByPagaActivity extends BaseActivity implements AfHttpResultListener, OnClickListener {

	private TextView titleText;
	private RadioGroup mRadioGroup;
	private static final String TAG = RechargeByPagaActivity.class.getSimpleName();
	private AfPalmchat mAfCorePalmchat;
	private String mAfid;
	private Integer mRechargeCoins;
	/**
	 * Maps coin amount to option label, and the keys are also the radio tags, so packages sharing
	 * a coin amount collapse into one option.
	 */
	private Map<Object, String> mPointsTypeMap = new HashMap<Object, String>();
	/**
	 * Base URL sent along with the order id request.
	 */
	private String frontURL = null;
	/**
	 * Page opened with the returned order id appended as a query parameter.
	 */
	private String frontURL1 = null;
	private String mOrderID;

	/**
	 * Fills the map and both URLs only from pay types named PAGA in any letter case. Nothing is
	 * added when the cached setup or its pay list is null.
	 */
	public void generatePointsTypeMap() {
		LotteryInit lotteryInit = CacheManager.getInstance().getLotteryInit();
		if(lotteryInit != null){
			ArrayList<PayInfo> piList = lotteryInit.payInfo_list;
			if (piList != null) {
				for (int i = 0; i < piList.size(); i++) {
					if (piList.get(i).paytypename.equalsIgnoreCase("PAGA")) {
						frontURL = piList.get(i).front_url;
						frontURL1 = piList.get(i).front_url1;
						ArrayList<PointsInfo> pointsInfosList = piList.get(i).pointsInfo_list;
						for (int j = 0; j < pointsInfosList.size(); j++) {
							PointsInfo piInfo = pointsInfosList.get(j);
							String strTitle = getResources().getString(
									R.string.sms_recharge_option_stl);
							// The bonus {$zzz} is points times extra over 100, so 200 points with
							// extra 10 show 20.
							strTitle = strTitle
									.replace("{$xxx}", String.valueOf(piInfo.coins))
									.replace("{$yyy}", String.valueOf(piInfo.points))
									.replace("{$zzz}",
											String.valueOf(piInfo.points * piInfo.extra
													/ 100));
							mPointsTypeMap.put(piInfo.coins, strTitle);
						}
					}
				}
			}
		}
		
	}

	@Override
	public void findViews() {
		setContentView(R.layout.activity_recharge_by_paga);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.recharge_by_paga);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.btn_paga_recharge).setOnClickListener(this);
		generatePointsTypeMap();
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_list);
		if (mPointsTypeMap != null) {
			// Option order follows HashMap iteration, not the cached list. Ids are the loop index,
			// so check(0) below selects the first added button.
			Object[] keySet = mPointsTypeMap.keySet().toArray();
			for (int i = 0, length = keySet.length; i < length; i++) {
				RadioButton radioBtn = (RadioButton) LayoutInflater.from(context).inflate(
						R.layout.dialog_redio_button, null);
				radioBtn.setId(i);
				radioBtn.setText(mPointsTypeMap.get(keySet[i]));
				radioBtn.setTag(keySet[i]);
				mRadioGroup.addView(radioBtn, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			mRadioGroup.check(0);
		}
	}

	@Override
	public void init() {
		mAfCorePalmchat = ((PalmchatApp) getApplication()).mAfCorePalmchat;
		AfProfileInfo profile = CacheManager.getInstance().getMyProfile();
		// No request is made here; the profile afId is only kept for the order request.
		mAfid = profile.afId;

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 保证 onPageEnd 在onPause 之前调用,因为 onPause中会保存信息
		MobclickAgent.onPause(this);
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
		case R.id.btn_paga_recharge:
					int rbID = mRadioGroup.getCheckedRadioButtonId(); // 获取当前选中的button的ID
				    RadioButton rb = (RadioButton) findViewById(rbID);
				    // A null button means none is checked, for example when no PAGA packages were
				    // cached, and only a toast is shown.
				    if(rb!=null){
				    	mRechargeCoins = (Integer) rb.getTag();
				    	// The label sent with the request is the same text the chosen option
				    	// shows.
				    	if (mRechargeCoins != null) {
				    		showProgressDialog(R.string.please_wait); // 显示等待框
				    		mAfCorePalmchat.AfHttpPaymentGetPagaOrderId(mAfid, frontURL,
				    				String.valueOf(mRechargeCoins), "0", "", "POINT",
				    				mPointsTypeMap.get(mRechargeCoins), "PAGA", "", this);
				    	}
				    }else{
						ToastManager.getInstance().show(context, R.string.network_unavailable);
				    }
				    
			break;

		default:
			break;
		}
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,
			Object result, Object user_data) {
		PalmchatLogUtils.println("flag = " + flag
				+ " code=" + code + " result= " + result);
		// Closes the wait dialog shown on click, for every reply whether it succeeded or failed.
		dismissAllDialog();
		if (code == 0) {
			switch (flag) {
			case 201: // Paga order id
				if (result != null) {
					mOrderID = (String)result;
					String pagaURL = "";
					try {
						// The order id is URL-encoded, so an id such as "a b&c" is sent as
						// "a+b%26c". If encoding throws, pagaURL stays empty and the web activity
						// still starts with it.
						pagaURL = frontURL1 + "?orderid="+ URLEncoder.encode(mOrderID, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(context, RechargePagaWebViewActivity.class)
					.putExtra(RechargePagaWebViewActivity.PARAM_URL_TO_LOAD, pagaURL);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		} else {
				// Every failure, whatever its flag, goes to the shared error toast.
				Consts.getInstance().showToast(context, code, flag, http_code);
		}
	}

}
