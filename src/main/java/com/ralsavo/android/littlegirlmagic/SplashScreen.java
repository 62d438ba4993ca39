/*
 * Shows the splash layout while a background thread initializes mobile ads, then finishes itself
 * and opens Main.
 */
package com.ralsavo.android.littlegirlmagic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashScreen extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.splash);

		// Ad setup runs off the UI thread, so the splash layout can draw while it waits.
		Thread splashThread = new Thread() {

			@Override
			public void run() {

				try {
					MyApp.initializeMobileAds();
				} catch (Exception e) {
					// the main screen opens even if the ads fail to initialize
				} finally {
					SplashScreen.this.finish();
					Intent mainIntent = new Intent();
					mainIntent.setClassName(getPackageName(), getPackageName() + ".Main");
					SplashScreen.this.startActivity(mainIntent);
				}
			}
		};
		splashThread.start();

	}
}
