/*
 * Looks up a number's series row in PhoneNumberDatabase and reports its operator, circle and
 * country through a SimDataCallback, synchronously on the calling thread. The database is opened
 * and closed within each lookup. If the lookup throws, the values stay empty and the callbacks
 * still run with empty strings, ending with onFinished.
 */
package com.example.service;

import android.content.Context;
import android.database.Cursor;

import com.example.util.PhoneNumberDatabase;

/** Finds the operator, circle and country of a number from its series in PhoneNumberDatabase. */
public class NumberSearcher {
    private Context context;

    public interface SimDataCallback {
        void onNetworkName(String networkName);

        void onLocation(String location);

        void onCarrier(String carrier);

        void onState(String state);

        void onFinished();
    }

    public NumberSearcher(Context context) {
        this.context = context;
    }

    public void lookupSimData(String number, String countryCode, SimDataCallback callback) {
        String operator = "", circle = "", country = "";
        PhoneNumberDatabase database = new PhoneNumberDatabase(context);
        try {
            database.open();
            // Integer.parseInt throws on an empty or non-numeric country code; the catch below
            // turns that into empty results.
            Cursor cursor = database.findNumber(Integer.parseInt(countryCode), number);
            try {
                // Column 0 is max(series). The aggregate query returns one row even with no match,
                // so a NULL series, not an empty cursor, means nothing matched.
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    country = cursor.getString(2);
                    operator = cursor.getString(4);
                    circle = cursor.getString(5);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            // a number that can't be looked up has no series
        } finally {
            database.close();
        }
        // onLocation and onState both receive the circle, and onCarrier receives the country.
        callback.onNetworkName(operator);
        callback.onLocation(circle);
        callback.onCarrier(country);
        callback.onState(circle);
        callback.onFinished();
    }
}
