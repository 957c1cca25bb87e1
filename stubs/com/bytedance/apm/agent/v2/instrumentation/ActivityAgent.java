/* Stand-in for the ByteDance APM activity trace hook: it keeps the last traced step. */
package com.bytedance.apm.agent.v2.instrumentation;

public class ActivityAgent {

    public static volatile String lastTrace;

    public static void onTrace(String activity, String method, boolean begin) {
        lastTrace = activity + "#" + method + (begin ? ":begin" : ":end");
    }
}
