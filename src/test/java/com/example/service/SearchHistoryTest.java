package com.example.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.example.object.CallLogData;
import com.example.object.ContactData;
import com.example.object.SearchCallHistory;
import com.example.standin.CallerIdServer;
import com.example.util.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {
    Application app;
    CallerIdServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String entry(String number, String response, String name) {
        // Builds one history entry as JSON with country code 91 and a fixed CallDate; name and
        // response are inserted as given.
        return "{\"Name\":\"" + name + "\",\"Phonenumber\":\"" + number + "\",\"CountryCode\":\"91\",\"ApiResponce\":\"" + response
                + "\",\"CallDate\":1765000000000}";
    }

    /** Runs the service until it stops itself. */
    private List<SearchCallHistory> resolveHistory() throws InterruptedException {
        Robolectric.buildService(GetContactHistoryDetailService.class, new Intent(app, GetContactHistoryDetailService.class))
                .create().startCommand(0, 1);
        Intent stopped = null;
        // Up to 600 rounds of 50 ms real time. Each round also moves the main looper's clock 100
        // ms, so delayed tasks the service posts get to run.
        for (int i = 0; i < 600 && stopped == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            stopped = shadowOf(app).getNextStoppedService();
        }
        // The assertion ensures the history is read only after GetContactHistoryDetailService
        // itself has stopped.
        assertEquals(GetContactHistoryDetailService.class.getName(), stopped.getComponent().getClassName());
        return new Gson().fromJson(PreferenceStore.getSearchHistory(app), new TypeToken<List<SearchCallHistory>>() {
        }.getType());
    }

    @Test
    public void pendingSearchesAreResolvedIntoHistoryCallLogsAndContactBook() throws Exception {
        // The entries hold two already resolved ("Success"), one "NotFound" and two unresolved
        // (empty response).
        PreferenceStore.saveSearchHistory(app, "[" + entry("9811000000", "Success", "Old friend") + "," + entry("9830012345", "", "")
                + "," + entry("9818000000", "Success", "Neighbour") + "," + entry("9841012345", "NotFound", "")
                + "," + entry("9822054321", "", "") + "]");
        PreferenceStore.saveCallLogs(app, "[{\"Id\":\"1\",\"Name\":\"\",\"Phonenumber\":\"9830012345\",\"CountryCode\":\"91\",\"PhotoId\":\"\"},"
                + "{\"Id\":\"2\",\"Name\":\"\",\"Phonenumber\":\"9841012345\",\"CountryCode\":\"91\",\"PhotoId\":\"\"},"
                + "{\"Id\":\"3\",\"Name\":\"\",\"Phonenumber\":\"9822054321\",\"CountryCode\":\"91\",\"PhotoId\":\"\"}]");
        PreferenceStore.saveContacts(app, "[{\"Name\":\"asha\",\"Phonenumber\":\"9810012345\",\"CountryCode\":\"91\","
                + "\"originalNumber\":\"+91 98100 12345\",\"Email\":\"asha@example.com\"}]");

        List<SearchCallHistory> history = resolveHistory();

        // "Success" entries keep their names. The unresolved 9830012345 becomes Ravi Kumar, the
        // "NotFound" 9841012345 is retried and becomes Meena Iyer, and the unresolved 9822054321
        // ends as "NotFound" with no name.
        String[][] expected = {{"Success", "Old friend"}, {"Success", "Ravi Kumar"}, {"Success", "Neighbour"},
                {"Success", "Meena Iyer"}, {"NotFound", ""}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("entry " + i, expected[i][0], history.get(i).getApiResponce());
            assertEquals("entry " + i, expected[i][1], history.get(i).getName());
        }
        List<CallLogData> logs = new Gson().fromJson(PreferenceStore.getCallLogs(app), new TypeToken<List<CallLogData>>() {
        }.getType());
        // Only the resolved call log gains a name, photo and the searched_contact flag; the log
        // for 9822054321 stays unnamed.
        assertEquals("Ravi Kumar", logs.get(0).getName());
        assertEquals("https://example.com/photos/ravi.png", logs.get(0).getPhotoId());
        assertEquals("searched_contact", logs.get(0).getFlag());
        assertEquals("Meena Iyer", logs.get(1).getName());
        assertEquals("", logs.get(2).getName());
        List<ContactData> book = new Gson().fromJson(PreferenceStore.getContacts(app), new TypeToken<List<ContactData>>() {
        }.getType());
        // The existing contact keeps its original number and email. Only the two newly resolved
        // numbers are appended, so the two entries already marked "Success" add nothing.
        assertEquals(3, book.size());
        assertEquals("+91 98100 12345", book.get(0).getOriginalNumber());
        assertEquals("asha@example.com", book.get(0).getEmail());
        assertEquals("Ravi Kumar", book.get(1).getName());
        assertEquals("Vodafone", book.get(1).getSimname());
        assertEquals("Kolkata", book.get(1).getState());
        assertEquals("India", book.get(1).getCountry());
        assertEquals("searched_contact", book.get(1).getFlag());
        assertEquals("Aircel", book.get(2).getSimname());
        // A CallHistoryDataRefresh broadcast is expected once the service finishes.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "CallHistoryDataRefresh".equals(i.getAction())));
    }

    @Test
    public void aServerThatDoesNotAnswerIsRecordedAsApiNotRespond() throws Exception {
        // With the server stopped before the service runs, the request cannot connect, and the
        // entry is recorded as "ApiNotRespond".
        server.stop();
        PreferenceStore.saveSearchHistory(app, "[" + entry("9830012345", "", "") + "]");

        assertEquals("ApiNotRespond", resolveHistory().get(0).getApiResponce());
    }
}
