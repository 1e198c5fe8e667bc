/*
 * Shows a caller-information popup for the phone number and country code passed in the starting
 * intent's "number" and "cc" extras. initViews reads the contact book that PreferenceStore keeps
 * as a JSON string and looks the number up in it. On a match it fills in the name, the SIM name
 * and either a loaded photo or a letter avatar. When the stored entry lacks SIM or location data,
 * or the number is not in the book, onCallEvent asks NumberSearcher for network details while a
 * connection is available; otherwise a notification may be posted. Click listeners then tie the
 * popup's buttons to dialling, maps, contact creation, sharing an invite and closing.
 */
package com.example.service;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.example.object.ContactData;
import com.example.util.NetworkChecker;
import com.example.util.PreferenceStore;
import com.example.util.PrefsHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.onetouchtechapss.letacone.seventreelr.R;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DisplayCallDialogueActivity extends Activity {
    ImageView closeButton, profileImage, textDrawableView;
    LinearLayout addContactLayout, callLayout, locationLayout, blockLayout, backgroundLayout, inviteFriendLayout;
    NetworkChecker networkChecker;
    Gson gson = new Gson();
    private ColorGenerator colorPalette = ColorGenerator.MATERIAL;
    /**
     * Gson cannot see generic parameters at run time, so this anonymous TypeToken subclass carries
     * List<ContactData> for fromJson to build the contact list from JSON.
     */
    Type contactListType = new TypeToken<List<ContactData>>() {
    }.getType();
    TextView nameText, numberText, simNameText, inviteText;
    /**
     * Defaults kept for a number the book does not know; a matched contact overwrites the first
     * four, and phoneNumber and countryCode are filled from the intent in initViews.
     */
    String callerName = "Unknown", location = "Unknown", simName = "not found", photoId = "", phoneNumber, countryCode;
    ArrayList<ContactData> contacts;
    Boolean isConnected = false;
    /**
     * Coordinates copied from a matched contact; otherwise they stay 0.0, which the location
     * button then opens as geo:0.00,0.00.
     */
    double latitude;
    double longitude;
    private TextDrawable.IBuilder drawableBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lout_popup_dialogue);
        initViews();
    }

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated popup
     * layout. The extras are read without a check, so the activity expects to be started with them
     * set.
     */
    public void initViews() {
        networkChecker = new NetworkChecker(getApplicationContext());
        drawableBuilder = TextDrawable.builder().round();
        phoneNumber = getIntent().getExtras().getString("number");
        countryCode = getIntent().getExtras().getString("cc");
        closeButton = (ImageView) findViewById(R.id.ivClose);
        profileImage = (ImageView) findViewById(R.id.ivProfile);
        nameText = (TextView) findViewById(R.id.tvName);
        simNameText = (TextView) findViewById(R.id.tvSimName);
        numberText = (TextView) findViewById(R.id.tvNumber);
        locationLayout = (LinearLayout) findViewById(R.id.lout_location);
        callLayout = (LinearLayout) findViewById(R.id.lout_call);
        addContactLayout = (LinearLayout) findViewById(R.id.lout_add_contact);
        blockLayout = (LinearLayout) findViewById(R.id.lout_block);
        textDrawableView = (ImageView) findViewById(R.id.ivTextDrawable);
        backgroundLayout = (LinearLayout) findViewById(R.id.loutBg);
        inviteFriendLayout = (LinearLayout) findViewById(R.id.loutInviteFriend);
        inviteText = (TextView) findViewById(R.id.tvInvite);

        Log.e("cc", "" + countryCode);
        Log.e("number", "" + phoneNumber);
        numberText.setText(phoneNumber);

        // An empty preference string means no contacts were saved; it becomes an empty list
        // instead of being handed to Gson.
        if (!PreferenceStore.getContacts(getApplicationContext()).equals("")) {
            contacts = gson.fromJson(PreferenceStore.getContacts(getApplicationContext()), contactListType);
        } else {
            contacts = new ArrayList<>();
        }

        // When the book is empty or could not be parsed, this whole block is skipped: no stored
        // details are shown and no network lookup is made, so only the number is filled in.
        if (contacts != null && contacts.size() > 0) {
            // A probe holding only number and country code; contains and indexOf find the stored
            // entry through ContactData's equality, so that equality decides what counts as the
            // same caller.
            ContactData contact = new ContactData();
            contact.setPhonenumber(phoneNumber);
            contact.setCountryCode(countryCode);
            if (contacts.contains(contact)) {
                if (contacts.indexOf(contact) != -1) {
                    addContactLayout.setVisibility(View.GONE);
                    int pos = contacts.indexOf(contact);

                    callerName = contacts.get(pos).getName();
                    location = contacts.get(pos).getLocation();
                    simName = contacts.get(pos).getSimname();
                    photoId = contacts.get(pos).getPhotoId();
                    latitude = contacts.get(pos).getLat();
                    longitude = contacts.get(pos).getLongi();

                    nameText.setText(callerName);
                    simNameText.setText(simName);

                    // A non-empty photoId is loaded by Picasso as an image location into the
                    // profile view; otherwise a letter avatar takes its place.
                    if (photoId!=null && !photoId.equals("")) {
                        textDrawableView.setVisibility(View.GONE);
                        profileImage.setVisibility(View.VISIBLE);
                        backgroundLayout.setBackgroundResource(R.drawable.iv_callerid_back);
                        Picasso.with(getApplicationContext()).load(photoId).into(profileImage);
                    } else {
                        profileImage.setVisibility(View.GONE);
                        textDrawableView.setVisibility(View.VISIBLE);
                        backgroundLayout.setBackgroundResource(0);
                        backgroundLayout.setBackgroundResource(R.drawable.drawable_dialogue);

                        // The avatar shows the caller name's first character in upper case, e.g. a
                        // name starting with "s" gives "S". The colour is keyed on the constant 0,
                        // so every caller gets the same palette colour.
                        TextDrawable drawable = drawableBuilder.build(
                                String.valueOf(callerName.toUpperCase().charAt(0)),
                                colorPalette.getColor(0));
                        textDrawableView.setImageDrawable(drawable);
                    }
                }

                // A missing SIM name or location in the stored entry triggers a fresh lookup when
                // online. A complete entry instead posts a notification, but only when the
                // "call_notification" preference is 1.
                if (simName.equals("") || location.equals("")) {
                    isConnected = networkChecker.isConnected();
                    if (isConnected) {
                        onCallEvent(phoneNumber, countryCode);
                    }
                } else {
                    if (PrefsHelper.getInt(getApplicationContext(), "call_notification") == 1) {
                        showNotification(phoneNumber, callerName);
                    }
                }

            } else {
                // For an unknown number the invite button is hidden, and if the device is online a
                // network lookup is made for its SIM details.
                inviteFriendLayout.setVisibility(View.GONE);
                isConnected = networkChecker.isConnected();
                if (isConnected) {
                    onCallEvent(phoneNumber, countryCode);
                }
            }
        }

        inviteFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the package name to look for among apps that accept shared plain text.
                shareWithApp("com.whatsapp");
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        addContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContactCreator("", phoneNumber);
            }
        });

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locale.ENGLISH keeps the decimal point a dot in every locale; %.2f rounds to two
                // places, so latitude 12.9716 and longitude 77.5946 become geo:12.97,77.59.
                String uri = String.format(Locale.ENGLISH, "geo:%.2f,%.2f", latitude, longitude);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
            }
        });

        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phoneNumber));
                // Without the CALL_PHONE permission granted, the click does nothing: no call is
                // placed and no permission is requested.
                int permissionCheck = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Results arrive through callbacks. The network name replaces simName and its text view. The
     * location only updates the field, which no view here displays. Carrier, state and finish
     * events are ignored.
     */
    public void onCallEvent(String number, String countryCode) {
        new NumberSearcher(getApplicationContext()).lookupSimData(number, countryCode, new NumberSearcher.SimDataCallback() {
            @Override
            public void onNetworkName(String networkName) {
                simName = networkName;
                simNameText.setText(simName);
            }

            @Override
            public void onLocation(String circle) {
                location = circle;
            }

            @Override
            public void onCarrier(String carrier) {
            }

            @Override
            public void onState(String state) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * SHOW_OR_CREATE_CONTACT with a tel: URI opens the contacts app for that number;
     * EXTRA_FORCE_CREATE skips the prompt and goes straight to creating a new contact.
     */
    private void openContactCreator(String name, String number) {
        Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + number));
        intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks for an installed activity that accepts text/plain shares and whose package or class
     * name, lower-cased, contains packageName. The argument itself is not lower-cased, so it must
     * be given in lower case to match. The first hit gets an invite text with this app's store
     * link and is offered through a chooser. With no hit, the store page of packageName opens
     * instead. If no activity handles the share at all, nothing happens.
     */
    private void shareWithApp(String packageName) {
        boolean success = false;

        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.setType("text/plain");

        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(whatsappIntent,
                0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.toLowerCase().contains(
                        packageName)
                        || info.activityInfo.name.toLowerCase().contains(
                        packageName)) {
                    whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, "Download " + getResources().getString(R.string.app_name) + " Application");
                    whatsappIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            "Please Download Amazing Application :" + "\n"
                                    + "http://play.google.com/store/apps/details?id="
                                    + getPackageName());
                    // setPackage limits the chooser to the matched app's package.
                    whatsappIntent.setPackage(info.activityInfo.packageName);
                    success = true;
                    break;
                }
            }
            if (!success) {
                Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW);

                googlePlayIntent.setData(Uri
                        .parse("market://details?id=" + packageName));
                startActivity(googlePlayIntent);
                return;
            } else {
                startActivity(Intent.createChooser(whatsappIntent, "Select"));
                return;
            }
        }
    }

    /**
     * message becomes the notification's body and username its title; initViews passes the phone
     * number and the caller name.
     */
    public void showNotification(String message, String username) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The intent names no target component, so it carries only the "m_type" extra and the
        // flags.
        Intent notificationIntent = new Intent();

        notificationIntent.putExtra("m_type", "569");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, replacing the
        // extras of any earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification mNotification;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.iv_location)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MAX);

        mNotification = mBuilder.build();

        // The custom layout is set as the content view after build, so the builder supplies only
        // the icon, the tap action and the priority.
        RemoteViews mContentView = new RemoteViews(getPackageName(),
                R.layout.custom_notification);
        mContentView.setImageViewResource(R.id.image,
                R.drawable.iv_location_notification);
        mContentView.setTextViewText(R.id.title, username);
        mContentView.setTextViewText(R.id.text, message);
        mNotification.contentView = mContentView;
        mNotification.defaults |= Notification.DEFAULT_LIGHTS;
        mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        // The id is fixed at 0, so each new notification replaces the previous one instead of
        // stacking.
        mNotificationManager.notify(0, mNotification);
    }
}
