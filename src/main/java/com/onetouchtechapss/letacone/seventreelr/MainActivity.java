package com.onetouchtechapss.letacone.seventreelr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.example.service.ContactUploadService;
import com.example.service.GetContactHistoryDetailService;
import com.example.util.PrefsHelper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/** The launcher: asks for the permissions, sets the default country code and starts the two services. */
public class MainActivity extends Activity {
    /**
     * All four must be granted. If any one is denied, the activity closes without starting the
     * services.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.CALL_PHONE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasPermissions()) {
            startServices();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission is checked again rather than reading grantResults, so the request code
        // and the order of results do not matter.
        if (hasPermissions()) {
            startServices();
        } else {
            finish();
        }
    }

    private boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void startServices() {
        // Only an empty value is filled in; a stored code is kept.
        if (PrefsHelper.getString(this, "param_valid_defaultcountry_code").equals("")) {
            String simCountry = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimCountryIso();
            // The SIM ISO is lower case, e.g. "in", and "IN" gives 91. No SIM gives "", and an
            // unknown region gives 0, so the preference stays empty.
            int countryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(simCountry.toUpperCase(Locale.ENGLISH));
            if (countryCode != 0) {
                PrefsHelper.putString(this, "param_valid_defaultcountry_code", String.valueOf(countryCode));
            }
        }
        // ContactUploadServiceTest shows the service clearing this flag once a sync ends.
        ContactUploadService.isSyncing = true;
        startService(new Intent(this, ContactUploadService.class).putExtra("contactId", "100"));
        startService(new Intent(this, GetContactHistoryDetailService.class));
        // No screen stays open; the work goes on in the services.
        finish();
    }
}
