package com.example.service;

import static com.example.service.CallPopupTest.phoneState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.example.standin.CallerIdServer;
import com.example.util.PreferenceStore;
import com.example.util.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MissedCallTest {
    Application app;
    NotificationManager notifications;
    CallerIdServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PrefsHelper.putString(app, "param_valid_defaultcountry_code", "91");
        ShadowSettings.setCanDrawOverlays(true);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        shadowOf(app).clearStartedServices();
        PhoneBookProvider.register();
        PreferenceStore.saveContacts(app, CallPopupTest.BOOK);
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Rings and hangs up; returns the missed-call notification once it is posted. */
    private Notification missedCall(String number) throws InterruptedException {
        // Clearing notification 55 first stops a notification left by an earlier call in the same
        // test from ending the wait at once.
        notifications.cancel(55);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        for (int i = 0; i < 200 && shadowOf(notifications).getNotification(55) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(notifications).getNotification(55);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void missedCallFromAContactShowsThePopupAndNotifiesAtOnce() throws Exception {
        Notification notification = missedCall("+919810012345");

        // The first service started after setUp is skipped; the popup is read from the second.
        shadowOf(app).getNextStartedService();
        assertEquals("asha", CallPopupTest.popupFrom(shadowOf(app).getNextStartedService()).nameText.getText().toString());
        assertEquals("Missed call", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text is "name :- number", with the number shown without its +91 prefix.
        assertEquals("asha :- 9810012345", text(notification));
        assertEquals("CALL BACK", notification.actions[0].title.toString());
        assertEquals("MESSAGE", notification.actions[1].title.toString());
    }

    @Test
    public void missedCallFromAStrangerIsNamedByTheLocationApi() throws Exception {
        // Gives the app a user token so the test can check below that the token never reaches the
        // log.
        app.getSharedPreferences("locator_store", Context.MODE_PRIVATE).edit()
                .putString("signup_data", "[{\"user_id\":\"7\",\"user_token\":\"token-7\"}]").commit();
        // Gita is added only to the provider's rows, not to the saved contact book, so her name
        // must come from a phone-book lookup.
        PhoneBookProvider.rows.add(new String[]{"8", "Gita", "+91 98410 54321"});

        // These three calls cover a name from the location service, a name from the phone book,
        // and the expected fallback where the number itself stands as the name.
        assertEquals("Ravi Kumar :- 9830012345", text(missedCall("+919830012345")));
        assertEquals("Gita :- 9841054321", text(missedCall("+919841054321")));
        assertEquals("9822054321 :- 9822054321", text(missedCall("+919822054321")));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("token-7"));
        }
    }

    @Test
    public void notificationActionsOpenTheDialerAndMessages() throws Exception {
        Notification notification = missedCall("+919810012345");
        // Clears earlier activity starts so the next started activity is the one the action
        // opened.
        shadowOf(app).clearNextStartedActivities();

        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9810012345", dial.getDataString());
        // Tapping CALL BACK also removes notification 55.
        assertNull(shadowOf(notifications).getNotification(55));

        // The second action is sent from the same Notification object after it was cancelled; its
        // PendingIntent still fires.
        notification.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent message = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, message.getAction());
        assertEquals("smsto:9810012345", message.getDataString());
    }
}
