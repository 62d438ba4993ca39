/*
 * Runs the family-room screen on top of GenericLocation: it shows the room background for the
 * stored FAMILYROOM_ID, names the items already in the room and offers the next item for sale.
 * onCreate wires the sale image for taps and D-pad keys, and each onResume calls loadUser.
 * loadUser reads the preferences, draws the egg, the room and the store section, and plays the
 * background sound. purchaseItem rereads the preferences, finds the next item's index with
 * custLog, subtracts its price and saves FAMILYROOM_ID and SCORE. It then updates achievements and
 * redraws through loadUser. Fields such as btnMenu, imgViewEgg, imgViewCoin, currentScore and
 * currentXp are not declared in this class.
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

public class Familyroom extends GenericLocation {
	private TextView lblStatus;
	private TextView lblHelp2;

	private ImageView imgViewItem;
	private TextView lblItem;

	/**
	 * Grows by each bought item's id, as computed in purchaseItem; it picks both the background
	 * image and the next item offered.
	 */
	private int currentFamilyroomId = 0;

	Girl currentGirl;

	private View.OnClickListener ImgViewItemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			purchaseItem();
		}
	};

	/**
	 * Center buys, Up goes to the menu button, Right to the coin, and Down to the egg if visible
	 * or else to the coin; other keys and key-up events return false, so default handling applies.
	 */
	private View.OnKeyListener ImgViewItemKeyListener = new View.OnKeyListener() {  
		public boolean onKey(View v, int keyCode, KeyEvent event) {  

			if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {  
				if (event.getAction()==KeyEvent.ACTION_DOWN) {  
					purchaseItem();
					return true;
				} 
			} else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
				if (event.getAction()==KeyEvent.ACTION_DOWN) {
					btnMenu.requestFocus();
					return true;
				} 
			} else if ((keyCode ==  KeyEvent.KEYCODE_DPAD_RIGHT)) {  
				if (event.getAction()==KeyEvent.ACTION_DOWN) {  
					imgViewCoin.requestFocus();
					return true;
				} 
			} else if ((keyCode ==  KeyEvent.KEYCODE_DPAD_DOWN)) {
				if (event.getAction()== KeyEvent.ACTION_DOWN) {  
					if (imgViewEgg.getVisibility() == View.VISIBLE) { 
						imgViewEgg.requestFocus();
					} else {
						imgViewCoin.requestFocus();
					}
					return true;
				} 
			}  

			return false;  
		}  
	};  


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

		lblHelp1.setText(String.format(getString(R.string.roomblurb), getString(R.string.strFamilyroom)));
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

		// 33 is the location id passed for this room.
		currentLocation = super.getLocationById(33);

		SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		if (!settings.contains("GIRL_ID")) {
			lblStatus.setText(getString(R.string.nogirl));

			// With no girl saved, background 0 is shown with a callback that does nothing.
			super.setLocationImageWithUrl(MyApp.getConstants().PRFX_FAMILYROOM_BCK + "0.jpg", new Callable<Void>() {
				public Void call(){ return null; }
			});

			Toast.makeText(this, getString(R.string.nogirl), Toast.LENGTH_SHORT).show();
		} else {
			String strGirlId = settings.getString("GIRL_ID","0");
			String strScore = settings.getString("SCORE","0");
			String strXp = settings.getString("XP","0");
			String strFamilyroomId = settings.getString("FAMILYROOM_ID","0");

			if (!strGirlId.equals("0")) {
				currentGirl = super.getGirlById(Integer.parseInt(strGirlId));

				currentScore = 0;
				if (!strScore.equals("0"))
					currentScore = Integer.parseInt(strScore);
				// XP defaults to the score when missing or "0", e.g. SCORE "50" with no XP gives
				// currentXp 50.
				currentXp = currentScore;
				if (!strXp.equals("0"))
					currentXp = Integer.parseInt(strXp);

				lblStatus.setText(String.format(getString(R.string.currentscorexpoints), currentScore));

				// No "0" check is needed here, because "0" parses to 0, the room with nothing
				// bought.
				currentFamilyroomId = Integer.parseInt(strFamilyroomId);

				// The egg is drawn first, since drawLocationStoreSection reads imgViewEgg's
				// visibility to decide where the hand points.
				super.drawEgg();

				drawLocationSection();
				drawLocationStoreSection();

				playSoundsAsync(R.raw.bckg_familyroom); 

				btnMenu.requestFocus();
			}
		}
	}

	/**
	 * Same parsing as loadUser without any drawing, so purchaseItem prices from the latest saved
	 * score and room id.
	 */
	private void loadFreshPrefs(){
		SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);

		String strGirlId = settings.getString("GIRL_ID","0");
		String strScore = settings.getString("SCORE","0");
		String strXp = settings.getString("XP","0");
		String strFamilyroomId = settings.getString("FAMILYROOM_ID","0");

		if (!strGirlId.equals("0")) {
			currentGirl = super.getGirlById(Integer.parseInt(strGirlId));

			currentScore = 0;
			if (!strScore.equals("0"))
				currentScore = Integer.parseInt(strScore);
			currentXp = currentScore;
			if (!strXp.equals("0"))
				currentXp = Integer.parseInt(strXp);

			currentFamilyroomId = Integer.parseInt(strFamilyroomId);
		}
	}

	/**
	 * Moves focus down from the menu button to the sale item if shown, else to the egg; if neither
	 * is visible, focus stays.
	 */
	@Override	
	public void OnBtnMenuDpadDown(){
		if (imgViewItem.getVisibility() == View.VISIBLE)
			imgViewItem.requestFocus();
		else if (imgViewEgg.getVisibility() == View.VISIBLE)
			imgViewEgg.requestFocus();	
	}

	public void drawLocationSection() {
		final Calendar rightNow = Calendar.getInstance();

		int currentHour = rightNow.get(Calendar.HOUR_OF_DAY);
		String suffix = "";

		String locationImageUrl = MyApp.getConstants().PRFX_FAMILYROOM_BCK + currentFamilyroomId + ".jpg";

		// Outside the daytime hours the night image is used, e.g. room id 3 gives the prefix plus
		// "3n.jpg".
		if (currentHour < MyApp.getConstants().MORNING_HOUR || currentHour >= MyApp.getConstants().EVENING_HOUR) {
			suffix = "n";
			locationImageUrl = MyApp.getConstants().PRFX_FAMILYROOM_BCK + currentFamilyroomId + suffix + ".jpg";
		}

		super.setLocationImageWithUrl(locationImageUrl, new Callable<Void>() {
			public Void call(){ return null; }
		});

		String itemsList = super.getItemsNamesFromItemListBySceneId(MyApp.getConstants().getFamilyroomItemList(), currentFamilyroomId);

		// An empty item list switches to the "no items" text.
		if (itemsList.length() > 0)
			lblHelp2.setText(String.format(getString(R.string.roomcontainsitems), getString(R.string.strFamilyroom), itemsList));
		else
			lblHelp2.setText(String.format(getString(R.string.roomnoitems), getString(R.string.strFamilyroom)));
	}

	public void drawLocationStoreSection() {
		// The store shows only while the room id is below the id of the last item in the list.
		if (currentFamilyroomId < MyApp.getConstants().getFamilyroomItemList()[MyApp.getConstants().getFamilyroomItemList().length-1].getId()) {
			int nextItemId = currentFamilyroomId + 1;
			final Utils utils = new Utils();
			int nextCustIndex = utils.custLog(nextItemId, 2);

			final Item nextItem = MyApp.getConstants().getFamilyroomItemList()[nextCustIndex];

			String strItem = nextItem.getName() + "\n" + getString(R.string.price) + ": " + nextItem.getPrice();

			lblItem.setText(strItem);
			
			Drawable d = ContextCompat.getDrawable(MyApp.getContext(), nextItem.getResId());
			
			imgViewItem.setImageDrawable(d);

			imgViewItem.setContentDescription(strItem); 

			// Animate
			Animation scale =  AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale_img_item);
			imgViewItem.startAnimation(scale);

			// Show hand
			if (imgViewEgg.getVisibility() == View.VISIBLE && super.isEggReadyForCrackOrHatch()) { 
				// Posted so the egg's position and size are read after layout; a ready egg takes
				// priority, and otherwise the hand goes over the item only when the score covers
				// its price.
				imgViewEgg.post(new Runnable() { 
					public void run() { 
						// x is the view's horizontal center and y is one view height above its
						// top.
						int x = utils.getRelativeLeft(imgViewEgg) +  imgViewEgg.getWidth()/2;
						int y = utils.getRelativeTop(imgViewEgg) - imgViewEgg.getHeight();

						showHand(currentGirl, x, y);
					} 
				});
			} else if(currentScore >= nextItem.getPrice()) { //Show hand only if enough points 
				imgViewItem.post(new Runnable() { 
					public void run() { 
						int x = utils.getRelativeLeft(imgViewItem) +  imgViewItem.getWidth()/2;
						int y = utils.getRelativeTop(imgViewItem) - imgViewItem.getHeight();

						showHand(currentGirl, x, y);
					} 
				});
			}

			super.setCoinVisibility(View.VISIBLE);
		} else {
			// With nothing left to buy, the label, the item image and the coin are hidden.
			lblItem.setVisibility(View.GONE);
			imgViewItem.setVisibility(View.GONE);
			super.setCoinVisibility(View.GONE);
		}
	}


	private void purchaseItem(){
		// First load fresh prefs
		loadFreshPrefs();

		int nextItemId = currentFamilyroomId + 1;
		int nextCustIndex = new Utils().custLog(nextItemId, 2);

		// Guards the array access; with an out-of-range index, nothing happens.
		if(nextCustIndex < MyApp.getConstants().getFamilyroomItemList().length) {
			Item objFamilyroomItem = MyApp.getConstants().getFamilyroomItemList()[nextCustIndex];
			final int nextPrice = objFamilyroomItem.getPrice();
			// With FAMILYROOM_ID 3 and an item id of 4, the new value is 7.
			int newFamilyroomId = currentFamilyroomId + objFamilyroomItem.getId();
			int newScore = currentScore - nextPrice;

			// The score may reach exactly 0, and a stored "0" is read back as 0.
			if (newScore >= 0) {
				// Save to prefs
				SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("FAMILYROOM_ID", Integer.toString(newFamilyroomId));
				editor.putString("SCORE", Integer.toString(newScore));

				editor.apply();

				// The TV-stand achievement gets steps only for indices 0 to 8, while the dog
				// achievement gets steps for every purchase; both receive the index plus one.
				if(nextCustIndex<9){
					super.achievementSetSteps(getString(R.string.achievement_tv_stand_family_room), nextCustIndex + 1);
				} 

				super.achievementSetSteps(getString(R.string.achievement_dog_family_room), nextCustIndex + 1);				

				backupDataAsync();

				playSoundsAsync(R.raw.generic_success);
				Toast.makeText(this, objFamilyroomItem.getName() + " " + getString(R.string.purchasedSuccessfully), Toast.LENGTH_SHORT).show();

				super.showParticlesView(R.drawable.star, ParticleDirection.Disperse, 100, 100);

				// Redraws the room and store from the new preferences, and restarts the background
				// sound.
				loadUser();
			} else { //Not enough points feedback
				// Too few points: a failure sound, a shake of the item, and the feedback method
				// named with the item.
				playSoundsAsync(R.raw.generic_failure);

				Animation shake =  AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
				imgViewItem.startAnimation(shake);

				super.showNEPFeedback(objFamilyroomItem.getName());
			}
		}
	}
}
