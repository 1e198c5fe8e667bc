package com.example.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.example.object.ContactData;
import com.example.util.PreferenceStore;
import com.example.util.PrefsHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactUploadServiceTest {
    /** The phone book: rows of contact id, name, number; contact 1 has an email. */
    static List<String[]> phoneBook = new ArrayList<>();

    public static class PhoneBookProvider extends ContentProvider {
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
                }
                return emails;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI});
            for (String[] row : phoneBook) {
                phones.addRow(new Object[]{row[0], row[0], row[1], row[2], null});
            }
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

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

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        phoneBook.clear();
        Robolectric.buildContentProvider(PhoneBookProvider.class).create(ContactsContract.AUTHORITY);
    }

    private List<ContactData> sync(String defaultCountryCode) {
        PrefsHelper.putString(app, "param_valid_defaultcountry_code", defaultCountryCode);
        ContactUploadService.isSyncing = true;
        Robolectric.buildIntentService(ContactUploadService.class, new Intent(app, ContactUploadService.class).putExtra("contactId", "100"))
                .create().handleIntent();
        return parse(PreferenceStore.getContacts(app));
    }

    private List<ContactData> unmatched() {
        return parse(app.getSharedPreferences("locator_store", Context.MODE_PRIVATE).getString("unmatched_contacts", ""));
    }

    private static List<ContactData> parse(String json) {
        return new Gson().fromJson(json, new TypeToken<List<ContactData>>() {
        }.getType());
    }

    private static ContactData find(List<ContactData> contacts, String number, String countryCode) {
        ContactData key = new ContactData();
        key.setPhonenumber(number);
        key.setCountryCode(countryCode);
        int index = contacts.indexOf(key);
        return index == -1 ? null : contacts.get(index);
    }

    @Test
    public void phoneBookBecomesLocatedContactBook() {
        PreferenceStore.saveContacts(app, "[{\"Name\":\"Ravi\",\"Phonenumber\":\"9845012345\",\"CountryCode\":\"91\",\"Simname\":\"Airtel\"}]");
        phoneBook.addAll(Arrays.asList(
                new String[]{"1", "Asha", "+91 98100 12345"},
                new String[]{"2", "Bala", "098200 12345"},
                new String[]{"3", "Chitra", "9876543210"},
                new String[]{"4", "Asha work", "+91 98100 12345"},
                new String[]{"5", "Asha old", "9810012345"}));

        List<ContactData> contacts = sync("91");

        assertEquals(3, contacts.size());
        assertEquals("Airtel", find(contacts, "9845012345", "91").getSimname());
        ContactData asha = find(contacts, "9810012345", "91");
        assertEquals("Asha", asha.getName());
        assertEquals("Airtel", asha.getSimname());
        assertEquals("India", asha.getCountry());
        assertEquals("Delhi", asha.getState());
        assertEquals("asha@example.com", asha.getEmail());
        assertEquals("+91 98100 12345", asha.getOriginalNumber());
        assertEquals("Mumbai", find(contacts, "9820012345", "91").getState());
        assertEquals(1, unmatched().size());
        assertEquals("Chitra", find(unmatched(), "9876543210", "91").getName());
        assertEquals("com.phone.locationtracker.mobilenumbertracker", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertFalse(ContactUploadService.isSyncing);
    }

    @Test
    public void numbersAreNormalisedToNationalNumberAndCountryCode() {
        phoneBook.addAll(Arrays.asList(
                new String[]{"1", "Plus zero", "+0 9811012345"},
                new String[]{"2", "Code without plus", "91 98300 12345"},
                new String[]{"3", "Starts like the code", "9122012345"},
                new String[]{"4", "Abroad", "+233 24 123 4567"}));

        List<ContactData> contacts = sync("91");

        assertEquals("Vodafone", find(contacts, "9811012345", "91").getSimname());
        assertEquals("Kolkata", find(contacts, "9830012345", "91").getState());
        assertEquals("MTN", find(contacts, "241234567", "233").getSimname());
        assertEquals("Starts like the code", find(unmatched(), "9122012345", "91").getName());
    }

    @Test
    public void otherDefaultCountryCodesSplitTheirLongerNumbers() {
        phoneBook.add(new String[]{"1", "Kofi", "233 54 123 4567"});
        phoneBook.add(new String[]{"2", "Ama", "201234567"});

        List<ContactData> contacts = sync("233");

        assertEquals("MTN", find(contacts, "541234567", "233").getSimname());
        assertEquals("Vodafone", find(contacts, "201234567", "233").getSimname());
    }
}
