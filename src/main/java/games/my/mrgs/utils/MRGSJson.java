package games.my.mrgs.utils;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MRGSJson {
    private MRGSJson() {
    }

    /**
     * JSON text of the map. Nested maps become objects and collections become arrays; keys are
     * written with String.valueOf. Gives null when a value cannot be written, such as NaN.
     */
    public static String stringWithMap(Map<?, ?> map) {
        try {
            return toJson(map).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static Object toJson(Object value) throws JSONException {
        if (value instanceof Map<?, ?>) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return object;
        }
        if (value instanceof Collection<?>) {
            JSONArray array = new JSONArray();
            for (Object element : (Collection<?>) value) {
                array.put(toJson(element));
            }
            return array;
        }
        return value == null ? JSONObject.NULL : JSONObject.wrap(value);
    }
}
