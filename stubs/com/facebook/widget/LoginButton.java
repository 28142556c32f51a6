// Stand-in for the Facebook Android SDK (com.facebook.widget.LoginButton): a tap signs in (which fails here, with a
// message), then calls the listener set on the button.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.Session;

public class LoginButton extends Button {
	public static final String SIGN_IN_FAILED = "Facebook sign-in failed";

	private OnClickListener listener;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (!session.isOpened() && getContext() instanceof Activity) {
					session.openForRead(new Session.OpenRequest((Activity) getContext()));
					Toast.makeText(getContext().getApplicationContext(), SIGN_IN_FAILED, Toast.LENGTH_SHORT).show();
				}
				if (listener != null) listener.onClick(v);
			}
		});
	}

	/** The listener runs after the button's own sign-in step. */
	@Override
	public void setOnClickListener(OnClickListener l) {
		listener = l;
	}
}
