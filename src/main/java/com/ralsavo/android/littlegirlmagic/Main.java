/*
 * Runs the home screen of a virtual pet game. It shows the adopted girl with her score, karma,
 * mood and power, and lets the player adopt a girl, feed her from a list, buy shoes, spin a bonus
 * wheel, share her picture and open Google Play Games leaderboards and achievements, with a banner
 * ad for some users. All game state lives in SharedPreferences as strings: loadUser reads it on
 * every onResume and rebuilds the header text, images and list, while feedGirl, adoptGirl,
 * purchaseShoes and awardWheelPoints write it back and then either call loadUser again or restart
 * the activity through goToMain. Short-lived overlays are added to the mainView frame and removed
 * by CountDownTimers, which onPause and onStop cancel; sounds and the data backup run on their own
 * threads.
 */
package com.ralsavo.android.littlegirlmagic;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ralsavo.android.babyadopter.entities.FoodItem;
import com.ralsavo.android.littlegirlmagic.entities.Girl;
import com.ralsavo.android.littlegirlmagic.entities.GirlType;
import com.ralsavo.android.littlegirlmagic.entities.Item;
import com.ralsavo.android.util.ImageView;
import com.ralsavo.android.util.ParticleDirection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * The activity is its own AnimationListener, so the wheel's rotation can set isWheelRotating and
 * award points when it ends. It is also its own MediaPlayer completion listener, so each finished
 * sound player is reset and released.
 */
public class Main extends Activity implements Animation.AnimationListener, MediaPlayer.OnCompletionListener {

	// Client used to sign in with Google APIs
	private GoogleSignInClient mGoogleSignInClient = null;
	// Client variables
	private AchievementsClient mAchievementsClient;
	/**
	 * These clients are set by onConnected and cleared by onDisconnected; every use also checks
	 * isSignedIn and null, so a null client simply skips the call.
	 */
	private LeaderboardsClient mLeaderboardsClient;
	private EventsClient mEventsClient;
	private PlayersClient mPlayersClient;
	// Requesting external activities
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Only the RC_SIGN_IN result is read in onActivityResult; the achievement and leaderboard
	 * codes just tag the screens those calls launch.
	 */
	private static final int RC_ACHIEVEMENT_UI = 9003;
	private static final int RC_LEADERBOARD_UI = 9004;

	private final String TAG = "LGM - Main";

	private ImageView imgViewGirl;
	private ImageView imgViewFood;
	private android.widget.ImageView imgViewToy;
	private FrameLayout frmLayoutGirl;
	private TextView lblStatus;
	private TextView lblHelp;
	private ListView lvMain;
	private Button btnMenu;
	private ImageView imgViewLeaderboards;
	private ImageView imgViewAchievements;
	private ImageView imgViewShoes;
	private ImageView imgViewShare;

	/**
	 * The container holds the AdView built in loadAdmobAd; admobAdView stays null when no ad is
	 * loaded, which is why the pause, resume and destroy calls check it.
	 */
	private ViewGroup adViewContainer;
	private AdView admobAdView;

	/**
	 * Girl id parsed from GIRL_ID; 0 means no girl is loaded, and drawCurrentGirl draws nothing
	 * while it is 0.
	 */
	private int currentGirlId = 0;
    private String currentGirlName = "";
	/**
	 * Set by drawCurrentGirl and reused by shareGirlImage both as the drawable name and as the PNG
	 * file name, so it stays empty until a girl has been drawn.
	 */
	private String currentGirlStaticImgName = "";
    /**
     * Score is spendable, since purchaseShoes subtracts from it, while XP, shown as karma and sent
     * to the leaderboard, is never reduced by a purchase.
     */
    private int currentScore = 0;
    private int currentXp = 0;
	private int lastActionId = 0;
	/**
	 * Epoch milliseconds of the last feeding, or 0 before the first; feedGirl measures the feeding
	 * delay from it and the food list adapter receives it.
	 */
	private long previousFeedTime = 0;
	/**
	 * Bit mask of owned toys, where toy n is bit 2^(n-1); drawToy tests each toy id against it
	 * with a bitwise AND.
	 */
	private int currentToyStatus = 0;
    /**
     * Epoch milliseconds of the last adoption, feeding, purchase or spin; loadUser offers the
     * wheel only when this is more than 24 and at most 48 hours old.
     */
    private long lastUpdateTime = 0;
	/**
	 * Set by loadUser when power falls below MAX_POWER_HUNGRY; onWindowFocusChanged reads it to
	 * draw tears once the views have their sizes.
	 */
	private boolean showTears = false;
	/**
	 * Mirrors the sound and music preferences together; it is false only when both are OFF.
	 */
	private boolean isAudioOn = true;

	private Item currentToy;
	/**
	 * Food last fed, or the one just chosen in feedGirl; touchFoodItem and the food key listener
	 * do nothing while it is null.
	 */
	private FoodItem currentFood;
	/**
	 * Shuffled food array behind the list adapter; list position p maps to foodArr[p - 1] because
	 * of the header, so it must stay the array the adapter shows.
	 */
	private FoodItem foodArr[];

	/**
	 * Player of the most recent sound; every playSounds call replaces it with a new player.
	 */
	MediaPlayer mp;

	/**
	 * Each timer removes its overlay in onFinish; onStop and onPause cancel them so no removal
	 * runs after the activity has gone to the background.
	 */
	private CountDownTimer tmrEating;
	private CountDownTimer tmrHand;
	private CountDownTimer tmrParticle;
	private CountDownTimer tmrFlyingText;

	/**
	 * Only one pointing hand exists at a time: showScrollHand and showHandMenu remove the previous
	 * one before storing a new view here.
	 */
	private android.widget.ImageView imgViewHand;
	/**
	 * Eating animation view from the latest showEatingView; eatingAnimationRunnable starts its
	 * background frame animation.
	 */
	private android.widget.ImageView imgViewEatingSteps;
	/**
	 * Wheel image inside wheelView; drawFoodItemList moves focus to it while it is visible, and
	 * removeWheel sets it back to null.
	 */
	private android.widget.ImageView imgViewWheel;

	private ViewGroup wheelView;

	/**
	 * Sound id queued by loadWheel and played at the end of loadUser, then reset to -1; any value
	 * of 0 or less means nothing is queued.
	 */
	private int pendingHowToSoundEffectId = -1;
	/**
	 * Set when the rotation starts and cleared when it ends, so rotateWheel ignores taps during a
	 * spin.
	 */
	private boolean isWheelRotating = false;
	/**
	 * Rest angle of the last spin, from 0 to 359 degrees; awardWheelPoints turns it into a section
	 * of the wheel.
	 */
	private float wheelAngle = 0;

	/**
	 * Loaded from the rate-prompt preference; showEatingView compares it against
	 * RATE_PROMPT_COUNT_MAX before prompting.
	 */
	private int currentRatePromptCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content view is set, so this call comes
		// before super.onCreate and setupLayout.
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		super.onCreate(savedInstanceState);

		setupLayout();
	}

	@Override
	public void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);

		// The whole layout is rebuilt for the new intent; the data is filled in afterwards by
		// onResume, which calls loadUser.
		setupLayout();
	}

	/**
	 * Inflates the layout, builds the list header with the girl, food, status and buttons, and the
	 * footer, wires their listeners, restores the audio setting and may load the ad. No game
	 * values are read here; loadUser does that from onResume.
	 */
	private void setupLayout() {
		setContentView(R.layout.main);

		lvMain = findViewById(R.id.lvMain);

		LayoutInflater inflater = getLayoutInflater();
		// Inflated with lvMain as the parent only for its layout params and not attached, since
		// addHeaderView attaches it below.
		View header = inflater.inflate(R.layout.headermain, lvMain, false);

		lblStatus = header.findViewById(R.id.lblStatus);
		// The status label stays out of D-pad focus here; loadUser later makes it focusable in
		// touch mode once a girl is loaded.
		lblStatus.setFocusable(false);
		frmLayoutGirl = header.findViewById(R.id.frmLayoutGirl);

		btnMenu = header.findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(ButtonMenuClickListener);

		btnMenu.setOnKeyListener(BtnMenuKeyListener);
		btnMenu.setFocusable(true);
		btnMenu.setFocusableInTouchMode(true);
		// The menu button takes the first focus, so D-pad users start from the top of the header.
		btnMenu.requestFocus();

		imgViewGirl = header.findViewById(R.id.imgViewGirl);

		imgViewGirl.setOnKeyListener(ImageViewGirlKeyListener);
		imgViewGirl.setOnClickListener(ImageViewGirlClickListener);
		imgViewGirl.setFocusable(true);

		imgViewFood = header.findViewById(R.id.imgViewFood);

		imgViewFood.setOnKeyListener(ImageViewFoodKeyListener);
		imgViewFood.setOnClickListener(ImageViewFoodClickListener);
		imgViewFood.setFocusable(true);

		imgViewToy = header.findViewById(R.id.imgViewToy);

		imgViewToy.setFocusable(false);

		imgViewLeaderboards = header.findViewById(R.id.imgViewLeaderboards);

		imgViewLeaderboards.setOnKeyListener(ImgViewLeaderboardsKeyListener);
		imgViewLeaderboards.setOnClickListener(ImgViewLeaderboardsClickListener);
		imgViewLeaderboards.setFocusable(true);

		imgViewAchievements = header.findViewById(R.id.imgViewAchievements);

		imgViewAchievements.setOnKeyListener(ImgViewAchievementsKeyListener);
		imgViewAchievements.setOnClickListener(ImgViewAchievementsClickListener);
		imgViewAchievements.setFocusable(true);

		imgViewShare = header.findViewById(R.id.imgViewShare);

		imgViewShare.setOnKeyListener(ImgViewShareKeyListener);
		imgViewShare.setOnClickListener(ImgViewShareClickListener);
		imgViewShare.setFocusable(true);

		// Constants must be loaded before the first getConstants call below.
		MyApp.loadConstants();

		// Restore preferences
		SharedPreferences wPrefs = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		String confMusic = wPrefs.getString("CONF_MUSIC", "ON");
		String confSounds = wPrefs.getString("CONF_SOUNDS", "ON");

		// Audio counts as off only when both sounds and music are OFF; if either is ON the music
		// is started.
		if (confSounds.equals("OFF") && confMusic.equals("OFF")) {
			isAudioOn = false;
			MyApp.stopPlayingMusic();
		}
		else {
			isAudioOn = true;
			MyApp.startPlayingMusic(MyApp.getContext());
		}

		imgViewShoes = header.findViewById(R.id.imgViewShoes);

		imgViewShoes.setOnClickListener(imgViewShoesClickListener);

		imgViewShoes.setOnKeyListener(imgViewShoesKeyListener);
		imgViewShoes.setFocusable(true);
		imgViewShoes.setFocusableInTouchMode(true);

		header.setFocusable(false);
		// The header becomes list position 0, so every list row sits at its data index plus one;
		// the item listeners subtract that offset.
		lvMain.addHeaderView(header, null, true);

		View footer = inflater.inflate(R.layout.footer, lvMain, false);
		lblHelp = footer.findViewById(R.id.lblHelp);
		footer.setFocusable(false);

		// The footer is added as not selectable, so D-pad selection never lands on the help text.
		lvMain.addFooterView(footer, null, false);

		// Lets header children such as the menu button and the girl image take focus inside the
		// list.
		lvMain.setItemsCanFocus(true);

		// No ad is loaded on TV, for a user whose IAP_USER is "1", or before a girl has been
		// adopted; any failure in this block is only logged, so the screen still opens.
		try {
			if (!MyApp.isTV()) {
				String IAP_USER = wPrefs.getString("IAP_USER", "0");

				if (IAP_USER.equals("1") || !wPrefs.contains("GIRL_ID")) {
					Log.w(TAG, "************************ IAP USER ************************");
				}
				else {
					loadAdmobAd();
				}
			}
		}
		catch(Exception ex) {
			Log.e(TAG, "##0 " + ex.getMessage());
		}
	}

	/**
	 * Builds the banner in code and adds it to the adView container, so it must run after
	 * setContentView; the listener only logs failures with their error code.
	 */
	private void loadAdmobAd() {
		admobAdView = new AdView(this);
		admobAdView.setAdListener(new AdListener() {

	        @Override
	        public void onAdFailedToLoad(LoadAdError loadAdError) {
	        	if (loadAdError != null) {
		            Log.w(TAG, "********** admobAdView banner FAILED TO LOAD, errorCode=" + loadAdError.getCode());
	        	}
	        }

	        @Override
	        public void onAdOpened() {
	        }

	        // Called after the fullscreen view returns to the application.
	        @Override
	        public void onAdClosed() {
	        }

			@Override
			public void onAdLoaded() {}

			@Override
			public void onAdClicked() {}
	    });
		admobAdView.setAdUnitId(MyApp.getConstants().ADMOB_AD_UNIT_ID);
		// SMART_BANNER sizes the ad to the current screen width.
		admobAdView.setAdSize(AdSize.SMART_BANNER);

    	adViewContainer = findViewById(R.id.adView);
    	adViewContainer.addView(admobAdView);

    	AdRequest.Builder adBuilder = new AdRequest.Builder();
        // The request carries no extra options; loading is asynchronous and a failure arrives in
        // onAdFailedToLoad.
        admobAdView.loadAd(adBuilder.build());
	}

	@Override
	protected void onStop() {
		// Cancelling the timers stops their onFinish callbacks, which would otherwise remove
		// overlay views later.
		if (tmrEating != null) {
			tmrEating.cancel();
		}

		if (tmrHand != null) {
			tmrHand.cancel();
		}

		if (tmrParticle != null) {
			tmrParticle.cancel();
		}

		if (tmrFlyingText != null) {
			tmrFlyingText.cancel();
		}

		if (mp != null) {
			// The latest sound player is released when the activity stops.
			mp.release();
		}

		super.onStop();
	}

	@Override
	public void onPause() {
		// Everything is wrapped so that a failure still lets super.onPause run, which the platform
		// requires.
		try {
			if (tmrEating != null) {
				tmrEating.cancel();
			}

			if (tmrHand != null) {
				tmrHand.cancel();
			}

			if (tmrParticle != null) {
				tmrParticle.cancel();
			}

			if (tmrFlyingText != null) {
				tmrFlyingText.cancel();
			}

			if (admobAdView != null) {
	        	admobAdView.pause();
	        }

			if (mp != null) {
				mp.release();
			}

			// Backs up game data on a new thread, then sends the current XP to the karma
			// leaderboard; when not signed in, submitScore starts a silent sign-in instead and
			// this score is not resent.
			backupDataAsync();

			// push score to leaderboards
			submitScore(getString(R.string.leaderboard_karma), currentXp);
		}
		catch(Exception ex) {
		}

		super.onPause();
	}

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads all game state on each resume, so changes made in the other activities show up
        // here.
        loadUser();

        if (admobAdView != null) {
        	admobAdView.resume();
        }

        // Silent only: a failed sign-in clears the Games clients without showing the account
        // picker.
        signInSilently(false);
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			Animation scale_shoes = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale092_2000);
			Animation shift_left_share = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale092_2000_shift_left);

			// Runs only when the window gains focus, when the views have been laid out and their
			// sizes are known.
			if (hasFocus) {
				if (showTears) {
					Utils utils = new Utils();

					float relativeDensity = utils.getDefaultDensity();

					// left1 is the girl's horizontal centre and top1 one sixth of her height below
					// her top, both from utils.getRelativeLeft and getRelativeTop.
					int left1 = utils.getRelativeLeft(imgViewGirl) + imgViewGirl.getWidth() / 2;
					int top1 = utils.getRelativeTop(imgViewGirl) + imgViewGirl.getHeight() / 6;

					// two tears (24dp wide) placed around the middle of the face
					showParticlesView(R.drawable.tear, ParticleDirection.Vertical, left1 - (int) (relativeDensity * 24 / 2 + relativeDensity * 10), top1);
					// With density 2 a tear is 48 px wide; the first starts at left1 - (24 + 20) =
					// left1 - 44 and the second at left1 + (24 - 20) = left1 + 4, so their left
					// edges are 48 px apart.
					showParticlesView(R.drawable.tear, ParticleDirection.Vertical, left1 + (int) (relativeDensity * 24 / 2 - relativeDensity * 10), top1);
				}

				// The share and shoes buttons pulse only while shown; both are hidden in the
				// no-girl state.
				if (imgViewShare.getVisibility() == View.VISIBLE) {
					imgViewShare.startAnimation(shift_left_share);
				}

				if (imgViewShoes.getVisibility() == View.VISIBLE) {
					imgViewShoes.startAnimation(scale_shoes);
				}
			}
	    }
		catch(Exception ex) {
		}
	}

	@Override
	public void openOptionsMenu() {
	    Configuration config = getResources().getConfiguration();
		// On screens larger than LARGE, the whole screenLayout value is replaced with LARGE just
		// for the super call and then restored, so the rest of the activity still sees the real
		// configuration.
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
	 * Flips sounds and music together, stores both as ON or OFF, starts or stops the music and
	 * confirms with a toast naming the new state.
	 */
	public void toggleAudioButton() {
        SharedPreferences wPrefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = wPrefs.edit();

        String btnText = "ON";

	    if (!isAudioOn) {
	        String s = "ON";
	        editor.putString("CONF_SOUNDS", s);
	        editor.putString("CONF_MUSIC", s);
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // value for later reads in this process.
            editor.apply();
	        btnText = s;
	        isAudioOn = true;
	        MyApp.startPlayingMusic(MyApp.getContext());
	    }
	    else {
	        String s = "OFF";
	        editor.putString("CONF_SOUNDS", s);
	        editor.putString("CONF_MUSIC", s);
            editor.apply();
	        btnText = s;
	        isAudioOn = false;
	        MyApp.stopPlayingMusic();
	    }

	    Toast.makeText(this, String.format(Locale.US, getString(R.string.musicX), btnText), Toast.LENGTH_SHORT).show();
	}

	private void checkMarketApp() {
		try {
			// The market: scheme opens the store page for this package; if nothing handles it,
			// startActivity throws ActivityNotFoundException, which is logged.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(goToMarket);
		}
		catch(Exception ex) {
			Log.e(TAG, "Exception in checkMarketApp", ex);
		}
	}

    /**
     * Writes the current girl image to the cache, then offers it with the status text and a store
     * link to any app that accepts a PNG through a content URI.
     */
    private void shareGirlImage() {
		try {
			String fileName = currentGirlStaticImgName;
			// The file must exist before the chooser starts, because the receiving app reads it
			// through the URI built below.
			copyFileCacheDir(fileName);

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.setType("image/png");
			// The path ends in the same name plus .png as the file written to the cache directory.
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.ralsavo.android.littlegirlmagic.media/img/" + fileName + ".png"));
			// Grants the chosen app temporary read access to that content URI.
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.appName));
			shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n\n%s\n\n\nhttps://play.google.com/store/apps/details?id=%s", getString(R.string.appName), lblStatus.getText(), getPackageName()));

			startActivity(Intent.createChooser(shareIntent, getString(R.string.howtoshare)));

			// The event counts the opening of the chooser, whether or not anything is shared.
			submitEvent(getString(R.string.event_share_girl_image));
		}
		catch(Exception ex) {
			Log.e(TAG, "Exception in shareGirlImage", ex);
		}
    }

	/**
	 * Decodes the named drawable resource and writes it as cacheDir/<fileName>.png, replacing any
	 * older file of that name.
	 */
	private void copyFileCacheDir(String fileName){
        try {
			Resources r = getResources();

			Bitmap bmp = BitmapFactory.decodeResource(r, r.getIdentifier(fileName, "drawable", getPackageName()));

			File cacheDir = getCacheDir();
			File wFile = new File(cacheDir, fileName + ".png");
            String wFilePath = wFile.getAbsolutePath();
            OutputStream wOutputStream = new FileOutputStream(wFilePath);
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, wOutputStream);
            wOutputStream.flush();
            wOutputStream.close();

        } catch (IOException e) {
        	Log.e(TAG, "Exception in copyFileCacheDir", e);
        }
	}

	/**
	 * Shows the adoption list when no girl is stored; otherwise loads all stored values, draws the
	 * girl, toy and food, builds the multi-line status text and may start the bonus wheel. It runs
	 * on every resume and after each feeding.
	 */
	private void loadUser() {
		SharedPreferences wPrefs = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);

		// No GIRL_ID key means nothing has been adopted: the girl header is hidden, the list shows
		// girls to adopt and a hand hints at scrolling.
		if (!wPrefs.contains("GIRL_ID")) {
			int numOfGirls = MyApp.getConstants().getGirlList().length;
			Toast.makeText(this, getString(R.string.nogirl) + " " + String.format(getString(R.string.pleasechooseoneofx), numOfGirls), Toast.LENGTH_SHORT).show();
			lblStatus.setText(getString(R.string.nogirl) + "\n" + String.format(getString(R.string.pleasechooseoneofx), numOfGirls));

			imgViewShare.setVisibility(View.GONE);
			frmLayoutGirl.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the shoes button's space in the layout.
			imgViewShoes.setVisibility(View.INVISIBLE);
			imgViewGirl.setVisibility(View.GONE);
			imgViewFood.setVisibility(View.GONE);
			imgViewToy.setVisibility(View.GONE);
			btnMenu.setVisibility(View.GONE);
			imgViewLeaderboards.setVisibility(View.GONE);
			imgViewAchievements.setVisibility(View.GONE);

			drawGirlList();
			showScrollHand();
		}
		else {
			imgViewShare.setVisibility(View.VISIBLE);
			frmLayoutGirl.setVisibility(View.VISIBLE);
			imgViewShoes.setVisibility(View.VISIBLE);
			imgViewGirl.setVisibility(View.VISIBLE);
			imgViewFood.setVisibility(View.VISIBLE);
			imgViewToy.setVisibility(View.VISIBLE);
			btnMenu.setVisibility(View.VISIBLE);
			imgViewLeaderboards.setVisibility(View.VISIBLE);
			imgViewAchievements.setVisibility(View.VISIBLE);

			// Every value is stored as a string and parsed here; "0" stands for unset in most
			// keys.
			String sGirlId = wPrefs.getString("GIRL_ID", "0");
			String sFoodId = wPrefs.getString("FOOD_ID", "0");
			String sLastFeedTime = wPrefs.getString("LAST_FEED_TIME", "0");
			String sScore = wPrefs.getString("SCORE", "0");
			String sXp = wPrefs.getString("XP", "0");
			String sHasShoes = wPrefs.getString("HAS_SHOES", "0");
			String sLastActionId = wPrefs.getString("LAST_ACTION_ID", "0");
			String sNewName = wPrefs.getString("NEW_NAME", "");
			String sHairdoId = wPrefs.getString("HAIRDO_ID", "1");
			String sToy1_Id = wPrefs.getString("TOY1_ID", "0");
			String sToy2_Id = wPrefs.getString("TOY2_ID", "0");
			String sRatePromptCount = wPrefs.getString(MyApp.getConstants().PREFS_RATE_PROMPT_COUNT, "0");
			String sLastUpdateTime = wPrefs.getString("LAST_UPDATE_TIME", "0");

			// A stored GIRL_ID of "0" skips all loading, leaving the header visible but unfilled.
			if (!sGirlId.equals("0")) {
				// A missing score and a stored "0" are treated alike and start at 0.
				currentScore = 0;
				if (!sScore.equals("0")) {
					currentScore = Integer.parseInt(sScore);
				}

				lastActionId = 0;
				if (!sLastActionId.equals("0")) {
					lastActionId = Integer.parseInt(sLastActionId);
				}

		        // A missing XP falls back to the score; for example, SCORE "120" with no XP gives
		        // 120 karma.
		        currentXp = currentScore;
		        if (!sXp.equals("0")) {
		        	currentXp = Integer.parseInt(sXp);
		        }

		        // getGirlById matches on id / 10; the Girl it finds supplies the default name and
		        // the description.
		        currentGirlId = Integer.parseInt(sGirlId);
		        Girl currentGirl = getGirlById(currentGirlId);
		        currentGirlName = currentGirl.getDefaultName();

		        // A non-empty NEW_NAME overrides the default name.
		        if (sNewName.length() > 0) {
		        	currentGirlName = sNewName;
		        }

		        // TOY1_ID "999" marks that TOY2_ID already stores the whole mask; otherwise two
		        // toy ids are turned into bits. For example, TOY1_ID "3" and TOY2_ID "1" give 4 +
		        // 1 = 5.
		        if (!sToy1_Id.equals("999")) {
			        // Equal ids keep only one, because ids 2 and 2 would add up to 4, the bit of
			        // toy 3.
			        if (sToy1_Id.equals(sToy2_Id)) {
			        	sToy2_Id = "0";
			        }

					int toy1Flag = 0;
					if (!sToy1_Id.equals("0")) {
						toy1Flag = (int)Math.pow(2,Integer.parseInt(sToy1_Id) - 1);// toy id to bit flag (2^0, 2^1, 2^2, etc)
					}
					int toy2Flag = 0;
					if (!sToy2_Id.equals("0")) {
						toy2Flag = (int)Math.pow(2,Integer.parseInt(sToy2_Id) - 1);// toy id to bit flag (2^0, 2^1, 2^2, etc)
					}
					currentToyStatus = toy1Flag + toy2Flag;
				}
		        else {
			        // TOY2_ID already holds the toy bit flags
			        currentToyStatus = Integer.parseInt(sToy2_Id);
				}

				currentRatePromptCount = 0;
		        if (!sRatePromptCount.equals("0")) {
		        	currentRatePromptCount = Integer.parseInt(sRatePromptCount);
		        }

				// Must follow the mask computation above, which drawToy reads.
				drawToy();

				Utils utils = new Utils();

				// The status text is built line by line: name, score and karma here, then mood,
				// power and feeding time below.
				String display = currentGirlName + "\n" + String.format(getString(R.string.currentscorexpoints), currentScore);
				display += "\n" + String.format(getString(R.string.karmax), currentXp);

				int hasShoes = Integer.parseInt(sHasShoes);

				Log.w(TAG, "********** hasShoes=" + hasShoes);

				// A value of 1 hides the purchase button; otherwise it is shown with the shoes
				// cost in its content description.
				if (hasShoes == 1) {
					imgViewShoes.setVisibility(View.INVISIBLE);
				}
				else {
					imgViewShoes.setOnClickListener(imgViewShoesClickListener);
					Drawable shoes = ContextCompat.getDrawable(MyApp.getContext(), R.drawable.btn_shoes);
					imgViewShoes.setImageDrawable(shoes);
					imgViewShoes.setFocusableInTouchMode(true);

					int shoesCost = MyApp.getConstants().SHOES_COST;

					imgViewShoes.setContentDescription(String.format(getString(R.string.purchaseshoes), shoesCost));
				}

		        lastUpdateTime = 0;
		        if (!sLastUpdateTime.equals("0")) {
		        	lastUpdateTime = Long.parseLong(sLastUpdateTime);
		        }

				// hasShoes picks the girl image variant ending in _1 or _0.
				drawCurrentGirl(sHairdoId, hasShoes);

				int hours = 0;
				int minutes = 0;
				int seconds = 0;

				// Mood and power need both a food id and a feed time; a player who has never fed
				// goes to the else branch with power 0.
				if (!sFoodId.equals("0") && !sLastFeedTime.equals("0")) {
					previousFeedTime = Long.parseLong(sLastFeedTime);

					hours = utils.getAge(previousFeedTime, "hour");
					minutes = utils.getAge(previousFeedTime, "minute");
					seconds = utils.getAge(previousFeedTime, "second");

					// Power drops by one for each hour; for example, if MAX_POWER_NOT_HUNGRY were
					// 10, three hours after feeding it would be 7.
					int power = MyApp.getConstants().MAX_POWER_NOT_HUNGRY - hours;
					// Suffix "a" is the full dish; it switches to "b" once she is hungry.
					String feedImgName = "food" + sFoodId + "a";

					String mood = getString(R.string.happy);
					showTears = false;

					// Below MAX_POWER_HUNGRY the mood is hungry; it turns mad strictly between
					// MAX_POWER_ABOUT_TO_DIE and MAX_POWER_MAD, and about-to-die below
					// MAX_POWER_ABOUT_TO_DIE, while exactly at MAX_POWER_ABOUT_TO_DIE it stays
					// hungry. Power exactly at MAX_POWER_HUNGRY matches neither branch, so she is
					// happy and silent.
					if (power < MyApp.getConstants().MAX_POWER_HUNGRY) {
						feedImgName = "food" + sFoodId + "b";
						mood = getString(R.string.hungry);

						if (power < MyApp.getConstants().MAX_POWER_MAD && power > MyApp.getConstants().MAX_POWER_ABOUT_TO_DIE) {
							mood = getString(R.string.mad);
						}

						if (power < MyApp.getConstants().MAX_POWER_ABOUT_TO_DIE) {
							mood = getString(R.string.abouttodie);
						}

						playSoundsAsync(R.raw.girl_annoyed2);

						showTears = true;
					}
					else if (power > MyApp.getConstants().MAX_POWER_HUNGRY && power <= MyApp.getConstants().MAX_POWER_NOT_HUNGRY) {
						// The laugh plays only for power above MAX_POWER_HUNGRY and no more than
						// MAX_POWER_NOT_HUNGRY.
						playSoundsAsync(R.raw.girl_laugh1);
					}

					display += "\n" + getString(R.string.mood) + ": " + mood;
					display += "\n" + getString(R.string.power) + ": " + power;

					// Within the feeding delay the remaining wait is shown; for example, with a
					// delay of 30 minutes and 12 minutes since feeding, it reads 18 to wait.
					if (seconds < MyApp.getConstants().FEEDING_DELAY * 60) {
						int mins = MyApp.getConstants().FEEDING_DELAY - minutes;
						display += "\n" + String.format(getString(R.string.lastfeeding), minutes) + "\n(" + mins + " " + getString(R.string.towait) + ")";
					}
					else {
						display += "\n" + String.format(getString(R.string.lastfeeding), minutes);

						// Once feeding is allowed again, the hand hint appears only for players
						// whose karma is still below MAX_KARMA_SHOW_HAND.
						if (currentXp < MyApp.getConstants().MAX_KARMA_SHOW_HAND) {
							showScrollHand();
						}
					}

					try {
				    	// Failures in this block are swallowed, which leaves the food image as it
				    	// was.
				    	int feedResId = getResources().getIdentifier(feedImgName, "drawable", getPackageName());

				    	// currentFood set here is what touchFoodItem and the food key listener
				    	// need.
				    	currentFood = getFoodItemById(Integer.parseInt(sFoodId));
						Drawable feedItem = ContextCompat.getDrawable(MyApp.getContext(), feedResId);

						imgViewFood = findViewById(R.id.imgViewFood);
					    imgViewFood.setImageDrawable(feedItem);
					    imgViewFood.setFocusableInTouchMode(true);
					    imgViewFood.setContentDescription(currentFood.getName());

						Animation shake = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
					    imgViewFood.startAnimation(shake);
			        }
					catch(Exception ex) {
					}
				}
				else {
					// Never fed: she is shown as hungry with power 0, and the hand points to the
					// food list.
					display += "\n" + getString(R.string.mood) + ": " + getString(R.string.hungry);
					display += "\n" + getString(R.string.power) + ": 0";
					showScrollHand();
				}

				// Replaces the list adapter with a newly shuffled food list on every load.
				drawFoodItemList();

				lblStatus.setText(display);

				lblStatus.setFocusableInTouchMode(true);
				imgViewGirl.setFocusableInTouchMode(true);

				imgViewGirl.setContentDescription(getString(currentGirl.getDescriptionResourceId()));

				// The wheel appears only when the last update is more than 24 and at most 48 hours
				// old; adopting, feeding, buying or spinning moves that time to now.
				int hourAge = utils.getAge(lastUpdateTime, "hour");
				if (hourAge > 24 && hourAge <= 48) {
					//Launch the wheel
					loadWheel();
				}
			}
		}

		lblHelp.setText(getString(R.string.helpFood));

		// loadWheel above sets this during the same call, so its how-to sound plays once the
		// screen is filled.
		if (pendingHowToSoundEffectId > 0) {
			playSoundsAsync(pendingHowToSoundEffectId);
			pendingHowToSoundEffectId = -1;
		}
	}

	/**
	 * Runs on a thread started by playSoundsAsync and checks only CONF_SOUNDS, so sound effects
	 * still play when only the music is off.
	 */
	private void playSounds(int audioResId) {
		try {
			SharedPreferences wPrefs = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			String confSounds = wPrefs.getString("CONF_SOUNDS", "ON");

			if (!confSounds.equals("OFF")) {
				// MediaPlayer.create returns null when the resource cannot be prepared; the
				// exception that follows is caught and logged.
				mp = MediaPlayer.create(getBaseContext(), audioResId);

				// The completion listener releases this player when it finishes.
				mp.setOnCompletionListener(this);
				mp.start();
			}
		}
		catch (Exception ex) {
			Log.e(TAG, "Exception playing sounds", ex);
		}
	}

	/**
	 * Re-reads score, XP, name, feed time, rate count and update time without touching the UI;
	 * feedGirl and purchaseShoes call it before writing, so their arithmetic starts from the
	 * stored values.
	 */
	private void loadFreshPrefs() {
		SharedPreferences wPrefs = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		String sGirlId = wPrefs.getString("GIRL_ID", "0");
		String sFoodId = wPrefs.getString("FOOD_ID", "0");
		String sLastFeedTime = wPrefs.getString("LAST_FEED_TIME", "0");
		String sScore = wPrefs.getString("SCORE", "0");
		String sXp = wPrefs.getString("XP", "0");
		String sNewName = wPrefs.getString("NEW_NAME", "");
		String sRatePromptCount = wPrefs.getString(MyApp.getConstants().PREFS_RATE_PROMPT_COUNT, "0");
		String sLastUpdateTime = wPrefs.getString("LAST_UPDATE_TIME", "0");

		if (!sGirlId.equals("0")) {
			currentScore = 0;
			if (!sScore.equals("0")) {
				currentScore = Integer.parseInt(sScore);
			}

	        currentXp = currentScore;
	        if (!sXp.equals("0")) {
	        	currentXp = Integer.parseInt(sXp);
	        }

	        Girl girl = getGirlById(Integer.parseInt(sGirlId));
	        currentGirlName = girl.getDefaultName();

	        if (sNewName.length() > 0) {
	        	currentGirlName = sNewName;
	        }

			// previousFeedTime keeps its old value unless both FOOD_ID and LAST_FEED_TIME are set.
			if (!sFoodId.equals("0") && !sLastFeedTime.equals("0")) {
				previousFeedTime = Long.parseLong(sLastFeedTime);
			}

			currentRatePromptCount = 0;
	        if (!sRatePromptCount.equals("0")) {
	        	currentRatePromptCount = Integer.parseInt(sRatePromptCount);
	        }

	        lastUpdateTime = 0;
	        if (!sLastUpdateTime.equals("0")) {
	        	lastUpdateTime = Long.parseLong(sLastUpdateTime);
	        }
		}
	}

	/**
	 * Shows the girls to adopt; clicking a row adopts that girl, and D-pad selection scrolls the
	 * chosen row into view.
	 */
	private void drawGirlList() {
		GirlListAdapter glAdapter = new GirlListAdapter(MyApp.getConstants().getGirlList());

		lvMain.setAdapter(glAdapter);

		lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	// Position 0 is the header, so row p adopts girl p - 1.
	        	if (position > 0) { //use offset
	        		adoptGirl(position - 1); //use offset
	        	}
	        }
	    });

		lvMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, final int position, final long id) {
	        	// The selector is hidden over the header and drawn green over the rows.
	        	if (position == 0) {
					lvMain.setSelector(R.color.transparent);
				}
				else {
					lvMain.setSelector(R.color.greentrans);
					if (view != null && id >= 0) {

		    			// Posted so the scroll runs after the list has finished handling the
		    			// selection.
		    			lvMain.post(new Runnable() {
							@Override
						    public void run() {
		    					// Row 1 is placed 50 px above the list's top edge and later rows
		    					// 100 px below it.
		    					int offset = -50;

		    					if (position > 1) {
		    						offset = 100;
		    					}

		    					lvMain.clearChoices();
		    					lvMain.setSelectionFromTop(position, offset);
		    			    }
		    			});
					}
				}
		    }

	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
	        }

	    });

	    // Single choice mode, with the selector drawn above the row content.
	    lvMain.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    lvMain.setSelector(R.color.greentrans);
	    lvMain.setDrawSelectorOnTop(true);
	}

	/**
	 * Builds the food list in a new random order each time; clicks feed the food at the same index
	 * of the shuffled foodArr.
	 */
	private void drawFoodItemList() {
		foodArr = MyApp.getConstants().getFoodList();
		shuffleArray();

		// The adapter also receives the last feed time.
		FoodItemListAdapter fiAdapter = new FoodItemListAdapter(foodArr, previousFeedTime);

		lvMain.setAdapter(fiAdapter);

		lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	if (position > 0) { //use offset
	        		// Row p feeds foodArr[p - 1], the header being position 0.
	        		feedGirl(position - 1); //use offset
	        	}
	        }
	    });

	    lvMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, final int position, final long id) {
	        	// Selecting the header passes focus to the wheel while it is visible, otherwise to
	        	// the menu button.
	        	if (position == 0) {
					lvMain.setSelector(R.color.transparent);

					if (imgViewWheel != null && imgViewWheel.getVisibility() == View.VISIBLE) {
						lvMain.post(new Runnable() {
							@Override
						    public void run() {
								imgViewWheel.requestFocus();
						    }
						});
					}
					else {
						lvMain.post(new Runnable() {
							@Override
						    public void run() {
								btnMenu.requestFocus();
							}
						});
					}
				}
				else {
					lvMain.setSelector(R.color.greentrans);

					// A row without a view or id clears the choice and returns focus to the menu
					// button.
					if (view != null && id >= 0) {
		    			lvMain.post(new Runnable() {
							@Override
						    public void run() {

		    					int offset = -50;

		    					if (position > 1) {
		    						offset = 100;
		    					}

		    					lvMain.clearChoices();
		    					lvMain.setSelectionFromTop(position, offset);
		    			    }
		    			});
					}
					else {
		    			lvMain.post(new Runnable() {
							@Override
						    public void run() {
		    					lvMain.clearChoices();
		    					btnMenu.requestFocus();
		    			    }
		    			});
					}
				}
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
	        }

	    });

	    lvMain.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    lvMain.setSelector(R.color.greentrans);
	    lvMain.setDrawSelectorOnTop(true);
	}

	/**
	 * Feeds the chosen food if at least FEEDING_DELAY minutes have passed, adding its award to
	 * score and XP; when it is too early, only the eating animation runs and then the hand points
	 * at the menu. Either way it reschedules the reminder alarm and reloads the screen.
	 */
	private void feedGirl(int position) {
		try {
			// Fresh values replace fields that may have changed elsewhere since the last load.
			loadFreshPrefs();

			currentFood = foodArr[position];

			Date date = new Date();

			// Whole minutes since the last feeding; for example, 125,000 ms gives 2. With no
			// previous feeding the time is 0, so the delay has always passed.
			long minutes = (date.getTime() - previousFeedTime) / (60 * 1000);

			if (minutes >= MyApp.getConstants().FEEDING_DELAY) {
				int score = currentScore + currentFood.getAward();

				int xp = currentXp + currentFood.getAward();
				long feedTime = date.getTime();

				SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();

				// LAST_UPDATE_TIME moves too, which keeps the wheel away for the next 24 hours.
				editor.putString("FOOD_ID", Integer.toString(currentFood.getId()));
				editor.putString("LAST_FEED_TIME", Long.toString(feedTime));
		        editor.putString("LAST_UPDATE_TIME", Long.toString(feedTime));
				editor.putString("SCORE", Integer.toString(score));
				editor.putString("XP", Integer.toString(xp));
				editor.apply();

				// Plays the food's own sound.
				playSoundsAsync(currentFood.getSoundResId());

				// True selects the rewards path in showEatingView.
				showEatingView(true);
			}
			else {
				showEatingView(false);
			}

			setupAlarm();
			loadUser();
		}
		catch(Exception ex) {
			Log.e(TAG, "Exception in feedGirl", ex);
		}
	}

	/**
	 * Fisher-Yates shuffle in place: each index from the last down to 1 swaps with a random index
	 * from 0 up to itself, giving every order the same chance. For a length of 3, i = 2 picks from
	 * 0..2 and i = 1 from 0..1; arrays of 0 or 1 items are left as they are.
	 */
	private void shuffleArray() {
	    Random rnd = new Random();

		for (int i = foodArr.length - 1; i > 0; i--) {
			int index = rnd.nextInt(i + 1);
			// Simple swap
			FoodItem a = foodArr[index];
			foodArr[index] = foodArr[i];
			foodArr[i] = a;
		}
	}

	/**
	 * Converts the screen width to dp for an adaptive banner; for example, 1080 px at density 2.75
	 * gives 392 dp.
	 */
	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
	    Display display = getWindowManager().getDefaultDisplay();
	    DisplayMetrics outMetrics = new DisplayMetrics();
	    display.getMetrics(outMetrics);

	    float widthPixels = outMetrics.widthPixels;
	    float density = outMetrics.density;

	    int adWidth = (int) (widthPixels / density);

		// Get adaptive ad size and return for setting on the ad view.
	    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	/**
	 * Clears notification 1, then schedules a broadcast to OnAlarmReceiver ALARM_MILLIS from now.
	 * Before Android 6.0 the alarm repeats inexactly every third of ALARM_MILLIS; from 6.0 on it
	 * fires once, even in idle mode.
	 */
	private void setupAlarm() {

		Log.w("$$$$$ Main", "setupAlarm::Setting up alarm manager");

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel(1);
		}

		Intent myIntent = new Intent(MyApp.getContext(), OnAlarmReceiver.class);

        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_IMMUTABLE; //Flag indicating that this PendingIntent can not be modified by other applications.
        }

		// The request code and intent are the same each time, so the existing PendingIntent is
		// reused and setting the alarm replaces the earlier one instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApp.getContext(), 0, myIntent, flags);

		// For example, an ALARM_MILLIS of 3 hours repeats every hour after the first alarm.
		long alarmMillis = (MyApp.getConstants().ALARM_MILLIS / 3);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		if (alarmManager != null) {
			Log.w("$$$$$ Main", "setupAlarm::before the call setRepeating");

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MyApp.getConstants().ALARM_MILLIS, alarmMillis, pendingIntent);
			}
            else {
                // single alarm, not repeating
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MyApp.getConstants().ALARM_MILLIS, pendingIntent);
            }
		}
	}

	/**
	 * Stores the chosen girl with fresh adoption and update times and sets both score and XP to
	 * ADOPT_AWARD, then restarts the screen after a second.
	 */
	private void adoptGirl(int position) {
		try {
			// The position is clamped to the list; with 4 girls, 7 becomes 3 and -1 becomes 0.
			if (position < 0) {
				position = 0;
			}

			Girl[] arrGirl = MyApp.getConstants().getGirlList();

			if (position > arrGirl.length - 1) {
				position = arrGirl.length - 1;
			}

	        // The name is only used for the toast here; loadUser sets it again from the stored
	        // girl.
	        if (currentGirlName.length() == 0) {
	        	currentGirlName = arrGirl[position].getDefaultName();
	        }

			Date date = new Date();

			int girlId = arrGirl[position].getId();

			SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("GIRL_ID", Integer.toString(girlId));
			editor.putString("ADOPT_TIME", Long.toString(date.getTime()));
	        editor.putString("LAST_UPDATE_TIME", Long.toString(date.getTime()));
			// Score and XP are replaced, not added to.
			editor.putString("SCORE", Integer.toString(MyApp.getConstants().ADOPT_AWARD));
			editor.putString("XP", Integer.toString(MyApp.getConstants().ADOPT_AWARD));
			editor.apply();

			playSoundsAsync(R.raw.girl_surprised1);

            Toast.makeText(this, String.format(getString(R.string.adoptedx), currentGirlName), Toast.LENGTH_SHORT).show();

            goToMain();
		}
		catch(Exception ex) {
			Log.e(TAG, "Exception in adoptGirl", ex);
		}
	}

	/**
	 * Image names follow girl<id>_<hairdo>_<shoes>; for id 12, hairdo "1" and shoes, that is
	 * girl12_1_1. A missing resource makes getDrawable throw, which is logged and leaves the old
	 * image in place.
	 */
	private void drawCurrentGirl(String hairdoId, int hasShoes) {
	    try {
	    	if (currentGirlId > 0) {
				currentGirlStaticImgName = "girl" + currentGirlId + "_" + hairdoId + "_0";

				if (hasShoes == 1) {
					currentGirlStaticImgName = "girl" + currentGirlId + "_" + hairdoId + "_1";
				}

		    	int resourceId = getResources().getIdentifier(currentGirlStaticImgName, "drawable", getPackageName());

				Drawable girlImg = ContextCompat.getDrawable(MyApp.getContext(), resourceId);
			    imgViewGirl.setImageDrawable(girlImg);

			    Animation scale = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale3);
			    imgViewGirl.startAnimation(scale);
	    	}
		}
		catch(Exception ex) {
			Log.e("Main:drawCurrentGirl", "Exception in drawCurrentGirl", ex);
		}
	}

	/**
	 * Picks one owned toy at random to show. Toy ids are bit flags tested against
	 * currentToyStatus, and owned toys whose property1 is not 1 still enter the draw as 0, which
	 * shows none. With mask 5, toys 1 and 4 owned and only toy 1 on top, the list is [1, 0] and
	 * the toy shows half the time.
	 */
	private void drawToy() {
	    try {
	    	ArrayList<Integer> list = new ArrayList<>();
	    	Random rand = new Random();

	    	for (int i=0; i < MyApp.getConstants().getToyList().length; i++) {
	    		Item toy = MyApp.getConstants().getToyList()[i];
	    		int ownedFlag = currentToyStatus & toy.getId();
	    		if (ownedFlag > 0) {
	    			if (toy.getProperty1() == 1) {//ontop == 1
	    				list.add(toy.getId());
	        		}
	    			else {
	    				list.add(0);
	    			}
	    		}
	    	}

			// With no owned toy the list is empty and the toy view is left untouched.
			if (list.size() > 0) {
				int randomIndex = rand.nextInt(list.size());
		    	int randId = list.get(randomIndex);

		    	if (randId > 0) {
		    		currentToy = getToyById(randId);

			    	Drawable toyImg = ContextCompat.getDrawable(this, currentToy.getResId());
					imgViewToy.setImageDrawable(toyImg);

					imgViewToy.setFocusableInTouchMode(true);
					imgViewToy.setContentDescription(currentToy.getName());
					imgViewToy.setOnClickListener(ImageViewToyClickListener);

			    	Animation shake = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
			    	imgViewToy.startAnimation(shake);
		    	}
		    	else {
		    		currentToy = null;
		    	}
			}
    	}
		catch(Exception ex) {
			Log.e(TAG, "Exception in drawToy", ex);
		}
	}

	/**
	 * Reloads the preferences, then buys shoes when the score covers SHOES_COST; for example, a
	 * score of 150 and a cost of 100 leave 50. XP is unchanged, and on success the screen restarts
	 * to draw the shoes image.
	 */
	public void purchaseShoes() {
		loadFreshPrefs();

		Date date = new Date();

		int shoesCost = MyApp.getConstants().SHOES_COST;
		int score = currentScore - shoesCost;
		String shoesName = getString(R.string.shoes);

		// A score exactly equal to the cost is enough.
		if (score >= 0) {
			SharedPreferences wPrefs = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = wPrefs.edit();
			editor.putString("HAS_SHOES", Integer.toString(1));
			editor.putString("SCORE", Integer.toString(score));
	        editor.putString("LAST_UPDATE_TIME", Long.toString(date.getTime()));
			editor.apply();

			playSoundsAsync(R.raw.generic_success);

			//screen must be refreshed to update shoes
			Toast.makeText(this, getString(R.string.purchasedSuccessfully), Toast.LENGTH_SHORT).show();

            goToMain();
		}
		else {
			playSoundsAsync(R.raw.generic_failure);

			Toast.makeText(this, String.format(getString(R.string.notEnoughPointsToPurchaseX), shoesName), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Counts one occurrence of the event; without sign-in or an events client it is dropped.
	 */
	public void submitEvent(String event) {

		if (isSignedIn() && mEventsClient != null) {
			mEventsClient.increment(event, 1);
		}
	}

	//GOOGLE PLAY SERVICES

	private boolean isSignedIn() {
		// Only checks for a stored account; the Games clients may still be null, which is why the
		// callers also test them.
		return (GoogleSignIn.getLastSignedInAccount(this) != null);
	}

	/**
	 * A new client is built on each call. On failure, explicitSignIn decides between opening the
	 * interactive sign-in screen and clearing the clients.
	 */
	private void signInSilently(boolean explicitSignIn) {

		Log.d(TAG, "signInSilently()");

		// Create the client used to sign in to Google services.
		mGoogleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

		mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
			new OnCompleteListener<GoogleSignInAccount>() {
				@Override
				public void onComplete(Task<GoogleSignInAccount> task) {
					if (task.isSuccessful()) {
						Log.d(TAG, "signInSilently(): success");
						// A silent success shows no greeting.
						onConnected(task.getResult(), false);
					} else {
						Log.d(TAG, "signInSilently(): failure", task.getException());
						if (explicitSignIn) {
							startSignInIntent();
						} else {
							onDisconnected();
						}
					}
				}
			});
	}

	/**
	 * When not ready it signs in, falling back to the interactive screen; the achievements screen
	 * is not opened afterwards, so the player has to tap again.
	 */
	private void showAchievements() {

		if (isSignedIn() && mAchievementsClient != null) {
			mAchievementsClient.getAchievementsIntent()
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						startActivityForResult(intent, RC_ACHIEVEMENT_UI);
					}
				});
		} else {
			signInSilently(true);
		}
	}

    /**
     * Without sign-in the score is not queued; a silent sign-in starts, and the next onPause sends
     * the score again.
     */
    private void submitScore(String leaderboardId, int score) {

		if (isSignedIn() && mLeaderboardsClient != null) {
			mLeaderboardsClient.submitScore(leaderboardId, score);
		}
		else {
			signInSilently(false);
		}
    }

    /**
     * Follows the same pattern as showAchievements, for one leaderboard id.
     */
    private void showLeaderboard(String leaderboardId) {

        if (isSignedIn() && mLeaderboardsClient != null) {

			mLeaderboardsClient.getLeaderboardIntent(leaderboardId)
			    .addOnSuccessListener(new OnSuccessListener<Intent>() {
	   				@Override
					public void onSuccess(Intent intent) {
						startActivityForResult(intent, RC_LEADERBOARD_UI);
					}
			    });
		} else {
			signInSilently(true);
		}
    }


	/**
	 * Relies on mGoogleSignInClient set by signInSilently, its only caller; the result comes back
	 * in onActivityResult.
	 */
	private void startSignInIntent() {
		startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
	}

	/**
	 * Ends the session and clears the clients whether the sign-out task succeeds or not.
	 */
	private void signOut() {

		Log.d(TAG, "signOut()");

		if (!isSignedIn()) {
			Log.w(TAG, "signOut() called, but was not signed in!");
			return;
		}

		mGoogleSignInClient.signOut().addOnCompleteListener(this,
			new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {
					boolean successful = task.isSuccessful();
					Log.d(TAG, "signOut(): " + (successful ? "success" : "failed"));

					onDisconnected();
				}
			});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only the sign-in result is handled; getResult throws ApiException when the user cancels
		// or sign-in fails, which clears the clients.
		if (requestCode == RC_SIGN_IN) {
			Task<GoogleSignInAccount> task =
					GoogleSignIn.getSignedInAccountFromIntent(intent);

			try {
				GoogleSignInAccount account = task.getResult(ApiException.class);
				onConnected(account, true);
			} catch (ApiException apiException) {
				String message = apiException.getMessage();
				if (message == null || message.isEmpty()) {
					message = "err";
				}

				onDisconnected();

				Log.d("ApiException", message);
			}
		}
	}

	/**
	 * Creates the four Games clients for the account and asks for the player's name; showGreeting
	 * is true only after the interactive sign-in.
	 */
	private void onConnected(GoogleSignInAccount googleSignInAccount, boolean showGreeting) {

		Log.d(TAG, "onConnected(): connected to Google APIs");

		mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount);
		mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);
		mEventsClient = Games.getEventsClient(this, googleSignInAccount);
		mPlayersClient = Games.getPlayersClient(this, googleSignInAccount);

		// Greet the player by display name
		mPlayersClient.getCurrentPlayer()
		.addOnCompleteListener(new OnCompleteListener<Player>() {
			@Override
			public void onComplete(Task<Player> task) {
				String displayName;
				if (task.isSuccessful()) {
					displayName = task.getResult().getDisplayName();

				} else {
					// Falls back to "player" when the name cannot be fetched.
					displayName = "player";
				}

				if (showGreeting) {
					Toast.makeText(Main.this, getString(R.string.hello) + " " + displayName, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Nulls every client, so the guarded calls skip until the next connection.
	 */
	private void onDisconnected() {

		Log.d(TAG, "onDisconnected()");

		mAchievementsClient = null;
		mLeaderboardsClient = null;
		mPlayersClient = null;
		mEventsClient = null;
	}

	/**
	 * nextInt(5) picks from five entries, so each touch sound has a 2 in 5 chance and the
	 * surprised sound 1 in 5. Hearts start at the girl's centre, a quarter of her height down.
	 */
	public void touchGirl(boolean playSound) {
		 if (playSound) {
			Random rand = new Random();
			int randomIndex = rand.nextInt(5);

			int[] aWav = {
					R.raw.girl_touch1,
				 	R.raw.girl_touch2,
					R.raw.girl_touch1,
					R.raw.girl_touch2,
					R.raw.girl_surprised1};

			int audioResId = aWav[randomIndex];
			playSoundsAsync(audioResId);
		 }

		if (imgViewGirl != null) {
			Utils utils = new Utils();

			int left1 = utils.getRelativeLeft(imgViewGirl)+ imgViewGirl.getWidth() / 2;
			int top1 = utils.getRelativeTop(imgViewGirl) + imgViewGirl.getHeight() / 4;

			showParticlesView(R.drawable.heart, ParticleDirection.Disperse, left1, top1); //Girl
		}
	}

	public void touchFoodItem() {
		// Does nothing until a food is loaded.
		if (currentFood != null) {
	    	Animation shake = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
	    	imgViewFood.startAnimation(shake);

	    	playSoundsAsync(currentFood.getSoundResId());

			if (imgViewFood != null) {
				Utils utils = new Utils();

				int left1 = utils.getRelativeLeft(imgViewFood)+ imgViewFood.getWidth() / 2;
				// Stars start half the food's height above its top edge.
				int top1 = utils.getRelativeTop(imgViewFood) - imgViewFood.getHeight() / 2;

				showParticlesView(R.drawable.star, ParticleDirection.Disperse, left1, top1); //Food
			}
		}
	}

	public void touchToy() {
		// Shakes only while a toy is shown.
		if (currentToy != null) {
	    	Animation shake = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
	    	imgViewToy.startAnimation(shake);
		}
	}

	/**
	 * Linear search by exact id; returns null when none matches.
	 */
	private Item getToyById(int id) {
		for (int i=0; i < MyApp.getConstants().getToyList().length; i++) {
			Item toyItem = MyApp.getConstants().getToyList()[i];
			if (toyItem.getId() == id) {
				return toyItem;
			}
		}

		return null;
	}

	private FoodItem getFoodItemById(int id) {
		FoodItem[] aFood = MyApp.getConstants().getFoodList();

		for (int i=0; i < aFood.length; i++) {
        	FoodItem foodItem = aFood[i];
        	if (foodItem.getId() == id) {
        		return foodItem;
        	}
		}

		return null;
	}

	/**
	 * Integer division makes ids in the same ten match: a stored id of 12 finds the first girl
	 * whose id is from 10 to 19. Returns null when none does.
	 */
	private Girl getGirlById(int id) {
        Girl[] aGirl = MyApp.getConstants().getGirlList();
        for (int i=0; i < aGirl.length; i++) {
        	Girl girlObj = aGirl[i];
        	if (girlObj.getId() / 10 == id / 10) {
        		return girlObj;
        	}
        }

        return null;
    }

	/**
	 * Resets and releases the player that finished; each sound has its own player.
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		if (player != null) {
			player.reset();
			player.release();
		}
	}

	/**
	 * Centres a 180 dp frame animation of the current food on mainView and removes it after 6
	 * seconds. It then shows the rating prompt if one is due, otherwise hearts and a flying
	 * "+award" when useParticles is true, or a hand pointing at the menu button when the feeding
	 * came too early.
	 */
	private void showEatingView(boolean useParticles) {
		try
		{
			FrameLayout fl = findViewById(R.id.mainView);

			LayoutInflater inflater = getLayoutInflater();
			final View v = inflater.inflate(R.layout.eatingsteps, fl, false);

			imgViewEatingSteps = v.findViewById(R.id.imgViewEatingSteps);

		    imgViewEatingSteps.setBackgroundResource(currentFood.getEatingStepsResId()); //Animation

			Utils utils = new Utils();

            float relativeDensity = utils.getDefaultDensity();
            // 180 dp: a density of 1.5 gives 270 px.
            int size = (int) (relativeDensity * 180);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
		    // For a 1080 x 1920 screen at density 1.5, the 270 px box gets margins of 405 and 825.
		    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);

			// center on screen
			layoutParams.leftMargin = metrics.widthPixels / 2 - size / 2;
			layoutParams.topMargin = metrics.heightPixels / 2 - size / 2;

			fl.addView(v, layoutParams);

			// Ticks every second, but only onFinish does any work.
			tmrEating = new CountDownTimer(6000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					// remove eating animation
					unbindDrawables(v);
					fl.removeView(v);

					// Prompts only above the XP minimum and while the count is below
					// RATE_PROMPT_COUNT_MAX. Yes and Never store 99; No adds 1.
					if (currentXp > MyApp.getConstants().RATE_PROMPT_XP_MIN && currentRatePromptCount < MyApp.getConstants().RATE_PROMPT_COUNT_MAX) {
						// The prompt takes the place of the rewards for that feeding.
						showRatePrompt();
					}
					else if (useParticles) {
						touchGirl(false);

						// The flying text starts above the food image, and only if that image is
						// still on screen.
						if (currentFood != null && imgViewFood != null && imgViewFood.isShown()) {
							Utils utils = new Utils();

							int left1 = utils.getRelativeLeft(imgViewFood)+ imgViewFood.getWidth() / 2;
							int top1 = utils.getRelativeTop(imgViewFood) - imgViewFood.getHeight() / 2;

							showFlyingTextView("+" + Integer.toString(currentFood.getAward()), ParticleDirection.Disperse, left1, top1); //+points
						}
					}
					else {
						Utils utils = new Utils();

						int left1 = utils.getRelativeLeft(btnMenu);
						// The hand is placed two button heights above the menu button.
						int top1 = utils.getRelativeTop(btnMenu) - btnMenu.getHeight() * 2;

						showHandMenu(left1, top1);
					}
				}
			};

			tmrEating.start();

			// Started after the view is added, through a runnable posted 100 ms later.
			startEatingAnimation();
		}
		catch(Exception ex)
		{
			Log.e(TAG, "Exception in showEatingView", ex);
		}
	}

	private void startEatingAnimation() {
		new Handler().postDelayed(eatingAnimationRunnable, 100);
	}

	/**
	 * The cast relies on the food's eating-steps resource, set as the background above, being a
	 * frame animation.
	 */
	private Runnable eatingAnimationRunnable = new Runnable() {
	    public void run() {
	        ((AnimationDrawable)imgViewEatingSteps.getBackground()).start();
	    }
	};

	/**
	 * Shows a left-pointing hand at the right edge, a third of the way down the screen, sliding by
	 * the vert1 animation and removed after 6 seconds. The image variant depends on whether the
	 * girl's type includes the Black flag; without a girl the first variant is used.
	 */
	private void showScrollHand() {
		FrameLayout fl = findViewById(R.id.mainView);

		// Only one hand is on screen at a time; any earlier one is removed first, and its timer
		// cancelled so that it can't remove the new hand.
		if (tmrHand != null) {
			tmrHand.cancel();
		}
		if (imgViewHand != null) {
			fl.removeView(imgViewHand);
			imgViewHand = null;
		}

		Resources res = MyApp.getContext().getResources();
		// Created with the application context and added to mainView below.
		imgViewHand = new android.widget.ImageView(getApplicationContext());

		Drawable handImg;

		Girl currentGirl = getGirlById(currentGirlId);

		if(currentGirl != null) {
			if ((currentGirl.getType() & GirlType.Black.getValue()) > 0)
			{
				handImg = res.getDrawable(R.drawable.finger_left2);
			}
			else
			{
				handImg = res.getDrawable(R.drawable.finger_left1);
			}
		}
		else {
			handImg = res.getDrawable(R.drawable.finger_left1);
		}

		int width = handImg.getIntrinsicWidth();
		int height = handImg.getIntrinsicHeight();

		imgViewHand.setImageDrawable(handImg);

		Utils utils = new Utils();

		float relativeDensity = utils.getDefaultDensity();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// For a width of 1080 px, a 120 px hand and density 2, the left margin is 1080 - 120 - 12
		// = 948.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);

		// The right margin is 6 dp.
		layoutParams.leftMargin = metrics.widthPixels - width - (int) (relativeDensity * 6);
		layoutParams.topMargin = metrics.heightPixels / 3;

		fl.addView(imgViewHand, layoutParams);

		// onFinish removes the hand the field holds when it fires, 6 s from now; a newer hand
		// cancels this timer first.
		tmrHand = new CountDownTimer(6000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// remove hand
				fl.removeView(imgViewHand);
			}
		};

		tmrHand.start();

		// Started 300 ms later from a posted runnable.
		startHandMoveAnimation();
	}

	private void startHandMoveAnimation() {
		new Handler().postDelayed(startHandMoveAnimationRunnable, 300);
	}

	private Runnable startHandMoveAnimationRunnable = new Runnable() {
	    public void run() {
			Animation anim = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.vert1);
			anim.setFillAfter(true);
			anim.setInterpolator(new DecelerateInterpolator());
			// fillAfter keeps the hand at the end of the slide until the timer removes it.
			imgViewHand.startAnimation(anim);
	    }
	};

	/**
	 * Works like showScrollHand, with the top-pointing image at the given coordinates, a 4-second
	 * timer and a scale animation; loadWheel and the too-early feeding path use it.
	 */
	public void showHandMenu(int left, int top) {
		FrameLayout fl = findViewById(R.id.mainView);

		if (tmrHand != null) {
			tmrHand.cancel();
		}
		if (imgViewHand != null) {
			fl.removeView(imgViewHand);
			imgViewHand = null;
		}

		Resources res = MyApp.getContext().getResources();
		imgViewHand = new android.widget.ImageView(getApplicationContext());

		Drawable handImg;

		Girl currentGirl = getGirlById(currentGirlId);

		if(currentGirl != null) {
			if ((currentGirl.getType() & GirlType.Black.getValue()) > 0)
			{
				handImg = res.getDrawable(R.drawable.finger_top2);
			}
			else
			{
				handImg = res.getDrawable(R.drawable.finger_top1);
			}
		}
		else {
			handImg = res.getDrawable(R.drawable.finger_top1);
		}

		int width = handImg.getIntrinsicWidth();
		int height = handImg.getIntrinsicHeight();

		imgViewHand.setImageDrawable(handImg);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);

		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;

		fl.addView(imgViewHand, layoutParams);

		tmrHand = new CountDownTimer(4000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// remove hand
				fl.removeView(imgViewHand);
			}
		};

		tmrHand.start();

		// Also delayed by 300 ms.
		startHandScaleAnimation();
	}

	private void startHandScaleAnimation() {
		new Handler().postDelayed(startHandScaleAnimationRunnable, 300);
	}

	private Runnable startHandScaleAnimationRunnable = new Runnable() {
	    public void run() {
			Animation anim = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale_hand);
			imgViewHand.startAnimation(anim);
	    }
	};

	/**
	 * Adds three copies of a 24 dp drawable at one point, all sharing the same layout params, and
	 * removes them after 1.2 seconds, the same length as their animations. fillAfter keeps each at
	 * its end point until removal, and directions other than Disperse and Vertical get no
	 * animation.
	 */
	private void showParticlesView(int drawableResId, ParticleDirection direction, int left, int top) {
		android.widget.ImageView imgViewParticle1 = new android.widget.ImageView(getApplicationContext());
		android.widget.ImageView imgViewParticle2 = new android.widget.ImageView(getApplicationContext());
		android.widget.ImageView imgViewParticle3 = new android.widget.ImageView(getApplicationContext());

		imgViewParticle1.setImageResource(drawableResId);
		imgViewParticle2.setImageResource(drawableResId);
		imgViewParticle3.setImageResource(drawableResId);

		FrameLayout fl = findViewById(R.id.mainView);

		Utils utils = new Utils();
        float relativeDensity = utils.getDefaultDensity();
        // 24 dp: for example, 2.75 gives 66 px.
        int size = (int) (relativeDensity * 24);
	    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;

		fl.addView(imgViewParticle1, layoutParams);
		fl.addView(imgViewParticle2, layoutParams);
		fl.addView(imgViewParticle3, layoutParams);

		tmrParticle = new CountDownTimer(1200, 300) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				fl.removeView(imgViewParticle1);
				fl.removeView(imgViewParticle2);
				fl.removeView(imgViewParticle3);
			}
		};

		tmrParticle.start();

		DecelerateInterpolator decelerator = new DecelerateInterpolator();

	    if (direction == ParticleDirection.Disperse) {
	    	Random rand = new Random();

	    	// random horizontal direction: -1 (left) or 1 (right)
	    	int sign = rand.nextInt(2);

	    	// The sign is chosen once, so all three particles drift to the same side.
	    	if (sign == 0) {
	    		sign = -1;
	    	}

	        // Distances are multiples of the particle's own size: for 66 px particles heading
	        // right, the second ends 264 px right and 264 px up.
	        TranslateAnimation translateAnimationParticle1 = new TranslateAnimation(
	                                          Animation.RELATIVE_TO_SELF, 0.0f,
	                                          Animation.RELATIVE_TO_SELF, 2.0f * sign,
	                                          Animation.RELATIVE_TO_SELF, 0.0f,
	                                          Animation.RELATIVE_TO_SELF, -5.0f);

	        TranslateAnimation translateAnimationParticle2 = new TranslateAnimation(
	                Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 4.0f * sign,
	                Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, -4.0f);

	        TranslateAnimation translateAnimationParticle3 = new TranslateAnimation(
	                Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 5.0f * sign,
	                Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, -2.0f);

	        translateAnimationParticle1.setDuration(1200);
	        translateAnimationParticle1.setRepeatCount(0);
	        translateAnimationParticle1.setInterpolator(decelerator);
	        translateAnimationParticle1.setFillAfter(true);

	        translateAnimationParticle2.setDuration(1200);
	        translateAnimationParticle2.setRepeatCount(0);
	        translateAnimationParticle2.setInterpolator(decelerator);
	        translateAnimationParticle2.setFillAfter(true);

	        translateAnimationParticle3.setDuration(1200);
	        translateAnimationParticle3.setRepeatCount(0);
	        translateAnimationParticle3.setInterpolator(decelerator);
	        translateAnimationParticle3.setFillAfter(true);

	        imgViewParticle1.startAnimation(translateAnimationParticle1);
	        imgViewParticle2.startAnimation(translateAnimationParticle2);
	        imgViewParticle3.startAnimation(translateAnimationParticle3);
	    }
	    else if (direction == ParticleDirection.Vertical) {
	        // Vertical particles fall one, two and three of their own heights.
	        TranslateAnimation translateAnimationParticle1 = new TranslateAnimation(
	                Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 1.0f);

	        TranslateAnimation translateAnimationParticle2 = new TranslateAnimation(
	                Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 2.0f);

	        TranslateAnimation translateAnimationParticle3 = new TranslateAnimation(
	                Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 3.0f);

	        translateAnimationParticle1.setDuration(1200);
	        translateAnimationParticle1.setRepeatCount(0);
	        translateAnimationParticle1.setInterpolator(decelerator);
	        translateAnimationParticle1.setFillAfter(true);

	        translateAnimationParticle2.setDuration(1200);
	        translateAnimationParticle2.setRepeatCount(0);
	        translateAnimationParticle2.setInterpolator(decelerator);
	        translateAnimationParticle2.setFillAfter(true);

	        translateAnimationParticle3.setDuration(1200);
	        translateAnimationParticle3.setRepeatCount(0);
	        translateAnimationParticle3.setInterpolator(decelerator);
	        translateAnimationParticle3.setFillAfter(true);

	        imgViewParticle1.startAnimation(translateAnimationParticle1);
	        imgViewParticle2.startAnimation(translateAnimationParticle2);
	        imgViewParticle3.startAnimation(translateAnimationParticle3);
	    }
  	}

	/**
	 * Renders the text to a bitmap with the bundled font at size 20 and flies three copies of it
	 * up and to the right, removed after 1.2 seconds. Only Disperse is animated, and unlike
	 * showParticlesView the drift is always to the right.
	 */
	private void showFlyingTextView(String plusPointsText, ParticleDirection direction, int left, int top) {
		android.widget.ImageView imgViewParticle1 = new android.widget.ImageView(getApplicationContext());
		android.widget.ImageView imgViewParticle2 = new android.widget.ImageView(getApplicationContext());
		android.widget.ImageView imgViewParticle3 = new android.widget.ImageView(getApplicationContext());

		int textSize = 20;

		Typeface fontText = Typeface.createFromAsset(getAssets(), "fst_b.ttf");

		Utils utils = new Utils();
		Bitmap bitmap = utils.textAsBitmap(plusPointsText, fontText, textSize);

		imgViewParticle1.setImageBitmap(bitmap);
		imgViewParticle2.setImageBitmap(bitmap);
		imgViewParticle3.setImageBitmap(bitmap);

		FrameLayout fl = findViewById(R.id.mainView);

		// The view size follows the rendered bitmap.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;

		fl.addView(imgViewParticle1,layoutParams);
		fl.addView(imgViewParticle2,layoutParams);
		fl.addView(imgViewParticle3,layoutParams);

		tmrFlyingText = new CountDownTimer(1200, 300) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				fl.removeView(imgViewParticle1);
				fl.removeView(imgViewParticle2);
				fl.removeView(imgViewParticle3);
			}
		};

		tmrFlyingText.start();

		DecelerateInterpolator decelerator = new DecelerateInterpolator();

	    if (direction == ParticleDirection.Disperse) {
	        TranslateAnimation translateAnimationParticle1 = new TranslateAnimation(
	                                          Animation.RELATIVE_TO_SELF, 0.0f,
	                                          Animation.RELATIVE_TO_SELF, 2.0f,
	                                          Animation.RELATIVE_TO_SELF, 0.0f,
	                                          Animation.RELATIVE_TO_SELF, -6.0f);

	        TranslateAnimation translateAnimationParticle2 = new TranslateAnimation(
	                Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 6.0f,
	                Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, -4.0f);

	        TranslateAnimation translateAnimationParticle3 = new TranslateAnimation(
	                Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 7.0f,
	                Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, -1.0f);

	        translateAnimationParticle1.setDuration(1200);
	        translateAnimationParticle1.setRepeatCount(0);
	        translateAnimationParticle1.setInterpolator(decelerator);
	        translateAnimationParticle1.setFillAfter(true);

	        translateAnimationParticle2.setDuration(1200);
	        translateAnimationParticle2.setRepeatCount(0);
	        translateAnimationParticle2.setInterpolator(decelerator);
	        translateAnimationParticle2.setFillAfter(true);

	        translateAnimationParticle3.setDuration(1200);
	        translateAnimationParticle3.setRepeatCount(0);
	        translateAnimationParticle3.setInterpolator(decelerator);
	        translateAnimationParticle3.setFillAfter(true);

	        imgViewParticle1.startAnimation(translateAnimationParticle1);
	        imgViewParticle2.startAnimation(translateAnimationParticle2);
	        imgViewParticle3.startAnimation(translateAnimationParticle3);
	    }
  	}

	/**
	 * Starts a new thread for each sound; playSounds itself decides from the preferences whether
	 * to play.
	 */
	private void playSoundsAsync(int audioResId) {
		SoundPlayer player = new SoundPlayer(audioResId);
 		new Thread(player).start();
	}

	/**
	 * Hands the activity to utils.backupData on a new thread.
	 */
	private void backupDataAsync() {
		BackupInitializer backup = new BackupInitializer();
 		new Thread(backup).start();
	}

	private void goToMain() {
		// Waits 1 second, so the toast and sound have started, then finishes and relaunches Main.
		new Handler().postDelayed(goToMainRunnable, 1000);
	}

	/**
	 * The TV menu is inflated from a different resource than the full one.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        if (!MyApp.isTV()) {
        	inflater.inflate(R.menu.full_extra, menu);
        }
        else
        {
        	inflater.inflate(R.menu.full_tv_extra, menu);
        }

        return true;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        // Invalidating makes the menu be created again before it is next shown.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		String packageName = getPackageName();

		Intent myIntent = new Intent();

		// Most items start an activity of this package by class name; home also clears the stack
		// above Main, while main opens another Main. Leaderboards and achievements go through Play
		// Games, and unknown ids fall through to the superclass.
		switch (item.getItemId()) {
            case android.R.id.home:
				myIntent.setClassName(packageName, packageName + ".Main");
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);

                return true;
            case R.id.main:
				myIntent.setClassName(packageName, packageName + ".Main");
				startActivity(myIntent);

                return true;
            case R.id.careactions:
				myIntent.setClassName(packageName, packageName + ".CareActions");
				startActivity(myIntent);

                return true;
            case R.id.room:
				myIntent.setClassName(packageName, packageName + ".Room");
				startActivity(myIntent);

                return true;
            case R.id.kitchen:
				myIntent.setClassName(packageName, packageName + ".Kitchen");
				startActivity(myIntent);

                return true;
            case R.id.bath:
				myIntent.setClassName(packageName, packageName + ".Bath");
				startActivity(myIntent);

                return true;
            case R.id.match3:
				// These game activity names come from constants rather than from this package
				// prefix.
				myIntent.setClassName(packageName, MyApp.getConstants().EGG_MATCH_ACTIVITY_NAME);
				startActivity(myIntent);

                return true;
            case R.id.solitaire:
				myIntent.setClassName(packageName, MyApp.getConstants().FREE_CELL_ACTIVITY_NAME);
				startActivity(myIntent);

                return true;
			case R.id.familyroom:
				myIntent.setClassName(packageName, packageName + ".Familyroom");
				startActivity(myIntent);

				return true;
			case R.id.backyard:
				myIntent.setClassName(packageName, packageName + ".Backyard");
				startActivity(myIntent);

				return true;
			case R.id.clothes:
				myIntent.setClassName(packageName, packageName + ".Clothes");
				startActivity(myIntent);

				return true;
			case R.id.hairdo:
				myIntent.setClassName(packageName, packageName + ".Hairdo");
				startActivity(myIntent);

				return true;
			case R.id.trophylist:
				myIntent.setClassName(packageName, packageName + ".TrophyList");
				startActivity(myIntent);

				return true;
			case R.id.toys:
				myIntent.setClassName(packageName, packageName + ".Toys");
				startActivity(myIntent);

				return true;
			case R.id.toycloset:
				myIntent.setClassName(packageName, packageName + ".ToyCloset");
				startActivity(myIntent);

				return true;
			case R.id.leaderboards:
				showLeaderboard(getString(R.string.leaderboard_karma));

				return true;
			case R.id.achievements:
				showAchievements();

				return true;
			case R.id.account:
				myIntent.setClassName(packageName, packageName + ".Settings");
				startActivity(myIntent);

				return true;
			case R.id.about:
				myIntent.setClassName(packageName, packageName + ".About");
				startActivity(myIntent);

				return true;
        }

        return super.onOptionsItemSelected(item);
    }

	/**
	 * The ad is destroyed first; after super.onDestroy the view tree under mainView is unbound and
	 * a garbage collection is requested.
	 */
	@Override
	protected void onDestroy() {
		if (admobAdView != null) {
			admobAdView.destroy();
        }

		super.onDestroy();

		unbindDrawables(findViewById(R.id.mainView));

		System.gc();
	}

	/**
	 * Recursively detaches background drawables from their views and empties every ViewGroup
	 * except AdapterViews, whose removeAllViews throws UnsupportedOperationException. An exception
	 * stops the walk and is logged.
	 */
	private void unbindDrawables(View view) {
	    try {
	        if (view.getBackground() != null) {
	          // Clearing the callback stops the drawable from holding a reference to its view.
	          view.getBackground().setCallback(null);
	        }

	        if (view instanceof ViewGroup) {
	            ViewGroup wViewG = (ViewGroup) view;

	            for (int i = 0; i < wViewG.getChildCount(); i++) {
	                unbindDrawables(wViewG.getChildAt(i));
	            }

	            if (!(view instanceof AdapterView)) {
	            	wViewG.removeAllViews();
				}
	        }
	    }
		catch(Exception ex) {
			Log.e(TAG, "Exception in unbindDrawables", ex);
		}
	}

	/**
	 * Asks for a store rating: Yes saves 99 and opens the store page, No adds one to the count,
	 * and Never saves 99. The dialog is not shown if the activity is finishing, but the event is
	 * counted either way.
	 */
	private void showRatePrompt() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(String.format(getString(R.string.ratePromptTitle), getString(R.string.appName)));
		dialog.setIcon(R.drawable.icon);
		dialog.setMessage(String.format(getString(R.string.ratePromptBlurb), getString(R.string.appName)));

		dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// cancel closes the dialog before the preference is written.
				dialog.cancel();

				currentRatePromptCount = 99;
				SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(MyApp.getConstants().PREFS_RATE_PROMPT_COUNT, Integer.toString(currentRatePromptCount));
				editor.apply();

				checkMarketApp();
			}
		});

		dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

				currentRatePromptCount = currentRatePromptCount + 1;
				SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(MyApp.getConstants().PREFS_RATE_PROMPT_COUNT, Integer.toString(currentRatePromptCount));
				editor.apply();
			}
		});

		dialog.setNeutralButton(getString(R.string.never), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

				currentRatePromptCount = 99;
				SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(MyApp.getConstants().PREFS_RATE_PROMPT_COUNT, Integer.toString(currentRatePromptCount));
				editor.apply();
			}
		});

		if (!this.isFinishing()) {
			dialog.show();
		}

		submitEvent(getString(R.string.event_show_rate_prompt));
	}

	/**
	 * Carries one sound resource id to the thread that plays it.
	 */
	private class SoundPlayer implements Runnable {
		private int playingResId;

		public SoundPlayer(int audioResId){
			playingResId = audioResId;
		}

		@Override
		public void run() {
			playSounds(playingResId);
		}
	}

	/**
	 * Runs the data backup with the activity as its context.
	 */
	private class BackupInitializer implements Runnable {
		public BackupInitializer(){
		}

		@Override
		public void run() {
			Utils utils = new Utils();
			utils.backupData(Main.this);
		}
	}

	private Runnable goToMainRunnable = new Runnable() {
		public void run() {
			try {
				// The current instance finishes first, then a new Main starts with a fade-in while
				// the old screen holds.
				finish();

				Intent myIntent = new Intent();

                String packageName = getPackageName();

				myIntent.setClassName(packageName, packageName + ".Main");

				startActivity(myIntent);

				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
			catch(Exception ex) {
				Log.e(TAG, "Exception in goToMainRunnable.run", ex);
			}
		}
	};

    private View.OnClickListener imgViewShoesClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			purchaseShoes();
		}
	};

	/**
	 * Centre buys shoes; Down scrolls the list and selects its first food row, position 1 after
	 * the header. Only key-down events are consumed with true.
	 */
	private View.OnKeyListener imgViewShoesKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                	purchaseShoes();
                	return true;
                }
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                	lvMain.post(new Runnable() {
						@Override
					    public void run() {
							lvMain.smoothScrollToPosition(0, imgViewGirl.getBottom());
							lvMain.setSelection(1); //use offset
					    }
					});
                	return true;
                }
            }

            return false;
        }
    };

	private View.OnKeyListener ImageViewGirlKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                	touchGirl(true);
                	return true;
                }
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                	// Hidden shoes leave no focus target below the girl, so the first row is
                	// selected 50 px above the list top instead.
                	if (imgViewShoes.getVisibility() == View.GONE || imgViewShoes.getVisibility() == View.INVISIBLE) {
                    	lvMain.post(new Runnable() {
    						@Override
    					    public void run() {
    	                		lvMain.clearChoices();
    	                		lvMain.setSelectionFromTop(1, -50);
    					    }
    					});
                	}
                	else {
                		if (imgViewShoes != null) {
                			imgViewShoes.requestFocus();
                		}
                	}
                	return true;
                }
            }

            return false;
        }
    };

	/**
	 * Centre opens the menu; Down moves focus to the food image when it is shown, otherwise to the
	 * girl, and scrolls the list.
	 */
	private View.OnKeyListener BtnMenuKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                	openOptionsMenu();
                	return true;
                }
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                	if (imgViewFood.isShown()) {
		            	lvMain.post(new Runnable() {
							@Override
						    public void run() {
		                		imgViewFood.requestFocus();
								lvMain.smoothScrollToPosition(0, imgViewFood.getBottom());
						    }
						});
                	}
                	else {
                    	lvMain.post(new Runnable() {
    						@Override
    					    public void run() {
    		                	imgViewGirl.requestFocus();
    							lvMain.smoothScrollToPosition(0, imgViewGirl.getBottom());
    					    }
    					});
                	}
                	return true;
                }
            }

            return false;
        }
    };

	private View.OnClickListener ImageViewGirlClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			touchGirl(true);
		}
	};

	/**
	 * Centre opens the karma leaderboard; Down passes focus to the achievements button.
	 */
	private View.OnKeyListener ImgViewLeaderboardsKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                	try {
                		showLeaderboard(getString(R.string.leaderboard_karma));
					}
					catch(Exception ex) {
						Log.e(TAG, "Exception in ImgViewLeaderboardsKeyListener", ex);
					}

                	return true;
                }
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                	if (imgViewAchievements != null) {
                		imgViewAchievements.requestFocus();
                	}
                	return true;
                }
            }

            return false;
        }
    };

	private View.OnClickListener ImgViewLeaderboardsClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	try {
        		showLeaderboard(getString(R.string.leaderboard_karma));
			}
			catch(Exception ex) {
				Log.e(TAG, "Exception in ImgViewLeaderboardsClickListener", ex);
			}
        }
    };

	/**
	 * Down from achievements goes to the share button.
	 */
	private View.OnKeyListener ImgViewAchievementsKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
					try {
				        showAchievements();
					}
					catch(Exception ex) {
						Log.e(TAG, "Exception in ImgViewAchievementsKeyListener", ex);
					}

                	return true;
                }
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                	if (imgViewShare != null) {
                		imgViewShare.requestFocus();
                	}
                	return true;
                }
            }

            return false;
        }
    };

	private View.OnClickListener ImgViewAchievementsClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
		        showAchievements();
			}
			catch(Exception ex) {
				Log.e(TAG, "Exception in ImgViewAchievementsClickListener", ex);
			}
		}
	};

	/**
	 * Down from share goes to the food image.
	 */
	private View.OnKeyListener ImgViewShareKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
					try {
						shareGirlImage();
					}
					catch(Exception ex) {
						Log.e(TAG, "Exception in ImgViewShareKeyListener", ex);
					}

                	return true;
                }
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                	if (imgViewFood != null) {
                		imgViewFood.requestFocus();
                	}
                	return true;
                }
            }

            return false;
        }
    };

	private View.OnClickListener ImgViewShareClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				shareGirlImage();
			}
			catch(Exception ex) {
				Log.e(TAG, "Exception in ImgViewShareClickListener", ex);
			}
		}
	};

	/**
	 * Centre toggles sound and music together; Down goes to the food image.
	 */
	private View.OnKeyListener ImgViewAudioKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
					try {
						toggleAudioButton();
					}
					catch(Exception ex) {
						Log.e(TAG, "Exception in ImgViewAudioKeyListener", ex);
					}

                	return true;
                }
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                	if (imgViewFood != null) {
                		imgViewFood.requestFocus();
                	}
                	return true;
                }
            }

            return false;
        }
    };

	private View.OnClickListener ImgViewAudioClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				toggleAudioButton();
			}
			catch(Exception ex) {
				Log.e(TAG, "Exception in ImgViewAudioClickListener", ex);
			}
		}
	};

	/**
	 * Both keys act only once a food is loaded; otherwise false lets normal focus handling take
	 * the key.
	 */
	private View.OnKeyListener ImageViewFoodKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && currentFood != null) {
                	touchFoodItem();
                	return true;
                }
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && currentFood != null) {
                	if (imgViewGirl != null) {
                		imgViewGirl.requestFocus();
                	}
                	return true;
                }
            }

            return false;
        }
    };

	private View.OnClickListener ImageViewFoodClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			touchFoodItem();
		}
	};

	private View.OnClickListener ImageViewToyClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			touchToy();
		}
	};

	private View.OnClickListener ButtonMenuClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			openOptionsMenu();
		}
	};

	private View.OnClickListener ButtonShareClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			shareGirlImage();
		}
	};

	/**
	 * Rebuilds the bonus wheel: the wheel image and its pin share one size in a FrameLayout
	 * centred on mainView, with a hand pointing at the centre. The wheel is focusable and
	 * clickable to spin, and its how-to sound is queued for the end of loadUser.
	 */
	private void loadWheel() {
		// Clean up
		removeWheel();

        // Setup Wheel
        Resources res = MyApp.getContext().getResources();
    	DisplayMetrics metrics = res.getDisplayMetrics();

        Drawable wImgWheel     = res.getDrawable( R.drawable.wheel );
        Drawable wImgPinFull = res.getDrawable( R.drawable.pin_full );

        int wImgWheelWidth = wImgWheel.getIntrinsicWidth();
        int wImgWheelHeight = wImgWheel.getIntrinsicHeight();
        int wImgWheelW2 = wImgWheel.getIntrinsicWidth() / 2;
        int wImgWheelH2 = wImgWheel.getIntrinsicHeight() / 2;

        wheelView = new FrameLayout( this );

        FrameLayout.LayoutParams wLayoutParams = new FrameLayout.LayoutParams( wImgWheelWidth, wImgWheelHeight );
        wLayoutParams.setMargins( 0, 0, 0, 0 );

        imgViewWheel = new android.widget.ImageView(getApplicationContext());
        imgViewWheel.setImageDrawable(wImgWheel);
        imgViewWheel.setOnKeyListener(ImgViewWheelKeyListener);
        imgViewWheel.setOnClickListener(ImgViewWheelClickListener);
        imgViewWheel.setFocusable(true);

        wheelView.addView(imgViewWheel, wLayoutParams);

        // pin drawn on top of the wheel
        android.widget.ImageView wImgView_Pin = new android.widget.ImageView(getApplicationContext());
        wImgView_Pin.setImageDrawable(wImgPinFull);

        wheelView.addView( wImgView_Pin, wLayoutParams );

        FrameLayout fl = findViewById( R.id.mainView );

        wLayoutParams = new FrameLayout.LayoutParams(wImgWheelWidth, wImgWheelHeight);
        // For a 1080 x 1920 screen and a 600 px wheel, the margins are 240 and 660.
        wLayoutParams.leftMargin = metrics.widthPixels/2 - wImgWheelW2;
        wLayoutParams.topMargin = metrics.heightPixels/2 - wImgWheelH2;

        fl.addView(wheelView, wLayoutParams);

        showHandMenu(metrics.widthPixels/2,metrics.heightPixels/2);

        imgViewWheel.requestFocus();

        pendingHowToSoundEffectId = R.raw.howto_wheel;
	}

	/**
	 * Removing wheelView and nulling imgViewWheel makes drawFoodItemList send header focus to the
	 * menu button again.
	 */
	private void removeWheel() {
		FrameLayout fl = findViewById( R.id.mainView );
        if ( wheelView != null ) {
        	wheelView.removeAllViews();
        	imgViewWheel = null;
        	fl.removeView( wheelView );
        	wheelView = null;
        }
	}

	/**
	 * Spins 6 or 9 whole turns plus 0 to 360 degrees over 2.5 seconds; for 6 turns and 100 degrees
	 * the animation turns 2260 degrees and rests at 100. An extra 360 lands on 0.
	 */
	private void rotateWheel() {
        if (isWheelRotating) {
        	return;
        }

        Random randomGen = new Random();
        int randomRotate = randomGen.nextInt(2) + 2; //min 2, max 3
        randomRotate = randomRotate * 3;
        int randomAngle = randomGen.nextInt(361);
        randomAngle = randomAngle + (randomRotate * 360);

        wheelAngle = randomAngle % 360;

        RotateAnimation anim = new RotateAnimation(0, randomAngle, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        anim.setDuration(2500);
        // fillAfter leaves the wheel showing its rest angle until removeWheel.
        anim.setFillAfter(true);
        anim.setInterpolator(new LinearInterpolator());
        // The activity's animation callbacks set isWheelRotating and award the points.
        anim.setAnimationListener(this);
        imgViewWheel.startAnimation(anim);
    }

    private View.OnKeyListener ImgViewWheelKeyListener = new View.OnKeyListener() {
	    public boolean onKey(View v, int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
	            if (event.getAction() == KeyEvent.ACTION_DOWN) {
					try {
						rotateWheel();
					}
					catch(Exception ex) {
						Log.e(TAG, "Exception in ImgViewWheelKeyListener", ex);
					}

	                return true;
	            }
	        }

	        return false;
	    }
    };

    private View.OnClickListener ImgViewWheelClickListener = new View.OnClickListener() {
        public void onClick(View v) {
			try {
				rotateWheel();
			}
			catch(Exception ex) {
				Log.e(TAG, "Exception in ImgViewWheelClickListener", ex);
			}
        }
    };

	@Override
	public void onAnimationEnd(Animation animation) {
		// The wheel rotation is the only animation given this listener, so every end is a finished
		// spin.
		isWheelRotating = false;
		awardWheelPoints();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		isWheelRotating = true;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		isWheelRotating = true;
		playSoundsAsync(R.raw.wheel);
	}

	/**
	 * Maps the rest angle to one of seven 51-degree sections counted back from 360, with index = 6
	 * - angle / 51. For 100 degrees, 100 / 51 = 1 and index 5 gives 60 points; 0 to 50 degrees
	 * gives index 6, worth 0; 306 to 356 gives index 0, worth 10; and 357 to 359 give index -1 and
	 * no points.
	 */
	private void awardWheelPoints() {
		int earnedPoints = 0;
		// the wheel has 7 sections
		int sectionLen = 360/7;
		int[] sectionPoints = new int[] {10, 20, 30, 40, 50, 60, 0};
		int index = 7 - (int) (this.wheelAngle / sectionLen) - 1;
		if (index >= 0 && index < 7) {
			earnedPoints = sectionPoints[index];
		}

		if (earnedPoints > 60) {
			earnedPoints = 0;
		}

		Log.w(TAG, "***** awardWheelPoints, earnedPoints=" + earnedPoints);

		// Every spin is recorded, the zero section's too, so it uses up the wheel like any other.
		Date date = new Date();
		// Adds to the score and XP from the last load and stores the time of the spin.
		int score = currentScore + earnedPoints;
		int xp = currentXp + earnedPoints;
		long spinTime = date.getTime();

		SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putString(MyApp.getConstants().PREFS_LAST_UPDATE_TIME, Long.toString(spinTime));
		editor.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(score));
		editor.putString(MyApp.getConstants().PREFS_XP, Integer.toString(xp));
		editor.apply();

		// The feedback comes 1 second later, while the wheel still shows where it stopped.
		WheelRotateFeedback feedback = new WheelRotateFeedback(earnedPoints);
		new Handler().postDelayed(feedback, 1000);
	}

	/**
	 * Removes the wheel and, for a win, plays a sound, shows hearts and flies "+points" from the
	 * status label's bottom-right corner; a zero spin just removes the wheel.
	 */
	private class WheelRotateFeedback implements Runnable {
		private int earnedPoints;
		public WheelRotateFeedback(int localEarnedPoints) {
			earnedPoints = localEarnedPoints;
		}

		@Override
		public void run() {
			removeWheel();

			Log.w(TAG, "***** WheelRotateFeedback.run, this.earnedPoints=" + earnedPoints);

			if (earnedPoints > 0) {
				playSoundsAsync(R.raw.generic_success);

				touchGirl(false);

				Utils utils = new Utils();
				int left1 = utils.getRelativeLeft(lblStatus)+ lblStatus.getWidth();
				int top1 = utils.getRelativeTop(lblStatus) +  lblStatus.getHeight();

				showFlyingTextView("+" + earnedPoints, ParticleDirection.Disperse, left1, top1);
			}
		}
	}

}
