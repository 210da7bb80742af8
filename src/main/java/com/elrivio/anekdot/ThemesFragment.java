/*
 * Lets the user choose a dark or a light theme with two radio buttons, on a view inflated in the
 * theme that is currently stored. readSettings checks the button that matches the stored value
 * when the view is created and again on every resume. Apply stores 0 for dark or 1 for light,
 * re-enables the action bar button through the host MainActivity, pops this fragment and asks the
 * activity to switch to the stored theme. Cancel only re-enables the button and pops. onPause
 * re-enables the button too, so leaving this screen by any route restores it.
 */
package com.elrivio.anekdot;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

public class ThemesFragment extends Fragment {
    private Button applyButton, cancelButton;
    private RadioButton darkThemeButton, lightThemeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), Prefs.getCurrentTheme(getActivity()) == 0 ? R.style.AppThemeDark : R.style.AppThemeLight);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        View viewSettings = localInflater.inflate(R.layout.settings_themes, container, false);
        ((MainActivity)getActivity()).getSupportActionBar().setTitle("Темы");

        applyButton = (Button) viewSettings.findViewById(R.id.themes_apply);
        cancelButton = (Button) viewSettings.findViewById(R.id.themes_cancel);
        darkThemeButton = (RadioButton) viewSettings.findViewById(R.id.settings_theme_dark);
        lightThemeButton = (RadioButton) viewSettings.findViewById(R.id.settings_theme_light);

        readSettings();

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When neither button is checked, the stored theme is left as it was.
                if(darkThemeButton.isChecked()) {
                    Prefs.setCurrentTheme(getActivity(), 0);
                } else if(lightThemeButton.isChecked()) {
                    Prefs.setCurrentTheme(getActivity(), 1);
                }

                ((MainActivity)getActivity()).enableActionBarBtn(true, null);

                // The pop runs synchronously, so the back stack has already changed before
                // switchTheme is called.
                getFragmentManager().popBackStackImmediate();
                ((MainActivity) getActivity()).switchTheme(Prefs.getCurrentTheme(getActivity()));
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).enableActionBarBtn(true, null);

                getFragmentManager().popBackStackImmediate();
            }
        });

        return viewSettings;
    }

    /**
     * A stored value other than 0 or 1 matches neither case, and both buttons keep their current
     * state.
     */
    private void readSettings() {
        // 0 is the dark theme, 1 is the light theme
        switch(Prefs.getCurrentTheme(getActivity())) {
            case 0:
                darkThemeButton.setChecked(true);
                break;
            case 1:
                lightThemeButton.setChecked(true);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume the buttons are reset to the saved theme, so a choice that was never applied
        // is dropped.
        readSettings();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity)getActivity()).enableActionBarBtn(true, null);
    }
}
