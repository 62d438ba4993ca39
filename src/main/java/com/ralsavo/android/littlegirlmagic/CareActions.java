/*
 * Runs the care-actions screen: it shows a shuffled list of care actions under a header with
 * status and countdown labels, and a help footer. Selecting an action adds its award to the stored
 * score and XP, but only once the care delay has passed since the stored care time. loadUser reads
 * the shared preferences, rebuilds the list and starts the countdown timer, and onResume and
 * takeCare both call it again. After a successful care, the action's step animation plays for six
 * seconds and then gives way to flying "+N" text. Sound and backup work run on plain threads, and
 * the timers and player are cancelled or released in the lifecycle callbacks.
 */
package com.ralsavo.android.littlegirlmagic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralsavo.android.babyadopter.entities.Action;
import com.ralsavo.android.util.ParticleDirection;

import java.util.Date;
import java.util.Random;

public class CareActions extends Activity implements MediaPlayer.OnCompletionListener
{
    /**
     * Score and XP as last read from preferences; takeCare adds the chosen action's award to both
     * before saving.
     */
    private int currentScore = 0;
    private int currentXp = 0;
    /**
     * Time of the last care in epoch milliseconds, parsed from CARE_TIME; 0 means no care has been
     * recorded yet.
     */
    long previousCareTime = 0;
    /**
     * Seconds since the last care, computed in loadUser and then advanced by one on each countdown
     * tick, so takeCare can test the delay without reading the clock again.
     */
    long previousActionAgeSeconds = 0;

    private TextView lblHelp;
    private TextView lblCountdown;
    private TextView lblStatus;
    private ListView lvActions;
    private ImageView imgViewActionSteps;
    /**
     * Care actions in their shuffled display order; the list adapter and takeCare both index into
     * this same array.
     */
    Action[] actionArr;
    Action currentAction;
    MediaPlayer mp;
    private String TAG = "LGM - CareActions";

    private CountDownTimer tmrLabelCountDown; //This is for periodically updating the next care delay countdown.
    private CountDownTimer tmrAction; // This is for displaying the action steps.
    private CountDownTimer tmrFlyingText; //This is for displaying an annimation of dissolving +N5 text box flying up and away.


    private ViewGroup adViewContainer;
    private AdView admobAdView;

    /**
     * The countdown is cancelled so it stops updating the label once the activity is no longer
     * visible; onResume starts it again. The action and flying-text timers run on, so their
     * views are still removed, and are cancelled at destroy.
     */
    protected void onStop()
    {
        //cancel countdown ticking if non null
        if (tmrLabelCountDown != null)  tmrLabelCountDown.cancel();
        // The player is released here as well as in onPause and onCompletion, because a sound may
        // still be playing when the screen leaves view.
        if (mp != null) mp.release();
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        //cancel countdown ticking if non null.
        try
        {
            // The swallowing catch lets super.onPause always run, even if releasing the player or
            // pausing the ad throws.
            if (tmrLabelCountDown != null)  tmrLabelCountDown.cancel();
            if (mp != null) mp.release();
            if (admobAdView != null) admobAdView.pause();
        }
        catch (Exception ex) { }
        super.onPause();

    }

    @Override
    protected void onResume()
    {
        //Reload the girl's stats and reset the countdown
        super.onResume();
        // loadUser re-reads preferences each time the screen returns, so care done elsewhere is
        // reflected and the countdown that onPause cancelled is restarted with the time that is
        // really left.
        loadUser();
        if (admobAdView != null) admobAdView.resume();
    }


    public void onCreate(Bundle savedInstanceState)
    {
        // The window feature must be requested before super.onCreate and setContentView, because
        // the window cannot change its features after content is set.
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.careactions);

        // Find the ListView resource.
        lvActions = findViewById(R.id.lvActions);

        //Setup header.
        LayoutInflater inflater = getLayoutInflater();

        // The header holds the status label, the countdown label and the menu button, and it
        // occupies list position 0, which the click handler has to skip.
        final View headerView = inflater.inflate(R.layout.header_cd,lvActions, false);
        lblStatus = headerView.findViewById(R.id.lblStatus);
        lblCountdown = headerView.findViewById(R.id.lblCountdown);
        Button buttonMenu = headerView.findViewById(R.id.btnMenu);
        buttonMenu.setOnClickListener(ButtonMenuClickListener);
        buttonMenu.setFocusable(true);
        // Focus starts on the menu button so that D-pad and TV remotes can open the menu at once.
        buttonMenu.requestFocus();

        // Passing false for isSelectable keeps the header from being treated as a normal list
        // item.
        lvActions.addHeaderView(headerView, null, false);

        //Setup footer.
        final View footerView = inflater.inflate(R.layout.footer,lvActions, false);
        lblHelp = footerView.findViewById(R.id.lblHelp);
        footerView.setFocusable(false);
        lvActions.addFooterView(footerView,null,false);

        lvActions.setFocusable(true);
        lvActions.setItemsCanFocus(true);

        //Init banner ad if IAP not completed and this is not TV
        MyApp.loadConstants();
        try
        {
            if (!MyApp.isTV())
            {
                // A stored IAP_USER value of "1" suppresses the banner; any other value, including
                // the "0" default, loads an ad.
                String iapUser = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE).getString("IAP_USER", "0");
                if (!iapUser.equals("1"))
                {
                    admobAdView = new AdView(this);
                    admobAdView.setAdUnitId(MyApp.getConstants().ADMOB_AD_UNIT_ID);
                    // SMART_BANNER makes the ad's width follow the screen, and the ad view is
                    // added to the layout container before the request is built and loaded.
                    admobAdView.setAdSize(AdSize.SMART_BANNER);
                    adViewContainer = findViewById(R.id.adView);
                    adViewContainer.addView(admobAdView);
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    AdRequest adRequest = adRequestBuilder.build();
                    admobAdView.loadAd(adRequest);
                }
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "##0 " + ex.getMessage());
        }
    }

    @Override
    public void openOptionsMenu()
    {
        Configuration config = getResources().getConfiguration();
        // On screens larger than the LARGE size class, the screen layout is set to LARGE just for
        // the duration of super.openOptionsMenu, so the framework's menu code sees a large screen.
        // The original value is put back straight afterwards.
        if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        }
        else
        {
            super.openOptionsMenu();
        }
    }

    /**
     * Rebuilds the screen state from preferences: it parses the stats, shuffles and binds the
     * action list, sets the help and status text, and shows either "ready" or a running countdown.
     * Without GIRL_ID it only reports that there is no girl and leaves the list unbound. A GIRL_ID
     * of "0" leaves everything untouched without a message.
     */
    private void loadUser()
    {
        String girlId = "0";
        String score = "0";
        String xp = "0";
        String has_shoes = "0";
        String actionId = "0";
        String care_time = "0";

        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);

        if (!settings.contains("GIRL_ID"))
        {
            lblStatus.setText(getString(R.string.nogirl));
            Toast.makeText(this, getString(R.string.nogirl), Toast.LENGTH_SHORT).show();
        }
        else
        {
            girlId = settings.getString("GIRL_ID","0");
            score = settings.getString("SCORE","0");
            xp = settings.getString("XP","0");
            has_shoes = settings.getString("HAS_SHOES","0");
            actionId = settings.getString("LAST_ACTION_ID", "0");
            care_time = settings.getString("CARE_TIME","0");

            if (!girlId.equals("0"))
            {
                // An unset SCORE starts at 0, and an unset XP starts at the score.
                currentScore = 0;
                if (!score.equals("0")) currentScore = Integer.parseInt(score);

                currentXp = currentScore;
                if (!xp.equals("0")) currentXp = Integer.parseInt(xp);

                // Parsing HAS_SHOES throws NumberFormatException on a non-numeric stored value,
                // just as the other parses do.
                Integer.parseInt(has_shoes);

                int lastActionId = 0;
                if (!actionId.equals("0")) lastActionId = Integer.parseInt(actionId);

                if (!care_time.equals("0")) previousCareTime = Long.parseLong(care_time);

                // Each call reshuffles the action list, so the order changes on every resume and
                // after every care.
                actionArr = MyApp.getConstants().getCareActionList();
                shuffleArray();

                String status = getString(R.string.noactions);
                // The status names the last action only when a care time exists. The action is
                // looked up by the stored id within the current list, and "N/A" is used when no id
                // was saved.
                if (previousCareTime > 0)
                {
                    previousActionAgeSeconds = (new Date().getTime() - previousCareTime) / 1000;
                    String actionName = "N/A";
                    if (lastActionId > 0) actionName = getActionById(lastActionId).getName();

                    status = String.format(getString(R.string.lastcarex), actionName);
                }
                lblStatus.setText(status);

                //Populate listview
                ActionListAdapter adapter = new ActionListAdapter(actionArr);
                lvActions.setAdapter(adapter);

                //Respond to item click:
                lvActions.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    // Position 0 is the header, so position 3, for example, maps to actionArr[2].
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        //Using this instead of setfocusable has achieved selectable header but unselectable footer.
                        if (position > 0) takeCare(position - 1);
                    }
                });

                //Respond to item focus (1-pixel border):
                lvActions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        //Hide the ListView cursor on the header.
                        if (position == 0) lvActions.setSelector(R.color.transparent);
                        else lvActions.setSelector(R.color.greentrans);

                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }
                });

                //Make the lvActions selectable.
                lvActions.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                lvActions.setSelector(R.color.greentrans);
                lvActions.setDrawSelectorOnTop(true);

                // The help text combines the default award and the delay in minutes from the
                // constants, each formatted into its own string resource.
                String howitworks = String.format(getString(R.string.careblurb1), MyApp.getConstants().CARE_AWARD_DEFAULT)
                        + "\n"
                        + String.format(getString(R.string.careblurb2), MyApp.getConstants().CARE_DELAY_MINUTES);

                lblHelp.setText(howitworks);

                //Either show that actions are ready, or count down the remaining delay.
                boolean actionDelayPassed = false;
                // The delay has passed when care has never been recorded, or when the age in
                // seconds has reached the delay in minutes times 60.
                if (previousCareTime == 0) actionDelayPassed = true;
                else if (previousActionAgeSeconds >= (MyApp.getConstants().CARE_DELAY_MINUTES * 60)) actionDelayPassed = true;
                if (actionDelayPassed)
                {
                    lblCountdown.setText(getString(R.string.readyforactions));
                    lblCountdown.setTextColor(ContextCompat.getColor(MyApp.getContext(), R.color.green));
                }
                else
                {
                    // Remaining time is the delay minus the age, in milliseconds. With a 30-minute
                    // delay and an age of 1000 s, the countdown is 1,800,000 - 1,000,000 = 800,000
                    // ms, about 13 minutes 20 seconds.
                    long remainingMillis = (MyApp.getConstants().CARE_DELAY_MINUTES * 60 * 1000) - (previousActionAgeSeconds * 1000);
                    // The positive check keeps a timer from being started with zero or negative
                    // time, for example when the clock has moved backwards.
                    if (remainingMillis > 0) startCountdown(remainingMillis);
                }
            }
        }
    }

    /**
     * Only one countdown runs at a time, because any earlier timer is cancelled before the new one
     * is created. The timer ticks once a second and updates the header label in red, then turns it
     * back to the green ready text when it finishes.
     */
    private void startCountdown(long timerMilliseconds)
    {
        if (tmrLabelCountDown != null)
        {
            tmrLabelCountDown.cancel();
            tmrLabelCountDown = null;
        }

        //Start the countdown again...
        //Tick 1 second at a time.
        tmrLabelCountDown = new CountDownTimer(timerMilliseconds, 1000)
        {
            public void onTick(long millisUntilFinished)
            {
                int seconds = 0;
                int minutes = 0;

                // The time is split into minutes and seconds. For example, 125,000 ms gives 2
                // minutes and 5 seconds, while 45,000 ms gives 0 minutes and 45 seconds.
                if (millisUntilFinished >= 60 * 1000)
                {
                    minutes = (int) (millisUntilFinished / 60000);
                    seconds = (int) ((millisUntilFinished % 60000) / 1000);
                }
                else
                {
                    seconds = (int)(millisUntilFinished / 1000);
                }

                lblCountdown.setText(String.format(getString(R.string.pleasewaitxminutesyseconds), minutes, seconds));
                lblCountdown.setTextColor(Color.RED);
                // Adding one per tick keeps previousActionAgeSeconds in step with the one-second
                // tick interval, so the delay check in takeCare moves along with the label.
                previousActionAgeSeconds++;
            }
            public void onFinish()
            {
                lblCountdown.setText(R.string.readyforactions);
                lblCountdown.setTextColor(ContextCompat.getColor(MyApp.getContext(), R.color.green));
                // The final increment lets the age reach the full delay when the countdown ends,
                // which makes the delay check in takeCare pass.
                previousActionAgeSeconds++;
            }
        };

        tmrLabelCountDown.start();
    }

    /**
     * Runs on the thread started by playSoundsAsync. Any CONF_SOUNDS value other than "OFF" plays
     * the sound, so the default is on. The new player is stored in the shared mp field, where
     * onCompletion or the lifecycle callbacks release it.
     */
    private void playSounds(int soundId)
    {
        try
        {
            SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
            String sounds = settings.getString("CONF_SOUNDS","ON");

            if (!sounds.equals("OFF"))
            {
                // MediaPlayer.create returns null if the resource cannot be prepared; the
                // resulting exception is caught and logged below.
                mp = MediaPlayer.create(getBaseContext(), soundId);
                mp.setOnCompletionListener(this);
                mp.start();
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Exception playing sounds",ex);
        }
    }

    /**
     * Re-reads only the numeric stats and the care time just before a care, so the award is added
     * to values other screens may have saved since loadUser last ran. The list, the labels and the
     * age in seconds are left alone.
     */
    private void loadFreshPrefs()
    {
        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);

        String girlId = settings.getString("GIRL_ID","0");
        String score = settings.getString("SCORE","0");
        String xp = settings.getString("XP","0");
        String has_shoes = settings.getString("HAS_SHOES","0");
        String care_time = settings.getString("CARE_TIME","0");

        if (!girlId.equals("0"))
        {
            currentScore = 0;
            if (!score.equals("0")) currentScore = Integer.parseInt(score);

            currentXp = currentScore;
            if (!xp.equals("0")) currentXp = Integer.parseInt(xp);

            Integer.parseInt(has_shoes);

            if (!care_time.equals("0")) previousCareTime = Long.parseLong(care_time);
        }
    }


    private void takeCare(int position)
    {
        loadFreshPrefs();
        Date currentDate = new Date();

        //previousActionAgeSeconds will have already been set from form load.
        if (previousCareTime != 0 && previousActionAgeSeconds < (MyApp.getConstants().CARE_DELAY_MINUTES * 60))
        {
            playSoundsAsync(R.raw.generic_wait);
            // The minutes shown are rounded up. With a 30-minute delay and an age of 1000 s, (1800
            // - 1000) / 60 + 1 gives 14.
            long minutes = (MyApp.getConstants().CARE_DELAY_MINUTES * 60 - previousActionAgeSeconds) / 60 + 1;
            Toast.makeText(CareActions.this, String.format(getString(R.string.pleasewaitxminutes), minutes), Toast.LENGTH_SHORT).show();
        }
        else
        {
            // The position has already had the header removed, so it indexes the same shuffled
            // array the adapter shows.
            currentAction = actionArr[position];

            //Save score to prefs
            SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            // Score and XP both grow by the action's award. For example, a score of 40, XP of 55
            // and an award of 5 give 45 and 60.
            int score = currentScore + currentAction.getAward();
            int xp = currentXp + currentAction.getAward(); //Took care
            long dateVal = currentDate.getTime();

            // CARE_TIME and LAST_UPDATE_TIME are given the same timestamp, and the new care time
            // is what restarts the delay.
            editor.putString("CARE_TIME", Long.toString(dateVal));
            editor.putString("LAST_UPDATE_TIME", Long.toString(dateVal));
            editor.putString("LAST_ACTION_ID", Integer.toString(currentAction.getId()));
            editor.putString("SCORE", Integer.toString(score));
            editor.putString("XP", Integer.toString(xp));

            // apply updates the in-memory preferences at once and writes to disk later, so the
            // loadUser call just below already reads the new values.
            editor.apply();

            // With the new care time, loadUser computes an age near zero and starts a countdown
            // for the full delay. It also reshuffles the list.
            loadUser(); //Refresh member vars in case user switches apps.
            backupDataAsync();
            playSoundsAsync(currentAction.getSoundResId());
            showActionView();

            Toast.makeText(CareActions.this, String.format(getString(R.string.successcareactionx), currentAction.getName()), Toast.LENGTH_SHORT).show();
        }
    }

    // Implementing Fisher–Yates shuffle
    private void shuffleArray()
    {
        Random rnd = new Random();

        // Walks from the last index down to 1, swapping each slot with a random index from 0 to i
        // inclusive, so each ordering is equally likely. Arrays of length 0 or 1 are left as they
        // are.
        for (int i = actionArr.length - 1; i > 0; i--)
        {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            Action a = actionArr[index];
            actionArr[index] = actionArr[i];
            actionArr[i] = a;
        }
    }

    /**
     * Linear search of the current array; it returns null when no action has the id.
     */
    private Action getActionById(int id)
    {
        for (int i=0; i<actionArr.length; i++)
        {
            Action action = actionArr[i];
            if (action.getId() == id) return action;
        }
        return null;
    }

    ////////////////////////
    // ON COMPLETE LISTENERS
    ////////////////////////

    public void onCompletion(MediaPlayer mp)
    {
        // Resets and releases the finished player. The mp field keeps its reference, and onStop or
        // onPause may call release on it again.
        if (mp != null)
        {
            mp.reset();
            mp.release();  //Gets around the potential leak.
        }
    }

    ///////////
    //PARTICLES
    ///////////
    private void showActionView()
    {
        // Shows the current action's step animation in a square at the centre of the root frame
        // for six seconds. The view is then removed and the "+award" text is launched from it.
        try
        {
            final FrameLayout rootView = findViewById(R.id.careActionsView);
            final View actionView = getLayoutInflater().inflate(R.layout.actionsteps, rootView, false);

            imgViewActionSteps = actionView.findViewById(R.id.imgViewActionSteps);
            imgViewActionSteps.setBackgroundResource(currentAction.getStepsResId());

            //Make sure particle looks good no matter what density.
            Utils util = new Utils();
            // 180 dp: for example, 2.625 gives 472 px.
            int dimensionPx = (int)(util.getDefaultDensity() * 180);

            DisplayMetrics dm = getResources().getDisplayMetrics();

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dimensionPx, dimensionPx);
            //Dynamically center the particle.
            layoutParams.leftMargin = ((dm.widthPixels / 2)) - (dimensionPx / 2);
            layoutParams.topMargin = ((dm.heightPixels / 2)) - (dimensionPx / 2);

            rootView.addView(actionView, layoutParams);

            tmrAction = new CountDownTimer(6000, 1000)
            {
                public void onTick(long millisUntilFinished)
                {
                }
                public void onFinish()
                { //Called when == 0
                    // hide the view and the layout
                    unbindDrawables(actionView);
                    // Drawable callbacks are cleared before the view is detached, so the animation
                    // drawable keeps no reference back to the view.
                    rootView.removeView(actionView);

                    //Particle Burst.
                    if (currentAction != null) showFlyingTextView("+" + currentAction.getAward(), ParticleDirection.Disperse, 100, 100);
                }
            };

            tmrAction.start();
            startActionAnimation();
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * The cast assumes the step resource set as background is an animation drawable. The 100 ms
     * delay gives the view time to be attached and laid out before the animation starts.
     */
    private void startActionAnimation(){
        // launch the animation after painting the view hierarchy
        Handler handler = new Handler();
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                ((AnimationDrawable) imgViewActionSteps.getBackground()).start();
            }
        };
        handler.postDelayed(runnable, 100);
    }

    /**
     * Draws the label once as a bitmap with the asset font at size 20, then shows it in three
     * image views stacked at the same margins. Each view is animated along its own path, and all
     * three are removed after 1200 ms. Only the Disperse direction animates; any other direction
     * leaves the three views still until the timer removes them.
     */
    private void showFlyingTextView(String label, ParticleDirection direction, final int left, final int top)
    {
        //Faster:
        final ImageView imgParticle1 = new ImageView(getApplicationContext());
        final ImageView imgParticle2 = new ImageView(getApplicationContext());
        final ImageView imgParticle3 = new ImageView(getApplicationContext());

        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fst_b.ttf");
        Utils util = new Utils();
        Bitmap bmpTextToBitmap = util.textAsBitmap(label,tf,20);

        imgParticle1.setImageBitmap(bmpTextToBitmap);
        imgParticle2.setImageBitmap(bmpTextToBitmap);
        imgParticle3.setImageBitmap(bmpTextToBitmap);

        final FrameLayout rootView = findViewById(R.id.careActionsView);

        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(bmpTextToBitmap.getWidth(), bmpTextToBitmap.getHeight());
        layoutParams1.leftMargin = left;
        layoutParams1.topMargin = top;
        rootView.addView(imgParticle1, layoutParams1);

        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(bmpTextToBitmap.getWidth(), bmpTextToBitmap.getHeight());
        layoutParams2.leftMargin = left;
        layoutParams2.topMargin = top;
        rootView.addView(imgParticle2, layoutParams2);

        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(bmpTextToBitmap.getWidth(), bmpTextToBitmap.getHeight());
        layoutParams3.leftMargin = left;
        layoutParams3.topMargin = top;
        rootView.addView(imgParticle3, layoutParams3);

        // The 1200 ms lifetime matches the animation duration, so each particle is removed right
        // after it reaches its final position.
        tmrFlyingText = new CountDownTimer(1200, 300)
        {
            public void onTick(long millisUntilFinished)
            {
            }
            public void onFinish()
            { //Called when == 0
                // hide the view and the layout
                rootView.removeView(imgParticle1);
                rootView.removeView(imgParticle2);
                rootView.removeView(imgParticle3);
            }
        };

        tmrFlyingText.start();

        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

        TranslateAnimation animation1;
        TranslateAnimation animation2;
        TranslateAnimation animation3;

        if (direction == ParticleDirection.Disperse)
        {
            // RELATIVE_TO_SELF values are multiples of the bitmap's own size. This particle moves
            // 2 widths right and 6 heights up, the next 6 right and 4 up, and the last 7 right and
            // 1 up, which fans them out across the screen.
            animation1 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, +2.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -6.0f);

            animation2 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, +6.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -4.0f);

            animation3 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, +7.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f);

            animation1.setDuration(1200);
            animation1.setRepeatCount(0);
            animation1.setInterpolator(decelerateInterpolator);
            // setFillAfter holds each particle at its end position until the timer removes it,
            // rather than letting it jump back to the start.
            animation1.setFillAfter(true);

            animation2.setDuration(1200);
            animation2.setRepeatCount(0);
            animation2.setInterpolator(decelerateInterpolator);
            animation2.setFillAfter(true);

            animation3.setDuration(1200);
            animation3.setRepeatCount(0);
            animation3.setInterpolator(decelerateInterpolator);
            animation3.setFillAfter(true);

            imgParticle1.startAnimation(animation1);
            imgParticle2.startAnimation(animation2);
            imgParticle3.startAnimation(animation3);
        }
    }

    ///////////
    //THREADING
    ///////////
    private void playSoundsAsync(int soundId)
    {
        // Each call starts a new thread; playSounds then assigns the shared mp field, so a later
        // sound replaces the reference to an earlier one.
        SoundPlayer snd = new SoundPlayer(soundId);
        Thread thread = new Thread(snd);
        thread.start();
    }

    private void backupDataAsync()
    {//Backup after care so values on different pages stay in sync.
        // The backup runs off the UI thread and receives the activity itself as its context.
        BackupInitializer backuper = new BackupInitializer();
        Thread thread = new Thread(backuper);
        thread.start();
    }

    private class SoundPlayer implements Runnable
    {
        private int playingResId;
        public SoundPlayer(int playingResId)
        {
            this.playingResId = playingResId;
        }
        @Override
        public void run()
        {
            playSounds(playingResId);
        }
    }

    private class BackupInitializer implements Runnable
    {
        public BackupInitializer(){}
        @Override
        public void run()
        {
            Utils util = new Utils();
            util.backupData(CareActions.this);
        }

    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        // TV devices get a separate menu resource from phones and tablets.
        if (!MyApp.isTV()) inflater.inflate(R.menu.full, menu);
        else inflater.inflate(R.menu.full_tv, menu);
        return true;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu)
    {
        // Invalidating after the menu closes makes onCreateOptionsMenu run again the next time it
        // opens.
        invalidateOptionsMenu();
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Target activities are named by appending the class name to the package name. The two
        // game entries take their class names from the constants instead.
        String prfx = getPackageName();
        Intent intent = new Intent();
        // Handle item selection
        switch (item.getItemId())
        {
            case android.R.id.home:
                intent.setClassName(prfx, prfx + ".Main");
                // Home uses NEW_TASK together with CLEAR_TOP, which brings back an existing Main
                // and closes the activities above it. The other entries launch a new instance each
                // time, including one of this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.main:
                intent.setClassName(prfx, prfx + ".Main");
                startActivity(intent);
                return true;
            case R.id.careactions:
                intent.setClassName(prfx, prfx + ".CareActions");
                startActivity(intent);
                return true;
            case R.id.room:
                intent.setClassName(prfx, prfx + ".Room");
                startActivity(intent);
                return true;
            case R.id.kitchen:
                intent.setClassName(prfx, prfx + ".Kitchen");
                startActivity(intent);
                return true;
            case R.id.bath:
                intent.setClassName(prfx, prfx + ".Bath");
                startActivity(intent);
                return true;
            case R.id.match3:
                intent.setClassName(prfx, MyApp.getConstants().EGG_MATCH_ACTIVITY_NAME);
                startActivity(intent);
                return true;
            case R.id.solitaire:
                intent.setClassName(prfx, MyApp.getConstants().FREE_CELL_ACTIVITY_NAME);
                startActivity(intent);
                return true;
            case R.id.familyroom:
                intent.setClassName(prfx, prfx + ".Familyroom");
                startActivity(intent);
                return true;
            case R.id.backyard:
                intent.setClassName(prfx, prfx + ".Backyard");
                startActivity(intent);
                return true;
            case R.id.clothes:
                intent.setClassName(prfx, prfx + ".Clothes");
                startActivity(intent);
                return true;
            case R.id.hairdo:
                intent.setClassName(prfx, prfx + ".Hairdo");
                startActivity(intent);
                return true;
            case R.id.trophylist:
                intent.setClassName(prfx, prfx + ".TrophyList");
                startActivity(intent);
                return true;
            case R.id.toys:
                intent.setClassName(prfx, prfx + ".Toys");
                startActivity(intent);
                return true;
            case R.id.toycloset:
                intent.setClassName(prfx, prfx + ".ToyCloset");
                startActivity(intent);
                return true;
            case R.id.account:
                intent.setClassName(prfx, prfx + ".Settings");
                startActivity(intent);
                return true;
            case R.id.about:
                intent.setClassName(prfx, prfx + ".About");
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onDestroy()
    {
        // The action and particle timers are cancelled here because their onFinish would touch
        // views of a destroyed activity.
        if (tmrAction != null)  tmrAction.cancel();
        if (tmrFlyingText != null)  tmrFlyingText.cancel();
        if (admobAdView != null) admobAdView.destroy();
        super.onDestroy();
        // Clears drawable callbacks across the whole root frame after destruction, so drawables do
        // not keep views alive.
        unbindDrawables(findViewById(R.id.careActionsView));
        System.gc();
    }
    /**
     * Recursively detaches each background drawable's callback and then empties every ViewGroup.
     * AdapterView is skipped in the emptying step because its removeAllViews throws
     * UnsupportedOperationException; its children are still visited by the loop.
     */
    private void unbindDrawables(View view)
    {
        try
        {
            if (view.getBackground() != null)
                view.getBackground().setCallback(null);
            if (view instanceof ViewGroup)
            {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                if (!(view instanceof AdapterView)) ((ViewGroup) view).removeAllViews();
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Exception in unbindDrawables", ex);
        }
    }

    /**
     * The header's menu button opens the menu through the overridden openOptionsMenu, so the
     * large-screen handling applies there too.
     */
    private View.OnClickListener ButtonMenuClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            openOptionsMenu();
        }
    };

}
