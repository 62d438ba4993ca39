// Stand-in for Google sign-in's GoogleSignInClient: silent sign-in succeeds only once signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Imitates the sign-in client: silent sign-in returns only the stored account without contacting
 * any server, and sign-in supplies the fixed name Player.
 */
public class GoogleSignInClient {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
	private final Context context;

	GoogleSignInClient(Context context) {
		this.context = context;
	}

	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
		return account != null ? Tasks.forResult(account) : Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "sign in required")));
	}

	public Intent getSignInIntent() {
		return new Intent(ACTION_SIGN_IN).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Player");
	}

	public Task<Void> signOut() {
		GoogleSignIn.prefs(context).edit().remove("displayName").apply();
		return Tasks.forResult(null);
	}
}
