/*
 * Robolectric test of MainActivity's start-up. It grants four permissions and sets the SIM country
 * ISO to "in", then creates, starts and resumes the activity. It then checks that country code 91
 * was saved and that the contact upload service is marked as syncing. The started services must be
 * ContactUploadService, with contactId "100", then GetContactHistoryDetailService, in that order,
 * and the activity must be finishing.
 */
package com.onetouchtechapss.letacone.seventreelr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.example.service.ContactUploadService;
import com.example.service.GetContactHistoryDetailService;
import com.example.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startSetsCountryCodeAndStartsBothServices() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.CALL_PHONE);
        // The SIM country is the input from which the test expects country code "91" to be saved.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("91", PrefsHelper.getString(app, "param_valid_defaultcountry_code"));
        assertTrue(ContactUploadService.isSyncing);
        // Services are read in start order, so the upload service must start before the history
        // service.
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(ContactUploadService.class.getName(), sync.getComponent().getClassName());
        assertEquals("100", sync.getStringExtra("contactId"));
        assertEquals(GetContactHistoryDetailService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
