/*
 * Runs a game location screen: a room picture that can carry animated layers, a coin button that
 * opens the purchase screen, a share button, an options menu that opens the other screens, and an
 * egg the player cracks in timed steps until it hatches a trophy character. Egg progress, score,
 * XP, owned trophies and the last reward time are stored as strings in the app's
 * SharedPreferences. drawEgg reads them to decide which egg to show, and crackEgg advances them
 * and then calls drawEgg again to redraw. crackEgg adds awards to currentScore and currentXp and
 * compares against currentLocation, so those fields are expected to hold current values first, and
 * drawEgg must run before a first crack because it picks the trophy that the crack stores. Users
 * without the purchase flag get either a banner or a rewarded-ad button, and game-service sign-in
 * is retried silently on every resume.
 */
package com.ralsavo.android.littlegirlmagic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ralsavo.android.babyadopter.entities.Location;
import com.ralsavo.android.babyadopter.entities.TrophyCharacter;
import com.ralsavo.android.littlegirlmagic.entities.Girl;
import com.ralsavo.android.littlegirlmagic.entities.GirlType;
import com.ralsavo.android.littlegirlmagic.entities.Item;
import com.ralsavo.android.util.DownloadImageCallbackInterface;
import com.ralsavo.android.util.DownloadImageTask;
import com.ralsavo.android.util.ImageView;
import com.ralsavo.android.util.LayeredImageView;
import com.ralsavo.android.util.ParticleDirection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * Implements MediaPlayer.OnCompletionListener so that each sound started by playSounds releases
 * its own player when it finishes.
 */
public class GenericLocation extends Activity implements MediaPlayer.OnCompletionListener {
	
	/**
	 * Room picture; setImage puts the location image in its background, and animation layers are
	 * added and cleared through addLayer and removeAllLayers.
	 */
	private LayeredImageView locationView1;

	/**
	 * Coin, egg and share buttons are public so other code can change their visibility, as
	 * setCoinVisibility and setButtonShareVisibility do.
	 */
	public ImageView imgViewCoin;
	public ImageView imgViewEgg;
	public ImageView imgViewShare;
	/**
	 * The hand currently on screen from showHand, or null before the first call; the delayed scale
	 * runnable reads this field at the moment it runs.
	 */
	public android.widget.ImageView imgViewHand;

	/**
	 * Most recent player made by playSounds; each call replaces it, and the pause and stop
	 * callbacks release whatever it holds.
	 */
	private MediaPlayer mp;
	
	/**
	 * Timers that remove temporary overlay views; each show call overwrites its field, so the
	 * field holds the latest timer of that kind.
	 */
	private CountDownTimer tmrParticle;
	private CountDownTimer tmrFlyingText;
	private CountDownTimer tmrHand;
	private CountDownTimer tmrTrophy;
	
	/**
	 * Play Games clients set by onConnected and cleared by onDisconnected; while they are null,
	 * submitEvent and achievementSetSteps do nothing.
	 */
	private AchievementsClient mAchievementsClient;
	private PlayersClient mPlayersClient;
	private EventsClient mEventsClient;
	
	private GoogleSignInClient mGoogleSignInClient;
	
	public Button btnMenu;
	
	// ADMOB object
	private AdView admobAdView;
	/**
	 * Layout container that the banner built in loadAdmobAd is added to.
	 */
	private ViewGroup adViewContainer;
	
	/**
	 * Separator, video button and label together form the rewarded-ad offer; they start hidden and
	 * are shown only by drawRewardedVideoUI once an ad has loaded.
	 */
	private View vwSeparator;
	public ImageView imgViewVideo;
	private TextView lblVideo;
	/**
	 * Loaded rewarded ad, or null when none is ready or it has been used; removeRewardedVideoUI is
	 * the only place that clears it.
	 */
	private RewardedAd myRewardedAd;
	
	/**
	 * Id of the trophy character inside the egg on screen, 0 when there is none; drawEgg sets it,
	 * crackEgg stores it on the first crack and clears it after hatching. Ids are used as bit
	 * flags against currentTrophyStatus.
	 */
	private long currentTrophyCharacterId = 0;
	/**
	 * Set of owned trophy ids loaded from TROPHY_STATUS; a trophy counts as owned when its id
	 * ANDed with this value is above zero.
	 */
	private long currentTrophyStatus = 0;
	
	/**
	 * Locations searched by getLocationById; the current one is compared with the stored crack
	 * location and named when sharing.
	 */
	Location[] locationArr;
	Location currentLocation;
	
	/**
	 * True only while the egg on screen may be cracked right now; drawEgg computes it and
	 * isEggReadyForCrackOrHatch reports it.
	 */
	private boolean isEggCrackable = false;
	/**
	 * In-memory score and XP; awards are added to these and the sums written to the preferences,
	 * so they should hold the stored values before a crack or reward.
	 */
	public int currentScore = 0;
	public int currentXp = 0;
	
	/**
	 * Amount earned from the last rewarded ad, kept until loadUser shows it and resets it to 0.
	 */
	private int previousRewardAmount = 0;
	
	private String TAG = "LGM - GenLocation";
	
	/**
	 * Builds the screen: picks the portrait or landscape layout, wires the tap and D-pad handlers,
	 * hides the rewarded-ad views and then decides which kind of ad to load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before any content is set, so this call comes first.
		this.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		
		super.onCreate(savedInstanceState);
		
		int layoutResId = R.layout.room;
		
		int orientation = getResources().getConfiguration().orientation;
		
		// Landscape devices get their own layout; the orientation is checked only here, at
		// creation.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			layoutResId = R.layout.room_landscape;
		
	    setContentView(layoutResId);
	    
	    // The coin opens the purchase screen on a tap or on D-pad centre.
	    imgViewCoin = findViewById(R.id.imgViewCoin);
	    Drawable dr = ContextCompat.getDrawable(this, R.drawable.coin);
	    imgViewCoin.setImageDrawable(dr);
	    imgViewCoin.setOnClickListener(ImageViewCoinClickListener);
	    imgViewCoin.setOnKeyListener(ImageViewCoinKeyListener);
        imgViewCoin.setFocusable(true);
        
	    // The menu button takes the initial focus so D-pad users start on it.
	    btnMenu = findViewById(R.id.btnMenu);
	    btnMenu.setOnClickListener(ButtonMenuClickListener);
	    btnMenu.setOnKeyListener(BtnMenuKeyListener);
	    btnMenu.setFocusable(true);
	    btnMenu.setFocusableInTouchMode(true);
	    btnMenu.requestFocus();
	    
	    imgViewEgg = findViewById(R.id.imgViewEgg);
        imgViewEgg.setOnKeyListener(eggKeyListener);
        imgViewEgg.setOnClickListener(eggClickListener);
        imgViewEgg.setFocusable(true);
	    
	    imgViewShare = findViewById(R.id.imgViewShare);
        imgViewShare.setOnKeyListener(ImgViewShareKeyListener);
        imgViewShare.setOnClickListener(ImgViewShareClickListener);
        imgViewShare.setFocusable(true);
		
		vwSeparator = findViewById(R.id.vwSeparator);
		// The separator, video button and label may be missing from the chosen layout, so each is
		// null-checked here and wherever it is used later.
		if (vwSeparator != null) {
			vwSeparator.setVisibility(View.GONE);
		}
		imgViewVideo = findViewById(R.id.imgViewVideo);
		if (imgViewVideo != null) {
			imgViewVideo.setOnKeyListener(ImgViewVideoKeyListener);
	        imgViewVideo.setOnClickListener(ImgViewVideoClickListener);
	        imgViewVideo.setFocusable(false);
	        imgViewVideo.setVisibility(View.GONE);
			
		}
		
		
		lblVideo = findViewById(R.id.lblVideo);
		if (lblVideo != null) {
			lblVideo.setVisibility(View.GONE);
		}

		locationView1 = super.findViewById(R.id.locationView1); 
		locationView1.setImageResource(R.drawable.location0);
		locationView1.setAdjustViewBounds(true);
		
		// Constants must be loaded before getConstants is read below for the preferences name and
		// the ad ids.
		MyApp.loadConstants();
		
		try {
			// Ads are skipped on TV, for users whose IAP_USER flag is "1", and while no GIRL_ID is
			// stored.
			if (!MyApp.isTV()) {
				SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
				String isIapUser = settings.getString("IAP_USER", "0");
				if (!isIapUser.equals("1") && settings.contains("GIRL_ID")){
					
					AccessibilityManager am = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
		            boolean isExploreByTouchEnabled = am.isTouchExplorationEnabled();
					
					int deviceOrientation = MyApp.getContext().getResources().getConfiguration().orientation;
					
					// A banner is used in landscape, with touch exploration on, or while the
					// rewarded-ad cooldown is still running; otherwise a rewarded ad is offered
					// instead.
					if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE || isExploreByTouchEnabled || !isReadyForRewardedAd()) {
						loadAdmobAd();
					}
					else {
						loadRewardedAd();
					}
				}
				else {
					Log.w(TAG, "************************ IAP USER ************************");
				}
			} 
		} catch (Exception ex){
			// Any failure during ad setup is logged, and the screen then runs without ads.
			Log.e(TAG, "##0 " + ex.getMessage());
		}
	}
	
	
    /**
     * Creates a banner ad in code, adds it to the adView container and requests an ad; the
     * listener only logs load failures. The unit id and the size are set before loadAd because the
     * ad view needs both in order to load.
     */
    private void loadAdmobAd() {
    	
    	admobAdView = new AdView(this);

		admobAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            
            @Override
            public void onAdFailedToLoad(LoadAdError adRequestError) {
            	
            	if (adRequestError != null) {
            		Log.w(TAG, "********** admobAdView banner FAILED TO LOAD, errorCode=" + adRequestError.getCode());
            	}

            } // ad loading failed.

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdClicked() {
			}
        });
		admobAdView.setAdUnitId(MyApp.getConstants().ADMOB_AD_UNIT_ID);
    	admobAdView.setAdSize(AdSize.SMART_BANNER);
    	adViewContainer =  findViewById(R.id.adView);
    	adViewContainer.addView(admobAdView);
    	
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		admobAdView.loadAd(adRequestBuilder.build()); // send ad request
    }
	
	
	protected void onStop() {
		
		// The trophy, particle and flying-text timers run on while hidden, so their views are
		// still removed; they are cancelled at destroy.
		if (mp != null)
			mp.release();
		
		super.onStop();
	}
	
	/**
	 * Pauses the banner and releases the current sound player when the screen leaves the
	 * foreground.
	 */
	public void onPause() {
		
		if (admobAdView != null)
			admobAdView.pause();
		
		if (mp != null)
			mp.release();
		
		super.onPause();
	}
	
	/**
	 * Resumes the banner and retries the silent game sign-in on each return to the foreground, so
	 * the game clients follow the current account state.
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		
		if (admobAdView != null)
			admobAdView.resume(); 

	    signInSilently();
	}
	
	/**
	 * Adds 1 to a game event; nothing happens when signed out or before onConnected has created
	 * the client.
	 */
	public void submitEvent(String eventId)
	{		
		if (isSignedIn()) {
			if (mEventsClient != null)
				mEventsClient.increment(eventId, 1);
		}
	}
	
	/**
	 * Signed in means a last-signed-in account exists; it does not check that the game clients
	 * were created.
	 */
	private boolean isSignedIn() {
	    return GoogleSignIn.getLastSignedInAccount(this) != null;
	}
	
	/**
	 * Tries sign-in without any UI using the games options; success builds the clients through
	 * onConnected, and failure clears them through onDisconnected.
	 */
	private void signInSilently() {
	    Log.d(TAG, "signInSilently()");

	    mGoogleSignInClient = GoogleSignIn.getClient(this,
	            GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
	    // Passing this activity ties the listener to the activity's lifecycle, so the result is
	    // not delivered after the activity stops.
	    mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
	            new OnCompleteListener<GoogleSignInAccount>() {
	                @Override
	                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
	                    if (task.isSuccessful()) {
	                        Log.d(TAG, "signInSilently(): success");
	                        onConnected(task.getResult());
	                    } else {
	                        Log.d(TAG, "signInSilently(): failure", task.getException());
	                        onDisconnected();
	                    }
	                }
	            });
	}
	
	/**
	 * Sets an incremental achievement to an absolute step count, under the same sign-in and client
	 * checks as submitEvent.
	 */
	public void achievementSetSteps(String achievementId, int steps)
	{		
		if (isSignedIn()) {
			if (mAchievementsClient != null)
				mAchievementsClient.setSteps(achievementId, steps);
		}
	}
	
	/**
	 * Creates the achievements, events and players clients for the signed-in account; the
	 * current-player request has an empty handler, so its result is not used here.
	 */
	private void onConnected(GoogleSignInAccount googleSignInAccount) {
	    Log.d(TAG, "onConnected(): connected to Google APIs");
	    
	    mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount);
	    mEventsClient = Games.getEventsClient(this, googleSignInAccount);
	    mPlayersClient = Games.getPlayersClient(this, googleSignInAccount);
	    
	    mPlayersClient.getCurrentPlayer().addOnCompleteListener(
	            new OnCompleteListener<Player>() {
	                @Override
	                public void onComplete(@NonNull Task<Player> task) {
	                }
	            });
	}
	
	/**
	 * Nulls every game client so later calls become no-ops until the next successful sign-in.
	 */
	private void onDisconnected() {
		
		Log.d(TAG, "onDisconnected()");

	    mPlayersClient = null;
	    mAchievementsClient = null;
	    mEventsClient = null;
	}
	
	/**
	 * On screens whose size class is above large, the size is set to large while the menu panel
	 * opens and is then restored, so the panel opens as it would on a large screen.
	 */
	@Override
	public void openOptionsMenu() {

		Configuration config = getResources().getConfiguration();

		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			
		    // save the current config screenLayout before changing it
		    int pre_config_screenLayout = config.screenLayout;

		    // This overwrites all the screenLayout bits, not just the size, which is why the whole
		    // value is saved and put back.
		    config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;

		    super.openOptionsMenu();

		    // revert to the saved value
		    config.screenLayout = pre_config_screenLayout;
		} else {
		    super.openOptionsMenu();
		}
	}
	
	public void setCoinVisibility(int visibility) {
		imgViewCoin.setVisibility(visibility);
	}
	
	public void setButtonShareVisibility(int visibility) {
		imgViewShare.setVisibility(visibility);
	}
	
	/**
	 * Reports the flag that drawEgg last computed; it is not recomputed here, so time passed since
	 * that call is not reflected.
	 */
	public boolean isEggReadyForCrackOrHatch() {
		return isEggCrackable;
	}
	
	/**
	 * Joins item names with ", " for a scene; a scene id of 0 or below gives an empty result. The
	 * count comes from Utils.custLog(sceneId + 1, 2) and names are read from the start of itemArr,
	 * so the array must hold at least that many items.
	 */
	public String getItemsNamesFromItemListBySceneId(Item[] itemArr, int sceneId) {
		String ret = "";
		if (sceneId > 0) {
		
			// get the proper items number
			Utils AppUtils = new Utils();
			int itemsNo = AppUtils.custLog(sceneId + 1, 2);
			int currentIteration = 0;
			StringBuilder sbItems = new StringBuilder();
			String separator = "";
			while (currentIteration < itemsNo)
			{
				sbItems.append(separator);
				sbItems.append(itemArr[currentIteration].getName());
				currentIteration++;
				separator = ", ";
			}
			// A count of 0 or less leaves the builder empty, and the initial result is returned
			// unchanged.
			if (sbItems.length() > 0)
				ret = sbItems.toString();
		}
		
		return ret;
	}
	
	/**
	 * Each time the window gains focus, restarts the pulse animations on whichever of the egg,
	 * share, video and coin views are visible; losing focus does nothing and any error is ignored.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {			
			Animation anim = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale1);
			Animation anim0 = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale092_2000);
			
	        if(hasFocus) {
	        	
	        	if (imgViewEgg.getVisibility() == View.VISIBLE)
	        		imgViewEgg.startAnimation(anim);

	        	if (imgViewShare.getVisibility() == View.VISIBLE)
	        		imgViewShare.startAnimation(anim0);
				if (imgViewVideo != null) {
					if (imgViewVideo.getVisibility() == View.VISIBLE)
		        		imgViewVideo.startAnimation(anim0);
				}
				if (imgViewCoin.getVisibility() == View.VISIBLE)
	        		imgViewCoin.startAnimation(anim0);
	        }
		} catch (Exception ex) {
			
		}
	}
	
	/**
	 * Shows the reward from a rewarded ad as particles and "+N" text, once: the amount is cleared
	 * after use, so a second call does nothing.
	 */
	public void loadUser() {
		if (previousRewardAmount > 0) {
			releaseParticlesWithAward(previousRewardAmount, 2);
			previousRewardAmount = 0;
		}
	}
	/**
	 * Bursts stars and the "+award" text from a point horizontally centred on the room view and
	 * half its height above its top edge.
	 */
	public void releaseParticlesWithAward(int award, int status) {
		Utils AppUtils = new Utils();
		// For a view at left 0 and top 100 that is 800 by 600, the point is x 400 and y 100 - 300
		// = -200.
		int x = AppUtils.getRelativeLeft(locationView1) + locationView1.getWidth()/2;
		int y = AppUtils.getRelativeTop(locationView1) - locationView1.getHeight()/2;
		
		showParticlesView(R.drawable.star, ParticleDirection.Disperse, x, y);
		showFlyingTextView("+" + Integer.toString(award), ParticleDirection.Disperse, x, y);
	}
	
	/**
	 * True when no reward has ever been stored, or when at least REWARD_ADS_EARN_DELAY_SECONDS
	 * have passed since the last one. With a delay of 3600, a reward stored 1800 s ago gives
	 * false, and one stored 4000 s ago gives true.
	 */
	private boolean isReadyForRewardedAd() {
		boolean ret = false;
		SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        String prefsLastRewardTime = settings.getString("LAST_REWARD_AD_EARN_TIME", "0");
        long lastRewardAdEarnTime = 0;
        // A stored "0" means a reward was never earned, so it is not parsed.
        if (!prefsLastRewardTime.equals("0"))
        	lastRewardAdEarnTime = Long.parseLong(prefsLastRewardTime);
        
        if (lastRewardAdEarnTime > 0) {
        	Date currentDate = new Date();
        	// Milliseconds since the last reward, turned into whole seconds.
        	long seconds = ((currentDate.getTime() - lastRewardAdEarnTime) / 1000);
        	if (seconds >= MyApp.getConstants().REWARD_ADS_EARN_DELAY_SECONDS)
        		ret = true;
        }
        else
        	ret = true;
		return ret;
	}
	
	/**
	 * Drops any earlier ad and its UI, then requests a new rewarded ad; the button and label
	 * appear only after the load callback stores the ad.
	 */
	private void loadRewardedAd() {
		
		removeRewardedVideoUI();
				
		AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, MyApp.getConstants().ADMOB_REWARDED_AD_UNIT_ID,
		adRequest, new RewardedAdLoadCallback() {
		    @Override
		    public void onAdFailedToLoad(LoadAdError loadAdError) {
		        Log.w("$$$$$$$$$$$$$$$$$$$$$", "##### myRewardedAd FAILED TO LOAD, errorCode=" + loadAdError.getCode());
		    }

		    @Override
		    public void onAdLoaded(@NonNull RewardedAd ad) {
		    	Log.w("$$$$$$$$$$$$$$$$$$$$$", "##### myRewardedAd LOADED #####");
		        myRewardedAd = ad;
		        // The content callback is attached before the offer is shown, so every later show
		        // attempt reports its failure or dismissal here.
		        myRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			        @Override
			        public void onAdShowedFullScreenContent() {
			        	Log.w("$$$$$$$$$$$$$$$$$$$$$", "##### myRewardedAd was shown #####");
			        }
			        @Override
			        public void onAdFailedToShowFullScreenContent(AdError adError) {
			        	Log.w("$$$$$$$$$$$$$$$$$$$$$", "##### myRewardedAd failed to show #####");
			            // A failed show hides the offer and drops the ad; no new ad is requested
			            // here.
			            removeRewardedVideoUI();
			        }
			        @Override
			        public void onAdDismissedFullScreenContent() {
			            // Clears the ad reference so the ad isn't shown a second time.
			            removeRewardedVideoUI();
			            // loadUser runs after the ad closes, so the reward stored by
			            // onUserEarnedReward is shown on the room screen.
			            loadUser();
			        }
			    });
		        // Runs after myRewardedAd is set because drawRewardedVideoUI reads the ad's reward
		        // amount for the label.
		        drawRewardedVideoUI();
		        
		    }
		});
	}
	
	/**
	 * Hides the offer views and drops the ad, but only when an ad is held; with none held, the
	 * views are left as they are.
	 */
	private void removeRewardedVideoUI() {
		
		if (myRewardedAd != null) {
			if (vwSeparator != null) vwSeparator.setVisibility(View.GONE);
			if (imgViewVideo != null) imgViewVideo.setVisibility(View.GONE);
			if (lblVideo != null) lblVideo.setVisibility(View.GONE);
			myRewardedAd = null;
		}
	}
	
	/**
	 * Shows the separator, the video button and a label carrying the ad's reward amount;
	 * myRewardedAd must already be set.
	 */
	private void drawRewardedVideoUI() {
		
		if (vwSeparator != null) vwSeparator.setVisibility(View.VISIBLE);
		if (imgViewVideo != null) {
			Drawable dr = ContextCompat.getDrawable(this, R.drawable.btn_video);
            imgViewVideo.setImageDrawable(dr);
            imgViewVideo.setVisibility(View.VISIBLE);
		}
		if (lblVideo != null) {
			int rewardAmount = myRewardedAd.getRewardItem().getAmount();
            lblVideo.setText(String.format(getString(R.string.viewrewardedad), rewardAmount));
            lblVideo.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows the held ad; if none is loaded, it only logs. The reward is handled in the listener
	 * below, and dismissal is handled by the content callback set in loadRewardedAd.
	 */
	public void showRewardedAd() {
	  if (myRewardedAd != null) {
		  myRewardedAd.show(this, new OnUserEarnedRewardListener() {
		      @Override
		      public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
		    	  Log.w("$$$$$$$$$$$$$$$$$$$$$", "##### onUserEarnedReward #####");
		        // Handle the reward.
		        Log.d(TAG, "The user earned the reward.");
		        
		        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		        
		        Date currentDate = new Date();
		        int rewardAmount = rewardItem.getAmount();

				// The reward is added to both score and XP; for example, a score of 120 with a
				// reward of 10 stores 130.
				int newScore = currentScore + rewardAmount;
				int newXp = currentXp + rewardAmount;

				// Write preferences
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("LAST_UPDATE_TIME", Long.toString(currentDate.getTime()));
				// This time is what isReadyForRewardedAd checks, so later creations show a banner
				// instead of the offer until the cooldown passes.
				editor.putString("LAST_REWARD_AD_EARN_TIME", Long.toString(currentDate.getTime()));
				editor.putString("SCORE", Integer.toString(newScore));
				editor.putString("XP", Integer.toString(newXp));
				editor.apply();

				// Kept for loadUser, which the dismissal callback calls to show the reward.
				previousRewardAmount = rewardAmount;
		        
		        // Drops the ad reference right away; the dismissal callback then finds it null,
		        // and its own removal does nothing.
		        removeRewardedVideoUI();
		      }
		    });
	  } else {
	    Log.d(TAG, "The rewarded ad wasn't ready yet.");
	  }
	}
	
	/**
	 * Redraws the egg from the stored crack state. With no crack in progress it may roll a new
	 * random egg; with one in progress it shows the egg only at the location where cracking began.
	 * isEggCrackable ends up true only for a new egg, or for a shown egg whose wait has passed.
	 */
	public void drawEgg() {
        
        try {

        	imgViewEgg.clearAnimation();
        	
        	imgViewEgg.setVisibility(View.GONE);
        	// Start hidden and not crackable; each branch below turns these on only when it shows
        	// an egg.
        	isEggCrackable = false;
        	
	        Resources r = getResources();
	        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
	        String prefsCrackStatus = settings.getString("CRACK_STATUS", "0");
	        String prefsCrackTime = settings.getString("CRACK_TIME", "0");
	        String prefsCrackTrophyId = settings.getString("CRACK_TROPHY_ID", "0");
	        String prefsCrackLocationId = settings.getString("CRACK_LOCATION_ID", "0");
	        String prefsTrophyStatus = settings.getString("TROPHY_STATUS", "0");
	         
	        int crackStatus = 0;
	        // Stored values of "0" are treated as unset, so parsing is skipped for them.
	        if (!prefsCrackStatus.equals("0"))
	        	crackStatus = Integer.parseInt(prefsCrackStatus);
	        
	        int crackLocationId = 0;
	        
	        long crackTime = 0;
	        if (!prefsCrackTime.equals("0"))
	        	crackTime = Long.parseLong(prefsCrackTime);
	        
	        Date currentDate = new Date();
        	// With no crack time stored, this is the number of seconds since the epoch; the
        	// crackTime > 0 check below keeps it from counting.
        	long seconds = ((currentDate.getTime() - crackTime) / 1000);
	        
	        currentTrophyStatus = 0;
	        if (!prefsTrophyStatus.equals("0"))
	        	currentTrophyStatus = Long.parseLong(prefsTrophyStatus);
	        
	        // No crack in progress, so roll for a new egg; a null result from
	        // getRandomTrophyCharacter leaves the egg hidden.
	        if (crackStatus <= 0) { //hatch new
	        	TrophyCharacter tc = getRandomTrophyCharacter();
	        	if (tc != null) {
		        	currentTrophyCharacterId = tc.getId();
	        		// The drawable name holds the container type and the crack count: type 2 with
	        		// no cracks gives egg2_0, and the description string is egg2.
	        		String eggDrawableName = String.format(Locale.US, "egg%d_%d", tc.getContainerType().getValue(), crackStatus);
	        		String eggDescription = String.format(Locale.US, "egg%d", tc.getContainerType().getValue());
		            int resDrawableId = r.getIdentifier(eggDrawableName, "drawable", getPackageName());
		            int resStringId = r.getIdentifier(eggDescription, "string", getPackageName());
		            Drawable dr = ContextCompat.getDrawable(MyApp.getContext(), resDrawableId);
		            imgViewEgg.setImageDrawable(dr);
		            // The content description adds the crack count for screen readers.
		            String descriptionCracks = String.format(getString(R.string.xcracks), crackStatus);
		            imgViewEgg.setContentDescription(getString(resStringId) + descriptionCracks);
		            imgViewEgg.setVisibility(View.VISIBLE);
		            
		            isEggCrackable = true;
	        	}
	        }
	        else {
	        	
	        	// A crack is in progress, so its stored location must be one of 31 to 35; any
	        	// other value is replaced by the default location, reported as an event and saved.
	        	crackLocationId = Integer.parseInt(prefsCrackLocationId);
	        	
	        	if (crackLocationId != 31 && crackLocationId != 32 && crackLocationId != 33 && 
	        			crackLocationId != 34 && crackLocationId != 35) {
	        		// invalid crack location, reset it to the default one
	        		submitEvent(getString(R.string.event_draw_egg_active_crack_location_id_wrong));
	        		crackLocationId = MyApp.getConstants().DEFAULT_LOCATION_ID;
	        		SharedPreferences.Editor editor = settings.edit();
			        editor.putString("CRACK_LOCATION_ID", Integer.toString(crackLocationId));
			        editor.apply();
	        	}
	        	
	        	// The egg being cracked is shown only at the location where cracking started;
	        	// everywhere else it stays hidden.
	        	if (crackLocationId == currentLocation.getId()) {
	        		
	        		// Restores the egg's trophy from storage, so crackEgg works on the same
	        		// character after a restart.
	        		long crackTrophyId = Long.parseLong(prefsCrackTrophyId);
	        		currentTrophyCharacterId = crackTrophyId;
	        		TrophyCharacter tc = getTrophyCharacterbyId(currentTrophyCharacterId);

	            	String eggDrawableName = String.format(Locale.US, "egg%d_%d", tc.getContainerType().getValue(), crackStatus);
	            	String eggDescription = String.format(Locale.US, "egg%d", tc.getContainerType().getValue());
		            int resDrawableId = r.getIdentifier(eggDrawableName, "drawable", getPackageName());
		            int resStringId = r.getIdentifier(eggDescription, "string", getPackageName());
		            Drawable dr = ContextCompat.getDrawable(MyApp.getContext(), resDrawableId);
		            imgViewEgg.setImageDrawable(dr);
		            String descriptionCracks = String.format(getString(R.string.xcracks), crackStatus);
		            imgViewEgg.setContentDescription(getString(resStringId) + descriptionCracks);

	                
	                imgViewEgg.setVisibility(View.VISIBLE);
			          
			        
	            	// The wait grows with each crack: with a delay of 600 s and 2 cracks, the egg
	            	// becomes crackable 1200 s after the last crack.
	            	if (crackTime > 0 && seconds >= (long) MyApp.getConstants().EGG_CRACK_DELAY_SECONDS * crackStatus)
					{	        		
	            		isEggCrackable = true;
					}
	        	}
	        } 

        } catch (Exception ex){
        	// Any failure, such as a bad stored number or a drawable that cannot be found, leaves
        	// the egg hidden and not crackable.
        	Log.e(TAG, "##drawEgg ex: " + ex.getMessage());
        }
	}
	
	/**
	 * Returns null five times out of six. Otherwise it shuffles the trophy list and returns the
	 * first character the player does not own whose minimum XP is at most currentXp, or null if
	 * none qualifies.
	 */
	private TrophyCharacter getRandomTrophyCharacter() {
		
		TrophyCharacter ret = null;
		
		Random rand = new Random();
		
		if (rand.nextInt(6) == 0) { //16% chance 
			TrophyCharacter[] tcArr = MyApp.getConstants().getTrophyCharacterList();
			//shuffle the array
   		 	for (int i = tcArr.length - 1; i > 0; i--)    
   		 	{    
   		 		// Picks j in 0..i so that each ordering is equally likely.
   		 		int j = rand.nextInt(i + 1);    		 
   		 		TrophyCharacter temp = tcArr[j];    
   		 		tcArr[j] = tcArr[i];    
   		 		tcArr[i] = temp;    
   		 	}
   		 	//search the first available in shuffled array
		    for (int i = 0; i < tcArr.length; i++) 
		    {
		    	TrophyCharacter crtTrophyCharacter = tcArr[i];
		    	// Not owned means the id shares no bit with currentTrophyStatus: with a status of
		    	// 5, an id of 2 qualifies and an id of 4 does not.
		    	if ((crtTrophyCharacter.getId() & currentTrophyStatus) <= 0 && crtTrophyCharacter.getMinimumXp() <= currentXp) {
		    		ret = crtTrophyCharacter;
		    		break;
		    	}
		    }
		}
		return ret;
	}
	
	/**
	 * Linear search for the first character whose id matches; returns null when none does.
	 */
	private TrophyCharacter getTrophyCharacterbyId(long trophyCharacterId) {
		TrophyCharacter ret = null;
		TrophyCharacter[] tcArr = MyApp.getConstants().getTrophyCharacterList();
	    for (int i = 0; i < tcArr.length; i++) 
	    {
	    	TrophyCharacter crtTrophyCharacter = tcArr[i];
	    	if (crtTrophyCharacter.getId() == trophyCharacterId) {
	    		ret = crtTrophyCharacter;
	    		break;
	    	}
	    }
		return ret;
	}
	
	/**
	 * Advances the egg by one step, branching on the stored crack count. At 3 or more it hatches
	 * the trophy once the wait has passed; at 0 it starts cracking the egg that drawEgg picked; at
	 * 1 or 2 it adds a crack once the wait has passed. A step taken too early shakes the egg and
	 * shows the minutes left instead.
	 */
	private void crackEgg() {
        
        try {
        	
        	Utils AppUtils = new Utils();
	        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
	        String prefsCrackStatus = settings.getString("CRACK_STATUS", "0");
	        String prefsCrackTime = settings.getString("CRACK_TIME", "0");
	        String prefsTrophyStatus = settings.getString("TROPHY_STATUS", "0");
	        
	        int crackStatus = 0;
	        if (!prefsCrackStatus.equals("0"))
	        	crackStatus = Integer.parseInt(prefsCrackStatus);
	        
	        long crackTime = 0;
	        if (!prefsCrackTime.equals("0"))
	        	crackTime = Long.parseLong(prefsCrackTime);
	        
	        Date currentDate = new Date();
	        long seconds = ((currentDate.getTime() - crackTime) / 1000);
	        
	        long trophyStatus = 0;
	        if (!prefsTrophyStatus.equals("0"))
	        	trophyStatus = Long.parseLong(prefsTrophyStatus);
	        
	        // At 3 cracks the next tap hatches the egg, under the same rule of
	        // EGG_CRACK_DELAY_SECONDS times the crack count.
	        if (crackStatus >= 3) {
	        	if (crackTime > 0 && seconds >= (long) MyApp.getConstants().EGG_CRACK_DELAY_SECONDS * crackStatus) {
	        		TrophyCharacter tc = getTrophyCharacterbyId(currentTrophyCharacterId);
	                //SAVE SCORE, SAVE XP, SAVE TROPHY_STATUS AND CRACK status to 0
		            int newScore = currentScore + tc.getAward();
		            int newXp = currentXp + tc.getAward();
		            // Adding the id sets its bit when the trophy was not yet owned; for example, 5
		            // plus 2 gives 7.
		            currentTrophyStatus = trophyStatus + currentTrophyCharacterId;
		            
		            SharedPreferences.Editor editor = settings.edit();
		            // Clearing the four crack keys ends the crack, so drawEgg rolls for a new egg
		            // next time.
		            editor.putString("CRACK_STATUS", "0");
		            editor.putString("CRACK_TROPHY_ID", "0");
		            editor.putString("CRACK_LOCATION_ID", "0");
		            editor.putString("CRACK_TIME", "0");
		            editor.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(newScore));
		            editor.putString(MyApp.getConstants().PREFS_XP, Integer.toString(newXp));
		            editor.putString("TROPHY_STATUS", Long.toString(currentTrophyStatus));
		            editor.putString(MyApp.getConstants().PREFS_LAST_UPDATE_TIME, Long.toString(currentDate.getTime()));
		            editor.apply();
		            // The in-memory values follow the stored ones, so later awards build on them.
		            currentScore = newScore; currentXp = newXp;
			          
		            playSoundsAsync(R.raw.powerup1);
		            
		            int x = AppUtils.getRelativeLeft(imgViewEgg) + imgViewEgg.getWidth()/2;
			        int y = AppUtils.getRelativeTop(imgViewEgg) - imgViewEgg.getHeight()/2;
			        
			        showParticlesView(R.drawable.star, ParticleDirection.Disperse, x, y);
			        showFlyingTextView("+" + Integer.toString(tc.getAward()), ParticleDirection.Disperse, x, y);
			          
		            imgViewEgg.setVisibility(View.GONE);
		            showTrophyView(tc);
		            // Cleared so the hatched trophy cannot be stored again by a later first crack;
		            // drawEgg picks a new one.
		            currentTrophyCharacterId = 0;
		            imgViewEgg.clearAnimation();
		            submitEvent(getString(R.string.event_hatch));
		            	
	        	}
	        	else {
					playSoundsAsync(R.raw.generic_wait);
					Animation myAnim = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
					imgViewEgg.startAnimation(myAnim);
					// Minutes left are rounded up by adding 1 to the whole minutes: with 1200 s
					// required and 500 s passed, 700 / 60 + 1 gives 12.
					long minutesLeft = ((long) MyApp.getConstants().EGG_CRACK_DELAY_SECONDS * crackStatus - seconds) / 60 + 1;
					String pleaseWaitMessage = String.format(getString(R.string.pleasewaitxminutes), minutesLeft);
					Toast.makeText(MyApp.getContext(), pleaseWaitMessage, Toast.LENGTH_SHORT).show();
					
				}
	        	
	        }
	        else if (crackStatus <= 0)
	        {
	        	//CRACK
	        	if (currentLocation.getId() > 0) {
		        	// A first crack is refused for a trophy that is already owned, so the same
		        	// character cannot be hatched twice; only an event is sent.
		        	if ((currentTrophyCharacterId & currentTrophyStatus) > 0)
		        	{
		        		submitEvent(getString(R.string.event_crack1_egg_already_owned));
		        		
		        	} 
		        	else {
		        		
			        	// The first crack stores a count of 1, the egg's trophy, the current
			        	// location and the time, which starts the first wait.
			        	crackTime = currentDate.getTime();
			        	int newScore = currentScore + MyApp.getConstants().EGG_CRACK_AWARD;
			            int newXp = currentXp + MyApp.getConstants().EGG_CRACK_AWARD;
	
				        SharedPreferences.Editor editor = settings.edit();
				        editor.putString("CRACK_STATUS", "1");
				        editor.putString("CRACK_TROPHY_ID", Long.toString(currentTrophyCharacterId));
				        editor.putString("CRACK_LOCATION_ID", Integer.toString(currentLocation.getId()));
				        editor.putString("CRACK_TIME", Long.toString(crackTime));
				        editor.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(newScore));
			            editor.putString(MyApp.getConstants().PREFS_XP, Integer.toString(newXp));
			            editor.putString(MyApp.getConstants().PREFS_LAST_UPDATE_TIME, Long.toString(currentDate.getTime()));
				        editor.apply();
				        currentScore = newScore; currentXp = newXp;
				        playSoundsAsync(R.raw.eating_egg);
				        
				        int x = AppUtils.getRelativeLeft(imgViewEgg) + imgViewEgg.getWidth()/2;
				        int y = AppUtils.getRelativeTop(imgViewEgg) - imgViewEgg.getHeight()/2;
				        
				        showParticlesView(R.drawable.star, ParticleDirection.Disperse, x, y);
				        showFlyingTextView("+" + Integer.toString(MyApp.getConstants().EGG_CRACK_AWARD), ParticleDirection.Disperse, x, y);
				        
				        // Redrawing reads the new count, so the egg image changes and
				        // isEggCrackable turns false until the next wait passes.
				        drawEgg();
				        
		            	submitEvent(getString(R.string.event_crack1));
		        	}
	        	}
	        	else {
	        		submitEvent(getString(R.string.event_crack1_locationid_0));
	        	}
	        }
	        else {
	        	// Middle cracks: once the wait has passed, the count goes up by one and the time
	        	// restarts; the award is the same as for the first crack.
	        	if (crackTime > 0 && seconds >= (long) MyApp.getConstants().EGG_CRACK_DELAY_SECONDS * crackStatus) {
		        	crackTime = currentDate.getTime();
		        	int newScore = currentScore + MyApp.getConstants().EGG_CRACK_AWARD;
		            int newXp = currentXp + MyApp.getConstants().EGG_CRACK_AWARD;

			        SharedPreferences.Editor editor = settings.edit();
			        editor.putString("CRACK_STATUS", Integer.toString(crackStatus + 1));
			        editor.putString("CRACK_TIME", Long.toString(crackTime));
			        editor.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(newScore));
		            editor.putString(MyApp.getConstants().PREFS_XP, Integer.toString(newXp));
		            editor.putString(MyApp.getConstants().PREFS_LAST_UPDATE_TIME, Long.toString(currentDate.getTime()));
		            editor.apply();
		            currentScore = newScore; currentXp = newXp;
			          
			          
			          playSoundsAsync(R.raw.eating_egg);

			          int x = AppUtils.getRelativeLeft(imgViewEgg) + imgViewEgg.getWidth()/2;
				      int y = AppUtils.getRelativeTop(imgViewEgg) - imgViewEgg.getHeight()/2;
				        
				      showParticlesView(R.drawable.star, ParticleDirection.Disperse, x, y);
				      showFlyingTextView("+" + Integer.toString(MyApp.getConstants().EGG_CRACK_AWARD), ParticleDirection.Disperse, x, y);
			          	
			          drawEgg();
			            
			          // crackStatus here is the count before this crack, so 1 reports the second
			          // crack and 2 the third.
			          if (crackStatus == 1)
			        	submitEvent(getString(R.string.event_crack2));
			        else if (crackStatus == 2)
			            submitEvent(getString(R.string.event_crack3));
	        	}
	        	else {
					playSoundsAsync(R.raw.generic_wait);
					Animation myAnim = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
					imgViewEgg.startAnimation(myAnim);
					long minutesLeft = ((long) MyApp.getConstants().EGG_CRACK_DELAY_SECONDS * crackStatus - seconds) / 60 + 1;
					String pleaseWaitMessage = String.format(getString(R.string.pleasewaitxminutes), minutesLeft);
					Toast.makeText(MyApp.getContext(), pleaseWaitMessage, Toast.LENGTH_SHORT).show();
					
				}
	        }
	        

        } catch (Exception ex){
        	Log.e(TAG, "##crackEgg ex: " + ex.getMessage());
        }
	}
	
	/**
	 * Draws the view into a new ARGB_8888 bitmap of its current size; the view must already be
	 * laid out, since a zero width or height makes createBitmap throw.
	 */
	private Bitmap takeScreenShot(View v)
	{
	    Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas c = new Canvas(b);
	    v.draw(c);
	    return b;
	}

	//**********************************************************************************
    // Method to get the activity screenshot and to share it via an implicit Intent.

    protected void shareScreenshot() {

		// Saves a picture of the room view to the cache directory and opens a share chooser for
		// it, with the location description as the subject and the app name plus its store page as
		// the text. Any failure is logged and nothing is shared.
		try {
			Log.d(TAG, "#### call shareImage ####");

			String currentLocationName = "";
			String currentLocationDescription = "";

			// Without a current location, the name and description stay empty.
			if(this.currentLocation != null) {
				currentLocationName = this.currentLocation.getName();
				currentLocationDescription = this.getString(this.currentLocation.getResId());
			}

            Bitmap b = takeScreenShot(locationView1);
            Date now = new Date();
            // The file name includes the location name and the local time; only the time goes
            // through the date pattern.
            String imgName = "LGM_" + currentLocationName + DateFormat.format("_yyyy-MM-dd_hh:mm:ss", now) + ".png";
		 	// The file must be written before the intent is sent, and its name must match the last
		 	// part of the content URI below.
		 	copyFileCacheDir(b, imgName);
			
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			// The new-task and read-permission flags let the receiving app open the image through
			// the content URI.
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.setType("image/png");
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.ralsavo.android.littlegirlmagic.media/img/" + imgName ));
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.appName) + " - " + currentLocationDescription);
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					String.format("%s\n\nhttps://play.google.com/store/apps/details?id=%s",
					getString(R.string.appName), getPackageName()));

			startActivity(Intent.createChooser(shareIntent, getString(R.string.howtoshare)));

		}
		catch(Exception e) {
			Log.e(TAG, "Exception shareImage", e);
		}
    }

    /**
     * Writes the bitmap as PNG into the app's cache directory under the given name; the quality
     * value 100 has no effect because PNG is lossless. IO errors are only logged.
     */
    private void copyFileCacheDir(Bitmap screenshotBitmap, String fileName)
	{
		try {
			File imgBasePath = getCacheDir();
			File imgFile = new File(imgBasePath, fileName);
			OutputStream out = new FileOutputStream(imgFile.getAbsolutePath());
			screenshotBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		}
		catch(IOException e) {
			Log.e(TAG, "Exception in copyFileCacheDir", e);
		}

	}

	//**********************************************************************************
	
	protected Location getLocationById(int id)
	{
		// Returns the first location with the given id, or null when the array is null, empty or
		// has no match.
		Location ret = null;
		if (locationArr != null && locationArr.length > 0)
		{
			for (int i = 0; i < locationArr.length; i++)
			{
				Location crtLocation = locationArr[i];
				if (crtLocation.getId() == id)
				{
					ret = crtLocation;
					break;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Matches on the id divided by 10, so ids in the same group of ten match: 23 finds the first
	 * girl whose id is 20 to 29. Returns null when none matches.
	 */
	public Girl getGirlById(int girlId)
	{
		Girl ret = null;
		Girl[] glArr = MyApp.getConstants().getGirlList();
		
		for (int i = 0; i < glArr.length; i++)
		{
			Girl crtGirl = glArr[i];
			if (crtGirl.getId() / 10 == girlId / 10)
			{
				ret = crtGirl;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Places a pointing-hand image with its top-left corner at x, y inside the room view, removes
	 * it after 4 seconds and starts its scale animation 300 ms after adding it.
	 */
	public void showHand(Girl girl, int x, int y) {
		
		
		FrameLayout rl = findViewById(R.id.roomView);
		
		// Only one hand is shown at a time: any previous one is removed first, and its timer
		// cancelled so that it can't remove the new hand.
		if (tmrHand != null)
			tmrHand.cancel();
		if (imgViewHand != null) {
			rl.removeView(imgViewHand);
			imgViewHand = null;
		}
		
		Resources dres = MyApp.getContext().getResources();
		imgViewHand = new android.widget.ImageView(getApplicationContext());
		Drawable dr = null;
		// The darker hand is chosen when the girl's type has the Black flag bit set; with no girl,
		// the default hand is used.
		if (girl != null) {
			if ((girl.getType() & GirlType.Black.getValue()) > 0)
				dr = dres.getDrawable(R.drawable.finger_left2);
			else
				dr = dres.getDrawable(R.drawable.finger_left1);
		}
		else
			dr = dres.getDrawable(R.drawable.finger_left1);
			
		int drWidth = dr.getIntrinsicWidth();
		int drHeight = dr.getIntrinsicHeight();
		
		imgViewHand.setImageDrawable(dr);
		
		// The view is sized to the drawable's own dimensions.
		FrameLayout.LayoutParams cParams = new FrameLayout.LayoutParams(drWidth, drHeight);
		cParams.leftMargin = x;
		cParams.topMargin = y;
		
		rl.addView(imgViewHand, cParams);
		
		// The one-second ticks do nothing; onFinish removes whatever imgViewHand holds at that
		// moment.
		tmrHand = new CountDownTimer(4000, 1000) {

	    	 public void onTick(long millisUntilFinished) {
	    		
	     	}

		     public void onFinish() {
		    	 rl.removeView(imgViewHand);
		     }
		}.start();
		
		startHandScaleAnimation();
	}
	
	/**
	 * Reads imgViewHand when it runs, so it animates the hand shown at that time.
	 */
	private Runnable startHandScaleAnimationRunnable = new Runnable() {
    	public void run() {
    		Animation myAnim = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale_hand);
    		imgViewHand.startAnimation(myAnim);
    	}
    };
	
	/**
	 * Runs the scale animation 300 ms after the hand is added, on the thread that created the
	 * Handler.
	 */
	private void startHandScaleAnimation() {
		final Handler handler = new Handler();
		handler.postDelayed(startHandScaleAnimationRunnable, 300);
	}
	
	/**
	 * Counts purchases refused for lack of points. Below NEP_MAX_COUNT_IAP_TRIGGER a toast names
	 * the item; at the limit the purchase screen opens and the count restarts at 0. With a limit
	 * of 3, the first two refusals show the toast and the third opens the screen.
	 */
	public void showNEPFeedback(String itemName)
	{
		SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
	    String prefsNepCount = settings.getString(MyApp.getConstants().PREFS_NEP_COUNT, "0");
	    int nepCount = 0; 
	    if (!prefsNepCount.equals("0"))
	    	nepCount = Integer.parseInt(prefsNepCount);
	    
	    nepCount++;
	    if (nepCount >= MyApp.getConstants().NEP_MAX_COUNT_IAP_TRIGGER)
	    {
	    	submitEvent(getString(R.string.event_nep_trigger_iap));
	    	
	        String newPkName   = getPackageName();
	        Intent intent = new Intent();
	        intent.setClassName(newPkName, newPkName + ".IAPActivity");
	        intent.putExtra("source", "NEP-GenericLocation");
	        startActivity(intent);
	        
	        nepCount = 0;
	    }
	    else {
		
			String messageNotEnoughPoints = String.format(getString(R.string.notEnoughPointsToPurchaseX), itemName);
			Toast.makeText(MyApp.getContext(), messageNotEnoughPoints, Toast.LENGTH_SHORT).show();
	    }
	    
		// Write preferences	        
		SharedPreferences.Editor editor = settings.edit();
		// The count is saved in both cases, so it carries over between screens and runs.
		editor.putString(MyApp.getConstants().PREFS_NEP_COUNT, Integer.toString(nepCount));
		editor.apply();
	}
	
	/**
	 * Plays a raw sound unless the CONF_SOUNDS setting is "OFF"; any other value, including an
	 * unset one, plays. Each call makes a new player and stores it in the field.
	 */
	private void playSounds(int soundRawId) {
		
		try {
			SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
	        String playSounds = prefs.getString("CONF_SOUNDS", "ON");
	        if (!playSounds.equals("OFF"))
	        {
				mp = MediaPlayer.create(getBaseContext(), soundRawId);
				mp.setOnCompletionListener(this);
				mp.start();
	        }
		} catch (Exception ex) {
			Log.e(TAG, "Exception playing sounds", ex);
		}
	}
	
	/**
	 * Runnable that wraps playSounds with a fixed resource id, for use by playSoundsAsync.
	 */
	private class SoundPlayer implements Runnable {
		private int playingResId;
		
		public SoundPlayer(int resId) {
			playingResId = resId;
		}
		
		@Override
		public void run() {
			GenericLocation.this.playSounds(playingResId);
		}
		
		
	}
	
	/**
	 * Starts each sound on a new thread, so the caller does not wait for the player to be created.
	 */
	public void playSoundsAsync(int resId) {
		SoundPlayer soundPlayer = new SoundPlayer(resId);
		Thread soundThread = new Thread(soundPlayer);
		soundThread.start();
	}
	
	/**
	 * Runnable that calls Utils.backupData with the app context.
	 */
	private class BackupInitializer implements Runnable {
		
		public BackupInitializer() { }
		
		@Override
		public void run() {
			
	    	Utils AppUtils = new Utils();
	    	AppUtils.backupData(MyApp.getContext());
			
		}
		
		
	}
	
	/**
	 * Runs the backup on a new thread, so the caller returns at once.
	 */
	public void backupDataAsync() {
		BackupInitializer backupInitializer = new BackupInitializer();
		Thread backupThread = new Thread(backupInitializer);
		backupThread.start();
	}
	
	/**
	 * Overlays the hatched trophy character as a square centred on the screen, and removes it
	 * after 6 seconds.
	 */
	private void showTrophyView(TrophyCharacter trophyCharacter)
	{
		FrameLayout mL = findViewById(R.id.roomView);
	    LayoutInflater inflater = getLayoutInflater();
	    final View vR = inflater.inflate(R.layout.trophysteps, mL, false);
	    
	    final android.widget.ImageView imgViewTrophySteps = vR.findViewById(R.id.imgViewTrophySteps);
	    
	    // Characters with an animation resource use it as the background, started as a frame
	    // animation below; the others use the still drawable trophycharacter<id>_0 with a scale
	    // animation, so id 8 gives trophycharacter8_0.
	    if (trophyCharacter.getResourceAnimationId() > 0) {
	    	imgViewTrophySteps.setBackgroundResource(trophyCharacter.getResourceAnimationId());
	    }
	    else {
	    	Context context = MyApp.getContext();
			String drawableName = String.format(Locale.US, "trophycharacter%d_0", trophyCharacter.getId());
	    	int resID = context.getResources().getIdentifier(drawableName , "drawable", getPackageName());
	    	Drawable dr = ContextCompat.getDrawable(MyApp.getContext(), resID);
	    	imgViewTrophySteps.setImageDrawable(dr);
	    }
	    
	    Utils AppUtils = new Utils();
	    // 180 dp: a density of 1.5 gives 270 px and 2.0 gives 360 px.
	    int lW = (int) (AppUtils.getDefaultDensity() * 180);
	    
	    DisplayMetrics metrics = getResources().getDisplayMetrics();
	    
	    FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(lW, lW);
		// Centring uses the full display size, so it matches the room view's centre only when that
		// view fills the display. On a 1080 by 1920 display with lW 360, the margins are 360 and
		// 780.
		int wCenter = metrics.widthPixels/2;
		int hCenter = metrics.heightPixels/2;
	    
		lParams.leftMargin = wCenter - lW/2;
		lParams.topMargin = hCenter - lW/2;
	    
	    mL.addView(vR, lParams);
	    
	    // Removes this overlay after 6 seconds; onDestroy cancels the latest trophy timer.
	    tmrTrophy = new CountDownTimer(6000, 1000) {

	    	 public void onTick(long millisUntilFinished) {
	    		
	     	}

		     public void onFinish() {
		    	 
		    	 mL.removeView(vR);
		    	 
		     }
		}.start();

	    // The animation starts after the view is added; the background must be an
	    // AnimationDrawable for this cast to succeed.
	    if (trophyCharacter.getResourceAnimationId() > 0) {
	        AnimationDrawable mfloDrawable = (AnimationDrawable) imgViewTrophySteps.getBackground();
	        mfloDrawable.start();
	    }
	    else {
	        Animation myAnim = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale3);
	        imgViewTrophySteps.startAnimation(myAnim);
	    }
	}
	
	/**
	 * Bursts three copies of an image from one point: all start at the given margins, fly apart
	 * over 1200 ms and are removed when the timer ends at the same moment.
	 */
	public void showParticlesView(int resID, ParticleDirection particleDirection, int leftPosPx, int topPosPx)
	{
		//***PARTICLES
		android.widget.ImageView imgViewParticle1 = new android.widget.ImageView(getApplicationContext());
		android.widget.ImageView imgViewParticle2 = new android.widget.ImageView(getApplicationContext());
		android.widget.ImageView imgViewParticle3 = new android.widget.ImageView(getApplicationContext());
		imgViewParticle1.setImageResource(resID);
		imgViewParticle2.setImageResource(resID);
		imgViewParticle3.setImageResource(resID);
		
		FrameLayout rl = findViewById(R.id.roomView);
		
		Utils AppUtils = new Utils();
	    
		// 24 dp: a density of 1.5 gives 36 px and 2.0 gives 48 px per particle.
		int particleWidth = (int) (AppUtils.getDefaultDensity() * 24);
		
		FrameLayout.LayoutParams cParams = new FrameLayout.LayoutParams(particleWidth, particleWidth);
		cParams.leftMargin = leftPosPx;
		cParams.topMargin = topPosPx;
		
		rl.addView(imgViewParticle1, cParams);
		rl.addView(imgViewParticle2, cParams);
		rl.addView(imgViewParticle3, cParams);
		
		// The timer matches the 1200 ms animations, so the particles are removed just as they
		// stop.
		tmrParticle = new CountDownTimer(1200, 300) {

	    	 public void onTick(long millisUntilFinished) {
	    		
	     	}

		     public void onFinish() {
		    	 rl.removeView(imgViewParticle1);
		    	 rl.removeView(imgViewParticle2);
		    	 rl.removeView(imgViewParticle3);
		     }
		}.start();

		// Only Disperse moves the particles; with any other direction they stay still at the start
		// point until they are removed.
		DecelerateInterpolator interpolator = new DecelerateInterpolator();
		if (particleDirection == ParticleDirection.Disperse)
		{
			// Offsets are multiples of the particle's own size: a 36 px particle in tA1 ends 72 px
			// to the right and 180 px up.
			TranslateAnimation tA1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
		        		TranslateAnimation.RELATIVE_TO_SELF, 2f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
		        		TranslateAnimation.RELATIVE_TO_SELF, -5f);
	        TranslateAnimation tA2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
		        		TranslateAnimation.RELATIVE_TO_SELF, 4f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
		        		TranslateAnimation.RELATIVE_TO_SELF, -4f);
		    TranslateAnimation tA3 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
		        		TranslateAnimation.RELATIVE_TO_SELF, 5f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
		        		TranslateAnimation.RELATIVE_TO_SELF, -2f);
		
		    tA1.setDuration(1200);
		    tA1.setRepeatCount(0);
	        tA1.setInterpolator(interpolator);
	        // Fill-after keeps each particle at its end position until the timer removes it.
	        tA1.setFillAfter(true);
	        tA2.setDuration(1200);
		    tA2.setRepeatCount(0);
	        tA2.setInterpolator(interpolator);
	        tA2.setFillAfter(true);
	        tA3.setDuration(1200);
		    tA3.setRepeatCount(0);
	        tA3.setInterpolator(interpolator);
	        tA3.setFillAfter(true);
	        
	        imgViewParticle1.startAnimation(tA1);
	        imgViewParticle2.startAnimation(tA2);
	        imgViewParticle3.startAnimation(tA3);
		}
	}
	
	/**
	 * Same burst as showParticlesView, but with three copies of the award text drawn as a bitmap
	 * in the bundled font at size 20; moves are multiples of the text bitmap's size.
	 */
	private void showFlyingTextView(String award, ParticleDirection particleDirection, int leftPosPx, int topPosPx)
	{
		//***PARTICLES
		android.widget.ImageView imgViewParticle1 = new android.widget.ImageView(getApplicationContext());
		android.widget.ImageView imgViewParticle2 = new android.widget.ImageView(getApplicationContext());
		android.widget.ImageView imgViewParticle3 = new android.widget.ImageView(getApplicationContext());
		
		Typeface font = Typeface.createFromAsset(getAssets(), "fst_b.ttf");

		Bitmap myBitmap = new Utils().textAsBitmap(award, font, 20);
		imgViewParticle1.setImageBitmap(myBitmap);
		imgViewParticle2.setImageBitmap(myBitmap);
		imgViewParticle3.setImageBitmap(myBitmap);
		
		FrameLayout rl = findViewById(R.id.roomView);
		
		// Each copy is sized to the text bitmap.
		FrameLayout.LayoutParams cParams = new FrameLayout.LayoutParams(myBitmap.getWidth(), myBitmap.getHeight());
		cParams.leftMargin = leftPosPx;
		cParams.topMargin = topPosPx;
		
		rl.addView(imgViewParticle1, cParams);
		rl.addView(imgViewParticle2, cParams);
		rl.addView(imgViewParticle3, cParams);
		
		tmrFlyingText = new CountDownTimer(1200, 300) {

	    	 public void onTick(long millisUntilFinished) {
	    		
	     	}

		     public void onFinish() {
		    	 rl.removeView(imgViewParticle1);
		    	 rl.removeView(imgViewParticle2);
		    	 rl.removeView(imgViewParticle3);
		     }
		}.start();

		DecelerateInterpolator interpolator = new DecelerateInterpolator();
		if (particleDirection == ParticleDirection.Disperse)
		{
			TranslateAnimation tA1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
		        		TranslateAnimation.RELATIVE_TO_SELF, 2f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
		        		TranslateAnimation.RELATIVE_TO_SELF, -6f);
	        TranslateAnimation tA2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
		        		TranslateAnimation.RELATIVE_TO_SELF, 6f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
		        		TranslateAnimation.RELATIVE_TO_SELF, -4f);
		    TranslateAnimation tA3 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
		        		TranslateAnimation.RELATIVE_TO_SELF, 7f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
		        		TranslateAnimation.RELATIVE_TO_SELF, -1f);
		
		    tA1.setDuration(1200);
		    tA1.setRepeatCount(0);
	        tA1.setInterpolator(interpolator);
	        tA1.setFillAfter(true);
	        tA2.setDuration(1200);
		    tA2.setRepeatCount(0);
	        tA2.setInterpolator(interpolator);
	        tA2.setFillAfter(true);
	        tA3.setDuration(1200);
		    tA3.setRepeatCount(0);
	        tA3.setInterpolator(interpolator);
	        tA3.setFillAfter(true);
	        
	        imgViewParticle1.startAnimation(tA1);
	        imgViewParticle2.startAnimation(tA2);
	        imgViewParticle3.startAnimation(tA3);
		}
	}
	
	//*****************************************************************
	//****************** EVENT LISTENERS ***************************
	//*****************************************************************
	
	private OnClickListener ButtonMenuClickListener = new OnClickListener() {
		// Any error while opening the menu is ignored.
		@Override
		public void onClick(View v) {
			try {
				openOptionsMenu();
			
			} catch (Exception ex) { 
	        }

		}
	};
	
	/**
	 * D-pad centre opens the menu and D-pad down calls OnBtnMenuDpadDown, which is empty here;
	 * both keys are consumed, and other keys pass on.
	 */
	private OnKeyListener BtnMenuKeyListener = new OnKeyListener() {
	    @Override
	    public boolean onKey(View view, int keyCode, KeyEvent event) {
	        if((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
	            && (event.getAction() == KeyEvent.ACTION_DOWN)) {
	        	try {
	    			openOptionsMenu();
	    		    return true;
	        	} catch (Exception ex) { 
	        		return false;
	            }
	        }
	        else if((keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
		            && (event.getAction() == KeyEvent.ACTION_DOWN)) {
	        	
	        	OnBtnMenuDpadDown();
	        	return true;
	        }
	        return false;
	    }
	};
	
	/**
	 * Opens the purchase screen with its source extra set to GenericLocation.
	 */
	private OnClickListener ImageViewCoinClickListener = new OnClickListener() {
	    @Override
	    public void onClick(View view) {
	    	String newPkName   = getPackageName();
	        Intent intent = new Intent();
	        intent.setClassName(newPkName, newPkName + ".IAPActivity");
	        intent.putExtra("source", "GenericLocation");
	        startActivity(intent);
	    }
	};
	
	/**
	 * D-pad centre does the same as a tap, and the key is then consumed.
	 */
	private OnKeyListener ImageViewCoinKeyListener = new OnKeyListener() {
	    @Override
	    public boolean onKey(View view, int keyCode, KeyEvent event) {
	        if((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
	            && (event.getAction() == KeyEvent.ACTION_DOWN)) {
	        	String newPkName   = getPackageName();
		        Intent intent = new Intent();
		        intent.setClassName(newPkName, newPkName + ".IAPActivity");
		        intent.putExtra("source", "GenericLocation");
		        startActivity(intent);
	    	    return true;
	        }
	        return false;
	    }
	};

	/**
	 * D-pad centre shows the rewarded ad; errors are logged, and the key is consumed anyway.
	 */
	private OnKeyListener ImgViewVideoKeyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			if((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				try {
					showRewardedAd();
				} catch (Exception ex) {
					Log.e(TAG, "Exception in ImgViewVideoKeyListener", ex);
				}
				return true;
			}
			return false;
		}
	};
	private OnClickListener ImgViewVideoClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				showRewardedAd();
			} catch (Exception ex) {
				Log.e(TAG, "Exception in ImgViewVideoClickListener", ex);
			}
		}
	};
	
	/**
	 * D-pad centre and a tap both call crackEgg, which handles every egg state itself.
	 */
	private OnKeyListener eggKeyListener = new OnKeyListener() {
	    @Override
	    public boolean onKey(View view, int keyCode, KeyEvent event) {
	        if((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
	            && (event.getAction() == KeyEvent.ACTION_DOWN)) {
	        	crackEgg();
	        	return true;
	        }
	        return false;
	    }
	};
	
	private OnClickListener eggClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			crackEgg();
		}
	};

	/**
	 * D-pad centre shares the screenshot like a tap; errors are logged, and the key is consumed
	 * anyway.
	 */
	private OnKeyListener ImgViewShareKeyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				try {
					shareScreenshot();
				} catch (Exception ex) {
					Log.e(TAG, "Exception in ImgViewShareKeyListener", ex);
				}
				return true;
			}
			return false;
		}
	};

	private OnClickListener ImgViewShareClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				shareScreenshot();
			} catch (Exception ex) {
				Log.e(TAG, "Exception in ImgViewShareClickListener", ex);
			}
		}
	};
	
	/**
	 * Resets and releases the player that has just finished.
	 */
	@Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != null) {
            mp.reset();
            mp.release();
        }
    }
	
	/**
	 * TV devices get their own menu resource.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	if (!MyApp.isTV())
    		inflater.inflate(R.menu.full, menu);
    	else 
    		inflater.inflate(R.menu.full_tv, menu);
        return true;
    }

    /**
     * Invalidating after the menu closes makes it rebuild before it next shows.
     */
    @Override
    public void onOptionsMenuClosed(Menu menu) {
        invalidateOptionsMenu();
    }
    
    /**
     * Opens the screen for the chosen item by class name in this package; the match3 and solitaire
     * items use class names from the constants. Unknown ids go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        String newPkName   = getPackageName();
        Intent intent = new Intent();
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
        	intent.setClassName(newPkName, newPkName + ".Main");
        	// The up button clears the screens above an existing Main instead of stacking a new
        	// one.
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        	startActivity(intent);
            return true;
        }
        if (itemId == R.id.main) {
        	intent.setClassName(newPkName, newPkName + ".Main");
        	startActivity(intent);
            return true;
        }
        if (itemId == R.id.careactions) {
        	intent.setClassName(newPkName, newPkName + ".CareActions");
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.room) {
        	intent.setClassName(newPkName, newPkName + ".Room");
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.kitchen) {
        	intent.setClassName(newPkName, newPkName + ".Kitchen");
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.bath) {
        	intent.setClassName(newPkName, newPkName + ".Bath");
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.match3) {
        	intent.setClassName(newPkName, MyApp.getConstants().EGG_MATCH_ACTIVITY_NAME);
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.solitaire) {
        	intent.setClassName(newPkName, MyApp.getConstants().FREE_CELL_ACTIVITY_NAME);
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.familyroom) {
        	intent.setClassName(newPkName, newPkName + ".Familyroom");
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.backyard) {
        	intent.setClassName(newPkName, newPkName + ".Backyard");
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.clothes) {
        	intent.setClassName(newPkName, newPkName + ".Clothes");
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.hairdo) {
        	intent.setClassName(newPkName, newPkName + ".Hairdo");
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.trophylist) {
        	intent.setClassName(newPkName, newPkName + ".TrophyList");
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.toys) {
        	intent.setClassName(newPkName, newPkName + ".Toys");
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.toycloset) {
        	intent.setClassName(newPkName, newPkName + ".ToyCloset");
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.account) {
        	intent.setClassName(newPkName, newPkName + ".Settings");
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.about) {
        	intent.setClassName(newPkName, newPkName + ".About");
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Cancels the latest trophy, particle and flying-text timers so they do not touch views after
     * destruction, and destroys the banner.
     */
    @Override
    protected void onDestroy() {

    	if (tmrTrophy != null)
    		tmrTrophy.cancel();
    	if (tmrParticle != null)
    		tmrParticle.cancel();
    	if (tmrFlyingText != null)
    		tmrFlyingText.cancel();
    	
    	if (admobAdView != null)
    		admobAdView.destroy();
    	
		super.onDestroy();
    }
    
	/**
	 * Sets the picture as the room view's background, not as its image source.
	 */
	private void setImage(Drawable resource) {
    	locationView1.setBackground(resource);
    	locationView1.setAdjustViewBounds(true);
    }
    
    /**
     * Adds an animation as a layer and starts it in a posted runnable, so the start runs on the UI
     * thread after the current work, with the layer already in place.
     */
    public void addLocationAnimation(final AnimationDrawable animDrwbl, int layer) { 
    	locationView1.addLayer(layer, animDrwbl);
        locationView1.post(new Runnable() {
           public void run() {
              animDrwbl.start();
           }
        });
     }
    
    public void removeLocationAnimation() { 
        locationView1.removeAllLayers();
     }
    
    /**
     * Shows an image from a URL, using the in-memory cache when it holds that URL; otherwise it
     * downloads, caches and shows the image. methodParam runs after the image is set, and is not
     * called when the download returns null. Errors from it are printed, not thrown.
     */
    public void setLocationImageWithUrl(final String strUrl, final Callable<Void> methodParam)
    {
    	final Resources res = getResources();
    	Bitmap bitmap = MyApp.getBitmapFromMemCache(strUrl);
    	if (bitmap != null)
    	{
    		Log.w(TAG, "$$$$$$ setLocationImageWithUrl::the bitmap is in cache");
    		Drawable resource = new BitmapDrawable(res, bitmap);
    		setImage(resource);
			try {
				methodParam.call();
	        } catch (Exception ex) { 
	    	   ex.printStackTrace();
	        }
    	}
    	else 
    	{
    		downloadImageFromUrl(strUrl, new DownloadImageCallbackInterface() { 
				@Override
				public void onDownloadFinished(Bitmap b) 
				{
					if (b != null)
	    			{
		            	MyApp.addBitmapToMemoryCache(strUrl, b);
			            Drawable resource = new BitmapDrawable(res, b);
			            setImage(resource);
			            try {
							methodParam.call();
				        } catch (Exception ex) { 
				    	   ex.printStackTrace();
				        }
	    			}
				}
    		});
    	}
    }
    
    /**
     * Starts a DownloadImageTask for the URL; the callback receives its bitmap.
     */
    private void downloadImageFromUrl(String imageUrl, DownloadImageCallbackInterface imagePlacer)
    {
    	new DownloadImageTask(imagePlacer).execute(imageUrl);
    }
    
    /**
     * Called when D-pad down is pressed on the menu button; the body is empty in this class.
     */
    public void OnBtnMenuDpadDown() {
    }
   
}
