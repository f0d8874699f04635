package games.my.mrgs.utils;

import games.my.mrgs.MRGSMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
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

    /**
     * The map of a JSON object's text. Nested objects are kept as LinkedHashMap and arrays as
     * ArrayList, which MRGSMap wraps when they are read. Gives null when the text is not a JSON
     * object.
     */
    public static MRGSMap mapWithString(String json) {
        try {
            MRGSMap map = new MRGSMap();
            map.putAll(fromJson(new JSONObject(json)));
            return map;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    private static Map<Object, Object> fromJson(JSONObject object) throws JSONException {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, fromJsonValue(object.get(key)));
        }
        return map;
    }

    private static Object fromJsonValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return fromJson((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJsonValue(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
