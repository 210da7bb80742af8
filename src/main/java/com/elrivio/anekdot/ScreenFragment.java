/*
 * Shows one screen: a status line formatted from the "status" argument that MainActivity sets,
 * followed by a joke picked from the anekdots string array. The view is inflated with the theme
 * chosen in Prefs. onPause restores the normal action bar that MainActivity replaced when opening
 * this fragment.
 */
package com.elrivio.anekdot;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrivio.anekdot.db.DataBaseManager;
import com.elrivio.anekdot.util.L;

import java.util.Random;

public class ScreenFragment extends Fragment{



    public ScreenFragment(){}

    @Override
    public View onCreateView(LayoutInflater lInflater, ViewGroup container, Bundle savedInstanceState) {

        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Анекдот");

        //get arguments
        String s = getArguments().getString("status");

        int theme = Prefs.getCurrentTheme(getActivity())== 0 ? R.style.AppThemeDark: R.style.AppThemeLight;
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), theme);
        LayoutInflater localInflater = lInflater.cloneInContext(contextThemeWrapper);

        View rootView = localInflater.inflate(R.layout.screen_fragment, container, false);

        TextView textView = (TextView) rootView.findViewById(R.id.screen_status);

        // The raw argument is formatted by DataBaseManager.getDateTimeString before display.
        String status = DataBaseManager.getDateTimeString(s);

        textView.setText(status + getFreshAnekdot());

        return rootView;
    }


    private String getFreshAnekdot()
    {
        String[] anekdots = getResources().getStringArray(R.array.anekdots);
        // Seeded with the current time, so each view creation makes a fresh pick; an empty array
        // would make nextInt throw.
        Random r = new Random(System.currentTimeMillis());
        int index = r.nextInt(anekdots.length);
        L.e("index: "+index);

        // The index is shifted by the theme value and wrapped: with 10 entries, a draw of 9 and
        // theme 1 give index 0.
        index = (index + Prefs.getCurrentTheme(getActivity())) % anekdots.length;

        L.e("index 2: " + index);

        return "\nАнекдот № "+ index +" из " + anekdots.length + " \n"+ anekdots[index] ;
    }

    @Override
    public void onPause() {
        // MainActivity switched the bar to its custom back view when opening this fragment, and
        // this puts the normal bar back as the fragment leaves.
        super.onPause();

        //update actionBar button
        ((MainActivity) getActivity()).enableActionBarBtn(true,null);
    }










}
