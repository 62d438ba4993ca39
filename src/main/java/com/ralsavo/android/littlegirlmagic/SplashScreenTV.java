/*
 * Shows the splash layout, then a background thread at once finishes this activity and opens Main,
 * without the ad initialization that the other splash screen performs.
 */
package com.ralsavo.android.littlegirlmagic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashScreenTV extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.splash);
		
		Thread splashThread = new Thread() {

			@Override
			public void run() {
					SplashScreenTV.this.finish();
					Intent mainIntent = new Intent();
					mainIntent.setClassName(getPackageName(), getPackageName() + ".Main");
					SplashScreenTV.this.startActivity(mainIntent);
			}
		};
		splashThread.start();
	}
}
