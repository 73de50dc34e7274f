/*
 * Other broadcast actions are dropped; the forwarded value keeps its "package:" prefix, so the
 * listener receives the prefix along with the name.
 */
package com.tencent.tmsecure.dksdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each newly installed package ("package:<name>") to BootReceiverListener.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            BootReceiverListener.getInstance().setBootReceiverListener(intent.getDataString());
        }
    }
}
