// Stand-in for Google sign-in's GoogleSignInAccount: the local player's account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private final String displayName;

	GoogleSignInAccount(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
