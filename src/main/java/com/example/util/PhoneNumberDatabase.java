/*
 * An SQLite helper holding one table of number series, filled from a CSV resource when the
 * database file is first created. open() must be called before findNumber, which matches a number
 * against the series prefixes within one country code.
 */
package com.example.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.onetouchtechapss.letacone.seventreelr.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** Number series (operator and circle of a number's prefix), loaded from res/raw/number_series.csv. */
public class PhoneNumberDatabase extends SQLiteOpenHelper {
    /**
     * The order must match the CSV's field order, since field i is stored under COLUMNS[i].
     */
    private static final String[] COLUMNS = {"series", "country_code", "country", "country_iso", "operator", "circle"};
    private Context context;
    private SQLiteDatabase database;

    public PhoneNumberDatabase(Context context) {
        super(context, "number_series.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE number_series (series TEXT, country_code INTEGER, country TEXT, country_iso TEXT, operator TEXT, circle TEXT)");
        // Runs once, when the database file is created; every CSV line after the header becomes
        // one row.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.number_series), "UTF-8"))) {
            reader.readLine(); // header
            String line;
            while ((line = reader.readLine()) != null) {
                // The -1 limit keeps trailing empty fields, so "98,91,India,IN,Op," still yields
                // six fields with an empty circle. A line with fewer than six fields throws
                // ArrayIndexOutOfBoundsException.
                String[] fields = line.split(",", -1);
                ContentValues row = new ContentValues();
                for (int i = 0; i < COLUMNS.length; i++) {
                    // Every value is put as text. The country_code column has INTEGER affinity, so
                    // SQLite stores "91" as 91 and compares it numerically with the bound code.
                    row.put(COLUMNS[i], fields[i]);
                }
                db.insert("number_series", null, row);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        // getReadableDatabase creates the file, and so runs onCreate, on first use.
        database = getReadableDatabase();
    }

    /**
     * One row: the longest series that prefixes the number within the country code (NULL when none),
     * country code, country, country ISO, operator, circle.
     */
    public Cursor findNumber(int countryCode, String number) {
        // Example: for 9830012345, the series 98 and 9830 both pass LIKE series || '%'. max picks
        // 9830, which for prefixes of one number is also the longer one, and SQLite takes the
        // other columns from that row.
        return database.rawQuery("SELECT max(series), country_code, country, country_iso, operator, circle FROM number_series"
                + " WHERE country_code = ? AND ? LIKE series || '%'", new String[]{String.valueOf(countryCode), number});
    }
}
