/*
 * Robolectric tests of PhoneNumberDatabase.findNumber, which is expected to return exactly one row
 * of six columns: series, country code, country, ISO code, operator and circle. The find helper
 * asserts the single row, copies its columns as strings and closes the cursor even when an
 * assertion fails. One test shows that the longest matching series within the country code wins.
 * The other shows that an unmatched number still gives one row whose series is null.
 */
package com.example.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberDatabaseTest {
    PhoneNumberDatabase database;

    @Before
    public void open() {
        database = new PhoneNumberDatabase(RuntimeEnvironment.getApplication());
        database.open();
    }

    @After
    public void close() {
        database.close();
    }

    private String[] find(int countryCode, String number) {
        Cursor cursor = database.findNumber(countryCode, number);
        try {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            String[] row = new String[6];
            for (int i = 0; i < 6; i++) {
                row[i] = cursor.getString(i);
            }
            return row;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void findsTheLongestSeriesWithinTheCountryCode() {
        assertEquals("9810,91,India,IN,Airtel,Delhi", String.join(",", find(91, "9810012345")));
        // Adds a longer series, 98100, inside 9810. 9810012345 then matches it, while 9810112345
        // only matches 9810 and stays Airtel.
        database.getWritableDatabase().execSQL("INSERT INTO number_series VALUES ('98100', 91, 'India', 'IN', 'Test operator', 'Test circle')");
        assertEquals("Test operator", find(91, "9810012345")[4]);
        assertEquals("Airtel", find(91, "9810112345")[4]);
    }

    @Test
    public void aNumberInNoSeriesGivesOneRowWithoutASeries() {
        assertNull(find(91, "9876543210")[0]);
        // The same number under country code 233 finds no series, since series match only within
        // their own country code.
        assertNull(find(233, "9810012345")[0]);
    }
}
