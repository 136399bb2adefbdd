package uk.zalvero.habitspro;

import android.app.Application;
import android.util.Log;

/**
 * The application. The analytics service behind Configuration.GA_KEY is not rebuilt here:
 * events are written to the log instead.
 */
public class HabitStreakApp extends Application {

    private static final String TAG = "HabitStreakApp";

    /**
     * Both overloads only log, joining the fields with " / ". Nothing leaves the device.
     */
    public static void reportEvent(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }

    public static void reportEvent(String category, String action, String label, long value) {
        Log.i(TAG, category + " / " + action + " / " + label + " / " + value);
    }
}
