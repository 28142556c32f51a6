package com.telnovel.palmchatforpad;

import java.io.File;
import java.util.Map;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;

import com.core.AfMessageInfo;
import com.core.AfPalmchat;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpSysListener;
import com.telnovel.palmchatforpad.broadcasts.MessageReceiverBroadcastReceiver;
import com.telnovel.palmchatforpad.broadcasts.SmsSendReceiver;
import com.telnovel.palmchatforpad.constant.RequestConstant;
import com.telnovel.palmchatforpad.listener.OnSwitchFragmentListener;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.ui.activity.setting.MyAccountInfoActivity;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.accountcenter.SleepyAccountAuthenticatorActivity;
import com.telnovel.palmchatforpad.util.accountcenter.db.AccountDB;
import com.telnovel.palmchatforpad.util.universalimageloader.core.ImageManager;

/**
 * The application: holds the core object, the device facts and the state the screens share.
 */
public class PalmchatApp extends Application {

	private static final String TAG = "PalmchatApp";
	/** Action of the broadcasts that carry a message pushed by the server (extra "af_message"). */
	public static final String ACTION_MESSAGE = "com.telnovel.palmchat.message";

	/** Core system message: the loaded account is ready. */
	private static final int SYS_MSG_INIT = 1281;

	private static PalmchatApp instance;
	public static OSInfo osInfo;
	/** Text of the SMS messages received while a verification is pending. */
	public static String recoveryVerify = "";
	private static boolean isLoadAccount;

	/** Receives a message the server pushed. */
	public interface MessageReceiver {
		void handleMessageFromServer(AfMessageInfo afMessageInfo);
	}

	/** Told when a new app version is known. */
	public interface CheckUpdateInterface {
		void toNoticefy();
	}

	/** The user's settings, kept in the preferences file "settings". */
	public static class SettingMode {
		private final Context context;

		SettingMode(Context context) {
			this.context = context;
		}

		/** Loads the settings: setting name to value. */
		public Map<String, ?> getSettingValue() {
			return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getAll();
		}
	}

	public AfPalmchat mAfCorePalmchat;
	public LruCache<String, Bitmap> mMemoryBitmapCache;
	public OnSwitchFragmentListener onSwitchFragment;

	private long myPoints;
	private SmsSendReceiver.SMSRandomCodeListener smsSendReceiver;
	private CheckUpdateInterface checkUpdateInterface;
	private boolean hasNewVersion;
	private Activity launchActivityPtr;
	private boolean init;
	private boolean bindEmailDialogShown;
	private Context context;
	private SettingMode settingMode;
	private MessageReceiverBroadcastReceiver messageReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		osInfo = new OSInfo(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ImageUtil.DISPLAYW = dm.widthPixels;
		ImageUtil.DISPLAYH = dm.heightPixels;
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryBitmapCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		new File(RequestConstant.CAMERA_CACHE).mkdirs();
		new File(RequestConstant.IMAGE_CACHE).mkdirs();
		new File(RequestConstant.AVATAR_CACHE).mkdirs();
		new File(RequestConstant.CR_CACHE).mkdirs();
		mAfCorePalmchat = new AfPalmchat(this);
		// The core tells with system message 1281 that the loaded account is ready.
		mAfCorePalmchat.AfAddHttpSysListener(new AfHttpSysListener() {
			@Override
			public boolean AfHttpSysMsgProc(int msg, Object wParam, int lParam) {
				if (msg == SYS_MSG_INIT) {
					init = true;
				}
				return false;
			}
		});
		ImageManager.getInstance().initImageLoader(this);
		messageReceiver = new MessageReceiverBroadcastReceiver(new MessageReceiver() {
			@Override
			public void handleMessageFromServer(AfMessageInfo afMessageInfo) {
				// The chats list and the notifications reload from the core, which already holds the message.
				sendBroadcast(new Intent("com.telnovel.palmchat.refreshchats"));
				sendBroadcast(new Intent("com.telnovel.palmchat.refreshnotification"));
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(messageReceiver, new IntentFilter(ACTION_MESSAGE), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, new IntentFilter(ACTION_MESSAGE));
		}
	}

	public static PalmchatApp getApplication() {
		return instance;
	}

	public static OSInfo getOsInfo() {
		if (osInfo == null && instance != null) {
			osInfo = new OSInfo(instance);
		}
		return osInfo;
	}

	public static void setIsLoadAccount(boolean loaded) {
		isLoadAccount = loaded;
	}

	/** True once the account was loaded into the core in this session. */
	public static boolean getIsLoadAccount() {
		return isLoadAccount;
	}

	public String getRecoveryVerify() {
		return recoveryVerify;
	}

	public void setRecoveryVerify(String text) {
		recoveryVerify = text;
	}

	public long getMyPoints() {
		return myPoints;
	}

	public void setMyPoints(long points) {
		myPoints = points;
	}

	public SmsSendReceiver.SMSRandomCodeListener getSmsSendReceiver() {
		return smsSendReceiver;
	}

	public void setSmsSendReceiver(SmsSendReceiver.SMSRandomCodeListener listener) {
		smsSendReceiver = listener;
	}

	/** Updates one item (SleepyAccountAuthenticatorActivity.KEY_*) of the stored account. */
	public void changeAccountKeyValue(String key, String value) {
		AccountManager am = AccountManager.get(this);
		try {
			for (Account account : am.getAccountsByType(SleepyAccountAuthenticatorActivity.ACCOUNT_TYPE)) {
				am.setUserData(account, key, value);
			}
		} catch (SecurityException e) {
			PalmchatLogUtils.e(TAG, "changeAccountKeyValue: " + e.getMessage());
		}
		AccountDB.getInit().updateByKey(key, value);
	}

	public int getWindowWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public void setOnSwitchFragmentListener(OnSwitchFragmentListener listener) {
		onSwitchFragment = listener;
	}

	public void setCheckUpdateInterface(CheckUpdateInterface checkUpdate) {
		checkUpdateInterface = checkUpdate;
	}

	/** No update server is known, so no new version is ever found. */
	public boolean isHasNewVersion() {
		return hasNewVersion;
	}

	/** The launcher screen, set by it when it starts. */
	public Activity getLaunchActivityPtr() {
		return launchActivityPtr;
	}

	public void setLaunchActivityPtr(Activity activity) {
		launchActivityPtr = activity;
	}

	/** True once the core has loaded the account (until logout). */
	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public SettingMode getSettingMode() {
		if (settingMode == null) {
			settingMode = new SettingMode(this);
		}
		return settingMode;
	}

	/**
	 * Once per session, when the own profile has no bound email, asks whether to bind one
	 * and opens the account screen for it.
	 */
	public void showBindEmailDialog(final Activity activity) {
		AfProfileInfo profile = CacheManager.getInstance().getMyProfile();
		if (bindEmailDialogShown || activity == null || activity.isFinishing() || profile == null
				|| profile.is_bind_email) {
			return;
		}
		bindEmailDialogShown = true;
		AppDialog dialog = new AppDialog(activity);
		dialog.createConfirmDialog(activity, getString(R.string.bind_email_messages),
				new AppDialog.OnConfirmButtonDialogListener() {
					@Override
					public void onRightButtonClick() {
						Intent it = new Intent(activity, MyAccountInfoActivity.class);
						it.putExtra(MyAccountInfoActivity.PARAM_TYPE, MyAccountInfoActivity.TYPE_EMAIL_UNLINKED);
						it.putExtra(MyAccountInfoActivity.PARAM_ENTRY, MyAccountInfoActivity.ENTRY_UNLINKED);
						it.putExtra(MyAccountInfoActivity.PARAM_COUNTRY_CODE, "+" + getOsInfo().getCountryCode());
						it.putExtra(MyAccountInfoActivity.PARAM_COUNTRY_NAME, getOsInfo().getCountry(activity));
						activity.startActivity(it);
					}

					@Override
					public void onLeftButtonClick() {
					}
				});
		dialog.show();
	}
}
