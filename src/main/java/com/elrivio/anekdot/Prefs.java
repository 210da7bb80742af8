/*
 * Reads and writes the clean-up timeout and the theme choice in the app's default
 * SharedPreferences, caching that instance in a static field on first use.
 */
package com.elrivio.anekdot;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 
 * Complies with storing in SharedPreferences
 * 
 *
 */
public class Prefs {

	
    private static final String KEY_DEFAULT_CLEAN_TIMEOUT_MILLS = "KEY_DEFAULT_CLEAN_TIMEOUT_MILLS";

	private static final String KEY_CURRENT_THEME = "KEY_CURRENT_THEME";

	private static SharedPreferences prefs = null;

	

	private static void init(Context context)
	{
	    // Only the first context is used to obtain the preferences; later calls reuse the cached
	    // instance.
	    if(prefs == null)
			{
			    prefs = PreferenceManager.getDefaultSharedPreferences(context);
			}
	}



    public static long getDefaultCleaningTimeout(Context context)
    {
        init(context);

        // Without a saved value, the timeout is 5 minutes, 300000 ms.
        return prefs.getLong(KEY_DEFAULT_CLEAN_TIMEOUT_MILLS, 5*MainActivity.ONE_MINUTE);
    }


    public static void setDefaultCleaningTimeout(Context context, long newValue)
    {
        init(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_DEFAULT_CLEAN_TIMEOUT_MILLS, newValue);
        // apply writes to disk in the background, while the in-memory value is visible to the next
        // get at once.
        editor.apply();
    }

	public static int getCurrentTheme(Context context)
	{
		init(context);

		// The default is 0; HomeFragment and ScreenFragment map 0 to the dark theme and any other
		// value to the light one.
		return prefs.getInt(KEY_CURRENT_THEME, 0);
	}


	public static void setCurrentTheme(Context context, int newValue)
	{

		init(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_CURRENT_THEME, newValue);
		editor.apply();
	}


}
