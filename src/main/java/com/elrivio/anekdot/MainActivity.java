/*
 * Hosts the app's fragments behind a navigation drawer and runs a repeating clean-up cycle on the
 * screens database. onTimerDone wipes all screens on a background thread and records the last
 * clean-up time. It then reloads the timeout from Prefs and, on the UI thread, refreshes the Home
 * list and drawer count. Unless the activity is paused, it then starts a fresh CleanUpTimer. When
 * that timer finishes it calls onTimerDone again, so the cycle repeats while the activity is
 * resumed. Fragments are found by tag to receive status updates, and the last clean-up date and
 * milliseconds left are kept here so a recreated HomeFragment can show them.
 */
package com.elrivio.anekdot;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivio.anekdot.adapter.NavDrawerListAdapter;
import com.elrivio.anekdot.db.DataBaseManager;
import com.elrivio.anekdot.model.NavDrawerItem;
import com.elrivio.anekdot.util.L;

import java.util.ArrayList;

public class MainActivity extends ActionBarActivity implements HomeFragment.IOnScreensRemoved
{

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	private ArrayList<NavDrawerItem> navDrawerItems;
	private String[] navMenuTitles;

	private CharSequence mDrawerTitle;
	private CharSequence mTitle;


	/**
	 * Length of each countdown; loadSettings reads it from Prefs before every timer start.
	 */
	private long mDefaultCleaningTimeout; //mills in future
	private CleanUpTimer cleaningTimer;
	/** Set between onPause and onResume, so a clean-up that ends then starts no timer. */
	private boolean mPaused;

	/**
	 * Kept in the activity, not in HomeFragment, so the status lines survive the fragment being
	 * replaced and created again.
	 */
	private String mLastRecentCleanUpDate;
	private long mLastMillsLeft;


	private DataBaseManager db ;

	private NavDrawerListAdapter adapter;

	public static final long ONE_SECOND =1000;
	public static final long ONE_MINUTE =60*ONE_SECOND;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		L.e("on create");

		setContentView(R.layout.activity_main);

		db = new DataBaseManager(getApplicationContext());

		//load saved prefs and clean up data bases
		loadSettings();
		// Runs a clean-up at launch; the timer is only started once that clean-up completes.
		onTimerDone(); // e.g. will create new timer and clear db

		mTitle = mDrawerTitle = getTitle();

		// load slide menu items - navigation items
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

		navDrawerItems = new ArrayList<NavDrawerItem>();

		// Home menu item to open active screens
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[0],true,""+db.getScreensCount()));

		// Settings menu item
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[1]));

		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

		// setting the nav drawer list adapter
		adapter = new NavDrawerListAdapter(getApplicationContext(),navDrawerItems);
		mDrawerList.setAdapter(adapter);

		enableActionBarBtn(true, null);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,R.string.app_name, R.string.app_name){
			@Override
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);
				// calling onPrepareOptionsMenu() to show action bar icons
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// The screen counter is read from the database again each time the drawer opens,
				// since screens may have been added or wiped in the meantime.
				getSupportActionBar().setTitle(mDrawerTitle);

				// calling onPrepareOptionsMenu() to hide action bar icons
				invalidateOptionsMenu();

				//refresh Home menu item - number of items in db
				navDrawerItems.get(0).setCount(""+db.getScreensCount());
				adapter.notifyDataSetChanged();

			}
		};


		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// With saved state, the FragmentManager restores the previous fragments itself, so only a
		// fresh start shows Home.
		if (savedInstanceState == null) {
			// on first time display view for first nav item
			displayView(0);
		}


	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Restores the standard action bar after leaving the themes or screen view, which had
		// switched it to the custom back button.
		enableActionBarBtn(true, null);
	}

	private void startTimer(MainActivity activity)
	{

		// Any running countdown is cancelled first so that only one timer drives the cycle.
		if (cleaningTimer != null)
		{
			cleaningTimer.cancel();
			cleaningTimer = null;
		}

		// Ticks every second; onTick records the remaining time and onFinish starts the next
		// clean-up.
		cleaningTimer = new CleanUpTimer(activity, mDefaultCleaningTimeout, ONE_SECOND);
		cleaningTimer.start();

		onTimerStart();

	}

	private void onTimerStart()
	{
		// Looks up Home by the tag displayView gives it; when another fragment is shown, nothing
		// is updated.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("home_fragment");

		if(fragment != null && fragment instanceof HomeFragment)
		{
			((HomeFragment)fragment).setNextCleanUpDateTime(mDefaultCleaningTimeout);
		}

	}


	private void loadSettings()
	{
		mDefaultCleaningTimeout = Prefs.getDefaultCleaningTimeout(this);

		L.e("Default timeout is loaded: "+mDefaultCleaningTimeout);

	}


	@Override
	public void onScreensRemoved() {

	}

	public String getmLastRecentCleanUpDate() {
		return mLastRecentCleanUpDate;
	}

	public void setmLastRecentCleanUpDate(String mLastRecentCleanUpDate) {
		this.mLastRecentCleanUpDate = mLastRecentCleanUpDate;
	}

	public long getmLastMillsLeft() {
		return mLastMillsLeft;
	}

	public void setmLastMillsLeft(long mLastMillsLeft) {
		this.mLastMillsLeft = mLastMillsLeft;
	}

	public void openThemes()
	{
		displayView(2);
	}



	/**
	 * The text reaches ScreenFragment as its "status" argument.
	 */
	public void openScreenFragment(String statusText)
	{
		displayView(3, statusText);
	}

	public void switchTheme(int currentTheme)
	{
	}

	/**
	 * Slide menu item click listener
	 * */
	private class SlideMenuClickListener implements ListView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// display view for selected nav drawer item
			displayView(position);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The drawer toggle is asked first, so the home icon opens and closes the drawer; the home
		// id only acts as back when the toggle does not take it.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (id) {
			case R.id.action_settings:
				return true;
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/* *
	 * Called when invalidateOptionsMenu() is triggered
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);

		L.e("onPrepareOptionsMenu : "+drawerOpen );

		// The settings item is hidden whether the drawer is open or not.
		menu.findItem(R.id.action_settings).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Diplaying fragment view for selected nav drawer list item
	 * */
	private void displayView(int position) {
		displayView(position, null);
	}


	/**
	 * Diplaying fragment view for selected nav drawer list item
	 * */
	private void displayView(int position, String status)  {
		// update the main content by replacing fragments

		Fragment fragment = null;
		String fragmentTag = "";

		// Positions 0 and 1 are the drawer rows; 2 and 3 are reached only through openThemes and
		// openScreenFragment.
		switch (position) {
			case 0:
				fragment = new HomeFragment();
				fragmentTag = "home_fragment";
				break;
			case 1:
				fragment = new SettingsFragment();
				fragmentTag = "settings_fragment";
				break;
			case 2:
				fragment = new ThemesFragment();
				fragmentTag = "themes_fragment";
				enableActionBarBtn(false,"Темы");
				break;
			case 3:
				fragment = new ScreenFragment();
				Bundle b = new Bundle();
				b.putString("status", status);
				fragmentTag = "screen_fragment";
				enableActionBarBtn(false,"Анекдот");
				fragment.setArguments(b);
				break;
			default:
				break;
		}

		if (fragment != null)
		{
			FragmentManager fragmentManager = getSupportFragmentManager();

			// Themes and screen views go on the back stack with a fade, so back returns to the
			// previous fragment; drawer views replace the content without history.
			if ((fragmentTag.equalsIgnoreCase("themes_fragment"))
  					|| (fragmentTag.equalsIgnoreCase("screen_fragment")))
			{
				 fragmentManager
						.beginTransaction()
						.setCustomAnimations(R.anim.abc_fade_in,
											 R.anim.abc_fade_out,
											 R.anim.abc_fade_in,
											 R.anim.abc_fade_out)
						.replace(R.id.frame_container, fragment,fragmentTag)
						.addToBackStack(null)
						.commit();
			}

			else
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment, fragmentTag).commit();

			// update selected item and title, then close the drawer
			if (position < 2)
			{
				// Only drawer rows update the selection and title, because navMenuTitles is
				// indexed by position.
				mDrawerList.setItemChecked(position, true);
				mDrawerList.setSelection(position);
				mDrawerLayout.closeDrawer(mDrawerList);
				setTitle(navMenuTitles[position]);
			}


		}
		else
		{
			// error in creating fragment
			Log.e("MainActivity", "Error in creating fragment");
		}
	}



	/**
	 * With state true, the normal title and up button show. With false, the title is replaced by a
	 * custom view built from back_button that shows the given title, and tapping that title or the
	 * back view pops the back stack.
	 */
	public void enableActionBarBtn(boolean state ,String title ) {

		getSupportActionBar().setDisplayHomeAsUpEnabled(state);
		getSupportActionBar().setHomeButtonEnabled(state);
		getSupportActionBar().setDisplayShowTitleEnabled(state);
		getSupportActionBar().setDisplayShowCustomEnabled(!state);

		if (!state)
		{
			final ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setIcon(R.drawable.ic_launcher);


			LayoutInflater inflator = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);


			View v = inflator.inflate(R.layout.back_button, null);
			TextView titleTV = ((TextView) v.findViewById(R.id.action_bar_title_custom));
			titleTV.setText(title);

			// define title as button
			View.OnClickListener popBackListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pops at once, then restores the standard bar in the same way
					// enableActionBarBtn(true) does, since onBackPressed is not involved on this
					// path.
					getSupportFragmentManager().popBackStackImmediate();
					actionBar.setDisplayHomeAsUpEnabled(true);
					actionBar.setDisplayShowTitleEnabled(true);
					actionBar.setDisplayShowCustomEnabled(false);
				}
			};

			titleTV.setOnClickListener(popBackListener);
			v.findViewById(R.id.back_action_bar).setOnClickListener(popBackListener);

			actionBar.setCustomView(v);

		}



	}


	@Override
	public void setTitle(CharSequence title) {
		// mTitle is kept so the drawer's close callback can put this title back.
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}


	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}



	@Override
	protected void onPause() {
		super.onPause();
		// The countdown is dropped while in the background; onResume starts a new cycle with a
		// clean-up instead of resuming the old timer.
		mPaused = true;

		if (cleaningTimer != null)
		{
			cleaningTimer.cancel();
			cleaningTimer = null;
			L.e("Timer is cancelled");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		mPaused = false;

		// A null timer means it was cancelled in onPause or has not been started yet, so a full
		// clean-up runs before a new countdown.
		if (cleaningTimer == null)
		{
			L.e("Timer is null, starting new one");
			onTimerDone();
		}

	}




	/**
	 * Counts down mDefaultCleaningTimeout in one-second steps on behalf of the enclosing activity.
	 */
	private class CleanUpTimer extends PausableCountDownTimer
	{
		private MainActivity activity;

		/**
		 * Ticks counted since the last minute update.
		 */
		private int seconds = 0;


		public CleanUpTimer ( MainActivity activity,	long millisInFuture, 	long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
			this.setActivity(activity);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			L.e("on tick : "+millisUntilFinished);

			seconds++; // represents amount od seconds in current tick

			// Saved on every tick so a recreated HomeFragment can restore the countdown.
			MainActivity.this.setmLastMillsLeft(millisUntilFinished);

			// Fires on every 59th tick, which with one-second ticks is roughly once a minute.
			if(seconds == 59) // one minute has left
			{
				seconds = 0;
				onUpdateOneMinIntervalTick(millisUntilFinished);
			}

		}

		@Override
		public void onFinish() {

			L.e("on tick : finished");

			// Starts the next clean-up, which in turn starts a new timer.
			getActivity().onTimerDone();

		}

		public void setActivity(MainActivity activity) {
			this.activity = activity;
		}

		public MainActivity getActivity() {
			return activity;
		}
	}

	public DataBaseManager getDatabaseManager()
	{
		return db;
	}

	/**
	 * to know when there is a minute left
	 * @param millisecondsLeft
	 */
    private void onUpdateOneMinIntervalTick(long millisecondsLeft)
    {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("home_fragment");

		if(fragment != null && fragment instanceof HomeFragment)
		{
			this.setmLastMillsLeft(millisecondsLeft);
			((HomeFragment)fragment).decrementNextCleanUpDateTime(millisecondsLeft);
		}
    }


	/**
	 * to clear database 
	 */
   private void onTimerDone()
   {
	   
	   // Database deletion runs off the UI thread, and every view change after it is posted back
	   // with runOnUiThread.
	   Thread cleanUpThread = new Thread(new Runnable() {
		@Override
		public void run() {
			 // clamp down db
			   db.deleteAllScreens();
			   // onCleanUpDone posts the list refresh and timer start, and only after that is the
			   // recent clean-up time read and shown.
			   onCleanUpDone();

			   onRecentCleanUpChanged();
		}

	   });
	   
	   cleanUpThread.start();
	     

   }
   
   private void onRecentCleanUpChanged()
   {
	   // The value from db.getDateTime is stored even when Home is not shown, so the fragment can
	   // restore it later.
	   final String dateTime = db.getDateTime();

		final Fragment fragment = getSupportFragmentManager().findFragmentByTag("home_fragment");

       setmLastRecentCleanUpDate(dateTime);

		if(fragment != null && fragment instanceof HomeFragment)
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((HomeFragment)fragment).setRecentCleanUpDateTime(dateTime);
				}
			});
		}
   }

	private void onCleanUpDone()
	{
		// refresh states
		loadSettings();

		// Settings were reloaded just before this, so a changed timeout applies to the next
		// countdown.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Fragment fragment = getSupportFragmentManager().findFragmentByTag("home_fragment");
 
				if(fragment != null && fragment instanceof HomeFragment)
				{
					((HomeFragment)fragment).refreshScreensAdapter();
				}


				navDrawerItems.get(0).setCount(""+db.getScreensCount());
				adapter.notifyDataSetChanged();

				// A clean-up that finishes while paused leaves cleaningTimer null, so onResume
				// triggers another one.
				if (!mPaused)
					startTimer(MainActivity.this);
			}
		});

	}

}
