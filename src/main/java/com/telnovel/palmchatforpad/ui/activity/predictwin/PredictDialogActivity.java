/*
 * A two-stage betting dialog for one prediction item. In the pre-bet panel the user sets a stake
 * in steps of 100 and sees odds × stake as the potential win. Next calls AfHttpPredictPrepareBet,
 * and the 183 reply switches to the sure-bet panel with the server's odds and starts a 30-second
 * countdown. Confirm then calls AfHttpPredictSureBet, and the 184 reply stores the new balance and
 * returns SURE_BET_SUCCESS. If the countdown runs out, IS_GET_NEW_ODDS makes Confirm re-run the
 * prepare call with the sure-bet stake, which refreshes the odds and restarts the countdown. The
 * stake labels are parsed back as the current stake, so they hold the real state.
 */
package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 *Post your prediction dialog box
 *
 */
public class PredictDialogActivity extends Activity implements View.OnClickListener, AfHttpResultListener,
		DialogInterface.OnKeyListener {
	private ViewGroup rl_close, ll_prebet, ll_surebet;
	private TextView tv_pre_title;// The game name--Prebet
	private TextView tv_pre_odditem;// Odds item--Prebet
	private TextView tv_pre_odds; // odds
	private TextView tv_pre_potential_win_value;// potential win points
	private TextView tv_prebet_notice;// Pre-bet hint
	private TextView tv_surebet_notice;
	private TextView tv_surebet_time_notice;// Countdown hint
	private TextView tv_result;
	private Button btn_comfirm;
	private Button btn_max;

	private Button btn_pre_next;// Pre-bet next button
	private TextView tv_stake_value;// Bid points
	private ImageView img_reduce;// Reduce button
	private ImageView img_add;// Add button

	private TextView tv_sure_title;// The game name--    Sure-bet
	private TextView tv_sure_odds_name; // odds--Sure-bet
	private TextView tv_sure_latest_odds_value;// Latest betting odds
	private TextView tv_sure_ranking_points_value;// potential win points
	private TextView tv_sure_total_stake_value; // Total bid points--Sure-bet

	private AfPalmchat mAfCorePalmchat;

	private String actionId, itemId, title, oddItem, afid;
	/**
	 * Odds from the intent; setwinPoints uses them for every pre-bet estimate, even after the
	 * server returns newer odds.
	 */
	private String old_odds = "0";// odds
	/**
	 * myPoints is the user's balance and only feeds the Max button.
	 */
	private long myPoints, maxPoints; // maxPoints: the maximum points the user can bet

	private Dialog dialog;

	/**
	 * Runs the countdown ticks on the UI thread; onDestroy removes pending ticks.
	 */
	final Handler handler = new Handler();

	private boolean key_back = false;

	/**
	 * Seconds left on the sure-bet countdown; the runnable resets it to 30 when it expires.
	 */
	int verifi_time = 30;
	/**
	 * Result code handed to the caller after a successful sure bet.
	 */
	private final int SURE_BET_SUCCESS = 2;
	/**
	 * Set by timerEnd; it switches preBet, changeToSureBetUi and the Confirm button into the
	 * odds-refresh path.
	 */
	private boolean IS_GET_NEW_ODDS = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.predict_dialog_activity);
		findViews();
		init();
	}

	@Override
	protected void onDestroy() {
		// Without this a queued tick could update views of a destroyed activity.
		handler.removeCallbacks(mRnnable);
		super.onDestroy();
	}

	private void findViews() {
		ll_prebet = (ViewGroup) findViewById(R.id.ll_prebet);
		ll_surebet = (ViewGroup) findViewById(R.id.ll_surebet);
		// Pre-bet
		tv_pre_title = (TextView) findViewById(R.id.tv_pre_title);
		tv_pre_odditem = (TextView) findViewById(R.id.tv_pre_odditem);
		tv_pre_odds = (TextView) findViewById(R.id.tv_pre_odds);
		tv_pre_potential_win_value = (TextView) findViewById(R.id.tv_pre_potential_win_value);
		tv_prebet_notice = (TextView) findViewById(R.id.tv_prebet_notice);

		tv_surebet_notice = (TextView) findViewById(R.id.tv_surebet_notice);
		tv_surebet_time_notice = (TextView) findViewById(R.id.tv_surebet_time_notice);
		tv_result = (TextView) findViewById(R.id.tv_result);
		btn_max = (Button) findViewById(R.id.btn_max);
		btn_pre_next = (Button) findViewById(R.id.btn_pre_next);

		tv_stake_value = (TextView) findViewById(R.id.tv_stake_value);

		img_reduce = (ImageView) findViewById(R.id.img_reduce);
		img_reduce.setOnClickListener(this);
		img_add = (ImageView) findViewById(R.id.img_add);
		img_add.setOnClickListener(this);

		// Sure-bet
		tv_sure_odds_name = (TextView) findViewById(R.id.tv_sure_odds_name);
		tv_sure_total_stake_value = (TextView) findViewById(R.id.tv_sure_total_stake_value);
		tv_sure_ranking_points_value = (TextView) findViewById(R.id.tv_sure_ranking_points_value);

		btn_max.setOnClickListener(this);
		btn_pre_next.setOnClickListener(this);
		rl_close = (ViewGroup) findViewById(R.id.rl_close);
		rl_close.setOnClickListener(this);

		tv_sure_title = (TextView) findViewById(R.id.tv_sure_title);
		tv_sure_latest_odds_value = (TextView) findViewById(R.id.tv_sure_latest_odds_value);

		btn_comfirm = (Button) findViewById(R.id.btn_comfirm);
		btn_comfirm.setOnClickListener(this);

	}

	private void init() {
		mAfCorePalmchat = ((PalmchatApp) getApplication()).mAfCorePalmchat;

		Intent mIntent = getIntent();
		Bundle mBundle = mIntent.getExtras();
		if (mBundle != null) {
			actionId = mBundle.getString("actionId");
			itemId = mBundle.getString("itemId");
			title = mBundle.getString("title");
			oddItem = mBundle.getString("oddItem");
			myPoints = mBundle.getLong("MyPoints");
			old_odds = mBundle.getString("odds");
			maxPoints = mBundle.getLong("maxPoints");

			tv_pre_title.setText(title);
			tv_pre_odditem.setText(oddItem);
			tv_pre_odds.setText("" + old_odds);
			// Starts at 100, the lowest stake preBet accepts.
			tv_stake_value.setText("100");
			setwinPoints(100);
		}

	}

	/**
	 * Total points staked on the sure-bet page
	 * 
	 * @return
	 */
	private long getSureBetPoints() {
		// Empty text gives 0; non-numeric text would make Long.parseLong throw.
		long lPoints = 0;
		String points = tv_sure_total_stake_value.getText().toString().trim();
		if (!CommonUtils.isEmpty(points)) {
			lPoints = Long.parseLong(points);
		}
		return lPoints;
	}

	/**
	 * Request preBet data
	 */
	private void preBet() {
		AfProfileInfo afProfileInfo = CacheManager.getInstance().getMyProfile();
		afid = afProfileInfo.afId;
		// The refresh path reuses the stake on the sure-bet panel and skips the 100..maxPoints
		// check.
		if (IS_GET_NEW_ODDS) {
			long points = getSureBetPoints();
			showProgDialog(R.string.please_wait);
			mAfCorePalmchat.AfHttpPredictPrepareBet(afid, actionId, itemId, points, this);
		} else {
			long points = getTvPoints();
			// With maxPoints 1000, a stake of 50 or 1100 only shows the limit hint, and 100 or
			// 1000 is sent.
			if (points >= 100 && points <= maxPoints) {
				showProgDialog(R.string.please_wait);
				mAfCorePalmchat.AfHttpPredictPrepareBet(afid, actionId, itemId, points, this);
			} else {
				setTvPointLimitVisible(true, R.string.predict_points_limit);
			}
		}

	}

	/**
	 * Request sureBet data
	 */
	private void sureBet(String afid, String actionId, String itemId) {
		showProgDialog(R.string.please_wait);
		mAfCorePalmchat.AfHttpPredictSureBet(afid, actionId, itemId, this);
	}

	/**
	 * On the first reply it swaps panels; on a refresh it only updates the odds, stake and
	 * potential win and relabels Confirm.
	 */
	private void changeToSureBetUi(String afid, String actionId, String itemId, long points, String odds) {
		if (IS_GET_NEW_ODDS) {
			IS_GET_NEW_ODDS = false;
			tv_sure_latest_odds_value.setText(odds);
			// The exact product is truncated. For example, odds "1.333" × 100 points = 133.3, which
			// shows as 133.
			long potentialWin = new BigDecimal(odds).multiply(new BigDecimal(points)).longValue();

			NumberFormat numFormat = NumberFormat.getIntegerInstance(Locale.US);
			String amount = numFormat.format(potentialWin);
			tv_sure_ranking_points_value.setText(amount);
			// A refresh shows the server's points, while the first pass shows the local stake and
			// bases the win on the server's points.
			tv_sure_total_stake_value.setText("" + points);
			btn_comfirm.setText(getResources().getString(R.string.who_recommend_confirm));
			// Restarts the countdown; verifi_time is already back at 30 from the expired run.
			handler.postDelayed(mRnnable, 1000);
		} else {
			ll_prebet.setVisibility(View.GONE);
			ll_surebet.setVisibility(View.VISIBLE);
			tv_sure_title.setText(title);
			tv_sure_odds_name.setText(oddItem);
			tv_sure_latest_odds_value.setText(odds);
			tv_sure_total_stake_value.setText("" + getTvPoints());

			long potentialWin = new BigDecimal(odds).multiply(new BigDecimal(points)).longValue();

			NumberFormat numFormat = NumberFormat.getIntegerInstance(Locale.US);
			String amount = numFormat.format(potentialWin);
			tv_sure_ranking_points_value.setText(amount);
			handler.postDelayed(mRnnable, 1000);
		}

	}

	/**
	 * Built once and reused, so the tip text keeps the first resId passed and later ids are
	 * ignored.
	 */
	private void showProgDialog(int resId) {
		if (dialog == null) {
			dialog = new Dialog(this, R.style.Theme_LargeDialog);
			// onKey returns false, so key presses keep the dialog's default handling.
			dialog.setOnKeyListener(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_loading);
			((TextView) dialog.findViewById(R.id.textview_tips)).setText(resId);
		}
		dialog.show();
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			try {
				// Any exception from cancel is printed and swallowed so result handling goes on.
				dialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both buttons do nothing themselves; dismissing the dialog in any way finishes this activity
	 * and ends the bet flow.
	 */
	private void showOKDialog(int strId) {
		String str = getResources().getString(strId);
		AppDialog appDialog = new AppDialog(this);
		appDialog.createOKDialog(this, str, new AppDialog.OnConfirmButtonDialogListener() {

			@Override
			public void onRightButtonClick() {
			}

			@Override
			public void onLeftButtonClick() {
			}
		});
		appDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				PredictDialogActivity.this.finish();
			}
		});
		appDialog.show();
	}

	private void showConfirmDialog(String str) {
		AppDialog appDialog = new AppDialog(this);
		appDialog.createConfirmDialog(this, str, new AppDialog.OnConfirmButtonDialogListener() {

			@Override
			public void onRightButtonClick() {
				// Only the right button leads to recharging and closes this dialog; the left
				// button leaves it open.
				Intent mIntent = new Intent(PredictDialogActivity.this, PredictRechargingActivity.class);
				PredictDialogActivity.this.startActivity(mIntent);
				PredictDialogActivity.this.finish();
			}

			@Override
			public void onLeftButtonClick() {
			}
		});
		appDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_close:// Close the dialog
			finish();
			break;
		case R.id.img_reduce:// Points reduce
			// Example: at 200 a press sets 100 and greys the button but keeps it clickable; the
			// next press computes 0 and only disables it, so the stake never drops below 100.
			long reducedStake = getTvPoints();
			reducedStake -= 100;
			if (reducedStake <= 0) {
				img_reduce.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_disable));
				img_reduce.setClickable(false);
			} else {
				setTvPoints(reducedStake);

				if (reducedStake == 100) {
					img_reduce.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_disable));
				} else {
					img_reduce.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_predict_stake));
				}
				img_reduce.setClickable(true);
				img_add.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_predict_stake));
				img_add.setClickable(true);
			}
			break;
		case R.id.img_add:// Points add
			// Example with maxPoints 1000: 900 becomes 1000 and disables add, and 1000 goes
			// nowhere. With maxPoints 950 the stake stops at 900, because 1000 fits neither
			// branch.
			long raisedStake = getTvPoints();
			raisedStake += 100;
			if (raisedStake < maxPoints) {
				setTvPoints(raisedStake);
				img_reduce.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_predict_stake));
				img_add.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_predict_stake));
				img_add.setClickable(true);
				img_reduce.setClickable(true);
			} else if (raisedStake == maxPoints) {
				setTvPoints(raisedStake);
				img_reduce.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_predict_stake));
				img_add.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_disable));
				img_add.setClickable(false);
				img_reduce.setClickable(true);
			}
			break;
		case R.id.btn_max:// Points max
			// Rounds the balance down to hundreds and caps it at maxPoints. For example, 1234
			// becomes 1200, or 1000 if maxPoints is 1000. Button states are not updated here.
			long points = myPoints / 100;
			points = points * 100;
			if (points > maxPoints) {
				setTvPoints(maxPoints);
			} else {
				setTvPoints(points);
			}
			break;
		case R.id.btn_pre_next:
			preBet();
			break;
		case R.id.btn_comfirm:
			// After the countdown expires, Confirm refreshes the odds instead of placing the bet.
			if (IS_GET_NEW_ODDS) {
				// confirm click and Odds are new

				tv_surebet_notice.setVisibility(View.GONE);
				preBet();
			} else {
				// afid is filled in by preBet, which always runs before the sure-bet panel can
				// appear.
				sureBet(afid, actionId, itemId);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		if (code == 0) {
			switch (flag) {
			case 183:// prepare bet
				dismissDialog();
				// A missing result or betInfo leaves the dialog on its current panel with no
				// message.
				if (result != null) {
					AfLottery mAfLottery = (AfLottery) result;
					AfLottery.BetInfo mBetInfo = mAfLottery.betInfo;
					if (mBetInfo != null) {
						String afid = mBetInfo.afid;
						String actionId = mBetInfo.actionId;
						String itemId = mBetInfo.itemId;
						long points = mBetInfo.points;
						String odds = mBetInfo.odds;
						changeToSureBetUi(afid, actionId, itemId, points, odds);
					}
				}
				break;
			case 184:// sure bet
				dismissDialog();
				if (result != null) {
					AfLottery mAfLottery = (AfLottery) result;
					AfLottery.BetInfo mBetInfo = mAfLottery.betInfo;
					if (mBetInfo != null) {
						// update my points
						PalmchatApp.getApplication().setMyPoints(mBetInfo.points);
						ToastManager.getInstance().show(this, R.string.success);
						// Returns the launching intent unchanged under result code 2.
						setResult(SURE_BET_SUCCESS, getIntent());
						finish();
					}
				}
				break;
			default:
				break;
			}
		} else {
			// Known codes end the flow through showOKDialog, except -8011 on prepare, which offers
			// recharging. Other codes go to the shared toast helper.
			dismissDialog();
			if (flag == 184) {
				if (code == -8010) {
					showOKDialog(R.string.predict_time_out);
				} else if (code == -8012) {
					showOKDialog(R.string.predict_game_end);
				} else {
					Consts.getInstance().showToast(this, code, flag, http_code);
				}
			} else if (flag == 183) {
				if (code == -8011) {
					showConfirmDialog(getResources().getString(R.string.predict_points_not_enough));
				} else if (code == -8012) {
					showOKDialog(R.string.predict_game_end);
				} else if (code == -8016) {
					showOKDialog(R.string.predict_submitted_often);
				} else {
					Consts.getInstance().showToast(this, code, flag, http_code);
				}
			} else {
				Consts.getInstance().showToast(this, code, flag, http_code);
			}
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}

	private void timerEnd() {
		tv_surebet_time_notice.setVisibility(View.GONE);
		btn_comfirm.setText(getResources().getString(R.string.replace));
		IS_GET_NEW_ODDS = true;
		tv_surebet_notice.setVisibility(View.VISIBLE);
	}

	/**
	 * Show or hide the pre-bet hint
	 * 
	 * @param visible
	 * @param strId
	 */
	private void setTvPointLimitVisible(boolean visible, int strId) {
		// Only the two listed string ids are handled; any other id with visible true changes
		// nothing.
		if (visible) {
			switch (strId) {
			case R.string.predict_points_limit:
				String str = getString(strId);
				// The "XXX" placeholder in the string is replaced with maxPoints.
				str = str.replace("XXX", "" + maxPoints);
				tv_prebet_notice.setText(str);
				tv_prebet_notice.setVisibility(View.VISIBLE);
				break;
			case R.string.predict_points_not_enough:
				tv_prebet_notice.setText(getResources().getString(strId));
				tv_prebet_notice.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			tv_prebet_notice.setVisibility(View.GONE);
		}
	}

	Runnable mRnnable = new Runnable() {

		@Override
		public void run() {
			if (key_back) {
				handler.removeCallbacks(this);
			} else {

				// From 30, the ticks show 30 down to 1 once per second. On the tick that shows 1
				// the count reaches 0, is reset to 30, and timerEnd hides the countdown at once.
				setSurebetTimeNotice(verifi_time);
				verifi_time--;
				if (verifi_time > 0) {
					handler.postDelayed(this, 1000);
				} else {
					verifi_time = 30;
					timerEnd();
				}

			}

		}
	};

	/**
	 * Show the sure-bet countdown
	 * 
	 * @param time
	 */
	private void setSurebetTimeNotice(int time) {
		String str = getString(R.string.surebet_time_notice);
		str = str.replace("XXX", "" + time);

		tv_surebet_time_notice.setVisibility(View.VISIBLE);
		tv_surebet_time_notice.setText(str);
		tv_surebet_notice.setVisibility(View.GONE);
	}

	private void setwinPoints(long points) {
		// The integer format rounds half-even, so 1.335 × 100 = 133.5 shows as "134", with US
		// grouping such as "2,345". The sure-bet panel truncates the same product to 133.
		BigDecimal b1 = new BigDecimal(old_odds);
		BigDecimal b2 = new BigDecimal(points);
		Double value = b1.multiply(b2).doubleValue();

		NumberFormat numFormat = NumberFormat.getIntegerInstance(Locale.US);
		String amount = numFormat.format(value);
		tv_pre_potential_win_value.setText(amount);
	}

	/**
	 * Points currently staked on the pre-bet page
	 * 
	 * @return
	 */
	private long getTvPoints() {
		// Reads the stake back from its label; empty text gives 0.
		long lPoints = 0;
		String points = tv_stake_value.getText().toString().trim();
		if (!CommonUtils.isEmpty(points)) {
			lPoints = Long.parseLong(points);
		}
		return lPoints;
	}

	/**
	 * Set the staked points and update the potential win
	 * 
	 * @param points
	 */
	private void setTvPoints(long points) {
		tv_stake_value.setText("" + points);
		// Keeps the potential-win label in step with every stake change.
		setwinPoints(points);
	}
}
