/*
 * Shows a full-screen, vertically paged introduction of five pages, then sends the user to
 * registration or login. Each page is a GuideFragment built from the same index of three drawable
 * arrays. The arrow control and the pager share pagePosition: onPageSelected writes it, and the
 * arrow click reads it to advance one page. On each selection every page is reset and the chosen
 * page is told to animate. On create it may offer a home-screen shortcut, guarded by a stored
 * flag, and analytics calls follow the resume, pause and destroy callbacks.
 */
package com.telnovel.palmchatforpad.ui.activity.guide;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.logic.ReadyConfigXML;
import com.telnovel.palmchatforpad.ui.activity.login.LoginActivity;
import com.telnovel.palmchatforpad.ui.activity.login.SignUpOrLoginActivity;
import com.telnovel.palmchatforpad.ui.activity.register.RegistrationActivity;
import com.telnovel.palmchatforpad.ui.customview.AppDialog;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GuideActivity extends FragmentActivity implements View.OnClickListener, DialogInterface.OnClickListener
{

	/**
	 * CONTENT, IMG and TV are read in parallel by page index, and CONTENT.length sets the page
	 * count, so the three arrays must stay the same length or onCreate fails on IMG[i] or TV[i].
	 */
	private static final int[] CONTENT = new int[] { R.drawable.guide_bg_01,
		R.drawable.guide_bg_02, R.drawable.guide_bg_03,
		R.drawable.guide_bg_04, R.drawable.guide_bg_05 };
	private static final int[] IMG = new int[] { R.drawable.guide_pic_01,
		R.drawable.guide_pic_02, R.drawable.guide_pic_03,
		R.drawable.guide_pic_04, R.drawable.guide_pic_05 };
	private static final int[] TV = new int[] { R.drawable.guide_txt_01,
		R.drawable.guide_txt_02, R.drawable.guide_txt_03,
		R.drawable.guide_txt_04, R.drawable.guide_txt_05 };
	private DirectionalViewPager mDirectionalViewPager;
	private ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
	private GuideFragmentAdapter mAdapter;
	/**
	 * Index of the page on screen, kept in step by onPageSelected and advanced by the arrow click.
	 */
	private int pagePosition = 0;
	TextView mSignUp;
	TextView mLogin;
	ProgressBar mDirection;
	protected PalmchatApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (PalmchatApp) getApplication();
		// Must run before setContentView, since window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.guide);
		mDirectionalViewPager = (DirectionalViewPager) findViewById(R.id.pager);
		for (int i = 0; i < CONTENT.length; i++)
		{
			// Only the last page is flagged, so only its fragment hides its own arrow; with five
			// pages, only i == 4 passes true.
			Fragment mFragment = GuideFragment.newInstance(CONTENT[i], IMG[i],
				TV[i], i == CONTENT.length - 1, i);
			this.fragmentsList.add(mFragment);
		}
		mDirection = (ProgressBar) findViewById(R.id.direction);
		mAdapter = new GuideFragmentAdapter(getSupportFragmentManager(),
			fragmentsList);

		mDirectionalViewPager.setAdapter(mAdapter);
		// vertical paging
		mDirectionalViewPager.setOrientation(DirectionalViewPager.VERTICAL);
		mDirection.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Stops at the last index; on page 3 a click selects page 4, whose selection then
				// hides this arrow.
				if (pagePosition != CONTENT.length - 1)
				{
					mDirectionalViewPager.setCurrentItem(++pagePosition);
				}
			}
		});
		// The limit of six exceeds the four pages beside any one of the five, so the pager may
		// keep every page built.
		mDirectionalViewPager.setOffscreenPageLimit(6);
		mDirectionalViewPager
			.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{

				@Override
				public void onPageSelected(int position)
				{
					pagePosition = position;
					if (position == (CONTENT.length - 1))
					{
						mDirection.setVisibility(View.GONE);
					}
					else
					{
						mDirection.setVisibility(View.VISIBLE);
					}
					((GuideFragment) mAdapter.getItem(position)).startAnim();

					for (int i = 0; i < mAdapter.getCount(); i++)
					{
						// resetAnim touches the fragment's views, which are null for a page whose
						// view has not been built, so such failures are skipped to let the loop
						// reach every page.
						try
						{
							((GuideFragment) mAdapter.getItem(i)).resetAnim();
						}
						catch (Exception e)
						{
						}
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels)
				{
				}

				@Override
				public void onPageScrollStateChanged(int state)
				{
				}
			});
		mSignUp = (TextView) findViewById(R.id.signup);
		mLogin = (TextView) findViewById(R.id.login);
		mSignUp.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		// Offers the shortcut prompt once the pages and buttons are set up.
		dialog();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("GuideActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Runs on each destroy, including after finish() from either button, recording the guide
		// entry locally and as an analytics event.
		new ReadyConfigXML().saveNoLoginReadyInt("entry_guide");
		MobclickAgent.onEvent(this, "entry_guide");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("GuideActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.signup:
				// Clearing the first-time flag before leaving marks the guide as seen; finish()
				// then removes the guide so back does not return to it.
				SharePreferenceUtils.getInstance(this)
					.setIsFirstTimeEnter(false);
				Intent intent = new Intent(this, RegistrationActivity.class);
				// Passes action "1" and the SignUpOrLoginActivity class name as the origin extras.
				intent.putExtra(JsonConstant.KEY_ACTION, "1");
				intent.putExtra(JsonConstant.KEY_FROM,
					SignUpOrLoginActivity.class.getName());
				startActivity(intent);
				finish();
				break;
			case R.id.login:
				SharePreferenceUtils.getInstance(this)
					.setIsFirstTimeEnter(false);
				startActivity(new Intent(this, LoginActivity.class));
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Returns the stored shortcut flag and, when it reads false, sets it to true, so the first
	 * call returns false and later calls return true while the stored flag holds.
	 */
	public boolean hasShortcut()
	{
		boolean ret = SharePreferenceUtils.getInstance(this)
			.getShortCutFlag();
		if (!ret)
		{
			SharePreferenceUtils.getInstance(this).setShortCutFlag(true);
		}
		return ret;
	}

	public void addShortCut()
	{
		// Builds the launcher's install-shortcut broadcast; "duplicate" false asks the launcher
		// not to add a second shortcut of the same name.
		Intent shortcut = new Intent(
			"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
			getString(R.string.app_name));
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
			GuideActivity.this, R.drawable.app_icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// The shortcut opens, with ACTION_MAIN, the activity class of the object that
		// app.getLaunchActivityPtr() returns.
		Intent intent = new Intent(app.getLaunchActivityPtr(),
			app.getLaunchActivityPtr().getClass());
		intent.setAction(Intent.ACTION_MAIN);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(shortcut);
	}

	private void delShortcut()
	{
		Intent shortcut = new Intent(
			"com.android.launcher.action.UNINSTALL_SHORTCUT");
		// the name of shortcut
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
			getString(R.string.app_name));
		// the package name and class name of shortcut
		String appClass = this.getPackageName() + "."
			+ this.getLocalClassName();
		ComponentName comp = new ComponentName(this.getPackageName(), appClass);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(
			Intent.ACTION_MAIN).setComponent(comp));
		// send broadcast
		this.sendBroadcast(shortcut);
	}

	protected void dialog()
	{
		// The prompt appears only when hasShortcut() returns false; the right button adds the
		// shortcut and the left does nothing.
		if (!hasShortcut())
		{
			AppDialog appDialog = new AppDialog(this);
			String msg = getResources()
				.getString(R.string.shortcut_content);
			appDialog.createConfirmDialog(this, msg,
				new AppDialog.OnConfirmButtonDialogListener()
				{

					@Override
					public void onRightButtonClick()
					{
						addShortCut();
					}

					@Override
					public void onLeftButtonClick()
					{

					}
				});
			appDialog.show();
		}
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which)
	{
		// Dialogs that use this activity as their listener add the shortcut on the positive button
		// only.
		if (DialogInterface.BUTTON_POSITIVE == which)
		{
			addShortCut();
		}
	}

}
