/*
 * Persists metric events in private SharedPreferences as one JSON array string plus a stored
 * count. addEvent reads the whole array, appends the event and rewrites both keys; readAndClear
 * parses each stored object back into a MetricEvent and then empties the store. Each operation
 * locks on the storage instance, so appends and drains from different threads on one instance do
 * not interleave.
 */
package games.my.mrgs.metrics;

import android.content.Context;
import android.content.SharedPreferences;

import games.my.mrgs.MRGSLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

final class MetricEventStorage {
    
    private static final String PREFS_NAME = "mrgs_metric_event_storage";
    private static final String KEY_EVENTS = "events";
    private static final String KEY_COUNT = "count";
    
    private final Context context;
    
    MetricEventStorage(Context context) {
        this.context = context;
    }
    
    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
    
    /**
     * A missing key yields "[]" and unparsable text yields an empty array, so callers get no
     * exception and corrupt data is dropped at the next write.
     */
    private JSONArray readEvents() {
        String jsonStr = getPrefs().getString(KEY_EVENTS, "[]");
        try {
            return new JSONArray(jsonStr);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
    
    public void addEvent(MetricEvent event) {
        synchronized (this) {
            final JSONArray jArray = readEvents();
            
            try {
                jArray.put(event.toJson());
                getPrefs().edit().putString(KEY_EVENTS, jArray.toString())
                    .putInt(KEY_COUNT, jArray.length())
                    .apply();
            } catch (JSONException e) {
                MRGSLog.vp("MRGSMetrics addEvent failed, cause: " + e);
            }
        }
    }
    
    public int getCount() {
        synchronized (this) {
            return getPrefs().getInt(KEY_COUNT, 0);
        }
    }
    
    public List<MetricEvent> readAndClear() {
        List<MetricEvent> list;
        synchronized (this) {
            list = new ArrayList<>();
            
            final JSONArray jArray = readEvents();
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    list.add(MetricEvent.fromJson(jArray.getJSONObject(i)));
                } catch (JSONException e) {
                    MRGSLog.vp("MRGSMetrics readAndClear failed, cause: " + e);
                }
            }
            // The store is cleared even when some entries failed to parse, so those entries are
            // discarded rather than retried.
            getPrefs().edit()
                .putString(KEY_EVENTS, null)
                .putInt(KEY_COUNT, 0)
                .apply();
        }
        return list;
    }
}
