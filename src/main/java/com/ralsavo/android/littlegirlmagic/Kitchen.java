package com.ralsavo.android.littlegirlmagic;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ralsavo.android.littlegirlmagic.entities.Girl;
import com.ralsavo.android.littlegirlmagic.entities.Item;
import com.ralsavo.android.util.ParticleDirection;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * Kitchen location screen. Items are bought strictly in order; the stored KITCHEN_ID records
 * progress and picks both the background and the next item on sale.
 */
public class Kitchen extends GenericLocation {

    Girl currentGirl;

    private int currentKitchenId = 0;
    private ImageView imgViewItem;
    private TextView lblItem;
    private TextView lblStatus;
    private TextView lblHelp2;


    ///event handling
    private View.OnClickListener ImgViewItemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            purchaseItem();
        }
    };
    //KeyRound listener
    private View.OnKeyListener ImgViewItemKeyListener = new View.OnKeyListener() {
        // Only ACTION_DOWN is acted on. Returning true consumes the key; any other key, including
        // DPAD_LEFT, returns false so default focus handling still runs.
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                //if user hits round OK button
                purchaseItem();
                return true;
            }

            //IMPORTANT! we need to specifically handle directional keys.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                //if user hits up on our last element set focus on buttons
                btnMenu.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                imgViewCoin.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                // The egg is the preferred down target; the coin is the fallback when the egg is
                // hidden.
                if (imgViewEgg.getVisibility() == View.VISIBLE) {
                    imgViewEgg.requestFocus();
                } else {
                    imgViewCoin.requestFocus();
                }
                return true;
            } else {
                return false;
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lblStatus = super.findViewById(R.id.lblStatus);
        TextView lblHelp1 = super.findViewById(R.id.lblHelp1);
        lblHelp2 = super.findViewById(R.id.lblHelp2);

        lblItem = super.findViewById(R.id.lblItem);
        imgViewItem = super.findViewById(R.id.imgViewItem);
        imgViewItem.setOnClickListener(ImgViewItemClickListener);
        imgViewItem.setOnKeyListener(ImgViewItemKeyListener);
        imgViewItem.setFocusable(true);

        //set blurb text
        lblHelp1.setText(String.format( getString(R.string.roomblurb) ,getString(R.string.strKitchen)));

    }

    /**
     * called every time on some actions like on resume
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadUser();

    }

    /**
     * load user prefs and personalize state
     */
    @Override
    public void loadUser() {
        // With no GIRL_ID at all, only the status text, the default "0.jpg" background and a toast
        // are set; nothing girl-dependent is drawn and no music starts.
        super.loadUser();
        locationArr = MyApp.getConstants().getLocationList();
        currentLocation = super.getLocationById(34);
        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);

        if (!settings.contains("GIRL_ID")) {
            //first and if no girl yet - can't proceed any further, set default welcome message
            lblStatus.setText(getString(R.string.nogirl));
            super.setLocationImageWithUrl(MyApp.getConstants().PRFX_KITCHEN_BCK + "0.jpg", new Callable<Void>() { public Void call() {return null; }});
            Toast.makeText(Kitchen.this, getString(R.string.nogirl), Toast.LENGTH_SHORT).show();
            return;
        }

        //load current girl data from prefs
        String strUserGirlId = settings.getString("GIRL_ID", "0");
        String strUserScore = settings.getString("SCORE", "0");
        String strUserXp = settings.getString("XP", "0");
        String strKitchenId = settings.getString("KITCHEN_ID", "0");
        // A stored GIRL_ID of "0" also stops here, but silently, leaving labels as they were.
        if (strUserGirlId.equals("0")) {
            return;
        }

        currentGirl = super.getGirlById(Integer.parseInt(strUserGirlId));
        //typical score
        currentScore = 0;
        // A missing SCORE and a stored "0" both give 0.
        if (!strUserScore.equals("0")) {
            currentScore = Integer.parseInt(strUserScore);
        }
        // XP falls back to the score, so with SCORE 7 and no XP, currentXp is 7.
        currentXp = currentScore;
        if (!strUserXp.equals("0")) {
            currentXp = Integer.parseInt(strUserXp);
        }


        lblStatus.setText(String.format(getString(R.string.currentscorexpoints), currentScore));

        // Integer.parseInt throws NumberFormatException on a non-numeric KITCHEN_ID; nothing here
        // catches it.
        currentKitchenId = Integer.parseInt(strKitchenId);

        //draw egg
        super.drawEgg();

        //draw scene and items
        drawLocationSection();
        //draw item to store
        drawLocationStoreSection();


        //start music
        playSoundsAsync(R.raw.bckg_kitchen);

        //set btnMenu focus as default
        btnMenu.requestFocus();

    }


    /**
     * load user prefs w/o fiddling with personalized controls
     */
    private void loadFreshPrefs() {
        // Same reading and defaults as loadUser but touches no views, so purchaseItem can check
        // the price against a score other screens may have saved since this one loaded.
        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);

        //load current girl and update with Xp prefs from our new activity
        String strUserGirlId = settings.getString("GIRL_ID", "0");
        String strUserScore = settings.getString("SCORE", "0");
        //User Xp
        String strUserXp = settings.getString("XP", "0");
        String strKitchenId = settings.getString("KITCHEN_ID", "0");
        if (strUserGirlId.equals("0")) {
            return;
        }

        currentGirl = super.getGirlById(Integer.parseInt(strUserGirlId));
        //typical score
        currentScore = 0;
        if (!strUserScore.equals("0")) {
            currentScore = Integer.parseInt(strUserScore);
        }
        currentXp = currentScore;
        if (!strUserXp.equals("0")) {
            currentXp = Integer.parseInt(strUserXp);
        }

        currentKitchenId = Integer.parseInt(strKitchenId);

    }

    /**
     * The item takes precedence over the egg; if neither is visible, focus stays on the menu
     * button.
     */
    @Override
    public void OnBtnMenuDpadDown() {
        if (imgViewItem.getVisibility() == View.VISIBLE) {
            imgViewItem.requestFocus();
        } else if (imgViewEgg.getVisibility() == View.VISIBLE) {
            imgViewEgg.requestFocus();
        }
    }

    public void drawLocationSection() {
        //change bckg based on time of the day
        Calendar c = Calendar.getInstance();
        // Hours before MORNING_HOUR or from EVENING_HOUR on use the night image. With
        // currentKitchenId 2 the file is PRFX_KITCHEN_BCK + "2n.jpg" at night and "2.jpg" by day.
        int timeOfDay = c.get(Calendar.HOUR_OF_DAY);
        //get bckg file
        String bckFileName = MyApp.getConstants().PRFX_KITCHEN_BCK + currentKitchenId + ".jpg";
        //before morning or from evening on is night
        if (timeOfDay < MyApp.getConstants().MORNING_HOUR || timeOfDay >= MyApp.getConstants().EVENING_HOUR) {
            //get night bckg file
            bckFileName = MyApp.getConstants().PRFX_KITCHEN_BCK + currentKitchenId + "n.jpg";
        }

        super.setLocationImageWithUrl(bckFileName, new Callable<Void>() { public Void call() {return null; }});

        //set items text
        String strItems = super.getItemsNamesFromItemListBySceneId(MyApp.getConstants().getKitchenItemList(), currentKitchenId);
        // An empty names string selects the "no items" text.
        if (strItems.length() > 0) {
            lblHelp2.setText(String.format(getString(R.string.roomcontainsitems), getString(R.string.strKitchen), strItems));
        } else {
            lblHelp2.setText(String.format(getString(R.string.roomnoitems), getString(R.string.strKitchen)));
        }

    }

    /**
     * The store shows only while currentKitchenId is below the id of the last kitchen item; once
     * it reaches that id, item, label and coin are hidden.
     */
    public void drawLocationStoreSection() {

        //if not all items are purchased yet
        if (currentKitchenId < MyApp.getConstants().getKitchenItemList()[MyApp.getConstants().getKitchenItemList().length - 1].getId()) {

            //helper class
            final Utils utl = new Utils();

            // next Item Id for given user id (current + 1)
            final int nextItemId = currentKitchenId + 1;

            //Get CuStoms Iterator
            int i = utl.custLog(nextItemId, 2);
            Item buyItem = MyApp.getConstants().getKitchenItemList()[i];

            final String strItemNamePrice = buyItem.getName() + "\n" + getString(R.string.price) + ": " + buyItem.getPrice();

            //set label to buy
            lblItem.setText(strItemNamePrice);
            //set image
            Drawable drItem = ContextCompat.getDrawable(MyApp.getContext(), buyItem.getResId());
            imgViewItem.setImageDrawable(drItem);
            //accessibility stuff
            imgViewItem.setContentDescription(strItemNamePrice);

            //animate item
            Animation aniScaleRect = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale_img_item);
            imgViewItem.startAnimation(aniScaleRect);

            //arrow
            //if there is an egg on screen
            if (imgViewEgg.getVisibility() == View.VISIBLE && isEggReadyForCrackOrHatch()) {
                //hmz. is it weird that onScreenCenter means center of the eggImageView ?
                //hand points into eggImageView
                imgViewEgg.post(new Runnable() {
                    // Posted so the view's size and position are read after layout. An egg ready
                    // to crack or hatch wins over an affordable item, so at most one hand is
                    // shown.
                    public void run() {
                        final int onScreenCenterX = utl.getRelativeLeft(imgViewEgg) + imgViewEgg.getWidth() / 2;
                        // The hand's top sits one view height above the view: a view at top 400
                        // with height 120 gives 280.
                        final int onScreenTop = utl.getRelativeTop(imgViewEgg) - imgViewEgg.getHeight();
                        showHand(currentGirl, onScreenCenterX, onScreenTop);
                    }
                });

            } else if (currentScore >= buyItem.getPrice()) {
                //it's a little weird that onScreenCenter really means center of the itemImageView ?
                //hand points into itemImageView
                imgViewItem.post(new Runnable() {
                    // Reached only with no ready egg and a score that covers the price, e.g. score
                    // 10 and price 10.
                    public void run() {
                        final int onScreenCenterX = utl.getRelativeLeft(imgViewItem) + imgViewItem.getWidth() / 2;
                        final int onScreenTop = utl.getRelativeTop(imgViewItem) - imgViewItem.getHeight();
                        showHand(currentGirl, onScreenCenterX, onScreenTop);
                    }
                });
            }


            //set coin
            super.setCoinVisibility(View.VISIBLE);
        } else {
            //hide store controls
            lblItem.setVisibility(View.GONE);
            imgViewItem.setVisibility(View.GONE);

            //set coin
            super.setCoinVisibility(View.GONE);
        }

    }


    /**
     * Reloads prefs first, then buys the item after currentKitchenId. An index at or past the end
     * of the item list does nothing.
     */
    private void purchaseItem() {

        //load fresh prefs if user managed to score some points
        loadFreshPrefs();


        final int purchasedItemId = currentKitchenId + 1;

        //helper class
        Utils utl = new Utils();

        //Get CuStoms Iterator
        final int i = utl.custLog(purchasedItemId, 2);

        if (i < MyApp.getConstants().getKitchenItemList().length) {

            Item buyItem = MyApp.getConstants().getKitchenItemList()[i];
            final int price = buyItem.getPrice();
            // The new id adds the bought item's own id rather than 1; e.g. currentKitchenId 3 and
            // item id 4 give 7.
            final int newKitchenId = currentKitchenId + buyItem.getId();
            final int newScore = currentScore - price;

            //check if we have enough score
            if (newScore >= 0) {
                // A purchase is allowed when the score exactly covers the price: score 5 and price
                // 5 leave 0.
                SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("KITCHEN_ID", Integer.toString(newKitchenId));
                editor.putString("SCORE", Integer.toString(newScore));
                // apply updates the in-memory preferences at once and writes to disk later, so the
                // loadUser call below already sees the new KITCHEN_ID and SCORE.
                editor.apply();

                //achievements
                // each item separately
                if (i < 9) {
                    // The per-item achievement only gets steps for indices 0 to 8; the furniture
                    // one is set on every purchase. Steps are i + 1, so the first item counts as
                    // 1.
                    super.achievementSetSteps(getString(R.string.achievement_juicer_kitchen), i + 1);
                }

                //update furniture achievement
                super.achievementSetSteps(getString(R.string.achievement_chair_2_kitchen), i + 1);

                //backup saved data
                backupDataAsync();

                //sfx
                playSoundsAsync(R.raw.generic_success);

                //show item name
                Toast.makeText(Kitchen.this,
                        buyItem.getName() + " " + getString(R.string.purchasedSuccessfully), Toast.LENGTH_SHORT).show();
                // After the particles, loadUser rereads prefs, redraws background, store and
                // labels, restarts the kitchen music and moves focus back to the menu button.
                super.showParticlesView(R.drawable.star, ParticleDirection.Disperse, 100, 100);
                //update labels and UI
                loadUser();

            } else {
                // Not enough score: nothing is saved; only sound, shake and feedback follow.
                playSoundsAsync(R.raw.generic_failure);

                Animation aniShake = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
                imgViewItem.startAnimation(aniShake);

                //show NEP like feedback
                super.showNEPFeedback(buyItem.getName());

            }

        }
    }

}
