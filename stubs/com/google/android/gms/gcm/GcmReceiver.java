/* Stand-in for Google Cloud Messaging's GcmReceiver (com.google.android.gms.gcm): hands a received
 * push's action and data to the app's service that handles com.google.android.c2dm.intent.RECEIVE. */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast's category (the app's package) is the receiver's; the service's filter has none.
        Intent service = new Intent(intent.getAction()).putExtras(intent);
        service.setPackage(context.getPackageName());
        context.startService(service);
    }
}
