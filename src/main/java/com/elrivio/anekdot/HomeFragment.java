/*
 * Shows the list of stored screens and two clean-up status lines for the hosting MainActivity.
 * onCreateView takes the database manager from the activity and fills a ScreensAdapter from it. It
 * also restores the status lines from values the activity keeps while this fragment is replaced
 * and recreated. The activity's timer pushes minute updates into those lines, and after each
 * database wipe it calls refreshScreensAdapter. The open button stores a new screen, appends it to
 * the list and asks the activity to show it.
 */
package com.elrivio.anekdot;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivio.anekdot.adapter.ScreensAdapter;
import com.elrivio.anekdot.db.DataBaseManager;
import com.elrivio.anekdot.db.model.Screen;
import com.elrivio.anekdot.util.L;

import java.util.ArrayList;

public class HomeFragment extends Fragment
{
	ScreensAdapter adapter;

	DataBaseManager db ;

	/*
	 * to Update screens adapter after refresh
	 */
	public IOnScreensRemoved mCallBackRefreshScreens;

	// Optional callback of the container Activity
	public interface IOnScreensRemoved
	{
		public void onScreensRemoved();
	}

	private TextView nextCleanUpTextView;
	private TextView recentCleanUpTextView;

	/**
	 * Does nothing until onCreateView has bound the view, so a clean-up result that arrives before
	 * then is dropped instead of failing.
	 */
	public void setRecentCleanUpDateTime(String dateTime)
	{
		if (dateTime != null && recentCleanUpTextView != null)
		{
			recentCleanUpTextView.setText(getActivity().getString(R.string.recent_clean_up_status, dateTime));
		}
	}

	public void decrementNextCleanUpDateTime(long millisecondsLeft)
	{
		if (millisecondsLeft > 0)
		{
			// Integer division rounds down: 150000 ms left shows 2 minutes, and anything under
			// 60000 ms would show 0.
			long minutes = (millisecondsLeft/ MainActivity.ONE_MINUTE);
			L.e("minutes left: "+minutes );
			if (nextCleanUpTextView != null)
			{
				nextCleanUpTextView.setText(getActivity().getString(R.string.next_clean_up_decremented_message, ""+minutes));
			}
		}
	}

	public void setNextCleanUpDateTime(long cleaningTimeout)
	{
		// Called with the full timeout each time a timer starts; the default of 300000 ms shows 5.
		long minutes = (cleaningTimeout/ MainActivity.ONE_MINUTE);
		L.e("minutes left: "+minutes );
		if (nextCleanUpTextView != null)
		{
			nextCleanUpTextView.setText(getActivity().getString(R.string.next_clean_up_decremented_message, ""+minutes));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		 // Keep the callback only if the container activity implements it
        if (activity instanceof IOnScreensRemoved)
        {
        	// If the activity does not implement the interface, the field stays null.
        	mCallBackRefreshScreens = (IOnScreensRemoved) activity;
        }
	}

	@Override
	public View onCreateView(LayoutInflater lInflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Casts to MainActivity here and below, so this fragment only works inside that activity.
		db = ((MainActivity)getActivity()).getDatabaseManager();

		int theme = Prefs.getCurrentTheme(getActivity()) == 0 ? R.style.AppThemeDark : R.style.AppThemeLight;
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), theme);
		LayoutInflater localInflater = lInflater.cloneInContext(contextThemeWrapper);

		View v = localInflater.inflate(R.layout.fragment_main, container, false);

		ListView lv = (ListView) v.findViewById(R.id.main_screens_list);


		adapter = new ScreensAdapter(getActivity(), loadAvailableScreens());

		lv.setAdapter(adapter);

		((MainActivity)getActivity()).getSupportActionBar().setTitle("Главная");

		recentCleanUpTextView = (TextView) v.findViewById(R.id.tv_last_clean_up);
		nextCleanUpTextView = (TextView) v.findViewById(R.id.tv_next_clean_up);

		//restore prev state if necessary
		setRecentCleanUpDateTime(  ((MainActivity)getActivity()).getmLastRecentCleanUpDate() ); // set recent clean up  (completed timer)
		// A saved value under one minute, including the 0 held before any tick, is raised to one
		// minute, so the line shows at least 1.
		decrementNextCleanUpDateTime( ((MainActivity)getActivity()).getmLastMillsLeft() < MainActivity.ONE_MINUTE ? MainActivity.ONE_MINUTE : ((MainActivity)getActivity()).getmLastMillsLeft() );


		View.OnClickListener openScreen = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNewScreen();
			}
		};

		v.findViewById(R.id.main_open_screen_btn).setOnClickListener(openScreen);


		return v;
	}

	private void openNewScreen()
	{
		long timeStamp = System.currentTimeMillis();
		// The current time in milliseconds becomes the screen's text, and the id comes from the
		// database insert.
		Screen screen = new Screen(""+timeStamp);
		screen.setId(db.createScreen(screen));

		adapter.addItem(screen);

		((MainActivity)getActivity()).openScreenFragment(screen.getStatusText() );

	}


	private ArrayList<Screen> loadAvailableScreens()
	{
		return db.getAllScreens();
	}

	/**
	 * Replaces the list contents with a fresh read; MainActivity calls this on the UI thread after
	 * each database wipe.
	 */
	public void refreshScreensAdapter()
	{
		ArrayList<Screen> newScreens = loadAvailableScreens();
		adapter.swapItems(newScreens);
	}

}
