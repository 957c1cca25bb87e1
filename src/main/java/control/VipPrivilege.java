package control;

/** The VIP privilege as the server last sent it: active only while its seconds run. */
public class VipPrivilege {

    private PrivilegeData data;

    public void apply(PrivilegeData data) {
        this.data = data;
    }

    public void clear() {
        data = null;
    }

    public boolean isActive() {
        return getRemainSeconds() > 0;
    }

    public long getRemainSeconds() {
        return data == null ? 0 : data.getRemainSeconds();
    }

    /** When active, writes the privilege code "1" (VIP) into code. */
    public boolean checkError(StringBuilder code) {
        boolean active = isActive();
        if (active) {
            code.append("1");
        }
        return active;
    }

    public String getDefaultSourceId() {
        return data == null ? null : data.getSource();
    }

    public String getUnlockSourceId() {
        return data == null ? null : data.getExtra();
    }
}
