/*
 * Backyard scene built on GenericLocation. On each resume, loadUser reads the girl, score, XP and
 * backyard id from shared preferences, then draws the egg, a background that follows the time of
 * day with a looping smoke animation, and the next item for sale. Tapping the item, or pressing
 * D-pad center on it, calls purchaseItem. purchaseItem rereads the preferences, checks the price
 * against the score, and saves the new backyard id and reduced score. It then updates achievements
 * and runs loadUser again to redraw everything. The backyard id is the running sum of the ids of
 * bought items.
 */
package com.ralsavo.android.littlegirlmagic;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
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
 * Backyard: Backyard room is a girl's outdoor location
 */
public class Backyard extends GenericLocation {

	private TextView lblStatus;
	private ImageView imgViewItem;
	Girl currentGirl;
	/**
	 * Sum of the ids of backyard items bought so far, with 0 meaning none. It is used in the
	 * background file name and to pick the next item for sale.
	 */
	private int currentBackyardId=0; 
	private TextView lblItem; 
	private TextView lblHelp2;
	
	@Override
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
		lblHelp1.setText(String.format(getString(R.string.roomblurb), getString(R.string.strBackyard)));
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
		// Location 31 is looked up in the freshly loaded location list for this scene.
		currentLocation = super.getLocationById(31);
    	SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
    	// With no girl stored, only the default "0" background is shown, with a callback that does
    	// nothing, and no store section is drawn. A stored GIRL_ID of "0" skips the else body
    	// entirely and leaves the screen undrawn.
    	if (!prefs.contains("GIRL_ID")) {
    		lblStatus.setText(getString(R.string.nogirl));
    		super.setLocationImageWithUrl(MyApp.getConstants().PRFX_BACKYARD_BCK + "0.jpg",
    				new Callable<Void>() {
						@Override
						public Void call() throws Exception {
				    		return null;
						}
    				});
	        Toast.makeText(this, getString(R.string.nogirl), Toast.LENGTH_SHORT).show();		        	
    	} else {
    		
	    	// Values are stored as strings, and "0" is treated as absent. A stored score of "0"
	    	// reads back as 0, and XP falls back to the score. Non-numeric values make parseInt
	    	// throw.
	    	String strGirlId = prefs.getString("GIRL_ID", "0");
	    	String strScore = prefs.getString("SCORE", "0");
	    	String strXp = prefs.getString("XP", "0");
	    	String strBackyardId = prefs.getString("BACKYARD_ID", "0");
	    	if(!strGirlId.equals("0")) {
	    		currentGirl = super.getGirlById(Integer.parseInt(strGirlId));
	    		currentScore = 0;
	    		if(!strScore.equals("0")) {
	    			currentScore = Integer.parseInt(strScore);
	    		}
	    		currentXp = currentScore;
	    		if (!strXp.equals("0")) {
	    			currentXp = Integer.parseInt(strXp);
	    		}
	    		lblStatus.setText(String.format(getString(R.string.currentscorexpoints), currentScore));
	    		currentBackyardId = Integer.parseInt(strBackyardId);
	    		// The egg is drawn before the store section because drawLocationStoreSection
	    		// checks the egg's visibility to decide where to place the hint hand.
	    		super.drawEgg();
	    		drawLocationSection();
	    		drawLocationStoreSection();
	    		playSoundsAsync(R.raw.bckg_backyard);
	    		btnMenu.requestFocus();
	    	}
    	}
	}

	/**
	 * Rereads the same preference values as loadUser with the same "0" fallbacks, but touches no
	 * views. This lets a purchase work from current values rather than from what was loaded at the
	 * last resume.
	 */
	private void loadFreshPrefs() {
		SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		String strGirlId = prefs.getString("GIRL_ID", "0");
		String strScore = prefs.getString("SCORE", "0"); 
		String strXp = prefs.getString("XP", "0");
		String strBackyardId = prefs.getString("BACKYARD_ID", "0");
		if(!strGirlId.equals("0")) {
			currentGirl = super.getGirlById(Integer.parseInt(strGirlId));
			currentScore = 0;
			if(!strScore.equals("0")) {
				currentScore = Integer.parseInt(strScore);
			}
			currentXp = currentScore;
			if (!strXp.equals("0")) {
				currentXp = Integer.parseInt(strXp);
			}
			currentBackyardId = Integer.parseInt(strBackyardId);
		}		
	}
	
	/**
	 * D-pad down from the menu button goes to the sale item if it is shown, else to the egg if it
	 * is shown, and otherwise focus stays put.
	 */
	@Override
	public void OnBtnMenuDpadDown() {
		if(imgViewItem.getVisibility() == View.VISIBLE) {
			imgViewItem.requestFocus();
		} else if(imgViewEgg.getVisibility() == View.VISIBLE) {
			imgViewEgg.requestFocus();
		}
	}	
	
	public void drawLocationSection() {
		Calendar calendar = Calendar.getInstance();
		// The night image is used outside the morning-to-evening window. For example, with
		// currentBackyardId 3 late at night, the name becomes the backyard prefix plus "3n.jpg"
		// instead of "3.jpg".
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		//different backyard will look diff with different bkgrnds 
		String uriBackground = MyApp.getConstants().PRFX_BACKYARD_BCK + currentBackyardId + ".jpg";
		//backyard background will change depending on day/night 
		if (hour < MyApp.getConstants().MORNING_HOUR || hour >= MyApp.getConstants().EVENING_HOUR) {
			uriBackground = MyApp.getConstants().PRFX_BACKYARD_BCK + currentBackyardId + "n.jpg";
		}
		
		// The smoke animation is attached only in the callback, once the background image has been
		// set.
		super.setLocationImageWithUrl(uriBackground, new Callable<Void>() {			
			@Override
			public Void call() throws Exception {
				setLocationBackgroundAnimation();
				return null;
			}
		});
		
		// When no owned item names come back for this backyard id, the text says the room has no
		// items instead of listing them.
		String itemNames = super.getItemsNamesFromItemListBySceneId(MyApp.getConstants().getBackyardItemList(),currentBackyardId);
		if(itemNames.length()>0) {
			String blurb2Backyard = String.format(getString(R.string.roomcontainsitems), getString(R.string.strBackyard),itemNames);
			lblHelp2.setText(blurb2Backyard);
		} else {
			String blurb2Backyard = String.format(getString(R.string.roomnoitems), getString(R.string.strBackyard));
			lblHelp2.setText(blurb2Backyard);
		}			
		
	}	

	/**
	 * Builds a four-frame, endlessly looping drawable of 330 ms per frame, so one cycle lasts 1.32
	 * s. The previous location animation is removed first, so repeated redraws do not stack
	 * copies. The bounds are density-independent pixels scaled to pixels: at density 2.0 they
	 * become left 500, top -48, right 700, bottom 112.
	 */
	private void setLocationBackgroundAnimation() {
        Drawable backyardSmokeAnim1;
        Drawable backyardSmokeAnim2;
        Drawable backyardSmokeAnim3;
        Drawable backyardSmokeAnim4;
        Resources r = MyApp.getContext().getResources();
        float density = r.getDisplayMetrics().density;
        super.removeLocationAnimation();
        AnimationDrawable ad = new AnimationDrawable();
        ad.setOneShot(false); //keeps looping
        backyardSmokeAnim1 = r.getDrawable(R.drawable.backyard_smoke_anim1);
        backyardSmokeAnim2 = r.getDrawable(R.drawable.backyard_smoke_anim2);
        backyardSmokeAnim3 = r.getDrawable(R.drawable.backyard_smoke_anim3);
        backyardSmokeAnim4 = r.getDrawable(R.drawable.backyard_smoke_anim4);
        ad.addFrame(backyardSmokeAnim1, 330);
		ad.addFrame(backyardSmokeAnim2, 330);
		ad.addFrame(backyardSmokeAnim3, 330);
		ad.addFrame(backyardSmokeAnim4, 330);
        final int iLeft = (int) (250f * density);
        final int iTop = (int) (-24f * density);
        final int iRight = (int) (350f * density);
        final int iBottom = (int) (56f * density);
        ad.setBounds(iLeft, iTop, iRight, iBottom);
        super.addLocationAnimation(ad, 0);
	}	
	
	public void drawLocationStoreSection() {
		Item backyardItem = null;
		// An item is offered only while the current id is below the id of the last list entry;
		// otherwise the item label, image and coin are hidden.
		if(currentBackyardId < MyApp.getConstants().getBackyardItemList()[MyApp.getConstants().getBackyardItemList().length-1].getId()) {
			final int nextBackyardImage = currentBackyardId + 1;
			//using base 2 log to convert from backyardImageId to backyardItemListIndex
			final Utils utils = new Utils();
			// Per the code's comment, a base-2 log maps the next id to a list index. For example,
			// owning the items with ids 1 and 2 gives currentBackyardId 3, so nextBackyardImage is
			// 4, whose base-2 log is index 2.
			int nextBackyardImageInBackyardItemListIndex = utils.custLog(nextBackyardImage,2);
			backyardItem = MyApp.getConstants().getBackyardItemList()[nextBackyardImageInBackyardItemListIndex];
			final String strNextBackyardImage = backyardItem.getName() + "\n" + getString(R.string.price) +": " + backyardItem.getPrice();
			lblItem.setText(strNextBackyardImage);
			Drawable d = ContextCompat.getDrawable(MyApp.getContext(), backyardItem.getResId());
			imgViewItem.setImageDrawable(d);
			imgViewItem.setContentDescription(strNextBackyardImage);
			Animation itemImgAnim = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale_img_item);
			imgViewItem.startAnimation(itemImgAnim);
			if(imgViewEgg.getVisibility() == View.VISIBLE && super.isEggReadyForCrackOrHatch()) {
				// The position is computed in a posted runnable so that it runs after layout, when
				// getWidth and getHeight return measured sizes. The hand is placed one view-height
				// above the centre of the view's top edge.
				imgViewEgg.post(new Runnable() {
		    		@Override
		    		public void run() {
		    			final int xHand = utils.getRelativeLeft(imgViewEgg) + imgViewEgg.getWidth() / 2;
		    			final int yHand = utils.getRelativeTop(imgViewEgg) - imgViewEgg.getHeight();
		    			showHand(currentGirl, xHand, yHand);
		    		}
		    	});
			} else if (currentScore>=backyardItem.getPrice()) {
				imgViewItem.post(new Runnable() {
		    		@Override
		    		public void run() {
		    			final int xHand = utils.getRelativeLeft(imgViewItem) + imgViewItem.getWidth() / 2;
		    			final int yHand = utils.getRelativeTop(imgViewItem) - imgViewItem.getHeight();
		    			showHand(currentGirl, xHand, yHand);
		    		}
		    	});
			}//show Hand?
			super.setCoinVisibility(View.VISIBLE);
		} else {
			lblItem.setVisibility(View.GONE);
			imgViewItem.setVisibility(View.GONE);
			super.setCoinVisibility(View.GONE);
		}
	}	
	
    private final View.OnClickListener ImgViewItemClickListener = new View.OnClickListener()
    {
    	public void onClick(View v)
    	{
    		purchaseItem();
    	}
    };
    
    private final View.OnKeyListener ImgViewItemKeyListener = new View.OnKeyListener()
    {
		// Only key-down events are handled. Center buys the item, up goes to the menu, right goes
		// to the coin, and down goes to the egg if it is visible, else to the coin. Other keys
		// return false so that default handling runs.
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			 // If the event is a key-down event on the "enter" button
	         if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) 
	             && (event.getAction() == KeyEvent.ACTION_DOWN)) {
	            purchaseItem();
	            return true;
	           } if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) 
		             && (event.getAction() == KeyEvent.ACTION_DOWN)) {
		            btnMenu.requestFocus();
		            return true;
		           } if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) 
			             && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			            imgViewCoin.requestFocus();
			            return true;
			           } if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) 
				             && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					            if(imgViewEgg.getVisibility() == View.VISIBLE ) {
					            	imgViewEgg.requestFocus();
					            	return true;
					            } else {
					            	imgViewCoin.requestFocus();
					            	return true;
					            }
					           }
	         return false;
		}
    };
    
	private void purchaseItem() {

    	// Fresh values are read first so that the price check and the new totals use the latest
    	// stored score and backyard id.
    	loadFreshPrefs();
    	
		final int nextBackyardImage = currentBackyardId + 1;
		Utils utils = new Utils();
		//convert from backyardImageId to backyardItemListIndex
		int nextImageInBackyardItemListIndex = utils.custLog(nextBackyardImage,2);
		final Item backyardItem; 
    	// Bounds check on the computed index, so an id past the end of the list makes a tap do
    	// nothing.
    	if(nextImageInBackyardItemListIndex < MyApp.getConstants().getBackyardItemList().length) {

    		backyardItem = MyApp.getConstants().getBackyardItemList()[nextImageInBackyardItemListIndex];
	    	int price = backyardItem.getPrice();
	    	// The new id adds the bought item's id to the running sum. For example, 3 plus an item
	    	// id of 4 gives 7, so the next offer is computed from 8.
	    	int nextBackyardImageId = currentBackyardId + backyardItem.getId();
	        // A score exactly equal to the price is enough, and it leaves a score of 0.
	        if((currentScore-price)>=0) {
	        	SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
	            SharedPreferences.Editor prefEditor = prefs.edit();
	            prefEditor.putString("BACKYARD_ID", Integer.toString(nextBackyardImageId));
	            prefEditor.putString("SCORE", Integer.toString(currentScore-price));
	            // apply writes asynchronously, and the in-memory preferences already hold the new
	            // values when loadUser rereads them just below.
	            prefEditor.apply();
	            // The chair achievement counts only the first nine purchases (indexes 0 to 8),
	            // while the boat achievement receives the purchase count index+1 for every
	            // purchase.
	            if(nextImageInBackyardItemListIndex<9) {
	            	super.achievementSetSteps(getString(R.string.achievement_chair_2_backyard), nextImageInBackyardItemListIndex+1);
	            }
	            super.achievementSetSteps(getString(R.string.achievement_boat_backyard), nextImageInBackyardItemListIndex+1);
	            backupDataAsync();
	            playSoundsAsync(R.raw.generic_success);
	            Toast.makeText(this, backyardItem.getName() + " " + getString(R.string.purchasedSuccessfully) , Toast.LENGTH_SHORT).show();
	            super.showParticlesView(R.drawable.star, ParticleDirection.Disperse, 100, 100);
	            // Reloading redraws the background for the new id, the new score and the next
	            // item, or hides the store once the last item has been bought.
	            loadUser(); //refresh the displayed state
	            
	        } else {
	        	playSoundsAsync(R.raw.generic_failure);
	        	Animation itemAnim = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
	        	imgViewItem.startAnimation(itemAnim);
	        	// When the score falls short, nothing is saved; the item shakes and a
	        	// not-enough-points message names the item.
	        	super.showNEPFeedback(backyardItem.getName());
	        }    		
    	}
	}
	
}//class
