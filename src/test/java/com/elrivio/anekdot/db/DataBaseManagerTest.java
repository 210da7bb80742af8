/*
 * Exercises DataBaseManager against the Robolectric application: storing, reading, counting and
 * deleting screens, and formatting a status string as a local date and time.
 */
package com.elrivio.anekdot.db;

import static org.junit.Assert.assertEquals;

import com.elrivio.anekdot.db.model.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {

    @Test
    public void storesReadsCountsAndDeletesScreens() {
        DataBaseManager db = new DataBaseManager(RuntimeEnvironment.getApplication());
        // createScreen returns the id that getScreen and deleteScreen take.
        long first = db.createScreen(new Screen("1000"));
        long second = db.createScreen(new Screen("2000"));

        assertEquals("2000", db.getScreen(second).getStatusText());
        assertEquals(2, db.getScreensCount());
        // getAllScreens lists screens in the order stored, so the first one comes first.
        assertEquals("1000", db.getAllScreens().get(0).getStatusText());

        db.deleteScreen(first);
        assertEquals(1, db.getScreensCount());
        assertEquals("2000", db.getAllScreens().get(0).getStatusText());

        db.deleteAllScreens();
        assertEquals(0, db.getScreensCount());
        assertEquals(0, db.getAllScreens().size());
    }

    @Test
    public void formatsEpochMillisInLocalTime() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // In a zone three hours ahead, 1000 ms after the epoch reads as three hours and one
            // second past midnight, so the string is read as epoch milliseconds and printed in the
            // default zone.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
            assertEquals("1970-01-01 03:00:01", DataBaseManager.getDateTimeString("1000"));
        } finally {
            // The default zone is shared by the whole JVM, so it is put back even when the
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
