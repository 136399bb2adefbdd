/*
 * Re-creates the reminder alarm after the device restarts, but only if the alarm_set preference
 * says one was scheduled; the boolean result of AlarmFacade.setAlarm is not acted on.
 */
package uk.zalvero.habitspro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class OnBootReceiver extends BroadcastReceiver {

    boolean alarmsSet;
	SharedPreferences prefs;

    @Override
	public void onReceive(Context context, Intent intent) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        alarmsSet = prefs.getBoolean("alarm_set", false);

        if (alarmsSet) {
            if (AlarmFacade.setAlarm(context)) {
                // success
            }
        }
	}
}
