/*
 * Keeps pending tracks as one JSON array string under "records" in the "ap_track" preferences.
 * Each save reads the whole array, appends, and writes everything back with commit. The public
 * methods are synchronized on the class, so two saves cannot drop each other's records.
 */
package tracking;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Tracks waiting for upload, kept as a JSON array in the SDK's preferences. */
public class TrackStorage {
    private static final String KEY = "records";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("ap_track", Context.MODE_PRIVATE);
    }

    public static synchronized List<TrackRecord> getRecords(Context context) {
        List<TrackRecord> list = new ArrayList<>();
        try {
            // A stored value that is not an array gives an empty list; an element that is not an
            // object stops the read and keeps the records before it.
            JSONArray array = new JSONArray(sp(context).getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                TrackRecord r = new TrackRecord();
                r.setType(o.optString("type"));
                r.setCode(o.optString("code"));
                r.setTimestamp(o.optString("ts"));
                r.setPayload(o.optString("payload"));
                list.add(r);
            }
        } catch (JSONException ignored) {
        }
        return list;
    }

    public static synchronized void saveRecord(Context context, TrackRecord record) {
        List<TrackRecord> list = getRecords(context);
        list.add(record);
        write(context, list);
    }

    public static synchronized void saveRecords(Context context, List<TrackRecord> records) {
        List<TrackRecord> list = getRecords(context);
        list.addAll(records);
        write(context, list);
    }

    public static synchronized void clear(Context context) {
        sp(context).edit().remove(KEY).commit();
    }

    private static void write(Context context, List<TrackRecord> list) {
        JSONArray array = new JSONArray();
        for (TrackRecord r : list) {
            JSONObject o = new JSONObject();
            try {
                // put leaves a null field out of the object, so that field reads back as "".
                o.put("type", r.getType()).put("code", r.getCode()).put("ts", r.getTimestamp()).put("payload", r.getPayload());
            } catch (JSONException ignored) {
            }
            array.put(o);
        }
        // commit writes synchronously, so the stored string matches the list before the lock is
        // released.
        sp(context).edit().putString(KEY, array.toString()).commit();
    }
}
