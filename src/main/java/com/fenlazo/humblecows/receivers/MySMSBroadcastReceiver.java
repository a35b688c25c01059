/*
 * Receives incoming SMS broadcasts, picks out messages whose display sender contains QUANTS, takes
 * the text after the phrase "otp is " as the OTP and forwards it as a local broadcast whose action
 * and extra are both named "otp", which Util.fillOtpFromSms listens for.
 */
package com.fenlazo.humblecows.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.util.Log;

public class MySMSBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "MySMSBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: called");
        Object[] pduArray = (Object[]) intent.getExtras().get("pdus");

        for (int i =0; i<pduArray.length; i++) {
            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pduArray[i]);
            Log.d(TAG, "onReceive: current message = " + smsMessage.toString());
            Log.d(TAG, "onReceive: display originating address = " + smsMessage.getDisplayOriginatingAddress());
            Log.d(TAG, "onReceive: originating address = " + smsMessage.getOriginatingAddress());

            // The match is case-sensitive and each PDU is checked alone, so the phrase and the
            // code must arrive in the same PDU.
            if (smsMessage.getDisplayOriginatingAddress().contains("QUANTS")) {
                Log.d(TAG, "onReceive: originating address contains quants");
                String messageString = smsMessage.getDisplayMessageBody();

                String[] parts = messageString.split("otp is ");
                if (parts.length > 1) {
                    // Only the text between the first phrase and any later one is used, trimmed;
                    // for example "Your otp is 4821 " yields "4821".
                    String otp = parts[1].trim();

                    // Broadcast the otp locally to registered listeners
                    Intent otpIntent = new Intent("otp");
                    otpIntent.putExtra("otp", otp);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(otpIntent);
                }
            }
        }
    }
}
