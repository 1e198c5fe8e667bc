/*
 * Robolectric tests that drive the call popup end to end. Phone-state broadcasts reach the app's
 * receiver, which starts a popup service. The test runs that service by hand, builds the
 * DisplayCallDialogueActivity it launches, and checks the views and actions against a contact book
 * with one entry. Each test starts from idle, with default country code 91 and overlay permission
 * granted.
 */
package com.example.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.example.util.PreferenceStore;
import com.example.util.PrefsHelper;
import com.onetouchtechapss.letacone.seventreelr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class CallPopupTest {
    /**
     * The single saved contact, number 9810012345 with code 91. Its empty PhotoId is the case
     * checked by the letter-drawable assertions, and its lat and longi become the geo URI checked
     * in popupActionsOpenWhatTheyName.
     */
    static final String BOOK = "[{\"Name\":\"asha\",\"Phonenumber\":\"9810012345\",\"CountryCode\":\"91\",\"Simname\":\"Airtel\","
            + "\"Location\":\"Delhi\",\"PhotoId\":\"\",\"lat\":28.61,\"longi\":77.21}]";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This is the fallback code splitNumber uses for numbers without a plus, so "09810012345"
        // still resolves to code 91.
        PrefsHelper.putString(app, "param_valid_defaultcountry_code", "91");
        // With overlays allowed, the receiver starts the popup service;
        // withoutOverlayPermissionNoPopupAndItsSettingsAreAskedFor turns this off.
        ShadowSettings.setCanDrawOverlays(true);
        // PhonecallReceiver's lastState is static and outlives each test. Without this reset, a
        // test that ended ringing would make the next ringing broadcast count as no change.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null); // the phone is idle before each call
        // Drops services the reset above may have started, such as a missed-call popup when the
        // previous test ended ringing.
        shadowOf(app).clearStartedServices();
        PreferenceStore.saveContacts(app, BOOK);
    }

    static void phoneState(String state, String number) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before this
        // method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the popup service the receiver started and opens the popup it starts. */
    static DisplayCallDialogueActivity popupFrom(Intent serviceIntent) {
        Application app = RuntimeEnvironment.getApplication();
        // Builds the exact service class the receiver chose, so the missed-call popup runs as
        // CallEndDialogService.
        if (serviceIntent.getComponent().getClassName().equals(CallEndDialogService.class.getName())) {
            Robolectric.buildService(CallEndDialogService.class, serviceIntent).create().startCommand(0, 1);
        } else {
            Robolectric.buildService(BeforeCallStartDialog.class, serviceIntent).create().startCommand(0, 1);
        }
        // The service starts the popup from its own context, and Robolectric records that start on
        // the application, so the popup is the application's next started activity.
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(DisplayCallDialogueActivity.class.getName(), popup.getComponent().getClassName());
        // setup() runs create, start and resume, so the views are filled before the assertions
        // read them.
        return Robolectric.buildActivity(DisplayCallDialogueActivity.class, popup).setup().get();
    }

    /**
     * Goes to idle first so the ringing that follows is a real change even after an earlier
     * ringing. Clearing the started services makes getNextStartedService return this call's popup
     * service.
     */
    private DisplayCallDialogueActivity popupFor(String number) {
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        shadowOf(app).clearStartedServices();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        return popupFrom(shadowOf(app).getNextStartedService());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void incomingCallShowsTheCallerFromTheContactBook() {
        // "+919810012345" splits into 9810012345 and 91, which matches the entry in BOOK.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+919810012345");

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BeforeCallStartDialog.class.getName(), service.getComponent().getClassName());
        assertEquals("9810012345", service.getStringExtra("number"));
        assertEquals("91", service.getStringExtra("cc"));
        DisplayCallDialogueActivity popup = popupFrom(service);
        assertEquals("9810012345", popup.getIntent().getStringExtra("number"));
        assertEquals("91", popup.getIntent().getStringExtra("cc"));
        assertEquals("asha", popup.nameText.getText().toString());
        assertEquals("Airtel", popup.simNameText.getText().toString());
        assertEquals("9810012345", popup.numberText.getText().toString());
        // With no PhotoId, the popup is expected to show a letter drawable and hide the profile
        // image, and to hide the add-contact row for this known caller.
        assertEquals(View.VISIBLE, popup.textDrawableView.getVisibility());
        assertEquals(TextDrawable.class, popup.textDrawableView.getDrawable().getClass());
        assertEquals(View.GONE, popup.profileImage.getVisibility());
        assertEquals(View.GONE, popup.addContactLayout.getVisibility());
    }

    @Test
    public void outgoingCallShowsThePopupForTheDialledNumber() {
        // The outgoing broadcast only saves the dialled number; the popup comes from the off-hook
        // state that follows, with "09810012345" parsed to 9810012345.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "09810012345"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);

        DisplayCallDialogueActivity popup = popupFrom(shadowOf(app).getNextStartedService());
        assertEquals("asha", popup.nameText.getText().toString());
        assertEquals("9810012345", popup.numberText.getText().toString());
    }

    @Test
    public void callStatesReachTheirHooks() {
        // Ringing then idle with no off-hook: the ringing popup service starts first, then
        // CallEndDialogService for the missed call.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+919810012345");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(BeforeCallStartDialog.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent missed = shadowOf(app).getNextStartedService();
        assertEquals(CallEndDialogService.class.getName(), missed.getComponent().getClassName());
        assertEquals("9810012345", missed.getStringExtra("number"));

        // Ringing, off-hook, idle: ringing and off-hook each start a popup service, and the
        // answered ending starts none.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+919810012345");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(BeforeCallStartDialog.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(BeforeCallStartDialog.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull("an answered call is not missed", shadowOf(app).getNextStartedService());

        // "*#06#" is not a parsable number, so splitNumber falls back to its digits, "06", with
        // the default code 91.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "*#06#"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        Intent unparsed = shadowOf(app).getNextStartedService();
        assertEquals("06", unparsed.getStringExtra("number"));
        assertEquals("91", unparsed.getStringExtra("cc"));
    }

    @Test
    public void withoutOverlayPermissionNoPopupAndItsSettingsAreAskedFor() {
        // Without overlay permission, no service starts. The overlay settings screen for this
        // package opens instead, in a new task because it is started from a receiver.
        ShadowSettings.setCanDrawOverlays(false);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+919810012345");

        assertNull(shadowOf(app).getNextStartedService());
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, asked.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void unknownCallerGetsTheSimNameOfItsNumberSeries() {
        // A caller who is not in the book takes the operator of its number's series. The 9830
        // number is expected to find one; the 9876 number matches none and gets an empty sim name.
        assertEquals("Vodafone", popupFor("+919830012345").simNameText.getText().toString());
        assertEquals("", popupFor("+919876543210").simNameText.getText().toString());
    }

    @Test
    public void popupActionsOpenWhatTheyName() throws Exception {
        DisplayCallDialogueActivity popup = popupFor("+919810012345");

        // Without CALL_PHONE the first click starts nothing. After the grant, the click places
        // ACTION_CALL to the bare national number.
        popup.callLayout.performClick();
        assertNull(shadowOf(popup).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        popup.callLayout.performClick();
        Intent call = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9810012345", call.getDataString());

        popup.addContactLayout.performClick();
        Intent add = shadowOf(popup).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, add.getAction());
        assertEquals("tel:9810012345", add.getDataString());

        // Uses the lat and longi saved in BOOK.
        popup.locationLayout.performClick();
        assertEquals("geo:28.61,77.21", shadowOf(popup).getNextStartedActivity().getDataString());

        // A plain-text share filter, first given to a mail activity only. While no com.whatsapp
        // activity handles it, the invite action opens that package's store page.
        IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
        share.addCategory(Intent.CATEGORY_DEFAULT);
        share.addDataType("text/plain");
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, share);
        popup.inviteFriendLayout.performClick();
        assertEquals("market://details?id=com.whatsapp", shadowOf(popup).getNextStartedActivity().getDataString());

        // Once a com.whatsapp activity handles the share, the invite action opens a chooser whose
        // wrapped intent targets that package.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, share);
        popup.inviteFriendLayout.performClick();
        Intent chooser = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.whatsapp", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());

        popup.closeButton.performClick();
        assertEquals(true, popup.isFinishing());
    }

    @Test
    public void callNotificationSettingPostsTheCallerNotification() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        popupFor("+919810012345");
        // With call_notification unset, no notification is posted.
        assertEquals(0, shadowOf(notifications).size());

        // The default preferences file is named after the package plus "_preferences", the file
        // PreferenceManager.getDefaultSharedPreferences uses, so this sets the value the popup
        // reads.
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().putInt("call_notification", 1).commit();
        popupFor("+919810012345");
        Notification notification = shadowOf(notifications).getNotification(0);
        // The custom content view is inflated into a throwaway parent so the caller's name and
        // number can be read.
        View content = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("asha", text(content, R.id.title));
        assertEquals("9810012345", text(content, R.id.text));
    }
}
