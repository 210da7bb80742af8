/*
 * Drives MainActivity under Robolectric as a user would: starting it, tapping the action bar's
 * home button and drawer rows, clicking buttons in fragments found by tag, and pressing back. The
 * tests then check the bar, the drawer, the database and the values stored through Prefs. Most
 * helpers act and then idle the main looper, so each assertion sees the posted work done. The
 * clean-up countdown is moved on by advancing the looper's clock, and settle() also waits in real
 * time for the clean-up's worker thread. Each test first clears the Prefs cache, so values a test
 * stores before start() are the ones the activity reads.
 */
package com.elrivio.anekdot;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elrivio.anekdot.db.DataBaseManager;
import com.elrivio.anekdot.db.model.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** What the app does, driven through MainActivity as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so a test can pause and resume the activity later.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void forgetCachedPrefs() throws Exception {
        // Prefs keeps the SharedPreferences of an earlier test in a static field.
        Field prefs = Prefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        // Both the target and the value are null: the field is static, and clearing it drops the
        // instance an earlier test left behind.
        prefs.set(null, null);
    }

    private void start() throws InterruptedException {
        // setup() takes the activity through creation, start and resume, so the first clean-up has
        // been set off by the time settle() runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** Lets the clean-up's worker thread finish, then runs what it posted to the main looper. */
    private static void settle() throws InterruptedException {
        // Forty rounds of 25 ms give the worker about a second of real time, and each round runs
        // what it has posted so far; idle() runs due work without moving the looper's clock.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
    }

    private View view(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the failure message, naming which fragment was missing.
        assertNotNull(tag, fragment);
        return fragment.getView();
    }

    private String text(String tag, int id) {
        return ((TextView) view(tag).findViewById(id)).getText().toString();
    }

    /** Runs a second of the frames that move the drawer, as drawing the screen would. */
    private void slideDrawer() {
        View drawer = activity.findViewById(R.id.drawer_layout);
        // The looper's clock moves 20 ms per frame, 50 frames for one second, and computeScroll
        // then moves the drawer's scroller to that time; this also advances any countdown running
        // on the looper by one second.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private void pressBack() {
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
    }

    /** The action bar's home button, which opens or closes the drawer. */
    private void tapHomeButton() {
        // android.R.id.home is the id the framework gives the action bar's home button, so this is
        // the same call a tap on it produces.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        slideDrawer();
    }

    private void tapDrawerRow(int position) {
        ListView list = (ListView) activity.findViewById(R.id.list_slidermenu);
        // Passing the position as the id matches the adapter's getItemId; a null view is enough to
        // reach the list's item click listener.
        list.performItemClick(null, position, position);
        shadowOf(getMainLooper()).idle();
    }

    private TextView drawerRowText(int position, int id) {
        ListView list = (ListView) activity.findViewById(R.id.list_slidermenu);
        // A null convertView makes the adapter inflate a fresh row, so the text reflects the
        // drawer items as they are now, not a row already on screen.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private String drawerCounter() {
        // Row 0 is the home row, the one whose counter is shown; the settings row hides its
        // counter.
        return drawerRowText(0, R.id.drawer_item_counter).getText().toString();
    }

    private void click(String tag, int id) {
        view(tag).findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private ActionBar bar() {
        return activity.getSupportActionBar();
    }

    private boolean barShowsBackButton() {
        // The back button lives in the bar's custom view, so the bar shows it exactly when
        // DISPLAY_SHOW_CUSTOM is among its display options.
        return (bar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0;
    }

    @Test
    public void startShowsHomeAfterCleanUpWithDefaultTimeout() throws Exception {
        // A screen stored before the activity exists must be gone once start() returns, so a
        // clean-up runs at launch; with no stored timeout, the next one is 5 minutes away.
        new DataBaseManager(RuntimeEnvironment.getApplication()).createScreen(new Screen("1000"));
        start();

        assertEquals("Главная", bar().getTitle().toString());
        assertEquals(0, activity.getDatabaseManager().getScreensCount());
        assertTrue(text("home_fragment", R.id.tv_last_clean_up).startsWith("Последняя очистка: "));
        assertEquals("Следующая очистка через 5 мин", text("home_fragment", R.id.tv_next_clean_up));
    }

    @Test
    public void drawerCountsScreensAndSwitchesViews() throws Exception {
        start();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        View drawerList = activity.findViewById(R.id.list_slidermenu);
        assertEquals("Главная", drawerRowText(0, R.id.drawer_item_title).getText().toString());
        assertEquals("Настройки", drawerRowText(1, R.id.drawer_item_title).getText().toString());
        assertEquals(View.GONE, drawerRowText(1, R.id.drawer_item_counter).getVisibility());
        assertEquals("0", drawerCounter());

        // Stored straight into the database, so the counter's move from 0 to 1 shows the activity
        // refreshed the drawer item by the time the drawer opened.
        activity.getDatabaseManager().createScreen(new Screen("" + System.currentTimeMillis()));
        tapHomeButton();
        assertTrue(drawer.isDrawerOpen(drawerList));
        assertEquals("1", drawerCounter());

        tapDrawerRow(1);
        // The row tap starts the drawer closing, and these frames finish the motion before
        // isDrawerOpen is checked.
        slideDrawer();
        assertFalse(drawer.isDrawerOpen(drawerList));
        assertNotNull(view("settings_fragment"));
        assertEquals("Настройки", bar().getTitle().toString());

        RoboMenu menu = new RoboMenu(activity);
        // The menu is built and prepared as the framework would; with settings on screen, its
        // settings action is hidden.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_settings).isVisible());
    }

    @Test
    public void openButtonStoresAndShowsNewScreen() throws Exception {
        start();

        click("home_fragment", R.id.main_open_screen_btn);

        assertEquals(1, activity.getDatabaseManager().getScreensCount());
        // Only one screen exists, so the first in the list is the one just stored; its status is
        // the creation time in epoch milliseconds.
        String stored = activity.getDatabaseManager().getAllScreens().get(0).getStatusText();
        String shown = text("screen_fragment", R.id.screen_status);
        // The shown status begins with the stored time formatted as a date, then a newline and the
        // anekdot number.
        assertTrue(shown, shown.startsWith(DataBaseManager.getDateTimeString(stored) + "\nАнекдот № "));
        pressBack();
        // Back leads to home, whose list now holds the one new screen.
        assertEquals(1, ((ListView) view("home_fragment").findViewById(R.id.main_screens_list)).getAdapter().getCount());
    }

    @Test
    public void storedScreensAreListedAndReopen() throws Exception {
        start();
        DataBaseManager db = activity.getDatabaseManager();
        // One second and one day after the epoch; tapping the home row again brings home's list up
        // to date with both.
        db.createScreen(new Screen("1000"));
        db.createScreen(new Screen("86400000"));
        tapDrawerRow(0);

        ListView list = (ListView) view("home_fragment").findViewById(R.id.main_screens_list);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second screen stored, since screens are listed in the order stored.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(DataBaseManager.getDateTimeString("86400000"),
                ((TextView) row.findViewById(R.id.list_row_text)).getText().toString());

        // Clicking the row itself opens that screen, and its status begins with the same formatted
        // time.
        row.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(text("screen_fragment", R.id.screen_status).startsWith(DataBaseManager.getDateTimeString("86400000") + "\n"));
    }

    @Test
    public void backButtonAndSystemBackReturnAndRestoreTheBar() throws Exception {
        start();
        click("home_fragment", R.id.main_open_screen_btn);
        assertTrue(barShowsBackButton());
        // Opening a screen swaps the bar to a custom view with its own title and back button.
        assertEquals("Анекдот", ((TextView) bar().getCustomView().findViewById(R.id.action_bar_title_custom)).getText().toString());

        // The custom back button and, further down, the system back both return to the previous
        // fragment and put back the plain title bar.
        bar().getCustomView().findViewById(R.id.back_action_bar).performClick();
        shadowOf(getMainLooper()).idle();
        assertNotNull(view("home_fragment"));
        assertFalse(barShowsBackButton());
        assertTrue((bar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0);

        tapDrawerRow(1);
        click("settings_fragment", R.id.settings_open_themes);
        assertTrue(barShowsBackButton());
        pressBack();
        assertNotNull(view("settings_fragment"));
        assertFalse(barShowsBackButton());
    }

    @Test
    public void typedTimeoutIsStoredAsMillisAndEmptyEntryKeepsIt() throws Exception {
        // Stored before start, so the settings field's hint reads 5 minutes.
        Prefs.setDefaultCleaningTimeout(RuntimeEnvironment.getApplication(), 5 * MainActivity.ONE_MINUTE);
        start();
        tapDrawerRow(1);
        EditText field = (EditText) view("settings_fragment").findViewById(R.id.clean_up_interval);
        assertEquals("5 мин", field.getHint().toString());

        field.setText("7");
        // Leaving settings, here by tapping the home row, is what stores the typed value; 7
        // becomes 7 * ONE_MINUTE, so the field takes minutes and Prefs keeps milliseconds.
        tapDrawerRow(0);
        assertEquals(7 * MainActivity.ONE_MINUTE, Prefs.getDefaultCleaningTimeout(activity));

        // The next countdown, after this one finishes, runs with the new timeout.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Lets the clean-up that ended the countdown finish on its worker before the new text is
        // read.
        settle();
        assertEquals("Следующая очистка через 7 мин", text("home_fragment", R.id.tv_next_clean_up));

        tapDrawerRow(1);
        ((EditText) view("settings_fragment").findViewById(R.id.clean_up_interval)).setText("");
        // An empty field leaves the stored timeout at 7 minutes instead of clearing it.
        tapDrawerRow(0);
        assertEquals(7 * MainActivity.ONE_MINUTE, Prefs.getDefaultCleaningTimeout(activity));
    }

    @Test
    public void appliedThemeIsStoredAndDrawnCancelStoresNothing() throws Exception {
        // With 0 stored, the themes screen opens with the dark button checked, so 0 is dark and
        // the 1 applied below is light.
        Prefs.setCurrentTheme(RuntimeEnvironment.getApplication(), 0);
        start();
        tapDrawerRow(1);
        // The settings background under the first theme, compared after the other theme is
        // applied.
        int darkBackground = ((ColorDrawable) view("settings_fragment").getBackground()).getColor();

        click("settings_fragment", R.id.settings_open_themes);
        assertTrue(((RadioButton) view("themes_fragment").findViewById(R.id.settings_theme_dark)).isChecked());
        ((RadioButton) view("themes_fragment").findViewById(R.id.settings_theme_light)).setChecked(true);
        // Apply stores the chosen theme and returns to settings, now drawn with a different
        // background.
        click("themes_fragment", R.id.themes_apply);

        assertEquals(1, Prefs.getCurrentTheme(activity));
        assertNotEquals(darkBackground, ((ColorDrawable) view("settings_fragment").getBackground()).getColor());

        click("settings_fragment", R.id.settings_open_themes);
        assertTrue(((RadioButton) view("themes_fragment").findViewById(R.id.settings_theme_light)).isChecked());
        ((RadioButton) view("themes_fragment").findViewById(R.id.settings_theme_dark)).setChecked(true);
        // Cancel returns to settings and keeps the stored theme at 1, although dark was checked.
        click("themes_fragment", R.id.themes_cancel);
        assertEquals(1, Prefs.getCurrentTheme(activity));
        assertNotNull(view("settings_fragment"));
    }

    @Test
    public void lightThemeShowsEveryAnekdotWithItsNumber() throws Exception {
        Prefs.setCurrentTheme(RuntimeEnvironment.getApplication(), 1);
        start();
        String[] anekdots = activity.getResources().getStringArray(R.array.anekdots);
        Set<String> seen = new HashSet<String>();

        // Up to 300 openings must, between them, show every string in the anekdots array; the loop
        // stops as soon as all have been seen.
        for (int i = 0; i < 300 && seen.size() < anekdots.length; i++) {
            Thread.sleep(2); // the anekdot's Random is seeded with the wall clock
            click("home_fragment", R.id.main_open_screen_btn);
            String[] lines = text("screen_fragment", R.id.screen_status).split("\n");
            // The status's second line holds the number and the total, and the pattern keeps only
            // the number; it indexes the array directly, so numbering starts at 0, and the third
            // line must be that entry.
            int number = Integer.parseInt(lines[1].replaceAll("Анекдот № (\\d+) из \\d+ ", "$1"));
            assertEquals(anekdots[number], lines[2]);
            seen.add(lines[2]);
            pressBack();
        }
        assertEquals(anekdots.length, seen.size());
    }

    @Test
    public void countdownCleansUpRestartsAndStopsWhileAway() throws Exception {
        // 150000 ms is 2.5 minutes, shown as whole minutes rounded down: 2.
        Prefs.setDefaultCleaningTimeout(RuntimeEnvironment.getApplication(), 150000);
        start();
        assertEquals("Следующая очистка через 2 мин", text("home_fragment", R.id.tv_next_clean_up));
        click("home_fragment", R.id.main_open_screen_btn);
        // Back to home; its last-clean-up text is then blanked so the later check proves a new
        // clean-up wrote it.
        pressBack();
        ((TextView) view("home_fragment").findViewById(R.id.tv_last_clean_up)).setText("");

        // The 59th tick, 58 s in, shows the whole minutes left: 92 s is 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertEquals("Следующая очистка через 1 мин", text("home_fragment", R.id.tv_next_clean_up));
        // The screen opened above is still stored, since the countdown has not yet run out.
        assertEquals(1, activity.getDatabaseManager().getScreensCount());

        tapHomeButton();
        assertEquals("1", drawerCounter());

        // Changed while the countdown runs: this one keeps its 150 s, and the next one uses 3
        // minutes.
        Prefs.setDefaultCleaningTimeout(activity, 3 * MainActivity.ONE_MINUTE);
        // The drawer slide above moved the clock one second, so 58 + 1 + 91 makes the full 150 s
        // and the countdown finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(91));
        settle();
        assertEquals(0, activity.getDatabaseManager().getScreensCount());
        assertEquals(0, ((ListView) view("home_fragment").findViewById(R.id.main_screens_list)).getAdapter().getCount());
        assertTrue(text("home_fragment", R.id.tv_last_clean_up).startsWith("Последняя очистка: "));
        assertEquals("0", drawerCounter());
        assertEquals("Следующая очистка через 3 мин", text("home_fragment", R.id.tv_next_clean_up));

        // While paused no clean-up runs: ten minutes later the screen stored after the pause is
        // still there.
        controller.pause();
        activity.getDatabaseManager().createScreen(new Screen("1000"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(10));
        settle();
        assertEquals(1, activity.getDatabaseManager().getScreensCount());

        // Resuming cleans up at once, without waiting out the timeout, since settle() does not
        // move the looper's clock.
        controller.resume();
        settle();
        assertEquals(0, activity.getDatabaseManager().getScreensCount());
    }
}
