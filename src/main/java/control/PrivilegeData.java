package control;

import com.torbedor.iReader.tools.Util;

/**
 * One privilege from the server: type (vip_type_server_default / vip_type_server_unlock), the
 * seconds it still runs when the reply came, source = the page (URL) where it is bought, extra =
 * the page of the unlock (VIP) offer.
 */
public class PrivilegeData {

    private final int vipPage;
    private final String id;
    private final String type;
    private final long expireSeconds;
    private final String source;
    private final long receivedAt = Util.getServerTimeOrPhoneTime();
    private String extra;

    public PrivilegeData(int vipPage, String id, String type, long expireSeconds, String source) {
        this.vipPage = vipPage;
        this.id = id;
        this.type = type;
        this.expireSeconds = expireSeconds;
        this.source = source;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public String getExtra() {
        return extra;
    }

    /** Seconds left now: the granted seconds less the time since the reply. */
    public long getRemainSeconds() {
        return Math.max(0, expireSeconds - (Util.getServerTimeOrPhoneTime() - receivedAt) / 1000);
    }

    @Override
    public String toString() {
        return "PrivilegeData{vipPage=" + vipPage + ", id=" + id + ", type=" + type + ", expireSeconds=" + expireSeconds
                + ", source=" + source + ", extra=" + extra + "}";
    }
}
