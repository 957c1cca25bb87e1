/*
 * Stand-in for the log-service reporter (an outside logging SDK) that can't be had here: a report
 * is kept in memory instead of being uploaded.
 */
package com.torbedor.sls.tech;

import java.util.ArrayList;
import java.util.List;

public class SlsReporter {

    public static final List<SlsReporter> reported = new ArrayList<>();

    public int type;
    public String user;
    public String keyType;
    public String errorMessage;

    public void setType(int type) {
        this.type = type;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void report(boolean immediately) {
        synchronized (reported) {
            reported.add(this);
        }
    }
}
