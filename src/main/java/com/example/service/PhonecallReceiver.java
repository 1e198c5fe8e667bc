/*
 * Follows the phone's call state across broadcasts and turns each change into a hook call for
 * subclasses. Outgoing-call broadcasts only remember the dialled number. Phone-state broadcasts
 * are compared with the last state: ringing calls onIncomingCall, off-hook calls onOffhook, and
 * any other state calls the missed or answered ending hooks. Before each hook, the saved number is
 * split into a national number and a country code.
 */
package com.example.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.example.util.PrefsHelper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Date;

/** Turns phone-state broadcasts into call events; the state is kept across broadcasts. */
public abstract class PhonecallReceiver extends BroadcastReceiver {
    /**
     * Static so the state outlives each broadcast, since each one may be handled by a new receiver
     * instance. It starts idle, so the first ringing counts as a change.
     */
    private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;
    private static String savedNumber;
    private static Date callStartTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // A repeated broadcast of the same state is ignored, so each hook fires once per change.
        if (state == null || state.equals(lastState)) {
            return;
        }
        String[] number;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // The incoming number may be absent; splitNumber then falls back to a null number with
            // the default code.
            savedNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            callStartTime = new Date();
            number = splitNumber(context, savedNumber);
            onIncomingCall(context, number[0], number[1], callStartTime);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            callStartTime = new Date();
            number = splitNumber(context, savedNumber);
            onOffhook(context, number[0], number[1]);
        } else {
            number = splitNumber(context, savedNumber);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(lastState)) {
                onMissedCall(context, number[0], number[1]);
                onCallEnded(context, number[0], number[1]);
            } else {
                onCallEndedAnswered(context, number[0], number[1]);
            }
        }
        // Updated last, so the branches above compare against the previous state.
        lastState = state;
    }

    /** The national number and country code, parsed against the default country; else its digits and that code. */
    private String[] splitNumber(Context context, String number) {
        String defaultCode = PrefsHelper.getString(context, "param_valid_defaultcountry_code");
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            // With default code 91, "+919810012345" and "09810012345" both give national number
            // 9810012345 and code 91, because a number without a plus is read in the default
            // code's region.
            Phonenumber.PhoneNumber parsed = util.parse(number, util.getRegionCodeForCountryCode(Integer.parseInt(defaultCode)));
            return new String[]{String.valueOf(parsed.getNationalNumber()), String.valueOf(parsed.getCountryCode())};
        } catch (Exception e) {
            // Reached when parsing throws, for example on "*#06#", which becomes "06" with the
            // default code. An empty or non-numeric default code also lands here.
            return new String[]{number == null ? null : number.replaceAll("[^0-9]", ""), defaultCode};
        }
    }

    public abstract boolean isContact(Context ctx, String number);

    protected abstract void onIncomingCall(Context ctx, String number, String cc, Date start);

    protected abstract void onMissedCall(Context ctx, String number, String cc);

    /**
     * The hooks from here down are optional and do nothing by default.
     */
    protected void onOffhook(Context ctx, String number, String cc) {
    }

    protected void onCallEnded(Context ctx, String number, String cc) {
    }

    protected void onCallEndedAnswered(Context ctx, String number, String cc) {
    }
}
