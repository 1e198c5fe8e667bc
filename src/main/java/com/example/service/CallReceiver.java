/*
 * Reacts to phone-state callbacks from its PhonecallReceiver base. When a call is picked up or
 * rings, it starts BeforeCallStartDialog with the number and country code, once overlay permission
 * is granted. When a call is missed, it starts CallEndDialogService. onCallEnded looks the number
 * up in the contact list cached as JSON in PreferenceStore. A cached hit posts a missed-call
 * notification with the cached name; on a connected device a miss posts the number to a remote
 * endpoint, and LocationResponseHandler picks the name from the reply. The context field is set
 * only in onCallEnded, and reportMissedCall, the handler and the notification code all read it.
 */
package com.example.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.example.object.ContactData;
import com.example.object.DialogueLocationInfo;
import com.example.object.SignUpData;
import com.example.util.ApiConstants;
import com.example.util.AppUtils;
import com.example.util.NetworkChecker;
import com.example.util.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.onetouchtechapss.letacone.seventreelr.AppController;
import com.onetouchtechapss.letacone.seventreelr.R;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallReceiver extends PhonecallReceiver {
    /**
     * Filled by LocationResponseHandler from the server reply and overwritten by each new
     * response.
     */
    DialogueLocationInfo locationInfo;
    /**
     * Set only by onCallEnded and null before that, which is why checkOverlayPermission falls back
     * to the application context.
     */
    Context context;
    Gson gson = new Gson();
    /**
     * Holds the network state sampled in onCallEnded; only that method reads it.
     */
    Boolean isConnected;
    /**
     * Gson needs these TypeToken types to turn JSON arrays into typed lists, since a List's
     * element type is erased at runtime.
     */
    Type signUpListType = new TypeToken<List<SignUpData>>() {
    }.getType();
    Type contactListType = new TypeToken<List<ContactData>>() {
    }.getType();
    /**
     * Reloaded from PreferenceStore on every onCallEnded; ContactUploadService writes that same
     * stored list.
     */
    ArrayList<ContactData> contacts;
    NetworkChecker networkChecker;
    private ColorGenerator colorPalette = ColorGenerator.MATERIAL;

    public CallReceiver() {
        this.isConnected = false;
    }

    /**
     * Returns true on API levels below 23, where there is no runtime grant, or when drawing over
     * other apps is allowed. Otherwise it opens the system overlay settings screen for this
     * package and returns false, so the caller skips its dialog for this call.
     * FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a non-activity context.
     */
    public boolean checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
           Context context= this.context;
            if (context == null) {
                context=AppController.appContext;
            }
                if (context != null && !Settings.canDrawOverlays(context)) {
                    context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return false;
                }

        }
        return true;
    }

    @Override
    protected void onOffhook(Context ctx, String number, String cc) {
        super.onOffhook(ctx, number, cc);
        // Stops any ringing dialog or end-of-call dialog already showing so that only the fresh
        // one below stays up; a failure to stop is ignored.
        try {
            ctx.stopService(new Intent(this.context, BeforeCallStartDialog.class));
            ctx.stopService(new Intent(this.context, CallEndDialogService.class));
        } catch (Exception e) {
        }
        // A null number shows nothing; otherwise the number and country code travel to the service
        // as the "number" and "cc" extras.
        if (number != null && checkOverlayPermission()) {
            Intent i = new Intent(ctx, BeforeCallStartDialog.class);
            Bundle bundle = new Bundle();
            bundle.putString("number", number);
            bundle.putString("cc", cc);
            i.putExtras(bundle);
            ctx.startService(i);
        }
    }

    @Override
    protected void onIncomingCall(Context ctx, String number, String cc, Date start) {
        try {
            // Closes an earlier pre-call dialog so only one copy shows for the new ringing call.
            ctx.stopService(new Intent(this.context, BeforeCallStartDialog.class));
        } catch (Exception e) {
        }
        if (number != null) {
            Log.d("CallReceiver", "onIncomingCallStarted");
            if (checkOverlayPermission()) {
                Log.d("CallReceiver", "onIncomingCallStarted after checkpermission");
                Intent i = new Intent(ctx, BeforeCallStartDialog.class);
                Bundle bundle = new Bundle();
                bundle.putString("number", number);
                bundle.putString("cc", cc);
                i.putExtras(bundle);
                ctx.startService(i);
            }
        }
    }

    @Override
    protected void onMissedCall(Context ctx, String number, String cc) {
        try {
            ctx.stopService(new Intent(this.context, BeforeCallStartDialog.class));
        } catch (Exception e) {
        }
        // Missed calls open CallEndDialogService without the overlay permission check that the
        // other two paths make.
        if (number != null) {
            Intent i = new Intent(ctx, CallEndDialogService.class);
            Bundle bundle = new Bundle();
            bundle.putString("number", number);
            bundle.putString("cc", cc);
            i.putExtras(bundle);
            ctx.startService(i);
        }
    }

    @Override
    protected void onCallEnded(Context ctx, String number, String cc) {
        // Stored here because reportMissedCall, the notification code and LocationResponseHandler
        // read this.context later, possibly after this method has returned.
        this.context = ctx;
        try {
            ctx.stopService(new Intent(this.context, BeforeCallStartDialog.class));
            // An empty stored string means there is no cache yet, and an empty list is used in its
            // place.
            if (!PreferenceStore.getContacts(this.context).equals("")) {
                this.contacts = this.gson.fromJson(PreferenceStore.getContacts(this.context), this.contactListType);
            } else {
                this.contacts = new ArrayList();
            }
            // With no cached contacts nothing is reported or notified, not even for unknown
            // numbers.
            if (this.contacts != null && this.contacts.size() > 0) {
                // The probe carries only the number and country code; contains and indexOf find
                // the cached entry through ContactData's equals.
                ContactData contact = new ContactData();
                contact.setPhonenumber(number);
                contact.setCountryCode(cc);
                if (this.contacts.contains(contact)) {
                    if (this.contacts.indexOf(contact) != -1) {
                        int index = this.contacts.indexOf(contact);
                        String name = this.contacts.get(index).getName();
                        showMissedCallNotification(number, name);
                    }
                } else {
                    // Unknown numbers go to the server only while a network is reported connected;
                    // offline they get no notification.
                    this.networkChecker = new NetworkChecker(AppController.appContext);
                    this.isConnected = this.networkChecker.isConnected();
                    if (this.isConnected) {
                        reportMissedCall(number, cc);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Any failure above has already been swallowed, so the base class still receives the
        // callback.
        super.onCallEnded(ctx, number, cc);
    }

    @Override
    protected void onCallEndedAnswered(Context ctx, String number, String cc) {
        try {
            ctx.stopService(new Intent(this.context, BeforeCallStartDialog.class));
        } catch (Exception e) {
        }
        super.onCallEndedAnswered(ctx, number, cc);
    }

    /**
     * Builds the request from the first stored sign-up record's user id and token, plus the
     * caller's country code and number and a bearer value decoded by AppUtils. With no stored
     * sign-up data nothing is sent. It reads this.context, so onCallEnded must have set it first.
     */
    public void reportMissedCall(String num, String cc) {
        ArrayList<SignUpData> signupdata;
        if (!PreferenceStore.getSignUpData(this.context).equals("")) {
            signupdata = this.gson.fromJson(PreferenceStore.getSignUpData(this.context), this.signUpListType);
        } else {
            signupdata = new ArrayList();
        }
        if (signupdata != null && signupdata.size() > 0) {
            RequestParams params = new RequestParams();
            params.put("country_code", cc);
            params.put("phone", num);
            params.put("user_id", signupdata.get(0).getUser_id());
            params.put("token", signupdata.get(0).getUser_token());
            params.put("Bearer", AppUtils.decode(ApiConstants.BEARER_TOKEN));
            Log.e("misscalled", ">>>Misscalled");
            // Only all-digit numbers are posted: "9876543210" passes, while "+919876543210" or
            // "98765-43210" fail the regex and are dropped without a notification.
            if (num.matches("[0-9]+")) {
                AsyncHttpClient client = new AsyncHttpClient();
                // 60000 ms allows the request up to one minute before it fails.
                client.setTimeout(60000);
                // The handler keeps the number so the reply's notification is tied to the call
                // that triggered it.
                client.post(AppUtils.decode(ApiConstants.LOCATION_URL), params, new LocationResponseHandler(num));
            }
        }
    }

    @Override
    public boolean isContact(Context ctx, String number) {
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = ctx.getContentResolver().query(uri, new String[]{"_id", "number", "display_name"}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return true;
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Returns the display name of the first matching contact, or null when the query yields no
     * cursor or no row.
     */
    public String getContactName(Context ctx, String number) {
        Cursor cursor = ctx.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), new String[]{"display_name"}, null, null, null);
        String contactName = null;
        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex("display_name"));
        }
        if (cursor == null || cursor.isClosed()) {
            return contactName;
        }
        cursor.close();
        return contactName;
    }


    /**
     * Swallows any exception from building or posting the notification, so a failure there cannot
     * escape into the call callback or the HTTP callback.
     */
    public void showMissedCallNotification(String num, String name) {
        try {
            postMissedCallNotification(num, name);
        } catch (Exception e) {
        }
    }

    private void postMissedCallNotification(String num, String name) {
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both actions are broadcasts carrying the number and name as "num" and "name"; appending
        // "" turns a null name into the text "null". Both PendingIntents use request code 0, but
        // their different actions keep them apart. FLAG_UPDATE_CURRENT refreshes the extras of one
        // already pending.
        Intent iCall = new Intent("com.call");
        iCall.putExtra("num", num + "");
        iCall.putExtra("name", name + "");
        PendingIntent piCall = PendingIntent.getBroadcast(this.context, 0, iCall, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action call=new NotificationCompat.Action.Builder(R.drawable.iv_notification_call, "CALL BACK", piCall).build();
        Intent iMessage = new Intent("com.message");
        iMessage.putExtra("num", num + "");
        iMessage.putExtra("name", name + "");
        PendingIntent piMessage = PendingIntent.getBroadcast(this.context, 0, iMessage, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action message=new NotificationCompat.Action.Builder(R.drawable.iv_notification_message, "MESSAGE", piMessage).build();
        // The fixed id 55 makes each new missed-call notification replace the previous one instead
        // of stacking; auto-cancel removes it when tapped.
        notificationManager.notify(55, new NotificationCompat.Builder(this.context).setPriority(NotificationCompat.PRIORITY_HIGH).setContentTitle("Missed call").setContentText(name + " :- " + num).setSmallIcon(R.drawable.iv_notification_misscalled).setAutoCancel(true).addAction(call).addAction(message).setColor(ContextCompat.getColor(this.context, R.color.colorPrimary)).build());
    }

    /**
     * A non-static inner class, so its callbacks reach the receiver's context and notification
     * helpers for the number it was created with.
     */
    public class LocationResponseHandler extends AsyncHttpResponseHandler {
        String number;

        public LocationResponseHandler(String num) {
            this.number = num;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e("get location service", new String(responseBody));
            String name;
            try {
                CallReceiver.this.locationInfo = new Gson().fromJson(new String(responseBody), DialogueLocationInfo.class);
                if (CallReceiver.this.locationInfo.status_code == 1) {
                    String fname = CallReceiver.this.locationInfo.first_name;
                    name = null;
                    if (fname.equals("")) {
                        if (CallReceiver.this.isContact(CallReceiver.this.context, this.number)) {
                            name = CallReceiver.this.getContactName(CallReceiver.this.context, this.number);
                            fname = name;
                        } else {
                            name = this.number;
                            fname = name;
                        }
                    }
                    CallReceiver.this.showMissedCallNotification(this.number, fname);
                    return;
                }
                if (CallReceiver.this.isContact(CallReceiver.this.context, this.number)) {
                    name = CallReceiver.this.getContactName(CallReceiver.this.context, this.number);
                } else {
                    name = this.number;
                }
                CallReceiver.this.showMissedCallNotification(this.number, name);
            } catch (Exception e) {
                if (CallReceiver.this.isContact(CallReceiver.this.context, this.number)) {
                    name = CallReceiver.this.getContactName(CallReceiver.this.context, this.number);
                } else {
                    name = this.number;
                }
                CallReceiver.this.showMissedCallNotification(this.number, name);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }
}
