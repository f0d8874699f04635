/*
 * Base for events that gather named values into one protected map that subclasses read; every
 * putParam overload, including the bulk map copy, goes through one private helper.
 */
package games.my.mrgs.metrics;

import java.util.HashMap;
import java.util.Map;

abstract class Event {
    
    protected final Map<String, Object> params = new HashMap<>();
    
    private void putParamInternal(String key, Object value) {
        // Null keys or values are skipped, so a null never replaces an existing entry.
        if (key != null && value != null) {
            params.put(key, value);
        }
    }
    
    protected void putParam(String key, String value) {
        putParamInternal(key, value);
    }
    
    protected void putParam(String key, int value) {
        putParamInternal(key, value);
    }
    
    protected void putParam(String key, float value) {
        putParamInternal(key, value);
    }
    
    protected void putParam(Map<String, Object> params) {
        for (Map.Entry<String, Object> e : params.entrySet()) {
            putParamInternal(e.getKey(), e.getValue());
        }
    }
}
