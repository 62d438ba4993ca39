package com.ralsavo.android.littlegirlmagic;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * {@link BackupAgentHelper} for the preferences
 */
public class PrefsBackupAgent extends BackupAgentHelper {
	// A key to uniquely identify the set of backup data
	static final String PREFS_BACKUP_KEY = "LGM_DATA_BACKUP";
	
	/**
	 * Must match the preferences file name the app writes ("LGM_DATA"), or nothing from it is
	 * backed up.
	 */
	static final String PREFS = "LGM_DATA";

	// Allocate a helper and add it to the backup agent
	public void onCreate() {
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS);
		addHelper(PREFS_BACKUP_KEY, helper);
	}
}
