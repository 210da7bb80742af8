/*
 * Keeps screen records in one SQLite table, "screens", through SQLiteOpenHelper, which creates the
 * table on first use. createScreen writes a Screen's status text into the creation-time column.
 * getScreen and getAllScreens rebuild Screen objects from each row's id and that text. Other
 * methods count rows, delete one row by id or delete all rows, and close the connection. The two
 * date helpers format dates with DATE_PATTERN in the default locale. getDateTimeString expects the
 * stored text to be a decimal millisecond count.
 */
package com.elrivio.anekdot.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrivio.anekdot.db.model.Screen;
import com.elrivio.anekdot.util.L;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DataBaseManager extends SQLiteOpenHelper {

    public static final String TABLE_SCREENS = "screens";
    public static final String SCREENS_COLUMN_ID = "screen_id";
    public static final String SCREENS_COLUMN_TIME = "screen_creation_time";

    //DB params
    private static final String DATABASE_NAME = "screens.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * An INTEGER PRIMARY KEY column is SQLite's rowid alias, so each insert without an id gets the
     * next id on its own.
     */
    private static final String CREATE_TABLE_SCREENS = "CREATE TABLE " + TABLE_SCREENS
            + "(" + SCREENS_COLUMN_ID +" INTEGER PRIMARY KEY,"
            + SCREENS_COLUMN_TIME +" DATETIME)";

    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";


    public DataBaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase database) {
        // creating required tables
        database.execSQL(CREATE_TABLE_SCREENS);
    }

    /**
     * Runs when DATABASE_VERSION is raised above the version on the device. It drops the table, so
     * every stored row is lost, and then builds it again empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        L.e("Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCREENS);
        onCreate(db);
    }

    /*
     * Creating a screen
     */
    public long createScreen(Screen screen) {
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails; any id the
        // Screen holds is ignored.
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SCREENS_COLUMN_TIME, screen.getStatusText());

        // Inserting Row
        long screen_id = db.insert(TABLE_SCREENS, null, values);

        return screen_id;
    }

    public Screen getScreen(long screen_id) {
        SQLiteDatabase db = getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_SCREENS + " WHERE " + SCREENS_COLUMN_ID + " = " + screen_id;
        L.e(selectQuery);

        Cursor c = db.rawQuery(selectQuery, null);

        // When no row matches, there is no screen: null.
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        // The empty text is only a placeholder, and it is overwritten from the cursor two lines
        // below.
        Screen screen = new Screen("");
        screen.setId(c.getInt(c.getColumnIndex(SCREENS_COLUMN_ID)));
        screen.setStatusText(c.getString(c.getColumnIndex(SCREENS_COLUMN_TIME)));
        c.close();

        return screen;
    }
    /**
     * getting all screens
     */
    public ArrayList<Screen> getAllScreens() {
        ArrayList<Screen> screens = new ArrayList<Screen>();

        String selectQuery = "SELECT  * FROM " + TABLE_SCREENS;
        L.e(selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, null);

        // On an empty table moveToFirst returns false, so an empty list comes back and not null.
        if (c.moveToFirst()) {
            do {
                Screen screen = new Screen("");
                screen.setId(c.getInt(c.getColumnIndex(SCREENS_COLUMN_ID)));
                screen.setStatusText(c.getString(c.getColumnIndex(SCREENS_COLUMN_TIME)));
                screens.add(screen);
            } while (c.moveToNext());
        }
        c.close();

        return screens;
    }
    /**
     *
     * getting screen count
     */
    public int getScreensCount() {
        // Counts by fetching every row and reading the cursor's row count.
        String countQuery = "SELECT  * FROM " + TABLE_SCREENS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /*
     * Deleting a Screen
     */
    public void deleteScreen(long screen_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is passed as a bound argument, and an id with no matching row deletes nothing.
        db.delete(TABLE_SCREENS, SCREENS_COLUMN_ID + " = ?",
                new String[] { String.valueOf(screen_id) });
    }

    public void closeDB() {
        // getReadableDatabase returns the helper's connection and opens one if needed. After it is
        // closed, the next call to any other method opens it again.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Formats the current moment with DATE_PATTERN in the default locale and time zone.
     */
    public String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                DATE_PATTERN, Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    public void deleteAllScreens() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+ TABLE_SCREENS);
    }

    /**
     * statusText must be a decimal millisecond count since the epoch, for example "60000". Null or
     * non-numeric text makes parseLong throw.
     */
    public static String getDateTimeString(String statusText) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                DATE_PATTERN, Locale.getDefault());
        Date date = new Date(Long.parseLong(statusText));
        return dateFormat.format(date);
    }
}
