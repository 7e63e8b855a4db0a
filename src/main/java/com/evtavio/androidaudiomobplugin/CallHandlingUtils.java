package com.evtavio.androidaudiomobplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Follows phone calls: while a call rings or is in progress the ad's web view is paused, and it resumes when
 * the call ends.
 */
class CallHandlingUtils extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            UserInterfaceUtils.onCallStateChanged(true);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            UserInterfaceUtils.onCallStateChanged(false);
        }
    }
}
