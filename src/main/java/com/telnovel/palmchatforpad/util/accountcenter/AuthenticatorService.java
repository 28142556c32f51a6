/*
 * Connects the system account manager to an authenticator for the app's account type. onCreate
 * builds the one authenticator before any bind, and onBind hands out its binder, so every client
 * talks to the same object. Only addAccount leads somewhere: it answers with an intent for
 * SleepyAccountAuthenticatorActivity that carries the manager's response. The other requests throw
 * UnsupportedOperationException, return null or answer false.
 */
package com.telnovel.palmchatforpad.util.accountcenter;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The account authenticator for the app's account type. Adding an account opens
 * SleepyAccountAuthenticatorActivity, which stores the signed-in user; nothing else is offered.
 */
public class AuthenticatorService extends Service {

	private Authenticator authenticator;

	@Override
	public void onCreate() {
		super.onCreate();
		// Built here because the service lifecycle runs onCreate before onBind; onBind
		// dereferences this field without a null check.
		authenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}

	private static class Authenticator extends AbstractAccountAuthenticator {
		private final Context context;

		Authenticator(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
				String[] requiredFeatures, Bundle options) {
			Intent intent = new Intent(context, SleepyAccountAuthenticatorActivity.class);
			// The response travels inside the intent so the started screen can answer the
			// AccountManager caller that is waiting on it.
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			Bundle bundle = new Bundle();
			// Returning KEY_INTENT instead of account details tells AccountManager to start that
			// screen; no account is added by this method itself.
			bundle.putParcelable(AccountManager.KEY_INTENT, intent);
			return bundle;
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
			return null;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getAuthTokenLabel(String authTokenType) {
			return null;
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
			Bundle result = new Bundle();
			// Reports false for any features array, even an empty one, so no account is ever said
			// to have a feature.
			result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
			return result;
		}
	}
}
