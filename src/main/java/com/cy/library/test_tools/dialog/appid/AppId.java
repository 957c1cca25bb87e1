package com.cy.library.test_tools.dialog.appid;

/** A test app id of one ad SDK; while enabled it replaces the production id. */
public class AppId {
    public final String sourceName;
    public final String testId;
    public final String testKey;
    public boolean isEnable;

    public AppId(String sourceName, String testId, String testKey) {
        this.sourceName = sourceName;
        this.testId = testId;
        this.testKey = testKey;
    }

    @Override
    public String toString() {
        return sourceName + ":" + testId;
    }
}
