/*
 * Runs the room screen. On each resume it reads the chosen girl, score, XP and room id from shared
 * preferences, draws a day or night background for the current room and lists its items. It then
 * offers the next room item for sale. A purchase rereads the preferences, deducts the price, moves
 * ROOM_ID forward by the item's id, saves, updates achievements and calls loadUser again to
 * redraw. The key listeners move D-pad focus between the menu button, item image, coin and egg,
 * and the loaders, draw methods and purchase all share currentRoomId, currentScore and currentXp.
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

public class Room extends GenericLocation {

	/**
	 * Room level taken from ROOM_ID; it is both the suffix of the background file name and the
	 * base for picking the next item, and stays 0 until a girl is loaded.
	 */
	private int currentRoomId = 0;
	private TextView lblStatus;
	private TextView lblHelp2;	
	private TextView lblItem;	
	Girl currentGirl; 
	private ImageView imgViewItem;

	private View.OnClickListener ImgViewItemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
    		purchaseItem();
        }
	};

    /**
     * Only ACTION_DOWN events are handled; returning true consumes the key, while any other key or
     * action returns false so the default handling still runs.
     */
    private View.OnKeyListener ImgViewItemKeyListener = new View.OnKeyListener()
    {
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))
            {
        		purchaseItem();
        		
                return true;
            }
            else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (event.getAction() == KeyEvent.ACTION_DOWN))
            {
        		btnMenu.requestFocus();
        		
                return true;
            }
            else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.getAction() == KeyEvent.ACTION_DOWN))
            {
        		imgViewCoin.requestFocus();
        		
                return true;
            }
            else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && (event.getAction() == KeyEvent.ACTION_DOWN))
            {
        		// Down goes to the egg when it is shown and falls back to the coin otherwise.
        		if (imgViewEgg.getVisibility() == View.VISIBLE)
        		{
            		imgViewEgg.requestFocus();
            		
                    return true;
        		}
        		else
        		{
            		imgViewCoin.requestFocus();

                    return true;
        		}
            }
            return false;
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		// lblHelp1 is kept local because its text is set only once, here.
		lblStatus = super.findViewById(R.id.lblStatus);
		TextView lblHelp1 = super.findViewById(R.id.lblHelp1);
		lblHelp2 = super.findViewById(R.id.lblHelp2);
		lblItem = super.findViewById(R.id.lblItem);

		imgViewItem = super.findViewById(R.id.imgViewItem);
		imgViewItem.setOnClickListener(ImgViewItemClickListener);
		imgViewItem.setOnKeyListener(ImgViewItemKeyListener);
		imgViewItem.setFocusable(true);
		 
		lblHelp1.setText(String.format(getString(R.string.roomblurb), getString(R.string.strRoom)));
	}

    @Override
	protected void onResume() 
	{ 
    	super.onResume();
    	
		// Reloading on every resume keeps the screen in step with preferences changed by other
		// screens.
		loadUser();
	}    

	@Override
	public void loadUser()
	{
		super.loadUser();
		locationArr = MyApp.getConstants().getLocationList();
		currentLocation = super.getLocationById(MyApp.getConstants().DEFAULT_LOCATION_ID);
 
		SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		
		// With no GIRL_ID key the screen shows the room 0 background and a message, then returns
		// before the egg, store or sound are drawn.
		if (!settings.contains("GIRL_ID"))
		{
			lblStatus.setText(getString(R.string.nogirl));

			// The callback does nothing; the background is set with no follow-up step.
			super.setLocationImageWithUrl(MyApp.getConstants().PRFX_ROOM_BCK + "0.jpg", new Callable<Void>() { 
		        public Void call() { 
		           return null;
		        }
		    });
			 
			Toast.makeText(this, getString(R.string.nogirl), Toast.LENGTH_SHORT).show();
			return;
		}
		 
		String girlIdStr = settings.getString("GIRL_ID", "0");
		String currentScoreStr = settings.getString("SCORE", "0");
		String currentXpStr = settings.getString("XP", "0");
		String currentRoomIdStr = settings.getString("ROOM_ID", "0");
		
		// A stored GIRL_ID of "0" is treated like no girl, but here the screen is left untouched
		// rather than showing the message.
		if (!girlIdStr.equals("0"))
		{			
			currentGirl = super.getGirlById(Integer.parseInt(girlIdStr));
			
			// A stored SCORE of "0" counts as unset and starts at 0; an XP of "0" falls back to
			// the score.
			currentScore = 0;
			if (!currentScoreStr.equals("0")) 
				currentScore = Integer.parseInt(currentScoreStr);
			
			currentXp = currentScore;
			if (!currentXpStr.equals("0")) 
				currentXp = Integer.parseInt(currentXpStr);
			
			lblStatus.setText(String.format(getString(R.string.currentscorexpoints), currentScore));
			
			// ROOM_ID defaults to "0"; a non-numeric stored value would make parseInt throw
			// NumberFormatException.
			currentRoomId = Integer.parseInt(currentRoomIdStr);
			
			// The egg is drawn first because drawLocationStoreSection reads imgViewEgg's
			// visibility to decide where the hand points.
			super.drawEgg();
			drawLocationSection();
        	drawLocationStoreSection();

        	playSoundsAsync(R.raw.bckg_room);
 
        	btnMenu.requestFocus();
		}
	}
	
	/**
	 * Repeats loadUser's parsing without touching the UI, so purchaseItem checks the price against
	 * the stored score. When GIRL_ID is "0" or absent, the girl, score, XP and room id keep their
	 * current values.
	 */
	private void loadFreshPrefs()
	{
		SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
 
		String girlIdStr = settings.getString("GIRL_ID", "0");
		String currentScoreStr = settings.getString("SCORE", "0");
		String currentXpStr = settings.getString("XP", "0");
		String currentRoomIdStr = settings.getString("ROOM_ID", "0");
		
		if (!girlIdStr.equals("0"))
		{			
			currentGirl = super.getGirlById(Integer.parseInt(girlIdStr));

			currentScore = 0;
			
			if (!currentScoreStr.equals("0")) 
				currentScore = Integer.parseInt(currentScoreStr);
			
			currentXp = currentScore;
			if (!currentXpStr.equals("0")) 
				currentXp = Integer.parseInt(currentXpStr);
			
			currentRoomId = Integer.parseInt(currentRoomIdStr);  
		}
	}
 
	@Override
	public void OnBtnMenuDpadDown()
	{	    	
		// Down from the menu focuses the item if it is shown, else the egg; if neither is visible,
		// focus stays on the menu.
		if (imgViewItem.getVisibility() == View.VISIBLE)
			imgViewItem.requestFocus();
		else if (imgViewEgg.getVisibility() == View.VISIBLE)
			imgViewEgg.requestFocus();
	}

	public void drawLocationSection()
	{   
	    Calendar cal = Calendar.getInstance();
	    int hour = cal.get(Calendar.HOUR_OF_DAY);
	    
		String dayUrl = MyApp.getConstants().PRFX_ROOM_BCK + currentRoomId + ".jpg"; 
	    // Hours in the range [MORNING_HOUR, EVENING_HOUR) use "<prefix><id>.jpg" and all others
	    // use "<prefix><id>n.jpg"; for room 3 at an evening hour the file is the prefix plus
	    // "3n.jpg".
	    String imageUrl = (hour >= MyApp.getConstants().MORNING_HOUR && hour < MyApp.getConstants().EVENING_HOUR) ? dayUrl : MyApp.getConstants().PRFX_ROOM_BCK + currentRoomId + "n.jpg";				
		super.setLocationImageWithUrl(imageUrl, new Callable<Void>() { 
	        public Void call() { 
	           return null;
	        }
	    });
		
		String roomItems = super.getItemsNamesFromItemListBySceneId(MyApp.getConstants().getRoomItemList(), currentRoomId);
		
		// An empty name list means the room holds nothing yet, so the no-items text is shown
		// instead.
		if (roomItems.length() > 0)
			lblHelp2.setText(String.format(getString(R.string.roomcontainsitems), getString(R.string.strRoom), roomItems));
		else
			lblHelp2.setText(String.format(getString(R.string.roomnoitems), getString(R.string.strRoom)));
	}

	public void drawLocationStoreSection()
	{   
       	// An item is offered only while the room id is below the id of the last entry in the room
       	// item list; past that, the item, its label and the coin are hidden.
       	if (currentRoomId < MyApp.getConstants().getRoomItemList()[MyApp.getConstants().getRoomItemList().length - 1].getId())
    	{
        	final int nextId = currentRoomId + 1;
        	final Utils utils = new Utils();
        	// The list index of the item for sale comes from custLog(nextId, 2), the same index
        	// purchaseItem uses.
        	int itemIndex = utils.custLog(nextId, 2);
    		final Item item = MyApp.getConstants().getRoomItemList()[itemIndex];
    		String itemInfo = item.getName() + "\n" + getString(R.string.price) + ": " + item.getPrice();
    		lblItem.setText(itemInfo);
    		Drawable draw = ContextCompat.getDrawable(MyApp.getContext(), item.getResId());
    		imgViewItem.setImageDrawable(draw);
    		imgViewItem.setContentDescription(itemInfo);
    		
    		Animation animScaleItem = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale_img_item);  
    	    imgViewItem.startAnimation(animScaleItem);  
    	    
			// A ready egg takes priority over an affordable item for the pointing hand. The work
			// is posted so the view's position and size are read after layout, and the hand is
			// centred horizontally one view-height above the view's top.
			if (imgViewEgg.getVisibility() == View.VISIBLE && super.isEggReadyForCrackOrHatch())
			{
				imgViewEgg.post(new Runnable() {
			        public void run() {
			        	int caseX = utils.getRelativeLeft(imgViewEgg) + imgViewEgg.getWidth() / 2;
						int caseY = utils.getRelativeTop(imgViewEgg) - imgViewEgg.getHeight();
						showHand(currentGirl, caseX, caseY);
			        }
			    });
		    }
    		else if (currentScore >= item.getPrice())
    		{
          	    imgViewItem.post(new Runnable() {
    	            public void run() {
    	            	int caseX = utils.getRelativeLeft(imgViewItem) + imgViewItem.getWidth() / 2;
    					int caseY = utils.getRelativeTop(imgViewItem) - imgViewItem.getHeight();
    					showHand(currentGirl, caseX, caseY);
    	            }
    	        });
    		}
    		
    		// The coin is shown only while an item is on sale.
    		super.setCoinVisibility(View.VISIBLE);
    	}
    	else
    	{
    		lblItem.setVisibility(View.GONE);
    		imgViewItem.setVisibility(View.GONE);

    		super.setCoinVisibility(View.GONE);
    	}
	}
	 	
	/**
	 * Unlike the store section, this checks the index against the array length. Example: with room
	 * 1, a score of 150 and a price of 100, diff is 50, so SCORE becomes "50" and ROOM_ID becomes
	 * 1 plus the item id; XP is not written.
	 */
	private void purchaseItem()
	{
		loadFreshPrefs();
		 
		int nextId = currentRoomId + 1;
		
		int itemIndex = new Utils().custLog(nextId, 2);
		
		if (itemIndex < MyApp.getConstants().getRoomItemList().length)
		{
			Item item = MyApp.getConstants().getRoomItemList()[itemIndex];
			int diff = currentScore - item.getPrice(); 
			int newRoomId = currentRoomId + item.getId();
			 
			if (diff >= 0)
			{							
				SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		        SharedPreferences.Editor editor = settings.edit();
					
		        editor.putString("ROOM_ID", Integer.toString(newRoomId));
		        // A remainder of 0 is written as "0", which the loaders read back as 0.
		        editor.putString("SCORE", Integer.toString(diff));
				editor.apply();	
				
				// The flowers achievement tracks only indices 0 to 8, while the CD player
				// achievement tracks every index; steps are set to index plus one, so index 3
				// gives 4.
				if (itemIndex < 9)
					super.achievementSetSteps(getString(R.string.achievement_flowers_bedroom), itemIndex + 1);
				
				super.achievementSetSteps(getString(R.string.achievement_cd_player_bedroom), itemIndex + 1);
					
				backupDataAsync();
				
				playSoundsAsync(R.raw.generic_success);
					
				Toast.makeText(this, item.getName() + " " + getString(R.string.purchasedSuccessfully), Toast.LENGTH_SHORT).show();
				
				super.showParticlesView(R.drawable.star, ParticleDirection.Disperse, 100, 100);			
				// Reloading rereads the saved values and redraws the new room background and the
				// next item for sale.
				loadUser();
			}
			else 
			{
				// When the score is too low, nothing is saved: the player gets a failure sound, a
				// shake of the item and the not-enough feedback.
				playSoundsAsync(R.raw.generic_failure);

        		Animation animShake = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);  
        		imgViewItem.startAnimation(animShake);
        		
             	super.showNEPFeedback(item.getName());
			}
		}
	}
}
