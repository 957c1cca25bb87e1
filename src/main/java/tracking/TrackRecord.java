/*
 * A plain holder of one track's four text fields; TrackStorage writes them under the JSON keys
 * type, code, ts and payload and reads them back with optString.
 */
package tracking;

/** One stored track: type, code, time and JSON payload, all as text. */
public class TrackRecord {
    private String type;
    private String code;
    private String timestamp;
    private String payload;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public String getPayload() { return payload; }
    public void setPayload(String payload) { this.payload = payload; }
}
