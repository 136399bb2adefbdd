/*
 * Shows the progress reminder, if due, each time the scheduled alarm broadcast arrives.
 */
package uk.zalvero.habitspro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationFacade.showNotification(context);
    }
}
