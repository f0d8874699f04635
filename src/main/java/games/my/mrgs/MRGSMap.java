/*
 * A HashMap with Object keys and values that adds chainable builder methods and JSON export
 * through MRGSJson. Its get override rewraps nested LinkedHashMap and ArrayList values on every
 * lookup, turning them into new MRGSMap and MRGSList objects. Because of this, getFromPath can
 * descend through nested maps. Changes made to a returned MRGSMap do not reach the stored nested
 * map.
 */
package games.my.mrgs;

import games.my.mrgs.utils.MRGSJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MRGSMap
        extends HashMap<Object, Object>
{
    private static final long serialVersionUID = 1L;

    public MRGSMap() {
    }

    public MRGSMap(MRGSMap srcMap) {
        putAll(srcMap);
    }

    public MRGSMap(Object key, Object value) {
        put(key, value);
    }

    /**
     * Returns null for an odd argument count and casts each pair without checks; a later duplicate
     * key overwrites an earlier one. For example, mapOf("a",1,"a",2) gives {a=2}, and
     * mapOf("a",1,"b") gives null.
     */
    public static <K, V> HashMap<K, V> mapOf(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            return null;
        }

        HashMap<K, V> retVal = new HashMap<K, V>();

        for (int i = 0; i < keysAndValues.length; i += 2) {
            @SuppressWarnings("unchecked")
            K k = (K) keysAndValues[i];
            @SuppressWarnings("unchecked")
            V v = (V) keysAndValues[i + 1];

            retVal.put(k, v);
        }

        return retVal;
    }

    /**
     * Unlike setObject, a null value is skipped, so an existing entry for the key stays unchanged.
     */
    public MRGSMap addObject(Object key, Object value) {
        if (value != null) {
            put(key, value);
        }

        return this;
    }

    /**
     * Skips pairs with a null key, and a trailing key with no value is stored with null; for
     * example, ("a",1,"b") adds a=1 and b=null.
     */
    public MRGSMap addWithKeysAndObjects(Object... objectAndKeys) {
        for (int i = 0; i < objectAndKeys.length; i += 2) {
            Object key = objectAndKeys[i];
            Object value = null;
            if (objectAndKeys.length > i + 1) {
                value = objectAndKeys[i + 1];
            }
            if (key != null) {
                put(key, value);
            }
        }
        return this;
    }

    public String asJsonString() {
        return MRGSJson.stringWithMap(this);
    }

    @Override
    public Object get(Object key) {
        Object retObj = super.get(key);

        if (retObj instanceof LinkedHashMap<?, ?>) {
            MRGSMap retMap = new MRGSMap();
            @SuppressWarnings("unchecked")
            LinkedHashMap<Object, Object> fromMap = (LinkedHashMap<Object, Object>) retObj;
            retMap.putAll(fromMap);
            retObj = retMap;
        }

        else if (retObj instanceof ArrayList<?>) {
            MRGSList retAL = new MRGSList();
            @SuppressWarnings("unchecked")
            ArrayList<Object> oa = (ArrayList<Object>) retObj;
            retAL.addAll(oa);
            retObj = retAL;
        }

        return retObj;
    }

    /**
     * A missing key and a key stored with a null value both yield defaultVal; a non-null value is
     * converted the same way as in get.
     */
    public Object get(Object key, Object defaultVal) {
        Object retObj = super.get(key);

        if (retObj != null && retObj instanceof LinkedHashMap<?, ?>) {
            MRGSMap retMap = new MRGSMap();
            @SuppressWarnings("unchecked")
            LinkedHashMap<Object, Object> fromMap = (LinkedHashMap<Object, Object>) retObj;
            retMap.putAll(fromMap);
            retObj = retMap;
        }

        else if (retObj != null && retObj instanceof ArrayList<?>) {
            MRGSList retAL = new MRGSList();
            @SuppressWarnings("unchecked")
            ArrayList<Object> oa = (ArrayList<Object>) retObj;
            retAL.addAll(oa);
            retObj = retAL;
        }

        else if (retObj == null) {
            retObj = defaultVal;
        }

        return retObj;
    }

    /**
     * Walks the keys and stops at the first value that is not an MRGSMap, returning it even if
     * keys remain. For {a={b=5}}, the keys (a, b, c) return 5, and no keys at all return null.
     */
    public Object getFromPath(Object... keys) {
        Object ret = null;
        MRGSMap map = this;
        for (int i = 0; i < keys.length; i++) {
            ret = map.get(keys[i]);
            if (ret != null && ret instanceof MRGSMap) {
                map = (MRGSMap) ret;
            } else {
                break;
            }
        }
        return ret;
    }

    public Object objectForKey(Object key) {
        return get(key);
    }

    public MRGSMap setObject(Object key, Object value) {
        put(key, value);
        return this;
    }

    public Object valueForKey(Object key) {
        return get(key);
    }
}
