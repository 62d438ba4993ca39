/*
 * Lets the player choose a costume for the stored girl, whose outfit is kept as the last digit of
 * the GIRL_ID preference. onCreate builds the list, whose header holds a status label and a menu
 * button, and adds a banner ad when the device is not a TV and IAP_USER is not "1". Each onResume
 * calls loadUser, which reads the preferences, fills the list with the costume array and wires the
 * row listeners. A row click reaches changeClothes, which rereads the preferences, rewrites the
 * last digit of GIRL_ID, saves it, and starts a backup thread and a sound thread. It then returns
 * to Main after a one-second delay. The options menu opens other screens by class name.
 */
package com.ralsavo.android.littlegirlmagic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebViewDatabase;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralsavo.android.littlegirlmagic.entities.Option;

public class Clothes extends Activity implements MediaPlayer.OnCompletionListener {
	/**
	 * Player for the most recent sound; playSounds creates it on a sound thread, and onStop,
	 * onPause and onCompletion release it.
	 */
	MediaPlayer mp;
	String currentGirlName = "";
	/**
	 * Filled by loadUser and loadFreshPrefs from the stored string preferences.
	 */
	int currentScore = 0;
	int currentGirlId = 0;

	private String TAG = "LGM - Clothes";

	private ListView lvCostumes;
	private AdView admobAdView;
	private TextView lblStatus;
	private ViewGroup adViewContainer;

	private View.OnClickListener ButtonMenuClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			openOptionsMenu();
		}
	};


	/**
	 * Closes this screen and starts Main by a class name built from the package; goToMain posts it
	 * after 1000 ms, so the toast and the success sound begin while this screen is still showing.
	 */
	private Runnable goToMainRunnable = new Runnable() { 
		@Override
		public void run() { 
			// launch intent
			finish();
			Intent myIntent = new Intent();
			myIntent.setClassName(getPackageName(), getPackageName() + ".Main");
			startActivity(myIntent);
		}
	};	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		this.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clothes);

		lvCostumes = findViewById(R.id.lvCostumes);
		// Inflated against the list for its layout params but not attached here; at 77 it is added
		// as a non-selectable header, so it takes list position 0 and shifts every costume row
		// down by one.
		View header = getLayoutInflater().inflate(R.layout.header, lvCostumes, false);
		lblStatus = header.findViewById(R.id.lblStatus);

		Button btnMenu = header.findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(ButtonMenuClickListener);
		btnMenu.setFocusable(true);
		btnMenu.requestFocus();

		lvCostumes.addHeaderView(header, null, false);
		lvCostumes.setItemsCanFocus(true);

		// Load constants
		MyApp.loadConstants();

		try {
			// Ads are skipped on TV and for users whose IAP_USER preference is "1"; a missing
			// value defaults to "0", so the ad is shown.
			if(!MyApp.isTV()) {
				SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
				if (!settings.getString("IAP_USER", "0").equals("1")) {
					// 1 Initialize new adview
					this.admobAdView = new AdView(this);
					this.admobAdView.setAdUnitId(MyApp.getConstants().ADMOB_AD_UNIT_ID);
					this.admobAdView.setAdSize(AdSize.SMART_BANNER);

					// 2 set container to view id in layout
					this.adViewContainer = findViewById(R.id.adView);

					WebViewDatabase instance = WebViewDatabase.getInstance(this);

					// The ad is only attached and loaded when a WebViewDatabase instance is
					// available.
					if (instance != null) {
						try {
							this.adViewContainer.addView(this.admobAdView);

							// load the ad
							this.admobAdView.loadAd(new AdRequest.Builder().build());
						} catch (Exception ex) {
							// A failure here is only logged; the screen works without the banner.
							Log.e(TAG, "##1" + ex.getMessage());
						}
					}
				}
			}
		} catch (Exception e){
			Log.e(TAG, "*** " + e.getMessage());
		}
	}

	@Override
	protected void onStop(){
		// release the media player
		if (mp != null)
			mp.release();

		super.onStop();
	}

	@Override
	protected void onPause(){
		try {
			// release the media player
			if (mp != null)
				mp.release();

			if (this.admobAdView != null) this.admobAdView.pause();
		} catch (Exception e){
		}
		super.onPause();
	}

	@Override
	protected void onResume(){
		super.onResume();
		loadUser();
		if (this.admobAdView != null) this.admobAdView.resume();
	}

	@Override
	public void openOptionsMenu() {
		Configuration config = getResources().getConfiguration();
		// On screens larger than SCREENLAYOUT_SIZE_LARGE, the shared resource configuration
		// temporarily reports LARGE while the menu opens, and the real value is put back right
		// after.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				> Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}


	/**
	 * GIRL_ID "0" means no girl, and then nothing is drawn. A missing or "0" SCORE is read as 0. A
	 * non-numeric value makes parseInt throw.
	 */
	private void loadUser() {
		SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		if (!settings.contains("GIRL_ID")) {
			lblStatus.setText(getString(R.string.nogirl));
			Toast.makeText(this, getString(R.string.nogirl), Toast.LENGTH_SHORT).show();
		} else {
			String strGirlId = settings.getString("GIRL_ID","0");
			String strScore = settings.getString("SCORE","0");

			if (!strGirlId.equals("0")) {
				currentGirlId = Integer.parseInt(strGirlId);
				
				// The last digit of the id is the current outfit, e.g. GIRL_ID 1234 gives 4; it
				// goes to the adapter with the costume list.
				int outfitKey = currentGirlId % 10; 
				
				currentScore = 0;
				if (!strScore.equals("0")) {
					currentScore = Integer.parseInt(strScore);
				}

				lblStatus.setText(String.format(getString(R.string.currentscorexpoints), currentScore));

				OptionListAdapter clothesAdapter = new OptionListAdapter(MyApp.getConstants().getCostumeList(), outfitKey);
				lvCostumes.setAdapter(clothesAdapter);

				lvCostumes.setOnItemClickListener(new AdapterView.OnItemClickListener () {
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						// Position 0 is the header, so position 1 maps to costume index 0.
						if (pos > 0) changeClothes(pos - 1);
					}
				});

				lvCostumes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						// Hides the highlight while the header is selected and shows the green one
						// on costume rows.
						if (pos == 0) lvCostumes.setSelector(R.color.transparent); else lvCostumes.setSelector(R.color.greentrans);
					}
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				lvCostumes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

				// Apply a highlight selector to the ListView
				lvCostumes.setSelector(R.color.greentrans);

				lvCostumes.setDrawSelectorOnTop(true);
			}
		}
	}
	
	
	/**
	 * Runs on a thread started by playSoundsAsync; any CONF_SOUNDS value except "OFF" (missing
	 * means "ON") plays the sound, and any error is only logged.
	 */
	private void playSounds(int resid) {
		try {
			// Get Settings

			SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			String confSounds = settings.getString("CONF_SOUNDS", "ON");

			if(!confSounds.equals("OFF")) {
				mp = MediaPlayer.create(getBaseContext(), resid);
				mp.setOnCompletionListener(this);
				mp.start();
			}
		} catch (Exception ex) {
			Log.e(TAG, "Exception playing sounds", ex);
		}
	}


	/**
	 * Same parsing as loadUser but without touching views, so changeClothes works from the latest
	 * saved id; when GIRL_ID is missing or "0" the fields keep their old values.
	 */
	private void loadFreshPrefs(){
		SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);

		String strGirlId = settings.getString("GIRL_ID","0");
		String strScore = settings.getString("SCORE","0");

		if (!strGirlId.equals("0")) {
			currentGirlId = Integer.parseInt(strGirlId);
			currentScore = 0;
			if (!strScore.equals("0")) {
				currentScore = Integer.parseInt(strScore);
			}
		}
	}


	/**
	 * clothesPos is a zero-based index into the same costume array the adapter was built from.
	 */
	private void changeClothes(int clothesPos) {

		// First load fresh prefs
		loadFreshPrefs();

		Option selectedClothes = MyApp.getConstants().getCostumeList()[clothesPos];
		int selectedCostumeId = selectedClothes.getId();

		// With GIRL_ID 1234 and costume id 7, the result is 1237.
		int girlIdBase = currentGirlId / 10;
		// Costume ids are 1 to 8 (getCostumeList), so the id fills the last digit and the girl's
		// tens stay as they were.
		int updatedGirlId = girlIdBase * 10 + selectedCostumeId;
		
		Log.w(TAG, "********** changeClothes, updatedGirlId=" + updatedGirlId + " **********");

		// Save to prefs
		SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Only GIRL_ID changes; SCORE is left as it was, so a costume change costs nothing.
		editor.putString("GIRL_ID", Integer.toString(updatedGirlId));

		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// the backup thread started next already sees the new id.
		editor.apply();

		backupDataAsync();
		playSoundsAsync(R.raw.generic_success2);

		Toast.makeText(this, selectedClothes.getName(), Toast.LENGTH_SHORT).show();

		// Back to Main
		goToMain();
	}

	/**
	 * Frees the player whose sound has finished; the parameter shadows the mp field.
	 */
	public void onCompletion(MediaPlayer mp) {
		if (mp != null) {
			mp.reset();
			mp.release();
		}
	}

	/**
	 * Runs Utils.backupData with this activity on a background thread started by backupDataAsync.
	 */
	private class BackupInitializer implements Runnable {
		public void run() { 
			Utils utils = new Utils(); 
			utils.backupData(Clothes.this);
		}  
	}



	/**
	 * Carries one raw resource id to playSounds on its own thread.
	 */
	private class SoundPlayer implements Runnable{
		private int playingResId;

		public SoundPlayer(int resId){
			playingResId = resId;
		}

		public void run() {
			playSounds(playingResId);
		}
	}	

	private void backupDataAsync() {
		BackupInitializer backupInitializer = new BackupInitializer();    	

		Thread backupThread = new Thread(backupInitializer);
		backupThread.start();
	}

	private void goToMain(){
		// A Handler made with no arguments uses the calling thread's looper; changeClothes is
		// reached from a list click, so this is the main thread, where starting an activity is
		// allowed.
		Handler handler = new Handler();                   

		// with delay
		handler.postDelayed(goToMainRunnable, 1000);   
	}

	private void playSoundsAsync(int resId){
		SoundPlayer soundPlayer = new SoundPlayer(resId);
		Thread soundThread = new Thread(soundPlayer);
		soundThread.start();
	}	

	/** Inflate the options menu for the current platform. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();

		// TV devices get their own menu layout.
		if(!MyApp.isTV()) {
			menuInflater.inflate(R.menu.full, menu);
		} else {
			menuInflater.inflate(R.menu.full_tv, menu);
		}

		return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		// Marks the menu for rebuilding, so onCreateOptionsMenu runs again the next time it opens.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String appPackagename = getPackageName();
		Intent i = new Intent();

		int itemId = item.getItemId();

		// Home clears the stack down to Main in a new task; the other items start their activity
		// on top, including another Clothes for R.id.clothes.
		if (itemId == android.R.id.home) {
			i.setClassName(appPackagename, appPackagename + ".Main");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			return true;
		} else if (itemId == R.id.main) {
			i.setClassName(appPackagename, appPackagename + ".Main");
			startActivity(i);
			return true;
		} else if (itemId == R.id.careactions) {
			i.setClassName(appPackagename, appPackagename + ".CareActions");
			startActivity(i);
			return true;
		} else if (itemId == R.id.room) {
			i.setClassName(appPackagename, appPackagename + ".Room");
			startActivity(i);
			return true;
		} else if (itemId == R.id.kitchen) {
			i.setClassName(appPackagename, appPackagename + ".Kitchen");
			startActivity(i);
			return true;
		} else if (itemId == R.id.bath) {
			i.setClassName(appPackagename, appPackagename + ".Bath");
			startActivity(i);
			return true;
		} else if (itemId == R.id.match3) {
			// The match-three and solitaire screens take full class names from the constants
			// instead of the package prefix.
			i.setClassName(appPackagename, MyApp.getConstants().EGG_MATCH_ACTIVITY_NAME);
			startActivity(i);
			return true;
		} else if (itemId == R.id.solitaire) {
			i.setClassName(appPackagename, MyApp.getConstants().FREE_CELL_ACTIVITY_NAME);
			startActivity(i);
			return true;
		} else if (itemId == R.id.familyroom) {
			i.setClassName(appPackagename, appPackagename + ".Familyroom");
			startActivity(i);
			return true;
		} else if (itemId == R.id.backyard) {
			i.setClassName(appPackagename, appPackagename + ".Backyard");
			startActivity(i);
			return true;
		} else if (itemId == R.id.clothes) {
			i.setClassName(appPackagename, appPackagename + ".Clothes");
			startActivity(i);
			return true;
		} else if (itemId == R.id.hairdo) {
			i.setClassName(appPackagename, appPackagename + ".Hairdo");
			startActivity(i);
			return true;
		} else if (itemId == R.id.trophylist) {
			i.setClassName(appPackagename, appPackagename + ".TrophyList");
			startActivity(i);
			return true;
		} else if (itemId == R.id.toys) {
			i.setClassName(appPackagename, appPackagename + ".Toys");
			startActivity(i);
			return true;
		} else if (itemId == R.id.toycloset) {
			i.setClassName(appPackagename, appPackagename + ".ToyCloset");
			startActivity(i);
			return true;
		} else if (itemId == R.id.account) {
			i.setClassName(appPackagename, appPackagename + ".Settings");
			startActivity(i);
			return true;
		} else if (itemId == R.id.about) {
			i.setClassName(appPackagename, appPackagename + ".About");
			startActivity(i);
			return true;
		}

		// Unknown item ids fall through to the platform handling.
		return super.onOptionsItemSelected(item);
	}	

	@Override
	protected void onDestroy() {
		// The ad is destroyed before the activity is torn down.
		if (this.admobAdView != null) this.admobAdView.destroy();

		super.onDestroy();

		// Finalize any views and layouts
		unbindDrawables(findViewById(R.id.clothesView));
		System.gc();
	}


	/**
	 * Recurses depth-first; AdapterView children are visited but not removed, since AdapterView
	 * does not support removeAllViews, and any error is only logged.
	 */
	private void unbindDrawables(View view) {
		try{
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) view;
				for (int i = 0; i < vg.getChildCount(); i++) {
					unbindDrawables(vg.getChildAt(i));
				}
				if(!(view instanceof AdapterView)){
					vg.removeAllViews();
				}
			}
		}catch(Exception e){
			Log.e(TAG, "Exception in unbindDrawables", e);	
		}
	}
}
