/*
 * Fake contacts provider registered under the ContactsContract authority, so the app's contact
 * queries reach these rows during the tests. An email query gives two rows only when the selection
 * is exactly the string for contact id 1, and an empty cursor otherwise. Any other query lists
 * every row, or, for a PhoneLookup filter URI, only the rows whose number matches the URI's last
 * segment. Writes are ignored.
 */
package com.example.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The phone book the tests give the app: rows of contact id, name, number; contact 1 has two emails. */
public class PhoneBookProvider extends ContentProvider {
    /**
     * Each row is {id, name, number}; register clears the list, so each test starts with an empty
     * phone book and adds its own rows.
     */
    static List<String[]> rows = new ArrayList<>();
    static Cursor phoneBook;

    static void register() {
        rows.clear();
        Robolectric.buildContentProvider(PhoneBookProvider.class).create(ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.equals(Email.CONTENT_URI)) {
            MatrixCursor emails = new MatrixCursor(new String[]{Email.DATA, Email.TYPE});
            if (selection.equals(Email.CONTACT_ID + "=1")) {
                emails.addRow(new Object[]{"asha@example.com", 1});
                emails.addRow(new Object[]{"asha@work.example.com", 2});
            }
            return emails;
        }
        boolean lookup = uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString());
        MatrixCursor phones = new MatrixCursor(new String[]{Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI});
        for (String[] row : rows) {
            // Non-digits are stripped before the suffix test. "+91 98410 54321" becomes
            // "919841054321", which ends with the lookup segment "9841054321".
            if (!lookup || row[2].replaceAll("[^0-9]", "").endsWith(uri.getLastPathSegment())) {
                // The row id fills both _ID and CONTACT_ID, and every photo URI is null.
                phones.addRow(new Object[]{row[0], row[0], row[1], row[2], null});
            }
        }
        if (!lookup) {
            phoneBook = phones;
        }
        return phones;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Nothing is stored: insert returns no URI, and delete and update report zero rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
