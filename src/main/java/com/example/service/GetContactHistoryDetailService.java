/*
 * Works through the saved search history in the background, re-querying each entry whose
 * apiResponce is not "Success" and recording the outcome. onStartCommand loads the contacts, call
 * logs and search history that PreferenceStore keeps as JSON strings, then starts
 * processHistoryEntry at index 0. Each lookup runs through ShowCallerSearch. Its listener writes
 * the result into the history entry at currentIndex, copies a found name and image into matching
 * call logs and, for new numbers, adds an API-searched contact after a SIM data lookup.
 * currentIndex is the cursor shared by these callbacks, and the service stops itself once it
 * passes the last entry.
 */
package com.example.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.example.object.CallLogData;
import com.example.object.ContactData;
import com.example.object.SearchCallHistory;
import com.example.util.DateAdapter;
import com.example.util.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class GetContactHistoryDetailService extends Service {
    Context context;
    /**
     * Working copies read in onStartCommand; historyList and callLogs are changed in place and
     * written back whole after each update.
     */
    ArrayList<SearchCallHistory> historyList;
    ArrayList<CallLogData> callLogs;
    /**
     * Index of the history entry being looked up. updateSearchHistory writes to this index rather
     * than to a callback's index argument. It must therefore still point at the current entry when
     * the result is recorded, and move to index + 1 only afterwards.
     */
    int currentIndex;
    /**
     * Filled by the SIM data callbacks in fetchContactDetails and read by saveContactToBook;
     * country receives the carrier string, or "Not Determine" when that is empty.
     */
    private String country, state, simName;
    /**
     * Consulted only to skip numbers already in the book; saveContactToBook reads a fresh copy
     * from preferences instead.
     */
    private ArrayList<ContactData> contacts;
    private Gson gson;
    Type searchHistoryType = new TypeToken<List<SearchCallHistory>>() {
    }.getType();
    Type callLogType = new TypeToken<List<CallLogData>>() {
    }.getType();
    private ShowCallerSearch callerSearch;
    String logTag = "ContactHistoryService";
    NumberSearcher contactLookup;
    Type contactType = new TypeToken<List<ContactData>>() {}.getType();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start resets the cursor and reloads all three lists, so a restart walks the
        // history again from the first entry, skipping those already marked "Success".
        currentIndex = 0;
        context = this;
        contactLookup = new NumberSearcher(context);
        gson = new Gson();

        if (!PreferenceStore.getContacts(context).equals("")) {
            contacts = gson.fromJson(PreferenceStore.getContacts(context), contactType);
        } else {
            contacts = new ArrayList<>();
        }

        // Call logs that fail to parse are replaced by an empty list, so updateCallLogs then has
        // no rows to match.
        if (!PreferenceStore.getCallLogs(context).equals("")) {
            try {
                callLogs = gson.fromJson(PreferenceStore.getCallLogs(context), callLogType);
            } catch (Exception e) {
                callLogs = new ArrayList<>();
            }
        } else {
            callLogs = new ArrayList<>();
        }

        Log.d(logTag, "Start1");
        // Assign data into arraylist
        if (!PreferenceStore.getSearchHistory(context).equals("")) {
            // History is first read with DateAdapter handling Date fields; if that throws, plain
            // Gson is tried, and an exception from that second attempt is not caught here.
            try {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Date.class, new DateAdapter());
                historyList = gsonBuilder.create().fromJson(PreferenceStore.getSearchHistory(context), searchHistoryType);
            } catch (Exception e) {
                historyList = gson.fromJson(PreferenceStore.getSearchHistory(context), searchHistoryType);
            }

        } else {
            historyList = new ArrayList<>();
        }
        Log.d(logTag, "Start2" + historyList.size());
        callerSearch = new ShowCallerSearch();
        callerSearch.setListener(new ShowCallerSearch.LookupListener() {
            @Override
            public void onLookupFinished(int index) {
                try {
                    if (currentIndex > historyList.size() - 1) {
                        stopService(new Intent(context, GetContactHistoryDetailService.class));
                    } else {
                        processHistoryEntry(currentIndex);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onLookupSuccess(int apiSearchId, Header[] headers, byte[] body, String countryCode, String phoneNumber, final int index, String accessKey) {
                // Responses under the primary access key carry only a name and an image. On
                // success this path calls onLookupFinished itself while currentIndex still equals
                // index. Because the entry is now "Success", processHistoryEntry skips it and
                // looks up index + 1. A parse failure here falls through to the cursor update
                // below without touching the history.
                if (accessKey.equalsIgnoreCase(callerSearch.primaryAccessKey)) {
                    String strBody = new String(body);
                    try {
                        JSONObject responceObject = new JSONObject(strBody);

                        String name = responceObject.getString("name");
                        String imageURL = responceObject.getString("image");
                        updateSearchHistory("Success",name);
                        updateCallLogs(name, imageURL, countryCode, phoneNumber);
                        onLookupFinished(index);
                        return; // the next lookup has already set currentIndex
                    } catch (Exception e) {
                    }
                } else {
                    String strBody = new String(body);
                    try {
                        JSONObject responceObject = new JSONObject(strBody);
                        // getString throws when any listed key is missing, so a response lacking
                        // even one of these fields is handled as an error below, not as a found
                        // name.
                        String number = responceObject.getString("number");
                        String name = responceObject.getString("name");
                        String gender = responceObject.getString("gender");
                        String spamScore = responceObject.getString("spamScore");
                        String spamType = responceObject.getString("spamType");
                        String address = responceObject.getString("address");
                        String email = responceObject.getString("email");
                        String facebook = responceObject.getString("facebook");
                        String twitter = responceObject.getString("twitter");
                        String imageURL = responceObject.getString("image");
                        String tag = responceObject.getString("tags");
                        String lastSeen = responceObject.getString("lastSeen");

                        Log.d("APIRESPONCE", "CALL API :- OUR  Number :- " + phoneNumber + " Found Name :- " + name);
                        updateSearchHistory("Success",name);
                        updateCallLogs(name, imageURL, countryCode, phoneNumber);
                    } catch (Exception e) {
                        try {
                            // The exact rate-limit text (case ignored) marks the entry
                            // "ApiNotRespond". Other bodies are parsed for a boolean "error" flag,
                            // and true gives "NotFound". An unparsable body, or one missing
                            // "errorMsg", also gives "ApiNotRespond", while an error flag of false
                            // leaves the entry unchanged.
                            if(strBody.equalsIgnoreCase("Only 1 Request per Second is Allowed.")){
                                Log.d("APIRESPONCE", "CALL API :- OUR  Number :- " + phoneNumber + " Error :- " + strBody);
                                updateSearchHistory("ApiNotRespond","");
                            }else {
                                JSONObject errorObject = new JSONObject(strBody);
                                boolean isError = errorObject.getBoolean("error");
                                Log.d("APIRESPONCE", "CALL API :- OUR  Number :- " + phoneNumber + " Error :- " + errorObject.getString("errorMsg"));
                                if (isError) {
                                    updateSearchHistory("NotFound","");
                                }
                            }
                        } catch (Exception e1) {
                            Log.d("APIRESPONCE", "CALL API :- OUR  Number :- " + phoneNumber + " Error1 :- " + e1.getMessage());
                            updateSearchHistory("ApiNotRespond","");
                        }
                    }
                }
                // Moving the cursor after updateSearchHistory keeps the result on the looked-up
                // entry; a later onLookupFinished then resumes from the following entry.
                currentIndex = index + 1;
            }

            @Override
            public void onLookupFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, final int index) {
                // A failed request marks the current entry "ApiNotRespond" and moves on; since it
                // is not "Success", the entry is tried again on the next start.
                updateSearchHistory("ApiNotRespond","");
                currentIndex = index + 1;
            }
        });

        processHistoryEntry(currentIndex);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Asks NumberSearcher for SIM data only for numbers absent from the contacts snapshot that
     * have a real name, meaning neither empty nor the text "null". onFinished then hands the name
     * and image to saveContactToBook, which reads simName, state and country as they stand at that
     * moment.
     */
    private void fetchContactDetails(final String name, final String imageURL, final String countryCode, final String phoneNumber) {
        try {
            ContactData contact = new ContactData();
            contact.setPhonenumber(phoneNumber);
            contact.setCountryCode(countryCode);
            if(!contacts.contains(contact)) {
                if (!name.equalsIgnoreCase("null") && !name.equalsIgnoreCase("")) {
                    contactLookup.lookupSimData(phoneNumber, countryCode, new NumberSearcher.SimDataCallback() {

                        @Override
                        public void onNetworkName(String networkName) {
                            if (!networkName.equalsIgnoreCase("")) {
                                simName = networkName;
                            } else {
                                simName = "";
                            }
                        }

                        @Override
                        public void onLocation(String location) {
                        }

                        @Override
                        public void onCarrier(String carrier) {
                            if (!carrier.equalsIgnoreCase("")) {
                                country = carrier;
                            } else {
                                country = "Not Determine";
                            }
                        }

                        @Override
                        public void onState(String stateName) {
                            if (!stateName.equalsIgnoreCase("")) {
                                state = stateName;
                            } else {
                                state = "";
                            }
                        }

                        @Override
                        public void onFinished() {
                            saveContactToBook(name, imageURL, countryCode, phoneNumber);
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Re-reads the contact book from preferences instead of the field, so it adds to the latest
     * stored list. Nothing is added when the stored book is empty or already holds this number and
     * country code. Otherwise the new contact gets zero coordinates and an empty time and
     * location. It gets a photo only when the image URL is neither empty nor "null".
     */
    private void saveContactToBook(String name, String imageURL, String countryCode, String phoneNumber) {
        ArrayList<ContactData> contacts;

        if (!PreferenceStore.getContacts(getApplicationContext()).equals("")) {
            contacts = gson.fromJson(PreferenceStore.getContacts(getApplicationContext()), contactType);
        } else {
            contacts = new ArrayList<>();
        }

        if (contacts != null && contacts.size() > 0) {
            try {
                ContactData contactData = new ContactData();
                contactData.setPhonenumber(phoneNumber);
                contactData.setCountryCode(countryCode);
                if (!contacts.contains(contactData)) {
                    contactData.setFlag(contactData.API_SEARCHED_CONTACT);
                    contactData.setName(name);
                    contactData.setPhonenumber(phoneNumber);
                    contactData.setCountryCode(countryCode);
                    contactData.setLat(0d);
                    contactData.setLongi(0d);
                    contactData.setTime("");
                    if (!imageURL.equalsIgnoreCase("") && !imageURL.equalsIgnoreCase("null")) {
                        contactData.setPhotoId(imageURL);
                    } else {
                        contactData.setPhotoId("");
                    }
                    contactData.setSimname(simName);
                    contactData.setState(state);
                    contactData.setCountry(country);
                    contactData.setLocation("");

                    contacts.add(contactData);

                    PreferenceStore.saveContacts(context, new Gson().toJson(contacts));
                    Log.d("ContactBookData", "ContactBookDataReflacted");
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs the contact-book step first, which may complete later through callbacks, then fills in
     * matching call logs. Only logs with no name are changed, and a photo is set only where the
     * log has none and the URL is not "null". The whole list is saved and "CallHistoryDataRefresh"
     * is broadcast even when no row matched.
     */
    private void updateCallLogs(String name, String imageURL, String countryCode, String phoneNumber) {
        try {
            if (!name.equalsIgnoreCase("null") && !name.equalsIgnoreCase("")) {
                fetchContactDetails(name, imageURL, countryCode, phoneNumber);
            }
        } catch (Exception e) {
        }

        try {
            for (int i = 0; i < callLogs.size(); i++) {
                // A probe copying only number and country code, so matchesCallLog compares just
                // those two fields.
                CallLogData callLog = new CallLogData();
                callLog.setPhonenumber(callLogs.get(i).getPhonenumber());
                callLog.setCountryCode(callLogs.get(i).getCountryCode());
                try {
                    if (matchesCallLog(callLog, countryCode, phoneNumber)) {
                        CallLogData changedCallLog = callLogs.get(i);
                        if (changedCallLog.getName() == null || changedCallLog.getName().equalsIgnoreCase("")) {
                            if (!name.equalsIgnoreCase("null")) {
                                changedCallLog.setName(name);
                                changedCallLog.setSearchBy("api");
                                if (changedCallLog.getPhotoId().equalsIgnoreCase("") && !imageURL.equalsIgnoreCase("null")) {
                                    changedCallLog.setPhotoId(imageURL);
                                }
                                changedCallLog.setFlag(changedCallLog.API_SEARCHED_CONTACT);
                                changedCallLog.setApiResponce("Success");
                                callLogs.set(i, changedCallLog);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failing row is logged and skipped, and the loop goes on with the next row.
                    Log.d("GetContact", " GetContactHistoryDetailServiceError :- " + e.getMessage());
                }
            }

            PreferenceStore.saveCallLogs(context,new Gson().toJson(callLogs));
            sendBroadcast(new Intent("CallHistoryDataRefresh"));
        } catch (Exception e) {
        }
    }

    /**
     * With a country code, both number and code must be equal; an empty code compares the number
     * alone. E.g. number "12345" with code "91" does not match a log of "12345" under "1", but
     * with code "" it does.
     */
    private boolean matchesCallLog(CallLogData callLog, String countryCode, String phoneNumber) {
        boolean matches = false;

        if (callLog != null) {
            if (!countryCode.equals("")) {
                if (phoneNumber.equals(callLog.getPhonenumber())) {
                    matches = countryCode
                            .equals(callLog.getCountryCode());
                }
            } else {
                matches = phoneNumber.equals(callLog
                        .getPhonenumber());
            }
        }
        return matches;
    }

    /**
     * Does nothing when currentIndex is past the end; otherwise it updates that entry and saves
     * the whole history as JSON.
     */
    public void updateSearchHistory(String apiResponce, String name) {
        try {
            if (currentIndex <= historyList.size() - 1) {
                SearchCallHistory sch = historyList.get(currentIndex);
                sch.setApiResponce(apiResponce);
                sch.setName(name);
                historyList.set(currentIndex, sch);
                PreferenceStore.saveSearchHistory(context, new Gson().toJson(historyList));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Skips past entries already marked "Success" (case ignored) by calling itself with index + 1;
     * e.g. with [Success, NotFound, Success] a call with 0 looks up entry 1. Past the last entry
     * it stops the service. With an empty history it returns without a lookup and without
     * stopping.
     */
    public void processHistoryEntry(int index) {
        try {
            if (historyList.size() > 0) {
                if (index > historyList.size() - 1) {
                    stopService(new Intent(context, GetContactHistoryDetailService.class));
                } else {
                    SearchCallHistory sch = historyList.get(index);
                    if (!sch.getApiResponce().equalsIgnoreCase("Success")) {
                        // Set before the lookup starts, so the result callbacks record onto this
                        // entry.
                        currentIndex = index;
                        callerSearch.lookup(sch.getCountryCode(), sch.getPhonenumber(), index);
                    } else {
                        processHistoryEntry(index + 1);
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
