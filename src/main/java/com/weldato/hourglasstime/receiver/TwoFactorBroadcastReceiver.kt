/*
 * Forwards every received intent, possibly null, to HGGlobals.handleTwoFactorIntent without
 * checking its action or extras.
 */
package com.weldato.hourglasstime.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.weldato.hourglasstime.repository.HGGlobals

class TwoFactorBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        HGGlobals.handleTwoFactorIntent(intent)
    }
}
