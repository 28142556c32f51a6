/*
 * Offers two buttons. Sign-up starts RegistrationActivity with the REG action and this class's
 * name as KEY_FROM. Login starts LoginActivity. Either way this screen finishes, so the back
 * button does not return to it.
 */
package com.telnovel.palmchatforpad.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.register.RegistrationActivity;

/**
 * Chooses between signing up and logging in.
 */
public class SignUpOrLoginActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up_or_login);
		findViewById(R.id.signup).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signup: {
			Intent intent = new Intent(this, RegistrationActivity.class);
			intent.putExtra(JsonConstant.KEY_ACTION, RegistrationActivity.REG);
			intent.putExtra(JsonConstant.KEY_FROM, SignUpOrLoginActivity.class.getName());
			startActivity(intent);
			finish();
			break;
		}
		case R.id.login:
			// No extras are passed, so LoginActivity starts in Palm ID mode.
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}
