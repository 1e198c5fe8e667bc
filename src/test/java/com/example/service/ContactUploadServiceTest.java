/*
 * Robolectric tests for the contact sync. A fake phone-book provider supplies rows,
 * ContactUploadService handles one intent synchronously, and the saved contact book and the
 * unmatched list are read back as JSON. The tests cover merging with an existing book, duplicate
 * numbers, number normalisation, and series lookups under different default country codes.
 */
package com.example.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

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

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactUploadServiceTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test adds its rows to PhoneBookProvider.rows after this registration.
        PhoneBookProvider.register();
    }

    private List<ContactData> sync(String defaultCountryCode) {
        // The default code decides how numbers without a plus are split.
        PrefsHelper.putString(app, "param_valid_defaultcountry_code", defaultCountryCode);
        // Set beforehand so the isSyncing assertion shows the service clears it when it finishes.
        ContactUploadService.isSyncing = true;
        // handleIntent runs onHandleIntent on the test thread, so the results are saved when this
        // returns.
        Robolectric.buildIntentService(ContactUploadService.class, new Intent(app, ContactUploadService.class).putExtra("contactId", "100"))
                .create().handleIntent();
        return parse(PreferenceStore.getContacts(app));
    }

    private List<ContactData> unmatched() {
        // PreferenceStore has no getter for unmatched contacts, so they are read straight from its
        // file.
        return parse(app.getSharedPreferences("locator_store", Context.MODE_PRIVATE).getString("unmatched_contacts", ""));
    }

    private static List<ContactData> parse(String json) {
        return new Gson().fromJson(json, new TypeToken<List<ContactData>>() {
        }.getType());
    }

    /**
     * Uses indexOf, so matching follows ContactData's equals for a key with only the number and
     * country code set.
     */
    private static ContactData find(List<ContactData> contacts, String number, String countryCode) {
        ContactData key = new ContactData();
        key.setPhonenumber(number);
        key.setCountryCode(countryCode);
        int index = contacts.indexOf(key);
        return index == -1 ? null : contacts.get(index);
    }

    @Test
    public void phoneBookBecomesLocatedContactBook() throws Exception {
        // A contact already in the book that must survive the sync with its carrier kept.
        PreferenceStore.saveContacts(app, "[{\"Name\":\"Ravi\",\"Phonenumber\":\"9845012345\",\"CountryCode\":\"91\",\"Simname\":\"Airtel\"}]");
        // Rows 1, 4 and 5 all reduce to 9810012345 with code 91 and merge into one contact that
        // keeps row 1's name and original number. "098200 12345" becomes 9820012345. Row 3 matches
        // no series and goes to the unmatched list, leaving three contacts in all.
        PhoneBookProvider.rows.addAll(Arrays.asList(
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
        // Both of this contact's emails are expected, joined by a comma and a space.
        assertEquals("asha@example.com, asha@work.example.com", asha.getEmail());
        assertEquals("+91 98100 12345", asha.getOriginalNumber());
        assertEquals("Mumbai", find(contacts, "9820012345", "91").getState());
        assertEquals(1, unmatched().size());
        assertEquals("Chitra", find(unmatched(), "9876543210", "91").getName());
        assertEquals("com.phone.locationtracker.mobilenumbertracker", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertFalse(ContactUploadService.isSyncing);
        // The phone-book cursor must be closed once the sync ends.
        assertTrue(PhoneBookProvider.phoneBook.isClosed());
        // Writing the contact with a photo Uri set fails the test if ContactData, with that Uri,
        // cannot be serialized.
        asha.setProfilePic(Uri.parse("content://com.android.contacts/contacts/1/photo"));
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(asha);
    }

    @Test
    public void numbersAreNormalisedToNationalNumberAndCountryCode() {
        // Expected splits: "+0 9811012345" gives 9811012345 with code 91. "91 98300 12345", with
        // no plus, gives code 91 and 9830012345. "9122012345" keeps its leading 91 as part of a
        // ten-digit national number and matches no series. "+233 24 123 4567" gives 241234567 with
        // code 233.
        PhoneBookProvider.rows.addAll(Arrays.asList(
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
        // With default code 233, Kofi's leading 233 is taken as the country code, leaving
        // 541234567, while Ama's nine digits stay a national number.
        PhoneBookProvider.rows.add(new String[]{"1", "Kofi", "233 54 123 4567"});
        PhoneBookProvider.rows.add(new String[]{"2", "Ama", "201234567"});

        List<ContactData> contacts = sync("233");

        assertEquals("MTN", find(contacts, "541234567", "233").getSimname());
        assertEquals("Vodafone", find(contacts, "201234567", "233").getSimname());
    }
}
