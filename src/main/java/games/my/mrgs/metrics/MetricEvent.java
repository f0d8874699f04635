package games.my.mrgs.metrics;

import games.my.mrgs.MRGS;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a internal representation of metric event.
 * 
 * Each event has following fields:
 * - eventTime, time event created
 * - metricId or metricCode, 
 * - objectId
 * - value
 * - level
 * 
 */
public final class MetricEvent {
    private static final String KEY_EVENT_TIME = "eventTime";
    private static final String KEY_METRIC_CODE = "metricCode";
    
    private static final String KEY_VALUE = "value";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_OBJECT_ID = "objectId";
    private static final String KEY_METRIC_ID = "metricId";
    
    // default values
    private static final int DEFAULT_VALUE = 1;
    private static final int DEFAULT_LEVEL = 0;
    private static final int DEFAULT_OBJECT_ID = 0;
    
    /**
     * A copy of the builder's map, so later puts on that builder do not change this event.
     */
    final Map<String, Object> params;
    
    /**
     * Rebuilds an event saved by toJson; no defaults and no new eventTime are added.
     */
    static MetricEvent fromJson(JSONObject json) throws JSONException {
        return new MetricEvent(json);
    }
    
    /**
     * Creates a builder for a new {@link MetricEvent} object.
     * <p>
     * You should use this method to create new MRGSMetrics event.
     * 
     * @param metricCode a metric codename
     * @return the builder to create a new object
     */
    public static Builder newEvent(String metricCode) {
        return new Builder(metricCode);
    }
    
    /**
     * Creates a builder for a new {@link MetricEvent} object.
     * <p>
     * You should use this method to create new MRGSMetrics event.
     * <p>
     * Use {@link #newEvent(String)} if you want create metric with metricCode
     * 
     * @param metricId a metric id
     * @return the builder to create a new object
     */
    public static Builder newEvent(int metricId) {
        return new Builder(metricId);
    }
    
    Builder newBuilder() {
        return new Builder(this);
    }
    
    /**
     * putOpt leaves out null values, so a null metricCode given to newEvent(String) does not
     * appear in the JSON.
     */
    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> e : this.params.entrySet()) {
            json.putOpt(e.getKey(), e.getValue());
        }
        return json;
    }
    
    private MetricEvent(Builder builder) {
        this.params = new HashMap<>(builder.params);
    }
    
    /**
     * Only non-null values are copied, so keys missing from the JSON stay missing rather than
     * falling back to value 1, level 0 or objectId 0.
     */
    private MetricEvent(JSONObject json) throws JSONException {
        params = new HashMap<>();
        for (Iterator<String> i = json.keys(); i.hasNext();) {
            String key = i.next();
            Object value = json.opt(key);
            if (key != null && value != null) {
                params.put(key, value);
            }
        }
    }
    
    /**
     * Builder for MetricEvent object.
     * <p>
     * You should use this class as a simple producer of MetricEvent objects
     * 
     * @see #newEvent(String)
     */
    public static class Builder {
        private final Map<String, Object> params = new HashMap<>();
        
        /**
         * Set event value
         * 
         * @param value single event value
         * @return a builder to follow building chain
         */
        public Builder setValue(int value) {
            params.put(KEY_VALUE, value);
            return this;
        }
        
        /**
         * Set event level
         * 
         * @param level metric level
         * 
         * @return a builder to follow building chain
         */
        public Builder setLevel(int level) {
            params.put(KEY_LEVEL, level);
            return this;
        }
        
        /**
         * Set event objectId
         * 
         * @param objectId metric object ID
         * 
         * @return a builder to follow building chain
         */
        public Builder setObjectId(int objectId) {
            params.put(KEY_OBJECT_ID, objectId);
            return this;
        }
        
        Builder putOpt(String key, Object value) {
            if (key != null && value != null) {
                params.put(key, value);
            }
            return this;
        }
        
        /**
         * Build a new {@link MetricEvent} object
         * @return a new configured object
         */
        public MetricEvent build() {
            // Stamped on every build, replacing any eventTime copied through newBuilder, so each
            // built event carries the time it was built.
            this.params.put(KEY_EVENT_TIME, MRGS.timeUnix());
            return new MetricEvent(this);
        }
        
        /**
         * Every new event starts with value 1, level 0 and objectId 0; the setters overwrite
         * these.
         */
        private Builder() {
            params.put(KEY_VALUE, DEFAULT_VALUE);
            params.put(KEY_LEVEL, DEFAULT_LEVEL);
            params.put(KEY_OBJECT_ID, DEFAULT_OBJECT_ID);
        }
        
        private Builder(String metricCode) {
            // Chains to the default constructor first, so metricCode is added on top of the three
            // defaults.
            this();
            params.put(KEY_METRIC_CODE, metricCode);
        }
        
        private Builder(int metricId) {
            this();
            params.put(KEY_METRIC_ID, metricId);
        }
        
        /**
         * Skips the default constructor: the copy holds exactly the source's keys, including its
         * old eventTime until build replaces it.
         */
        private Builder(MetricEvent metric) {
            params.putAll(metric.params);
        }
    }
}
