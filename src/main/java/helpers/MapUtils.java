package helpers;

import java.util.HashMap;
import java.util.Map;

public class MapUtils {
    /** keys[i] to vals[i]; an empty map when the arrays are missing or of different lengths. */
    public static Map<String, Object> buildMap(String[] keys, Object[] vals) {
        Map<String, Object> map = new HashMap<>();
        if (keys == null || vals == null || keys.length != vals.length) return map;
        for (int i = 0; i < keys.length; i++) map.put(keys[i], vals[i]);
        return map;
    }
}
