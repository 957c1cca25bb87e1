/*
 * Wraps the library's breakpoint info. h() gives the total length, and toString gives the
 * library's own text.
 */
package com.galtedor.okdownload.core.breakpoint;

/** The SDK's name for OkDownload's BreakpointInfo. */
public class BreakpointInfo {
    private final com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info;

    public BreakpointInfo(com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info) {
        this.info = info;
    }

    public long h() {
        return info.getTotalLength();
    }

    @Override
    public String toString() {
        // String.valueOf gives the text "null" rather than throwing when the wrapped info is null.
        return String.valueOf(info);
    }
}
