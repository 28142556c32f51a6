/*
 * Runs a recharge flow that pays by SMS. On creation it registers a receiver for its own SMS-sent
 * action and shows a radio dialog of recharge options, where the first option hands off to
 * PaymentGtRechargingActivity. Core results arrive through AfOnResult. A flag 164 result supplies
 * the serial number, coin amount, target number and message text, and the confirm dialog turns
 * these into an SMS. When the platform reports the SMS sent, the receiver asks the core to
 * complete the recharge with the stored serial, and a flag 165 result then carries the new
 * balance. Failed results for either flag show a toast and close the activity.
 */
package com.telnovel.palmchatforpad.ui.activity.store;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.core.AfPalmchat;
import com.core.AfPaystoreCommon;
import com.core.listener.AfHttpResultListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 
 * 充值
 * 
 */
public class RechargingActivity extends BaseActivity implements AfHttpResultListener
{
	private Dialog dialog;

	private static final String TAG = "RechargingActivity";
	private AfPalmchat mAfCorePalmchat;
	/**
	 * Serial number from the flag 164 result; it stays null until that result arrives and is sent
	 * back to the core once the SMS is reported sent.
	 */
	String mSn = null;
    /**
     * The PendingIntent in sendSms and the receiver's IntentFilter share this action string; if
     * they differed, send results would never reach SmsRecvReceiver.
     */
    String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	/**
	 * Coin amount from the flag 164 result, shown later in the success message in place of {$xxx}.
	 */
	int mPcion;
	SmsRecvReceiver mSmsReceiver;
	public static final int TAG_FROM_ACCOUNT_CENTER  = 11;
	public static final int TAG_FROM_STORE_LIST  = 12;
	public static final int TAG_FROM_STORE_DETAIL  = 13;
	
	/**
	 * Defaults to the account-center origin. It is read when an option is clicked and when a
	 * result arrives, to pick the analytics event name, and it is forwarded to
	 * PaymentGtRechargingActivity.
	 */
	int mFromTag = TAG_FROM_ACCOUNT_CENTER;

	@Override
	public void findViews()
	{
		mAfCorePalmchat = ((PalmchatApp)getApplication()).mAfCorePalmchat;
		
		mSmsReceiver = new SmsRecvReceiver();
		// Registered here and unregistered in onDestroy; the two calls must stay paired because
		// unregistering a receiver that was never registered throws.
		registerReceiver(mSmsReceiver,new IntentFilter(SENT_SMS_ACTION));
		// The option dialog is the first screen the user sees; cancelling it or pressing its left
		// button finishes the activity.
		createDialog(R.array.array_recharge, R.string.recharging);

	}

	@Override
	public void init()
	{
		// A missing extra falls back to TAG_FROM_ACCOUNT_CENTER, so a caller that passes nothing
		// gets the account-center event names.
		mFromTag = getIntent().getIntExtra("from_tag", TAG_FROM_ACCOUNT_CENTER);
		PalmchatLogUtils.println("mFromTag:" + mFromTag);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// umeng页面计数
		MobclickAgent.onPageStart("RechargingActivity");
		// umeng移动统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// umeng页面计数
		MobclickAgent.onPageEnd("RechargingActivity");
		// umeng移动统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(mSmsReceiver);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			back();
		}

		// Returning false for every key, back included, leaves the default key handling in place
		// after finish.
		return false;

	}

	private void back()
	{
		finish();
	}
	
	
	private void showProgressDialog()
	{

		// Skipped while finishing, so no dialog window is attached to an activity that is being
		// torn down.
		if (false ==isFinishing())
		{
			// The dialog is built once and reused on later calls, so its listeners are set only
			// the first time.
			if (dialog == null)
			{
				dialog = new Dialog(this, R.style.Theme_LargeDialog);
				dialog.setCanceledOnTouchOutside(false);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_loading);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
					{
						// Back on the loading dialog closes the whole activity; the repeat-count
						// check reacts only to the first event of a held key.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
						{
							finish();
							return true;
						}
						return false;
					}
				});
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{

					}
				});
			}
			dialog.show();
		}

	}

	private void dismissProgress()
	{

		// Does nothing when no dialog was ever built or it is already hidden; cancel also runs the
		// empty cancel listener.
		if (!isFinishing() && dialog != null && dialog.isShowing())
		{
			try
			{
				 dialog.cancel();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	private void createDialog(final int arrayId,int titleId)
	{
		// Option labels come from the array resource, with index 0 preselected.
		String[] ch = this.getResources().getStringArray(arrayId);
		int defaultIndex = 0;
		AppDialog appDialog = new AppDialog(context);
		appDialog.createRadioButtonDialog(context, getString(titleId), defaultIndex, ch, new AppDialog.OnRadioButtonDialogListener()
		{
			@Override
			public void onRightButtonClick(int selectIndex)
			{
				// Only index 0 of the recharge array triggers an action; any other selection
				// leaves the dialog with no effect.
				if(arrayId ==R.array.array_recharge)
				{
					switch (selectIndex)
					{
					case 0:
					    if(mFromTag == TAG_FROM_ACCOUNT_CENTER)
					    {
					        new ReadyConfigXML().saveReadyInt("rcg_card");
		                    MobclickAgent.onEvent(RechargingActivity.this, "rcg_card");
					    }
						else
						{
						    new ReadyConfigXML().saveReadyInt("em_rcg_card");
                            MobclickAgent.onEvent(RechargingActivity.this, "em_rcg_card");
						}
						 
						Intent intent = new Intent(context, PaymentGtRechargingActivity.class);
						intent.putExtra("from_tag", mFromTag);
						startActivity(intent);
						
						// Finishing here replaces this activity with PaymentGtRechargingActivity,
						// so back from that screen does not return to this dialog.
						finish();
						break;
					default:
						break;
					}
				}
				

			}

			@Override
			public void onLeftButtonClick()
			{
                back();
				
			}
		
		});
		
		appDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            
            @Override
            public void onCancel(DialogInterface arg0)
            {
                back();
                
            }
        });
		appDialog.show();
	}
	
	
	private void createNoSimDialog()
    {

		// Skipped while finishing, for the same window reason as the progress dialog; both the OK
		// button and cancelling close the activity.
		if (false == isFinishing())
		{
			AppDialog dialog = new AppDialog(context);
			dialog.createOKDialog(context, getResources().getString(R.string.no_sim), new AppDialog.OnConfirmButtonDialogListener()
			{
	
				@Override
				public void onRightButtonClick()
				{
					back();
				}
	
				@Override
				public void onLeftButtonClick()
				{

				}
			});
	
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                
                @Override
                public void onCancel(DialogInterface arg0)
                {
                    back();
                    
                }
            });
			dialog.show();
		}
    }  

    	private void createSmsRechargeDialog(final AfPaystoreCommon.AfPaymentSmsGetsn payment)
	{

		if (false == isFinishing())
		{
			AppDialog dialog = new AppDialog(context);
			String str = getResources().getString(R.string.sms_recharge_tips);
			// The placeholders are filled by plain text replacement. With recharge_pcoin 100,
			// price 5 and currency USD, the text shows 100 and 5USD, because price and currency
			// are joined with no space.
			str = str.replace("{$xxx}", String.valueOf(payment.recharge_pcoin)).replace("{$yyy}", payment.price + payment.currency);
			dialog.createConfirmDialog(context, str, new AppDialog.OnConfirmButtonDialogListener()
			{
	
				@Override
				public void onRightButtonClick()
				{
					// SIM availability is checked only after the user confirms, so the no-SIM
					// dialog appears at that point rather than when this dialog opens.
					if(CommonUtils.isCanUseSim(RechargingActivity.this))
					{
						sendSms(payment.sp, payment.sms_content);
					}
					else
					{
						createNoSimDialog();
					}
					
				}
	
				@Override
				public void onLeftButtonClick()
				{
					back();
				}
			});
	
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                
                @Override
                public void onCancel(DialogInterface arg0)
                {
                    back();
                    
                }
            });
	
			dialog.show();
		}
	}
	
	private void createSuccessDialog(final int balance)
    {
		
		if(false == isFinishing())
	    { 
		// The message shows mPcion, the amount recharged, while balance from the flag 165 result
		// is only forwarded in the broadcast.
		String str = getResources().getString(R.string.recharge_success);
        str = str.replace("{$xxx}", String.valueOf(mPcion));
        
		AppDialog dialog = new AppDialog(context);
		dialog.createOKDialog(context, str, new AppDialog.OnConfirmButtonDialogListener()
        {

            @Override
            public void onRightButtonClick()
            {
                sendSuccessBroadcast(balance);
            }

            @Override
            public void onLeftButtonClick()
            {

            }
        });
	
		
        // OK, cancel and back all call sendSuccessBroadcast, so the balance refresh is sent
        // however the dialog is closed.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            
            @Override
            public void onCancel(DialogInterface arg0)
            {
                sendSuccessBroadcast(balance);
                
            }
        });
        
        
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
                {
                    sendSuccessBroadcast(balance);
                    return true;
                }
                return false;
            }
        });
        
		dialog.show();
	    }
		
		
    }
	
	private void sendSuccessBroadcast(int balance)
    {
        // Receivers of this action get the new balance under the balance extra; finish runs only
        // after the broadcast has been sent.
        Intent intent = new Intent("com.telnovel.palmchat.refresh_pcoin_balance");
        intent.putExtra("balance", balance);
        sendBroadcast(intent);

        finish();
    }
	
    private void sendSms(String pNum, String content)
    {
    	Intent sentIntent = new Intent(SENT_SMS_ACTION);
        // Uses request code 0 and no flags. The same PendingIntent serves every part below, so
        // each part reports its own send result to SmsRecvReceiver.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);

        String realNum = CommonUtils.getRealPhoneNO(pNum);
        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits long content into parts that each fit one SMS; a short message
        // yields a single part.
        List<String> divideContents = smsManager.divideMessage(content); 
        for (String text : divideContents)
        {
            smsManager.sendTextMessage(realNum, null, text, sentPI, null);
        }
    }
    
    class SmsRecvReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            // getResultCode returns the send outcome that the platform attached to the broadcast.
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                {
                    showProgressDialog();
                    // Sends mSn from the flag 164 result with this activity as listener, so the
                    // outcome returns through AfOnResult as flag 165.
                    mAfCorePalmchat.AfHttpPaymentSmsRecharge(mSn, null, RechargingActivity.this);
                    
        			break;
                }

                default:
                    PalmchatLogUtils.println("SmsRecvReceiver onReceive send sms failure");
                    ToastManager.getInstance().show(context, R.string.recharging_failed);
                    
                    if (false == isFinishing())
                    {
                    	finish();
                    }
                    
                    break;
            }
        }
    }
   
	
	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data)
	{
	    
	    PalmchatLogUtils.println(TAG + ": flag = " + flag + " code=" + code + " result= " + result);
	    
		// Code 0 marks success. Any other code goes to the error branch, which ends by finishing
		// the activity.
		if (code == 0)
		{
			switch (flag)
			{
			case 164:
			    
			    AfPaystoreCommon temp = (AfPaystoreCommon)result;
			    AfPaystoreCommon.AfPaymentSmsGetsn payment = (AfPaystoreCommon.AfPaymentSmsGetsn)temp.obj;
			    dismissProgress();
			    
			    // An empty currency is handled like a missing payment, because the confirm text
			    // needs it.
			    if(payment == null || TextUtils.isEmpty(payment.currency))
			    {
			        ToastManager.getInstance().show(this, R.string.no_payment_channel);
			        finish();
			    }
			    else
			    {
			        // These values are kept for later steps: mSn for the recharge request after
			        // the SMS is sent, and mPcion for the success message.
			        mSn = payment.sn;
	                mPcion = payment.recharge_pcoin;
	                createSmsRechargeDialog(payment);
			    }
			    
				break;
				
			case 165:
			    
			    if(mFromTag == TAG_FROM_ACCOUNT_CENTER)
			    {
			        new ReadyConfigXML().saveReadyInt("rcg_sms_succ");
                    MobclickAgent.onEvent(this, "rcg_sms_succ");
			    }
			    else
			    {
			        new ReadyConfigXML().saveReadyInt("buy_em_sms");
                    MobclickAgent.onEvent(this,  "buy_em_sms");
			    }
			    
			    dismissProgress();
			    PalmchatLogUtils.println("REQ_PAYMENT_SMS_RECHARGE success");
			    // A flag 165 result carries the balance as an Integer; a null result would throw
			    // when it is unboxed here.
			    int balance = (Integer)result;
			    createSuccessDialog(balance);
			    break;

			default:
				break;
			}

		}
		else
		{
			// The logged code is shifted by 1792. For example, a code of 1842 logs as 50, which is
			// also the shifted value that selects the no-payment-channel toast below.
			PalmchatLogUtils.println(TAG + " error: flag = " + flag + " code=" + (code -1792));
		    
			switch (flag)
			{
			case 164:
			    
			    new ReadyConfigXML().saveReadyInt("rcg_sms_fail");
	            MobclickAgent.onEvent(this, "rcg_sms_fail");
			    dismissProgress();
			    // 4096 is compared against the raw code, while the channel check compares the
			    // shifted value.
			    if (code == 4096)
                {
                    ToastManager.getInstance().show(context, R.string.network_unavailable);
                }
			    else if(code -1792 == 50)
			    {
			        ToastManager.getInstance().show(context, R.string.no_payment_channel);
			    }
                else
                {
                    ToastManager.getInstance().show(context, R.string.recharging_failed);
                }
                
				break;
				
			case 165:
			    
			    // Both flags record the same failure event, whatever mFromTag holds.
			    new ReadyConfigXML().saveReadyInt("rcg_sms_fail");
	            MobclickAgent.onEvent(this, "rcg_sms_fail");
			    dismissProgress();
			    if (code == 4096)
                {
                    ToastManager.getInstance().show(context, R.string.network_unavailable);
                }
                else
                {
                    ToastManager.getInstance().show(context, R.string.recharging_failed);
                }
			    
			    break;
			    
			default:
				break;
			}
			
			// Runs for every error flag, including flags that show no toast, so any failed result
			// closes the activity.
			if(false == isFinishing())
			{
			    finish();
			}
		}

	}

	

}
