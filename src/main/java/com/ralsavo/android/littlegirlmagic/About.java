/*
 * Activity that shows the app's version, opens the shared options menu, sends the user to a
 * feedback page in a browser and opens the app's store listing. Each action is started from a
 * click listener set up in onCreate. Failures to launch an outside activity are logged and
 * otherwise ignored. The options menu is inflated in a TV or non-TV variant, and each item starts
 * another activity of this package by class name. The menu is invalidated whenever it closes.
 */
package com.ralsavo.android.littlegirlmagic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * About - provides information about application and vendor 
 */
public class About extends Activity {

	private TextView lblVersion;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this call comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.about);        
        lblVersion = findViewById(R.id.lblVersion);
        
        Button btnMenu = findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(ButtonMenuClickListener);
		btnMenu.setFocusable(true);
		// The menu button takes initial focus so that D-pad or remote navigation has a starting
		// point.
		btnMenu.requestFocus();
        
        Button btnFeedback = findViewById(R.id.btnFeedback);
        btnFeedback.setOnClickListener(ButtonFeedbackClickListener);
        btnFeedback.setFocusable(true);
        // The feedback button is removed from the layout on TV, where opening a browser page is
        // not offered.
        if(MyApp.isTV()) {
        	btnFeedback.setVisibility(View.GONE);
        }
        Button btnCheckMarketApp = findViewById(R.id.btnCheckMarketApp);
        btnCheckMarketApp.setOnClickListener(ButtonCheckMarketAppClickListener);
        btnCheckMarketApp.setFocusable(true);
        loadData();
    }
    
	@Override
	public void openOptionsMenu() {
		// On screens whose size bits exceed LARGE, the screen layout is reported as LARGE only
		// while the platform opens the menu. The whole screenLayout value, not just its size bits,
		// is replaced during the call. It is restored right after, so later reads of the
		// configuration see the real layout.
		Configuration config = getResources().getConfiguration();
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}    
    
    /**
     * Fills the version label from R.string.version formatted with the installed versionName. If
     * the package lookup fails, the label is set to an empty string.
     */
    private void loadData() {
    	String strVersion = ""; 
    	try { 
    		String pkg = getPackageName();
    		PackageInfo pInfo = getPackageManager().getPackageInfo(pkg, 0);
    		strVersion = String.format(getString(R.string.version), pInfo.versionName);    		
    	} catch (PackageManager.NameNotFoundException nnfe) {
    		Log.e("About", "Exception in loadData", nnfe);
    	}
    	
    	lblVersion.setText(strVersion);
    }
    
    private View.OnClickListener ButtonMenuClickListener = new View.OnClickListener()
    {
    	public void onClick(View v)
    	{
    		openOptionsMenu();
    	}
    };
    

    private View.OnClickListener ButtonCheckMarketAppClickListener = new View.OnClickListener()
    {
    	public void onClick(View v)
    	{
    		checkMarketApp();    		
    	}
    };
    
    private View.OnClickListener ButtonFeedbackClickListener = new View.OnClickListener()
    {
    	public void onClick(View v)
    	{
    		try {
    			// Catching Exception also covers the case where no app can handle the VIEW intent,
    			// so a missing browser does not crash the screen.
    			Uri uriUrl = Uri.parse("https://feedback.example/");
    			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
    			startActivity(launchBrowser);
    		} catch (Exception ex) {
    			Log.e("About", "Exception in ButtonFeedbackClickListener:onClick", ex);
    		}
    	}
    };
    
    
    /**
     * Opens the store details page for this app's own package through a market-scheme URI. If
     * nothing handles that scheme, the exception is logged and the screen stays as it was.
     */
    private void checkMarketApp() {
    	try {
    		String strPkg = getPackageName(); 
    		Uri u = Uri.parse("market://details?id=" + strPkg);
    		Intent i = new Intent(Intent.ACTION_VIEW, u);
    		startActivity(i);
    	} catch (Exception e) {
    		Log.e("About", "Exception in checkMarket", e);
    	}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    // Returning true makes the inflated menu visible. TV devices get their own menu resource,
	    // so an item handled below only appears if it is in that variant.
	    if(!MyApp.isTV()) {
	    	inflater.inflate(R.menu.full, menu);
	    } else {
	    	inflater.inflate(R.menu.full_tv, menu);
	    }	    
	    return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		// Forces onCreateOptionsMenu to run again the next time the menu opens.
		invalidateOptionsMenu();
	}

	/**
	 * Matches the item id against known ids and starts the matching activity by package-qualified
	 * class name, returning true. Home adds NEW_TASK and CLEAR_TOP so that activities above an
	 * existing Main are finished. The match-3 and solitaire entries take their class names from
	 * the constants object rather than from the package name. Ids with no match fall through to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String packageName = getPackageName();	
		Intent intent = new Intent();
        int id = item.getItemId();
        if(id == android.R.id.home) {
        	intent.setClassName(packageName, packageName + ".Main");
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(intent);
        	return true;
        } else if (id == R.id.main) {
    		intent.setClassName(packageName, packageName + ".Main");
    		startActivity(intent);
    		return true;
    	} else if (id == R.id.careactions) {
    		intent.setClassName(packageName, packageName + ".CareActions");
    		startActivity(intent);
    		return true;
    	} else if (id == R.id.room) {
    		intent.setClassName(packageName, packageName + ".Room");
    		startActivity(intent);
    		return true;
    	} else if (id == R.id.kitchen) {
    		intent.setClassName(packageName, packageName + ".Kitchen");
    		startActivity(intent);
    		return true;
    	} else if (id == R.id.bath) { 
    		intent.setClassName(packageName, packageName + ".Bath");
    		startActivity(intent);
    		return true;
        } else if (id == R.id.match3) {
    		intent.setClassName(packageName, MyApp.getConstants().EGG_MATCH_ACTIVITY_NAME);
    		startActivity(intent);
    		return true;
        } else if (id == R.id.solitaire) {	
        	intent.setClassName(packageName, MyApp.getConstants().FREE_CELL_ACTIVITY_NAME);        	
    		startActivity(intent);
    		return true;
    	} else if (id == R.id.familyroom) {
    		intent.setClassName(packageName, packageName + ".Familyroom");
    		startActivity(intent);
    		return true;
    	} else if (id == R.id.backyard) {
    		intent.setClassName(packageName, packageName + ".Backyard");
    		startActivity(intent);
    		return true;
    	} else if (id == R.id.clothes) {
    		intent.setClassName(packageName, packageName + ".Clothes");
    		startActivity(intent);
    		return true;
    	} else if (id == R.id.hairdo) {
    		intent.setClassName(packageName, packageName + ".Hairdo");
    		startActivity(intent);
    		return true;	    		
        } else if (id == R.id.trophylist) {
        	intent.setClassName(packageName, packageName + ".TrophyList");
    		startActivity(intent);
    		return true;
        } else if (id == R.id.toys) {
    		intent.setClassName(packageName, packageName + ".Toys");
    		startActivity(intent);
    		return true;
        } else if (id == R.id.toycloset) {
    		intent.setClassName(packageName, packageName + ".ToyCloset");
    		startActivity(intent);
    		return true;
    	} else if (id == R.id.account) {
    		intent.setClassName(packageName, packageName + ".Settings");
    		startActivity(intent);
    		return true;
    	} else if (id == R.id.about) {
    		intent.setClassName(packageName, packageName + ".About");
    		startActivity(intent);
    		return true;
    	}
    	
        return super.onOptionsItemSelected(item);
	}
	
}//class
