/*
 * Rebuilds two contact lists from the device phone book and stores them as JSON. syncContacts
 * walks every phone row, skips numbers whose digits were already seen, splits each number into
 * country code and national number, and looks the pair up in PhoneNumberDatabase. Rows the table
 * resolves join the contacts list, which is seeded from the earlier saved copy; unresolved ones
 * join unmatchedContacts. Both lists are then saved through PreferenceStore and a broadcast
 * announces the update. The static isSyncing flag must be set true by whoever starts the service,
 * and syncContacts clears it at the end.
 */
package com.example.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.example.object.ContactData;
import com.example.util.PhoneNumberDatabase;
import com.example.util.PreferenceStore;
import com.example.util.PrefsHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContactUploadService extends IntentService {
    /**
     * Shared across instances and cleared at the end of syncContacts, so a later request is
     * ignored until a caller sets it again.
     */
    public static boolean isSyncing = false;
    PhoneNumberDatabase dbHelper;
    ArrayList<ContactData> contacts;
    /**
     * Holds the digits-only form of each number handled in this run, so the same number stored
     * under several contacts or formats is processed once; reset at the start of every sync.
     */
    ArrayList<String> processedNumbers;
    /**
     * Started empty on every sync, unlike contacts, which begins from the saved list.
     */
    ArrayList<ContactData> unmatchedContacts;
    Type contactListType = new TypeToken<List<ContactData>>() {
    }.getType();

    public ContactUploadService() {
        super(ContactUploadService.class.getName());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs the sync only for a "contactId" extra of "100" while isSyncing is set; an intent
        // without extras does nothing. IntentService calls this on its worker thread, one intent
        // at a time.
        if (intent != null && intent.getExtras() != null) {
            String strContactId = intent.getStringExtra("contactId");
            if (strContactId.equals("100") && ContactUploadService.isSyncing)
            {

                Log.e("service called 2 times","true");
                syncContacts();

            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();

    }

    public void syncContacts() {

        processedNumbers = new ArrayList<String>();

        Log.d("contacts", "Servicestart");
        Cursor c = null;
        dbHelper = new PhoneNumberDatabase(ContactUploadService.this);

        unmatchedContacts = new ArrayList<ContactData>();
        // Returns every phone row, ordered by display name ignoring case; a contact with several
        // numbers yields several rows.
        c = getContentResolver().query(
                CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null,
                "upper(" + Phone.DISPLAY_NAME + ") ASC");


        // Earlier results are loaded first so contacts matched in earlier runs are kept;
        // unreadable JSON starts an empty list instead of failing the sync.
        if (!PreferenceStore.getContacts(getApplicationContext())
                .equals("")) {
            try {
                contacts = new Gson().fromJson(PreferenceStore.getContacts(getApplicationContext()),
                        contactListType);
            } catch (Exception e) {

                contacts = new ArrayList<ContactData>();
            }
        } else {
            contacts = new ArrayList<ContactData>();
        }


        if (c != null) {

            ContactData contact = null;
            // With zero rows nothing is saved and no broadcast is sent, so the stored lists keep
            // their old contents.
            if (c.getCount() != 0) {
                try {
                    for (int i = 0; i < c.getCount(); i++) {

                        c.moveToPosition(i);
                        String contactId = c
                                .getString(c
                                        .getColumnIndex(Phone.CONTACT_ID));
                        String name = c
                                .getString(c
                                        .getColumnIndex(Phone.DISPLAY_NAME));

                        String number = c
                                .getString(c
                                        .getColumnIndex(Phone.NUMBER));
                        String imagePath = null;

                        // Setting the imagePath with respect to APIs
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            imagePath = c
                                    .getString(c
                                            .getColumnIndex(Phone.PHOTO_URI));
                        } else
                            imagePath = null;


                        // Rows without a number are skipped. Each kept row starts with zero
                        // coordinates and empty SIM, state, country and location fields, which the
                        // lookup below may fill.
                        if (number != null) {
                            contact = new ContactData();
                            contact.setFlag(contact.CONTACT_BOOK_CONTACT);
                            contact.setName(name);
                            contact.setLat(0);
                            contact.setLongi(0);
                            contact.setTime("");
                            // Runs one email query per phone row, so a contact with several
                            // numbers is queried for each.
                            contact.setEmail(getEmailsForContact(Long.parseLong(contactId)));
                            contact.setContactID(contactId);
                                contact.setOriginalNumber(number);


                            // Setting the imagePath with respect to APIs
                            if (imagePath == null) {
                                contact.setPhotoId("");
                            } else {
                                contact.setPhotoId(imagePath);
                            }
                            contact.setSimname("");
                            contact.setState("");
                            contact.setCountry("");
                            contact.setLocation("");


                            try {

                                // The dedupe key ignores formatting: "+91 98765-43210" and
                                // "919876543210" both become "919876543210", so only the first one
                                // read is processed. Only the key is normalised; the number itself
                                // is reworked below.
                                String digits= contact.getOriginalNumber().replaceAll("[^0-9]","");
                                        if (!processedNumbers.contains(digits)) {
                                processedNumbers.add(digits);

                                // Strips one leading zero and then a "+0" prefix, in that order,
                                // so "00441234" loses only its first zero and becomes "0441234".
                                if (number.startsWith("0")) {
                                    number = number.substring(1, number.length());

                                }
                                if (number.startsWith("+0")) {
                                    number = number.substring(2, number.length());
                                }

                                // International numbers are split by libphonenumber with no
                                // default region, which works only because of the leading plus.
                                // For example, "+91 98765 43210" gives country code 91 and
                                // national number 9876543210. If parsing fails, the number is kept
                                // as written under the default country code from PrefsHelper.
                                if (number.startsWith("+")) {
                                    try {
                                        PhoneNumberUtil phoneUtil = PhoneNumberUtil
                                                .getInstance();
                                        Phonenumber.PhoneNumber phoneNumber = phoneUtil
                                                .parse((number.trim()), "");

                                        String ccd = String.valueOf(phoneNumber
                                                .getCountryCode());
                                        String n = String.valueOf(phoneNumber
                                                .getNationalNumber());
                                        n = n.replaceAll("[^0-9]", "");

                                        contact.setPhonenumber(n);
                                        contact.setCountryCode(ccd);

                                    } catch (NumberParseException e) {
                                        System.err.println("NumberParseException was thrown: "
                                                + e.toString());

                                        contact.setPhonenumber(number);
                                        contact.setCountryCode(PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code"));

                                    }

                                }else if (number.startsWith(PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code"))) {

                                    // The number already begins with the default country code. For
                                    // the listed codes, a number longer than a set length has the
                                    // prefix cut off; otherwise it is kept whole as a national
                                    // number. With default "91", "919876543210" has 12 digits,
                                    // more than 10, and becomes code 91 with 9876543210. A
                                    // 10-digit "9198765432" stays whole. The lengths are 10 for 91
                                    // and 39, 8 for 95, 9 for 233 and 5 for 298.
                                    number = number.replaceAll("[^0-9]", "");



                                    if(PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code").equals("91")){
                                        if (number.length()>10){
                                        String ccd = number.substring(0,PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code").length());
                                        String n = number.substring(PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code").length(), number.length());
                                        contact.setCountryCode(ccd);
                                        contact.setPhonenumber(n);}
                                        else {
                                            contact.setCountryCode(PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code"));
                                            contact.setPhonenumber(number);
                                        }
                                    }else if(PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code").equals("95")){
                                        if (number.length()>8){
                                        String ccd = number.substring(0,PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code").length());
                                        String n = number.substring(PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code").length(), number.length());
                                        contact.setCountryCode(ccd);
                                        contact.setPhonenumber(n);
                                        }
                                        else {
                                            contact.setCountryCode(PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code"));
                                            contact.setPhonenumber(number);
                                        }
                                    }else if(PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code").equals("298")){
                                        if (number.length()>5){
                                        String ccd = number.substring(0,PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code").length());
                                        String n = number.substring(PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code").length(), number.length());
                                        contact.setCountryCode(ccd);
                                        contact.setPhonenumber(n);
                                        }
                                        else {
                                            contact.setCountryCode(PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code"));
                                            contact.setPhonenumber(number);
                                        }
                                    }else if(PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code").equals("233")){
                                        if (number.length()>9){
                                        String ccd = number.substring(0,PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code").length());
                                        String n = number.substring(PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code").length(), number.length());
                                        contact.setCountryCode(ccd);
                                        contact.setPhonenumber(n);
                                        }
                                        else {
                                            contact.setCountryCode(PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code"));
                                            contact.setPhonenumber(number);
                                        }
                                    }else if(PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code").equals("39")){
                                        if (number.length()>10){
                                        String ccd = number.substring(0,PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code").length());
                                        String n = number.substring(PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code").length(), number.length());
                                        contact.setCountryCode(ccd);
                                        contact.setPhonenumber(n);
                                        }
                                        else {
                                            contact.setCountryCode(PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code"));
                                            contact.setPhonenumber(number);
                                        }
                                    }else{
                                                // Any other default code has its prefix removed with
                                                // no length test: with default "44", "447700900123"
                                                // becomes code 44 and 7700900123.
                                                String ccd = number.substring(0,PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code").length());
                                                String n = number.substring(PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code").length(), number.length());
                                                contact.setCountryCode(ccd);
                                                contact.setPhonenumber(n);
                                    }
                                }  else {
                                    // Numbers with neither a plus nor the default code are treated
                                    // as national: formatting is stripped and the default code
                                    // applied, so "98765 43210" becomes 9876543210.
                                    number = number.replaceAll("[^0-9]", "");


                                    contact.setPhonenumber(number);

                                    contact.setCountryCode(PrefsHelper.getString(getApplicationContext(),"param_valid_defaultcountry_code"));


                                }

                                Cursor c1 = null;

                                // An empty country code skips the table lookup and sends the
                                // contact straight to the contacts list in the else branch below.
                                if (!contact.getCountryCode().equals("")) {

                                    // a failed lookup is treated like a number that was not found
                                    try {
                                        dbHelper.open();

                                        // The country code must parse as an int for this call.
                                        // dbHelper is opened before every lookup but closed once,
                                        // after the loop.
                                        c1 = dbHelper.findNumber(Integer.parseInt(contact.getCountryCode()), contact.getPhonenumber());
                                    } catch (Exception ex) {

                                    }

                                    if (c1 != null) {
                                        // A non-null cursor with no rows adds the contact to
                                        // neither list.
                                        if (c1.getCount() > 0) {
                                            try {
                                                if (c1.moveToFirst()) {
                                                    do {
                                                        // A null first column marks a row without data. The
                                                        // contact then joins unmatchedContacts if it is not
                                                        // there already and its number has 7 to 13
                                                        // characters.
                                                        if (c1.getString(0) == null) {
                                                            Log.d("coursour", "Not Found" + c1.getCount() + " --------" + name + "------------" + contact.getCountryCode() + "---" + contact.getPhonenumber() + "--------");

                                                            if (!unmatchedContacts.contains(contact)) {
                                                                if (contact.getPhonenumber().length() > 6 && contact.getPhonenumber().length() < 14)

                                                                    unmatchedContacts.add(contact);
                                                            }

                                                        } else {

                                                            // Columns 4 and 2 supply the SIM name and country,
                                                            // and column 5 fills both state and location. Later
                                                            // rows overwrite earlier ones because the same
                                                            // contact object is filled on each pass.
                                                            contact.setSimname(c1.getString(4));
                                                            contact.setCountry(c1.getString(2));
                                                            contact.setState(c1.getString(5));
                                                            contact.setLocation(c1.getString(5));

                                                            Log.d("coursour", "Found" + c1.getCount() + " --------" + name + "------------" + contact.getCountryCode() + "---" + contact.getPhonenumber() + "--------" + c1.getString(4));
                                                            // Numbers of 14 or more characters are left out.
                                                            // contains goes through ContactData's equals, which
                                                            // keeps entries loaded from the earlier run from
                                                            // being added twice.
                                                            if (!contacts.contains(contact)) {
                                                                if (contact.getPhonenumber().length() < 14) {

                                                                    contacts.add(contact);
                                                                }
                                                            }

                                                        }
                                                    } while (c1.moveToNext());
                                                }
                                            } finally {
                                                // finally closes the cursor even when reading a row
                                                // throws.
                                                c1.close();
                                            }

                                        }

                                    } else {

                                        if (!unmatchedContacts.contains(contact)) {
                                            if (contact.getPhonenumber().length() > 6 && contact.getPhonenumber().length() < 14)

                                                unmatchedContacts.add(contact);
                                        }
                                    }


                                } else {

                                    // Contacts without a country code are kept under the same
                                    // duplicate and length rules, with no location data.
                                    if (!contacts.contains(contact)) {
                                        if (contact.getPhonenumber().length() < 14) {

                                            contacts.add(contact);
                                        }
                                    }
                                }

                                        }

                            } catch (Exception ex) {

                                // A failure for one number is logged and the loop moves on to the
                                // next row.
                                Log.d("ContactUploadService", "Error>>>> " + ex.getMessage());
                            }

                        }

                    }
                    Log.d("contacts", "Serviceover");

                    // Both lists replace the stored copies; contacts still includes the entries
                    // loaded at the start.
                    PreferenceStore.saveContacts(getApplicationContext(),
                            new Gson().toJson(contacts));
                    PreferenceStore.saveUnmatchedContacts(getApplicationContext(),
                            new Gson().toJson(unmatchedContacts));


                    // Announces completion so listeners can reload the stored lists.
                    Intent synccontent = new Intent(
                            "com.phone.locationtracker.mobilenumbertracker");
                    sendBroadcast(synccontent);

                } catch (Exception ex) {
                    Log.d("<<<<Error", "<<<<Error " + ex.getMessage());
                }
            }

            c.close();

        }
        // Also reached when the phone query returned null; clearing isSyncing here lets the next
        // request run.
        dbHelper.close();
        isSyncing = false;
    }
    /**
     * Returns every email address of the contact joined with ", ", such as "first, second", or ""
     * when it has none or the query fails.
     */
    public String getEmailsForContact(long id) {
        String toReturn = "";
        String[] projection = {Email.DATA, Email.TYPE};

        try {
            Cursor emails = getContentResolver()
                    .query(Email.CONTENT_URI, projection,
                            Email.CONTACT_ID + "=" + id, null, null);

            if (emails != null) {
                if (emails.moveToFirst()) {

                    int column = emails.getColumnIndex(Email.DATA);
                    // isAfterLast ends the loop once moveToNext has passed the last row.
                    for (; !emails.isAfterLast(); emails.moveToNext()) {
                        toReturn += (toReturn.isEmpty() ? "" : ", ") + emails.getString(column);
                    }
                }

                emails.close();
            }


        } catch (Exception e) {
        }
        return toReturn;
    }
}
