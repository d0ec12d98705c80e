package com.belbelor.utils;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**
 * Keeps the latest mobile signal level, 0 (none) to 4 (great), while it is registered with the
 * TelephonyManager for LISTEN_SIGNAL_STRENGTHS.
 */
public class MyPhoneStateListener extends PhoneStateListener {

    public int signalLevel = 0;

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        signalLevel = signalStrength.getLevel();
    }
}
