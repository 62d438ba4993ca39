/*
 * Lets the player buy bath items one at a time and shows the bath as it looks for what has been
 * bought so far. The player's state is read from private SharedPreferences: girl id, score, XP and
 * BATH_ID. onResume calls loadUser, which fills the fields and then draws the room with
 * drawLocationSection and the next purchasable item with drawLocationStoreSection. A click or
 * D-pad center on the item runs purchaseItem. It re-reads the prefs, writes the new BATH_ID and
 * SCORE if the score covers the price, and calls loadUser again so both sections redraw from the
 * saved values.
 */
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

public class Bath extends GenericLocation {

    Girl currentGirl;

    /**
     * Bath progress read from "BATH_ID". It picks the background image and the item list index,
     * and a purchase raises it by the bought item's id.
     */
    private int currentBathId = 0;
    private TextView lblStatus;
    private TextView lblHelp2;
    private TextView lblItem;
    private ImageView imgViewItem;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lblStatus = super.findViewById(R.id.lblStatus);
        TextView lblHelp1 = super.findViewById(R.id.lblHelp1);
        lblHelp2 = super.findViewById(R.id.lblHelp2);
        lblItem = super.findViewById(R.id.lblItem);
        imgViewItem = super.findViewById(R.id.imgViewItem);

        // The key listener only receives events while the item has focus, so the view must be
        // focusable for D-pad users to reach it.
        imgViewItem.setOnClickListener(ImgViewItemClickListener);
        imgViewItem.setOnKeyListener(ImgViewItemKeyListener);
        imgViewItem.setFocusable(true);

        // The help label is set once here and never changed, so it needs no field.
        lblHelp1.setText(String.format(getString(R.string.roomblurb), getString(R.string.strBath)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadUser();
    }

    @Override
    public void loadUser() {
        super.loadUser();

        locationArr = MyApp.getConstants().getLocationList();
        // Location 32 is the entry this screen looks up in the shared location list and uses as
        // its own.
        currentLocation = super.getLocationById(32);

        //Instantiating the SharedPreferences object in Private mode so they can only be accessed by this application.
        //This is basically for retrieving existing shared preferences
        SharedPreferences pref = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);

        // The no-girl branch runs only when the key is missing. A stored GIRL_ID of "0" falls
        // through to the else branch and draws nothing.
        if (!pref.contains("GIRL_ID")) {

            lblStatus.setText(getString(R.string.nogirl));

            // The completion callback does nothing; only the image load matters here.
            super.setLocationImageWithUrl(MyApp.getConstants().PRFX_BATH_BCK + "0.jpg", new Callable<Void>() {
                @Override
                public Void call() {
                    return null;
                }
            });

            Toast.makeText(this, getString(R.string.nogirl), Toast.LENGTH_SHORT).show();
        }
        else{
            String str_girl_id = pref.getString("GIRL_ID", "0");
            String str_score = pref.getString("SCORE", "0");
            String str_xp = pref.getString("XP", "0");
            String str_bath_id = pref.getString("BATH_ID", "0");

            if (!str_girl_id.equals("0")) {
                currentGirl = super.getGirlById(Integer.parseInt(str_girl_id));

                // A stored "0" counts as unset. The score then starts at 0, and XP falls back to
                // the score.
                currentScore = 0;
                if (!str_score.equals("0")) {
                    currentScore = Integer.parseInt(str_score);
                }
                currentXp = currentScore;
                if (!str_xp.equals("0")) {
                    currentXp = Integer.parseInt(str_xp);
                }
                lblStatus.setText(String.format(getString(R.string.currentscorexpoints), currentScore));
                // Integer.parseInt throws NumberFormatException if a stored value is not a plain
                // integer. No default applies after a value has been read.
                currentBathId = Integer.parseInt(str_bath_id);

                super.drawEgg();

                drawLocationSection();
                drawLocationStoreSection();

                playSoundsAsync(R.raw.bckg_bathroom);

                // Initial focus goes to the menu button so D-pad navigation starts there.
                btnMenu.requestFocus();
            }
        }
    }

    /**
     * Re-reads the same prefs as loadUser without redrawing anything. purchaseItem relies on it so
     * the price check uses the saved score, not a possibly stale field.
     */
    private void loadFreshPrefs() {
        //Instantiating the SharedPreferences object in Private mode so they can only be accessed by this application.
        //This is basically for retrieving existing shared preferences
        SharedPreferences pref = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        String str_girl_id = pref.getString("GIRL_ID", "0");
        String str_score = pref.getString("SCORE", "0");
        String str_xp = pref.getString("XP", "0");
        String str_bath_id = pref.getString("BATH_ID", "0");

        if (!str_girl_id.equals("0")) {
            currentGirl = super.getGirlById(Integer.parseInt(str_girl_id));

            currentScore = 0;
            if (!str_score.equals("0")) {
                currentScore = Integer.parseInt(str_score);
            }
            currentXp = currentScore;
            if (!str_xp.equals("0")) {
                currentXp = Integer.parseInt(str_xp);
            }
            currentBathId = Integer.parseInt(str_bath_id);
        }
    }

    @Override
    public void OnBtnMenuDpadDown(){
        // Down from the menu prefers the store item and falls back to the egg. If neither is
        // visible, focus stays put.
        if (imgViewItem.getVisibility() == View.VISIBLE) {
            imgViewItem.requestFocus();
        }
        else if (imgViewEgg.getVisibility() == View.VISIBLE) {
            imgViewEgg.requestFocus();
        }
    }

    /**
     * Draws the background for the current bath id and the time of day (the "n" image before
     * MORNING_HOUR and from EVENING_HOUR on) and the help text listing the items it contains.
     */
    public void drawLocationSection(){

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The night suffix applies when the hour is before MORNING_HOUR or at or after
        // EVENING_HOUR. For example, bath id 3 at night loads the file ending in "3n.jpg", and by
        // day the one ending in "3.jpg".
        String night = (hour < MyApp.getConstants().MORNING_HOUR || hour >= MyApp.getConstants().EVENING_HOUR) ? "n" : "";
        super.setLocationImageWithUrl(MyApp.getConstants().PRFX_BATH_BCK + currentBathId + night + ".jpg", new Callable<Void>() {
            @Override
            public Void call() {
                return null;
            }
        });

        // An empty name string means no items match this bath id, which picks the "no items" text.
        String str_items = super.getItemsNamesFromItemListBySceneId(MyApp.getConstants().getBathItemList(), currentBathId);
        if (str_items.length() > 0) {
            lblHelp2.setText(String.format(getString(R.string.roomcontainsitems), getString(R.string.strBath), str_items));
        }
        else{
            lblHelp2.setText(String.format(getString(R.string.roomnoitems), getString(R.string.strBath)));
        }
    }

    public void drawLocationStoreSection(){
        // The store shows only while the current bath id is below the id of the last entry in the
        // bath item list. Otherwise the else branch hides it.
        if (currentBathId < MyApp.getConstants().getBathItemList()[MyApp.getConstants().getBathItemList().length - 1].getId()) {
            int newBathId = currentBathId + 1;

            final Utils utl = new Utils();
            // The item index comes from Utils.custLog applied to the next bath id with argument 2.
            // purchaseItem computes the same index, so the item shown is the item bought.
            int bItemListId = utl.custLog(newBathId, 2);
            final Item bItem = MyApp.getConstants().getBathItemList()[bItemListId];

            String itemInfo = bItem.getName() + "\n" + getString(R.string.price) + ": " + bItem.getPrice();
            lblItem.setText(itemInfo);

            final Drawable drawable = ContextCompat.getDrawable(MyApp.getContext(), bItem.getResId());
            imgViewItem.setImageDrawable(drawable);
            imgViewItem.setContentDescription(itemInfo);

            final Animation scaleAnimation = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale_img_item);
            imgViewItem.startAnimation(scaleAnimation);

            // Only one hand hint is shown. A ready egg takes priority over an affordable item.
            if ((imgViewEgg.getVisibility() == View.VISIBLE) && super.isEggReadyForCrackOrHatch()) {
                imgViewEgg.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posting defers the read until the view is laid out, so its width and
                        // height are set. The hand goes at the egg's horizontal center, one
                        // egg-height above its top.
                        int x = utl.getRelativeLeft(imgViewEgg) + imgViewEgg.getWidth() / 2;
                        int y = utl.getRelativeTop(imgViewEgg) - imgViewEgg.getHeight();
                        showHand(currentGirl, x, y);
                    }
                });
            }
            else if (currentScore >= bItem.getPrice()){
                imgViewItem.post(new Runnable() {
                    @Override
                    public void run() {
                        int x = utl.getRelativeLeft(imgViewItem) + imgViewItem.getWidth() / 2;
                        int y = utl.getRelativeTop(imgViewItem) - imgViewItem.getHeight();
                        showHand(currentGirl, x, y);
                    }
                });
            }

            // Coins stay visible only while there is something left to buy.
            super.setCoinVisibility(View.VISIBLE);
        }
        else{
            lblItem.setVisibility(View.GONE);
            imgViewItem.setVisibility(View.GONE);

            super.setCoinVisibility(View.GONE);
        }
    }

    private View.OnClickListener ImgViewItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            purchaseItem();
        }
    };

    private void purchaseItem(){

        // The fields are refreshed before use because the prefs may have changed since the last
        // draw.
        loadFreshPrefs();

        int newBathId = currentBathId + 1;

        Utils utl = new Utils();
        int bItemListId = utl.custLog(newBathId, 2);

        // This bounds check guards the array access that drawLocationStoreSection does without
        // checking.
        if (bItemListId < MyApp.getConstants().getBathItemList().length) {
            Item bItem = MyApp.getConstants().getBathItemList()[bItemListId];
            int price = bItem.getPrice();
            // The new bath id is the old id plus the item's own id, not simply newBathId.
            int updatedBathId = currentBathId + bItem.getId();
            int updatedScore = currentScore - price;

            // A purchase needs the score to cover the price. With score 120 and price 100 the
            // saved score becomes 20; with score 80 the result is -20 and the purchase is refused.
            if (updatedScore >= 0) {
                //Instantiating the SharedPreferences object in Private mode so they can only be accessed by this application.
                SharedPreferences pref = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor preferenceEditor = pref.edit();

                preferenceEditor.putString("BATH_ID", Integer.toString(updatedBathId));
                preferenceEditor.putString("SCORE", Integer.toString(updatedScore));
                // apply() writes asynchronously, but the in-memory prefs already hold the new
                // values, so the loadUser call below reads them.
                preferenceEditor.apply();

                // This achievement is updated only for indices 0 to 8, with steps equal to the
                // index plus one. The next achievement is updated for every index.
                if (bItemListId < 9) {
                    super.achievementSetSteps(getString(R.string.achievement_foot_massager_bathroom), bItemListId + 1);
                }

                super.achievementSetSteps(getString(R.string.achievement_laundry_hamper_bathroom), bItemListId + 1);

                backupDataAsync();

                playSoundsAsync(R.raw.generic_success);

                Toast.makeText(this, bItem.getName() + " " + getString(R.string.purchasedSuccessfully), Toast.LENGTH_SHORT).show();

                //start particleView
                super.showParticlesView(R.drawable.star, ParticleDirection.Disperse, 100, 100);

                //load user
                loadUser();
            }
            else {
                // On failure nothing is saved. The player gets a failure sound, a shake on the
                // item and feedback naming the item.
                playSoundsAsync(R.raw.generic_failure);

                final Animation shakeAnimation = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
                imgViewItem.startAnimation(shakeAnimation);
                super.showNEPFeedback(bItem.getName());
            }
        }
    }

    private View.OnKeyListener ImgViewItemKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Each branch acts only on ACTION_DOWN, so a key press fires once and the matching
            // key-up is not consumed.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction()==KeyEvent.ACTION_DOWN) {
                purchaseItem();
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction()==KeyEvent.ACTION_DOWN){
                btnMenu.requestFocus();
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && (event.getAction()==KeyEvent.ACTION_DOWN)) {
                imgViewCoin.requestFocus();
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && (event.getAction()==KeyEvent.ACTION_DOWN)){
                // Down goes to the egg when it is shown and to the coin otherwise.
                if (imgViewEgg.getVisibility() == View.VISIBLE) {
                    imgViewEgg.requestFocus();
                    return true;
                }
                else {
                    imgViewCoin.requestFocus();
                    return true;
                }
            }
            // Unhandled keys and key-up events return false, so default focus handling still
            // applies to them.
            return false;
        }
    };
}
