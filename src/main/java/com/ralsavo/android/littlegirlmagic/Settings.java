/*
 * Runs the settings screen for the stored girl. It reads the shared preference file to set the
 * sound and music toggles and to show the girl's name and picture, and writes back toggle states,
 * a new name, or the effects of two typed codes. onCreate wires the controls and builds a banner
 * ad only off TV and for users whose IAP_USER flag is not "1". onResume calls loadUser on every
 * visit. The save button runs renameGirl, which first calls loadFreshPrefs to copy score and
 * gift-card state into fields, then stores a name or applies a code and returns to Main after a
 * one-second delay. The reset button confirms and then clears the whole preference file, the
 * options menu opens other screens by class name, and onDestroy releases the ad and detaches
 * drawables from the view tree.
 */
package com.ralsavo.android.littlegirlmagic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralsavo.android.littlegirlmagic.entities.Girl;

import java.util.Date;
import java.util.Locale;

public class Settings extends Activity {

	/**
	 * Cached copies of stored values. loadFreshPrefs refreshes them before renameGirl reads
	 * currentScore and isGiftCardExpired, and loadUser also sets currentGirlName.
	 */
	String currentGirlName = "";
	int currentScore = 0;
	long previousFeedTime = 0L;
	long previousCareTime = 0L;
	boolean alreadyHasShoes = false;
	boolean isGiftCardExpired = false;

	private String TAG = "LGM - Settings";
	/**
	 * Created only when a banner is shown, so each lifecycle hook checks it for null before
	 * pausing, resuming or destroying it.
	 */
	private AdView admobAdView;
	private ViewGroup adViewContainer;
	private TextView lblStatus;
	private EditText txtName;
	private ImageView imgViewGirl;
	private ToggleButton tgglMusic;
	private ToggleButton tgglSounds;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call comes
		// before the layout is set.
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		lblStatus = this.findViewById(R.id.lblStatus);
		Button btnMenu = this.findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(ButtonMenuClickListener);
		btnMenu.setFocusable(true);
		btnMenu.requestFocus();

		txtName = this.findViewById(R.id.txtName);
		txtName.setFocusable(true);
		// This later requestFocus wins over the menu button's, so the name field holds focus. The
		// soft-input mode set below keeps the keyboard from opening on entry.
		txtName.requestFocus();

		imgViewGirl = this.findViewById(R.id.imgViewGirl);
		imgViewGirl.setFocusable(true);

		Button btnSave = this.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(ButtonSaveClickListener);
		btnSave.setFocusable(true);

		tgglSounds = this.findViewById(R.id.tgglSounds);
		tgglSounds.setOnClickListener(ToggleSoundsClickListener);
		tgglSounds.setFocusable(true);

		tgglMusic = this.findViewById(R.id.tgglMusic);
		tgglMusic.setOnClickListener(ToggleMusicClickListener);
		tgglMusic.setFocusable(true);

		Button btnReset = this.findViewById(R.id.btnReset);
		btnReset.setOnClickListener(ButtonResetClickListener);
		btnReset.setFocusable(true);

		MyApp.loadConstants();

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// load user settings/preferences
		SharedPreferences settings = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);

		// sounds
		tgglSounds.setChecked(true);
		// Both toggles default to on. Only the exact stored string "OFF" turns one off, so a
		// missing key or any other value leaves it checked.
		if (settings.getString("CONF_SOUNDS", "ON").equals("OFF")){
			tgglSounds.setChecked(false);
		}

		// music
		tgglMusic.setChecked(true);
		if (settings.getString("CONF_MUSIC", "ON").equals("OFF")){
			tgglMusic.setChecked(false);
		}

		// Any exception while building or loading the banner is logged, and the screen carries on
		// without an ad.
		try {
			boolean isTV = MyApp.isTV();
			if (!isTV && !settings.getString("IAP_USER", "0").equals("1")) {
				// Create an ad using AdMob
				admobAdView = new AdView(this);
				admobAdView.setAdUnitId(MyApp.getConstants().ADMOB_AD_UNIT_ID);
				admobAdView.setAdSize(AdSize.SMART_BANNER);
				adViewContainer = findViewById(R.id.adView);
				adViewContainer.addView(admobAdView);
				AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
				AdRequest adRequest = adRequestBuilder.build();
				admobAdView.loadAd(adRequest);
			}
		} catch (Exception e) {
			Log.e(TAG, "##0 " + e.getMessage());
		}

	}

	@Override
	protected void onPause() {
		// The ad is paused before the activity pauses and resumed after it resumes.
		if (admobAdView != null){
			admobAdView.pause();
		} 
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading the preferences again on every resume makes a girl or name changed on another
		// screen show up when the user returns here.
		loadUser();
		if (admobAdView != null){
			admobAdView.resume();
		}
	}

	@Override
	public void openOptionsMenu() {
		Configuration config = getResources().getConfiguration();
		// For screens whose size class is above LARGE, the configuration is reported as LARGE
		// while the framework opens the panel. The original value is then restored, so the rest of
		// the activity sees the real size.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}

	/**
	 * Shows the stored girl's name and picture. With no GIRL_ID key it shows and toasts the
	 * no-girl message. With GIRL_ID "0" it leaves the screen unchanged. A non-empty NEW_NAME
	 * replaces the default name, and HAS_SHOES must parse as an int.
	 */
	private void loadUser() {

		// load user settings/preferences
		SharedPreferences settings = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		if (!settings.contains("GIRL_ID")) {
			// not found, so return
			lblStatus.setText(this.getString(R.string.nogirl));
			Toast.makeText(Settings.this, this.getString(R.string.nogirl), Toast.LENGTH_SHORT).show();
			return;
		}
		String girlId = settings.getString("GIRL_ID", "0");
		String hasShoes = settings.getString("HAS_SHOES", "0");
		String newName = settings.getString("NEW_NAME", "");
		String currentHairdoId = settings.getString("HAIRDO_ID", "1");

		if (!girlId.equals("0")) {
			currentGirlName = this.getGirlById(Integer.parseInt(girlId)).getDefaultName();
			if (newName.length() > 0) {
				currentGirlName = newName;
			}
			lblStatus.setText(this.getString(R.string.currentname) + ": " + currentGirlName);
			this.drawCurrentGirl(girlId, currentHairdoId, Integer.parseInt(hasShoes));
		}

	}

	/**
	 * Rereads score, timers, shoes and gift-card state into fields. A SCORE of "0" or a missing
	 * SCORE both give 0. The feed time is taken only when FOOD_ID is also set.
	 */
	private void loadFreshPrefs() {
		// load user settings/preferences
		SharedPreferences settings = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		String girlId = settings.getString("GIRL_ID", "0");
		String foodId = settings.getString("FOOD_ID", "0");
		String feedTime = settings.getString("LAST_FEED_TIME", "0");
		String lastScore = settings.getString("SCORE", "0");
		String hasShoes = settings.getString("HAS_SHOES", "0");
		String careTime = settings.getString("CARE_TIME", "0");
		String newName = settings.getString("NEW_NAME", "");
		String giftCardTime = settings.getString("GIFT_CARD_TIME_118", "0");

		// Nothing is loaded while GIRL_ID is "0", and the fields keep their earlier values. The
		// shoe, feed and care fields are only ever set here, never cleared.
		if (!girlId.equals("0")) {
			currentScore = 0;
			if (!lastScore.equals("0")) {
				currentScore = Integer.parseInt(lastScore);
			}
			currentGirlName = this.getGirlById(Integer.parseInt(girlId)).getDefaultName();
			if (newName.length() > 0) {
				currentGirlName = newName;
			}

			if (Integer.parseInt(hasShoes) == 1) {
				alreadyHasShoes = true;
			}
			if (!foodId.equals("0")) {
				if (!feedTime.equals("0")) {
					previousFeedTime = Long.parseLong(feedTime);
				}
			}
			if (!careTime.equals("0")) {
				previousCareTime = Long.parseLong(careTime);
			}

			// check gift card
			if (!giftCardTime.equals("0")) {
				// Any stored redemption time other than "0" marks the card as used. renameGirl
				// writes that time when the gift-card code is accepted.
				isGiftCardExpired = true;
			}

		}

	}

	/**
	 * Builds a drawable name from the girl id, the hairdo id and a shoe suffix. For example, girl
	 * "2" with hairdo "3" and numShoes 1 gives "girl2_3_1", and any other count gives "girl2_3_0".
	 * The resource is looked up by name at run time, so a missing drawable ends in the catch: it
	 * is logged and the image stays as it was.
	 */
	private void drawCurrentGirl(String girlId, String hairdoId, int numShoes) {

		try {
			String imgName = "girl" + girlId + "_" + hairdoId + "_0";
			if (numShoes == 1) {
				imgName = "girl" + girlId + "_" + hairdoId + "_1";
			}
			int resourceId = getResources().getIdentifier(imgName, "drawable", getPackageName());
			Drawable image = ContextCompat.getDrawable(MyApp.getContext(), resourceId);
			imgViewGirl.setImageDrawable(image);
		} catch (Exception e) {
			Log.e(TAG, "Exception in drawCurrentGirl", e);
		}
	}

	/**
	 * The button listeners only delegate. The work lives in openOptionsMenu, renameGirl and
	 * showResetPrompt.
	 */
	private View.OnClickListener ButtonMenuClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			openOptionsMenu();
		}
	};

	private View.OnClickListener ButtonSaveClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			renameGirl();
		}
	};

	private View.OnClickListener ButtonResetClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showResetPrompt();
		}
	};

	/**
	 * Stores "ON" or "OFF" as a string, the same form onCreate compares against, and reports the
	 * new state in a toast.
	 */
	private View.OnClickListener ToggleSoundsClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			String state = "ON";
			if (!tgglSounds.isChecked()){
				state = "OFF";
			}
			SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("CONF_SOUNDS", state);
			editor.apply();
			Toast.makeText(Settings.this, String.format(Locale.US, getString(R.string.soundsX), state), Toast.LENGTH_SHORT).show();

		}
	};

	/**
	 * Unlike the sounds toggle, this one also starts or stops playback at once through MyApp,
	 * besides saving CONF_MUSIC.
	 */
	private View.OnClickListener ToggleMusicClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			String state = "ON";
			SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			if (tgglMusic.isChecked()){
				editor.putString("CONF_MUSIC", "ON");
				editor.apply();
				MyApp.startPlayingMusic(MyApp.getContext());
			} else {
				state = "OFF";
				editor.putString("CONF_MUSIC", "OFF");
				editor.apply();
				MyApp.stopPlayingMusic();
			}

			Toast.makeText(Settings.this, String.format(Locale.US, getString(R.string.musicX), state), Toast.LENGTH_SHORT).show();

		}
	};

	/**
	 * Yes clears every key in the preference file, including the girl, score, name, toggles and
	 * IAP_USER, and then returns to Main. No only closes the dialog.
	 */
	private void showResetPrompt() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(String.format(getString(R.string.resetPromptTitle), getString(R.string.appName)));
		builder.setIcon(R.drawable.icon);
		builder.setMessage(getString(R.string.resetPromptBlurb));
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.clear();
				editor.apply();
				goToMain();

			}
		});
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Skipped while the activity is finishing, since a dialog cannot be attached to a window
		// that is going away.
		if (!this.isFinishing()) {
			builder.show();
		}
	}

	/**
	 * Matches on id / 10 with integer division, so ids in the same block of ten count as the same
	 * girl. For example, asking for 23 returns the first listed girl whose id is from 20 to 29.
	 * Returns null when none matches.
	 */
	private Girl getGirlById(int id) {
		Girl girl = null;
		Girl[] girls = MyApp.getConstants().getGirlList();
		for (int i = 0; i < girls.length; i++) {
			girl = girls[i];
			if ((girl.getId() / 10) == (id / 10)) {
				return girl;
			}
		}
		return null;
	}

	private void renameGirl() {

		// Refreshes currentScore and isGiftCardExpired from storage first, so the code branches
		// below build on stored values.
		loadFreshPrefs();

		String newName = txtName.getText().toString();
		// Empty input does nothing. The text is checked against both codes before it is treated as
		// a name, so a name equal to a code is never saved.
		if (newName.length() > 0) {

			if (newName.equals(MyApp.getConstants().RESET_TIMES_CODE)) {
				// Codes to Reset Cool Down Timers
				int newScore = currentScore - MyApp.getConstants().RESET_TIMES_COST;
				Date date = new Date();
				long now = date.getTime();

				SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("LAST_FEED_TIME", Long.toString(now));
				editor.putString("CARE_TIME", Long.toString(now));
				editor.putString("SCORE", Integer.toString(newScore));
				editor.apply();
				Toast.makeText(Settings.this, "Command processed.", Toast.LENGTH_SHORT).show();
				goToMain();
			}

			else if (newName.equals(MyApp.getConstants().GIFT_CARD_CODE)) {
				// This code gives out a gift card.
				if (!isGiftCardExpired) {

					int newScore = currentScore + MyApp.getConstants().GIFT_CARD_VALUE;
					Date date = new Date();
					long time = date.getTime();

					SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("GIFT_CARD_TIME_118", Long.toString(time));
					editor.putString("SCORE", Integer.toString(newScore));
					editor.apply();
					Toast.makeText(Settings.this, this.getString(R.string.commandprocessed), Toast.LENGTH_LONG).show();
					goToMain();

				} else {
					Toast.makeText(Settings.this, this.getString(R.string.cardexpired), Toast.LENGTH_LONG).show();
				}

			} else {
				// Any other text becomes the display name, which loadUser and loadFreshPrefs
				// prefer over the default.
				SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("NEW_NAME", newName);
				editor.apply();
				Toast.makeText(Settings.this, newName, Toast.LENGTH_SHORT).show();
				goToMain();
			}
		}
	}

	/**
	 * Finishes this screen and opens Main by a class name built from the package name.
	 */
	private Runnable goToMainRunnable = new Runnable() {
		@Override
		public void run() {
			Settings.this.finish();
			Intent mainIntent = new Intent();
			mainIntent.setClassName(getPackageName(), getPackageName() + ".Main");
			Settings.this.startActivity(mainIntent);
		}
	};

	/**
	 * The Handler is created on the calling thread, the UI thread here, so the switch runs there
	 * one second later while the toast just shown is still on screen.
	 */
	private void goToMain() {
		Handler handler = new Handler();
		handler.postDelayed(goToMainRunnable, 1000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		if (!MyApp.isTV()){
			inflater.inflate(R.menu.full, menu);
		} else {
			inflater.inflate(R.menu.full_tv, menu);
		}
		return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		// Marks the menu stale so that onCreateOptionsMenu runs again before the menu is next
		// shown.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String packageName = getPackageName();
		Intent intent = new Intent();
		switch (item.getItemId()) {
			// The home item clears any activities above an existing Main instead of stacking a new
			// one on top.
			case android.R.id.home:
				intent.setClassName(packageName, packageName + ".Main");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				return true;
			case R.id.main:
				intent.setClassName(packageName, packageName + ".Main");
				startActivity(intent);
				return true;
			case R.id.careactions:
				intent.setClassName(packageName, packageName + ".CareActions");
				startActivity(intent);
				return true;
			case R.id.room:
				intent.setClassName(packageName, packageName + ".Room");
				startActivity(intent);
				return true;
			case R.id.kitchen:
				intent.setClassName(packageName, packageName + ".Kitchen");
				startActivity(intent);
				return true;
			case R.id.bath:
				intent.setClassName(packageName, packageName + ".Bath");
				startActivity(intent);
				return true;
			case R.id.match3:
				// These two destinations come from constants that hold a full class name, not one
				// built from the package.
				intent.setClassName(packageName, MyApp.getConstants().EGG_MATCH_ACTIVITY_NAME);
				startActivity(intent);
				return true;
			case R.id.solitaire:
				intent.setClassName(packageName, MyApp.getConstants().FREE_CELL_ACTIVITY_NAME);
				startActivity(intent);
				return true;
			case R.id.familyroom:
				intent.setClassName(packageName, packageName + ".Familyroom");
				startActivity(intent);
				return true;
			case R.id.backyard:
				intent.setClassName(packageName, packageName + ".Backyard");
				startActivity(intent);
				return true;
			case R.id.clothes:
				intent.setClassName(packageName, packageName + ".Clothes");
				startActivity(intent);
				return true;
			case R.id.hairdo:
				intent.setClassName(packageName, packageName + ".Hairdo");
				startActivity(intent);
				return true;
			case R.id.trophylist:
				intent.setClassName(packageName, packageName + ".TrophyList");
				startActivity(intent);
				return true;
			case R.id.toys:
				intent.setClassName(packageName, packageName + ".Toys");
				startActivity(intent);
				return true;
			case R.id.toycloset:
				intent.setClassName(packageName, packageName + ".ToyCloset");
				startActivity(intent);
				return true;
			// Account opens this same Settings screen again as a new activity.
			case R.id.account:
				intent.setClassName(packageName, packageName + ".Settings");
				startActivity(intent);
				return true;
			case R.id.about:
				intent.setClassName(packageName, packageName + ".About");
				startActivity(intent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		// The ad is destroyed before super.onDestroy. Afterwards the view tree is detached from
		// its drawables and a garbage collection is requested.
		if (admobAdView != null){
			admobAdView.destroy();
		}
		super.onDestroy();
		unbindDrawables(findViewById(R.id.settingsView));
		System.gc();
	}

	/**
	 * Walks the tree depth-first, clearing each background drawable's callback so it no longer
	 * refers to its view, then empties each group. AdapterView is left out of removeAllViews
	 * because it does not support that call.
	 */
	private void unbindDrawables(View view) {

		try {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				if (!(view instanceof AdapterView)) {
					((ViewGroup) view).removeAllViews();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception in unbindDrawables", e);
		}
	}
}
