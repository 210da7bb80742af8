/*
 * Builds a settings screen whose view is inflated with the dark style when the stored theme is 0
 * and the light style otherwise. The timeout field shows the saved cleaning timeout in minutes as
 * its hint, and a row asks the hosting MainActivity to open the themes screen. When the fragment
 * pauses, the typed text is read as minutes, multiplied by MainActivity.ONE_MINUTE and stored, and
 * then the keyboard is hidden. The host is cast to MainActivity directly, so this fragment only
 * works inside that activity.
 */
package com.elrivio.anekdot;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SettingsFragment extends Fragment {
    private EditText cleanUpTimeout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is cloned into a themed wrapper so that the layout takes the chosen theme
        // whatever theme the activity itself has.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), Prefs.getCurrentTheme(getActivity()) == 0 ? R.style.AppThemeDark : R.style.AppThemeLight);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        View rootView = localInflater.inflate(R.layout.fragment_settings, container, false);

        cleanUpTimeout = (EditText) rootView.findViewById(R.id.clean_up_interval);
        // Hint shows the stored timeout in whole minutes, e.g. 300000 ms shows 5.
        cleanUpTimeout.setHint(Prefs.getDefaultCleaningTimeout(getActivity()) / MainActivity.ONE_MINUTE + " мин");

        rootView.findViewById(R.id.settings_open_themes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openThemes();
            }
        });
        ((MainActivity)getActivity()).getSupportActionBar().setTitle("Настройки");
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Empty or non-numeric text makes parseLong throw; the catch below then skips both the
            // save and hideKeyboard. Typing "7" stores 7 * ONE_MINUTE.
            long newTimeout = Long.parseLong(cleanUpTimeout.getText().toString());
            Prefs.setDefaultCleaningTimeout(getActivity(), newTimeout * MainActivity.ONE_MINUTE);
            hideKeyboard();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Acts only when the activity has a focused view, because the keyboard is dismissed through
     * that view's window token.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
