/*
 * Builds one guide page showing a background, a picture and a text image, and animates the picture
 * and then the text in from a side chosen by the page index. The five values come in through
 * newInstance and are stored both in fields and in the argument bundle, and onCreate reloads them
 * from that bundle. The host calls startAnim when the page is selected and resetAnim to hide it
 * again; both need the views built by onCreateView.
 */
package com.telnovel.palmchatforpad.ui.activity.guide;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.telnovel.palmchatforpad.R;

/**
 * One guide page. Its values are kept in the arguments set by newInstance.
 */
public class GuideFragment extends Fragment
{

	/**
	 * Bundle keys for the page values; each one written in newInstance must be read back with the
	 * same key in onCreate.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
	private static final String KEY_ISLASTPIC = "TestFragment:IsLastPic";
	private static final String KEY_IMG = "TestFragment:Img";
	private static final String KEY_TV = "TestFragment:Tv";
	private static final String KEY_POSITION = "TestFragment:Position";
	private boolean mIsLastPic;
	private int mContent;
	private int mImg;
	private int mTv;
	private int position;

	ImageView img;
	ImageView tv;
	ProgressBar mDirection;
	/**
	 * Bound to the looper of the thread that constructs the fragment, so posted work runs on that
	 * thread.
	 */
	Handler mHandler = new Handler();

	public static GuideFragment newInstance(int content, int img, int tv,
		boolean isLastPic, int position)
	{
		GuideFragment fragment = new GuideFragment();
		fragment.mContent = content;
		fragment.mImg = img;
		fragment.mTv = tv;
		fragment.mIsLastPic = isLastPic;
		fragment.position = position;
		Bundle args = new Bundle();
		args.putInt(KEY_CONTENT, content);
		args.putInt(KEY_IMG, img);
		args.putInt(KEY_TV, tv);
		args.putBoolean(KEY_ISLASTPIC, isLastPic);
		args.putInt(KEY_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Reading the arguments here restores the values when the framework recreates the fragment
		// through its no-argument constructor, which leaves the fields at their defaults.
		Bundle args = getArguments();
		if (args != null)
		{
			mContent = args.getInt(KEY_CONTENT);
			mImg = args.getInt(KEY_IMG);
			mTv = args.getInt(KEY_TV);
			mIsLastPic = args.getBoolean(KEY_ISLASTPIC);
			position = args.getInt(KEY_POSITION);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_layout, container, false);
		ImageView iv = (ImageView) root.findViewById(R.id.iv);
		img = (ImageView) root.findViewById(R.id.img);
		tv = (ImageView) root.findViewById(R.id.tv);
		mDirection = (ProgressBar) root.findViewById(R.id.direction);
		iv.setBackgroundResource(mContent);
		img.setImageResource(mImg);
		tv.setImageResource(mTv);
		// Picture and text stay hidden until startAnim makes them visible.
		img.setVisibility(View.GONE);
		tv.setVisibility(View.GONE);
		Button btn = (Button) root.findViewById(R.id.btn);
		// The button is hidden on every page; the arrow is hidden only on the last page.
		if (mIsLastPic)
		{
			mDirection.setVisibility(View.GONE);
			btn.setVisibility(View.GONE);
		}
		else
		{
			btn.setVisibility(View.GONE);
		}
		// Page 0 starts its own animation as its view is built, since it is shown first without a
		// swipe.
		if (position == 0)
		{
			startAnim();
		}
		return root;
	}

	/**
	 * Returns the page to its pre-animation state; throws if called before onCreateView, while img
	 * and tv are still null.
	 */
	public void resetAnim()
	{
		img.setVisibility(View.GONE);
		tv.setVisibility(View.GONE);
		img.clearAnimation();
		tv.clearAnimation();
	}

	public void startAnim()
	{
		// Posting defers the work to a later pass of the handler's loop, so it runs after any
		// reset the caller does in the same call.
		mHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				// Skips the animation if the fragment is no longer attached, since loadAnimation
				// needs a context.
				if (getActivity() != null)
				{
					img.setVisibility(View.VISIBLE);
					Animation imgAnim;
					Animation tvAnimation;
					// Even pages animate with R.anim.left and odd ones with R.anim.right; page 3,
					// for example, uses right.
					if (position % 2 == 0)
					{
						imgAnim = AnimationUtils.loadAnimation(getActivity(),
							R.anim.left);
						tvAnimation = AnimationUtils.loadAnimation(
							getActivity(), R.anim.left);
					}
					else
					{
						imgAnim = AnimationUtils.loadAnimation(getActivity(),
							R.anim.right);
						tvAnimation = AnimationUtils.loadAnimation(
							getActivity(), R.anim.right);
					}

					final Animation tvAnim = tvAnimation;
					// the text image starts animating once the picture has finished
					imgAnim.setAnimationListener(new Animation.AnimationListener()
					{

						@Override
						public void onAnimationStart(Animation animation)
						{
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							// The text image becomes visible only here, after the picture's
							// animation ends.
							tv.setVisibility(View.VISIBLE);
							if (tvAnim != null)
							{
								tvAnim.setFillAfter(true);
								tv.startAnimation(tvAnim);
							}
						}
					});
					// Keeps the picture in its end state after the animation instead of snapping
					// back.
					imgAnim.setFillAfter(true);
					img.startAnimation(imgAnim);
				}
			}
		});
	}
}
