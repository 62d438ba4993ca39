/*
 * Runs a nine-by-nine match-three level screen. On its first resume it inflates the layout, loads
 * the sound effects and saved progress, and then starts a loop that redraws the game view every 25
 * ms until the activity pauses. Each level comes from a JSON asset parsed with Gson into per-cell
 * ice, coin and wall maps. A per-level snapshot kept in shared preferences can override those
 * maps, and the result is handed to the game view with its restored counters. Play Games clients
 * exist only after a successful sign-in and are cleared when it fails, so each use checks them for
 * null. initLevel, advanceLevel, playSound, showAdvertisment_GameStart and shareScreenshot are
 * entry points that this class never calls itself, and onDestroy writes the board back in the same
 * snapshot format that initLevel reads.
 */
package com.ralsavo.android.eggformula;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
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
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.ralsavo.android.eggformula.entities.Achievement;
import com.ralsavo.android.eggformula.entities.Level;
import com.ralsavo.android.littlegirlmagic.MyApp;
import com.ralsavo.android.littlegirlmagic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class MainActivity extends Activity {

	// ************************************************************
	// play services
	// ************************************************************
	private InterstitialAd myIntersitialAd; // interstitial screens

	// sign-in and game services
	private GoogleSignInClient mGoogleSignInClient;
	/**
	 * These clients are set together in onConnected and nulled together in onDisconnected; a null
	 * client means no usable sign-in, which is why each use checks both isSignedIn and the client.
	 */
	private AchievementsClient mAchievementsClient;
	private LeaderboardsClient mLeaderboardsClient;
	private EventsClient mEventsClient;
	private PlayersClient mPlayersClient;
	/**
	 * Request code passed to startActivityForResult for the interactive sign-in and matched in
	 * onActivityResult to pick out its result.
	 */
	private static final int RC_SIGN_IN = 9001; // for sign in with google play services

	// ************************************************************
	// Sound related
	// ************************************************************
	int sound_swap = 0;
	/**
	 * Sound IDs returned by SoundPool.load in setupSoundEffects; each stays 0 until then, and
	 * playSound maps its numeric codes onto them.
	 */
	int sound_swap_invalid = 0;
	int sound_swap_match = 0;
	int sound_swap_match2 = 0;
	int sound_swap_match3 = 0;
	int sound_swap_match4 = 0;
	int sound_swap_match5 = 0;
	int sound_swap_match6 = 0;
	int sound_swap_match7 = 0;
	int sound_swap_match8 = 0;
	int sound_swap_match9 = 0;
	int sound_swap_match10 = 0;
	int sound_level_won = 0;
	int sound_level_fail = 0;
	int sound_coin = 0;
	int sound_wall_grow = 0;
	int sound_wall_remove = 0;
	int sound_earn_points = 0;
	int sound_generic_success = 0;

	int sound_4_match = 0;
	int sound_t_and_l_shape = 0;
	int sound_special_create = 0;
	int sound_magic_destroy = 0;
	int sound_magic_create = 0;

	/**
	 * Created in setupSoundEffects on the first resume and released in onDestroy.
	 */
	SoundPool soundpool;

	// ************************************************************
	// Eggmatch Related/shared
	// ************************************************************
	
	Handler frameHandler = new Handler();
	/**
	 * Delay between redraws of the frame loop; at 25 ms the game view is invalidated about 40
	 * times a second.
	 */
	final int FRAME_DELAY_MS = 25;

	
	/**
	 * Found by id in the layout; it stays null until the first onResume, which uses that null to
	 * tell a first start from a later resume.
	 */
	GameView gameVw;
	
	/**
	 * Zero-based index of the level being played; loadGame starts it at the highest unlocked
	 * level, and a value at or past LEVEL_COUNT makes initLevel show the all-done dialog instead.
	 */
	int mLevelIndex = 0;
	int highestLevelUnlocked; // saved value
	int currentScore; // saved value
	int currentXp; // saved value

	/**
	 * Level settings copied from the parsed Level in initLevel; mTarget and mMoves may then be
	 * replaced from a saved snapshot.
	 */
	int mMap = 0;
	int mNumOfColors = 0;
	int mTarget = 0;
	int mMoves = 0;
	int mNumOfCoins = 0;
	/**
	 * Selects the intro text in initLevel: 1 collect the target, 2 break ice, 3 both, 4 bring down
	 * coins; any other value shows an empty message.
	 */
	int mMode = 0;
	/**
	 * Number of ice tiles (codes 2 and 4) in the level layout, counted from the tiles even when
	 * the ice map itself comes from a snapshot.
	 */
	int mTargetIces = 0;
	
	
	
	
	
	// Load by level sequence
	int[][] TileArray = new int[9][9];
	int[][] IceArray = new int[9][9]; // this is the map. value is the ice level, 0 is empty
	/**
	 * Coin and wall maps hold 1 where a coin or wall sits and 0 elsewhere; both the tile scan and
	 * a snapshot set only 1, and initLevel clears them before each level.
	 */
	int[][] CoinArray = new int[9][9]; // this is the map
	int[][] WallArray = new int[9][9]; // this is the map

	// For Level Move Memory
	private boolean mHasCurrentLevelMoveMemory = false;
	/**
	 * Set after the intro dialog is shown and cleared by its button or its dismissal;
	 * showLevelInformation returns early while it is true, so dialogs do not stack.
	 */
	private boolean showLevelInfoDialogVisible = false; // control alert dialog new screen

	// ************************************************************
	// MISC
	// ************************************************************
	private final String TAG = "EGGMTCH";

	
	// ************************************************************
	// initialize commands
	// ************************************************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Nothing else is built here; onResume does the setup on its first run, keyed on gameVw
		// still being null.
		super.onCreate(savedInstanceState);


	}

	private void setupSoundEffects() {
		// Up to 10 sounds can play at once on the music stream; each load call returns its ID at
		// once while the sample loads in the background.
		soundpool = new SoundPool(10,AudioManager.STREAM_MUSIC,0);
		sound_swap = soundpool.load(this,R.raw.swap_3,1);
		sound_swap_invalid = soundpool.load(this,R.raw.swap_invalid,1);
		sound_swap_match = soundpool.load(this,R.raw.swap_match_3,1);
		// The ten match sounds all load the same resource, each into its own ID, so playSound
		// codes 3 to 12 produce the same sample.
		sound_swap_match2 = soundpool.load(this,R.raw.swap_match_3,1);
		sound_swap_match3 = soundpool.load(this,R.raw.swap_match_3,1);
		sound_swap_match4 = soundpool.load(this,R.raw.swap_match_3,1);
		sound_swap_match5 = soundpool.load(this,R.raw.swap_match_3,1);
		sound_swap_match6 = soundpool.load(this,R.raw.swap_match_3,1);
		sound_swap_match7 = soundpool.load(this,R.raw.swap_match_3,1);
		sound_swap_match8 = soundpool.load(this,R.raw.swap_match_3,1);
		sound_swap_match9 = soundpool.load(this,R.raw.swap_match_3,1);
		sound_swap_match10 = soundpool.load(this,R.raw.swap_match_3,1);
		sound_level_won = soundpool.load(this,R.raw.level_won_1,1);
		sound_level_fail = soundpool.load(this,R.raw.level_fail,1);
		sound_coin = soundpool.load(this,R.raw.coin,1);

		sound_magic_destroy = soundpool.load(this,R.raw.magic_destroy,1);
		sound_magic_create = soundpool.load(this,R.raw.magic_create,1);

		sound_4_match = soundpool.load(this,R.raw.four_match_2,1);
		sound_t_and_l_shape = soundpool.load(this,R.raw.t_and_l_shape_2,1);
		sound_special_create = soundpool.load(this,R.raw.special_create_2,1);

		sound_wall_remove = soundpool.load(this,R.raw.wall_remove_2,1);
		sound_wall_grow = soundpool.load(this,R.raw.wall_grow_2,1);
		sound_earn_points = soundpool.load(this,R.raw.earnpoints1,1);
		sound_generic_success = soundpool.load(this,R.raw.generic_success,1);
	}

	
	private void loadGame() {
		
		//load levels that are unlocked
		MyApp.loadConstants();
		// MyApp.loadConstants runs first because the preference file name and every key below are
		// read through MyApp.getConstants().
		SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		
		// All three values are stored as strings; a stored value that is not a number makes
		// Integer.parseInt throw, which the try in onResume catches and logs.
		String prefstr_highest_level = settings.getString(MyApp.getConstants().PREFS_HIGHEST_LEVEL, "0");
		String prefstr_score = settings.getString(MyApp.getConstants().PREFS_SCORE, "0");
		String prefstr_xp = settings.getString(MyApp.getConstants().PREFS_XP, "0");
		
		
		// init
		highestLevelUnlocked = 0;
		
		// load value if it is not 0
		if (!prefstr_highest_level.equals("0")) {
			highestLevelUnlocked = Integer.parseInt(prefstr_highest_level);
		}
		// Play resumes at the highest unlocked level, e.g. a stored "7" makes index 7, the eighth
		// level, current.
		mLevelIndex = highestLevelUnlocked;
		
		// The value "0" is treated as "not stored", and a saved score of 0 reloads as 0. XP falls
		// back to the score when it is not stored.
		currentScore = 0; // initial value
		if (!prefstr_score.equals("0")) {
			currentScore = Integer.parseInt(prefstr_score);
		}
		currentXp  = currentScore; // defaults to the score
		if (!prefstr_xp.equals("0")) {
			currentXp = Integer.parseInt(prefstr_xp);
		}
		
		gameVw = findViewById(R.id.canvas);
		gameVw.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		
		// start the frame loop after a delay; pause removes it with the frames
        final Runnable r = new Runnable() {           
             public void run() 
             { 
                   init();
             }
        }; 
        // If the activity pauses within the first second this post is dropped, and the next
        // onResume starts the loop through init instead, because gameVw is no longer null.
        frameHandler.postDelayed(r, 1000);
		
	}
		
	@Override 
	protected void onStop() {
		super.onStop();

	}
	@Override
	public void onPause()
	{
		// Removes both the frame loop and any still-pending delayed init, so no redraws run while
		// paused.
		frameHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();

		try
		{
				// The layout must be set before loadGame, which looks up the canvas view from it.
				// The sound pool and views are built on the first resume; later resumes keep the
				// level in play and restart the frame loop that pause stopped.
				if (gameVw == null)
				{
					setContentView(R.layout.match3_activity_game);

					setupSoundEffects();

					loadGame();
				}
				else
				{
					init();
				}

				// Loads an ad only when none is held and the user is not marked as an in-app
				// purchase user.
				setupAndLoadInterstitial();


				// log into play services without showing the sign-in UI
				signInSilently(false);
				
	
		}
		catch(Exception ex)
		{
			// Any failure during setup, including a bad saved number, is only logged, so the
			// activity stays up with whatever was already built.
			Log.e(TAG,ex.toString());
		}
	}

	
	public void submitEvent(String eventId) {
		// Both checks are needed: a cached account can exist while mEventsClient is null, before
		// onConnected has run or after onDisconnected.
		if (isSignedIn() && mEventsClient != null) {
			// request an event increment with AMOUNT of 1.
			mEventsClient.increment(eventId, 1);
		}
	 }

	/**
	 * Set steps of the achievement to the given count instead of incrementing
	 */
	public void achievementSetSteps(String achievementId, int stepCount) {
		// Skipped without a signed-in account or an achievements client; nothing is queued for
		// later.
		if (isSignedIn() && mAchievementsClient != null) {
			mAchievementsClient.setSteps(achievementId, stepCount);
		}
	}
	
	private boolean isSignedIn() {
	    // Only checks for a cached account; it does not confirm that the games clients have been
	    // created.
	    return GoogleSignIn.getLastSignedInAccount(this) != null;
	}
	
	private void signInSilently(final boolean forceSigninUI) {
		Log.d(TAG, "signInSilently()");

		// A new client is built on every call; silentSignIn completes asynchronously and the
		// listener, bound to this activity, runs when it finishes.
		mGoogleSignInClient = GoogleSignIn.getClient(this,
				GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		mGoogleSignInClient.silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
					@Override
					public void onComplete(Task<GoogleSignInAccount> task) {
	                    if (task.isSuccessful()) {
	                        Log.d(TAG, "signInSilently(): success");
	                        onConnected(task.getResult(), false);
	                    } else {
	                        Log.d(TAG, "signInSilently(): failure", task.getException());

	                        // With forceSigninUI true a failure falls through to the interactive
	                        // sign-in screen; with false the player stays signed out and the
	                        // clients are cleared.
	                        if (forceSigninUI) {
	                        	startSignInIntent();
	                        } else {
	                        	onDisconnected();
	                        }
	                    }
	                }
				});
	}
	
	private void startSignInIntent() {
		// The result arrives in onActivityResult under RC_SIGN_IN; mGoogleSignInClient was set by
		// the signInSilently call that led here.
		startActivityForResult(mGoogleSignInClient.getSignInIntent(),
				RC_SIGN_IN);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
	    // Other request codes are passed over; only the sign-in result is handled.
	    if (requestCode == RC_SIGN_IN) {
	         Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
	     
	         try {
	              // getResult throws ApiException when the sign-in failed; on success it connects
	              // with isInitialLogin true so that the greeting toast appears.
	              GoogleSignInAccount account = task.getResult(ApiException.class);
	              onConnected(account, true);
	         } catch (ApiException apiException) {
	        	 String message = apiException.getMessage();
	        	 // An empty or missing message becomes "err" so the log line always has text.
	        	 if (message == null || message.isEmpty()) {
	        		 message = "err";
	        	 }
	              onDisconnected();

	              Log.d("ApiException", message);
	         }
	    }
	}

	private void onConnected(GoogleSignInAccount googleSignInAccount, boolean isInitialLogin) {
		Log.d(TAG, "onConnected(): connected to Google APIs");

		// All four clients are rebuilt from the given account, replacing any earlier ones.
		mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount);
		mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);
		mEventsClient = Games.getEventsClient(this, googleSignInAccount);
		mPlayersClient = Games.getPlayersClient(this, googleSignInAccount);
		// greet the player after an explicit sign-in

		mPlayersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>()
		{
			@Override
			public void onComplete(Task<Player> task) {
				String displayName;
				// A failed player lookup still greets the player, using the fallback name.
				if (task.isSuccessful()) {
					displayName = task.getResult().getDisplayName();
				} else {
					displayName = "player";
				}
				// Silent sign-ins pass false, so only the interactive path shows the toast.
				if(isInitialLogin)
					Toast.makeText(MainActivity.this,  getString(R.string.hello) + " " + displayName, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void onDisconnected() {
		Log.d(TAG, "onDisconnected()");
		// Clearing the clients makes submitEvent, achievementSetSteps and submitScore skip their
		// calls until the next successful sign-in.
		mPlayersClient = null;
		mAchievementsClient = null;
		mLeaderboardsClient = null;
		mEventsClient = null;
	}

			
	public synchronized void init() {
		gameVw = findViewById(R.id.canvas);
		// Removing before posting leaves at most one pending frameUpdate, so init running from
		// both the delayed post in loadGame and onResume does not double the redraw rate.
		frameHandler.removeCallbacks(frameUpdate);
		frameHandler.postDelayed(frameUpdate, FRAME_DELAY_MS);
	}

	private final Runnable frameUpdate = new Runnable() {
		@Override
		public synchronized void run() {
			// Each run drops any other pending copy of itself, invalidates the view to trigger a
			// redraw, and reschedules itself 25 ms later.
			frameHandler.removeCallbacks(frameUpdate);
			gameVw.invalidate();						
			frameHandler.postDelayed(frameUpdate, FRAME_DELAY_MS);
		}
	};
	
	@Override
	public void onBackPressed()
	{
		// Back only navigates once the game view reports it is initiated; otherwise the press is
		// ignored, because super.onBackPressed is never called.
		if(gameVw.isInitiated)
		{
			String PACK_NAME = getPackageName();
			Intent i = new Intent();
			// Targets the activity named Main in this package; CLEAR_TOP removes the activities
			// above an existing instance of it in the task.
			i.setClassName(PACK_NAME, PACK_NAME + ".Main");
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}
	
	// ****************************************************************************************************************
	// Advertisement
	// ****************************************************************************************************************

	//AdMob
	private void setupAndLoadInterstitial()
	{
		// A held ad is kept for showInterstitial; a new load starts only when no ad is held.
		if(myIntersitialAd == null )
		{
			//check if upgraded
			SharedPreferences settings = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			// An "IAP_USER" value of "1" skips ad loading entirely; any other value, including the
			// default "0", loads an ad.
			String prefstr_iap_user = settings.getString("IAP_USER", "0");
			if (!prefstr_iap_user.equals("1"))
			{
				AdRequest adRequest = new AdRequest.Builder().build();

				InterstitialAd.load(MyApp.getContext(),MyApp.getConstants().ADMOB_EGG_MATCH_INTERST_AD_UNIT_ID, adRequest,
						new InterstitialAdLoadCallback() {
							@Override
							public void onAdLoaded(InterstitialAd interstitialAd) {
								// The mInterstitialAd reference will be null until
								// an ad is loaded.
								myIntersitialAd = interstitialAd;

								myIntersitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
									@Override
									public void onAdDismissedFullScreenContent() {
										// Dropping the used ad and requesting another keeps one
										// ready for the next showInterstitial call.
										myIntersitialAd = null;
										setupAndLoadInterstitial();
										// Called when fullscreen content is dismissed.
									}

									@Override
									public void onAdFailedToShowFullScreenContent(AdError adError) {
										// Called when fullscreen content failed to show.
										Log.d(TAG, "The ad failed to show.");
									}

									@Override
									public void onAdShowedFullScreenContent() {
										// Make sure to set your reference to null so you don't
										// show it a second time.
										myIntersitialAd = null;
										setupAndLoadInterstitial();
									}

									@Override
									public void onAdImpression() {
										// Called when an impression is recorded for an ad.
									}
								});
							}

							@Override
							public void onAdFailedToLoad(LoadAdError loadAdError) {
								// No retry is made here after a failed load; the next onResume
								// tries again.
								myIntersitialAd = null;
							}
						});
			}
		}
	}
	
	public synchronized void showInterstitial() {
		// Nothing is shown while no ad has loaded; the call only logs.
		if(myIntersitialAd!=null)
		{
			myIntersitialAd.show(this);
		}
		else
		{
			Log.d(TAG,"The interstitial ad wasn't ready yet.");
		}
	}

	public synchronized void showAdvertisment_GameStart()
	{
		// Levels at or below MIN_LEVEL_SHOW_ADS show no ad and instead attempt a sign-in that may
		// open the sign-in screen; e.g. with a threshold of 5, index 6 shows an ad and index 5
		// tries to sign in.
		if(mLevelIndex > ConstantsMatch3.MIN_LEVEL_SHOW_ADS)
		{
			showInterstitial();
		}
		else
		{
			signInSilently(true);
		}
	}

	// ****************************************************************************************************************
	// Level Load
	// ****************************************************************************************************************
	public String loadJSONFromAsset(int levelId) {
		String json = null;
		try {
			// Level N is read from the asset "level_N.json", e.g. index 0 reads level_0.json; the
			// buffer is sized from available() and filled in a single read.
			InputStream is = MyApp.getContext().getAssets().open("level_" + levelId + ".json" );

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			// Any IOException above returns null before this point; otherwise the bytes are
			// decoded as UTF-8.
			json = new String(buffer, StandardCharsets.UTF_8);

		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}
	//called at start of a level
	public synchronized void initLevel()
	{
		// Every map is zeroed first so that nothing from the previous level survives; TileArray is
		// then replaced by the parsed level's own array.
		for(int i=0;i<9;i++)
		{
			for(int j=0;j<9;j++)
			{
				IceArray[i][j] = 0;
				CoinArray[i][j] = 0;
				WallArray[i][j] = 0;
				TileArray[i][j] = 0;
			}
		}

		// Indices at or past LEVEL_COUNT show the all-levels-done dialog instead of loading a
		// level.
		if(mLevelIndex< ConstantsMatch3.LEVEL_COUNT)
		{
			String json = loadJSONFromAsset(mLevelIndex);

			Gson gson = new Gson();
			Level level = gson.fromJson(json, Level.class);

			mMap = level.getMap();
			mNumOfColors = level.getNumOfColors();
			// A JSON target of 50 becomes 10 here; integer division drops any remainder, so 52
			// also gives 10.
			mTarget = level.getTarget()/5; //original target is 5 times actual target
			mMoves = level.getMoves();
			mNumOfCoins = level.getNumOfCoins();
			mMode = level.getMode();
			TileArray = level.getTiles();

			// These flags become 1 once a snapshot's counter section parses, which stops the tile
			// scan below from refilling ice, coins and walls from the layout.
			int iceCheck = 0;
			int coinCheck = 0;
			int wallCheck = 0;

			// Counters handed to startGame; they stay 0 when no snapshot exists.
			int v_collectedIces = 0;
			int v_collectedCoins = 0;
			int v_spawnedCoins = 0;
			int v_score = 0;

			// check if what is stored in memory - number moves left etc.
			SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			// Snapshots are stored per level under the memory key with the level index appended; a
			// missing key gives null and the level starts fresh.
			String prefstr_lvl_memory = settings.getString(MyApp.getConstants().PREFS_STORED_MEMORY + mLevelIndex,null);
			if(prefstr_lvl_memory !=null)
			{
				// A snapshot needs a '#' after at least one character. Java's split drops trailing
				// empty sections, so a board without coins yields three parts and one without
				// walls or coins yields two, which the length checks below allow for.
				if(prefstr_lvl_memory.indexOf('#') > 0)
				{
					String[] prefstr_AllMemory = prefstr_lvl_memory.split("#");
					/*
					 *  separate components of memory
					 *  1. numbers: target:collectedIces:collectedCoins:spawnedCoins:moves:score
					 *  2. ice, 3. walls, 4. coins: three chars per cell (value, row, col), each offset by 'A'
					 */

					// break down string
					if(prefstr_AllMemory.length >0) {
						String prestr_memCurrent = prefstr_AllMemory[0];
						if (prestr_memCurrent.indexOf(':') > 0) {
							String[] prefstr_0Memory = prestr_memCurrent.split(":");

							if (prefstr_0Memory.length > 0) {
								// Example: "10:2:1:3:14:250" restores target 10, 2 collected ices,
								// 1 collected coin, 3 spawned coins, 14 moves and a score of 250.
								mTarget = Integer.parseInt(prefstr_0Memory[0]);
							}
							if (prefstr_0Memory.length > 1) {
								v_collectedIces = Integer.parseInt(prefstr_0Memory[1]);
							}

							if (prefstr_0Memory.length > 2) {
								v_collectedCoins = Integer.parseInt(prefstr_0Memory[2]);
							}
							if (prefstr_0Memory.length > 3) {
								v_spawnedCoins = Integer.parseInt(prefstr_0Memory[3]);
							}
							if (prefstr_0Memory.length > 4) {
								mMoves = Integer.parseInt(prefstr_0Memory[4]);
							}
							if (prefstr_0Memory.length > 5) {
								v_score = Integer.parseInt(prefstr_0Memory[5]);
							}

							iceCheck = 1;
							coinCheck = 1;
							wallCheck = 1;
						}
					}

					if(prefstr_AllMemory.length > 1) {
						String prefstr_1Memory = prefstr_AllMemory[1];
						if (prefstr_1Memory.length() > 0) {
							// Each cell takes three characters, e.g. "CDE" puts ice level 2 at
							// IceArray[3][4].
							for (int i = 0; i < prefstr_1Memory.length(); i += 3) {
								int tmpValue = prefstr_1Memory.charAt(i) - 65;
								int tmpI = prefstr_1Memory.charAt(i+1) - 65;
								int tmpJ = prefstr_1Memory.charAt(i+2) - 65;

								IceArray[tmpI][tmpJ] = tmpValue;
							}
						}
					}
					if(prefstr_AllMemory.length > 2) {
						String prefstr_2Memory = prefstr_AllMemory[2];
						if (prefstr_2Memory.length() > 0) {
							for (int i = 0; i < prefstr_2Memory.length(); i += 3) {
								int tmpValue = prefstr_2Memory.charAt(i) - 65;
								int tmpI = prefstr_2Memory.charAt(i + 1) - 65;
								int tmpJ = prefstr_2Memory.charAt(i + 2) - 65;

								// Walls and coins are saved with the letter 'B', so each entry
								// here sets its cell to 1.
								WallArray[tmpI][tmpJ] = tmpValue;
							}
						}
					}
					if(prefstr_AllMemory.length > 3) {
						String prefstr_3Memory = prefstr_AllMemory[3]; //coins
						if (prefstr_3Memory.length() > 0) {
							for (int i = 0; i < prefstr_3Memory.length(); i += 3) {
								int tmpValue = prefstr_3Memory.charAt(i) - 65;
								int tmpI = prefstr_3Memory.charAt(i + 1) - 65;
								int tmpJ = prefstr_3Memory.charAt(i + 2) - 65;

								CoinArray[tmpI][tmpJ] = tmpValue;
							}
						}
					}
				}
			}

			// A restored move count of 0 falls back to the level's starting moves, so a snapshot
			// saved with no moves left restarts with the full count.
			if(mMoves ==0)
			{
				mMoves = level.getMoves();
			}

			mTargetIces = 0;

			//populate initial ice/coin/wall matrix
			for(int i=0;i<TileArray.length;i++)
			{
				for(int j=0;j<TileArray[i].length;j++)
				{
					// Tile codes: 9 is a coin, 8 a wall, 4 two-level ice and 2 one-level ice. The
					// indices are swapped, so a 2 at TileArray[1][5] sets IceArray[5][1] to 1.
					if(TileArray[i][j]==9)
					{
						if(coinCheck == 0) CoinArray[j][i] = 1;
					}
					else if (TileArray[i][j]==8)
					{
						if(wallCheck ==0) WallArray[j][i] = 1;
					}
					else if (TileArray[i][j]==4) //2level
					{
						if(iceCheck ==0) IceArray[j][i] = 2;
						mTargetIces++;
					}
					else if (TileArray[i][j]==2) //1 level
					{
						if(iceCheck ==0) IceArray[j][i] = 1;
						mTargetIces++;
					}
				}
			}
			
			// The format receives the one-based level number, so index 4 gives the level string
			// for 5, followed by "/" and LEVEL_COUNT.
			String szLevel = String.format(getString(R.string.levelx), mLevelIndex + 1) + "/" + ConstantsMatch3.LEVEL_COUNT;
			String szMessage = "";
			
			if(mMode == 1)
			{
					szMessage = String.format(getString(R.string.collectxeggshells),mTarget);
			}
			else if(mMode == 2)
			{
					szMessage = getString(R.string.breakice);
			}
			else if(mMode == 3)
			{
					szMessage =  String.format("%s\n\n%s",getString(R.string.breakice),String.format(getString(R.string.collectxeggshells),mTarget));
			}
			else if(mMode == 4)
			{
					szMessage = getString(R.string.bringdowncoins);
			}
			
			// Showing a dialog does not block, so startGame runs right after and the board starts
			// behind the dialog.
			showLevelInformation(szLevel,szMessage);

			// Passes the restored score and collected counts, or zeros when there is no snapshot.
			gameVw.startGame(v_score, v_collectedIces,v_collectedCoins, v_spawnedCoins);
		}
		else {
			showAlertAllLevelsCompleted();
		}
	}

	public void removeLevelMoveMemory(int levelIndex) {
		SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		String prefstr_level_memory = MyApp.getConstants().PREFS_STORED_MEMORY + levelIndex;
		// Deleting the key and clearing the flag mean that initLevel starts this level fresh and
		// onDestroy writes no snapshot for it.
		editor.remove(prefstr_level_memory);
		editor.apply();

		mHasCurrentLevelMoveMemory = false;
	}

	public void updateCurrentLevelMoveMemory(boolean state) {
		// This flag alone decides whether onDestroy writes a snapshot for the current level.
		mHasCurrentLevelMoveMemory = state;
	}

	private void showAlertAllLevelsCompleted() {
		String strTitle = getString(R.string.strMatch3Title);
		String strMessage = getString(R.string.alllevelsdone);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// title
		alertDialogBuilder.setTitle(strTitle);

		// set icon
		alertDialogBuilder.setIcon(R.drawable.icon);

		// set dialog message
		alertDialogBuilder
				.setMessage(strMessage)
				.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();

						// OK leaves for the Main activity of this package without the flags that
						// the back-button path adds.
						String PACK_NAME = getPackageName();
						Intent i = new Intent();
						i.setClassName(PACK_NAME, PACK_NAME + ".Main");
						startActivity(i);
					}
				});

		// No dialog is shown while the activity is finishing.
		if(!isFinishing())
			alertDialogBuilder.show();
	}
	private void showLevelInformation(String level, String message)
	{
		if(showLevelInfoDialogVisible) return;

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			// title
			alertDialogBuilder.setTitle(level);

			// set icon
			alertDialogBuilder.setIcon(R.drawable.icon);

			// set dialog message
			alertDialogBuilder
					.setMessage(message)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							showLevelInfoDialogVisible = false;
						}
					});

			// Dismissal by any route, including the back key, also clears the flag so that the
			// next intro can appear.
			alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (dialog != null) {
						dialog.cancel();
					}
					showLevelInfoDialogVisible = false;
				}
			});

			if (!isFinishing()) {
				alertDialogBuilder.show();
				// The flag is set only after a dialog is shown, so a finishing activity never
				// blocks later dialogs.
				showLevelInfoDialogVisible = true;
			}

	}
	
	//advance to next level
	public synchronized void advanceLevel()
	{
		//check if there is a point in doing this
		if(mLevelIndex> highestLevelUnlocked && mLevelIndex <= ConstantsMatch3.LEVEL_COUNT)
		{
			// Progress is saved only when the current index is above highestLevelUnlocked and no
			// more than LEVEL_COUNT, e.g. with 3 unlocked, an index of 4 stores "4" and replaying
			// level 2 stores nothing.
			Long tsLong = new Date().getTime();
			//store this
			SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			
			String prefstr_highest_level = Integer.toString(mLevelIndex); //last completed or
			String prefstr_score = Integer.toString(currentScore);
			String prefstr_xp = Integer.toString(currentXp);
			// The timestamp is milliseconds since the epoch, stored as a string like the other
			// values.
			String prefstr_last_update_time = Long.toString(tsLong);
			editor.putString(MyApp.getConstants().PREFS_HIGHEST_LEVEL, prefstr_highest_level);
			editor.putString(MyApp.getConstants().PREFS_SCORE, prefstr_score);
			editor.putString(MyApp.getConstants().PREFS_XP, prefstr_xp);
			editor.putString(MyApp.getConstants().PREFS_LAST_UPDATE_TIME, prefstr_last_update_time);
			
			editor.apply();
			
			try
			{
				// Achievement and leaderboard failures are swallowed, so they cannot interrupt the
				// save that was already applied above.
				incrementAllAchievements(mLevelIndex);
				submitScore(getString(R.string.leaderboard_egg_match_level),mLevelIndex);
			}
			catch(Exception ex)
			{}
		}
	}
	
	private void submitScore(String id, int score)
	{
		// Level index 0 submits 1, and index 9 submits 10.
		score+=1; // for the zero levels
		if (isSignedIn() && mLeaderboardsClient != null) {
			mLeaderboardsClient.submitScore(id, score);
		}
		else
		{
			// When not connected, the score from this call is not submitted; the silent sign-in
			// only prepares later submissions.
			signInSilently(false);
		}
	}

	public synchronized void playSound(int soundCode)
	{
		// Sounds play only when the game view's audio flag is on; gameVw must already exist.
		if(gameVw.isAudioOn)
		{
			AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			float streamVolumeCurrent = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Volume follows the music stream level, e.g. 6 of 15 gives 0.4 on both channels.
			float streamVolume = streamVolumeCurrent / streamVolumeMax;

			// Codes not listed, such as 0 or 13, play nothing.
			if(soundCode==1) soundpool.play(sound_swap,streamVolume,streamVolume,1,0,1.0f);
			if(soundCode==2) soundpool.play(sound_swap_invalid,streamVolume,streamVolume,1,0,1.0f);
			if(soundCode==3) soundpool.play(sound_swap_match,streamVolume,streamVolume,1,0,1.0f);
			if(soundCode==4) soundpool.play(sound_swap_match2,streamVolume,streamVolume,1,0,1.0f);
			if(soundCode==5) soundpool.play(sound_swap_match3,streamVolume,streamVolume,1,0,1.0f);
			if(soundCode==6) soundpool.play(sound_swap_match4,streamVolume,streamVolume,1,0,1.0f);
			if(soundCode==7) soundpool.play(sound_swap_match5,streamVolume,streamVolume,1,0,1.0f);
			if(soundCode==8) soundpool.play(sound_swap_match6,streamVolume,streamVolume,1,0,1.0f);
			if(soundCode==9) soundpool.play(sound_swap_match7,streamVolume,streamVolume,1,0,1.0f);
			if(soundCode==10) soundpool.play(sound_swap_match8,streamVolume,streamVolume,1,0,1.0f);
			if(soundCode==11) soundpool.play(sound_swap_match9,streamVolume,streamVolume,1,0,1.0f);
			if(soundCode==12) soundpool.play(sound_swap_match10,streamVolume,streamVolume,1,0,1.0f);

			if(soundCode==14) soundpool.play(sound_magic_create,streamVolume,streamVolume,1,0,1.0f);
			if(soundCode==15) soundpool.play(sound_t_and_l_shape,streamVolume,streamVolume,1,0,1.0f);
			if(soundCode==16) soundpool.play(sound_special_create,streamVolume,streamVolume,1,0,1.0f);
			if(soundCode==17) soundpool.play(sound_magic_destroy,streamVolume,streamVolume,1,0,1.0f);
			if(soundCode==18) soundpool.play(sound_4_match,streamVolume,streamVolume,1,0,1.0f);
			if(soundCode==19) soundpool.play(sound_coin,streamVolume,streamVolume,1,0,1.0f);
			if(soundCode==20) soundpool.play(sound_level_won,streamVolume,streamVolume,1,0,1.0f);
			if(soundCode==21) soundpool.play(sound_level_fail,streamVolume,streamVolume,1,0,1.0f);
			if(soundCode==22) soundpool.play(sound_wall_grow,streamVolume,streamVolume,1,0,1.0f);
			if(soundCode==23) soundpool.play(sound_wall_remove,streamVolume,streamVolume,1,0,1.0f);
			if(soundCode==24) soundpool.play(sound_earn_points,streamVolume,streamVolume,1,0,1.0f);
			if(soundCode==25) soundpool.play(sound_generic_success,streamVolume,streamVolume,1,0,1.0f);
			
		}
	}
	


	//this will give achievement from 0 up to mlevelindex
	private void incrementAllAchievements(int level) {

		Achievement[] achievements = ConstantsMatch3.getAchievementList();

		// Walks the indices from the last down to 1; each entry whose level requirement is above 1
		// has its steps set to the given level, and entries requiring 1 or less are skipped.
		for (int i = achievements.length-1; i > 0; i--) {

			Achievement achsForUpdate = achievements[i]; // index 0 (beginner) is skipped
			if (achsForUpdate.getLevel() > 1) {
				achievementSetSteps(getString(achsForUpdate.getGameServicesId()), level);
			}
		}
	}

	private Achievement getLatestAchievementByLevel(int level) {

		Achievement[] achievements = ConstantsMatch3.getAchievementList();

		Achievement latestAchievement = achievements[0];
		// Scanning from the end returns the highest-indexed entry whose requirement is met, e.g.
		// if entries 1 to 3 need 10, 20 and 50, level 25 returns entry 2 and level 5 falls back to
		// entry 0.
		for (int i = achievements.length-1; i > 0; i--) {
			Achievement achievement = achievements[i]; // index 0 (beginner) is the fallback
			if (achievement.getLevel() <= level) {
				latestAchievement = achievement;
				break;
			}
		}
		return latestAchievement;
	}

	public String getCurrentRankByLevel(int level) {
		Achievement a = getLatestAchievementByLevel(level);
		// Returns the string resource referenced by the chosen achievement's id.
		return getString(a.getId());
	}

	private  Bitmap takeScreenShot(View v) {
		// Draws the view into a new ARGB_8888 bitmap of its current size, capturing what it would
		// render at this moment.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		return bitmap;
	}


	protected void shareScreenshot() {
		try {
			Bitmap cs = takeScreenShot(gameVw);
			// The timestamp keeps file names apart down to the second; hh is the 12-hour field.
			String format = "_yyyy-MM-dd_hh:mm:ss";
			CharSequence dateTime = DateFormat.format(format, new Date());
			String filename = "LGM_EggMatch" + dateTime + ".png";
			// The PNG goes to the cache directory, and the share URI below repeats this file name
			// after its /img/ path.
			copyFileCacheDir(cs, filename);

			Intent i = new Intent(Intent.ACTION_SEND);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setType("image/png");
			i.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.ralsavo.android.littlegirlmagic.media/img/" + filename));
			// The app that receives the intent is granted read access to the content URI.
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.appName));
			i.putExtra(Intent.EXTRA_TEXT, String.format("%s\n\n%s", getString(R.string.appName), "https://play.google.com/store/apps/details?id=" + getPackageName()));
			startActivity(Intent.createChooser(i, getString(R.string.howtoshare)));

			// The event is counted once the chooser opens, whether or not a share completes, and
			// is skipped when not signed in.
			submitEvent(getString(R.string.event_share_screenshot_match3));
		} catch (Exception e) {
			Log.e(TAG, "Exception shareImage", e);
		}
	}

	private void copyFileCacheDir(Bitmap cs, String filename) {
		try {
			File finalFile = new File(getCacheDir(), filename);
			OutputStream fo;
			fo = new FileOutputStream(finalFile.getAbsolutePath());
			// PNG is lossless, so the quality argument of 100 does not change the output.
			cs.compress(Bitmap.CompressFormat.PNG, 100, fo);
			fo.flush();
			fo.close();

		} catch (IOException e) {
			Log.e(TAG, "Exception in copyFileCacheDir", e);
		}
	}

	
	@Override
	protected void onDestroy() {
		// The sound pool is released first, whether or not the game view exists.
		if (soundpool != null) soundpool.release();
		if(gameVw!=null)
		{
			// Save state
			if(mHasCurrentLevelMoveMemory)
			{
				// The snapshot is written only while the flag is set; removeLevelMoveMemory and
				// updateCurrentLevelMoveMemory control it.
				SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				String prefstr_lvl_memory = MyApp.getConstants().PREFS_STORED_MEMORY + mLevelIndex;

				// assemble the string to save

				StringBuilder sb = new StringBuilder();

				// 1st component: counters, moves left and score
				sb.append(gameVw.target);
				// The counters are joined in the order that initLevel parses them: target,
				// collected ices, collected coins, spawned coins, moves and score.
				sb.append(':');
				sb.append(gameVw.collectedIces);
				sb.append(':');
				sb.append(gameVw.collectedCoins);
				sb.append(':');
				sb.append(gameVw.spawnedCoins);
				sb.append(':');
				sb.append(gameVw.moves);
				sb.append(':');
				sb.append(gameVw.score);
				//separation char
				sb.append('#');

				// 2nd component is ice left
				for(int i = 0; i<9;i++)
				{
					for(int j=0; j<9; j++)
					{
						if(gameVw.Ices[i][j] != null)
						{
							if(gameVw.Ices[i][j].iceLevel >0)
							{
								// Ice levels above 0 are written as letters offset from 'A', e.g.
								// level 1 at row 0, column 8 becomes "BAI".
								sb.append((char)(gameVw.Ices[i][j].iceLevel+65));
								sb.append((char)(i+65)); //row
								sb.append((char)(j+65)); //col
							}
						}
					}
				}

				//separation char
				sb.append('#');

				// 3rd component are walls
				for(int i = 0; i<9;i++)
				{
					for(int j=0; j<9; j++)
					{
						// Walls are written with a fixed 'B', so initLevel restores each one as 1.
						if(gameVw.Eggs[i][j].eggType == GameView.WALL)
						{
							sb.append('B');
							sb.append((char)(i+65)); //row
							sb.append((char)(j+65)); //col
						}
					}
				}

				//separation char
				sb.append('#');

				// 4th component are coins
				for(int i = 0; i<9;i++)
				{
					for(int j=0; j<9; j++)
					{
						// Coin eggs are those whose type lies strictly between COIN and COIN +
						// 100.
						if(GameView.COIN < gameVw.Eggs[i][j].eggType &&  gameVw.Eggs[i][j].eggType < GameView.COIN + 100)
						{
							sb.append('B');
							sb.append((char)(i+65)); //row
							sb.append((char)(j+65)); //col
						}
					}
				}

				// This replaces any earlier snapshot stored for the level.
				editor.putString(prefstr_lvl_memory,sb.toString());

				editor.apply();
			}

			// Each bitmap is recycled and set to null, so its pixel memory is freed and a later
			// check finds null rather than a recycled bitmap.
			if(gameVw.bmpIce != null)
			{
				gameVw.bmpIce.recycle();
				gameVw.bmpIce = null;
			}
			if(gameVw.bmpIce2 != null)
			{
				gameVw.bmpIce2.recycle();
				gameVw.bmpIce2 = null;
			}
			if(gameVw.bmpCoin != null)
			{
				gameVw.bmpCoin.recycle();
				gameVw.bmpCoin = null;
			}
			if(gameVw.bmpWall != null)
			{
				gameVw.bmpWall.recycle();
				gameVw.bmpWall = null;
			}
		}
		
		super.onDestroy();
	}
}
