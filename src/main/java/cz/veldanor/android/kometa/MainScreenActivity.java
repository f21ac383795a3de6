/*
 * Main menu screen built on BaseActivity. On a fresh start it sets up the action bar, places
 * MainScreenFragment, locks the screen to portrait and checks the "firstrun" preference. It then
 * either opens FirstRunActivity for a result or starts HourlyDownloadService. When first-run
 * returns, the fragment refreshes and the flag is cleared. After recreation it restores tabs and
 * the title from the saved bundle.
 */
package cz.veldanor.android.kometa;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.TabHost;

import com.crittercism.app.Crittercism;

import cz.veldanor.android.kometa.fragment.MainScreenFragment;
import cz.veldanor.android.kometa.service.HourlyDownloadService;

//MAIN MENU
public class MainScreenActivity extends BaseActivity {

	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int REQUEST_FIRST_TIME = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Crittercism.init(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
		
		// set layout
		setContentView(R.layout.menu_layout);

		FragmentManager fm = getSupportFragmentManager();
		// A null bundle means a first creation; otherwise the saved tab and title state is
		// restored instead.
		if(savedInstanceState == null) {
			// Set Titlebar stuff
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setDisplayUseLogoEnabled(true);
			getSupportActionBar().setIcon(R.drawable.ic_logo);

			if(fm != null) { 
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.fragment_content, new MainScreenFragment());
				ft.commit();
				// remember which fragment is shown
				selFragment = MainScreenFragment.class;
				Log.d("fragment", "commited");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// "firstrun" defaults to true when unset, so a fresh install goes to FirstRunActivity;
			// the download service is started only on the other branch.
			if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("firstrun", true)) {
				Intent intFirstTime = new Intent(this,FirstRunActivity.class);
				startActivityForResult(intFirstTime, REQUEST_FIRST_TIME);
			} else {
				startService(new Intent(this, HourlyDownloadService.class));
			}
		} else {
			// show savedstate when rotating devices
			initTabs(savedInstanceState);
			setTitle(savedInstanceState.getString("title"));
		}
		// log used fragment
		Log.d("fragment", selFragment.getSimpleName());
		
	}//onCreate

	@Override
	protected void onResume() {
		super.onResume();
		// -1 means no tab was recorded, so the tab host is left alone.
		if(tabId!= -1){
			TabHost thTabs = (TabHost)findViewById(android.R.id.tabhost);
			thTabs.setCurrentTab(tabId);
		} 
	}
	
	// show info when rotating device
	@Override 
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved title is read back in onCreate when the activity is recreated.
		outState.putString("title", getTitle().toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case REQUEST_FIRST_TIME:
			Log.d("done", "firstrun");
			// The firstrun flag is cleared only when the main fragment is shown; resultCode is not
			// checked.
			if(selFragment.equals(MainScreenFragment.class)) {
				MainScreenFragment f = (MainScreenFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_content);
				f.updateGUI();
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("firstrun", false).commit();
			}
			break;
		}
	}

}
