/*
 * Shows the hairdo choices for the current girl in a list topped by a header with her score and a
 * menu button, and saves the picked hairdo to shared preferences. onResume calls loadUser, which
 * reads GIRL_ID, SCORE and HAIRDO_ID, picks one of three hairdo lists by the girl's id, and sets
 * the adapter and listeners; without a girl, the header shows a message and the list gets no
 * adapter. A row click goes to changeHairdo, which stores the new id, starts a backup and a sound
 * on separate threads, and returns to the Main screen after one second. A banner ad is added on
 * non-TV devices unless the IAP_USER preference is "1", and it is paused, resumed and destroyed
 * with the activity.
 */
package com.ralsavo.android.littlegirlmagic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebViewDatabase;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralsavo.android.littlegirlmagic.entities.Option;

public class Hairdo extends Activity implements MediaPlayer.OnCompletionListener {

	private Button btnMenu;
	private TextView lblStatus;
	private ListView lvHairdos;
	String currentGirlName = "";
	int currentScore = 0;
	int currentGirlId = 0;
	int currentHairdoId = 1;
	/**
	 * Player of the latest sound, set on a worker thread by playSounds and released on pause, stop
	 * and completion.
	 */
	MediaPlayer mp;
	private AdView admobAdView;
	private ViewGroup adViewContainer;

	private String TAG = "LGM - Hairdo";

	private View.OnClickListener ButtonMenuClickListener = new View.OnClickListener() {
	   public void onClick(View v) {
		   openOptionsMenu();
	   }
	};
	
	public void onCreate(Bundle savedInstanceState) {
		  // A window feature has to be requested before the content view is set, so this comes
		  // first.
		  requestWindowFeature(Window.FEATURE_OPTIONS_PANEL); 
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.hairdo);
		  lvHairdos = this.findViewById(R.id.lvHairdos);
		  final View header = getLayoutInflater().inflate(R.layout.header, lvHairdos, false);
		  lblStatus = header.findViewById(R.id.lblStatus);
		  btnMenu =  header.findViewById(R.id.btnMenu);
		  btnMenu.setOnClickListener(ButtonMenuClickListener);
		  btnMenu.setFocusable(true);
		  btnMenu.requestFocus();
		  // Added as a non-selectable header, so list positions count it: adapter item i sits at
		  // list position i+1.
		  lvHairdos.addHeaderView(header, null, false);
		  lvHairdos.setItemsCanFocus(true);
          MyApp.loadConstants();
          try {
	 		 if (!MyApp.isTV()){
				 // A purchase flag of "1" hides ads; a missing flag reads as "0", so ads show.
				 boolean showAds = !getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE).getString("IAP_USER", "0").equals("1");
				 if (showAds) {
					 admobAdView = new AdView(this);
					 admobAdView.setAdUnitId(MyApp.getConstants().ADMOB_AD_UNIT_ID);
					 admobAdView.setAdSize(AdSize.SMART_BANNER);
					 adViewContainer = findViewById(R.id.adView);
					 WebViewDatabase db = WebViewDatabase.getInstance(this);
					 if (db != null) {
						 try {
							 adViewContainer.addView(admobAdView);
							 AdRequest adRequest = new AdRequest.Builder().build();
							 admobAdView.loadAd(adRequest);
						 } catch (Exception e) {
							 Log.e(TAG, "##1" + e.getMessage());
						 }
					 }
				 }
			 }
          } catch (Exception e) {
        	  // Any failure while setting up the banner is logged, and the screen carries on
        	  // without it.
        	  Log.e(TAG, "*** " + e.getMessage());
          } 
	}

	@Override
	protected void onStop(){
	   if (mp != null) mp.release();
	   super.onStop();
	}
	
	protected void onPause() {
		try {
			if (mp != null) mp.release();
			if (admobAdView != null) admobAdView.pause();
		}catch (Exception ignored){
		}
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so a girl or score changed on another screen shows here.
		loadUser();
		
	    if (admobAdView != null) admobAdView.resume(); 
	}

	public void openOptionsMenu() {
	    Configuration config = getResources().getConfiguration();
	    // Sizes above large are reported as large only for the call to super.openOptionsMenu and
	    // then restored, so the framework opens the options panel as it would on a large screen.
	    if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
	         > Configuration.SCREENLAYOUT_SIZE_LARGE) {
	        int originalScreenLayout = config.screenLayout;
	        config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
	        super.openOptionsMenu();
	        config.screenLayout = originalScreenLayout;
	    } else {
	        super.openOptionsMenu();
	    }
	}

	
	private void loadUser() {	
		SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		if(!settings.contains("GIRL_ID")) {
		   lblStatus.setText(getString(R.string.nogirl));
		   Toast.makeText(Hairdo.this, getString(R.string.nogirl), Toast.LENGTH_SHORT).show();
		}else{
		  final String girlid = settings.getString("GIRL_ID", "0");
		  final String score = settings.getString("SCORE", "0");
		  final String hairdo = settings.getString("HAIRDO_ID", "1");
		  // A GIRL_ID of "0" leaves the header and list as they were.
		  if (girlid.equals("0")) return;
		  currentGirlId = Integer.parseInt(girlid);
		  // A score of "0" or a missing score shows as 0.
		  currentScore = 0;
		  if (!score.equals("0")) currentScore = Integer.parseInt(score);
		  currentHairdoId = Integer.parseInt(hairdo);
		  lblStatus.setText(String.format(getString(R.string.currentscorexpoints), currentScore));
		  
		  // Girl ids are grouped by tens. Id 23 gives 2 and the second list; id 7 or 45 gives 0 or
		  // 4 and falls to the first list.
		  int girlNumber = currentGirlId / 10;
		  OptionListAdapter hairdoAdapter = null; 
		  
		  switch(girlNumber){
		  case 1:
			  hairdoAdapter = new OptionListAdapter(MyApp.getConstants().getHairdoList1(), currentHairdoId);
			  break;
		  case 2: 
			  hairdoAdapter = new OptionListAdapter(MyApp.getConstants().getHairdoList2(), currentHairdoId);
			  break;
		  case 3:
			  hairdoAdapter = new OptionListAdapter(MyApp.getConstants().getHairdoList3(), currentHairdoId);
			  break;
	      default:
			  hairdoAdapter = new OptionListAdapter(MyApp.getConstants().getHairdoList1(), currentHairdoId);
		  }
			
		  lvHairdos.setAdapter(hairdoAdapter);
		  lvHairdos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        	// Position 0 is the header, so row 1 maps to hairdo index 0.
		        	if (position > 0) changeHairdo(position-1);
		        }
		  });
		    
		  lvHairdos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// A transparent selector hides the highlight while the header row is selected.
					if (position==0) lvHairdos.setSelector(R.color.transparent);
					else lvHairdos.setSelector(R.color.greentrans);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
		  });
		    
		  lvHairdos.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		  lvHairdos.setSelector(R.color.greentrans); 
		  lvHairdos.setDrawSelectorOnTop(true);

		}
		
	}
	
	private void playSounds(int soundResId){
   	  try{
		      SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			   String confSounds = settings.getString("CONF_SOUNDS", "ON");
			   // Sound plays unless CONF_SOUNDS is exactly "OFF"; a missing setting counts as
			   // "ON".
			   if (confSounds.equals("OFF")) return;
			   // MediaPlayer.create returns null when the sound can't be prepared; the next call
			   // then throws, and the catch below logs it.
			   mp = MediaPlayer.create(getBaseContext(), soundResId);
			   mp.setOnCompletionListener(Hairdo.this);
			   mp.start();		  
       }catch (Exception e){
    	   Log.e(TAG, "Exception playing sounds", e);
       }
	}

	/**
	 * Parses the same three preferences as loadUser without touching any view. A GIRL_ID of "0"
	 * keeps the current fields.
	 */
	private void loadFreshPrefs(){
		SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		final String girlid = settings.getString("GIRL_ID", "0");
		final String score = settings.getString("SCORE", "0");
		final String hairdo = settings.getString("HAIRDO_ID", "1");
		if (!girlid.equals("0")) {
			currentGirlId = Integer.parseInt(girlid);
			currentScore = 0;
			if (!score.equals("0")) currentScore = Integer.parseInt(score);
			currentHairdoId = Integer.parseInt(hairdo);
		}
	} 
	
	private void changeHairdo(int position){
		 this.loadFreshPrefs();
		 Option [] hairdos = MyApp.getConstants().getHairdoList1();
		 Option option = hairdos[position];
		 int selectedHairdoId = option.getId();
		 SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
	     SharedPreferences.Editor editor = settings.edit();
	     editor.putString("HAIRDO_ID", Integer.toString(selectedHairdoId));
	     // apply updates the in-memory preferences at once and writes to disk in the background.
	     editor.apply();
	     this.backupDataAsync();
	     this.playSoundsAsync(R.raw.generic_success2);
	     Toast.makeText(Hairdo.this, option.getName(), Toast.LENGTH_SHORT).show();
	     this.goToMain();
	}
	
	@Override
	public void onCompletion(MediaPlayer player) {
		// Frees the player as soon as playback ends.
		if (player != null){
		   player.reset();
		   player.release();
		}
	}
	
	private void backupDataAsync(){
		BackupInitializer backupInitializer = new BackupInitializer();
	    Thread backupThread = new Thread(backupInitializer);
	    backupThread.start();
	}
	
	private class BackupInitializer implements Runnable {
		  public void run(){
			  final Utils utils = new Utils();
			  // Runs off the UI thread, with the activity as context.
			  utils.backupData(Hairdo.this);
		  }
	}
	
	private void goToMain() {
		// Created on the UI thread from the click handler, so the delayed run comes back on the
		// main looper after the toast and sound have started.
		Handler handler = new Handler();
		handler.postDelayed(goToMainRunnable, 1000);
	}
	
	private Runnable goToMainRunnable = new Runnable() {
		public void run() {
			// Closes this screen, then starts Main by a class name built from the package.
			finish();
			Intent myIntent = new Intent();
			myIntent.setClassName(Hairdo.this.getPackageName(),Hairdo.this.getPackageName ()+".Main");
		    startActivity(myIntent);
	    }
	};
	

	
	private void playSoundsAsync(int soundResId){
		  SoundPlayer player = new SoundPlayer(soundResId);
		  Thread soundThread = new Thread(player);
		  soundThread.start();
	}


	/**
	 * Carries one sound resource id to playSounds on its own thread.
	 */
	private class SoundPlayer implements Runnable {
		 
		  private int playingResId;
		
		  public SoundPlayer(int playingResId){
			  this.playingResId = playingResId;
		  }

		  public void run(){
			  playSounds(this.playingResId);		  
		  }
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		   MenuInflater inflater = getMenuInflater();
		   if (!MyApp.isTV()) inflater.inflate(R.menu.full, menu);
		   else inflater.inflate(R.menu.full_tv, menu);
		   return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		// Marks the menu for rebuilding, so onCreateOptionsMenu runs again the next time it opens.
		invalidateOptionsMenu();
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
        final String packagename = this.getPackageName();
        Intent myIntent = new Intent();

        // Handle item selection
        switch (item.getItemId()) {
        case android.R.id.home:
     	   // app icon in action bar clicked; go home
     	   myIntent.setClassName(packagename, packagename+".Main");
     	   // CLEAR_TOP reuses a running Main and closes the activities above it, unlike the plain
     	   // starts in the other cases.
     	   myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
     	   this.startActivity(myIntent);
     	   return true;
        case R.id.main:
     	   myIntent.setClassName(packagename, packagename+".Main");
     	   this.startActivity(myIntent);
     	   return true;
        case R.id.careactions:
     	   myIntent.setClassName(packagename, packagename+".CareActions");
     	   this.startActivity(myIntent);
     	   return true;
        case R.id.room:
     	   myIntent.setClassName(packagename, packagename+".Room");
     	   this.startActivity(myIntent);
     	   return true;
        case R.id.kitchen:
     	   myIntent.setClassName(packagename, packagename+".Kitchen");
     	   this.startActivity(myIntent);
     	   return true;
        case R.id.bath:
      	   myIntent.setClassName(packagename, packagename+".Bath");
      	   this.startActivity(myIntent);
      	   return true;
        case R.id.match3:
        	// The game screens use full class names from the constants rather than the package
        	// plus a simple name.
        	myIntent.setClassName(packagename, MyApp.getConstants().EGG_MATCH_ACTIVITY_NAME);
        	this.startActivity(myIntent);
        	return true;
        case R.id.solitaire:
        	myIntent.setClassName(packagename, MyApp.getConstants().FREE_CELL_ACTIVITY_NAME);
        	this.startActivity(myIntent);
        	return true;
        case R.id.familyroom:
        	myIntent.setClassName(packagename, packagename+".Familyroom");
        	this.startActivity(myIntent);
        	return true;
        case R.id.backyard:
        	myIntent.setClassName(packagename, packagename+".Backyard");
        	this.startActivity(myIntent);
        	return true;
        case R.id.clothes:
        	myIntent.setClassName(packagename, packagename+".Clothes");
        	this.startActivity(myIntent);
            return true;
        case R.id.hairdo:
        	myIntent.setClassName(packagename, packagename+".Hairdo");
        	this.startActivity(myIntent);
            return true;
        case R.id.trophylist:
        	myIntent.setClassName(packagename, packagename+".TrophyList");
        	this.startActivity(myIntent);
            return true;
        case R.id.toys:
        	myIntent.setClassName(packagename, packagename+".Toys");
      	    this.startActivity(myIntent);
            return true;
        case R.id.toycloset:
        	myIntent.setClassName(packagename, packagename+".ToyCloset");
        	this.startActivity(myIntent);
        	return true;
        case R.id.account:
        	myIntent.setClassName(packagename, packagename+".Settings");
        	this.startActivity(myIntent);
            return true;
        case R.id.about:
        	myIntent.setClassName(packagename, packagename+".About");
        	this.startActivity(myIntent);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override 
	   protected void onDestroy() {
       if (admobAdView != null) admobAdView.destroy();
	   super.onDestroy();
       // Walks this screen's view tree after the ad is destroyed, letting go of drawables and
       // child views.
       unbindDrawables(findViewById(R.id.hairdoView));
	   System.gc();
	}
	
	private void unbindDrawables(View view) {
        try{
        	// Clearing the callback stops the background drawable from referring back to its view.
        	if (view.getBackground() != null) {
        		view.getBackground().setCallback(null);
        	}
        	if (view instanceof ViewGroup) {
        		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        			unbindDrawables(((ViewGroup) view).getChildAt(i));
        		}
        		// AdapterView does not support removeAllViews()
        		if (!(view instanceof AdapterView)) {
        			((ViewGroup) view).removeAllViews();
        		}
        	}
        } catch  (Exception e) {
    	   Log.e(TAG, "Exception in unbindDrawables", e);
        }
    }
	
}
