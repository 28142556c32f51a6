package com.telnovel.palmchatforpad.util;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.core.AfFriendInfo;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.broadcasts.SmsSendReceiver;
import com.telnovel.palmchatforpad.constant.RequestConstant;
import com.telnovel.palmchatforpad.constant.RequestType;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.ui.customview.datepicker.STDatePicker;

/**
 * Helpers shared by many screens: text checks, phone numbers, SMS, sizes, notifications.
 */
public class CommonUtils {

	private static final String TAG = "CommonUtils";

	/** Store server the face (sticker) files are downloaded from; a setting that points at this machine. */
	private static final String STORE_FACE_URL = "http://localhost:8080/store/face/";
	/** Afid of the app's own system account (a public account that has no detail page). */
	private static final String SYSTEM_AFID = "r0";
	/** Notification ids: chat messages, and "network unavailable". */
	private static final int NOTIFICATION_CHAT = 1;
	private static final int NOTIFICATION_NET_UNAVAILABLE = 2;
	/** Next request code for the report intents of an SMS; each SMS takes two. */
	private static final AtomicInteger SMS_REQUEST_CODE = new AtomicInteger(0);

	public static boolean isEmpty(String str) {
		return StringUtil.isNullOrEmpty(str);
	}

	public static int dip2px(Context context, float dp) {
		return ImageUtil.dip2px(context, dp);
	}

	/** Corner radius in dp for a chat picture: smaller for small pictures. */
	public static int getCorner(Bitmap bitmap) {
		if (bitmap != null && Math.min(bitmap.getWidth(), bitmap.getHeight()) < 100) {
			return 4;
		}
		return 8;
	}

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}

	public static void closeSoftKeyBoard(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** "+234" gives "234". */
	public static String getRealCountryCode(String code) {
		if (code == null) {
			return "";
		}
		return code.replace("+", "").trim();
	}

	/** The local number: digits only, without leading zeros ("0803 123" gives "803123"). */
	public static String getRealPhoneNO(String phone) {
		if (phone == null) {
			return "";
		}
		String digits = phone.replaceAll("[^0-9]", "");
		int i = 0;
		while (i < digits.length() - 1 && digits.charAt(i) == '0') {
			i++;
		}
		return digits.substring(i);
	}

	/**
	 * Sends an SMS. Its sent and delivered reports go to SmsSendReceiver with the extras "result"
	 * ("send"/"deliver"), "address", "send_content" and "c_action".
	 */
	public static void sendSMS(Context context, String phoneNo, String body, String action) {
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		int code = SMS_REQUEST_CODE.getAndAdd(2);
		PendingIntent sent = PendingIntent.getBroadcast(context, code,
				smsReport(context, "send", phoneNo, body, action), flags);
		PendingIntent delivered = PendingIntent.getBroadcast(context, code + 1,
				smsReport(context, "deliver", phoneNo, body, action), flags);
		try {
			SmsManager.getDefault().sendTextMessage(phoneNo, null, body, sent, delivered);
		} catch (Exception e) {
			PalmchatLogUtils.e(TAG, "sendSMS failed: " + e.getMessage());
			try {
				sent.send(context, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
			} catch (PendingIntent.CanceledException ce) {
				PalmchatLogUtils.e(TAG, "sendSMS report: " + ce.getMessage());
			}
		}
	}

	private static Intent smsReport(Context context, String result, String address, String body, String action) {
		Intent intent = new Intent(context, SmsSendReceiver.class);
		intent.putExtra("result", result);
		intent.putExtra("address", address);
		intent.putExtra("send_content", body);
		intent.putExtra("c_action", action);
		return intent;
	}

	/** The template with every placeholder replaced by value. */
	public static String replace(String placeholder, String value, String template) {
		if (template == null) {
			return null;
		}
		return template.replace(placeholder, value == null ? "" : value);
	}

	/** True when a SIM is in and ready. */
	public static boolean isCanUseSim(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static boolean isEmail(String email) {
		return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/** The AfLoginInfo.type of a login type. */
	public static int getLoginType(byte loginType) {
		return loginType;
	}

	/** The afid as shown to the user, without its "a" prefix. */
	public static String getCorrectAfid(String afid) {
		if (afid != null && afid.startsWith("a")) {
			return afid.substring(1);
		}
		return afid;
	}

	/** False for a date that does not exist or lies in the future (month is 1 to 12). */
	public static boolean compareDate(String year, String month, String day, STDatePicker view) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.US);
		format.setLenient(false);
		try {
			Date date = format.parse(year + "-" + month + "-" + day);
			return !date.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}

	/** Body of the newest SMS in the inbox, or null. */
	public static String getLastSmsInfo(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			PalmchatLogUtils.e(TAG, "getLastSmsInfo: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Looks up this device's position from its IP (RequestType.MY_COUNTRY_INFO_URL) on a worker
	 * thread and keeps it as the last known position when the answer has one. Then sends what to
	 * the handler; without a network it sends 3 instead. A lookup that fails on a working network
	 * still sends what, since the position is optional.
	 */
	public static void getMyCountryInfo(final Context context, final Handler handler, final int what) {
		if (!isNetworkAvailable(context)) {
			handler.sendEmptyMessage(3);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				try {
					HttpResponse response = client.execute(new HttpGet(RequestType.MY_COUNTRY_INFO_URL()));
					JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8").trim());
					if (!json.isNull("latitude") && !json.isNull("longitude")) {
						SharePreferenceUtils.getInstance(context).setLatitudeAndLongitude(json.getDouble("latitude"),
								json.getDouble("longitude"));
					}
				} catch (Exception e) {
					PalmchatLogUtils.e(TAG, "getMyCountryInfo: " + e.getMessage());
				} finally {
					client.getConnectionManager().shutdown();
				}
				handler.sendEmptyMessage(what);
			}
		}).start();
	}

	/** 1234567 gives "1,234,567". */
	public static String getMicrometerData(long number) {
		return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
	}

	/** 12345 gives "12K", 3400000 gives "3M"; below 1000 the number itself. */
	public static String getNumberByK(long number) {
		if (Math.abs(number) >= 1000000) {
			return (number / 1000000) + "M";
		}
		if (Math.abs(number) >= 1000) {
			return (number / 1000) + "K";
		}
		return String.valueOf(number);
	}

	/** Seconds left as text, "" once the time is up. */
	public static String getTimeLeft(int secondsLeft) {
		if (secondsLeft <= 0) {
			return "";
		}
		return secondsLeft + "s";
	}

	/** Alias, else name, else afid. */
	public static String getRealDisplayName(AfFriendInfo info) {
		if (info == null) {
			return "";
		}
		if (!isEmpty(info.alias)) {
			return info.alias;
		}
		if (!isEmpty(info.name)) {
			return info.name;
		}
		return info.afId == null ? "" : info.afId;
	}

	/** A charm score as shown, with thousands separators. */
	public static String getRealScoreString(int charmLevel) {
		return getMicrometerData(charmLevel);
	}

	/** A length in milliseconds as whole seconds, rounded. */
	public static int getBigDecimalCount(long millis) {
		return new BigDecimal(millis).divide(new BigDecimal(1000), 0, BigDecimal.ROUND_HALF_UP).intValue();
	}

	/** True for a Full HD or larger screen. */
	public static boolean isHD(int width, int height) {
		return Math.min(width, height) >= 1080;
	}

	public static boolean isHasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** True when both times fall on the same calendar day. */
	public static boolean isInOneDay(long time1, long time2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(time1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(time2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/** True for a picture that lies on the internet (http/https or a remote album). */
	public static boolean isInternetPicture(Uri uri) {
		if (uri == null) {
			return false;
		}
		String scheme = uri.getScheme();
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			return true;
		}
		String authority = uri.getAuthority();
		return authority != null && (authority.contains("picasa") || authority.contains("gallery3d.provider"));
	}

	public static boolean isSystemAccount(String afid) {
		return SYSTEM_AFID.equals(afid);
	}

	/** Shows the app icon as the head of the system account; false for everyone else. */
	public static boolean showHeadImage(String afid, ImageView imageView, byte sex) {
		if (isSystemAccount(afid) && imageView != null) {
			imageView.setImageResource(R.drawable.app_icon);
			return true;
		}
		return false;
	}

	/** Width of a picture whose address ends with its size as "..._W_H" or "..._WxH" (before any extension), else 0. */
	public static int split_source_w(String sourcePicUrl) {
		return sourceSize(sourcePicUrl)[0];
	}

	public static int split_source_h(String sourcePicUrl) {
		return sourceSize(sourcePicUrl)[1];
	}

	private static int[] sourceSize(String url) {
		int[] size = new int[] { 0, 0 };
		if (url == null) {
			return size;
		}
		String name = url.substring(url.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		String[] parts = name.split("_");
		String last = parts[parts.length - 1];
		if (last.contains("x")) {
			String[] wh = last.split("x");
			if (wh.length == 2) {
				size[0] = parse(wh[0]);
				size[1] = parse(wh[1]);
			}
		} else if (parts.length >= 3) {
			size[0] = parse(parts[parts.length - 2]);
			size[1] = parse(last);
		}
		return size;
	}

	private static int parse(String number) {
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A face key "productId_fileName" (brackets allowed around it) gives {productId, fileName}. */
	public static String[] getProductIdAndIndex(String gifKey) {
		String key = gifKey == null ? "" : gifKey.replace("[", "").replace("]", "");
		int i = key.indexOf('_');
		if (i < 0) {
			return new String[] { key, key };
		}
		return new String[] { key.substring(0, i), key.substring(i + 1) };
	}

	public static String getDownLoadGIF_URL(String gifKey) {
		String[] parts = getProductIdAndIndex(gifKey);
		return getDownLoadGIF_URL(parts[0], parts[1]);
	}

	public static String getDownLoadGIF_URL(String productId, String name) {
		return STORE_FACE_URL + productId + "/" + name;
	}

	/** Folder the faces of a product are saved in, ending with a separator. */
	public static String getStoreFaceDetail_DownLoadGIF_savepaht(String productId) {
		String dir = RequestConstant.CR_CACHE + "face" + File.separator + productId + File.separator;
		new File(dir).mkdirs();
		return dir;
	}

	public static void cancelNoticefacation(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(NOTIFICATION_CHAT);
		}
	}

	public static void cancelNetUnavailableNoticefacation() {
		NotificationManager nm = (NotificationManager) PalmchatApp.getApplication().getSystemService(
				Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(NOTIFICATION_NET_UNAVAILABLE);
		}
	}
}
