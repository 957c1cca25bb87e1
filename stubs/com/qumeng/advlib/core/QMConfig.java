/* Stand-in for the Qumeng ad SDK's start settings (com.qumeng.advlib.core.QMConfig). */
package com.qumeng.advlib.core;

import android.content.Context;

/**
 * build ignores custom control and version name, unlike the SDK.
 */
public class QMConfig {

    public static class Builder {

        public Builder customControl(QMCustomControl control) {
            return this;
        }

        public Builder versionName(String versionName) {
            return this;
        }

        public QMConfig build(Context context) {
            return new QMConfig();
        }
    }
}
