// Stand-in for Google sign-in's GoogleSignIn: a local player, signed in once the sign-in intent's
// result (an intent carrying EXTRA_DISPLAY_NAME, e.g. the sign-in intent itself) is read back.
// The account is kept in the app's own preferences.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
	public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.DISPLAY_NAME";
	private static final String PREFS = "com.google.android.gms.signin";
	private static Context app;

	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
		app = context.getApplicationContext();
		return new GoogleSignInClient(app);
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		String name = prefs(context).getString("displayName", null);
		return name == null ? null : new GoogleSignInAccount(name);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String name = data == null ? null : data.getStringExtra(EXTRA_DISPLAY_NAME);
		if (name == null) return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "sign-in cancelled")));
		if (app != null) prefs(app).edit().putString("displayName", name).apply();
		return Tasks.forResult(new GoogleSignInAccount(name));
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
