/*
 * Keeps JSON strings for contacts, call logs, search history, sign-up data and unmatched contacts
 * in one private SharedPreferences file, each under its own key. A read returns an empty string
 * when nothing is saved. A save is written synchronously through commit.
 */
package com.example.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    /**
     * ContactUploadServiceTest reads this file by name, so a rename must be made there as well.
     */
    private static final String PREFS_NAME = "locator_store";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    private static void save(Context context, String key, String json) {
        // commit returns only after the value is written, unlike apply.
        getPrefs(context).edit().putString(key, json).commit();
    }

    public static String getContacts(Context context) {
        return get(context, "contacts");
    }

    public static void saveContacts(Context context, String json) {
        save(context, "contacts", json);
    }

    public static String getCallLogs(Context context) {
        return get(context, "call_logs");
    }

    public static void saveCallLogs(Context context, String json) {
        save(context, "call_logs", json);
    }

    public static String getSearchHistory(Context context) {
        return get(context, "search_history");
    }

    public static void saveSearchHistory(Context context, String json) {
        save(context, "search_history", json);
    }

    public static String getSignUpData(Context context) {
        return get(context, "signup_data");
    }

    public static void saveUnmatchedContacts(Context context, String json) {
        save(context, "unmatched_contacts", json);
    }
}
