/*
 * Counts how often each feature is used, keeping one integer per feature id in the default shared
 * preferences, under a fixed prefix plus the id.
 */
package uk.zalvero.habitspro.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FeatureUsageCountTracker {

    private static final String PREFIX = "hs-feature-usage-tracker";

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefEd;

    public FeatureUsageCountTracker(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefEd = prefs.edit();
    }

    /**
     * Reads the count, adds one and commits at once; the first call for an id returns 1.
     */
    public int incrementAndReturnCountForFeature(String id) {
        String key = PREFIX + id;
        int count = prefs.getInt(key, 0);
        count++;
        prefEd.putInt(key, count).commit();
        return count;
    }
}
